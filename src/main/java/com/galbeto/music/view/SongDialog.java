/*
 * A MusicDialog that gives access to its neutral button, which the caller can reach only after
 * show.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.widget.Button;

/**
 * The actions on one song. getButton3 returns the neutral button once the dialog is shown.
 */
public class SongDialog extends MusicDialog {

	public SongDialog(Context context) {
		super(context);
	}

	public Button getButton3() {
		return getButton(BUTTON_NEUTRAL);
	}
}
