package com.ixlavik.intelligenceportal.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 
 * 关于软键盘的操作类。
 */
public final class KeyboardUtil {

	/**
	 * hide input
	 * 
	 */
	public static void hideKeyboard(final Activity activity) {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * show input
	 * 
	 */
	public static void showKeyboard(final Activity activity,
			final EditText edtInput) {
		final InputMethodManager m = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(edtInput, 0);
	}
}
