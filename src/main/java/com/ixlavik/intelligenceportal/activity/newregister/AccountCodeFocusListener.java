/*
 * Checks the invite code each time its field loses focus. An empty value, or one whose last
 * character is not 8, shows a long toast and posts a runnable to the field's handler that gives
 * focus back. Posting it defers the refocus until the current focus change has finished.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.view.View;
import android.widget.Toast;

/**
 * 邀请码焦点变化监听
 */
class AccountCodeFocusListener implements View.OnFocusChangeListener {
    final RegisterOnLineSecondActivity activity;

    AccountCodeFocusListener(RegisterOnLineSecondActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // Only losing focus triggers the check; gaining focus does nothing.
        if (hasFocus) {
            return;
        }
        String inviteCode = activity.edit_account_code.getText().toString();
        if (inviteCode == null || "".equals(inviteCode)) {
            Toast.makeText(activity, "\u8bf7\u5148\u8f93\u5165\u9080\u8bf7\u7801", Toast.LENGTH_LONG).show();
            activity.edit_account_code.getHandler().post(new AccountCodeEmptyFocusRunnable(this));
            return;
        }
        // inviteCode is non-empty here, so taking the last character cannot throw. A code not ending in 8
        // is rejected.
        if (!"8".equals(inviteCode.substring(inviteCode.length() - 1, inviteCode.length()))) {
            Toast.makeText(activity, "\u60a8\u8f93\u5165\u7684\u9080\u8bf7\u7801\u4e0d\u6b63\u786e\uff01", Toast.LENGTH_LONG).show();
            activity.edit_account_code.getHandler().post(new AccountCodeInvalidFocusRunnable(this));
        }
    }
}
