/*
 * Holds simple wrapper types, one carrying a HomeListEntity and one empty placeholder.
 */
package com.ixlavik.intelligenceportal.utils.compare;

import com.ixlavik.intelligenceportal.model.family.HomeListEntity;

public final class HomeListHolder {

	public static final class HomeListItem {
		public HomeListEntity homeList;
	}

	public static final class HomeListPlaceholder {
	}
}
