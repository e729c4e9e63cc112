package com.galtaria.webserver.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/*
 * 获取网络状态 并将网络切成wap
 * 
 */
public class NetworkState {

	/**
	 * The content:// style URL for the table that holds the current APN
	 * settings
	 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	public static final int MOBILE = 0x00000001;
	public static final int NONETWORK = -1;
	public static final int NONETWORK_ = -2;
	public static final int NOTCONNECT = -99;
	public static final int CONNETED = 99;
	public static final int WIFI = 0x00000002;

	private static final int NET_3G = 1;
	private static final int NET_WIFI = 2;
	private static final int NET_OTHER = -1;
	public static final int UNKNOW_NET = 3;

	public static final int UNIWAP = 6;
	public static final int UNINET = 7;
	public static final int WAP_3G = 9;
	public static final int CMWAP = 10;
	public static final int CMNET = 11;

	public static String CTWAP = "ctwap";
	public static String CTNET = "ctnet";

	public static int oldnettype = -1;
	public static String oldapntype = "";

	public static boolean ChangeNetToWap(Context context) {
		oldnettype = GetCurrentNetType(context);
		oldapntype = getApnType(context);
		int currentNetType = GetCurrentNetType(context);
		switch (currentNetType) {

		case MOBILE: {

			int ctwapId = IsCTWAPExisted(CTWAP, context);

			if (ctwapId != -1) {

				if (getApnType(context).equalsIgnoreCase(CTNET)) {
					return setDefaultApn(ctwapId, context);
				} else {
					return false;
				}

			} else {
				int id = AddApn(context);
				return setDefaultApn(id, context);
			}
		}

		case WIFI: {

			closeWifiNetwork(context);
			setMobileNetEnable(context);

			int ctwapId = IsCTWAPExisted(CTWAP, context);

			if (ctwapId != -1) {

				if (getApnType(context).equalsIgnoreCase(CTNET)) {
					return setDefaultApn(ctwapId, context);
				} else {
					return false;
				}

			} else {
				int id = AddApn(context);
				return setDefaultApn(id, context);
			}


		}

		case -1:

			setMobileNetEnable(context);

			int ctwapId = IsCTWAPExisted(CTWAP, context);

			if (ctwapId == -1) {
				int id = AddApn(context);
				return setDefaultApn(id, context);
			} else {
				if (getApnType(context).equalsIgnoreCase(CTNET)) {
					return setDefaultApn(ctwapId, context);

				} else {
					return false;
				}
			}

		default:
			return false;
		}

	}

	public static boolean isNetworkAvailable(Context c) {

		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) {

			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni == null) {
			return false;
		}

		if (ni.isConnected()) {
			return true;
		}
		return false;

	}

	/**
	 * 清空wap 恢复网络状态
	 * 
	 * 
	 */
	public static void retoreNetState(Context context) {

		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String iNumeric = manager.getSubscriberId();

		if (iNumeric != null) {
			if (iNumeric.startsWith("46000") || iNumeric.startsWith("46001")
					|| iNumeric.startsWith("46002")
					|| iNumeric.startsWith("46007")) {

			} else {
				if (oldnettype == WIFI) {
					WifiManager wm = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);

					int wstate = wm.getWifiState();
					if (wstate == WifiManager.WIFI_STATE_DISABLED) {
						wm.setWifiEnabled(true); 
					}

				} else {
					if (oldapntype.equalsIgnoreCase(CTNET)) 
					{

						int ctnetId = IsCTWAPExisted(CTNET, context);

						setDefaultApn(ctnetId, context);

					} else {

						int ctwapId = IsCTWAPExisted(CTWAP, context);

						setDefaultApn(ctwapId, context);
					}

				}
			}

		}
	}

	public static boolean setDefaultApn(int id, Context context) {

		boolean res = false;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		try {
			resolver.update(PREFERRED_APN_URI, values, null, null);
			Cursor c = resolver.query(PREFERRED_APN_URI, new String[] { "name",
					"apn" }, "_id=" + id, null, null);

			if (c != null) {
				res = c.getCount() > 0;
				c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	protected static Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");

	public static String getApnType(Context context) {
		String apnName = "CTNET";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					PREFERRED_APN_URI, null, null, null, null);
			cursor.moveToFirst();
			String user = cursor.getString(cursor.getColumnIndex("user"));
			if (user.startsWith(CTNET)) {
				apnName = CTNET;
			} else if (user.startsWith(CTWAP)) {
				apnName = CTWAP;
			}

		} catch (Exception e) {
			// 查询失败时使用默认类型
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return apnName;
	}

	/* 网络变换 */
	public static int GetCurrentNetType(Context context) {

		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivity != null) {
			NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				mNetworkInfo.getType();
				if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					return MOBILE;
				} else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return WIFI;
				}
			}
		}
		return -1;

	}

	/* 网络变换 结束 */

	/** 禁用Wifi */
	public static void closeWifiNetwork(Context mContext) {
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			wm.setWifiEnabled(false);
		}
	}

	/*
	 * 检测是否存在ctwap 如果存在几个ctwap 则用第一个ctwap.
	 */
	public static int IsCTWAPExisted(String TypeName, Context context) {  

		Cursor cursor = context.getContentResolver().query(APN_LIST_URI, null,
				"current is not null", null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (true) {
				String user = cursor.getString(cursor.getColumnIndex("user"));

				if (user != null && !"".equals(user)) {

					if (user.startsWith(TypeName)) {

						String APNType = cursor.getString(cursor
								.getColumnIndex("type"));
						if (APNType.contains(APN_TYPE_DEFAULT)) {
							int apnId = Integer.valueOf(cursor.getString(cursor
									.getColumnIndex("_id")));
							cursor.close();
							return apnId;
						}

					}
				}

				if (!cursor.moveToNext()) {

					break;
				}
			}
			cursor.close();
		} else {
			if (cursor != null)
				cursor.close();
			Cursor cursor1 = context.getContentResolver().query(APN_LIST_URI,
					null, null, null, null);
			while (cursor1 != null && cursor1.moveToNext()) {
				String user = cursor1.getString(cursor1.getColumnIndex("user"));

				if (user != null && !"".equals(user)) {

					if (user.startsWith(TypeName)) {

						String APNType = cursor1.getString(cursor1
								.getColumnIndex("type"));
						if (APNType.contains(APN_TYPE_DEFAULT)) {
							int apnId = Integer.valueOf(cursor1.getString(cursor1
									.getColumnIndex("_id")));
							cursor1.close();
							return apnId;
						}

					}
				}
			}
			if (cursor1 != null)
				cursor1.close();
		}

		return -1;
	}

	private static final String APN_TYPE_DEFAULT = "default";

	public static int AddApn(Context context) {

		int id = -1;

		String NAME = "ctwap_bestpay_china";

		String APN = "ctwap_bestpay_china";

		String MCC = "460";

		String MNC = "03";

		String userName = "ctwap@mycdma.cn";
		String passWord = "vnet.mobi";

		String PROXY = "10.0.0.200";
		String PORT = "80";
		String MMSPROXY = "10.0.0.200";
		String MMSPORT = "80";
		String MMSPROTOCOL = "80";
		String mmsc = "http://mmsc.vnet.mobi";
		String url = "content://telephony/carriers";
		Uri uri = Uri.parse(url);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", NAME);
		values.put("numeric", "46003");
		values.put("mcc", MCC);
		values.put("mnc", MNC);
		values.put("apn", APN);
		values.put("user", userName);
		values.put("server", "");
		values.put("password", passWord);
		values.put("proxy", PROXY);
		values.put("port", PORT);
		values.put("mmsproxy", MMSPROXY);
		values.put("mmsport", MMSPORT);
		values.put("mmsprotocol", MMSPROTOCOL);
		values.put("mmsc", mmsc);
		values.put("authtype", "-1");
		values.put("type", APN_TYPE_DEFAULT + ",mms");
		values.put("current", "1");
		Cursor c = null;
		try {
			Uri newRow = resolver.insert(uri, values);

			if (newRow != null) {
				c = resolver.query(newRow, null, null, null, null);
				int idIndex = c.getColumnIndex("_id");
				c.moveToFirst();
				id = c.getShort(idIndex);
			}
		} catch (SQLException e) {
			e.getMessage();

		}
		if (c != null)
			c.close();

		return id;
	}

	public static boolean isConnectForNet(Context ctx) {
		return getState_Bestpay(ctx) > 0;
	}

	/**
	 * 获取网络连接方式
	 * 
	 * @param ctx
	 * @return 返回-1时，无网络可用，返回-2时，2G网络不可用，返回1，3G网络可用，返回2WIFI可用
	 */
	public static int getState_Bestpay(Context ctx) {
		int netWorkType = -2;

		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				if ("WIFI".equalsIgnoreCase(info.getTypeName())) {

					netWorkType = 2;
				} else if ("MOBILE".equalsIgnoreCase(info.getTypeName())) {
					netWorkType = 1;
				} else {

					if (info.getTypeName().contains("MOBILE")
							|| info.getTypeName().contains("mobile")) {

						netWorkType = 1;
					}
				}
			} else {
				netWorkType = -1;
			}
		}

		return netWorkType;
	}

	public static void setMobileNetEnable(Context context) {
		try {

			if (!invokeMethod("getMobileDataEnabled", null, context))
				invokeBooleanArgMethod("setMobileDataEnabled", true, context);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Object invokeBooleanArgMethod(String methodName,
			boolean value, Context context) throws Exception {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class managerClass = connectivityManager.getClass();
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = Boolean.TYPE;
		Method method = managerClass.getMethod(methodName, parameterTypes);

		return method.invoke(connectivityManager, value);

	}

	public static boolean invokeMethod(String methodName, Object[] args, Context context) throws Exception {  
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class managerClass = connectivityManager.getClass();
		Class[] parameterTypes = null;
		if (args != null) {
			parameterTypes = new Class[1];
			parameterTypes[0] = args.getClass();
		}
		Method method = managerClass.getMethod(methodName, parameterTypes);
		return (Boolean) method.invoke(connectivityManager, args);

	}
}
