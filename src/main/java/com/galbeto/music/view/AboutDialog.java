/*
 * Builds the about dialog with the icon, the app name and a version message. Callers add buttons
 * through setButton1 and setButton2, which map to the positive and negative buttons, and then
 * create or show it.
 */
package com.galbeto.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.music.download.freeware.super_.R;

/**
 * Tells the app's name and version. A builder rather than an AlertDialog: setButton2(text, null)
 * would be ambiguous against AlertDialog's own setButton2 overloads.
 */
public class AboutDialog extends AlertDialog.Builder {

	public AboutDialog(Context context) {
		super(context);
		setIcon(R.drawable.icon);
		setTitle(R.string.app_name);
		try {
			// If the package lookup fails, the dialog shows no message.
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			setMessage(context.getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			// the running package is always found
		}
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		setPositiveButton(text, listener);
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setNegativeButton(text, listener);
	}
}
