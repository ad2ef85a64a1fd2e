/*
 * Walks external storage depth first and inserts a Song row for every file with a known audio
 * extension. A file is skipped when its absolute path is already in the songs table, so a repeated
 * scan adds only new files. createSong also builds songs for files opened from outside, without
 * recording them.
 */
package com.galbeto.music.scanner;

import android.os.Environment;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.io.File;
import java.util.Locale;

/**
 * Records the music files of external storage in the database.
 */
public class MediaScanner {

	private static final String[] MUSIC_EXTENSIONS = { ".mp3", ".m4a", ".aac", ".ogg", ".wav",
			".wma", ".flac", ".amr", ".mid" };

	private static MediaScanner sInstance;

	/**
	 * Created on first use, one instance per process.
	 */
	public static synchronized MediaScanner getInstance() {
		if (sInstance == null) {
			sInstance = new MediaScanner();
		}
		return sInstance;
	}

	/**
	 * Walks external storage and records every music file that the database does not hold yet.
	 */
	public void scanSdcard() {
		scan(Environment.getExternalStorageDirectory(), TableManager.getInstance());
	}

	private void scan(File dir, TableManager tableManager) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable directory or a path that is not a directory,
		// and such a path is skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file, tableManager);
			} else if (isMusic(file)
					&& tableManager.queryTableSongsByPath(file.getAbsolutePath()) == null) {
				tableManager.insertTableSongs(createSong(file));
			}
		}
	}

	private static boolean isMusic(File file) {
		// Locale.US keeps the lowercasing free of local case rules, so "SONG.MP3" matches ".mp3"
		// on any device.
		String name = file.getName().toLowerCase(Locale.US);
		for (String extension : MUSIC_EXTENSIONS) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A song for a local file: the title is the file name without its extension, artist and album
	 * are unknown.
	 */
	public static Song createSong(File file) {
		String title = file.getName();
		int dot = title.lastIndexOf('.');
		// dot > 0 keeps a name that only starts with a dot whole: "a.b.mp3" gives "a.b", while
		// ".mp3" stays ".mp3".
		if (dot > 0) {
			title = title.substring(0, dot);
		}
		Song song = new Song(title, Song.UNKNOWN_ARTIST, Song.UNKNOWN_ALBUM);
		song.setFilePath(file.getAbsolutePath());
		song.setLastmodify(file.lastModified());
		return song;
	}
}
