/*
 * Shows the song held by MediaPlaybackService and offers play, pause and a jump back to the list
 * that offered the song. From onStart to onStop it listens through PlayStateReceiver and redraws
 * on each state change. Every service call goes through MusicUtils, so with no bound service the
 * screen shows blanks and the play button does nothing.
 */
package com.galbeto.music.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbeto.music.activities.PlayStateReceiver;
import com.music.download.freeware.super_.R;
import com.tortanor.music.model.Song;

import adder.place.AdsHolder;

/**
 * Now playing: the current song, play/pause, and a list button back to the screen that listed
 * the song. Follows the service's broadcasts while started.
 */
public class MediaPlaybackActivity extends Activity implements View.OnClickListener,
		PlayStateReceiver.OnSongStateChangeListener {

	private TextView mTitle;
	private TextView mArtist;
	private Button mPlayPause;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		mTitle = (TextView) findViewById(R.id.playback_title);
		mArtist = (TextView) findViewById(R.id.playback_artist);
		mPlayPause = (Button) findViewById(R.id.btn_play_pause);
		mPlayPause.setOnClickListener(this);
		findViewById(R.id.btn_playlist).setOnClickListener(this);
		AdsHolder.putAdsHere((ViewGroup) findViewById(R.id.ads_container));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered before the current song is read, so a change that comes after
		// the read still reaches the screen.
		PlayStateReceiver.registerStateReceiver(this, this);
		showSong(MusicUtils.getCurrentSong());
	}

	@Override
	protected void onStop() {
		PlayStateReceiver.unregisterStateReceiver(this);
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play_pause: {
			if (MusicUtils.isPlaying()) {
				// The service sets the shared song's state before it returns, so the showSong
				// below already shows paused or playing.
				MusicUtils.pause();
			} else {
				MusicUtils.resume();
			}
			showSong(MusicUtils.getCurrentSong());
			break;
		}
		case R.id.btn_playlist: {
			// Null until a list screen has stored its intent; in that case the button does
			// nothing.
			Intent intent = MusicUtils.getPlaylistIntent();
			if (intent != null) {
				startActivity(intent);
			}
			break;
		}
		}
	}

	@Override
	public void onPlayStateChange(int playState, Song song) {
		showSong(song);
	}

	@Override
	public void onFavoritesStateChange(boolean isFavorite, Song song) {
	}

	private void showSong(Song song) {
		mTitle.setText(song == null ? "" : song.getTitle());
		mArtist.setText(song == null ? "" : song.getArtist());
		// Only PLAYING_ON_GOING offers Pause: buffering, paused and not-started songs all show
		// Play.
		boolean playing = song != null && song.getPlayState() == Song.PLAYING_ON_GOING;
		mPlayPause.setText(playing ? R.string.pause : R.string.play);
	}
}
