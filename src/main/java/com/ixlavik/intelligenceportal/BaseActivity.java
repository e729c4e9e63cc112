/*
 * Serves as the base screen for the app's activities. It turns responses posted to mHandler into
 * onPostHandle callbacks, or into onPostHandleBase for the login-match, version and config checks
 * it runs itself. onCreate sets things up in a fixed order: it builds the RequestSender around
 * mHandler, adds the activity to the application's list, creates the progress dialog, prepares the
 * NFC dispatch fields and then checks the launching intent for a tag. NFC foreground dispatch
 * stays on only between onResume and onPause. onStop sets IpApplication.isBack when the app leaves
 * the foreground, and the next onResume uses it to start re-verification and the config checks
 * before clearing it.
 */
package com.ixlavik.intelligenceportal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginConfirmActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterNfcActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeDetailActivity;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeMainActivity;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.swipe.NfcCardNoReader;
import com.ixlavik.intelligenceportal.common.ConfigCache;
import com.ixlavik.intelligenceportal.common.ConfigUpdater;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.callback.RequestCallback;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.PasswordVerifyActivity;
import com.ixlavik.intelligenceportal_extends.TokenOper;
import com.ixlavik.intelligenceportal_extends.authority.AuthorityNetActivity;
import com.ixlavik.intelligenceportal_extends.authority.AuthorityWebView;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A subclass gets results by overriding one of the two onPostHandle methods. Which overload is
 * called depends on the case group in mHandler that holds the request type.
 */
