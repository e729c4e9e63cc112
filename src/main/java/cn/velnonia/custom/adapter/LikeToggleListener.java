/*
 * Toggles the user's own like on a share, using the button's label as the only record of the
 * current state.
 */
package cn.velnonia.custom.adapter;

import android.view.View;
import android.widget.TextView;

import cn.velnonia.data.infos.SharesData;
import cn.velnonia.tools.NetWorkUtil;

import java.util.HashMap;

class LikeToggleListener implements View.OnClickListener {
	final SharesAdapter adapter;
	final TextView agree;
	final TextView personTextView;
	final SharesData sharesData;
	final HashMap sharesLikeMap;

	LikeToggleListener(SharesAdapter adapter, TextView agree,
			TextView personTextView, SharesData sharesData,
			HashMap sharesLikeMap) {
		this.adapter = adapter;
		this.agree = agree;
		this.personTextView = personTextView;
		this.sharesData = sharesData;
		this.sharesLikeMap = sharesLikeMap;
	}

	public void onClick(View v) {
		// A label of "取消赞" means a like exists, so the handler switches the label back to "赞" and
		// removes the like; any other label adds a like and switches the label to "取消赞".
		if ("取消赞".equals(agree.getText().toString().trim())) {
			// Without a network connection neither the label nor the like changes.
			boolean isNet = NetWorkUtil.isNetworkConn(adapter.activity);
			if (isNet) {
				agree.setText("赞");
				adapter.delSelfLike(personTextView, sharesData,
						sharesLikeMap);
			}
		} else {
			boolean isNet = NetWorkUtil.isNetworkConn(adapter.activity);
			if (isNet) {
				agree.setText("取消赞");
				adapter.addSelfLike(personTextView, sharesData);
			}
		}
	}
}
