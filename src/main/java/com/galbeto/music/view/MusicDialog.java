/*
 * Adds setButton1, so the app's dialogs can set all three buttons through numbered names.
 */
package com.galbeto.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Base of the app's dialogs. AlertDialog's own setButton2 and setButton3 set the negative and
 * neutral buttons; setButton1 sets the positive one.
 */
public class MusicDialog extends AlertDialog {

	public MusicDialog(Context context) {
		super(context);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		// Sets the positive button; a null listener only closes the dialog.
		setButton(BUTTON_POSITIVE, text, listener);
	}
}
