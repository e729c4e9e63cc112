/*
 * Opens the emotion picker on click by passing the clickable's table, row id and et, together with
 * this listener's layout, to the adapter's initChatEmotionWin.
 */
package cn.velnonia.custom.adapter;

import android.view.View;
import android.widget.LinearLayout;

class DiscussEmotionListener implements View.OnClickListener {
	final SharesAdapter.DiscussClickable clickable;
	final LinearLayout disLayout;

	DiscussEmotionListener(SharesAdapter.DiscussClickable clickable,
			LinearLayout disLayout) {
		this.clickable = clickable;
		this.disLayout = disLayout;
	}

	public void onClick(View v) {
		clickable.adapter.initChatEmotionWin(clickable.table, clickable.rowId,
				disLayout, clickable.et);
	}
}
