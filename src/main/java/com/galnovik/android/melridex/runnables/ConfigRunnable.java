/*
 * Signs the shared API session in for the user named in the extras and reports the authenticated
 * user to the listener. handleOperation wraps configStart. configStart logs in through a Client
 * only when the session is unlinked, then authenticates an Identity built from the session's token
 * pair. A 401 or 402 from authenticate wipes local tables and configs, unlinks the session and
 * runs configStart once more.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Client;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.DevicesException;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

public class ConfigRunnable extends AbstractOperation{

	/**
	 * Cleared before the rerun, so configStart takes the 401/402 path at most once.
	 */
	private boolean reAuthenticate = true;


	public ConfigRunnable(Bundle bundle, OperationListener listener) {
		super(18, bundle, listener);
	}

	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(),
				"start ConfigBuilder " + (new Date()).getTime());
		configStart();
		MLog.d(this.getClass().getSimpleName(),
				"end ConfigBuilder " + (new Date()).getTime());
	}

	private void configStart() {
		try {
			String userEmail = extras.getString("username");
			String sessionAccessToken = extras
					.getString("sessionToken");
			String sessionAccessRandom = extras
					.getString("sessionRandom");
			MelridexContext.mApi.getSession().setTimeOut(30 * 1000);
			Identity identity = new Identity(MelridexContext.cxt,
					MelridexContext.mApi.getSession().getAccessTokenPair());
			// The empty branch means login runs only when the session is unlinked and a username
			// is present.
			if (MelridexContext.mApi.getSession().isLinked()||userEmail==null)
				;
			else {
				login(identity, userEmail, sessionAccessToken, sessionAccessRandom);
			}
			// Other server error codes, and a 401/402 after the retry, fall through to the getUser
			// check below without sending a message here.
			try {
				identity.authenticate(userEmail);
			} catch (MelridexServerException ex) {
				// 401/402：账户已变更，清空本地数据后重新认证一次
				if (reAuthenticate&&(ex.error == 401|| ex.error == 402)) {
					reAuthenticate = false;
					MLog.i(Identity.class.getName(), "切换账户，清空本地数据");
					ActionDB.clearAllTables(MelridexContext.cxt);
					ActionDB.reSetCongfigs(MelridexContext.cxt);
					// Unlinking makes the rerun go through login again when a username is present.
					MelridexContext.mApi.getSession().unlink();
					configStart();
					return;
				}
			} catch (DevicesException ex) {
				sendNotOlayMsg(410,
						mService.getString(R.string.ls_error_devices_num));
				MLog.e(getClass().getSimpleName(),"## ConfigBuilder is wrong error info "
								+ (ex.getMessage() == null ? "none error message" : ex.getMessage()));
				return ;
			} catch (Exception e) {
				e.printStackTrace();
				sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
				MLog.e(getClass().getSimpleName(),"## ConfigBuilder is wrong error info "+ (e.getMessage() == null ? "none error message" : e.getMessage()));
				return ;
			}
			// A missing user is reported as not OK with code 0 instead of as success.
			if (identity.getUser() == null) {
				sendNotOlayMsg(0, mService.getString(R.string.ls_createdir_error3));
				return;
			}

			sendSuccessMsg(null, identity.getUser());
		} catch (Exception e1) {
			sendExceptionMsg(e1, mService.getString(R.string.ls_net_error));
			e1.printStackTrace();
			MLog.e(getClass().getSimpleName(),"## ConfigBuilder is wrong error info "+ (e1.getMessage() == null ? "none error message" : e1.getMessage()));
		}
	}

	/**
	 * Authorizes through a Client built from the server URL, the device name and info, and the
	 * session token and random from the extras. It then moves the Client's token pair into the
	 * Identity before calling setAPISession.
	 */
	private void login(Identity identity, String userEmail,
			String sessionAccessToken, String sessionAccessRandom) {


		// Uses the ls_app_server string resource when no server URL is configured.
		String serverUrl = MelridexContext.mServerInfo.getUrl() == null ? MelridexContext.cxt.getString(R.string.ls_app_server)
				: MelridexContext.mServerInfo.getUrl();
		String deviceName = MelridexContext.mSystemInfo.getDeviceName();
		String deviceInfo = MelridexContext.mSystemInfo.getDeviceInfo();
		Client client = new Client(serverUrl, deviceName,
				deviceInfo, "4", sessionAccessToken,
				sessionAccessRandom);
		client.authorize(userEmail);
		identity.setTokenPair(client.getTokenPair());
		identity.setAPISession();
	}


}
