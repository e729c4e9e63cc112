package com.ixlavik.intelligenceportal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.badge.BadgeHelper;
import com.ixlavik.intelligenceportal.callback.RequestCallback;
import com.ixlavik.intelligenceportal.cardscan.CardImageUploadTask;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.crash.CrashHandler2;
import com.ixlavik.intelligenceportal.db.DataUtil;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.plug.PluginBean;
import com.ixlavik.intelligenceportal.model.navigation.NavigationParams;
import com.ixlavik.intelligenceportal.net.CacheManager;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.net.RestClient;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;
import com.ixlavik.intelligenceportal.services.MainReceivers;
import com.ixlavik.intelligenceportal.services.MainService;
import com.ixlavik.intelligenceportal.utils.LocationDistanceFilter;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.NotificationPermissionChecker;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.ScreenStateMonitor;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CacheUtils;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.net.NetLogger;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.config.ConfigFlags;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.tts.TTSManager;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal.adapter.CityMenuAdapter;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.LzPayInterface;
import com.ixlavik.intelligenceportal_extends.PaAuthInterface;
import com.ixlavik.intelligenceportal_extends.MelridexInterface;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.ixlavik.more.MoreAdapter;
import com.secneo.sdk.Helper;
import com.tencent.bugly.crashreport.CrashReport;

import dzqz.api.DzqzApi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import szxx.sdk.api.SDK;

public class IpApplication extends MultiDexApplication {
	public static final String ENCRYPTTOKEN = "encryptToken";
	public static final String VERIFYTOKEN = "verifyToken";
	public static final int MSG_MODULE_UPDAE = 1;
	public static String MY_NICKNAME = "";
	private String greenScoreUrl;
	public Map<Integer, Map<String, String>> tokenMap = new HashMap<Integer, Map<String, String>>();
	public static Map<String, Config> configMap = new HashMap<String, Config>();
	private boolean isRefreshToken;
	public static List<PluginBean> plugins = new ArrayList<PluginBean>();
	public static PackageManager pm;
	public static boolean isBack = false;
	public static Handler stepHandler;
	public static int versionCode;
	public static double serverVersionCode;
	public static String webAddress = "";
	public int mainBottomHeight;
	public static String TokenStatus_YES = "yes";
	public static String TokenStatus_NO = "no";
	private BDLocation curLocation = null;

	private boolean VERIFY_BLNSHOWGRID = false;

	private CityMenuAdapter cityGridAdapter;
	private MoreAdapter moreAdapter;
	private static IpApplication instance;
	private static Context mContext;

	private Handler handler;

	private Notification mNotification;

	private ScreenStateMonitor mScreenObserver;

	LocationClient mLocClient;
	private LocationClient mH5NavigationClient;

	AppLocationListener myListener = new AppLocationListener();
	NavigationLocationListener h5Listener = new NavigationLocationListener();

	private boolean isCityTemplateChanged = true;

	private ImageView myUnreadDot;

	private String telPhone;

	public boolean isCityTemplateChanged() {
		return isCityTemplateChanged;
	}

	public void setCityTemplateChanged(boolean isCityTemplateChanged) {
		this.isCityTemplateChanged = isCityTemplateChanged;
	}

	private CardImageUploadTask mScanBitmpaUpload;

	public CardImageUploadTask getmScanBitmpaUpload() {
		return mScanBitmpaUpload;
	}

	public void setmScanBitmpaUpload(CardImageUploadTask mScanBitmpaUpload) {
		this.mScanBitmpaUpload = mScanBitmpaUpload;
	}

	private boolean unreadCountChanged = false;
	private boolean unreadCountChangedMy = false;
	private boolean unreadCountChangedCity = false;

	private double openUrlRadius;
	private int openUrlTimeInterval;
	private double openUrllatitude;
	private double openUrllongitude;
	private WebView web;
	private String openUrlAddress;
	private long lastUrlTime = -1l;
	private boolean isShownGpsAlert = false;
	private boolean isShownNotificationAlert = false;
	private Map<String, Integer> cityMap = new HashMap<String, Integer>();
	private Map<String, Integer> cityGridMap = new HashMap<String, Integer>();

	private ImageLoader defaultImageLoader;
	private AutofitImageLoader autofitImageLoader;
	private RequestQueue requestQueue;

	public class InnerReceiver extends BroadcastReceiver {

