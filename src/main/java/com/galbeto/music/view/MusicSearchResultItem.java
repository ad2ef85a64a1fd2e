/*
 * Inflates its row layout into itself once, when it is built, and keeps the four text views, so a
 * recycled row only swaps texts.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.download.freeware.super_.R;

/**
 * One row of a song list: its number, name, artist and album.
 */
public class MusicSearchResultItem extends LinearLayout {

	private final TextView mPosition;
	private final TextView mName;
	private final TextView mArtist;
	private final TextView mAlbum;

	public MusicSearchResultItem(Context context) {
		super(context);
		// Passing this as the root attaches the inflated views as children of this row.
		LayoutInflater.from(context).inflate(R.layout.music_search_result_item, this);
		mPosition = (TextView) findViewById(R.id.item_position);
		mName = (TextView) findViewById(R.id.item_name);
		mArtist = (TextView) findViewById(R.id.item_artist);
		mAlbum = (TextView) findViewById(R.id.item_album);
	}

	public void setName(String name) {
		mName.setText(name);
	}

	public void setArtist(String artist) {
		mArtist.setText(artist);
	}

	public void setAlbum(String album) {
		mAlbum.setText(album);
	}

	/**
	 * Rows count from 1: position 0 shows "1".
	 */
	public void setPosition(int position) {
		mPosition.setText(String.valueOf(position + 1));
	}
}
