/*
 * Bridges script-side payment, recharge and scan actions to Android activities, and blocks each
 * call until a result comes back. exec routes an action name to a handler, which hands the request
 * off to an activity, a payment task or a version check. The handler then sets mPluginResult to an
 * error placeholder, creates a one-count latch and waits up to five minutes. onActivityResult,
 * reached directly or through the broadcast receiver, fills mPluginResult by request code and
 * releases the latch, so the waiting handler returns the updated result. Because latch,
 * mPluginResult and currentOrderSeq are single fields, each new call replaces the previous call's
 * state.
 */
package com.galtaria.webserver.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtaria.app.PaymentTask;
import com.galtaria.webserver.app.AppManager;
import com.galtaria.webserver.plugin.PluginResult.Status;
import com.galtaria.webserver.style.CustomToast;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 支付操作
 */
public class Payment extends Plugin {

	/**
	 * Request codes tell onActivityResult which flow a result belongs to; REQUEST_SUBMIT_ORDER is
	 * only matched there and is never passed to startActivityForResult in this class.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_RECHARGE_CLIENT = 2013032716;
	private static final int REQUEST_CODE_SCAN = 7;
	private static final int REQUEST_SUBMIT_ORDER = 1000;
	/**
	 * Order sequence from the last h5Pay call, passed to finishPay when a submit-order result
	 * succeeds; it is an empty string if params lacked ORDERSEQ, since optString is used.
	 */
	private String currentOrderSeq;
	/**
	 * A fresh one-count latch is created per request; the handler thread waits on it and
	 * onActivityResult counts it down.
	 */
	private CountDownLatch latch;
	/**
	 * Result returned to the caller; it is created as an error placeholder before each wait and
	 * changed in place by onActivityResult.
	 */
	private PluginResult mPluginResult;

