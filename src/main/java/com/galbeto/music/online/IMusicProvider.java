package com.galbeto.music.online;

import com.tortanor.music.model.Song;

import java.util.List;

/**
 * A source of songs that SongManager searches.
 */
public interface IMusicProvider {

	/**
	 * Runs off the main thread.
	 * 
	 * @return the songs matching the query; empty when none match or the source can't be reached.
	 */
	List<Song> searchSongs(String query);
}