		final String SYSTEM_DIALOG_REASON_KEY = "reason";

		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && isTopActivity(mContext)) {
					Log.i("IpApplcation", "action:" + action + ",reason:"
							+ reason);

					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						LogUtil.debug("TAB", "home key down....");
						if (activityList.size() > 0
								&& !(activityList.get(activityList.size() - 1) instanceof LoginActivity)
								&& !(activityList.get(activityList.size() - 1) instanceof GridInputActivity)
								&& !"2".equals(IpApplication.getInstance()
										.getRealNameState()) && !isRegister
								&& RegisterPrefs.flagC) {
							Intent i = new Intent(mContext,
									GridInputActivity.class);
							i.putExtra("isBack", "1");
							intent.putExtra("isNeedLoginPre", "1");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}

					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						LogUtil.debug("TAB", "home long key down...");

						if (activityList.size() > 0
								&& !(activityList.get(activityList.size() - 1) instanceof LoginActivity)
								&& !"2".equals(IpApplication.getInstance()
										.getRealNameState())
								&& RegisterPrefs.flagC) {
							Intent i = new Intent(mContext,
									GridInputActivity.class);
							i.putExtra("isBack", "1");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}

				}
			}

		}
	}

	protected static boolean isTopActivity(Context context) {

		boolean isTop = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> appTask = am
				.getRunningTasks(1);

		if (appTask.size() > 0) {
			if ("com.ixlavik.intelligenceportal".equals(
					appTask.get(0).topActivity.getPackageName())) {

				isTop = true;
			}
		}

		return isTop;

	}

	public void clearCityMap() {
		cityMap.clear();
	}

	public void addCityMap(String oemId, int unreadCount) {
		Log.v("IpApplication", "-----addMap---City--" + oemId + "||" + unreadCount);
		cityMap.put(oemId, unreadCount);
	}

	public void clearCityGridMap() {
		cityGridMap.clear();
	}

	public void addCityGridMap(String oemId, int unreadCount) {
		Log.v("IpApplication", "-----addMap---CityGrid--" + oemId + "||" + unreadCount);
		cityGridMap.put(oemId, unreadCount);
	}

	public boolean isNotShowRedDotModule(String moduleId) {


		if (cityMap.containsKey(moduleId) || cityGridMap.containsKey(moduleId)) {
			Log.v("IpApplication", "-----isNotShowRedDotModule-----" + moduleId + "||" + true);
			return true;
		}

		Log.v("IpApplication", "-----isNotShowRedDotModule-----" + moduleId + "||" + false);
		return false;
	}

	public ImageLoader getDefaultImageLoader() {
		if (defaultImageLoader == null) {
			initImageCache();
		}
		return defaultImageLoader;
	}

	/**
	 * Loader that scales downloaded bitmaps to the screen width, relative to a
	 * 1080px wide design. Requests made off the main thread are answered from
	 * the cache only.
	 */
	public final class AutofitImageLoader extends ImageLoader {
		private int screenWidth, screenHeight;
		private ImageCache imageCache;

		public AutofitImageLoader(RequestQueue queue, ImageCache imageCache) {
			super(queue, imageCache);
			WindowManager manager = (WindowManager) IpApplication.this
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			this.imageCache = imageCache;
		}

		@Override
		public final ImageContainer get(final String requestUrl,
				final ImageListener listener) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				int maxWidth = 0;
				int maxHeight = 0;
				ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_INSIDE;
				final String cacheKey = new StringBuilder(
						requestUrl.length() + 12).append("#W").append(maxWidth)
						.append("#H").append(maxHeight).append("#S")
						.append(mScaleType.ordinal()).append(requestUrl)
						.toString();
				final Bitmap cachedBitmap;
				if (imageCache != null) {
					cachedBitmap = imageCache.getBitmap(cacheKey);
				} else {
					cachedBitmap = null;
				}
				if (cachedBitmap != null) {
					final ImageContainer container = new ImageContainer(
							cachedBitmap, requestUrl, cacheKey, listener);
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(container, true);
						}
					});
					return container;
				}

				final ImageContainer container = new ImageContainer(
						null,
						requestUrl,
						cacheKey,
						listener);

				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(container, true);
					}
				});
				return container;
			}
			return super.get(requestUrl, listener);
		}

		@Override
		public final void onGetImageSuccess(String cacheKey, Bitmap response) {
			if (screenWidth != 1080.0f) {
				int width = response.getWidth();
				int height = response.getHeight();
				float scaleWidth = (float) screenWidth / 1080.0f;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleWidth);
				Bitmap newBM = Bitmap.createBitmap(response, 0, 0, width,
						height, matrix, true);
				super.onGetImageSuccess(cacheKey, newBM);
			} else {
				super.onGetImageSuccess(cacheKey, response);
			}

		}

	}

	private void initWebViewConfig() {
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				String processName = this.getProcessName();
				WebView.setDataDirectorySuffix (processName.replaceAll(":", "_"));
				System.out.println("------setDataDirectorySuffix------" + processName.replaceAll(":", "_"));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private Uri faccCheckFileUri, fileUri;

	public Uri getFaceCheckFileUri() {
		return faccCheckFileUri;
	}

	public void setFaceCheckFileUri(Uri faccCheckFileUri) {
		this.faccCheckFileUri = faccCheckFileUri;
	}
	
	public Uri getFileUri() {
		return fileUri;
	}

	public void setFileUri(Uri fileUri) {
		this.fileUri = fileUri;
	}

	private void initImageCache() {
		try {
			requestQueue = Volley.newRequestQueue(this);
			bitmapCache = CacheManager.getBitmapCacheInstance();
			bitmapCache.setImageType(getPackageName() + "");

			autofitImageLoader = new AutofitImageLoader(requestQueue,
					bitmapCache);
			defaultImageLoader = new ImageLoader(requestQueue, bitmapCache);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private NavigationParams navigationParams = null;

	public NavigationParams getNavigationParams() {
		return navigationParams;
	}

	public boolean isPushEnabled() {
		String isMsg = (String) PreferenceUtil.getValue(
				getApplicationContext(), "String", "isMsg");
		if (PreferenceUtil.isEmpty(isMsg)) {
			PreferenceUtil.putValue(this, "isMsg", "1");
			return true;
		} else if ("1".equals(isMsg)) {
			return true;
		} else {
			return false;
		}
	}

	public void setNavigationParams(NavigationParams params) {
		this.navigationParams = params;
	}

	private BitmapCache bitmapCache;

	final class NavigationLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			if (location != null) {
				if (getNavigationParams() != null) {
					getNavigationParams().startNavigationNotify();
				}
				receiveH5Location(location);
			}
		}

	}

	final class AppLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				try {
					System.out
							.println("----AppLocationListener---onReceiveLocation-----||"
									+ location.getLatitude()
									+ "||"
									+ location.getLongitude()
									+ cityLocHandler);
					LatLng point = new LatLng(location.getLatitude(), location
							.getLongitude());

					boolean isChanged = LocationDistanceFilter
							.checkLocationChanged(point);

					if (isChanged == false) {
						System.out
								.println("------no changed location---------");
						return;
					}

					LatLng baiduPoint = PortalInfoUtils.getInstance().gpsToBaiduCoord(
							point);

					RecordManager.getInstance(getApplicationContext())
							.addLocation(baiduPoint.longitude + "",
									baiduPoint.latitude + "");
					String infoUploadsFlag = LocationDistanceFilter
							.getInfoUploadsFlag();
					if ("0".equals(infoUploadsFlag)) {
						DataSyncManager syncManager = DataSyncManager.getInstance();
						double latitude = baiduPoint.latitude;
						double longitude = baiduPoint.longitude;
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("longitude", String.valueOf(longitude));
						params.put("latitude", String.valueOf(latitude));
						params.put("userid", IpApplication.getInstance().getUserId_2());
						params.put("moudlekey", "login");
						params.put("uploadtype", IpApplication.getInstance()
								.isAppForeGround() ? "0" : "1");
						syncManager.requestSender.sendRequest(-1014, params);
						CrashLogger
								.appendInfoLog(
										"infoupload",
										DataSyncManager.getInstance()
												.getClass(),
										"uploadlocation|"
												+ latitude
												+ "|"
												+ longitude
												+ "|hasnet:"
												+ NetworkUtils
														.isNetworkAvailable(syncManager.context)
												+ "|"
												+ IpApplication.getInstance()
														.getUserId_2());
					}

					receiveLocation(point);

					curLocation = location;
					if (cityLocHandler != null
							&& IpApplication.getInstance().isAppForeGround()) {
						cityLocHandler.obtainMessage(0).sendToTarget();
					}
				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}

	}

	public int getLocationSpan() {
		String key = "";

		if (IpApplication.getInstance().isAppForeGround()) {
			key = "location_span_foreground";

			String span = getPublicSharedPreference(this, key);
			if (span == null || span.equals("")) {
				span = "30";
				System.out
						.println("-----------getLocationSpan---default--30s");
			}

			int i_span = -1;
			try {
				i_span = Integer.valueOf(span);
			} catch (Exception e) {
				i_span = -1;
			}
			return i_span;
		} else {
			key = "location_span";
			String span = getPublicSharedPreference(this, key);
			if (span == null || span.equals("")) {
				span = "600";
				System.out
						.println("-----------getLocationSpan---10--min--default");
			}

			int i_span = -1;
			try {
				i_span = Integer.valueOf(span);
			} catch (Exception e) {
				i_span = -1;
			}
			return i_span;
		}

	}

	public boolean checkLocationStarted() {
		int span = getLocationSpan();
		setLocationSpanService(span);
		System.out.println(span);
		if (span == -1) {
			return false;
		} else {
			return true;
		}
	}

	public void setLocationSpanService(int span) {
		try {
			if (mLocClient != null
					&& mLocClient.isStarted()
					&& mLocClient.getLocOption() != null
					&& mLocClient.getLocOption().getScanSpan() == span * 1000) {
				return;
			}
			if (span == -1) {
				mLocClient.stop();
				return;
			}

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(span * 1000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(false);
			if (mLocClient.isStarted()) {
				mLocClient.stop();
			}
			mLocClient.setLocOption(option);
			mLocClient.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler cityLocHandler = null;

	public Handler getCityLocHandler() {
		return cityLocHandler;
	}

	public void setCityLocHandler(Handler cityLocHandler) {
		this.cityLocHandler = cityLocHandler;
	}

	public BDLocation getCurLocation() {
		return curLocation;
	}

	public void setCurLocation(BDLocation curLocation) {
		this.curLocation = curLocation;
	}

	public void setLocationSpan(int span) {

	}

	private void setLocationSpan(String srcSpan, String targetSpan) {



		setPublicSharedPreference(this, "location_span", String
				.valueOf(targetSpan));
		setPublicSharedPreference(this, "location_span_foreground", String
				.valueOf(srcSpan));
		stopService(new Intent(this, MainService.class));
		MainReceivers.startMainService(this);
	}

	public void updateLocSpan() {
		try {
			if (configMap.containsKey("reg_user_loc_rate")
					|| configMap.containsKey("reg_user_loc_rate_foreground")) {
				String backgroundLocSpan = configMap.get("reg_user_loc_rate")
						.getValue();
				Config foregroundLocSpanConfig = configMap
						.get("reg_user_loc_rate_foreground");
				String foregroundLocSpan = foregroundLocSpanConfig.getValue();
				setLocationSpan(foregroundLocSpan, backgroundLocSpan);
			}
		} catch (Exception e) {
			System.out.println("----updateLocSpan----error--"+ e.getMessage());

			e.printStackTrace();
		}
	}

	public boolean isGaoChun() {
		return "com.ixlavik.intelligenceportal_gaochun".equals(this
				.getPackageName());
	}

	public boolean isPuKou() {
		return "com.ixlavik.intelligenceportal_pukou".equals(this
				.getPackageName());
	}

	public boolean isSingleDemo() {
		if (ConfigFlags.instance == null) {
			ConfigFlags.instance = new ConfigFlags();
		}
		return ConfigFlags.instance.enabled;
	}

	private Handler verifyHandler;

	public Handler getVerifyHandler() {
		return verifyHandler;
	}

	public void setVerifyHandler(Handler verifyHandler) {
		this.verifyHandler = verifyHandler;
	}

	private Handler wxPayHandler;

	public Handler getWxPayHandler() {
		return wxPayHandler;
	}

	public void setWxPayHandler(Handler wxPayHandler) {
		this.wxPayHandler = wxPayHandler;
	}

	private String wxPayAppId;

	public String getWxPayAppId() {
		return wxPayAppId;
	}

	public void setWxPayAppId(String wxPayAppId) {
		this.wxPayAppId = wxPayAppId;
	}

	public String getPublicSharedPreference(Context mContext, String key) {
		SharedPreferences mShared = mContext.getSharedPreferences(
				"shared_public", Activity.MODE_PRIVATE);
		String result = mShared.getString(key, "");
		return result;

	}

	public void setPublicSharedPreference(Context mContext, String key,
			String value) {
		SharedPreferences mShared = mContext.getSharedPreferences(
				"shared_public", Activity.MODE_PRIVATE);
		Editor editor = mShared.edit();
		editor.putString(key, value);
		editor.commit();

	}

	public Handler getStepHandler() {
		return stepHandler;
	}

	public void setStepHandler(Handler stepHandler) {
		IpApplication.stepHandler = stepHandler;
	}

	public Notification getmNotification() {
		return mNotification;
	}

	public void setmNotification(Notification mNotification) {
		this.mNotification = mNotification;
	}

	public int getMainBottomHeight() {
		return mainBottomHeight;
	}

	public void setMainBottomHeight(int mainBottomHeight) {
		this.mainBottomHeight = mainBottomHeight;
	}

	private String isRoleAuth;

	public String getIsRoleAuth() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		String roleAuth = sp.getString(
				IpApplication.getInstance().getUserId_2() + "isRoleAuth", "");
		return roleAuth;
	}

	public void setIsRoleAuth(String roleAuth) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(
				IpApplication.getInstance().getUserId_2() + "isRoleAuth",
				roleAuth);
		editor.commit();
	}

	public String getSPData(String tag) {

		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);

		String value = sp.getString(
				IpApplication.getInstance().getUserId_2() + tag, "");
		NetLogger.logInfo("IpApplication", "getSPData():key:" + tag);
		return value;
	}

	public void setSPData(String tag, String value) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(
				IpApplication.getInstance().getUserId_2() + tag, value);
		boolean result = editor.commit();
		NetLogger.logInfo("IpApplication", "setSPData():key:" + tag
				+ "result:" + result);

	}

	private String curTokenStatus;

	public String getCurTokenStatus() {
		return curTokenStatus;
	}

	public void setCurTokenStatus(String curTokenStatus) {
		this.curTokenStatus = curTokenStatus;
	}

	public Map<Integer, Map<String, String>> getTokenMap() {
		return tokenMap;
	}

	public void setTokenMap(int index, Map<String, String> _tokenMap) {
		tokenMap.put(index, _tokenMap);
	}

	public boolean isVERIFY_BLNSHOWGRID() {
		return VERIFY_BLNSHOWGRID;
	}

	public void setVERIFY_BLNSHOWGRID(boolean vERIFY_BLNSHOWGRID) {
		VERIFY_BLNSHOWGRID = vERIFY_BLNSHOWGRID;
	}

	private String tabId;

	public String getTabId() {
		return tabId;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public void setUnreadCount(String oemID, String unreadcount) {
		System.out.println("-----setUnreadcount-----oemid:"+ oemID + "unreadcount:" + unreadcount);
		try {
			unreadMap.put(oemID, Integer.valueOf(unreadcount));
		} catch (Exception e) {
			e.printStackTrace();

		}
		updateBadge();
	}

	public boolean isUnreadCountChanged() {
		return unreadCountChanged;
	}

	public boolean isUnreadCountChangedCity() {
		return unreadCountChangedCity;
	}

	public boolean isUnreadCountChangedMy() {
		return unreadCountChangedMy;
	}

	public void setUnreadCountChangedMy(boolean unreadCountChangedMy) {
		this.unreadCountChangedMy = unreadCountChangedMy;
	}

	public void setUnreadCountChangedCity(boolean unreadCountChangedCity) {
		this.unreadCountChangedCity = unreadCountChangedCity;
	}

	public void setUnreadCountChanged(boolean unreadCountChanged) {
		this.unreadCountChangedCity = unreadCountChanged;
		this.unreadCountChangedMy = unreadCountChanged;
		this.unreadCountChanged = unreadCountChanged;
	}

	public int getUnReadCount(String oemID) {
		int result = 0;
		try {
			result = Integer.valueOf("" + unreadMap.get(oemID));
		} catch (Exception e) {
		}
		return result;
	}

	public void clearUnreadCount() {
		unreadMap.clear();
		updateBadge();
	}

	public int getTotalUnreadCount() {
		int unreadCount = 0;
		for (String oemId : unreadMap.keySet()) {
			int curCount = unreadMap.get(oemId);
			if (!"city".equals(oemId) && !"more".equals(oemId)
					&& !"home".equals(oemId)) {
				unreadCount += curCount;
			}
		}

		return unreadCount;
	}

	public void updateBadge() {
		try {
			setBadge(getTotalUnreadCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateModuleSync() {
		System.out.println("-----updateModuleSync--------");
		try {
			updateBadge();
			if (myTemplate != null) {
				myTemplate.updateUnreadCounts();
			}
			if (cityTempalte != null) {
				cityTempalte.updateUnreadCounts();
			}
			updateTabUnreadCount();
			if (moreAdapter != null) {
				moreAdapter.notifyDataSetChanged();
			}
			if (cityGridAdapter != null) {
				cityGridAdapter.notifyDataSetChanged();
			}
			if (myUnreadDot != null && "0".equals(getRealNameState())) {
				if (getUnReadCount("userCenter") > 0) {
					myUnreadDot.setVisibility(View.VISIBLE);
				} else {
					myUnreadDot.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mModuleHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_MODULE_UPDAE:
				updateModuleSync();
				break;
			default:
				break;
			}
		}
	};

	public void updateModule() {
		if (mModuleHandler.hasMessages(MSG_MODULE_UPDAE)) {
			mModuleHandler.removeMessages(MSG_MODULE_UPDAE);
			System.out.println("----remove-MSG_MODULE_UPDAE-----");
		}
		System.out.println("-----updateModule-send-MSG_MODULE_UPDAE-----");
		mModuleHandler.sendEmptyMessageDelayed(MSG_MODULE_UPDAE, 1000);
	}

	public static final String UNREADCOUNT_ = "unreadcount_";
	public static Map<String, Integer> unreadMap = new HashMap<String, Integer>();

	public static final String MORE_MY = "more_my";

	public ImageView getMyUnreadDot() {
		return myUnreadDot;
	}

	public void setMyUnreadDot(ImageView myUnreadDot) {
		this.myUnreadDot = myUnreadDot;
	}

	private Handler mMainActivtyHandler;

	public Handler getmMainActivtyHandler() {
		return mMainActivtyHandler;
	}

	public void setmMainActivtyHandler(Handler mMainActivtyHandler) {
		System.out
				.println("-----setmMainActivtyHandler----" + mMainActivtyHandler);
		this.mMainActivtyHandler = mMainActivtyHandler;

	}

	public void updateTabUnreadCount() {
		try {
			if (mMainActivtyHandler != null) {
				mMainActivtyHandler.obtainMessage(MSG_MODULE_UPDAE)
						.sendToTarget();
			}
			System.out.println("-----updateTabUnreadCount----");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private LinearTemplateHelper myTemplate;

	public LinearTemplateHelper getMyTemplate() {
		return myTemplate;
	}

	public void setMyTemplate(LinearTemplateHelper myTemplate) {
		this.myTemplate = myTemplate;
	}

	private LinearTemplateHelper cityTempalte;

	public LinearTemplateHelper getCityTempalte() {
		return cityTempalte;
	}

	public void setCityTempalte(LinearTemplateHelper cityTempalte) {
		this.cityTempalte = cityTempalte;
	}

	public void setBadge(int count) {
		try {
			BadgeHelper.setBadgeCount(this, count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDevelopFlag(String flag) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(
				IpApplication.getInstance().getUserId_2() + "developFlag", flag);
		editor.commit();
	}

	public void setIdType(String idType) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(IpApplication.getInstance().getUserId_2() + "idType",
				idType);
		editor.commit();
	}

	public String getIdType() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		String flag = sp.getString(
				IpApplication.getInstance().getUserId_2() + "idType", "1");
		return flag;
	}

	public String getDevelopFlag() {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		String flag = sp.getString(
				IpApplication.getInstance().getUserId_2() + "developFlag", "1");
		return flag;
	}

	public boolean isDevelop() {
		if ("0".equals(getDevelopFlag())) {
			return true;
		}
		return false;
	}

	public boolean isRefreshToken() {
		return isRefreshToken;
	}

	public void setRefreshToken(boolean isRefreshToken) {
		this.isRefreshToken = isRefreshToken;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initWebViewConfig();
		instance = this;
		SDKInitializer.initialize(this);
		BytedanceInterface.initWithPermissions(this);
		CrashHandler2 crashHandler = CrashHandler2.getInstance();
		crashHandler.context = getApplicationContext();
		crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		mContext = getApplicationContext();
		CacheManager.initInstace(this);
		CacheUtils.clearCacheIfExceeded(this);

		try {
			File file = new File(AppFileUtils.getIxlavikDir());
			File nolog = new File(AppFileUtils.getIxlavikDir() + File.separator
					+ ".nomedia");
			if (file.exists()) {
				if (!nolog.exists()) {
					nolog.createNewFile();
				}
			} else {
				file.mkdir();
				nolog.createNewFile();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		IpApplication.isBack = false;
		try {
			versionCode = getApplicationContext().getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		GzqInterface.gzqApplicationOnCreate();

		mScreenObserver = new ScreenStateMonitor(mContext);
		mScreenObserver.listener = new ScreenStateMonitor.ScreenOffListener() {
			public void onScreenOff() {
				RegisterPrefs.flagA = true;
				if (!RegisterPrefs.flagB) {
					IpApplication.isBack = true;
				}
			}
		};
		// watch screen on/off broadcasts and report an already dark screen at once
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenObserver.context.registerReceiver(mScreenObserver.receiver,
				screenFilter);
		PowerManager powerManager = (PowerManager) mScreenObserver.context
				.getSystemService(Context.POWER_SERVICE);
		if (!ScreenStateMonitor.isScreenOn(powerManager)
				&& mScreenObserver.listener != null) {
			mScreenObserver.listener.onScreenOff();
		}

		pm = getPackageManager();
		PluginManager2.refreshPlugins(pm);


		DataSyncManager.instance = new DataSyncManager(this);
		new com.ixlavik.intelligenceportal_extends.recorddb.UploadClientLog(this); // the behaviour log to the portal (2977), each period

		initLocationService();

		initImageCache();


		super.onCreate();
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 28) {
			try {
				Helper.install(IpApplication.this);
				SDK.instance().initSDK(this,
						"YOUR_SZXX_SDK_KEY");
				DzqzApi.instance().init(this,
						"YOUR_SZXX_SDK_KEY", "YOUR_DZQZ_APP_ID",
						"netbank", false);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}

		LzPayInterface.init(this);

		CrashReport.initCrashReport(getApplicationContext(),
				"YOUR_BUGLY_APP_ID", false);

		CrashReport.setUserId("" + getDeviceId_2());


		try {
			PaAuthInterface.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			UnionpayqrcodeInterfaceNew.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mBarCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	int count = 0;

	private String barcodeUnique, barcodeTimeStamp, barcodeBarcode, barcodeSign;

	public void startBarCodePay() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		barcodeUnique = format.format(Calendar.getInstance().getTime())
				+ (int) (Math.random() * 89999 + 10000);

	}

	public String getBarcodeUnique() {
		return "" + barcodeUnique;
	}

	public Handler getmBarCodeHandler() {
		return mBarCodeHandler;
	}

	public void setmBarCodeHandler(Handler mBarCodeHandler) {
		this.mBarCodeHandler = mBarCodeHandler;
	}

	public String getBarcodeTimeStamp() {
		return barcodeTimeStamp;
	}

	public void setBarcodeTimeStamp(String barcodeTimeStamp) {
		this.barcodeTimeStamp = barcodeTimeStamp;
	}

	public String getBarcodeSign() {
		return barcodeSign;
	}

	public void setBarcodeSign(String barcodeSign) {
		this.barcodeSign = barcodeSign;
	}

	public String getBarcodeBarcode() {
		return barcodeBarcode;
	}

	public void setBarcodeBarcode(String barcodeBarcode) {
		this.barcodeBarcode = barcodeBarcode;
	}

	public void stopBarCodePay() {
		barcodeBarcode = null;
	}

	public boolean startH5Navigation(final WebViewManager manager,
			String frequency, String timeout, String key, String url,
			String voiceText) {
		try {
			if (isH5Navigationing()) {
				TTSManager.getInstance(getInstance()).debugLog(
						"navigation",
						"\u5df2\u6709\u5bfc\u822a\u5728\u8fd0\u884c\uff0c\u5173\u95ed\u4e0a\u4e2a\u5bfc\u822a");
				if (mH5NavigationClient != null
						&& mH5NavigationClient.isStarted()) {
					mH5NavigationClient.stop();
					mH5NavigationClient = null;
				}
				navigationParams = null;
			}
			NavigationParams params = new NavigationParams();
			int freq = 5;
			int outtime = 300;
			try {
				freq = Integer.parseInt(frequency);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				outtime = Integer.parseInt(timeout);
			} catch (Exception e) {
				e.printStackTrace();
			}

			params.setFrequency(freq);
			params.setTimeout(outtime);
			params.setKey(key);
			params.setUrl(url);
			params.setStack(manager);

			if (url != null && url.equals("")) {
				throw new IllegalArgumentException("url cannot empty");
			}
			mH5NavigationClient = new LocationClient(this);
			mH5NavigationClient.registerLocationListener(h5Listener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(params.getFrequency() * 1000);
			option.setIsNeedAddress(false);
			option.setNeedDeviceDirect(false);
			mH5NavigationClient.setLocOption(option);
			mH5NavigationClient.start();
			navigationParams = params;
			if (voiceText == null || voiceText.equals("")) {
			} else {
				TTSManager.getInstance(this).playVoice(this, voiceText);
			}
			TTSManager.getInstance(this).debugLog("navigation",
					params.toString());
			TTSManager.getInstance(getInstance()).debugLog(
					"navigation",
					"\u5f00\u59cb\u5bfc\u822a\u6210\u529f");
			return false;
		} catch (Exception e) {
			if (manager != null) {
				NavigationParams.naviStartCallback(manager.currentWebView,
						"1", "initerror" + e.getMessage(), key);
			}

			TTSManager.getInstance(getInstance())
					.debugLog(
							"navigation",
							"\u5f00\u59cb\u5bfc\u822a\u5931\u8d25 \u5bfc\u822a\u521d\u59cb\u5316\u9519\u8bef"
									+ e.getMessage());
			return false;
		}
	}

	public boolean isH5Navigationing() {
		if (mH5NavigationClient != null && mH5NavigationClient.isStarted()) {
			return true;
		}
		return false;
	}

	public void closeNavigationWeb() {
		if (navigationParams != null) {
			TTSManager
					.getInstance(getInstance())
					.debugLog(
							"navigation",
							"\u5bfc\u822a\u754c\u9762\u5173\u95ed");
			navigationParams.setStack(null);
		}
	}

	public void updateNavigationWeb(WebViewManager manager) {
		if (navigationParams != null) {
			TTSManager
					.getInstance(getInstance())
					.debugLog(
							"navigation",
							"\u7ed1\u5b9a\u65b0\u7684\u5bfc\u822a\u754c\u9762");
			navigationParams.setStack(manager);
		}
	}

	public void stopH5Navigation() {
		if (navigationParams != null) {
			TTSManager.getInstance(getInstance()).debugLog("navigation",
					"\u505c\u6b62\u5bfc\u822a" + navigationParams);
			navigationParams.stopNavigationNotify();
		}
		this.navigationParams = null;
		if (mH5NavigationClient != null && mH5NavigationClient.isStarted()) {
			mH5NavigationClient.stop();
			mH5NavigationClient = null;
		}
	}

	public void receiveH5Location(BDLocation location) {
		if (location == null) {
			return;
		}
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		int locType = location.getLocType();
		DataSyncManager syncManager = DataSyncManager.getInstance();
		String latStr = String.valueOf(lat);
		String lngStr = String.valueOf(lng);
		String locTypeStr = String.valueOf(locType);
		NavigationParams params = getInstance().getNavigationParams();
		if (params != null) {
			String url = params.getUrl();
			String key = params.getKey();
			// report the position to the navigation page's url with a GET request
			String reportUrl = (url.contains("?") ? url + "&" : url + "?")
					+ "key=" + key;
			reportUrl = reportUrl + "&lat=" + latStr;
			reportUrl = reportUrl + "&lng=" + lngStr;
			reportUrl = reportUrl + "&locType=" + locTypeStr;
			reportUrl = reportUrl + "&clientType=android";
			JSONObject object = new JSONObject();
			try {
				object.put("url", reportUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TTSManager.getInstance(getInstance()).debugLog(
					"navigation",
					"gps\u5b9a\u4f4d\u6210\u529f lat:" + latStr + "lng:"
							+ lngStr + "locType:" + locTypeStr
							+ " \u5f00\u59cb\u4e0a\u62a5\u6570\u636e");
			params.gpsSuccess();
			RequestSender sender = syncManager.requestSender;
			LogUtil.debug("", "httpMapRequest");
			sender.restClient = new RestClient(sender.context);
			RestClient restClient = sender.restClient;
			Handler responseHandler = sender.handler;
			String requestKey = sender.getUrlForType(2304);
			RequestCallback callback = sender.listener;
			String method = "GET";
			try {
				restClient.task = restClient.new RequestTask(2304,
						responseHandler, requestKey, restClient.context,
						reportUrl);
				if ("GET".equalsIgnoreCase(method)) {
					if (Build.VERSION.SDK_INT >= 11) {
						restClient.task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new RestClient.RequestMethod[] { RestClient.RequestMethod.GET });
					} else {
						restClient.task
								.execute(new RestClient.RequestMethod[] { RestClient.RequestMethod.GET });
					}
				} else if ("POST".equalsIgnoreCase(method)) {
					if (Build.VERSION.SDK_INT >= 11) {
						restClient.task.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new RestClient.RequestMethod[] { RestClient.RequestMethod.POST });
					} else {
						restClient.task
								.execute(new RestClient.RequestMethod[] { RestClient.RequestMethod.POST });
					}
				}
				if (callback != null) {
					callback.getControlcurrentThread(restClient.task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onTerminate() {
		super.onTerminate();
		GzqInterface.gzqApplicationOnTerminate();
		LogUtil.debug("IpApplication", "onTerminate()");

	}

	public void onTrimMemory(int level) {

		try {
			super.onTrimMemory(level);
			GzqInterface.gzqApplicationOnTrimMemory(level);
		} catch (Exception e) {

		}

	}

	public void onLowMemory() {
		try {
			CrashLogger
					.appendInfoLog("infoupload", DataSyncManager.getInstance()
							.getClass(), "on low memory");
			super.onLowMemory();
			GzqInterface.gzqApplicationOnLowMemory();
			bitmapCache.clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Context getContext() {
		return mContext;
	}

	public void startXmppService() {

		try {
			userId = URLEncoder.encode(userId, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if ("2".equals(IpApplication.getInstance().getRealNameState())) {
			userId += "_" + deviceId;
		}
		DataSyncManager.getInstance().uploadUserInfo("" + baiduUserId, ""+ baiduChannelId);
		DataSyncManager.getInstance().uploadUserInfo("jpush",JPushInterface.getRegistrationID(this));
	}

	public void setBaiduPushUserInfo(int errorCode, String appId,
			String baiduUserId, String baiduChannelId, String requestId) {
		this.baiduUserId = baiduUserId;
		this.baiduChannelId = baiduChannelId;
		DataSyncManager.getInstance().uploadUserInfo("" + this.baiduUserId,
				"" + this.baiduChannelId);
	}

	public void stopXmppService() {

		try {
			clearUnreadCount();
			if("0".equals(getRealNameState())){
				JPushInterface.clearAllNotifications(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}


	public CityMenuAdapter getCityGridAdapter() {
		return cityGridAdapter;
	}

	public void setCityGridAdapter(CityMenuAdapter cityGridAdapter) {
		this.cityGridAdapter = cityGridAdapter;
	}

	public MoreAdapter getMoreAdapter() {
		return moreAdapter;
	}

	public void setMoreAdapter(MoreAdapter moreAdapter) {
		this.moreAdapter = moreAdapter;
	}

	public static IpApplication getInstance() {
		if (instance == null) {
			instance = new IpApplication();
		}
		return instance;
	}

	private String deviceId = "";
	private String appVersion = "";
	private String osVersion = "";
	private String deviceModel = "";
	private String userId = "";
	private String loginName = "";
	private String userIdStr = "";
	private String NFCCardNum = "";
	private String baiduUserId = "";
	private String baiduChannelId = "";
	private List<Activity> activityList = new ArrayList<Activity>();

	public static final String SHAREDNAME_NETCONFIG = "shardpref_net_config";

	public void addActivity(Activity act) {
		activityList.add(act);
	}

	public String getSessionToken() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		sessionToken = sp.getString("sessionToken", "");
		return sessionToken;
	}

	public void setSessionToken(String _sessionToken) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		sp.edit().putString("sessionToken", _sessionToken).commit();
	}

	public void updateConfig() {

	}

	public void killOtherActivities(Activity remainedAct) {
		try {
			DataSyncManager.getInstance().clearCache();
			ExecutorPools.clearAsyncQueue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<Activity> delete = new ArrayList<Activity>();
		for (Activity act : activityList) {
			if (!act.isFinishing() && act != remainedAct) {
				act.finish();
				delete.add(act);
			}
		}

		activityList.removeAll(delete);
	}
	
	public void removeActivity(Activity activity){
		if(activityList!=null && activity!=null){
			if(activityList.contains(activity)){
				activityList.remove(activity);
			}
		}
	}

	public void finishAllActivitiesByName(String activityFullName){
		if(activityList != null){
			int size = activityList.size();
			List<Activity> delList = new ArrayList<Activity>();
			for(int i=0;i<size;i++){
				Activity act = activityList.get(i);
				if(act.getLocalClassName().equalsIgnoreCase(activityFullName)){
					if(!act.isFinishing()){
						act.finish();
					}
					delList.add(act);
				}
			}
			activityList.removeAll(delList);
		}
	}
	
	public void exit() {
		DataUtil.GetInstance().close();

		try {
			mScreenObserver.context.unregisterReceiver(mScreenObserver.receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		IpApplication.isBack = false;

		for (int i = 0; i < activityList.size(); i++) {
			Activity activity = activityList.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		MelridexInterface.removeAllActivity();

		System.exit(0);
	}

	public void removeALLActivity() {
		try {
			DataSyncManager.getInstance().clearCache();
			ExecutorPools.clearAsyncQueue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Activity act : activityList) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
		activityList.clear();
	}

	public String getAppVersion() {
		if ((appVersion == null) || ("".equals(appVersion))) {
			try {
				appVersion = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (android.content.pm.PackageManager.NameNotFoundException ex) {
				appVersion = "";
				ex.getMessage();
			}
		}
		return appVersion;
	}

	public String getOsVersion() {
		if ((osVersion == null) || ("".equals(osVersion))) {
			osVersion = android.os.Build.VERSION.RELEASE;
		}
		return osVersion;
	}

	public String getDeviceModel() {
		if ((deviceModel == null) || ("".equals(deviceModel))) {
			deviceModel = android.os.Build.MODEL;
		}
		return deviceModel;
	}

	public String getDeviceId_2() {
		if ((deviceId == null) || ("".equals(deviceId))) {
			deviceId = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public String getUserId_2() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		this.userId = sp.getString("userId", "");
		if ("".equals(userId)) {
			userId = "";
		}
		return userId;
	}

	// other names the callers use for the user id and the device id
	public String getCurrentUserId() {
		return getUserId_2();
	}

	public String getUserIdState() {
		return getUserId_2();
	}

	public String getLoginUserId() {
		return getUserId_2();
	}

	public String getPayUserId() {
		return getUserId_2();
	}

	public String getUserIdCode() {
		return getUserId_2();
	}

	public String loadUserId() {
		return getUserId_2();
	}

	public String getCurrentDeviceId() {
		return getDeviceId_2();
	}

	public String getDeviceIdentifier() {
		return getDeviceId_2();
	}

	public void setUserId(String userId) {
		this.userId = userId;
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userId", userId);
		editor.commit();
	}

	public String getAutoLoginType() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		String autoLoginType = sp.getString("autoLoginType", "");
		System.out.println(autoLoginType);
		return autoLoginType;
	}

	public void setAutoLoginType(String autoLoginType) {
		System.out.println(autoLoginType);
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("autoLoginType", autoLoginType);
		editor.commit();
	}

	private String realNameState;

	public String getRealNameState() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		realNameState = sp.getString("userType", "2");
		return realNameState;
	}

	public void setRealNameState(String realNameState) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userType", realNameState);
		editor.commit();
	}

	public void setHasLianTong(String hasLianTong) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("hasLianTong", hasLianTong);
		editor.commit();
	}

	public boolean getHasLianTong() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		String hasLianTong = sp.getString("hasLianTong", "");
		if ("0".equals(hasLianTong)) {
			return true;
		}
		return false;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	/** The open activity of the given class name, the most recent first; null when none is open. */
	public Activity findActivity(String className) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (activity.getClass().getName().equals(className)) {
				return activity;
			}
		}
		return null;
	}

	public String sessionToken = "";
	public String sessionRandom = "";
	public String sessionLoginName = "";
	public String idNumber = "";

	public String getSessionRandom() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		sessionRandom = sp.getString("sessionRandom", "");
		return sessionRandom;
	}

	public void setSessionRandom(String sessionRandom) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("sessionRandom", sessionRandom);
		editor.commit();
	}

	public String getSessionLoginName() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		sessionLoginName = sp.getString("sessionLoginName", "");
		return sessionLoginName;
	}

	public void setSessionLoginName(String sessionLoginName) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("sessionLoginName", sessionLoginName);
		editor.commit();
	}

	public String getIdNumber() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		idNumber = sp.getString("idNumber", "");
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("idNumber", idNumber);
		editor.commit();
	}

	public String getNFCCardNum() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		NFCCardNum = sp.getString("NFCCardNum", "");
		return NFCCardNum;
	}

	public void setNFCCardNum(String NFCCardNum) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("NFCCardNum", NFCCardNum);
		editor.commit();
	}

	private String squred;

	public String getSqured() {
		return squred;
	}

	public void setSqured(String squred) {
		this.squred = squred;
		String isgrid=(String) PreferenceUtil.getValue(	IpApplication.getInstance(), "String", "isGrid");
		if(PreferenceUtil.isEmpty(isgrid)){
			if(!TextUtils.isEmpty(squred)){
				PreferenceUtil.putValue(IpApplication.getInstance(), "isGrid",
						"1");
			}
		}
		
		
	}

	public static Resources getAppResources() {
		if (instance == null) {
			return null;
		}
		return instance.getResources();
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserIdStr() {
		return userIdStr;
	}

	public void setUserIdStr(String userIdStr) {
		this.userIdStr = userIdStr;
	}

	public String getTelPhone() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		telPhone = sp.getString("telPhone", "");
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("telPhone", telPhone);
		editor.commit();
	}

	private String servicePhoneNum="000-00000000";

	public String getServicePhoneNum() {
		return servicePhoneNum;
	}

	public void setServicePhoneNum(String servicePhoneNum) {
		this.servicePhoneNum = servicePhoneNum;
	}

	public boolean isShowFloatView() {
		String isShowWindow = (String) PreferenceUtil.getValue(
				IpApplication.getInstance(), "String", "isShowWindow");
		if (PreferenceUtil.isEmpty(isShowWindow)) {
			PreferenceUtil.putValue(IpApplication.getInstance(),
					"isShowWindow", "1");
			return true;
		} else if ("1".equals(isShowWindow)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isConfigLoaded() {
		String isloaded = (String) PreferenceUtil.getValue(this, "String",
				"isConfigLoaded");
		if (PreferenceUtil.isEmpty(isloaded)) {
			PreferenceUtil.putValue(this, "isConfigLoaded", "0");
			return false;
		} else if ("1".equals(isloaded)) {
			return true;
		} else {
			return false;
		}
	}

	public void setConfigLoaded(boolean isLoaded) {
		if (isLoaded) {
			PreferenceUtil.putValue(this, "isConfigLoaded", "1");
		} else {
			PreferenceUtil.putValue(this, "isConfigLoaded", "0");
		}
	}

	public void setFundBalance(String fundBalance) {
		System.out.println("--setFundBalance--" + fundBalance + "||"
				+ getInstance().getSessionLoginName());
		if (fundBalance != null && !fundBalance.equals("")) {
			PreferenceUtil.putValue(this, "fundBalance", fundBalance);
		}
	}

	public String getFundBalance() {
		String balance = (String) PreferenceUtil.getValue(this, "String",
				"fundBalance");
		if (balance == null) {
			balance = "";
		}
		return balance;
	}

	public void setUserName(String userName) {
		if (userName != null) {
			PreferenceUtil.putValue(this, "userName", userName);
		} else {
			PreferenceUtil.putValue(this, "userName", "");
		}
	}

	public String getUserName() {
		String user = (String) PreferenceUtil.getValue(this, "String",
				"userName");
		if (user == null) {
			user = "";
		}
		return user;
	}

	public void setMainTab(String mainTab) {
		PreferenceUtil.putValue(this, "main_tab", mainTab);
	}

	public int getMainTab() {
		String tab = (String) PreferenceUtil.getValue(this, "String", "main_tab");
		int result = 0;
		if (tab != null && !tab.equals("")) {
			try {
				result = Integer.parseInt(tab);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	public void setISLogin(String isLogin) {
		PreferenceUtil
				.putValue(IpApplication.getInstance(), "is_register_login", isLogin);

	}

	public String getISLogin() {
		String login = (String) PreferenceUtil.getValue(this, "String",
				"is_register_login");
		if (login == null || "".equals(login)) {
			login = "is_register_login_0";
		}
		return login;
	}

	public void setPeccancyCount(String count) {
		if (count != null) {
			PreferenceUtil.putValue(this, "peccancy_count", count);
		} else {
			PreferenceUtil.putValue(this, "peccancy_count", "");
		}
	}

	public String getPeccancyCount() {
		String count = (String) PreferenceUtil.getValue(this, "String",
				"peccancy_count");
		if (count == null) {
			count = "";
		}
		return count;
	}

	public void setPeccancyLastUpdateTime(String key, String lastUpdateTime) {
		if (lastUpdateTime != null) {
			PreferenceUtil.putValue(this, "peccancy_lastupdatetime_" + key,
					lastUpdateTime);
		} else {
			PreferenceUtil.putValue(this, "peccancy_lastupdatetime_" + key, "");
		}
	}

	public String getPeccancyLastUpdateTime(String key) {
		String lastupdatetime = (String) PreferenceUtil.getValue(this,
				"String", "peccancy_lastupdatetime_" + key);
		if (lastupdatetime == null || "".equals(lastupdatetime)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar c = Calendar.getInstance();
			Date d = c.getTime();
			lastupdatetime = sdf.format(d);
		}
		return lastupdatetime;
	}


	private String getMetaDataValue(String name, String defaultValue) {
		String value = getMetaDataValue(name);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	private String getMetaDataValue(String name) {
		Object value = null;
		PackageManager packageManager = getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 128);
			if (applicationInfo != null) {
				if (applicationInfo.metaData != null) {
					value = applicationInfo.metaData.get(name);
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return value != null ? value.toString() : null;
	}


	public static Map<String, CityModuleEntity> moduleMap = new HashMap<String, CityModuleEntity>();
	public static List<CityModuleEntity> moduleList = new ArrayList<CityModuleEntity>();


	public CityModuleEntity getModule(String moduleKey) {
		if (moduleMap == null) {
			return null;
		} else {
			CityModuleEntity module = null;
			if (moduleMap.containsKey(moduleKey)) {
				module = moduleMap.get(moduleKey);
			}else{
				System.out.println("-----hasnomodule----------"+moduleKey+moduleMap.isEmpty());
			}
			return module;
		}
	}

	public String getTotalFee(Context contex, String sharename) {
		String accounts = (String) PreferenceUtil.getValue(this, "String",
				sharename);
		if ("".equals(accounts)) {
			return "";
		}
		String[] accountsList = accounts.split("##");
		float totalFee = 0;
		int nonNumericCount = 0;
		float accountFee = 0;

		List<String> waterList = new ArrayList<String>();
		// a non-numeric water text is only shown when no account has a numeric fee
		boolean isWaterFix = true;
		for (int x = 0; x < accountsList.length; x++) {
			String acc = accountsList[x];
			String fee = "";
			if ("gas_accounts".equals(sharename)) {
				fee = getGasFee(acc);
			} else if ("water_accounts".equals(sharename)) {
				fee = getWaterFee(acc);
				waterList.add(fee);
				if (!"".equals(fee) && PortalInfoUtils.isNumeric(fee)) {
					isWaterFix = false;
				}
			} else if ("elec_accounts".equals(sharename)) {
				fee = getElecFee(acc);
			}

			if (PortalInfoUtils.isNumeric(fee)) {
				accountFee = Float.valueOf(fee);
			} else {
				nonNumericCount++;
				accountFee = 0;
			}
			totalFee += accountFee;
		}
		if ("water_accounts".equals(sharename)) {

			for (int y = 0; y < waterList.size(); y++) {
				String water = waterList.get(y);
				if (!"".equals(water) && !PortalInfoUtils.isNumeric(water)
						&& isWaterFix) {
					System.out.println("--IpApplication-getTotalFee1--"
							+ sharename + "||" + water);

					return water;
				}
			}

		}
		if (nonNumericCount == accountsList.length) {
			accounts = "";
		} else {
			DecimalFormat df = new DecimalFormat("#0.00");
			accounts = df.format(totalFee);
		}
		System.out.println("--IpApplication-getTotalFee--" + sharename + "||"
				+ accounts);
		return accounts;

	}

	public void setAccounts(List<String> aList, String sharename) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < aList.size(); i++) {
			String acc = aList.get(i);
			sb.append(acc).append("##");
		}
		String accounts = "";
		accounts = sb.toString();
		PreferenceUtil.putValue(this, sharename, accounts);

		System.out.println("--IpApplication--setAccounts--");

	}

	public String getGasFee(String account) {
		String gasfee = "";
		if (PreferenceUtil.containsKey(this, "gas_fee_pre_"
				+ account)) {
			gasfee = (String) PreferenceUtil.getValue(this, "String",
					"gas_fee_pre_" + account);
		}
		System.out.println("--IpApplication---getGasFee-account:" + account
				+ "value:" + gasfee);
		return gasfee;
	}

	public String getWaterFee(String account) {
		String waterfee = "";
		if (PreferenceUtil.containsKey(this, "water_fee_pre_"
				+ account)) {
			waterfee = (String) PreferenceUtil.getValue(this, "String",
					"water_fee_pre_" + account);
		}
		System.out.println("--IpApplication---getWaterFee-account:" + account
				+ "value:" + waterfee);
		return waterfee;
	}

	public String getElecFee(String account) {
		String elecfee = "";
		if (PreferenceUtil.containsKey(this, "elec_fee_pre_"
				+ account)) {
			elecfee = (String) PreferenceUtil.getValue(this, "String",
					"elec_fee_pre_" + account);
		}
		System.out.println("--IpApplication---getElecFee-account:" + account
				+ "value:" + elecfee);
		return elecfee;
	}

	public void setWaterFee(String account, String Fee) {
		if (Fee != null) {
			PreferenceUtil.putValue(this, "water_fee_pre_" + account,
					Fee);
		}
		System.out.println("--IpApplication--setWaterFee---account:" + account
				+ "fee:" + Fee);
	}

	public void setElecFee(String account, String Fee) {
		if (Fee != null && !"".equals(Fee)) {
			PreferenceUtil.putValue(this, "elec_fee_pre_" + account,
					Fee);
		}
		System.out.println("--IpApplication--setElecFee---account:" + account
				+ "fee:" + Fee);
	}

	public void setGasFee(String account, String Fee) {
		if (Fee != null && !"".equals(Fee)) {
			PreferenceUtil.putValue(this, "gas_fee_pre_" + account,
					Fee);
		}
		System.out.println("--IpApplication--setGasFee---account:" + account
				+ "fee:" + Fee);
	}


	private JSONObject newVersionObj = null;

	public JSONObject getNewVersionObj() {
		return newVersionObj;
	}

	public void setNewVersionObj(JSONObject newVersionObj) {
		this.newVersionObj = newVersionObj;
	}

	private String adModuleKey;

	public void setAdModuleKey(String moduleKey) {
		this.adModuleKey = moduleKey;
	}

	public String getAdModuleKey() {
		return this.adModuleKey;
	}

	public boolean isAppForeGround() {
		ActivityManager active = (ActivityManager) IpApplication.this
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = IpApplication.this.getApplicationContext()
				.getPackageName();
		List<RunningAppProcessInfo> processes = active.getRunningAppProcesses();

		if (processes == null) {
			return false;
		}

		for (RunningAppProcessInfo process : processes) {
			if (process.processName.equals(packageName)
					&& process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void initLocationService() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(false);
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		LocationDistanceFilter.loadConfig(IpApplication.this);
	}

	public String getNetConfig(String tag) {
		SharedPreferences sp = getSharedPreferences(SHAREDNAME_NETCONFIG,
				MODE_PRIVATE);
		return sp.getString(tag, "");

	}

	public void saveNetConfig(final String key, final String value) {
		try {
			Editor editor = getSharedPreferences(SHAREDNAME_NETCONFIG,
					MODE_PRIVATE).edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isOpenH5Message(String isOpen) {

		if ("1".equals(isOpen)) {
			CityModuleEntity ipModule = IpApplication.getInstance().getModule(
					"cs_xxzx");
			if (ipModule != null) {
				return true;
			}
		}
		return false;
	}

	public void receiveLocation(LatLng point) {
		try {
			try {
				openUrlTimeInterval = Integer.parseInt(configMap.get(
						"openUrlTimeInterval").getValue());
			} catch (Exception e) {
				openUrlTimeInterval = 60;

				e.printStackTrace();
			}

			openUrlRadius = Double.parseDouble(configMap.get("openUrlRadius")
					.getValue());

			openUrllatitude = Double.parseDouble(configMap.get(
					"openUrllatitude").getValue());

			openUrllongitude = Double.parseDouble(configMap.get(
					"openUrllongitude").getValue());

			LatLng center = new LatLng(openUrllatitude, openUrllongitude);

			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordType.GPS);
			converter.coord(center);
			center = converter.convert();

			openUrlAddress = configMap.get("openUrlAddress").getValue();

			double distance = DistanceUtil
					.getDistance(center, point);
			if (distance - openUrlRadius > 0) {
				if (web == null) {
					web = new WebView(this);
				}
				if (openUrlAddress == null || openUrlAddress.equals("")) {
					return;
				}
				if (openUrlAddress.startsWith("http")
						|| openUrlAddress.startsWith("https")) {

					if (lastUrlTime != -1l) {
						if (lastUrlTime + openUrlTimeInterval * 60 * 1000 > System
								.currentTimeMillis()) {
							return;
						}
					}
					lastUrlTime = System.currentTimeMillis();
					String url = "devid=" + getDeviceId_2() + "&userid="
							+ getUserId_2() + "&token="
							+ getSPData(VERIFYTOKEN);
					if (openUrlAddress.contains("?")) {
						web.loadUrl(openUrlAddress + "&" + url);

					} else {
						web.loadUrl(openUrlAddress + "?" + url);
					}

				}
			}

		} catch (Exception e) {
			System.out.println("---------ipapplicationurl---error----"
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	public boolean showAlerts(Context appContext) {
		if (showGpsAlert(appContext)) {
			return true;
		} else {
			if (showNotificationAlert(appContext)) {
				return true;
			}
		}
		return false;
	}

	public boolean showGpsAlert(final Context appContext) {
		if (!isShownGpsAlert) {
			try {
				if ("false"
						.equals(PreferenceStore.getInstance(appContext).get(
								"main_show_gpstip"))) {
					return false;
				}
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
					View view = LayoutInflater.from(IpApplication.this).inflate(
							R.layout.main_gpstip, null);

					final AlertDialog dialog = alert.show();
					dialog.setContentView(view);

					WindowManager.LayoutParams wl = dialog.getWindow()
							.getAttributes();

					wl.gravity = Gravity.BOTTOM;
					wl.width = WindowManager.LayoutParams.FILL_PARENT;
					wl.height = WindowManager.LayoutParams.FILL_PARENT;

					dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
					dialog.getWindow().setAttributes(wl);

					ImageView cancel = (ImageView) dialog
							.findViewById(R.id.main_gpstip_cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							PreferenceStore.getInstance(appContext).put(
									"main_show_gpstip", "false");

							dialog.dismiss();
						}
					});

					ImageView setting = (ImageView) dialog
							.findViewById(R.id.main_gpstip_setting);
					setting.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);

							Intent i = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							appContext.startActivity(i);
							dialog.dismiss();

						}
					});

					isShownGpsAlert = true;
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean showNotificationAlert(final Context appContext) {

		if (!isShownNotificationAlert) {
			try {
				if ("false".equals(PreferenceStore.getInstance(appContext).get(
						"main_show_notificationtip"))) {
					return false;
				}

				if (!NotificationPermissionChecker
						.isNotificationsEnabled(appContext)) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							appContext);
					View view = LayoutInflater.from(IpApplication.this).inflate(
							R.layout.main_notificationtip, null);

					final AlertDialog dialog = alert.show();
					dialog.setContentView(view);

					WindowManager.LayoutParams wl = dialog.getWindow()
							.getAttributes();

					wl.gravity = Gravity.BOTTOM;
					wl.width = WindowManager.LayoutParams.FILL_PARENT;
					wl.height = WindowManager.LayoutParams.FILL_PARENT;

					dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
					dialog.getWindow().setAttributes(wl);

					ImageView cancel = (ImageView) dialog
							.findViewById(R.id.main_notificationtip_cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							PreferenceStore.getInstance(appContext).put(
									"main_show_notificationtip", "false");

							dialog.dismiss();
						}
					});

					ImageView setting = (ImageView) dialog
							.findViewById(R.id.main_notificationtip_setting);
					setting.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							// open this app's system settings page
							try {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.fromParts("package",
										appContext.getPackageName(), null));
								appContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();

						}
					});

					isShownNotificationAlert = true;
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setMenuTypes(String menuStr) {
		PreferenceStore.getInstance(IpApplication.this).save("mynj_moduleArray", menuStr);
	}

	public String getMenuTypes() {
		return PreferenceStore.getInstance(IpApplication.this).load("mynj_moduleArray");
	}

	private Handler mLoginIntentHandler;

	public void intentToMain() {
		if (mLoginIntentHandler != null) {
			mLoginIntentHandler.obtainMessage(IpApplication.MSG_MODULE_UPDAE)
					.sendToTarget();
		}
	}

	public Handler getmLoginIntentHandler() {
		return mLoginIntentHandler;
	}

	public void setmLoginIntentHandler(Handler mLoginIntentHandler) {
		this.mLoginIntentHandler = mLoginIntentHandler;
	}

	public static boolean isRegister;

	public boolean isNightColorMode() {
		System.out.println("-----------isNightColorMode------:"
				+ getResources().getConfiguration().uiMode);
		boolean isNight = (getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
		return isNight;

	}

	public AutofitImageLoader getAutoFitImageLoader() {

		if (autofitImageLoader == null) {
			initImageCache();
		}
		return autofitImageLoader;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	public String getAppName() {
		PackageManager pm = getPackageManager();
		return (String) pm.getApplicationLabel(getApplicationInfo());
	}

	private HashMap<String, String> mOpenModuleExtraMap = new HashMap<String, String>();

	public void setOpenModuleExtraParams(String key, String extraparams) {
		mOpenModuleExtraMap.clear();
		mOpenModuleExtraMap.put(key, extraparams);
	}

	public String getOpenModuleExtraParams(String key) {

		if (key == null || key.equals("")) {
			return "";
		} else {
			String values = mOpenModuleExtraMap.get(key);

			mOpenModuleExtraMap.clear();

			return values;
		}
	}

	public void clearOpenModuleExtraParams() {
		mOpenModuleExtraMap.clear();
	}

}
