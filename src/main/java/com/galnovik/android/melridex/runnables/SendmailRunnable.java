/*
 * Sends a share e-mail through MelridexContext.mApi and reports the outcome to the operation's
 * listener. The constructor reads the recipients and the body from the Bundle via setData.
 * handleOperation then calls Sendmail, which turns a null or unsuccessful Entry into a not-ok
 * message and turns exceptions into exception messages.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.net.URLEncoder;

public class SendmailRunnable extends AbstractOperation {

	// 分享人邮箱
	private String[] emails;
	// 文件名，内容，邮件名
	private String content;

	public SendmailRunnable(Bundle extras, OperationListener listener) {
		super(19, extras, listener);
		setData(extras);
	}

	/**
	 * Can be called again to reuse the operation with new extras. The Bundle must hold a non-null
	 * "content" string, because URLEncoder.encode is applied to it before sending.
	 */
	public void setData(Bundle extras) {
		super.setExtras(extras);
		emails = extras.getStringArray("emails");
		content = extras.getString("content");
		content = URLEncoder.encode(content);
	}

	@Override
	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "## start SendmailRunnable ");
		Sendmail();
		MLog.d(this.getClass().getSimpleName(), "end SendmailRunnable ");
	}

	/**
	 * Server-side errors are forwarded unchanged through sendExceptionMsg(e), while any other
	 * exception is reported with the generic network-error string.
	 */
	private void Sendmail() {
		try {

			MelridexAPI.Entry entry = MelridexContext.mApi.sendEmail(emails,
					content);
			if (entry == null) {
				sendNotOlayMsg(0,
						MelridexContext.cxt.getString(R.string.ls_rename_false));
				return;
			}
			if (entry.success) {
				sendSuccessMsg(null, entry);
			} else {
				sendNotOlayMsg(0,
						MelridexContext.cxt.getString(R.string.ls_rename_false));
			}
		} catch (MelridexServerException e) {
			this.sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## ReNameBuilder is wrong error info "
							+ (null == e.getMessage() ? "none error message"
									: e.getMessage()));
		} catch (Exception e) {
			this.sendExceptionMsg(e,
					MelridexContext.cxt.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## ReNameBuilder is wrong error info "
							+ (null == e.getMessage() ? "none error message"
									: e.getMessage()));
		}
	}

}
