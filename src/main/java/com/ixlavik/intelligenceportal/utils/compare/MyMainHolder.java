/*
 * Holds simple wrapper types, one carrying a NewParseMyMain result and one empty placeholder.
 */
package com.ixlavik.intelligenceportal.utils.compare;

import com.ixlavik.intelligenceportal.model.my.main.NewParseMyMain;

public final class MyMainHolder {

	public static final class MyMainItem {
		public NewParseMyMain parseResult;
	}

	public static final class MyMainPlaceholder {
	}
}