public class BaseActivity extends FragmentActivity implements RequestCallback {
	/**
	 * Its handleMessage is empty, so any message posted here is consumed with no effect.
	 */
	protected Handler longClickHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
		}
	};

	/**
	 * msg.what carries the request type. The case groups below choose whether msg.obj is cast as
	 * an already parsed ParseResponse1 or parsed from raw, and whether the header's retMessage
	 * reaches the subclass.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// 负值的消息不经解析直接回调
			if (msg.what < 0) {
				// Negative types skip parsing and the token check. A non-null obj is reported as
				// success with error code 0, and a null obj as failure with -20001.
				if (msg.obj != null) {
					BaseActivity.this.onPostHandle(msg.what, msg.obj, true, 0);
					return;
				}
				BaseActivity.this.onPostHandle(msg.what, msg.obj, false, -20001);
				return;
			}
			try {
				// Any failure reading the bundle is only printed, so routing below still runs. A
				// 2623 result is dropped only when it carries a userid that differs from the
				// current one.
				Bundle data = msg.getData();
				String userId = data.getString("userid");
				// 结果不属于当前用户时丢弃
				if (msg.what == 2623 && userId != null
						&& !userId.equals(IpApplication.getInstance().getCurrentUserId())) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				switch (msg.what) {
				// 已解析的结果，无消息体时按解析失败处理
				case 1: case 2: case 3: case 4: case 5: case 7: case 9: case 10:
				case 12: case 13: case 14: case 15: case 16: case 17: case 18:
				case 20: case 21: case 22: case 23: case 24: case 25:
				case 32: case 33: case 49: case 66: case 103:
				case 106: case 107: case 108: case 109: case 110: case 111:
				case 118: case 119: case 122: case 123: case 124: case 125:
				case 127: case 128: case 129: case 130:
				case 135: case 136: case 137: case 138: case 139: case 140: case 141:
				case 144: case 145: case 146: case 151: case 152: case 153:
				case 156: case 220:
				case 275: case 276: case 277: case 278: case 279: case 280:
				case 288: case 289: case 290: case 294: case 295:
				case 305: case 306: case 308: case 509: case 513: case 800:
				case 1024: case 2048: case 2810: case 2908:
				case 2922: case 2923: case 2924: case 2927: case 2928:
				case 2937: case 2938: case 2940: case 2942: case 2943: case 2944:
				case 2973:
				case 4097: case 4098: case 4099: case 4100: case 4101: case 4102:
				case 4103: case 4104: case 4105:
				case 4112: case 4113: case 4114: case 4131:
				case 4352: case 4353: case 8000:
				case 1000000: case 1000001: case 1000002: case 1000003: case 1000008: {
					// In this group the cast to ParseResponse1 sits outside any inner try. A wrong
					// object type therefore falls to the outer catch, which logs a crash and calls
					// no onPostHandle at all.
					if (msg.obj != null) {
						LogUtil.debug("requestType-BaseActivity",
								String.valueOf(msg.what) + "  " + IpApplication.getInstance().getCurrentUserId());
						ParseResponse1 response = (ParseResponse1) msg.obj;
						int retStatus = response.getHeader().getRetStatus();
						// When checkTokenValid returns true, handling stops here and the subclass
						// is not notified for this message.
						if (TokenOper.getInstnce(BaseActivity.this, BaseActivity.this.mHandler, msg.what)
								.checkTokenValid(retStatus, "", msg.getData().getBoolean("fromcache"))) {
							return;
						}
						// A retStatus of 0 counts as success. Any other value is passed through as
						// the error code, with the body still attached.
						if (retStatus == 0) {
							BaseActivity.this.onPostHandle(msg.what, response.getBody(), true, 0);
							return;
						}
						BaseActivity.this.onPostHandle(msg.what, response.getBody(), false, retStatus);
						return;
					}
					// For a live response, meaning one not marked fromcache, the token map entry
					// keyed by this request type is removed. Cached replies leave the map alone.
					// Either way the subclass receives an empty body and -10001.
					if (!msg.getData().getBoolean("fromcache")) {
						IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(msg.what));
					}
					BaseActivity.this.onPostHandle(msg.what, "", false, -10001);
					return;
				}
				// 解析后带返回信息回调
				case 65: case 105: case 112: case 272: case 274: case 291: case 292: case 297:
				case 500: case 501: case 502: case 503: case 504: case 505: case 506:
				case 2305: case 2306: case 2307: case 2308: case 2309: case 2310:
				case 2311: case 2312: case 2313: case 2314:
				case 2316: case 2317: case 2318: case 2319: case 2320:
				case 2323: case 2324: case 2325: case 2326: case 2327: case 2328: case 2329:
				case 2331: case 2332: case 2333: case 2334: case 2335: case 2336: case 2337:
				case 2338: case 2339: case 2340: case 2341: case 2342: case 2343:
				case 2345: case 2346: case 2347: case 2348: case 2349: case 2350: case 2351:
				case 2352: case 2353: case 2354: case 2355: case 2356: case 2357: case 2358:
				case 2359: case 2360: case 2361: case 2362: case 2363: case 2364: case 2365:
				case 2366: case 2367: case 2368:
				case 2602: case 2610: case 2611: case 2614: case 2615:
				case 2617: case 2618: case 2619: case 2620: case 2621:
				case 2702: case 2704: case 2705:
				case 2707: case 2708: case 2709: case 2710: case 2711: case 2712:
				case 2803: case 2814: case 2816: case 2818: case 2819: case 2822: case 2823:
				case 2901: case 2902: case 2905: case 2909: case 2912: case 2920:
				case 2931: case 2932: case 2941: case 2948: case 2950:
				case 2953: case 2954: case 2957: case 2958:
				case 2961: case 2962: case 2963: case 2964: case 2965:
				case 2971: case 2972: case 2987: case 2990: case 2991:
				case 2994: case 2995: case 2996: case 2997: case 2998:
				case 7775: case 88888: {
					// Raw msg.obj is parsed here, and the header's retMessage goes to the
					// five-argument onPostHandle. Any exception, including one from parsing, is
					// saved to a file and reported as -10001 with an empty message.
					BaseParseResponse parser = new BaseParseResponse();
					try {
						LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
						LogUtil.debug("requestType-BaseActivity",
								String.valueOf(msg.what) + "  " + IpApplication.getInstance().getCurrentUserId());
						ParseResponse response = parser.parseResponse(msg.obj);
						int retStatus = response.getHeader().getRetStatus();
						String retMessage = response.getHeader().getRetMessage();
						if (TokenOper.getInstnce(BaseActivity.this, BaseActivity.this.mHandler, msg.what)
								.checkTokenValid(retStatus, retMessage, msg.getData().getBoolean("fromcache"))) {
							return;
						}
						if (retStatus == 0) {
							BaseActivity.this.onPostHandle(msg.what, response.getBody(), true, 0, retMessage);
							return;
						}
						BaseActivity.this.onPostHandle(msg.what, response.getBody(), false, retStatus, retMessage);
						return;
					} catch (Exception e) {
						int requestType = msg.what;
						CrashLogger.saveExceptionToFile(e, BaseActivity.class, "parse erro in activity request:" + requestType);
						if (!msg.getData().getBoolean("fromcache")) {
							IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(msg.what));
						}
						BaseActivity.this.onPostHandle(msg.what, "", false, -10001, "");
						e.printStackTrace();
						return;
					}
				}
				// 已解析的结果，带返回信息回调
				case 133: case 134:
				case 1500: case 1501: case 1502: case 1503: case 1504:
				case 2600: case 2601: case 2603: case 2604: case 2605: case 2606: case 2607:
				case 2608: case 2609: case 2612: case 2613:
				case 2622: case 2623: case 2624: case 2625: case 2626: case 2627: case 2628:
				case 2629: case 2630:
				case 2703: case 2811: case 2812: case 2813: case 2820: case 2903:
				case 2929: case 2930: case 2933: case 2946: case 2947: case 2949:
				case 2952: case 2955: case 2956: case 2960:
				case 7777: case 7778: case 7779: case 100001: case 100002: {
					new BaseParseResponse();
					try {
						LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
						LogUtil.debug("requestType-BaseActivity",
								String.valueOf(msg.what) + "  " + IpApplication.getInstance().getCurrentUserId());
						// Unlike the first group, this cast sits inside the inner try. A wrong
						// object type is therefore reported to the subclass as -10001 instead of
						// reaching the crash logger.
						ParseResponse1 response = (ParseResponse1) msg.obj;
						int retStatus = response.getHeader().getRetStatus();
						String retMessage = response.getHeader().getRetMessage();
						if (TokenOper.getInstnce(BaseActivity.this, BaseActivity.this.mHandler, msg.what)
								.checkTokenValid(retStatus, retMessage, msg.getData().getBoolean("fromcache"))) {
							return;
						}
						if (retStatus == 0) {
							BaseActivity.this.onPostHandle(msg.what, response.getBody(), true, 0, retMessage);
							return;
						}
						BaseActivity.this.onPostHandle(msg.what, response.getBody(), false, retStatus, retMessage);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						if (!msg.getData().getBoolean("fromcache")) {
							IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(msg.what));
						}
						BaseActivity.this.onPostHandle(msg.what, "", false, -10001, "");
						return;
					}
				}
				// 登录状态、版本与配置检查由本类处理
				case 2906: case 2911: case 2981: {
					// These three request types go to the private onPostHandleBase, so a
					// subclass's onPostHandle never sees their results. retMessage is not used
					// here.
					try {
						BaseParseResponse parser = new BaseParseResponse();
						LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
						LogUtil.debug("requestType-BaseActivity",
								String.valueOf(msg.what) + "  " + IpApplication.getInstance().getCurrentUserId());
						ParseResponse response = parser.parseResponse(msg.obj);
						int retStatus = response.getHeader().getRetStatus();
						if (TokenOper.getInstnce(BaseActivity.this, BaseActivity.this.mHandler, msg.what)
								.checkTokenValid(retStatus, "", msg.getData().getBoolean("fromcache"))) {
							return;
						}
						if (retStatus == 0) {
							BaseActivity.this.onPostHandleBase(msg.what, response.getBody(), true, 0);
							return;
						}
						BaseActivity.this.onPostHandleBase(msg.what, response.getBody(), false, retStatus);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						if (!msg.getData().getBoolean("fromcache")) {
							IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(msg.what));
						}
						BaseActivity.this.onPostHandleBase(msg.what, "", false, -10001);
						return;
					}
				}
				default: {
					// Every other non-negative type is parsed from raw and reported through the
					// four-argument onPostHandle, without a message.
					BaseParseResponse parser = new BaseParseResponse();
					try {
						LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
						LogUtil.debug("requestType-BaseActivity",
								String.valueOf(msg.what) + "  " + IpApplication.getInstance().getCurrentUserId());
						ParseResponse response = parser.parseResponse(msg.obj);
						int retStatus = response.getHeader().getRetStatus();
						if (TokenOper.getInstnce(BaseActivity.this, BaseActivity.this.mHandler, msg.what)
								.checkTokenValid(retStatus, "", msg.getData().getBoolean("fromcache"))) {
							return;
						}
						if (retStatus == 0) {
							BaseActivity.this.onPostHandle(msg.what, response.getBody(), true, 0);
							return;
						}
						BaseActivity.this.onPostHandle(msg.what, response.getBody(), false, retStatus);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						if (!msg.getData().getBoolean("fromcache")) {
							IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(msg.what));
						}
						BaseActivity.this.onPostHandle(msg.what, "", false, -10001);
						return;
					}
				}
				}
			} catch (Exception e) {
				// This is reached only by failures outside the inner try blocks, such as the first
				// group's cast. The object is logged and no callback is made for this message.
				e.printStackTrace();
				CrashLogger.logCrash(e, IpApplication.getInstance(), "BaseActivity Parse OBJ:" + msg.obj);
			}
		}
	};

	/**
	 * onCreate creates this with mHandler and this activity as callback. logOut and logUse create
	 * it lazily if it is still null. checkLogin and the update checks expect it to exist already.
	 */
	private RequestSender http;
	public AsyncTask currentTask;
	/**
	 * Records the task most recently handed over through RequestCallback. Cancelling the progress
	 * dialog cancels this task.
	 */
	@Override
	public void getControlcurrentThread(AsyncTask task) {
		currentTask = task;
	}
	
	
	/**
	 * The back key can cancel this dialog but a touch outside cannot. Its cancel listener
	 * interrupts currentTask.
	 */
	public Dialog mPopupDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set. A subclass calls setContentView after
		// super.onCreate, so the order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		http = new RequestSender(BaseActivity.this, mHandler, this);

		// Only subclasses are added to the application's activity list, which hasActivity scans.
		// onDestroy removes the entry again.
		if (!BaseActivity.class.getName().equals(getClass().getName())) {
			IpApplication.getInstance().addActivity(BaseActivity.this);
		}
		mPopupDialog=new TransparentProgressDialog(BaseActivity.this);
		mPopupDialog.setCancelable(true);
		mPopupDialog.setCanceledOnTouchOutside(false);
		mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public final void onCancel(DialogInterface dialog) {
				LogUtil.debug("BaseActivity", "mPopupDialog.setOnCancelListener");
				if (currentTask != null) {
					currentTask.cancel(true);
				}
			}
		});
		
		// Fills mAdapter, mPendingIntent, mFilters and mTechLists before onResume passes them to
		// enableForegroundDispatch.
		test();
		// Lets an activity launched directly by an NFC intent read the card during creation, as if
		// the intent had arrived later.
		onNewIntent(this.getIntent());
		
	}
	
	
	/**
	 * 设置状态栏颜色，状态栏字体为黑色
	 * 
	 * @param view
	 *            为null时不处理
	 * @param color
	 *            状态栏颜色
	 * @param isDarkMode
	 *            未使用
	 */
	public void updateStatusBar(View view, int color, boolean isDarkMode) {
		// view only acts as a null check here. setSystemUiVisibility replaces the whole flag set,
		// so any flags set before are cleared.
		try {
			// 仅在Android 6.0及以上处理
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (view != null) {
					Window window = getWindow();
					// 由窗口绘制状态栏背景
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(color);
					// 状态栏字体黑色
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置状态栏颜色，并为view留出状态栏高度的上边距
	 * 
	 * @param view
	 *            非null
	 * @param color
	 *            0:不处理
	 * @param isDarkMode
	 *            true:状态栏字体黑色 false:白色
	 */
	public void updateStatusBarMain(View view, int color, boolean isDarkMode) {
		try {
			// 仅在Android 6.0及以上处理
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// A color of 0 leaves the status bar untouched.
				if (view != null && color != 0) {

					Window window = this.getWindow();
					// 由窗口绘制状态栏背景
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(color);
					// 内容延伸到状态栏下
					window.getDecorView().setSystemUiVisibility(
							isDarkMode ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
									: View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					int dim = getResources().getDimensionPixelSize(R.dimen.modulesearch_titlebarheight);
					dim = 0;
					// 获得状态条高度
					int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						dim = this.getResources().getDimensionPixelSize(resourceId);
						// 为状态栏留出上边距
						view.setPadding(view.getPaddingLeft(), dim, view.getPaddingRight(), view.getPaddingBottom());
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void logOut() {
		// Sends request type 2300 with no parameters. Type 2300 is in no case list, so its result
		// reaches the four-argument onPostHandle through the default branch. The fallback sender
		// here is built without this activity as callback.
		HashMap values = new HashMap();
		
		if (http == null)
			http = new RequestSender(BaseActivity.this, mHandler);
		
		http.sendEncryptedRequest(2300, values);
	}

	public void logUse(String visitPath) {
		HashMap values = new HashMap();
		values.put("visitPath", visitPath);
		// loginStatus is "1" when the real-name state is "2", and "0" for any other state. Request
		// type 157 also goes through the default branch.
		values.put("loginStatus", IpApplication.getInstance().getRealNameState().equals("2") ? "1" : "0");
		if (http == null)
			http = new RequestSender(BaseActivity.this, mHandler, this);
		http.sendEncryptedRequest(157, values);
	}

	public boolean openUpdateDialog(final Context context, final JSONObject o) {
		try {

			// Only the first entry of the task list is checked. If that list is empty, get(0)
			// throws and the method returns false.
			ActivityManager mActivityManager = (ActivityManager) (IpApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE));
			List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
			String className = rti.get(0).topActivity.getClassName();
			if(className.equals(LeaderLoginPreActivity.class.getName())){// 领导登录页不弹出
				return false;
			}
			// The update screen starts only when a DownloadProgressDialog instance exists and is
			// not in front. When that test fails, nothing is shown but newVersionObj is still
			// cleared and true is returned.
			if(DownloadProgressDialog.getInstance() != null && DownloadProgressDialog.getInstance().isOnFront() == false){
				String downloadPath = o.optString("downloadpath");
				IpApplication.serverVersionCode = o.optDouble("curVersion");
				// The versionName extra is filled from the "uploadTitle" field. checkVersion reads
				// "versionName" only for its own local.
				String versionName = o.optString("uploadTitle");
				String version_img_url = o.optString("versionImg");
				String upgradeFlag = o.optString("upgradeFlag");
				String remark = o.optString("remark");
				Intent i = new Intent(context, UpdDialogActivity.class);
				// NEW_TASK lets the screen start from a context that is not an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("remark", remark);
				i.putExtra("url", downloadPath);
				i.putExtra("upgradeFlag", upgradeFlag);
				i.putExtra("versionName", versionName);
				i.putExtra("imageurl", version_img_url);
				context.startActivity(i);
			}
			IpApplication.getInstance().setNewVersionObj(null);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void checkLogin() {
		HashMap values = new HashMap();
		// Its result goes to onPostHandleBase, where an isMatch of "1" opens LoginConfirmActivity.
		http.sendEncryptedRequest(2906, values);
	}

	public void checkUpdateApp() {
		HashMap values = new HashMap();
		http.sendEncryptedRequest(2911, values);
	}

	/**
	 * Sends the four stored ids from PreferenceStore. The 2981 reply is saved by onPostHandleBase
	 * and then drives the version check.
	 */
	public void checkUpdateAppByAllQueryConfig() {
		HashMap values = new HashMap();
		// 读取缓存中的配置文件版本号
		values.put("guideUpId", PreferenceStore.getInstance(this).getString("guideUpId"));
		values.put("configUpId", PreferenceStore.getInstance(this).getString("configUpId"));
		values.put("versionUpId", PreferenceStore.getInstance(this).getString("versionUpId"));
		values.put("plugUpId", PreferenceStore.getInstance(this).getString("plugUpId"));
		http.sendEncryptedRequest(2981, values);
	}

	@SuppressWarnings("unchecked")
	private void onPostHandleBase(int requestType, Object result, boolean isOk, int errorCode) {
		if (isOk) {
			switch (requestType) {
			case 2911:
				checkVersion(result);
				break;
			case 2906:
				// An isMatch of "0", or any other value besides "1", does nothing.
				JSONObject obj = (JSONObject) result;
				String isMatch = obj.optString("isMatch");
				if (isMatch.equals("0")) {

				} else if (isMatch.equals("1")) {
					this.startActivity(new Intent(this, LoginConfirmActivity.class));
				}
				break;
			case 2981:
				// The config is saved first, and the version check then reads the version content
				// back from ConfigCache. Swapping the two calls would check the content that was
				// stored before.
				ConfigUpdater.getInstance(this).saveConfig(result);
				
				ConfigCache.getInstance();
				checkVersion(ConfigCache.readVersionCt(this));
				
				// The config is marked as updated before the protocol is shown. A failed 2981
				// reply also marks it, but skips the save and the version check.
				ProtocolUtils.setConfigUpdated(true);
				ProtocolUtils.showProtocol(false);
				try {
					showPrivancy();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			switch (requestType) {
			case 2981:
				ProtocolUtils.setConfigUpdated(true);
				break;
			default:
				break;
			}

		}
	}

	private void showPrivancy()
	{
	}

	/**
	 * No-op by default. This overload receives the default-branch types and the first case group.
	 */
	protected void onPostHandle(int requestType, Object result, boolean isOk, int errorCode) {

	}

	// 请求结果后调用的方法
	protected void onPostHandle(int requestType, Object result, boolean isOk, int errorCode, String errorMsg) {

	}
	
	
	/**
	 * If curVersion is missing, optDouble returns NaN, every comparison is false and no dialog
	 * opens. With a local 3.0 and a server 3.1, openUpdateDialog is called. serverVersionCode is
	 * stored either way.
	 */
	private void checkVersion(Object result) {
		JSONObject o = (JSONObject) result;
		String downloadPath = o.optString("downloadpath");
		double curVersion = o.optDouble("curVersion");
		String versionName = o.optString("versionName");

		IpApplication.serverVersionCode = curVersion;

		String isupdate = o.optString("remark");
		String upgradeFlag = o.optString("upgradeFlag");

		if (IpApplication.versionCode < curVersion) {
			openUpdateDialog(this, o);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs each time the window regains focus and sets a fresh listener on the root view,
		// replacing any click listener a subclass had put there.
		if (hasFocus) {
			hideKeyBoard();
		}
	}

	private void hideKeyBoard() {
		// 获取setContentView
		ViewGroup contentGroup = (ViewGroup) findViewById(android.R.id.content);
		if (null == contentGroup) {
			return;
		}
		View rootView = contentGroup.getChildAt(0);
		if (null == rootView) {
			return;
		}
		// Taps on the bare root view now reach the listener, which hides the soft keyboard when
		// some view holds focus.
		rootView.setFocusable(false);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Tracker.onClick(v);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm.isActive() && getCurrentFocus() != null) {
						int requestCode = 2;
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), requestCode);// requestCode:HIDE_NOT_ALWAYS
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	@Override
	public void onBackPressed() {
		try {
			// super runs first, and cancelling the dialog afterwards also cancels currentTask
			// through its listener.
			super.onBackPressed();
			if (mPopupDialog != null  && mPopupDialog.isShowing() )
		        mPopupDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		// cancel fires the cancel listener, which stops currentTask, before dismiss closes the
		// window.
		if(mPopupDialog!=null && mPopupDialog.isShowing()){
			mPopupDialog.cancel();
			mPopupDialog.dismiss();
		}
		
		IpApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reached both from onCreate and from foreground-dispatch intents delivered to a running
		// single-top instance.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			getNFCInfo(intent);
		}
	}

	private NfcAdapter mAdapter;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private PendingIntent mPendingIntent;
	/**
	 * The PendingIntent targets this activity's own class with SINGLE_TOP, so a tag found while it
	 * is resumed comes back through onNewIntent. Each inner tech array is a separate alternative,
	 * so a tag that supports any one of IsoDep, NfcV or NfcF matches. mAdapter is null on devices
	 * without NFC.
	 */
	private void test(){
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			tech.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { tech, };
		mTechLists = new String[][] { new String[] { IsoDep.class.getName() },
				new String[] { NfcV.class.getName() },
				new String[] { NfcF.class.getName() }, };
	}
	@Override
	public void onResume() {
		super.onResume();
		//Android nfc硬件时的优先处理
		if(mAdapter!=null)
		mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		// flagB only holds back one background mark in onStop, so it is cleared once the activity
		// is visible again.
		if(RegisterPrefs.flagB){
			RegisterPrefs.flagB = false;
		}
		//从后台返回时是否需要重新验证
		if(!( IpApplication.getInstance().getRealNameState().equals("2"))&&(IpApplication.isBack)&&!(this instanceof GridInputActivity) && !(this instanceof PasswordVerifyActivity) && isNotAuthorityActivity()){
            
			// VerifyType "1" opens the grid screen and "0" opens the password screen. Each opens
			// only if no instance of it is already in the activity list, so no duplicate appears.
			if(RegisterPrefs.flagC){
				String VerifyType = (String)PreferenceUtil.getValue(this, "String", "VerifyType");
				String isGrid=(String)PreferenceUtil.getValue(getApplicationContext(), "String", "isGrid");
				if(VerifyType.equals("1")){
					if(!hasActivity(GridInputActivity.class)){
					Intent IntentGrid = new Intent(this,GridInputActivity.class);
		           IntentGrid.putExtra("isBack", "1"); 
		           IntentGrid.putExtra("isNeedLoginPre", "1"); 
		           this.startActivity(IntentGrid);
					}
				}else if(VerifyType.equals("0")){
					if(!hasActivity(PasswordVerifyActivity.class)){
					Intent IntentPassword = new Intent(this,PasswordVerifyActivity.class);
		           this.startActivity(IntentPassword);
					}
					
				}
				}
			// flagG is set whenever the outer condition holds, even when flagC is false.
			RegisterPrefs.flagG = true;
		}
		
		// 升级或登录确认页面不发起检查请求
		if(!(this instanceof UpdDialogActivity) && !(this instanceof LoginConfirmActivity)){
			if( (IpApplication.isBack) && !(this instanceof LoginActivity)
					&& !IpApplication.getInstance().getRealNameState().equals("2") && RegisterPrefs.flagX){
				checkLogin();
				checkUpdateAppByAllQueryConfig();
			} else if(IpApplication.isBack) {
				checkUpdateAppByAllQueryConfig();
			}
		}
		
		if(IpApplication.isBack){
			IpApplication.getInstance().updateLocSpan();
			// Records the return to the foreground with false, the counterpart of the true
			// recorded in onStop.
			RecordManager.getInstance(BaseActivity.this).addToBehindOrFront(false);
		}
		
		
		// Cleared after every check, so later resumes do nothing more until onStop marks the app
		// as backgrounded again.
		IpApplication.isBack = false;
	}
	
	/**
	 * Matching is by exact class, so an instance of a subclass of c does not count. Any exception
	 * returns false.
	 */
	protected boolean hasActivity(Class c){
		try {
			List<Activity> mActivityList = IpApplication.getInstance().getActivityList();
			
			for (int i = 0; i < mActivityList.size(); i++) {
				if(mActivityList.get(i).getClass().equals(c)){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public void onPause() {
		// Dispatch is turned off before super.onPause, as the platform requires, mirroring the
		// enable call in onResume.
		if(mAdapter!=null)
		mAdapter.disableForegroundDispatch(this);
		super.onPause();
	}
	
	
	private boolean checkSwipeClass(){
		List<Activity> mActivityList = IpApplication.getInstance().getActivityList();
		
		for (int i = 0; i < mActivityList.size(); i++) {
			if(mActivityList.get(i) instanceof SwipeMainActivity ||
					mActivityList.get(i) instanceof SwipeDetailActivity){
				return true;
			}
		}
		return true;
	}

	
	/**
	 * MifareClassic tags return silently with no toast. A tag without IsoDep shows the
	 * read-failure toast. Only IsoDep tags are read for a card number.
	 */
	private void getNFCInfo(Intent intent) {
		try {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			IsoDep mTech = IsoDep.get(tag);
			MifareClassic mfc = MifareClassic.get(tag);
			if(mfc != null){
				return;
			}
			if (mTech != null) {
				NfcCardNoReader hp = new NfcCardNoReader(mTech);
				// read runs only while hp.cardNo is null, and the card number is read from it
				// afterwards.
				if(hp.cardNo == null){
					hp.read();
				}
				String cardNo = hp.cardNo;
				
				// 保存读取到的卡号
				SharedPreferences.Editor editor = RegisterPrefs.getInstance(this).context
						.getSharedPreferences("data", 0).edit();
				editor.putString("Register_NfcCard", cardNo);
				editor.commit();
				if (cardNo != null) {
					LogUtil.debug("NFCCardNum", IpApplication.getInstance().getNFCCardNum());
					// A successful read opens SwipeDetailActivity with the tag. If this screen is
					// already a SwipeDetailActivity, it finishes itself, so only the new instance
					// stays.
					Intent mIntent = new Intent(this, SwipeDetailActivity.class);
					mIntent.putExtra("tag", tag);
					this.startActivity(mIntent);
					if(this instanceof SwipeDetailActivity){
						finish();
					}
				}else{
					Toast.makeText(this, "读卡失败，请重新读卡", Toast.LENGTH_LONG).show();
				}
				
			}else{
				Toast.makeText(this, "读卡失败，请重新读卡", Toast.LENGTH_LONG).show();
			}
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, "读卡失败，请重新读卡", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Only leftCallback is set here. It clears the current user id, clears flagX so onResume skips
	 * checkLogin, opens RegisterNfcActivity with the tag and then dismisses the dialog.
	 */
	private void exitDialog(final Tag tag){
		final ConfirmTipDialog confirmDialog = ConfirmTipDialog.newInstance("提示", "不是当前帐户，是否退出？",
				"取 消", this.getResources().getString(R.string.exit_ok));
		confirmDialog.show(this.getSupportFragmentManager(), "");
		
		confirmDialog.leftCallback  = new ClickCallback() {
			@Override
			public final void Onclick() {
				 IpApplication.getInstance().setUserId("");
				 RegisterPrefs.flagX = false;
				 Intent mIntent = new Intent(BaseActivity.this, RegisterNfcActivity.class);
				 mIntent.putExtra("tag", tag);
				 startActivity(mIntent);
				confirmDialog.dismiss();
			}
		};
	}
	
	@Override
	public void onStop() {
	
		super.onStop();
		// Activities switching inside the app still leave its process in the foreground. Only a
		// real move to the background records the change, sets flagA and sets isBack.
		boolean state = isAppOnForeground();
		if(!state){
			IpApplication.getInstance().updateLocSpan();
			RecordManager.getInstance(getApplicationContext()).addToBehindOrFront(true);
			RegisterPrefs.flagA = true;
			// A set flagB stops isBack from being set this once. onResume clears flagB afterwards.
			if(!RegisterPrefs.flagB){
				IpApplication.isBack= true;
			} 
		}
	}
	
	/**
	 * Matches only a process named exactly like the package with IMPORTANCE_FOREGROUND. A null
	 * process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().
	    		getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();

	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;

	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Uses instanceof, so subclasses of the two authority screens also return false and are spared
	 * re-verification in onResume.
	 */
	private boolean isNotAuthorityActivity(){
		
		if( (this instanceof AuthorityNetActivity || this instanceof AuthorityWebView) ){
			return false;
		} else{
			return true;
		}
	}

}
