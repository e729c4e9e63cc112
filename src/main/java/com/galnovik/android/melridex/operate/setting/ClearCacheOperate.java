/*
 * Asks the user for confirmation and then clears the cache through CacheClearTack. clearCache
 * shows a dialog and wires its OK button. Tapping OK logs the click, starts a new task with the
 * handler taken from the BaseOperate context, and closes the dialog. Nothing is cleared until OK
 * is tapped.
 */
package com.galnovik.android.melridex.operate.setting;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.task.setting.CacheClearTack;
import com.galnovik.android.melridex.widget.AlterPopupDialog;

public class ClearCacheOperate {
	Context cxt;
	BaseOperate callback;

	public ClearCacheOperate(Context cxt) {
		this.cxt = cxt;
		callback = (BaseOperate) cxt;
	}

	public void clearCache() {
		final AlterPopupDialog dialog = new AlterPopupDialog(cxt, "\u6e05\u9664", "\u5c06\u6e05\u9664\u4e0b\u8f7d\u5230\u672c\u5730\u7684\u6587\u4ef6\uff0c\u786e\u8ba4\u6e05\u9664\uff1f");
		dialog.show();
		View btn_ok = dialog.findViewById(R.id.lw_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				// A new task is built on each tap, so each confirmation starts its own run.
				CacheClearTack task = new CacheClearTack(cxt, callback.getmHandler());
				task.execute();
				dialog.dismiss();
			}
		});
	}
}
