/*
 * Mutable link row from a playlist id to a song id, plus the static SQL that creates the
 * songs_belong table it maps to. Both ids stay 0 until set. The entity has no field for the
 * table's autoincrement _id, but that column still gives each stored link an increasing number.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Links a song to a playlist; also the schema of the songs_belong table.
 */
public class SongsBelong {

	public static final String SONGS_BELONG = "songs_belong";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PLAYLIST_ID = "playlist_id";
	public static final String COLUMN_SONGS_ID = "songs_id";

	private long playListId;
	private long songsId;

	public void setPlayListId(long playListId) {
		this.playListId = playListId;
	}

	public long getPlayListId() {
		return playListId;
	}

	public void setSongsId(long songsId) {
		this.songsId = songsId;
	}

	public long getSongsId() {
		return songsId;
	}

	/**
	 * IF NOT EXISTS lets this run on every database open without failing once the table exists. No
	 * uniqueness or foreign key is declared, so the same pair can be stored twice.
	 */
	public static void createTableSongsBelong(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(SONGS_BELONG)
			.append("(")
			.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(COLUMN_PLAYLIST_ID).append(" INTEGER,")
			.append(COLUMN_SONGS_ID).append(" INTEGER)");
		db.execSQL(sb.toString());
	}
}
