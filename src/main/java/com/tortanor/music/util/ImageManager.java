/*
 * Storing getApplicationContext() rather than the caller's context keeps no activity alive through
 * the static field.
 */
package com.tortanor.music.util;

import android.content.Context;

/**
 * Keeps the application context for image loading.
 */
public class ImageManager {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
