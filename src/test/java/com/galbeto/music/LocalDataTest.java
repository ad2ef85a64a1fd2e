/*
 * Covers the local library: the first-launch scan of external storage into the songs table,
 * playing a tapped song, the single shared ad layout, and the play bookkeeping that rebuilds the
 * songs_belong playlists. Songs are written through TableManager directly, and playlists are read
 * back with raw SQL on music.db.
 */
package com.galbeto.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adwhirl.AdWhirlLayout;
import com.galbeto.music.activities.LocalActivity;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.music.download.freeware.super_.R;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import adder.place.AdsHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocalDataTest extends AppTest {

	/**
	 * Creates an empty file and any missing parent folders; the scan only needs the name.
	 */
	private static File place(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return file;
	}

	/**
	 * The path comes from the title, so each song has its own path for lookups by path.
	 */
	private static Song record(String title, int playCount, long lastPlayDate) {
		Song song = new Song(title, "artist", "album");
		song.setFilePath("/music/" + title + ".mp3");
		song.setPlayCount(playCount);
		song.setLastPlayDate(lastPlayDate);
		TableManager.getInstance().insertTableSongs(song);
		return song;
	}

	@Test
	public void firstLaunchScanFillsTheLibraryAndATapPlays() throws Exception {
		// Only audio files are found, with the extension matched regardless of case: Morning.mp3
		// and Night.OGG count, notes.txt does not.
		place("Music/Morning.mp3");
		File night = place("a/b/Night.OGG");
		place("notes.txt");
		// Clearing this flag makes the next onCreate a first launch.
		app.getSharedPreferences("tortanor_first_launch", 0).edit().clear().commit();
		app.onCreate();
		// Late.mp3 is added after the scan, and the second onCreate does not pick it up, hence two
		// rows.
		place("Late.mp3");
		app.onCreate();

		LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();
		ListView list = activity.getListView();
		assertEquals(2, list.getCount());
		Song song = (Song) list.getItemAtPosition(1);
		// The title is the file name without extension, and with no artist known the song gets
		// UNKNOWN_ARTIST.
		assertEquals("Night", song.getTitle());
		assertEquals(Song.UNKNOWN_ARTIST, song.getArtist());
		assertEquals(night.getAbsolutePath(), song.getFilePath());
		// The row label is one-based: position 1 shows "2".
		assertEquals("2", text(list.getAdapter().getView(1, null, list), R.id.item_position));

		// Without this registration the shadow MediaPlayer never plays the path.
		registerMedia(night.getAbsolutePath());
		shadowOf(list).performItemClick(1);
		assertEquals(MediaPlaybackActivity.class.getName(), nextStartedClass());
		// Playback starts through a service intent that waitFor delivers to the shared playback
		// service.
		waitFor(() -> playback.get().isPlaying());
		assertEquals(night.getAbsolutePath(), playback.get().getSong().getFilePath());
	}

	@Test
	public void oneAdLayoutMovesFromLibraryToNowPlaying() throws Exception {
		ViewGroup local = Robolectric.buildActivity(LocalActivity.class).setup().get().findViewById(R.id.ads_container);
		// AdsHolder keeps one static ad layout that every screen reuses.
		AdWhirlLayout ads = AdsHolder.ads;
		assertSame(local, ads.getParent());
		View playing = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get().findViewById(R.id.ads_container);
		assertSame(ads, AdsHolder.ads);
		assertSame(playing, ads.getParent());
		// Moving the layout to the new screen detaches it, leaving the library container empty.
		assertEquals(0, local.getChildCount());
		// one timer rotates the ads, however often they move
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count() == 1);
	}

	@Test
	public void openedSongCountsAPlayAndRebuildsRecentAndMostPlayedLists() throws Exception {
		Song often = record("often", 3, 1000);
		Song lately = record("lately", 1, 2000);
		record("never", 0, 0);
		Song opened = record("opened", 0, 0);

		// This broadcast marks the song as opened. The play count and date are updated
		// asynchronously, hence the polling.
		app.sendBroadcast(new Intent("galbeto.intent.action.asyncopencomplete")
				.setPackage(app.getPackageName()).putExtra("currentMusic", opened));
		waitFor(() -> TableManager.getInstance().queryTableSongsByPath(opened.getFilePath())
				.getPlayCount() == 1);
		// The new last play date is later than every seeded one, including 2000.
		assertTrue(TableManager.getInstance().queryTableSongsByPath(opened.getFilePath())
				.getLastPlayDate() > 2000);

		// Playlist 200: by last play date, newest first. The never-played song is absent.
		assertEquals(ids(opened, lately, often), playlist(200));
		// Playlist 300: by play count, highest first. opened and lately tie at 1, and opened comes
		// first. never, with 0 plays, is absent.
		assertEquals(ids(often, opened, lately), playlist(300));
	}

	private static List<Long> ids(Song... songs) {
		return Arrays.stream(songs).map(Song::getId).collect(Collectors.toList());
	}

	private List<Long> playlist(long playListId) {
		List<Long> ids = new ArrayList<Long>();
		// A separate read-only connection to the app's database file, closed before returning.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("music.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// ORDER BY _id returns the links in the order they were inserted.
		Cursor c = db.rawQuery("SELECT songs_id FROM songs_belong WHERE playlist_id = ? ORDER BY _id",
				new String[] { String.valueOf(playListId) });
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
		}
		c.close();
		db.close();
		return ids;
	}
}
