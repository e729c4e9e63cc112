/*
 * Clears the text of et on click when it still holds a prefilled prefix, so the user starts from
 * an empty field.
 */
package cn.velnonia.custom.adapter;

import android.view.View;

class DiscussClearListener implements View.OnClickListener {
	final SharesAdapter.DiscussClickable clickable;

	DiscussClearListener(SharesAdapter.DiscussClickable clickable) {
		this.clickable = clickable;
	}

	public void onClick(View v) {
		// Two prefixes count: the fixed "@评论:" text and "@" plus sd's discuss name plus a colon;
		// with a name of "abc" that is "@abc:". Any other text, including typed text, is kept.
		if (clickable.et.getText().toString().equals("@评论:")
				|| clickable.et.getText().toString()
						.equals((new StringBuilder("@")).append(
								clickable.sd.getDisscussname()).append(":")
								.toString()))
			clickable.et.setText("");
	}
}
