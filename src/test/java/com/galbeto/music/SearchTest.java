package com.galbeto.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.galbeto.music.activities.LocalActivity;
import com.galbeto.music.activities.MusicSearchActivity;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.music.download.freeware.super_.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

	private MusicSearchActivity screen;

	private ListView list() {
		return screen.findViewById(android.R.id.list);
	}

	private String empty() {
		return text(screen, android.R.id.empty);
	}

	/** Types the query and presses the search button, or Enter when enter is true. */
	private Dialog type(String query, boolean enter) {
		ShadowDialog.reset();
		((EditText) screen.findViewById(R.id.edit_search)).setText(query);
		if (enter) {
			screen.findViewById(R.id.edit_search).dispatchKeyEvent(
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		} else {
			screen.findViewById(R.id.btn_search).performClick();
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void typedQueryListsTheServersMatchingSongs() throws Exception {
		screen = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
		Dialog waiting = type("anna", false);
		assertTrue(waiting.isShowing());
		waitFor(() -> list().getCount() == 2);
		assertFalse(waiting.isShowing());
		ListView list = list();
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("River Song", text(row, R.id.item_name));
		assertEquals("Anna Berg", text(row, R.id.item_artist));
		assertEquals("First Songs", text(row, R.id.item_album));
		assertEquals("2", text(row, R.id.item_position));

		// a new search before the last one's batches are shown lists only its own songs
		type("anna", false);
		Thread.sleep(300);
		type("night", true);
		waitFor(() -> list().getCount() == 1);
	}

	@Test
	public void emptyResultsBlankQueriesAndCancelling() throws Exception {
		screen = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
		type("zzz", true);
		waitFor(() -> empty().equals(app.getString(R.string.no_result)));

		assertEquals(null, type("   ", false));

		// cancelled while the server has not answered: nothing is reported after
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("tortanor.server", "http://localhost:" + silent.getLocalPort());
			type("anna", false).cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("", empty());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		type("zzz", false);
		waitFor(() -> empty().equals(app.getString(R.string.network_unavailable)));
	}

	@Test
	public void songDialogSharesTitleAndLink() throws Exception {
		screen = search("night");
		click(songDialog(screen, 0), AlertDialog.BUTTON_NEUTRAL);
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = nextStarted()) != null);
		String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals(app.getString(R.string.share_msg3, "Night Train", "Night Train",
				server.getUrl() + "/files/night-train.mp3"), text);
	}

	@Test
	public void menuOpensLibraryAndPlayback() {
		screen = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.library);
		assertEquals(LocalActivity.class.getName(),
				nextStartedClass());
		shadowOf(screen).clickMenuItem(R.id.playback);
		assertEquals(MediaPlaybackActivity.class.getName(),
				nextStartedClass());
	}
}
