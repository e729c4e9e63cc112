/*
 * Toggles a discussion area by posting alternating messages to RtxBaseActivity, with the count of
 * successful clicks kept in this listener instance.
 */
package cn.velnonia.custom.adapter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TableLayout;

import cn.velnonia.data.infos.SharesData;
import cn.velnonia.data.infos.SharesDisscuss;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.workgroup.RtxBaseActivity;

class DiscussToggleListener implements View.OnClickListener {
	final SharesAdapter adapter;
	final int pos;
	final SharesDisscuss sd_t;
	final SharesData sharesData;
	final TableLayout tableDiss;
	private int counts;

	DiscussToggleListener(SharesAdapter adapter, TableLayout tableDiss,
			int pos, SharesDisscuss sd_t, SharesData sharesData) {
		this.adapter = adapter;
		this.tableDiss = tableDiss;
		this.pos = pos;
		this.sd_t = sd_t;
		this.sharesData = sharesData;
	}

	public void onClick(View v) {
		boolean isNet = NetWorkUtil.isNetworkConn(adapter.activity);
		// When there is no network, the count is not advanced, so the next click with a network
		// connection sends the same message the failed click would have sent.
		if (isNet) {
			// odd clicks on this row send 509, even clicks send 510
			counts++;
			if (counts % 2 != 0) {
				Message msg = Message.obtain();
				msg.what = 509;
				msg.obj = tableDiss;
				// putSerializable requires SharesDisscuss and SharesData to be Serializable; the
				// receiver gets the table through msg.obj and pos, sd_t and sharesData through the
				// bundle.
				Bundle b = new Bundle();
				b.putInt("pos", pos);
				b.putSerializable("sd_t", sd_t);
				b.putSerializable("sharesData", sharesData);
				msg.setData(b);
				RtxBaseActivity.sendMessage(msg);
			} else {
				// The even-click message carries no payload.
				Message msg = Message.obtain();
				msg.what = 510;
				RtxBaseActivity.sendMessage(msg);
			}
		}
	}
}
