/*
 * Static bridge between the screens and the two services. play and downloadSong use start intents
 * and work at any time. The other playback calls need sService, which the connections made by
 * bindToService set and clear. sConnections keeps one connection for each bound Context so that
 * unbindFromService can find it, and the service reference is dropped when the last connection
 * goes.
 */
package com.galbeto.music.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tortanor.music.model.Song;

import java.util.HashMap;

import my.providers.downloads.DownloadService;

/**
 * The screens' way to MediaPlaybackService and DownloadService. Calls that need the service do
 * nothing until a bindToService has connected.
 */
public class MusicUtils {

	/**
	 * Keyed by the Context that bound, and it holds that Context until unbindFromService.
	 */
	private static final HashMap<Context, ServiceConnection> sConnections = new HashMap<Context, ServiceConnection>();
	private static MediaPlaybackService sService;
	private static Intent sPlaylistIntent;

	public static void bindToService(Context context) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The cast works only because the service runs in this process and returns its
				// LocalBinder.
				sService = ((MediaPlaybackService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				sService = null;
			}
		};
		// The connection is kept only if binding succeeded, so a failed bind leaves nothing to
		// unbind.
		if (context.bindService(new Intent(context, MediaPlaybackService.class), connection,
				Context.BIND_AUTO_CREATE)) {
			sConnections.put(context, connection);
		}
	}

	public static void unbindFromService(Context context) {
		ServiceConnection connection = sConnections.remove(context);
		if (connection != null) {
			context.unbindService(connection);
		}
		// With no connection left, the reference is cleared, and the calls below then do nothing.
		if (sConnections.isEmpty()) {
			sService = null;
		}
	}

	/**
	 * Starts the service with the song, which it opens and plays.
	 */
	public static void play(Context context, Song song) {
		Intent intent = new Intent(context, MediaPlaybackService.class);
		// onStartCommand of the service reads the song under this key.
		intent.putExtra("currentMusic", song);
		context.startService(intent);
	}

	public static void stop() {
		if (sService != null) {
			sService.stop();
		}
	}

	public static void pause() {
		if (sService != null) {
			sService.pause();
		}
	}

	public static void resume() {
		if (sService != null) {
			sService.play();
		}
	}

	public static boolean isPlaying() {
		return sService != null && sService.isPlaying();
	}

	/**
	 * @return the song the service holds, or null
	 */
	public static Song getCurrentSong() {
		return sService == null ? null : sService.getSong();
	}

	public static void downloadSong(Context context, Song song) {
		Intent intent = new Intent(context, DownloadService.class);
		// Uses the same extra key as play.
		intent.putExtra("currentMusic", song);
		context.startService(intent);
	}

	/**
	 * Keeps the intent of the screen that listed the playing song, for the now-playing screen's
	 * list button.
	 */
	public static void setPlaylistIntent(Intent intent) {
		// Kept in a static field, so it outlives the screen that set it.
		sPlaylistIntent = intent;
	}

	public static Intent getPlaylistIntent() {
		return sPlaylistIntent;
	}
}
