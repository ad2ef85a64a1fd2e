/*
 * A static wrapper over android.util.Log with one shared tag and one filter level; every level
 * method goes through println.
 */
package com.galbeto.music.util;

/**
 * Logs under one application tag, prefixing each message with the caller's tag. Messages below the
 * filter level (an android.util.Log priority) are dropped; the format is applied only when
 * arguments are given, so a message holding '%' is printed as it is.
 */
public class Log {

	private static String sApplicationTag = "";
	/**
	 * -1 is below every android.util.Log priority, so by default nothing is dropped.
	 */
	private static int sFilterLevel = -1;

	public static void setApplicationTag(String tag) {
		sApplicationTag = tag;
	}

	public static void setFilterLevel(int level) {
		sFilterLevel = level;
	}

	public static void d(String tag, String format, Object... args) {
		println(android.util.Log.DEBUG, tag, format, args);
	}

	public static void w(String tag, String format, Object... args) {
		println(android.util.Log.WARN, tag, format, args);
	}

	public static void e(String tag, String format, Object... args) {
		println(android.util.Log.ERROR, tag, format, args);
	}

	private static void println(int priority, String tag, String format, Object... args) {
		// For example, with the filter set to WARN, d is dropped while w and e pass.
		if (priority >= sFilterLevel) {
			String message = args.length > 0 ? String.format(format, args) : format;
			android.util.Log.println(priority, sApplicationTag, tag + ": " + message);
		}
	}
}
