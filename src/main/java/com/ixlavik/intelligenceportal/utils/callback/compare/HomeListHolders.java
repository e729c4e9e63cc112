/*
 * Groups two nested holder types: one wraps a single HomeListEntity through a getter and setter,
 * the other carries no state.
 */
package com.ixlavik.intelligenceportal.utils.callback.compare;

import com.ixlavik.intelligenceportal.model.family.HomeListEntity;

public final class HomeListHolders {
	
	public static final class HomeListHolder {
		HomeListEntity homeList;

		public final HomeListEntity getHomeList() {
			return homeList;
		}

		public final void setHomeList(HomeListEntity homeList) {
			this.homeList = homeList;
		}
	}
	
	public static final class EmptyHolder {
	}

}
