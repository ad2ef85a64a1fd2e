/*
 * Receives playback and favorites broadcasts and passes them to a single static listener. On an
 * async-open-complete broadcast it also updates song statistics in the database.
 * registerStateReceiver stores the listener and registers the static mReceiver for seven actions;
 * unregisterStateReceiver undoes both, so the two calls must be paired on the same context.
 * mReceiver overrides onReceive, so the database work in the base onReceive runs only in other
 * instances of this class.
 */
package com.galbeto.music.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;
import com.tortanor.music.model.SongsBelong;
import com.galbeto.music.util.Log;

import java.util.List;

public class PlayStateReceiver extends BroadcastReceiver {

	private final static String TAG = PlayStateReceiver.class.getSimpleName();
	
	/**
	 * Only playstatechanged, asyncopencomplete and UpdateFavorites are acted on; the other
	 * registered actions arrive and are ignored. Nothing happens unless there is both a listener
	 * and a currentMusic song.
	 */
	private static PlayStateReceiver mReceiver = new PlayStateReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Song song = intent.getParcelableExtra("currentMusic");

			/**
			 * whether play state had been changed, including play、pause、resume、
			 * play next、play pre
			 */
			if ("galbeto.intent.action.playstatechanged".equals(action)
					|| "galbeto.intent.action.asyncopencomplete".equals(action)) {
				if (mSongStateChangeListener != null && song != null) {
					mSongStateChangeListener.onPlayStateChange(song.getPlayState(), song);
				}
			}

			/**
			 * whether collect state had been changed
			 */
			if ("com.galbeto.Intent.Action.UpdateFavorites"
					.equals(intent.getAction())) {
				if (mSongStateChangeListener != null && song != null) {
					mSongStateChangeListener.onFavoritesStateChange(song.isFavorites(),
							song);
				}
			}
		}

	};

	/**
	 * Static and single: each registerStateReceiver or setPlayStateChangeListener call replaces
	 * the previous listener.
	 */
	private static OnSongStateChangeListener mSongStateChangeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "PlayStateReceiver.action="+action);
		if ("galbeto.intent.action.asyncopencomplete".equals(action)) {
			// Any failure while reading the song or updating the database is caught and printed,
			// so the broadcast cannot throw out of onReceive.
			try {
				// parse playing song info from intent
				Song song = intent.getParcelableExtra("currentMusic");
				if (song != null ) {
					String filePath = song.getFilePath();
					if (!TextUtils.isEmpty(filePath))
						updateSongsBelongTo(filePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * update play list
	 */
	private void updateSongsBelongTo(String filePath) {
		TableManager mTableManager = TableManager.getInstance();
		
		// update play count and latest play date of play song.
		Song song = mTableManager.queryTableSongsByPath(filePath);
		if (song != null) {
			song.setLastPlayDate(System.currentTimeMillis());
			song.increatePlayCount();
			mTableManager.updateTableSongs(song);
		}

		//update recent play list
		List<Song> listSongs = mTableManager.queryRecentPlayList();
		// Each list is rebuilt from scratch: all links for the id are deleted, then one link per
		// queried song is inserted in query order. An empty query result leaves the playlist
		// empty.
		mTableManager.deleteSongsBelongByPlaylistId(200L);
		for (int i=0; i<listSongs.size(); i++){
			Song item = listSongs.get(i);
			SongsBelong recentSongsBelong = new SongsBelong();
			recentSongsBelong.setPlayListId(200L);
			recentSongsBelong.setSongsId(item.getId());
			mTableManager.insertTableSongBelong(recentSongsBelong);
		}
		
		//update most play list
		List<Song> listMostPlayList = mTableManager.queryMostPlayList();
		mTableManager.deleteSongsBelongByPlaylistId(300L);
		for (int i=0; i<listMostPlayList.size(); i++){
			Song item = listMostPlayList.get(i);
			SongsBelong songsBelong = new SongsBelong();
			songsBelong.setPlayListId(300L);
			songsBelong.setSongsId(item.getId());
			mTableManager.insertTableSongBelong(songsBelong);
		}
	}

	public static void registerStateReceiver(Context context, OnSongStateChangeListener playStateChangeListener) {
		// 系统播放器状态改变的消息
		IntentFilter f = new IntentFilter();

		/** 播放状态改变广播 */
		f.addAction("galbeto.intent.action.playstatechanged");

		/** 播放的歌曲改变广播 */
		f.addAction("galbeto.intent.action.metachanged");

		/** 播放队列中列表改变广播 */
		f.addAction("galbeto.intent.action.queuechanged");

		/** 播放的歌曲已经完成广播 */
		f.addAction("galbeto.intent.action.playbackcomplete");

		/** 文件打开完成广播 */
		f.addAction("galbeto.intent.action.asyncopencomplete");

		/** 文件打开失败广播 */
		f.addAction("galbeto.intent.action.asyncopenfailed");

		f.addAction("com.galbeto.Intent.Action.UpdateFavorites");

		// The listener is set before registering, so the first broadcast delivered already has a
		// target.
		mSongStateChangeListener = playStateChangeListener;
		context.registerReceiver(mReceiver, f);
	}

	public static void unregisterStateReceiver(Context context) {
		// Unregistering a receiver that is not registered on this context throws
		// IllegalArgumentException, so this must follow a matching registerStateReceiver.
		context.unregisterReceiver(mReceiver);
		mSongStateChangeListener = null;
	}

	public static void setPlayStateChangeListener(
			OnSongStateChangeListener playStateChangeListener) {
		// Swaps the listener without changing the registration.
		mSongStateChangeListener = playStateChangeListener;
	}

	public interface OnSongStateChangeListener {
		void onPlayStateChange(int playState, Song song);

		void onFavoritesStateChange(boolean isFavorite, Song song);
	}
}
