/*
 * Groups two nested holder types: one wraps a single NewParseMyMain through a getter and setter,
 * the other has no members.
 */
package com.ixlavik.intelligenceportal.utils.callback.compare;

import com.ixlavik.intelligenceportal.model.my.main.NewParseMyMain;

public final class MyMainHolders {
	
	public static final class MyMainHolder {
		NewParseMyMain myMain;

		public final NewParseMyMain getMyMain() {
			return myMain;
		}

		public final void setMyMain(NewParseMyMain myMain) {
			this.myMain = myMain;
		}
	}
	
	public static final class EmptyMyMainHolder {
	}

}
