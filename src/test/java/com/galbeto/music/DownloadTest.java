/*
 * Runs downloads end to end against the stub server, both from the search screen's song dialog and
 * directly through MusicUtils.downloadSong. AppTest.waitFor runs each started DownloadService
 * until the songs table grows. The tests check the saved bytes, the local list, and the share
 * prompt that ShareDialog raises from the count kept in the download_pre preferences.
 */
package com.galbeto.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.galbeto.music.activities.LocalActivity;
import com.galbeto.music.playback.MusicUtils;
import com.music.download.freeware.super_.R;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.io.File;
import java.nio.file.Files;

import my.providers.downloads.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DownloadTest extends AppTest {

	/**
	 * The row count is the signal that a download finished, since the service records only
	 * successful downloads.
	 */
	private int recorded() {
		return TableManager.getInstance().queryTableSongs().size();
	}

	/** Downloads through MusicUtils and returns the activity started by then, if any. */
	private Intent download(String file) throws Exception {
		int before = recorded();
		MusicUtils.downloadSong(app, new Song(file, "a", "b", server.getUrl() + "/files/" + file));
		waitFor(() -> recorded() == before + 1);
		// null means the download started no activity, that is, no share prompt.
		return nextStarted();
	}

	@Test
	public void downloadFromSongDialogSavesTheFileAndListsItLocally() throws Exception {
		// The song dialog's negative button starts the download of the first search result.
		click(songDialog(search("night"), 0), AlertDialog.BUTTON_NEGATIVE);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				"The Lanterns-Night Train.mp3");
		// The saved name is "artist-title.mp3" from the song the stub search returned.
		waitFor(() -> recorded() == 1);
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/night-train.mp3").toPath()),
				Files.readAllBytes(saved.toPath()));

		ListView list = Robolectric.buildActivity(LocalActivity.class).setup().get().getListView();
		Song song = (Song) list.getItemAtPosition(0);
		assertEquals("Night Train", song.getTitle());
		assertEquals(saved.getAbsolutePath(), song.getFilePath());
	}

	@Test
	public void tenthDownloadAsksToShareWithTheCountAndFailuresCountNothing() throws Exception {
		// Seeding 8 means the second successful download after this one brings the count to 10.
		app.getSharedPreferences("download_pre", Context.MODE_PRIVATE).edit()
				.putLong(ShareDialog.KEY_DOWNLOAD_COUNT, 8).commit();
		// lost.mp3 is expected to fail. It is not waited on, but its service runs in the next
		// waitFor and must add neither a row nor a count.
		MusicUtils.downloadSong(app, new Song("Lost", "a", "b", server.getUrl() + "/files/lost.mp3"));
		// Count 9: no prompt.
		assertNull(download("river-song.mp3"));
		Intent prompt = download("night-train.mp3");
		assertEquals(ShareDialog.class.getName(), prompt.getComponent().getClassName());
		assertEquals(10, prompt.getLongExtra(ShareDialog.KEY_DOWNLOAD_COUNT, 0));
		// Count 11: no prompt again. Three rows show that the failed download recorded nothing.
		assertNull(download("morning-light.mp3"));
		assertEquals(3, recorded());

		ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, prompt).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains(" 10 songs"));
		click(alert, AlertDialog.BUTTON_POSITIVE);
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_msg1), share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void shareDialogWithoutCountClosesAtOnce() {
		ShadowDialog.reset();
		// With no count extra, ShareDialog finishes during setup and shows nothing. The reset
		// first drops dialogs from earlier tests.
		assertTrue(Robolectric.buildActivity(ShareDialog.class).setup().get().isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
