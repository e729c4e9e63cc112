/*
 * Asks the user for confirmation and then exits the app through Utils.exitAppEnd. quit shows a
 * dialog whose OK button logs the click, runs the exit on the context as an Activity, and closes
 * the dialog.
 */
package com.galnovik.android.melridex.operate.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.runnables.setting.FeedbackRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;

public class QuitOperate {
	Context cxt;
	FeedbackRunnable runnable;

	public QuitOperate(Context cxt) {
		this.cxt = cxt;
	}

	public void quit() {
		final AlterPopupDialog dialog = new AlterPopupDialog(cxt, "\u9000\u51fa\u7a0b\u5e8f", "\u9000\u51fa\u5c06\u91cd\u65b0\u767b\u5f55\uff0c\u786e\u8ba4\u9000\u51fa\uff1f");
		dialog.show();
		View btn_ok = dialog.findViewById(R.id.lw_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				// The context must be an Activity for this cast.
				Utils.exitAppEnd((Activity) cxt);
				dialog.dismiss();
			}
		});
	}
}
