/*
 * Shows the activity's clear_text view while the search field holds any text and hides it when
 * empty.
 */
package cn.velnonia.workgroup;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchFriendTextWatcher implements TextWatcher {
    final SearchFriendActivity activity;

    SearchFriendTextWatcher(SearchFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // GONE is used instead of INVISIBLE, so the view takes no layout space when the field is
        // empty.
        int count = s.length();
        if (count != 0) {
            this.activity.clear_text.setVisibility(View.VISIBLE);
        } else {
            this.activity.clear_text.setVisibility(View.GONE);
        }
    }
}
