package com.ixlavik.intelligenceportal.alipay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.tracker.Tracker;

import java.util.Map;

/**
 * One Alipay payment of the web container: the page, the handler its result goes to (1 with the
 * result text, 2 for a sign mismatch), the decrypted pay info and the sign sent with the request.
 */
public class AlipayHolder {

	public static AlipayHolder instance;

	public Activity activity;
	public Handler handler;
	public String payInfo;
	public String sign;

	public AlipayHolder() {
	}

	public AlipayHolder(Activity activity, Handler handler, String payInfo, String sign) {
		this.activity = activity;
		this.handler = handler;
		this.payInfo = payInfo;
		this.sign = sign;
	}

	/** Pays the order through the Alipay SDK and sends its result text to the handler as message 1. */
	public static class PayRunnable implements Runnable {
		private final AlipayHolder holder;
		private final String orderInfo;

		public PayRunnable(AlipayHolder holder, String orderInfo) {
			this.holder = holder;
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			Map<String, String> result = new PayTask(holder.activity).payV2(orderInfo, true);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "resultStatus={" + value(result, "resultStatus") + "};memo={" + value(result, "memo")
					+ "};result={" + value(result, "result") + "}";
			holder.handler.sendMessage(msg);
		}

		private static String value(Map<String, String> result, String key) {
			String v = result.get(key);
			return v == null ? "" : v;
		}
	}

	/** The warning's button: closes the page. */
	public static final class AlertClickListener implements DialogInterface.OnClickListener {
		final AlipayHolder holder;

		public AlertClickListener(AlipayHolder holder) {
			this.holder = holder;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			Tracker.onClick(dialog, which);
			this.holder.activity.finish();
		}
	}
}
