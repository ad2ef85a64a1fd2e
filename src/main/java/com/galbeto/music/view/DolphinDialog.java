/*
 * Sets the icon, title and promotional text when it is built; callers add buttons through
 * MusicDialog's setters.
 */
package com.galbeto.music.view;

import android.content.Context;

import com.music.download.freeware.super_.R;

/**
 * Promotes the other music app, com.music.download.freeware.super.
 */
public class DolphinDialog extends MusicDialog {

	public DolphinDialog(Context context) {
		super(context);
		setIcon(R.drawable.icon);
		setTitle(R.string.dolphin_title);
		setMessage(context.getText(R.string.dolphin_msg));
	}
}
