/*
 * Shows and hides the soft keyboard through the system input method service. Hiding needs an
 * activity whose window has a focused view, and showing targets one given input field.
 */
package com.ixlavik.intelligenceportal.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘显示或隐藏的辅助类
 * 
 */
public final class KeyboardUtils {

    /**
     * 隐藏键盘
     * 
     * @param activity
     *            activity
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both checks are needed: with no focused view there is no window token, and
        // getWindowToken would be called on null. In that case the call is skipped and nothing
        // happens.
        if (inputMethodManager.isActive() && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity
                    .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     * 
     * @param activity
     *            context
     * @param et
     *            输入框
     */
    public static void showKeyboard(Activity activity, EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et, 0);

    }
}
