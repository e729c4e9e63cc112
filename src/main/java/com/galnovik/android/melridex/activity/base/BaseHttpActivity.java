/*
 * Sets up shared app state on first creation, secures and styles the window, and routes every
 * OperationListener callback into one onResponse(id, oData, success, path, result, exception) hook
 * that subclasses override. Error and not-okay callbacks pass success=false and a null result.
 * onResult passes success=true with the result and a code-200 exception object. Subclasses must
 * implement initMHandler, which runs in each onCreate after super.onCreate, when mApplication and
 * the shared server info are already set.
 */
package com.galnovik.android.melridex.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.StatusBarUtil;
import com.galnovik.android.melridex.util.Test;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Base for screens that receive OperationListener callbacks. Every callback ends in onResponse
 * with a status code wrapped in MelridexServerException, so subclasses override onResponse and must
 * supply initMHandler.
 */
public abstract class BaseHttpActivity extends BaseFragmentActivity implements
		OperationListener {
	protected MyApplication mApplication;
	public Handler mHandler = new Handler();
	public HashMap<String, Details> running = new HashMap<String, Details>();
	protected Bundle extras;

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// One-time global setup, guarded by the static SystemInitialized flag, so only the first
		// BaseHttpActivity created in the process runs it. Any existing API session is unlinked
		// before the service is started.
		if (!MelridexContext.SystemInitialized) {
			MelridexContext.cxt = getApplicationContext();
			MelridexContext.application = new MyApplication();
			if (MelridexContext.mApi != null
					&& MelridexContext.mApi.getSession() != null) {
				MelridexContext.mApi.getSession().unlink();
			}
			MelridexContext.application.getDisPlay(this);
			MelridexContext.application.startSeviceFirst();
		}

		// Set after the block rather than inside it, so every later activity skips setup and
		// reuses MelridexContext.application instead of creating another.
		MelridexContext.SystemInitialized = true;
		mApplication = MelridexContext.application;

		// Runs on every onCreate, before super.onCreate: smart logins point the shared server info
		// at the resource URL and turn on contacts, full search and SMS.
		if (MelridexContext.mSystemInfo.getLoginFromType() == MelridexConst.LOGIN_FROM_SMART) {
			MelridexContext.mServerInfo.setUrl(getResources().getString(
					R.string.ls_app_server));
			MelridexContext.mServerInfo.setIsSmart(1);

			MelridexContext.mServerInfo.setEnableContacts(1);
			MelridexContext.mServerInfo.setEnableFullSearch(1);
			MelridexContext.mServerInfo.setEnableSms(1);
		}

		super.onCreate(savedInstanceState);

		initMHandler();

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		Utils.setStatusBarColor(this, R.color.ls_lw_title_bg_color);
		Test.statusBarLightMode(this);

		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		// Fall back to a translucent dark status bar when dark text is not supported
		if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
			StatusBarUtil.setStatusBarColor(this, 0x55000000);
		}

		// These color and light-mode calls come after the translucent fallback, so where both
		// apply they decide the final status bar look.
		Utils.setStatusBarColor(this, R.color.ls_lw_title_bg_color);
		Test.statusBarLightMode(this);
	}

	/**
	 * Java picks an overload by the argument's static type, so only exceptions not matching a
	 * narrower overload land here, reported as code 509.
	 */
	public void onError(int id, Bundle oData, String path, Exception e) {
		onResponse(id, oData, false, path, null, new MelridexServerException(
				509));
	}

	/**
	 * Passes a null exception object, so onResponse implementations must handle executor == null.
	 */
	public void onError(int id, Bundle oData, String path, IOException executor) {
		onResponse(id, oData, false, path, null, null);
	}

	public void onError(int id, Bundle oData, String path,
			InterruptedException executor) {
		onResponse(
				id,
				oData,
				false,
				path,
				null,
				new MelridexServerException(
						502));
	}

	public void onError(int id, Bundle oData, String path,
			MelridexServerException executor) {
		// Server exceptions are forwarded unchanged, keeping their own code.
		onResponse(id, oData, false, path, null, executor);
	}

	/**
	 * Converted to code 502 and routed through the MelridexServerException overload.
	 */
	public void onError(int id, Bundle oData, String path,
			MelridexIOException executor) {
		onError(id, oData, path, new MelridexServerException(
				502));
	}

	public void onResult(int id, Bundle oData, String path, Object result) {
		onResponse(id, oData, true, path, result, new MelridexServerException(
				200));
	}

	/**
	 * errorCode is not forwarded; every not-okay response becomes code 502.
	 */
	public void onNotOkay(int id, Bundle oData, int errorCode, String path) {
		onResponse(id, oData, false, path, null, new MelridexServerException(
				502));
	}

	/**
	 * Default does nothing; subclasses override it to handle success and every failure path in one
	 * place.
	 */
	public void onResponse(int id, Bundle oData, boolean sucess, String path,
			Object result, MelridexServerException executor) {

	}

	public void doAction(int id) {

	}

	public void doAction(int id, Bundle oData) {

	}

	public MyApplication getmApplication() {
		return mApplication;
	}

	public void setmApplication(MyApplication mApplication) {
		this.mApplication = mApplication;
	}

	/**
	 * Reports the global MelridexContext.threadIsable flag.
	 */
	protected boolean hasWorking() {
		if (!MelridexContext.threadIsable) {
			return false;
		}
		return true;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public abstract void initMHandler();

}
