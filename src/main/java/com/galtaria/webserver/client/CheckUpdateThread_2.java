/*
 * Performs one HTTP request via HttpRequest on whatever thread runs it and reports the outcome to
 * a Handler. The result string arrives in obj, and the what code marks success, null result,
 * protocol error or I/O failure.
 */
package com.galtaria.webserver.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class CheckUpdateThread_2 implements Runnable {
	public static final int UPDATE_MSG_OK = 9052701;
	public static final int UPDATE_MSG_NULL = 9052702;
	public static final int UPDATE_MSG_TIMEOUT = 9052703;
	public static final int UPDATE_MSG_NETWORK_ERROR = 9052704;

	private Context mContext;
	private Handler mHandle;
	private List<NameValuePair> mParams;
	private String url;

	public CheckUpdateThread_2(Context context, Handler handle,
			List<NameValuePair> params, String url) {
		mContext = context;
		mHandle = handle;
		mParams = params;
		this.url = url;
	}

	@Override
	public void run() {
		String result;
		Message msg = new Message();
		try {
			result = HttpRequest.httpRequest(url, mParams, mContext);
			if (result != null) {
				msg.what = UPDATE_MSG_OK;
				msg.obj = result;
			} else {
				msg.what = UPDATE_MSG_NULL;
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it must be caught first to get its
			// own code.
			msg.what = UPDATE_MSG_NETWORK_ERROR;
			e.printStackTrace();
		} catch (IOException e) {
			msg.what = UPDATE_MSG_TIMEOUT;
			e.printStackTrace();
		}
		// Handled outcomes each send one message; an unchecked exception escapes without sending
		// one.
		mHandle.sendMessage(msg);
	}

}
