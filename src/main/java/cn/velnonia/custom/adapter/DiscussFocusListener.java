/*
 * Clears the text of et when focus changes and the field still holds a prefilled prefix.
 */
package cn.velnonia.custom.adapter;

import android.view.View;

class DiscussFocusListener implements View.OnFocusChangeListener {
	final SharesAdapter.DiscussClickable clickable;

	DiscussFocusListener(SharesAdapter.DiscussClickable clickable) {
		this.clickable = clickable;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is not checked, so the test runs both when the field gains focus and when it
		// loses it; as in the click handler, "@" plus a name of "abc" plus a colon gives "@abc:".
		if (clickable.et.getText().toString().equals("@评论:") || clickable.et
						.getText().toString()
						.equals((new StringBuilder("@")).append(
								clickable.sd.getDisscussname()).append(":")
								.toString()))
			clickable.et.setText("");
	}
}
