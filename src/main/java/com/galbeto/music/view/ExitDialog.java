/*
 * A MusicDialog that takes all three of its buttons in one call.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.content.DialogInterface;

public class ExitDialog extends MusicDialog {

	public ExitDialog(Context context) {
		super(context);
	}

	/**
	 * Texts and listeners are index-aligned: 0 is button 1, 1 is button 2, 2 is button 3.
	 */
	public void setButton(String[] texts, DialogInterface.OnClickListener[] listeners) {
		// Both arrays need at least three entries, or the indexing throws.
		setButton1(texts[0], listeners[0]);
		setButton2(texts[1], listeners[1]);
		setButton3(texts[2], listeners[2]);
	}
}
