package com.galbeto.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.galbeto.music.activities.MainActivity;
import com.galbeto.music.activities.MusicSearchActivity;
import com.galbeto.music.activities.OpenExternalMusicFileActivity;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MediaPlaybackService;
import com.galbeto.music.playback.MusicUtils;
import com.music.download.freeware.super_.R;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.io.File;

import my.providers.downloads.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PlaybackTest extends AppTest {

	private ActivityController<MediaPlaybackActivity> nowPlaying() {
		return Robolectric.buildActivity(MediaPlaybackActivity.class).setup();
	}

	@Test
	public void playNowPlaysTheLinkAndOpensNowPlaying() throws Exception {
		home();
		String link = server.getUrl() + "/files/river-song.mp3";
		registerMedia(link);
		MusicSearchActivity search = search("river");
		click(songDialog(search, 0), AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> MusicUtils.isPlaying());
		assertEquals(link, playback.get().getSong().getPlayUrl());
		assertEquals(MediaPlaybackActivity.class.getName(), nextStartedClass());
		assertEquals("river", MusicUtils.getPlaylistIntent().getStringExtra(MusicSearchActivity.EXTRA_QUERY));

		MediaPlaybackActivity screen = nowPlaying().get();
		assertEquals("River Song", text(screen, R.id.playback_title));
		assertEquals("Anna Berg", text(screen, R.id.playback_artist));
		assertEquals(app.getString(R.string.pause), text(screen, R.id.btn_play_pause));
	}

	@Test
	public void nowPlayingPausesResumesFollowsBroadcastsAndReturnsToTheList() throws Exception {
		home();
		Song song = new Song("Night Train", "The Lanterns", "Stations", server.getUrl() + "/files/night-train.mp3");
		registerMedia(song.getLink());
		MusicUtils.setPlaylistIntent(new Intent().putExtra(MusicSearchActivity.EXTRA_QUERY, "night"));
		ActivityController<MediaPlaybackActivity> controller = nowPlaying();
		MediaPlaybackActivity screen = controller.get();
		assertEquals("", text(screen, R.id.playback_title));

		MusicUtils.play(app, song);
		waitFor(() -> text(screen, R.id.playback_title).equals("Night Train"));
		String pause = app.getString(R.string.pause), play = app.getString(R.string.play);
		assertEquals(pause, text(screen, R.id.btn_play_pause));
		screen.findViewById(R.id.btn_play_pause).performClick();
		assertFalse(MusicUtils.isPlaying());
		assertEquals(play, text(screen, R.id.btn_play_pause));
		screen.findViewById(R.id.btn_play_pause).performClick();
		assertTrue(MusicUtils.isPlaying());
		assertEquals(pause, text(screen, R.id.btn_play_pause));

		playback.get().stop();
		waitFor(() -> text(screen, R.id.btn_play_pause).equals(play));

		screen.findViewById(R.id.btn_playlist).performClick();
		assertEquals("night", nextStarted().getStringExtra(MusicSearchActivity.EXTRA_QUERY));

		controller.pause().stop();
		MusicUtils.play(app, new Song("Other", "x", "y", song.getLink()));
		waitFor(() -> MusicUtils.isPlaying());
		assertEquals("Night Train", text(screen, R.id.playback_title));
	}

	@Test
	public void musicFileFromAnotherAppIsPlayed() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Gift.mp3");
		registerMedia(file.getAbsolutePath());
		Intent intent = new Intent("com.music.download.freeware.super.action.download.view",
				Uri.fromFile(file));
		assertEquals(MainActivity.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		Intent open = nextStarted();
		assertEquals(OpenExternalMusicFileActivity.class.getName(), open.getComponent().getClassName());

		OpenExternalMusicFileActivity opener = Robolectric.buildActivity(
				OpenExternalMusicFileActivity.class, open).setup().get();
		assertTrue(opener.isFinishing());
		assertEquals(MediaPlaybackActivity.class.getName(), nextStartedClass());
		waitFor(() -> playback.get().isPlaying());
		assertEquals("Gift", playback.get().getSong().getTitle());
	}

	@Test
	public void playingARecordedSongRaisesItsPlayCount() throws Exception {
		Song song = new Song("Kept", "a", "b");
		song.setFilePath(new File(Environment.getExternalStorageDirectory(), "Kept.mp3").getAbsolutePath());
		TableManager.getInstance().insertTableSongs(song);
		registerMedia(song.getFilePath());
		MusicUtils.play(app, song);
		waitFor(() -> TableManager.getInstance().queryTableSongsByPath(song.getFilePath()).getPlayCount() == 1);
	}

	@Test
	public void failedOpenIsToldAndPlaysNothing() throws Exception {
		MusicUtils.play(app, new Song("Lost", "a", "b", server.getUrl() + "/files/unknown.mp3"));
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> i.getAction().equals(MediaPlaybackService.ASYNC_OPEN_FAILED)));
		assertFalse(playback.get().isPlaying());
	}

	private static AlertDialog back(MainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void backOpensExitDialogThatMinimizesCancelsOrExits() throws Exception {
		MainActivity activity = home();
		Song song = new Song("River Song", "Anna Berg", "First Songs", server.getUrl() + "/files/river-song.mp3");
		registerMedia(song.getLink());
		MusicUtils.play(activity, song);
		waitFor(() -> MusicUtils.isPlaying());

		click(back(activity), AlertDialog.BUTTON_POSITIVE);
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

		AlertDialog exit = back(activity);
		click(exit, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		click(back(activity), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(playback.get().isPlaying());
		assertNull(MusicUtils.getCurrentSong());
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MediaPlaybackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
