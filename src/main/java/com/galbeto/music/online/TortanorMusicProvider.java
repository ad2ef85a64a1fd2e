/*
 * Asks the server for songs matching the query and turns each JSON object in the answer into a
 * Song with a title, artist, album and link.
 */
package com.galbeto.music.online;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.JsonWebServiceClient;
import com.tortanor.music.service.WebServiceUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the music server named by the system property tortanor.server:
 * GET &lt;server&gt;/search?q=&lt;query&gt; answers a JSON array of songs.
 */
public class TortanorMusicProvider extends JsonWebServiceClient implements IMusicProvider {

	public TortanorMusicProvider() {
		// The server address is read once, when the provider is built.
		super(System.getProperty("tortanor.server"));
	}

	@Override
	public List<Song> searchSongs(String query) {
		List<Song> songs = new ArrayList<Song>();
		JSONArray array = getUrlBuilderAsJSONArray(new WebServiceUrlBuilder(getServerUrl()
				+ "/search").appendParameter("q", query));
		// A null answer gives an empty list, as IMusicProvider requires.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Entries that are not objects are skipped; optString gives an empty string for a
				// missing key.
				if (item != null) {
					songs.add(new Song(item.optString("title"), item.optString("artist"),
							item.optString("album"), item.optString("link")));
				}
			}
		}
		return songs;
	}
}
