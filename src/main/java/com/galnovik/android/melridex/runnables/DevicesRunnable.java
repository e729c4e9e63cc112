/*
 * Reports this device to a record server. It collects device, app and user fields into a JSON
 * object, encrypts the JSON text with the API's toDESPassWord, and posts
 * "data=<ciphertext>&type=<os type>" through GPBUtils. Unlike most operations here, it overrides
 * run directly and leaves handleOperation empty. A successful reply is only parsed and logged; the
 * listener hears back only when the server fails with error 432.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.GPBUtils;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

import org.json.JSONObject;

public class DevicesRunnable extends AbstractOperation {

	private DeviceInfo deivce;

	public DevicesRunnable(Bundle firstEntrance, OperationListener lsn) {
		super(20, firstEntrance, lsn);
		// The "user" bundle entry must be a DeviceInfo, because its user uuid and site id are read
		// into the JSON.
		deivce = (DeviceInfo) firstEntrance.getSerializable("user");
	}

	public void run() {
		MLog.d(getClass().getSimpleName(), "start DevicesRunnable ");
		devicesStart();
		MLog.d(getClass().getSimpleName(), "end DevicesRunnable ");
	}

	public void handleOperation() {
	}

	private void devicesStart() {
		try {
			Thread.sleep(10);
			// substring(1) drops the first character of the app type string; an empty string
			// throws here and lands in the generic catch.
			String mid = mService.getString(R.string.ls_app_type).substring(1);
			String type = mService.getString(R.string.ls_mobile);
			JSONObject object = new JSONObject();
			object.put("device_id", MelridexContext.mSystemInfo.getMEID());
			object.put("mid", mid);
			object.put("uuid", deivce.getUserUuid());
			object.put("app_version", mService.getString(R.string.ls_version));
			object.put("device_name", MelridexContext.mSystemInfo.getDeviceName());
			object.put("os_type", type);
			object.put("os_version", MelridexContext.mSystemInfo.getSdkVer());
			// Holds the current time in milliseconds, so each payload differs even when every
			// other field repeats.
			object.put("nonce", new Date().getTime());
			object.put("phone_type", MelridexContext.mSystemInfo.getPhoneType());
			object.put("model", MelridexContext.mSystemInfo.getDeviceName());
			object.put("siteid", deivce.getSiteID());
			String ciphertext = MelridexContext.mApi.toDESPassWord(object.toString(), "YOUR_DES_KEY");
			MLog.d(getClass().getSimpleName(), "## hash: " + object.toString());
			MLog.d(getClass().getSimpleName(), "## ciphertext: " + ciphertext);
			String url = "data=" + ciphertext + "&type=" + type;
			MLog.d(getClass().getSimpleName(), "## url : " + url);
			GPBUtils gpbUtils = new GPBUtils(mService.getString(R.string.ls_device_record_server));
			byte[] result = gpbUtils.getResult(url.getBytes());
			// A null reply ends the attempt quietly, with no message to the listener.
			if (null == result) {
				return;
			}
			JSONObject object2 = new JSONObject(new String(result));
			MLog.d(getClass().getSimpleName(), "## " + object2.toString());
			Thread.sleep(10);
		} catch (MelridexServerException ex) {
			// Only this error code triggers a not-okay message (code 0, empty text); other server
			// errors are just printed and logged.
			if (ex.error == 432) {
				this.sendNotOlayMsg(0, "");
			}
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DevicesRunnable is false");
		} catch (InterruptedException e) {
			e.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## DevicesRunnable is Force stop");
		} catch (Exception ex) {
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DevicesRunnable error  "
					+ (ex.getMessage() == null ? "none error message" : ex.getMessage()));
		}
	}
}
