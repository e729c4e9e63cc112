/*
 * Runnable posted when the entered invite code is rejected; it returns focus to the invite-code
 * field through the activity's getFocus.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

/**
 * 邀请码无效焦点获取
 */
class AccountCodeInvalidFocusRunnable implements Runnable {
    final AccountCodeFocusListener listener;

    AccountCodeInvalidFocusRunnable(AccountCodeFocusListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.activity.getFocus(listener.activity.edit_account_code);
    }
}