	/**
	 * Forwards broadcast results into onActivityResult. The fallback codes 100010 and 9999 match
	 * none of the request codes, so a broadcast without a requestCode extra changes nothing and
	 * releases no waiter.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int requestCode = intent.getIntExtra("requestCode", 100010);
			int resultCode = intent.getIntExtra("resultCode", 9999);
			onActivityResult(requestCode, resultCode, intent);
		}
	};

	@Override
	public PluginResult exec(String action, JSONObject args)
			throws ActionNotFoundException {
		// Dispatch is by exact action name; unknown names raise ActionNotFoundException rather
		// than returning an error result.
		if ("pay".equals(action)) {
			return pay(args);
		} else if ("h5Pay".equals(action)) {
			return h5Pay(args);
		} else if ("onPay".equals(action)) {
			return onPay(args);
		} else if ("recharge".equals(action)) {
			return recharge(args);
		} else if ("scan".equals(action)) {
			return scan(args);
		} else {
			throw new ActionNotFoundException("Payment", action);
		}
	}

	@SuppressLint("NewApi")
	private PluginResult pay(JSONObject args) {
		try {
			JSONObject params = args.getJSONObject("params");
			// Every params entry is copied as a string extra under its own key, so the launched
			// activity receives exactly the caller's field names.
			Iterator<String> it = params.keys();
			Bundle bundle = new Bundle();
			String key = "";
			while (it.hasNext()) {
				key = it.next();
				bundle.putString(key, params.getString(key));
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(
					"com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.PaymentActivity"));
			intent.putExtras(bundle);
			context.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			// The placeholder stays as the answer if nothing arrives within 300 seconds or the
			// wait is interrupted; await's return value is not checked, so a timeout reads like
			// any other failure.
			mPluginResult = new PluginResult("failuer", Status.ERROR);
			latch = new CountDownLatch(1);
			try {
				latch.await(300, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Missing or malformed params return a new error result, and no activity has been
			// started.
			return new PluginResult("failure", Status.ERROR);
		}
		return mPluginResult;
	}

	/**
	 * h5支付
	 */
	private PluginResult h5Pay(JSONObject args) {
		try {
			Hashtable<String, String> h = new Hashtable<String, String>();
			JSONObject params = args.getJSONObject("params");
			currentOrderSeq = params.optString("ORDERSEQ");
			// SUBMERCHANTID is always sent, as an empty string when absent; BACKMERCHANTURL is
			// overwritten with the app-wide value even if the caller supplied one.
			if (!params.has("SUBMERCHANTID")) {
				params.put("SUBMERCHANTID", "");
			}
			params.put("BACKMERCHANTURL", AppManager.getBackmerchanturl());
			Iterator it = params.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = params.getString(key);
				h.put(key, value);
			}
			PaymentTask pt = new PaymentTask(context);
			pt.pay(h);
			// The wait below ends only when onActivityResult counts the latch down or 300 seconds
			// pass.
			mPluginResult = new PluginResult("failuer", Status.ERROR);
			latch = new CountDownLatch(1);
			try {
				latch.await(300, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult("failure", Status.ERROR);
		}
		return mPluginResult;
	}

	/**
	 * 保存支付参数并检查客户端版本
	 */
	@SuppressLint("NewApi")
	private PluginResult onPay(JSONObject args) {
		try {
			JSONObject params = args.getJSONObject("params");
			Iterator<String> it = params.keys();
			Hashtable<String, String> h = new Hashtable<String, String>();
			while (it.hasNext()) {
				String key = it.next();
				String value = params.getString(key);
				h.put(key, value);
			}
			// The parameters are stored on the context and the payOrRecharge flag is set to true
			// before checkVersion runs, so both are already in place when the check starts.
			context.setParamsHashtable(h);
			context.onPayCheckUpdate.setPayOrRecharge(true);
			context.onPayCheckUpdate.checkVersion();
			mPluginResult = new PluginResult("failuer", Status.ERROR);
			latch = new CountDownLatch(1);
			try {
				latch.await(300, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult("failure", Status.ERROR);
		}
		return mPluginResult;
	}

	private PluginResult recharge(JSONObject args) {
		try {
			// Both fields are required top-level strings, not read from params; a missing one
			// throws JSONException and yields the failure result.
			String productNo = args.getString("productNo");
			String location = args.getString("location");

			Bundle mBundle = new Bundle();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(
					"com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.PaymentActivity"));
			mBundle.putString("PRODUCTNO", productNo);
			mBundle.putString("LOCATION", location);
			// TYPE is sent as the integer 2; the result comes back under
			// REQUEST_CODE_RECHARGE_CLIENT, whose success message is "000000".
			mBundle.putInt("TYPE", 2);
			intent.putExtras(mBundle);
			context.startActivityForResult(intent,
					REQUEST_CODE_RECHARGE_CLIENT);
			mPluginResult = new PluginResult("failuer", Status.ERROR);
			latch = new CountDownLatch(1);
			try {
				latch.await(300, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult("failure", Status.ERROR);
		}
		return mPluginResult;
	}

	@SuppressLint("NewApi")
	private PluginResult payV2(JSONObject args) {
		try {
			JSONObject params = args.getJSONObject("params");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(
					"com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.PaymentActivity"));
			Bundle bundle = new Bundle();
			bundle.putString("PARTNERID", (String) params.get("PARTNERID"));
			bundle.putString("PARTNERNAME", params.getString("PARTNERNAME"));
			// The same PARTNERID value also fills all three SUPPLYORGCODE fields.
			bundle.putString("SUPPLYORGCODE1",
					params.getString("PARTNERID"));
			bundle.putString("SUPPLYORGCODE2",
					params.getString("PARTNERID"));
			bundle.putString("SUPPLYORGCODE3",
					params.getString("PARTNERID"));
			bundle.putString("PRODUCTNO", params.getString("PRODUCTNO"));
			bundle.putString("PARTNERORDERID",
					params.getString("PARTNERORDERID"));
			bundle.putString("ORDERID", params.getString("ORDERID"));
			bundle.putString("TXNAMOUNT", params.getString("TXNAMOUNT"));
			bundle.putString("RATING", params.getString("RATING"));
			bundle.putString("GOODSNAME", params.getString("GOODSNAME"));
			bundle.putString("GOODSCOUNT", params.getString("GOODSCOUNT"));
			bundle.putString("SIG", params.getString("SIG"));
			intent.putExtras(bundle);
			context.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			mPluginResult = new PluginResult("failuer", Status.ERROR);
			latch = new CountDownLatch(1);
			try {
				// Five minutes equals the 300-second wait used by the other handlers.
				latch.await(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult("failure", Status.ERROR);
		}
		return mPluginResult;
	}

	@SuppressLint("NewApi")
	private PluginResult scan(JSONObject args) {
		try {
			// fails with JSONException when "params" is missing
			args.getJSONObject("params").keys();
			Bundle bundle = new Bundle();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The capture activity is resolved inside the host app's own package; the bundle is
			// empty, so no extras are passed.
			intent.setComponent(new ComponentName(context.getPackageName(),
					"com.caltania.zbar.CaptureActivity"));

			intent.putExtras(bundle);
			context.startActivityForResult(intent, REQUEST_CODE_SCAN);
			mPluginResult = new PluginResult("failuer", Status.ERROR);
			latch = new CountDownLatch(1);
			try {
				latch.await(5, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult("failure", Status.ERROR);
		}
		return mPluginResult;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// For payment, a result code of 0 counts as success and any other value as failure.
			if (resultCode == 0) {
				mPluginResult.setMessage("charge success");
				mPluginResult.setStatus(Status.OK);
			} else {
				mPluginResult.setMessage("charge fail");
				mPluginResult.setStatus(Status.ERROR);
			}
			latch.countDown();
		} else if (requestCode == REQUEST_CODE_SCAN) {
			// Scan success depends only on data being present, not on resultCode; the message is
			// the BarcodeResult extra.
			if (data != null) {
				mPluginResult.setMessage(data.getStringExtra("BarcodeResult"));
				mPluginResult.setStatus(Status.OK);
			} else {
				mPluginResult.setMessage("data is null");
				mPluginResult.setStatus(Status.ERROR);
			}
			latch.countDown();
		} else if (requestCode == REQUEST_CODE_RECHARGE_CLIENT) {
			if (resultCode == 0) {
				mPluginResult.setMessage("000000");
				mPluginResult.setStatus(Status.OK);
			} else {
				mPluginResult.setMessage("charge fail");
				mPluginResult.setStatus(Status.ERROR);
			}
			latch.countDown();
		} else if (requestCode == REQUEST_SUBMIT_ORDER) {
			// Submit-order compares against Activity.RESULT_OK; on success the context is notified
			// with the saved order sequence.
			if (resultCode == Activity.RESULT_OK) {
				context.finishPay(true, "" + currentOrderSeq);
				mPluginResult.setMessage("charge success");
				mPluginResult.setStatus(Status.OK);
			} else {
				// On failure mPluginResult stays the error placeholder; a toast shows the returned
				// result text, or a fixed fallback message when that text is null or empty, and
				// nothing is shown when data is null.
				if (data != null) {
					String result = data.getStringExtra("result");
					if (result == null || "".equals(result)) {
						result = "支付失败";
					}
					new CustomToast(context, result).show();
				}
			}
			// Each handled branch counts down so the waiting handler resumes; unmatched request
			// codes leave it waiting until timeout.
			latch.countDown();
		}
	}

}
