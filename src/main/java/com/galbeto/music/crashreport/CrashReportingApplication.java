/*
 * At onCreate, installs a default uncaught-exception handler that turns a crash into an intent for
 * CrashReportActivity. Subclasses supply the dialog texts and the address. The handler keeps the
 * previous default handler and calls it after the report screen is started, so the usual crash
 * handling still runs.
 */
package com.galbeto.music.crashreport;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An Application that reports uncaught exceptions: it opens CrashReportActivity, in a process of
 * its own, with the subclass's crash resources, report address and the stack trace, then hands
 * the exception on to the handler that was there before.
 */
public abstract class CrashReportingApplication extends Application {

	/**
	 * @return the texts and icon of the report: RES_EMAIL_SUBJECT, RES_EMAIL_TEXT,
	 *         RES_DIALOG_TITLE, RES_DIALOG_TEXT, RES_DIALOG_ICON, RES_BUTTON_REPORT,
	 *         RES_BUTTON_CANCEL and RES_BUTTON_RESTART (empty for no restart button)
	 */
	public abstract Bundle getCrashResources();

	/**
	 * The address that the report mail is sent to.
	 */
	public abstract String getReportEmail();

	@Override
	public void onCreate() {
		super.onCreate();
		// Read before it is replaced, so that the new handler can chain to it.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				Intent intent = new Intent(CrashReportingApplication.this, CrashReportActivity.class);
				// Needed because the start comes from the Application context and not from an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The resources go in first, so the address and trace put after them win over any
				// key with the same name.
				intent.putExtras(getCrashResources());
				intent.putExtra(CrashReportActivity.EXTRA_EMAIL, getReportEmail());
				intent.putExtra(CrashReportActivity.EXTRA_TRACE, trace.toString());
				startActivity(intent);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
