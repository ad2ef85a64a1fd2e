/*
 * Shows a dialog built only from intent extras: Report opens a mail chooser holding the address,
 * the texts and the stack trace, Cancel closes it, and an optional Restart relaunches the app. The
 * dialog can't be cancelled, and every button finishes the activity.
 */
package com.galbeto.music.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The crash report dialog, made from the extras that CrashReportingApplication puts in.
 */
public class CrashReportActivity extends Activity {

	/**
	 * Keys shared with CrashReportingApplication, which writes them into the intent.
	 */
	static final String EXTRA_EMAIL = "REPORT_EMAIL";
	static final String EXTRA_TRACE = "STACK_TRACE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle res = getIntent().getExtras();
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(res.getString("RES_DIALOG_TITLE"))
				.setMessage(res.getString("RES_DIALOG_TEXT"))
				.setIcon(res.getInt("RES_DIALOG_ICON"))
				.setCancelable(false)
				.setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReport(res);
						finish();
					}
				})
				.setNegativeButton(res.getString("RES_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// An empty or missing RES_BUTTON_RESTART leaves the dialog with only two buttons.
		String restart = res.getString("RES_BUTTON_RESTART");
		if (!TextUtils.isEmpty(restart)) {
			builder.setNeutralButton(restart, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The launch intent of this package starts its launcher activity afresh.
					startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
					finish();
				}
			});
		}
		builder.show();
	}

	private void sendReport(Bundle res) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The mail MIME type steers the chooser toward mail apps.
		intent.setType("message/rfc822");
		// EXTRA_EMAIL takes an array of addresses, here the single report address.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { res.getString(EXTRA_EMAIL) });
		intent.putExtra(Intent.EXTRA_SUBJECT, res.getString("RES_EMAIL_SUBJECT"));
		// The trace follows the mail text after a blank line.
		intent.putExtra(Intent.EXTRA_TEXT, res.getString("RES_EMAIL_TEXT") + "\n\n"
				+ res.getString(EXTRA_TRACE));
		startActivity(Intent.createChooser(intent, res.getString("RES_BUTTON_REPORT")));
	}
}
