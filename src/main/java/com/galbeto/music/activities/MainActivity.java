/*
 * Home screen that sends taps and menu items to search, the local library, playback, sharing and
 * rating, and holds the playback-service binding for its lifetime. onCreate may show a rate dialog
 * and a DolphinDialog, depending on Config. It then wires the buttons, binds through MusicUtils
 * and forwards any download-view intent; onNewIntent forwards later intents the same way. onResume
 * restarts the header frame animation and hides the dolphin_view entry when the checked package is
 * installed. The back key does not close the screen: it opens an exit dialog whose Exit button
 * stops playback and both services before finishing.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.music.core.ApplicationUtil;
import com.galbeto.music.core.Config;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MediaPlaybackService;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.view.AboutDialog;
import com.galbeto.music.view.DolphinDialog;
import com.galbeto.music.view.ExitDialog;
import com.music.download.freeware.super_.R;

import my.providers.downloads.DownloadService;

public class MainActivity extends Activity implements View.OnClickListener {

	private ImageView mHomeImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the hardware volume keys change the music stream rather
		// than the ringer while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Both checks run on every creation, so when both are true the rate dialog and the
		// DolphinDialog are both opened, in this order.
		if (Config.getInstance().checkShowRateDiaog()) {
			showRateDialog();
		}
		if (Config.getInstance().isShowDolphinDialog()) {
			showDialogForDolphin();
		}

		setupViews();

		// Binds to the playback service for MusicUtils calls; exitApp and onDestroy unbind.
		MusicUtils.bindToService(this);
		Intent intent = getIntent();
		openExternalMusic(intent);
	}

	private void setupViews() {
		findViewById(R.id.btn_home_search).setOnClickListener(this);
		findViewById(R.id.btn_home_share).setOnClickListener(this);
		findViewById(R.id.btn_home_local).setOnClickListener(this);
		findViewById(R.id.btn_home_rating).setOnClickListener(this);
		findViewById(R.id.dolphin_view).setOnClickListener(this);

		mHomeImageView = (ImageView) findViewById(R.id.image_home);
		mHomeImageView.setOnClickListener(this);
		// onResume casts this background to AnimationDrawable, so the resource must stay a
		// frame-animation list or the cast fails.
		mHomeImageView.setBackgroundResource(R.anim.home_top_app);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting is posted to the view's queue because an AnimationDrawable started before its
		// view is attached to the window does not run; the post defers it until the view is laid
		// out.
		mHomeImageView.post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) mHomeImageView
						.getBackground();
				frameAnimation.start();
			}
		});

		// Checked on every resume, so installing the package while this screen is in the
		// background hides the entry when the user comes back.
		View toDolphinView = findViewById(R.id.dolphin_view);
		boolean isInstalled = ApplicationUtil.isPackageInstalled(this,
				"com.music.download.freeware.super");
		toDolphinView.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		MusicUtils.unbindFromService(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Handles intents delivered to an already running instance, which onCreate never sees.
		openExternalMusic(intent);
	}

	private void openExternalMusic(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// Only this action is acted on: its data URI is copied into a new explicit intent for
			// OpenExternalMusicFileActivity. Any other action, such as a normal launch, does
			// nothing.
			if ("com.music.download.freeware.super.action.download.view"
					.equals(action)) {
				// open with downloaded music file
				Intent newIntent = new Intent();
				newIntent.setData(intent.getData());
				newIntent.setClass(this, OpenExternalMusicFileActivity.class);
				startActivity(newIntent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dolphin_view: {
			showDialogForDolphin();
			break;
		}
		case R.id.btn_home_search: {
			startActivity(new Intent(this, MusicSearchActivity.class));
			break;
		}
		case R.id.btn_home_share: {
			doShare();
			break;
		}
		case R.id.btn_home_local: {
			startActivity(new Intent(this, LocalActivity.class));
			break;
		}
		case R.id.btn_home_rating: {
			ApplicationUtil.doRating(this, getPackageName());
			break;
		}
		}
	}

	private void showDialogForDolphin() {
		DolphinDialog dolphinDialog = new DolphinDialog(this);
		dolphinDialog.setButton1(getText(R.string.install),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationUtil.goToDolphin(MainActivity.this);
					}
				});
		// Cancel has an empty listener, so it runs no code of its own.
		dolphinDialog.setButton2(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dolphinDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.playback: {
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		}
		case R.id.share: {
			doShare();
			break;
		}
		case R.id.about: {
			showAboutDialog();
			break;
		}
		}
		// Every item, handled or not, is also passed to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	private void showAboutDialog() {
		AboutDialog dialog = new AboutDialog(this);
		dialog.setButton1(getString(R.string.about_rate_app),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationUtil
								.doRating(MainActivity.this, getPackageName());
					}
				});
		// The more-apps button gets a null listener, so tapping it runs no code here.
		dialog.setButton2(getString(R.string.about_more_apps), null);
		dialog.show();
	}

	private void doShare() {
		ApplicationUtil.share(this, getString(R.string.share_title_2),
				getText(R.string.share_msg1).toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed by returning true, so the default handling never finishes the activity;
		// the user leaves only through the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog d = onCreateExitDialog();
			if (d != null)
				d.show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public ExitDialog onCreateExitDialog() {
		ExitDialog dialog = new ExitDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		// Labels and listeners are matched by index: 0 minimizes, 1 exits and 2 cancels with no
		// action. Both arrays take their length from btn_text_id, so adding a label also needs a
		// listener at the same index.
		int[] btn_text_id = { R.string.exit_btn_minimzie,
				R.string.exit_btn_exit, R.string.exit_btn_cancel };
		String[] btn_text = new String[btn_text_id.length];
		for (int i = 0; i < btn_text_id.length; i++) {
			btn_text[i] = getString(btn_text_id[i]);
		}
		DialogInterface.OnClickListener[] listener = new DialogInterface.OnClickListener[btn_text_id.length];
		listener[0] = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApplicationUtil.minimizeWindow(MainActivity.this);
			}
		};
		listener[1] = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitApp(MainActivity.this);
			}
		};
		listener[2] = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		dialog.setButton(btn_text, listener);
		return dialog;
	}

	public void exitApp(Context context) {
		// Playback is stopped while the binding is still held, because MusicUtils works through
		// it. Only then is the connection released, both services stopped and the activity
		// finished.
		MusicUtils.stop();
		MusicUtils.unbindFromService(context);
		context.stopService(new Intent(context, DownloadService.class));
		context.stopService(new Intent(context, MediaPlaybackService.class));
		finish();
	}

	private void showRateDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(getText(R.string.rate_title));
		b.setMessage(getText(R.string.rate_msg));
		b.setPositiveButton(getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is saved only on OK; Cancel has a null listener and saves
						// nothing.
						Config.getInstance().saveRate();
						ApplicationUtil.doRating(MainActivity.this,
								getPackageName());
					}
				});
		b.setNegativeButton(getText(android.R.string.cancel), null);
		b.create().show();
	}
}
