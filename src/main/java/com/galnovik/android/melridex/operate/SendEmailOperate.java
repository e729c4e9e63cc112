/*
 * Sends a mail request through SendmailRunnable while a wait dialog is shown. When the response
 * arrives it calls the finish callback, closes the dialog and shows a success or failure message.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.exception.MelridexServerException;

public class SendEmailOperate extends AbstractListOperate {
	SendmailRunnable runnable;
	FinishCallback finishCallback;
	private WaitDialog waitDialog;
	public SendEmailOperate(Context cxt,
			FinishCallback finishCallback) {
		this.cxt = cxt;
		this.finishCallback = finishCallback;
	}

	public void execute(Bundle extras) {
		// With no working state or no network, nothing is sent and no dialog appears, so no
		// response follows.
		if (!hasWorking() || Utils.hasNoNet(cxt)) {
			return;
		}
		waitDialog = new WaitDialog(cxt);
		waitDialog.show();
		// The runnable is built once and reused with the new extras.
		if (runnable == null) {
			runnable = new SendmailRunnable(extras, (OperationListener) cxt);
		} else {
			runnable.setData(extras);
		}
		MelridexContext.application.request(runnable);
	}

	@Override
	public void onResponse(int requestCode, Bundle extras, boolean success, String responseMessage, Object responseMsgBody, MelridexServerException e) {
		String title = null;
		if (!success) {
			title = "发送邮件到好友失败";
		} else {
			title = "发送邮件到好友成功";
		}

		// The finish callback runs on both success and failure.
		finishCallback.doFinish();
		waitDialog.dismiss();
		Utils.MessageBox(cxt, title);
	}
}
