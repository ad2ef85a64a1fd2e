/*
 * Holds one MediaPlayer and the Song it plays, opened from a start intent or a direct open call.
 * open prepares the player asynchronously: onPrepared starts it, while onError and a failed open
 * release it. pause, play and stop act only when the song is in the matching play state, and that
 * state is the one record of where playback stands. Every change goes through notifyChange, which
 * writes the state into the shared Song before broadcasting, so readers in the same process that
 * hold the Song see it at once.
 */
package com.galbeto.music.playback;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.galbeto.music.util.Log;
import com.tortanor.music.model.Song;

/**
 * Plays one song at a time. Each start intent with a "currentMusic" song opens that song. The
 * state is told by broadcasts to this package, with the song as "currentMusic": asyncopencomplete
 * once it plays, asyncopenfailed when it can't be opened, playstatechanged on pause, resume, stop
 * and completion.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = MediaPlaybackService.class.getSimpleName();
	public static final String PLAYSTATE_CHANGED = "galbeto.intent.action.playstatechanged";
	public static final String ASYNC_OPEN_COMPLETE = "galbeto.intent.action.asyncopencomplete";
	public static final String ASYNC_OPEN_FAILED = "galbeto.intent.action.asyncopenfailed";

	/**
	 * Hands the service itself to clients in the same process, and MusicUtils casts the binder to
	 * this class.
	 */
	public class LocalBinder extends Binder {
		public MediaPlaybackService getService() {
			return MediaPlaybackService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mPlayer;
	private Song mSong;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A START_STICKY restart can deliver a null intent, which opens nothing.
		Song song = intent == null ? null : intent.getParcelableExtra("currentMusic");
		if (song != null) {
			open(song);
		}
		return START_STICKY;
	}

	public void open(Song song) {
		// Releasing first keeps at most one player alive.
		release();
		// Set before anything can fail, so openFailed still has a song to broadcast.
		mSong = song;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(song.getPlayUrl());
			// Marked as buffering only once the data source is accepted; in that state pause and
			// play both do nothing.
			song.setPlayState(Song.PLAYING_BUFFERING);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "Can't open %s: %s", song.getPlayUrl(), e);
			openFailed();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		notifyChange(Song.PLAYING_ON_GOING, ASYNC_OPEN_COMPLETE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "Playback error %d/%d", what, extra);
		openFailed();
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The state becomes PLAYING_NOT_START, and the player is kept until the next open, stop or
		// destroy.
		notifyChange(Song.PLAYING_NOT_START, PLAYSTATE_CHANGED);
	}

	private void openFailed() {
		release();
		notifyChange(Song.PLAYING_NOT_START, ASYNC_OPEN_FAILED);
	}

	public void pause() {
		if (isPlaying()) {
			mPlayer.pause();
			notifyChange(Song.PLAYING_PAUSED, PLAYSTATE_CHANGED);
		}
	}

	public void play() {
		// Only a paused song resumes; a stopped or finished song needs a new open.
		if (mPlayer != null && mSong.getPlayState() == Song.PLAYING_PAUSED) {
			mPlayer.start();
			notifyChange(Song.PLAYING_ON_GOING, PLAYSTATE_CHANGED);
		}
	}

	public void stop() {
		// A stop with no player sends no broadcast.
		if (mPlayer != null) {
			release();
			notifyChange(Song.PLAYING_NOT_START, PLAYSTATE_CHANGED);
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mSong.getPlayState() == Song.PLAYING_ON_GOING;
	}

	public Song getSong() {
		return mSong;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void notifyChange(int playState, String action) {
		// mSong is never null here: every caller runs only after open has set it.
		mSong.setPlayState(playState);
		Intent intent = new Intent(action);
		// The broadcast is limited to this package, so only the app's own receivers get it.
		intent.setPackage(getPackageName());
		intent.putExtra("currentMusic", mSong);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
