/*
 * Stores a set of strings in SharedPreferences as a single string joined by "|" and reads it back
 * by splitting on "|". Any item that itself contains "|" therefore comes back as separate items.
 */
package com.galnovik.android.melridex.components;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SharedPreferencesHandler {

	// Constant Values
	static final String regular = "|";
	static final String regularEx = "\\|"; // “|”的转义字符是“\|”，但在split分离函数中，需要的是转义后的正则表达式，所以还要再加一个“\”进行转义

	public static Set<String> getStringSet(SharedPreferences settings,
			String key, Set<String> values) {
		// When nothing is stored, the passed set is returned unchanged, which may be null.
		// Otherwise the items are added to it rather than replacing its contents.
		String s = settings.getString(key, "");

		// If s is empty, then return default.
		if (!s.isEmpty()) {
			// If values is null, it needs to be created.
			String[] ary = s.split(regularEx);

			if (null == values) {
				values = new LinkedHashSet<String>();
			}
			for (String item : ary) {
				// Empty pieces are skipped, so "a||b" reads back as {a, b}.
				if (!item.isEmpty())
					values.add(item);
			}
		}
		return values;
	}

	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key,
			Set<String> values) {
		String s = "";
		// A null set writes nothing, and an empty set writes "". For example, {a, b} is written as
		// "a|b", in the set's iteration order.
		boolean isList = values != null;
		if (isList) {
			Iterator<String> itors = values.iterator();
			while (itors.hasNext()) {
				if (s.length() > 0) {
					s += regular;
				}
				s += itors.next();
			}
			editor.putString(key, s);
		}
		return editor;
	}

}
