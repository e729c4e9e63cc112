/*
 * Lazily creates and returns one shared instance, which holds no other state.
 */
package com.ixlavik.intelligenceportal.utils.popup;

public final class PopupManager {

	private static PopupManager instance = null;

	public static PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}
}
