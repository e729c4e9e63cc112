/*
 * Serves a web page's native-call requests: exec takes an action name and a JSON argument object,
 * picks one handler by exact string match and returns a PluginResult. Most handlers read or change
 * state on the inherited context, such as the title bar, back-press flag, callbacks, app home and
 * version, or launch activities in other installed packages by explicit component name. The
 * account-recharge path is the only one that waits: jumpToAccountRecharge starts an activity for
 * result and blocks until onActivityResult counts down the shared latch or 60 seconds pass.
 * Argument errors are mostly turned into error results rather than thrown.
 */
package com.galtaria.webserver.plugin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.galtaria.webserver.app.ApplicationVar;
import com.galtaria.webserver.client.CheckUpdateThread_2;
import com.galtaria.webserver.client.NetworkState;
import com.galtaria.webserver.client.ParamsList;
import com.galtaria.webserver.client.Util;
import com.galtaria.webserver.loginrelated.AccountSharedpreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Plugin {
	static final String TAG = "DroidHtml5";
	/**
	 * Shared between jumpToAccountRecharge, which creates it as an ERROR result, and
	 * onActivityResult, which flips it to OK; whatever it holds when the wait ends is what the
	 * page receives.
	 */
	private PluginResult rechargeResult;
	/**
	 * Single-count latch that jumpToAccountRecharge waits on and onActivityResult releases.
	 */
	private CountDownLatch latch;
	/**
	 * NET_3G and NET_WIFI are compared with the value from NetworkState.GetCurrentNetType in
	 * getNetworkType.
	 */
	private final int NET_3G = 1;
	private final int NET_WIFI = 2;
	/**
	 * Passed to startActivityForResult and checked in onActivityResult so that results from other
	 * requests are ignored.
	 */
	private static final int REQUEST_CODE_RECHARGE = 2014032610;
	
	/**
	 * Matching is case-sensitive and the first match wins; an action that matches none of the
	 * strings throws ActionNotFoundException instead of returning an error result.
	 */
	@Override
	public PluginResult exec(String action, JSONObject args)
			throws ActionNotFoundException {
		if ("autoLogin".equals(action))
			return autoLogin(args);
		if ("setSessionKey".equals(action))
			return setSessionKey(args);
		if ("getSessionKey".equals(action))
			return getSessionKey(args);
		if ("getVersion".equals(action))
			return getVersion(args);
		if ("getHome".equals(action))
			return getHome(args);
		// The page-side name "overrideBackPressed" maps to the method overridBackPressed.
		if ("overrideBackPressed".equals(action))
			return overridBackPressed(args);
		if ("exitApp".equals(action))
			return exitApp();
		if ("setTitle".equals(action))
			return setTitle(args);
		if ("setTitleBackground".equals(action))
			return setTitleBackground(args);

		if ("setTopBarImage".equals(action))
			return setTopBarImage(args);
		if ("showTopBarImage".equals(action))
			return showTopBarImage();
		if ("getSecurityKey".equals(action))
			return getSecurityKey(args);
		if ("getScreen".equals(action))
			return getScreen(args);
		if ("hideTopBarImage".equals(action))
			return hideTopBarImage();
		if ("jumpToAccountRecharge".equals(action))
			return jumpToAccountRecharge(args);
		if ("jumpToRealnameVerify".equals(action))
			return jumpToRealnameVerify(args);
		if ("execWhenReturnAndAppear".equals(action))
			return execWhenReturnAndAppear(args);
		if ("jumpToNativeView".equals(action))
			return jumpToNativeView(args);
		if ("getAppId".equals(action))
			return getAppId(args);
		// The action "getClientVersionName" maps to getClientVersion.
		if ("getClientVersionName".equals(action))
			return getClientVersion(args);
		if ("getCommonRequestParams".equals(action))
			return getCommonRequestParams(args);

		if ("log".equals(action)) {
			String tag = args.optString("tag");
			String msg = args.optString("msg");
			return PluginResult.newEmptyPluginResult();
		}
		if ("openBrowser".equals(action)) {
			return openBrowser(args);
		}
		if ("getNetworkType".equals(action)) {
			return getNetworkType(args);
		}
		throw new ActionNotFoundException("App", action);
	}

	/**
	 * Routes to a jump method by the "viewName" argument, compared case-insensitively, so
	 * "accountrecharge" also reaches jumpToAccountRecharge. A missing "viewName" makes getString
	 * throw, which becomes an error result.
	 */
	private PluginResult jumpToNativeView(JSONObject args) {
		PluginResult result = null;
		try {
			String viewName = args.getString("viewName");
			// A blank or whitespace-only name such as "  " is rejected before any comparison.
			if (viewName == null || viewName.trim().equals(""))
				return PluginResult.newErrorPluginResult("viewName expected but empty.");
			if (viewName.equalsIgnoreCase("AccountRecharge"))
				return jumpToAccountRecharge(args);
			if (viewName.equalsIgnoreCase("RealnameVerify"))
				return jumpToRealnameVerify(args);
			if (viewName.equalsIgnoreCase("ForgotPaymentPassword"))
				return jumpToForgotPaymentPassword(args);
			if (viewName.equalsIgnoreCase("ForgotLoginPassword"))
				return jumpToForgotLoginPassword(args);
			if (viewName.equalsIgnoreCase("RealnameVerifyEntranceActivity"))
				return jumpToRealnameVerifyEntranceActivity(args);
			if (viewName.equalsIgnoreCase("ExtractCashActivity"))
				return jumpToExtractCashActivity(args);
			if(viewName.equalsIgnoreCase("Share_ChoiceActivity"))
				return jumpToShare_ChoiceActivity(args);
			if(viewName.equalsIgnoreCase("More_MainActivity"))
				return jumpToMore_MainActivity(args);
			// Reached only when no supported name matched.
			result = PluginResult.newErrorPluginResult("viewName not supported.");
		} catch (JSONException e) {
			e.printStackTrace();
			result = PluginResult.newErrorPluginResult(e);
		}
		return result;
	}
	/**
	 * The activity is opened by explicit package and class name, so it works only if that package
	 * is installed. The boolean extra is the only data passed. Any launch failure is caught and
	 * returned as an error result.
	 */
	private PluginResult jumpToMore_MainActivity(JSONObject args) {
		try {
			Bundle bundle = new Bundle();
			bundle.putBoolean("ISTIANYIBAO", true);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.More_MainActivity"));
			intent.putExtras(bundle);
			context.startActivity(intent);
			return PluginResult.newEmptyPluginResult();
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}
	
	private PluginResult jumpToRealnameVerifyEntranceActivity(JSONObject args) {
		try {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.RealnameVerifyEntranceActivity"));
			intent.putExtras(bundle);
			context.startActivity(intent);
			return PluginResult.newEmptyPluginResult();
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}
	private PluginResult jumpToExtractCashActivity(JSONObject args) {
		try {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.ExtractCashActivity"));
			intent.putExtras(bundle);
			context.startActivity(intent);
			return PluginResult.newEmptyPluginResult();
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}
	/**
	 * All four arguments "text", "url", "download" and "title" are required. A missing one throws
	 * JSONException, which the Exception catch turns into an error result before anything is
	 * launched.
	 */
	private PluginResult jumpToShare_ChoiceActivity(JSONObject args) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("SHARE_CONTENT", args.getString("text"));
			bundle.putString("SHARE_WEB_ICE_PATH", args.getString("url"));
			bundle.putString("SHARE_PIC_WEB_URL", args.getString("download"));
			bundle.putInt("SHARE_MODE", 103);
			bundle.putString("SHARE_TITLE", args.getString("title"));
			// The same "text" value fills both the content and the description extras.
			bundle.putString("SHARE_DESCRIPTION", args.getString("text"));
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.Share_ChoiceActivity"));
			intent.putExtras(bundle);
			context.startActivity(intent);
			return PluginResult.newEmptyPluginResult();
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}
	private PluginResult jumpToForgotPaymentPassword(JSONObject args) {
		try {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.Account_ForgetPassActivity"));
			intent.putExtras(bundle);
			context.startActivity(intent);
			return PluginResult.newEmptyPluginResult();
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}

	/**
	 * Always returns an error result; no activity is started.
	 */
	private PluginResult jumpToForgotLoginPassword(JSONObject args) {
		return PluginResult.newErrorPluginResult("no login password finder.");
	}

	/**
	 * Returns the fixed JSON {"sessionKey":"","flag":false} whatever the arguments are.
	 */
	private PluginResult autoLogin(JSONObject args) {
		ApplicationVar appHelper = ApplicationVar.getInstance(context);
		String sessionkey = "";
		JSONObject result = new JSONObject();
		try {
			result.put("sessionKey", sessionkey);
			result.put("flag", false);

		} catch (JSONException e) {
			e.getMessage();
		}
		return new PluginResult(result.toString());
	}

	/**
	 * Reads the session key from AccountSharedpreferencesUtil, while setSessionKey writes it
	 * through ApplicationVar.
	 */
	private PluginResult getSessionKey(JSONObject args) {
		String sessionkey = AccountSharedpreferencesUtil.getInstance(context).getSessionkey();
		return new PluginResult(sessionkey);
	}

	private PluginResult setSessionKey(JSONObject args) {
		ApplicationVar appHelper = ApplicationVar.getInstance(context);
		try {
			// Requires a "sessionkey" argument, all lower case; without it the JSONException
			// becomes an error result.
			appHelper.setSessionKey(args.getString("sessionkey"));
			return PluginResult.newEmptyPluginResult();
		} catch (JSONException e) {
			return PluginResult.newErrorPluginResult(e);
		}

	}

	/**
	 * Returns the default display size as "WIDTHxHEIGHT", for example "1080x1920" for a
	 * 1080-by-1920 screen.
	 */
	private PluginResult getScreen(JSONObject args) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenWidth = display.getWidth();
		@SuppressWarnings("deprecation")
		int screenHeight = display.getHeight();
		PluginResult result = new PluginResult(screenWidth + "x" + screenHeight);
		return result;
	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result code counts as success here, including a cancelled activity, as long as the
		// request code matches.
		if (requestCode == REQUEST_CODE_RECHARGE) {
			rechargeResult.setMessage("OK");
			rechargeResult.setStatus(PluginResult.Status.OK);
			latch.countDown();
		}
	}

	/**
	 * Blocks the calling thread for up to 60 seconds. The result starts as ERROR "failuer"; only
	 * onActivityResult can change it to OK. If the recharge package is not installed, no activity
	 * starts and the ERROR result returns at once. A timeout also returns ERROR. Exceptions are
	 * swallowed and the current result returned.
	 */
	private PluginResult jumpToAccountRecharge(JSONObject args) {
		try {
			rechargeResult = new PluginResult("failuer", PluginResult.Status.ERROR);
			// Requires "productNo", which is passed to the recharge activity as the PHONENUM
			// extra.
			String productNo = args.getString("productNo");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("PHONENUM", productNo);
			intent.putExtras(bundle);
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayplugin",
					"com.chinatelecom.bestpayplugin.RechargeMainActivity"));
			// getPackageInfo returns null when the package is missing, which skips both the launch
			// and the wait.
			if (getPackageInfo(context, "com.chinatelecom.bestpayplugin") != null) {
				context.startActivityForResult(intent, REQUEST_CODE_RECHARGE);
				latch = new CountDownLatch(1);
				// waits for onActivityResult to mark the result as OK
				latch.await(60, TimeUnit.SECONDS);
			}

		} catch (Exception e) {
			
		}
        return rechargeResult;
	}
	
	
	/**
	 * Shows a wait dialog through the context handler and, if the recharge package is installed,
	 * starts an update check with its installed version name. It returns an empty result at once
	 * without waiting for the check.
	 */
	@Deprecated
	private PluginResult jumpToAccountRecharge1(JSONObject args) {
		context.handler.sendEmptyMessage(context.MSG_SHOW_WAIT_DIALOG);// 更新插件
		String urlString = "https://client.wallet.example/MEPF_INF2/httppost";
		PackageInfo info = getPackageInfo(context,
				"com.chinatelecom.bestpayplugin");
		String clienttype = "08";
		if (info != null) {
			checkUpdate(urlString, clienttype, info.versionName);
		}
		return PluginResult.newEmptyPluginResult();
	}

	/**
	 * Builds the request parameters from the context's product number and location plus the client
	 * type and version, then runs CheckUpdateThread_2 on a new background thread. The thread also
	 * gets context.handler, so the caller does not block.
	 */
	private void checkUpdate(String urlString, String clienttype,
			String versionname) {
		String productNo = context.getProductNo();
		String location = context.getLocation();
		ParamsList paramslist = new ParamsList();
		List<NameValuePair> data;
		data = paramslist.CheckUpdatePluginParams(context, productNo, location,
				clienttype, versionname);
		CheckUpdateThread_2 cut;
		cut = new CheckUpdateThread_2(context, context.handler, data, urlString);
		new Thread(cut).start();
	}

	/**
	 * Returns null instead of throwing when the package is not installed, so callers can use a
	 * null check as an "is installed" test.
	 */
	private PackageInfo getPackageInfo(Context ctx, String packageName) {
		PackageManager packageManager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			info = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return info;
	}

	private PluginResult jumpToRealnameVerify(JSONObject args) {
		try {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.chinatelecom.bestpayclient",
					"com.chinatelecom.bestpayclient.RealnameVerifyActivity"));
			intent.putExtras(bundle);
			context.startActivity(intent);
			return PluginResult.newEmptyPluginResult();
		} catch (Exception e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
	}

	private PluginResult getSecurityKey(JSONObject args) {
		String appKey = context.getAppManager().getAppKey();
		return new PluginResult(appKey);
	}

	/**
	 * Only one source is used, in this order: "color", then "path", then "data". If none of these
	 * keys is present, nothing changes and an empty result is returned.
	 */
	private PluginResult setTitleBackground(JSONObject args) {
		try {
			if (args.has("color")) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// and that exception propagates out of this method.
				int color = Color.parseColor(args.getString("color"));
				context.setTopTitleBackground(color);
			} else if (args.has("path")) {
				// Both files are made canonical so that ".." parts and symbolic links are resolved
				// before the containment check. For example, a path of "../x" becomes a sibling of
				// the app home and is refused.
				File base = new File(context.getAppManager().getAppHome(), "")
						.getCanonicalFile();
				File file = new File(context.getAppManager().getAppHome(),
						args.getString("path")).getCanonicalFile();
				if (!isInsideFolder(base, file)) {
					return PluginResult.newErrorPluginResult("path outside app home.");
				}
				String path = file.getAbsolutePath();
				Drawable drawable = Drawable.createFromPath(path);
				context.setTopTitleBackground(drawable);
			} else if (args.has("data")) {
				// base64 image data is not supported
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		}
		return PluginResult.newEmptyPluginResult();
	}

	/**
	 * Walks from file up through its parents until the root. It returns true only if one of them
	 * equals base, so file equal to base also counts as inside. Example: base /a/home and file
	 * /a/home/img/t.png give true at the second parent. A file of /a/x checks /a/x, /a and / and
	 * returns false.
	 */
	private static boolean isInsideFolder(File base, File file) {
		for (File f = file; f != null; f = f.getParentFile()) {
			if (f.equals(base))
				return true;
		}
		return false;
	}

	private PluginResult setTitle(JSONObject args) {
		try {
			String title = args.getString("title");
			context.setTopTitle(title);
			return PluginResult.newEmptyPluginResult();
		} catch (JSONException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		}
	}

	/**
	 * Both "imageUrl" and "callbackJS" are required; if either is missing, neither is applied. The
	 * callback is stored in context.topBarCallback after the image is set.
	 */
	private PluginResult setTopBarImage(JSONObject args) {

		try {
			String imageUrl = args.getString("imageUrl");
			String callbackJS = args.getString("callbackJS");

			context.setTopBarImage(imageUrl);
			context.topBarCallback = callbackJS;
			return PluginResult.newEmptyPluginResult();
		} catch (JSONException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		}
	}

	private PluginResult showTopBarImage() {
		context.showTopBarImage();
		return PluginResult.newEmptyPluginResult();
	}

	private PluginResult hideTopBarImage() {
		context.hideTopBarImage();
		return PluginResult.newEmptyPluginResult();
	}

	private PluginResult exitApp() {
		context.finish();
		return PluginResult.newEmptyPluginResult();
	}

	/**
	 * Stores the "bound" flag on the context. org.json's getBoolean also accepts the strings
	 * "true" and "false"; any other value becomes an error result.
	 */
	private PluginResult overridBackPressed(JSONObject args) {
		try {
			context.bound = args.getBoolean("bound");
		} catch (JSONException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
		return PluginResult.newEmptyPluginResult();
	}

	/**
	 * Stores the given JS function string on the context for later use; the function is not run
	 * here.
	 */
	private PluginResult execWhenReturnAndAppear(JSONObject args) {
		try {
			context.execWhenReturnAndAppearJSFunc = args
					.getString("execWhenReturnAndAppearJSFunc");
		} catch (JSONException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e);
		}
		return PluginResult.newEmptyPluginResult();
	}

	private PluginResult getHome(JSONObject args) {
		return new PluginResult(context.getAppHome());
	}

	private PluginResult getVersion(JSONObject args) {
		return new PluginResult(context.getAppVersion());
	}

	private PluginResult getAppId(JSONObject args) {
		return new PluginResult(context.getAppManager().getAppId());
	}

	private PluginResult getClientVersion(JSONObject args) {
		String appVersion = Util.getVersionName(context);
		return new PluginResult(appVersion);
	}

	/**
	 * Turns the common HTTP parameter list, built with the stored session key, into one flat JSON
	 * object. If a name appears twice, the later value replaces the earlier one. If building the
	 * JSON fails, an ERROR result with an empty string is returned.
	 */
	public PluginResult getCommonRequestParams(JSONObject args) {
		AccountSharedpreferencesUtil uti = AccountSharedpreferencesUtil
				.getInstance(context);
		List<NameValuePair> list = Util
				.getCommonJsonHttpParams(context, uti.getSessionkey());
		String jsonStr = "";
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < list.size(); i++) {
				NameValuePair nameValuePair = list.get(i);
				json.put(nameValuePair.getName(), nameValuePair.getValue());
			}
		} catch (Exception e) {
			return new PluginResult(jsonStr, PluginResult.Status.ERROR);
		}
		jsonStr = json.toString();
		return new PluginResult(jsonStr, PluginResult.Status.OK);
	}

	/**
	 * Requires "url". Only a missing argument is turned into an error result; the launch itself is
	 * done in goToBrowse.
	 */
	private PluginResult openBrowser(JSONObject args) {
		try {
			String url = args.getString("url");
			goToBrowse(url);
		} catch (JSONException e) {
			return PluginResult.newErrorPluginResult(e);
		}
		return PluginResult.newEmptyPluginResult();
	}

	/**
	 * Returns "unline" when there is no connection, "monet" or "wifi" for the two known types, and
	 * an empty result for any other type value.
	 */
	private PluginResult getNetworkType(JSONObject args) {

		if (NetworkState.isConnectForNet(context) == false) {
			return new PluginResult("unline");
		}
		int nettype = NetworkState.GetCurrentNetType(context);
		switch (nettype) {
		case NET_3G:
			return new PluginResult("monet");
		case NET_WIFI:
			return new PluginResult("wifi"); 
		default:
			return PluginResult.newEmptyPluginResult();

		}
	}

	/**
	 * Opens the URL with ACTION_VIEW, so the system picks the activity that handles it; Uri.parse
	 * does not check that the string is a valid URL.
	 */
	void goToBrowse(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

}
