/*
 * Runnable posted after the invite-code field loses focus while empty; it hands that field back to
 * the activity's getFocus so the user stays on it.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

/**
 * 邀请码为空焦点获取
 */
class AccountCodeEmptyFocusRunnable implements Runnable {
    final AccountCodeFocusListener listener;

    AccountCodeEmptyFocusRunnable(AccountCodeFocusListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.getFocus(listener.activity.edit_account_code);
    }
}
