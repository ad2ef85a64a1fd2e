/*
 * Owns one SQLiteOpenHelper for music.db and turns Song objects into rows and rows back into
 * Songs. Every song read goes through querySongs, which maps each column of a row into a Song, and
 * every song write goes through toValues, so the two must cover the same columns. The queries
 * differ only in their filter and order. Playlist links live in songs_belong and are written, and
 * cleared, by playlist id.
 */
package com.tortanor.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongsBelong;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the app's database: the songs table and the songs_belong table that links songs
 * to playlists. init must run before getInstance, as with Config.
 */
public class TableManager {

	private static final String DATABASE_NAME = "music.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The filter shared by the recent and most-played lists: a song never played stays out of
	 * both.
	 */
	private static final String PLAYED = Song.COLUMN_PLAY_COUNT + " > 0";

	private static TableManager sInstance;

	private final SQLiteOpenHelper mHelper;

	private TableManager(Context context) {
		// The helper opens nothing yet; the file is created on the first getReadable or
		// getWritable call, which then runs onCreate.
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Both tables are created together the first time the file is made.
				Song.createTableSongs(db);
				SongsBelong.createTableSongsBelong(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static void init(Context context) {
		if (sInstance == null) {
			// Only the application context is kept, so the singleton holds no activity; later init
			// calls are ignored.
			sInstance = new TableManager(context.getApplicationContext());
		}
	}

	public static TableManager getInstance() {
		if (sInstance == null) {
			// Any use before init fails here.
			throw new RuntimeException("instance can not be null,first call init()");
		}
		return sInstance;
	}

	/**
	 * Inserts the song and gives it the new row's id.
	 */
	public long insertTableSongs(Song song) {
		// insert returns -1 on failure, and that -1 is then stored as the song's id.
		long id = mHelper.getWritableDatabase().insert(Song.SONGS, null, toValues(song));
		song.setId(id);
		return id;
	}

	public void updateTableSongs(Song song) {
		// Matches by id, so a song never inserted updates no row; otherwise every column is
		// overwritten from the Song.
		mHelper.getWritableDatabase().update(Song.SONGS, toValues(song),
				Song.COLUMN_ID + " = ?", new String[] { String.valueOf(song.getId()) });
	}

	/**
	 * @return the song recorded with this file path, or null
	 */
	public Song queryTableSongsByPath(String filePath) {
		List<Song> songs = querySongs(Song.COLUMN_FILE_PATH + " = ?", new String[] { filePath }, null);
		// The query has no order, so when several rows share the path, which one is returned is
		// left to SQLite.
		return songs.isEmpty() ? null : songs.get(0);
	}

	public List<Song> queryTableSongs() {
		// Orders by title ignoring case, so "abba" and "Abba" sort side by side.
		return querySongs(null, null, Song.COLUMN_TITLE + " COLLATE NOCASE");
	}

	/**
	 * Songs that were played, last played first.
	 */
	public List<Song> queryRecentPlayList() {
		// For example, last-played dates 20, 10 and 5 come out in that order.
		return querySongs(PLAYED, null, Song.COLUMN_LAST_PLAY_DATE + " DESC");
	}

	/**
	 * Songs that were played, most played first; the last played first among equal counts.
	 */
	public List<Song> queryMostPlayList() {
		// For example, a count of 3 at date 10, 3 at date 20 and 5 at date 5 come out as the 5,
		// then the 3 at 20, then the 3 at 10.
		return querySongs(PLAYED, null, Song.COLUMN_PLAY_COUNT + " DESC, "
				+ Song.COLUMN_LAST_PLAY_DATE + " DESC");
	}

	public void deleteSongsBelongByPlaylistId(long playListId) {
		// Removes every link of the playlist; the songs themselves stay.
		mHelper.getWritableDatabase().delete(SongsBelong.SONGS_BELONG,
				SongsBelong.COLUMN_PLAYLIST_ID + " = ?", new String[] { String.valueOf(playListId) });
	}

	public long insertTableSongBelong(SongsBelong songsBelong) {
		ContentValues values = new ContentValues();
		values.put(SongsBelong.COLUMN_PLAYLIST_ID, songsBelong.getPlayListId());
		values.put(SongsBelong.COLUMN_SONGS_ID, songsBelong.getSongsId());
		// Returns the new row id, or -1 if the insert failed.
		return mHelper.getWritableDatabase().insert(SongsBelong.SONGS_BELONG, null, values);
	}

	private List<Song> querySongs(String selection, String[] args, String orderBy) {
		List<Song> songs = new ArrayList<Song>();
		// A null column list selects all columns, and getColumnIndexOrThrow then throws if an
		// expected column is missing.
		Cursor c = mHelper.getReadableDatabase().query(Song.SONGS, null, selection, args,
				null, null, orderBy);
		try {
			while (c.moveToNext()) {
				Song song = new Song(c.getString(c.getColumnIndexOrThrow(Song.COLUMN_TITLE)),
						c.getString(c.getColumnIndexOrThrow(Song.COLUMN_ARTIST)),
						c.getString(c.getColumnIndexOrThrow(Song.COLUMN_ALBUM)),
						c.getString(c.getColumnIndexOrThrow(Song.COLUMN_LINK)));
				song.setId(c.getLong(c.getColumnIndexOrThrow(Song.COLUMN_ID)));
				song.setLastmodify(c.getLong(c.getColumnIndexOrThrow(Song.COLUMN_LASTMODIFY)));
				song.setFilePath(c.getString(c.getColumnIndexOrThrow(Song.COLUMN_FILE_PATH)));
				song.setPlayCount(c.getInt(c.getColumnIndexOrThrow(Song.COLUMN_PLAY_COUNT)));
				song.setLastPlayDate(c.getLong(c.getColumnIndexOrThrow(Song.COLUMN_LAST_PLAY_DATE)));
				songs.add(song);
			}
		} finally {
			// Closed in finally, so a column lookup that throws does not leak the cursor.
			c.close();
		}
		return songs;
	}

	private static ContentValues toValues(Song song) {
		ContentValues values = new ContentValues();
		values.put(Song.COLUMN_TITLE, song.getTitle());
		values.put(Song.COLUMN_ARTIST, song.getArtist());
		values.put(Song.COLUMN_ALBUM, song.getAlbum());
		// The id is never written: an update keeps the row's id, and insertTableSongs takes the id
		// that insert returns.
		values.put(Song.COLUMN_LASTMODIFY, song.getLastmodify());
		values.put(Song.COLUMN_LINK, song.getLink());
		values.put(Song.COLUMN_FILE_PATH, song.getFilePath());
		values.put(Song.COLUMN_PLAY_COUNT, song.getPlayCount());
		values.put(Song.COLUMN_LAST_PLAY_DATE, song.getLastPlayDate());
		return values;
	}
}
