/*
 * Launches MainActivity again and again and checks which dialogs each launch shows, as driven by
 * shared-preference state and installed packages. It then checks the home buttons, the options
 * menu, and OnlineListAdapter. Launch results are compared as lists of dialog classes, so both
 * order and count matter.
 */
package com.galbeto.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.galbeto.music.activities.LocalActivity;
import com.galbeto.music.activities.MainActivity;
import com.galbeto.music.activities.MusicSearchActivity;
import com.galbeto.music.adapters.OnlineListAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.view.DolphinDialog;
import com.music.download.freeware.super_.R;
import com.tortanor.music.model.PlayList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Package whose presence hides the dolphin entry and dialog, and whose id the dolphin market
	 * link names.
	 */
	private static final String DOLPHIN = "com.music.download.freeware.super";

	/** @return the classes of the dialogs that a launch shows */
	private List<Object> launch() {
		// The reset leaves getShownDialogs holding only this launch's dialogs.
		ShadowDialog.reset();
		home();
		return ShadowDialog.getShownDialogs().stream().map(Object::getClass).collect(Collectors.toList());
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with the shadow PackageManager so the app's package lookups find
		// it.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void aDayPasses() {
		// Zeroing last_launch makes the stored last launch look long past, as if more than a day
		// had gone by.
		app.getSharedPreferences("rate_app_mp3_file", Context.MODE_PRIVATE).edit()
				.putLong("last_launch", 0).commit();
	}

	@Test
	public void launchesShowRateDialogDailyUntilOkAndDolphinDialogOnFirstAndThird() {
		// the preference files open also where world-writable files are refused
		app.getApplicationInfo().targetSdkVersion = 24;
		// onCreate is run again after the SDK change so the app's setup sees the new target.
		app.onCreate();
		// First launch: the rate dialog, a plain AlertDialog, comes before the DolphinDialog.
		assertEquals(Arrays.asList(AlertDialog.class, DolphinDialog.class), launch());
		// From launches two to four, the rate dialog stays away because its daily interval has not
		// passed. The dolphin dialog shows again on the third launch only.
		assertEquals(Arrays.asList(), launch());
		assertEquals(Arrays.asList(DolphinDialog.class), launch());
		assertEquals(Arrays.asList(), launch());

		// a day later the rate dialog is back; OK ends it for good
		aDayPasses();
		assertEquals(Arrays.asList(AlertDialog.class), launch());
		// Positive is the OK that ends the rate dialog.
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		aDayPasses();
		assertEquals(Arrays.asList(), launch());
	}

	@Test
	public void dolphinEntryAndDialogHideWhenThatAppIsInstalled() {
		install(DOLPHIN);
		// With the package installed, only the rate dialog shows on a first launch.
		assertEquals(Arrays.asList(AlertDialog.class), launch());
		MainActivity activity = home();
		assertEquals(View.GONE, activity.findViewById(R.id.dolphin_view).getVisibility());
	}

	@Test
	public void homeButtonsOpenSearchLocalShareAndMarket() {
		MainActivity activity = home();
		activity.findViewById(R.id.btn_home_search).performClick();
		assertEquals(MusicSearchActivity.class.getName(), nextStartedClass());
		activity.findViewById(R.id.btn_home_local).performClick();
		assertEquals(LocalActivity.class.getName(), nextStartedClass());
		activity.findViewById(R.id.btn_home_share).performClick();
		// The share button starts a wrapper whose EXTRA_INTENT carries the share text.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_msg1), share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.btn_home_rating).performClick();
		// With no market app installed, the rating button only shows a toast.
		assertEquals(app.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());
		install("com.android.vending");
		activity.findViewById(R.id.btn_home_rating).performClick();
		// After the install, the same button opens this app's market page.
		assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

		activity.findViewById(R.id.dolphin_view).performClick();
		AlertDialog dolphin = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dolphin instanceof DolphinDialog);
		click(dolphin, AlertDialog.BUTTON_POSITIVE);
		// startsWith, because more query parameters follow the id in the dolphin link.
		assertTrue(nextStarted().getDataString().startsWith("market://details?id=" + DOLPHIN + "&"));
	}

	@Test
	public void menuOpensPlaybackShareAndAbout() {
		MainActivity activity = home();
		shadowOf(activity).clickMenuItem(R.id.playback);
		assertEquals(MediaPlaybackActivity.class.getName(), nextStartedClass());
		shadowOf(activity).clickMenuItem(R.id.share);
		// The menu share opens a chooser rather than a bare send.
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

		shadowOf(activity).clickMenuItem(R.id.about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0", shadowOf(about).getMessage().toString());
		click(about, AlertDialog.BUTTON_POSITIVE);
		// About's positive button also goes to the market, so here it shows the same toast, since
		// no market app is installed in this test.
		assertEquals(app.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.about);
		about = (AlertDialog) ShadowDialog.getLatestDialog();
		click(about, AlertDialog.BUTTON_NEGATIVE);
		// The negative button just dismisses the dialog.
		assertFalse(about.isShowing());
	}

	@Test
	public void onlineListAdapterGroupsByTypeShowsThreeTitlesAndClearsUnusedSlots() {
		// Groups follow first-seen type order: Pop holds p1, p2, p3, p4 and Rock holds r1, so the
		// count is 2.
		OnlineListAdapter adapter = new OnlineListAdapter(app, Arrays.asList(
				new PlayList("Pop", "p1"), new PlayList("Rock", "r1"), new PlayList("Pop", "p2"),
				new PlayList("Pop", "p3"), new PlayList("Pop", "p4")));
		assertEquals(2, adapter.getCount());
		View cell = adapter.getView(0, null, new FrameLayout(app));
		assertEquals("Pop", text(cell, R.id.gridview_item_title));
		// There are only three title slots, so p4 is dropped and the third slot shows p3.
		assertEquals("p3", text(cell, R.id.gridview_item_text3));
		// Reusing the Pop cell as convertView checks that slots two and three are blanked, not
		// left showing p2 and p3.
		View recycled = adapter.getView(1, cell, new FrameLayout(app));
		assertEquals("Rock", text(recycled, R.id.gridview_item_title));
		assertEquals("r1", text(recycled, R.id.gridview_item_text1));
		assertEquals("", text(recycled, R.id.gridview_item_text2));
		assertEquals("", text(recycled, R.id.gridview_item_text3));
		// A null list gives zero rows instead of an exception.
		assertEquals(0, new OnlineListAdapter(app, null).getCount());
	}
}
