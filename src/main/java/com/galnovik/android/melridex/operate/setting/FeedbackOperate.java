/*
 * Sends the user's feedback text to the server and closes the screen. submit returns silently when
 * there is no network and shows a message when the text is empty. Otherwise it queues a reused
 * FeedbackRunnable with the text under the key description, then shows a message and finishes the
 * Activity right away, without waiting for the reply.
 */
package com.galnovik.android.melridex.operate.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.setting.FeedbackRunnable;
import com.galnovik.android.melridex.util.Utils;

public class FeedbackOperate {
	Context cxt;
	FeedbackRunnable runnable;

	public FeedbackOperate(Context cxt) {
		this.cxt = cxt;
	}

	public void submit(String msg) {
		if (!check()) {
			return;
		}
		// Only the exact empty string is rejected here; whitespace-only text and null are not
		// caught.
		if ("".equalsIgnoreCase(msg)) {
			Utils.MessageBox(cxt, "\u610f\u89c1\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("description", msg);
		if (runnable == null) {
			// The context must implement OperationListener, and it must also be an Activity for
			// the finish call below.
			runnable = new FeedbackRunnable(bundle, (OperationListener) cxt);
		} else {
			runnable.setData(bundle);
		}
		MelridexContext.application.request(runnable);

		Utils.MessageBox(cxt, "\u611f\u8c22\u60a8\u7684\u53cd\u9988\uff01");
		((Activity) cxt).finish();
	}

	public boolean check() {
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		return true;
	}
}
