/*
 * Throws from a new thread so the default uncaught-exception handler catches it, then checks that
 * CrashReportActivity was started with a dialog offering report and exit but no neutral button.
 * Tapping the report button must start a mail with one recipient, a subject built from the app
 * name and version, and the stack trace in the body, and must finish the activity.
 */
package com.galbeto.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.galbeto.music.crashreport.CrashReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CrashReportTest extends AppTest {

	@Test
	public void uncaughtExceptionOpensReportDialogWhoseReportMailsTheTrace() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// join makes sure the handler has run before the started activity is read.
		crashing.join();

		Intent report = nextStarted();
		assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
		CrashReportActivity activity = Robolectric.buildActivity(CrashReportActivity.class, report)
				.setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The mail is the EXTRA_INTENT of the started intent, the way a chooser wraps it.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "crash-report@example.com" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Crash report: MP3 Music 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
		assertTrue(activity.isFinishing());
	}
}
