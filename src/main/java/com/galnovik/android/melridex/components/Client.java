/*
 * Wraps a MelridexAPI whose AuthSession targets the server URL given to the constructor. The
 * constructor stores the device and session values, then builds the session. authorize requests an
 * access token when the session is not yet linked, caches the session's token pair and returns
 * whether the session is linked.
 */
package com.galnovik.android.melridex.components;

import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

/**
 * Wraps one MelridexAPI session for a server and device. The session is built once, in the
 * constructor, so later setter calls on the URL or device fields do not change it.
 */
public class Client {
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	private MelridexAPI<AuthSession> mAPI;
	/**
	 * Null until authorize copies it from the session; buildSession reuses it only when it is
	 * non-null.
	 */
	private AccessTokenPair tokenPair;
	private String serverUrl = "";
	private String deviceName = "";
	private String deviceInfo = "";
	private String deviceType = "";
	/**
	 * Sent as the grant_type value in authorize, alongside the caller's token in the username
	 * slot.
	 */
	private String grantType = "custom";
	private String sessionToken = "";
	private String sessionRandom = "";

	public Client(String serverUrl, String deviceName, String deviceInfo,
			String deviceType, String sessionToken, String sessionRandom) {
		this.serverUrl = serverUrl;
		this.deviceInfo = deviceInfo;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.sessionToken = sessionToken;
		this.sessionRandom = sessionRandom;

		// tokenPair is still null at this point, so buildSession takes its branch without an
		// access token.
		AuthSession session = buildSession();
		mAPI = new MelridexAPI<AuthSession>(session);
	}

	/**
	 * Authorize
	 * 
	 * return a bool indicates success or failure
	 */
	public boolean authorize(String token) {
		// Skips the token request when the session is already linked, so repeated calls do not ask
		// again.
		if (!mAPI.getSession().isLinked()) {
			try {
				// Alternating name and value entries; the token argument goes out as username, and
				// the device and session fields are read as they stand at call time.
				String[] params = { "grant_type", grantType, "username", token,
						"client_id", "YOUR_CLIENT_ID", "client_secret",
						"YOUR_CLIENT_SECRET", "device_name", deviceName,
						"device_type", deviceType, "device_info", deviceInfo,
						"XDEBUG_SESSION_START", "ECLIPSE_DBGP", "KEY",
						"YOUR_KEY", "sessionToken", sessionToken,
						"sessionRandom", sessionRandom };
				mAPI.getSession().getAccessToken(params);
				mAPI.getSession().getAccessTokenPair();

			} catch (MelridexServerException be) {
				// Each failure is only printed, so the caller learns of it only through the
				// returned link state.
				be.printStackTrace();
			} catch (MelridexException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs on both paths, refreshing the cached pair even when no request was made.
		tokenPair = mAPI.getSession().getAccessTokenPair();
		return mAPI.getSession().isLinked();
	}

	private AuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_CLIENT_ID",
				"YOUR_CLIENT_SECRET");
		AuthSession session = null;
		// Rebuilds the session from a cached key and secret; otherwise it is built from the app
		// keys alone.
		if (tokenPair != null) {
			AccessTokenPair access = new AccessTokenPair(tokenPair.key,
					tokenPair.secret);
			session = new AuthSession(appKeyPair, ACCESS_TYPE, access);
		} else {
			session = new AuthSession(appKeyPair, ACCESS_TYPE);
		}
		// Points the new session at the server URL held in the field.
		session.setAPISERVER(serverUrl);
		return session;
	}

	public MelridexAPI<AuthSession> getmAPI() {
		return mAPI;
	}

	/**
	 * A replacement API object bypasses buildSession and brings its own session and server.
	 */
	public void setmAPI(MelridexAPI<AuthSession> mAPI) {
		this.mAPI = mAPI;
	}

	public AccessTokenPair getTokenPair() {
		return tokenPair;
	}

	public void setTokenPair(AccessTokenPair tokenPair) {
		this.tokenPair = tokenPair;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getSessionRandom() {
		return sessionRandom;
	}

	public void setSessionRandom(String sessionRandom) {
		this.sessionRandom = sessionRandom;
	}
}
