/*
 * Shared base for the tests. One MusicServer serving stubs/server runs per test class, and each
 * test gets a fresh MediaPlaybackService that the app's bind calls resolve to. Helpers build
 * activities, drive the main looper, and poll with waitFor, which also runs started services by
 * hand. After each test, reflection resets the app's static singletons so that state cannot leak
 * into the next test.
 */
package com.galbeto.music;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.activities.MainActivity;
import com.galbeto.music.activities.MusicSearchActivity;
import com.galbeto.music.core.Config;
import com.galbeto.music.playback.MediaPlaybackService;
import com.galbeto.music.playback.MusicUtils;
import com.tortanor.music.database.TableManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import adder.place.AdsHolder;
import musicserver.MusicServer;

/**
 * Base of the tests: the app as the manifest joins it, with Robolectric as the host. The test
 * plays the host's part for services (Robolectric records started services without running
 * them) and for MediaPlayer (its shadow plays only registered data sources).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static because JUnit's class-level hooks, which start and stop it, are static.
	 */
	protected static MusicServer server;
	protected Application app;
	protected ServiceController<MediaPlaybackService> playback;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is passed as 0; tests read the actual address only through getUrl.
		server = new MusicServer(0, new File("stubs/server")).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		// Set before any activity is built in the test, so app code reading tortanor.server
		// reaches this class's server.
		System.setProperty("tortanor.server", server.getUrl());
		playback = Robolectric.buildService(MediaPlaybackService.class).create();
		// Binding to MediaPlaybackService from app code now returns this controller's binder, so
		// tests can inspect playback.get() directly.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlaybackService.class), playback.get().onBind(null));
	}

	/** The app's singletons outlive a test in Robolectric's sandbox; the next app starts anew. */
	@After
	public void resetStatics() throws Exception {
		setStatic(Config.class, "sInstance", null);
		setStatic(TableManager.class, "sInstance", null);
		setStatic(MusicUtils.class, "sService", null);
		setStatic(MusicUtils.class, "sPlaylistIntent", null);
		((HashMap<?, ?>) field(MusicUtils.class, "sConnections").get(null)).clear();
		AdsHolder.clearStatics();
		// Drops any default handler set during the test, such as the one CrashReportTest relies
		// on.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible is needed because the reset fields are private.
		field.setAccessible(true);
		return field;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	protected MainActivity home() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs posted work, such as dialogs shown from handlers, before the activity is
		// handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Searches through the search screen, as EXTRA_QUERY, and waits for the rows. */
	protected MusicSearchActivity search(String query) throws InterruptedException {
		Intent intent = new Intent(app, MusicSearchActivity.class)
				.putExtra(MusicSearchActivity.EXTRA_QUERY, query);
		MusicSearchActivity activity = Robolectric.buildActivity(MusicSearchActivity.class, intent)
				.setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		// Rows arrive asynchronously from the stub server, so this polls instead of asserting
		// right after setup.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return activity;
	}

	/** Taps a row of the search screen and returns the song dialog that opens. */
	protected AlertDialog songDialog(MusicSearchActivity activity, int row) {
		shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(row);
		// getLatestDialog is the most recent dialog shown anywhere, so this assumes the click
		// opened one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks a dialog button; its listener runs through the main looper. */
	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Object parent, int id) {
		// Works on either an Activity or a View and assumes the id names a TextView.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	protected Intent nextStarted() {
		// Returns null when no activity was started, and tests assert on that.
		return shadowOf(app).getNextStartedActivity();
	}

	protected String nextStartedClass() {
		return nextStarted().getComponent().getClassName();
	}

	/** Lets MediaPlayer's shadow play this URL or path. */
	protected static void registerMedia(String source) {
		// MediaInfo(60000, 0) gives a 60 s duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Runs the main looper, and the services started meanwhile, until the condition holds.
	 */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give about 10 s before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Runs services after the looper so that intents posted during idle are delivered in
			// the same round.
			runStartedServices();
			if (condition.getAsBoolean()) {
				return;
			}
			// The sleep lets background threads, such as HTTP and AsyncTask, move on between
			// rounds.
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	private void runStartedServices() {
		Intent intent;
		// Drains the started-service queue; each intent is taken once.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(MediaPlaybackService.class.getName())) {
				// Playback intents go to the one shared instance so its state persists. Any other
				// intent is treated as a download, in a fresh DownloadService.
				playback.withIntent(intent).startCommand(0, 0);
			} else {
				Robolectric.buildService(my.providers.downloads.DownloadService.class, intent)
						.create().startCommand(0, 0);
			}
		}
	}
}
