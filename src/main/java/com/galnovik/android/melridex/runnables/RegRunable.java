/*
 * Registers a new user account by posting the username and password from the bundle to the
 * configured server's register endpoint. registerStart calls query, which builds the form fields,
 * posts them with RegHttpUtil and parses the reply as JSON. It returns null on any error. The
 * reply's integer "code" is wrapped in a MelridexAPI.Result and sent as success, so callers must
 * inspect the code to tell acceptance from rejection.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.RegHttpUtil;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RegRunable extends AbstractOperation {

	private String userName;
	private String passWord;

	public RegRunable(Bundle b, OperationListener listener) {
		super(1, b, listener);
		setData(b);
	}

	/**
	 * Unlike the other operations, this setData does not call setExtras.
	 */
	public void setData(Bundle b) {

		userName = b.getString("username");
		passWord = b.getString("password");
		MLog.d(getClass().getSimpleName(), "## start register---" + userName);
	}

	@Override
	public void handleOperation() {
		try {
			MLog.d(getClass().getSimpleName(), "## start register");
			registerStart();
			MLog.d(getClass().getSimpleName(), "end LoginBuilder ");
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the password twice, as both password and confirm, so the server-side confirmation
	 * always matches. Any failure in building, posting or parsing returns null instead of
	 * throwing.
	 */
	private JSONObject query(String username, String password) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", password);
			params.put("confirm", password);
			params.put("XDEBUG_SESSION_START", "ECLIPSE_DBGP");
			params.put("KEY", "YOUR_REGISTER_KEY");
			// The endpoint is built by appending "/api.php/1/register" to the configured server
			// URL.
			String serverAddress = MelridexContext.mServerInfo.getUrl() + "/api.php/1/register";
			MLog.d(getClass().getSimpleName(), "## start register---" + serverAddress);
			return new JSONObject(RegHttpUtil.PostRequest(serverAddress, params));
		} catch (Exception e) {
			MLog.d(getClass().getSimpleName(), "## start registeenr---"
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
			return null;
		}
	}

	private void registerStart() {
		try {
			MLog.d(getClass().getSimpleName(), "## start register---" + userName);
			JSONObject result = query(userName, passWord);
			MLog.d(getClass().getSimpleName(), "## start register---query");
			// A null result covers both network and JSON parse failures. Both are reported as
			// ls_net_error.
			if (result == null) {
				MLog.d(getClass().getSimpleName(), "## start register---query no use");
				sendNotOlayMsg(0, this.mService
						.getString(R.string.ls_net_error));
				return;
			}
			MelridexAPI.Result r = new MelridexAPI.Result();
			// Throws if the reply has no integer "code", and the outer catch then reports a
			// network error.
			r.code = result.getInt("code");
			sendSuccessMsg(null, r);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## LoginBuilder is wrong error info "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		}
	}

}
