/*
 * Builds log tags capped at 23 characters behind a fixed prefix. Every logging method has an empty
 * body, so calls through this class produce no output whatever DEBUG holds.
 */
package com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard;

@Deprecated
public final class LogUtils {
	public static boolean DEBUG = false;

	private static final String LOG_PREFIX = "CUSTOM_KEYBOARD_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	private static final int MAX_LOG_TAG_LENGTH = 23;

	/**
	 * The 16-character prefix leaves 7 characters for str, and a longer name is cut to 6. For
	 * example, "NewSafeKeyboard" becomes "CUSTOM_KEYBOARD_NewSaf" (22 characters), while "Pop"
	 * gives "CUSTOM_KEYBOARD_Pop". A null str throws NullPointerException.
	 */
	public static String makeLogTag(String str) {
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH
					- 1);
		}

		return LOG_PREFIX + str;
	}

	public static String makeLogTag(Class<?> cls) {
		return makeLogTag(cls.getSimpleName());
	}

	public static void v(final String tag, String msg) {
	}

	public static void d(String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void d(String tag, String msg, Throwable tr) {
	}

	public static void i(String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String tag, String msg, Throwable tr) {
	}

	public static void w(String tag, Throwable tr) {
	}

	public static void e(String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void e(String tag, String msg, Throwable tr) {
	}

	public static void e(Throwable tr) {
	}

	public static void e(Class<?> cls, Throwable tr) {
		if (DEBUG) {
			String tag = makeLogTag(cls);
		}
	}

	public static void logException(Throwable e) {
	}
}
