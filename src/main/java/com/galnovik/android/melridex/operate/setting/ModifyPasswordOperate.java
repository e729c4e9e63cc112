/*
 * Checks a password change on the device, sends it to the server and reports the server's answer.
 * modify checks the network, then checks each field for emptiness, for a length of 5 to 20 and for
 * a matching confirmation, showing one message for the first check that fails. When all checks
 * pass, it queues a reused ModifyPasswordRunnable with the old and new passwords. onResponse turns
 * the result code into a message and finishes the Activity on success.
 */
package com.galnovik.android.melridex.operate.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.setting.ModifyPasswordRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

public class ModifyPasswordOperate {
	Context cxt;
	ModifyPasswordRunnable runnable;

	public ModifyPasswordOperate(Context cxt) {
		this.cxt = cxt;
	}

	public boolean check() {
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		return true;
	}

	public void modify(String oldPwd,String newPwd,String confirmPwd){
		if (!check()) {
			return;
		}
		// The checks run in order and stop at the first failure, so each attempt shows at most one
		// message.
		if ("".equalsIgnoreCase(oldPwd)) {
			Utils.MessageBox(cxt, "\u5f53\u524d\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}
		if ("".equalsIgnoreCase(newPwd)) {
			Utils.MessageBox(cxt, "\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}
		if ("".equalsIgnoreCase(confirmPwd)) {
			Utils.MessageBox(cxt, "\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}
		// Length is counted in chars: a 4-char old password or a 21-char new one is rejected,
		// while lengths of 5 and 20 are accepted.
		if(oldPwd.length()< 5 || oldPwd.length() > 20 || newPwd.length() < 5 || newPwd.length() > 20 || confirmPwd.length() < 5 || confirmPwd.length() > 20){
			Utils.MessageBox(cxt, "\u5bc6\u7801\u5fc5\u987b\u5927\u4e8e\u7b49\u4e8e5\u4f4d\uff0c\u5c0f\u4e8e\u7b49\u4e8e20\u4f4d\u6570\u5b57\u3001\u5b57\u7b26\u7ec4\u5408");
			return;
		}
		// passwords are case-sensitive, so the confirmation must match exactly
		if (!newPwd.equals(confirmPwd)) {
			Utils.MessageBox(cxt, "\u786e\u8ba4\u5bc6\u7801\u5fc5\u987b\u76f8\u7b49");
			return;
		}
		Bundle bundle = new Bundle();
		// The old password is sent under the key olderPwd; the confirmation is not sent, because
		// it was already compared above.
		bundle.putString("olderPwd", oldPwd);
		bundle.putString("newPwd", newPwd);
		// The runnable is created once and then only given the new Bundle on later calls.
		if (runnable == null) {
			runnable = new ModifyPasswordRunnable(bundle, (OperationListener) cxt);
		} else {
			runnable.setData(bundle);
		}
		MelridexContext.application.request(runnable);
	}

	public void onResponse(int flag, Bundle data, boolean isDone, String path, Object result, MelridexServerException exception) {
		if (isDone) {
			// A successful call that returns no result is handled like a failure.
			if (result == null) {
				Utils.MessageBox(cxt, "\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
				return;
			}
			MelridexAPI.Result tmp = (MelridexAPI.Result) result;
			// Codes 1 and 2 each show their own message and keep the screen open; any other code
			// counts as success and finishes the Activity.
			if(tmp.code == 1L){
				Utils.MessageBox(cxt, "\u539f\u59cb\u5bc6\u7801\u4e0d\u6b63\u786e");
				return;
			}
			if(tmp.code == 2L){
				Utils.MessageBox(cxt, "\u5bc6\u7801\u5fc5\u987b\u5927\u4e8e\u7b49\u4e8e5\u4f4d\uff0c\u5c0f\u4e8e\u7b49\u4e8e20\u4f4d\u6570\u5b57\u3001\u5b57\u7b26\u7ec4\u5408");
				return;
			}
			Utils.MessageBox(cxt, "\u5bc6\u7801\u4fee\u6539\u6210\u529f");
			((Activity) cxt).finish();
		} else {
			Utils.MessageBox(cxt, "\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
		}
	}
}
