/*
 * Builds a Song from the file path of its intent's URI, without recording it in the database, and
 * starts playback and now playing. It always finishes, so it leaves no screen of its own behind.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.scanner.MediaScanner;

import java.io.File;

/**
 * Plays the music file of its intent's URI, opens now playing and finishes.
 */
public class OpenExternalMusicFileActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		// Without a path nothing plays, but the activity still finishes.
		if (uri != null && uri.getPath() != null) {
			MusicUtils.play(this, MediaScanner.createSong(new File(uri.getPath())));
			startActivity(new Intent(this, MediaPlaybackActivity.class));
		}
		finish();
	}
}
