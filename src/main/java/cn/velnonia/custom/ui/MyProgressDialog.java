/*
 * Shows a progress dialog only when NetWorkUtil reports a network connection; otherwise it shows a
 * toast instead. Each successful show schedules a check ten seconds later. That check dismisses
 * the dialog and shows a timeout toast unless dismiss has already run. The hasDismissed flag, set
 * by dismiss and cleared by show, is what the check reads.
 */
package cn.velnonia.custom.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import cn.velnonia.tools.NetWorkUtil;

/**
 * 显示10秒后若仍未关闭，则显式关闭进度条并提示连接超时。
 */
public class MyProgressDialog extends ProgressDialog {

	private Context context;
	private boolean hasDismissed = false;
	private Handler timeoutHandler;

	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void show() {
		if (!NetWorkUtil.isNetworkConn(context)) {
			Toast.makeText(context, "网络连接不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
		super.show();
		hasDismissed = false;
		// Drops any timeout still pending from an earlier show, so a second show restarts the
		// ten-second window instead of letting the old check fire early.
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					// Activity.isDestroyed exists only from API 17, so older versions check just
					// isFinishing before dismissing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (context != null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()
								&& !hasDismissed) {
							dismiss();
							Toast.makeText(context, "连接超时，请稍后再试!", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (context != null && !((Activity) context).isFinishing() && !hasDismissed) {
							dismiss();
							Toast.makeText(context, "连接超时，请稍后再试!", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10000);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		hasDismissed = true;
	}

}
