/*
 * Lists the songs stored in the database and plays the one the user taps. onCreate sets the layout
 * and the ad container once, onResume swaps in a fresh adapter from TableManager, and a tap sends
 * the song to playback through MusicUtils and opens now playing. TableManager.init must have run
 * before the first resume.
 */
package com.galbeto.music.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.view.MusicSearchResultItem;
import com.music.download.freeware.super_.R;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.util.List;

import adder.place.AdsHolder;

/**
 * The local library: the songs recorded in the database, scanned or downloaded. The list is read
 * again on each resume, so a finished download shows when the user comes back.
 */
public class LocalActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local);
		AdsHolder.putAdsHere((ViewGroup) findViewById(R.id.ads_container));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on the main thread on every resume, and queryTableSongs orders the rows
		// by title, ignoring case.
		setListAdapter(new SongAdapter(this, TableManager.getInstance().queryTableSongs()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition returns the adapter's Song; playback is started by a start intent, so
		// it works even with no bound service.
		MusicUtils.play(this, (Song) l.getItemAtPosition(position));
		startActivity(new Intent(this, MediaPlaybackActivity.class));
	}

	private static class SongAdapter extends ArrayAdapter<Song> {

		SongAdapter(Context context, List<Song> songs) {
			// The resource 0 is never inflated, because getView builds its own rows.
			super(context, 0, songs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its texts and number are replaced.
			MusicSearchResultItem item = convertView == null ? new MusicSearchResultItem(
					getContext()) : (MusicSearchResultItem) convertView;
			Song song = getItem(position);
			item.setName(song.getTitle());
			item.setArtist(song.getArtist());
			item.setAlbum(song.getAlbum());
			item.setPosition(position);
			return item;
		}
	}
}
