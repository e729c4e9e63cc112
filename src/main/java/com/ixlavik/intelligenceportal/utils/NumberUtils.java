package com.ixlavik.intelligenceportal.utils;

/** Number text the server sends, read leniently. */
public final class NumberUtils {

	private NumberUtils() {
	}

	/** The value of a number text; 0 for an empty or non-numeric one. */
	public static double toDouble(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
