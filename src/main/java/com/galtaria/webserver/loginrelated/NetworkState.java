/*
 * Reads the device's connection state and rewrites the telephony APN settings so traffic goes
 * through a CTWAP access point, and can later put things back. ChangeNetToWap records the current
 * network type and APN type in the static fields oldnettype and oldapntype, turns WiFi off when
 * needed and asks for mobile data. It then either inserts a CTWAP APN or switches the preferred
 * APN from CTNET to CTWAP. retoreNetState reads those same static fields, so it only restores the
 * earlier state after ChangeNetToWap has run. APN lookups and writes go through the telephony
 * carriers content provider, and mobile data is toggled by reflection on ConnectivityManager.
 */
package com.galtaria.webserver.loginrelated;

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

public class NetworkState {
	private static final int NET_OTHER = -1;
	private static final int NET_3G = 1;
	private static final int NET_WIFI = 2;
	public final static int UNKNOW_NET = 3; // 未知网络
	public final static int WIFI = 2; // WIFI
	public final static int MOBILE = 1; // 移动网络

	
	public final static int UNIWAP =6;//3gwap
	public final static int UNINET =7;//3gnet

	public static final int CMNET = 11;
	public static final int CMWAP = 10;
	
	public static final int WAP_3G = 9; // 3Gwap
	/**
	 * These two values mirror what the state method behind isConnectForNet returns: -1 when there
	 * is no available active network, -2 when the type is neither WiFi nor mobile or the service
	 * is missing.
	 */
	public final static int NONETWORK = -1; // 无网络连接
	public final static int NONETWORK_= -2; // 无网络连接,google系用
	public final static int NOTCONNECT = -99; // 网络连接不可用
	public final static int CONNETED = 99; // 网络连接可用

	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public static String CTWAP = "ctwap";
	public static String CTNET = "ctnet";
	/**
	 * Both start as -1 and an empty string until ChangeNetToWap overwrites them; retoreNetState
	 * reads them.
	 */
	public static int oldnettype = -1;  //旧的网络状态
	public static String oldapntype = "";  //旧的APN类型
	protected static Uri APN_LIST_URI = Uri
			.parse("content://telephony/carriers");

	// 切换到ctwap接入点
	public static boolean ChangeNetToWap(Context context) {
		
		boolean retVal = false;

		oldnettype = GetCurrentNetType(context);  //旧的网络状态
		oldapntype = getApnType(context); //旧的APN类型
		
		// nNetType starts as the network type and is later reused to hold an APN row id.
		int nNetType = GetCurrentNetType(context);
		// When a CTWAP entry already exists and the current APN is not CTNET, nothing is written
		// and the method returns false; the same holds in both switch cases.
		if (nNetType == -1) {
			setMobileNetEnable(context); // 启用3g网络
			if (IsCTWAPExisted(CTWAP, context) == -1) { //是否有ctwap接入点
				nNetType = AddApn(context); //添加ctwap接入点，并设置为当前接入点
				retVal = setDefaultApn(nNetType, context);
			} else {
				if (getApnType(context).equalsIgnoreCase(CTNET)) { //当前接入点是ctnet，改为ctwap
					nNetType = IsCTWAPExisted(CTWAP, context);
					retVal = setDefaultApn(nNetType, context);
			 	}
			}
		}else{
			// GetCurrentNetType only yields MOBILE, WIFI or -1, so these two cases cover every
			// value that reaches this switch.
			switch (nNetType) {
				case WIFI://wifi禁用，启动3g网络，不存在ctwap接入点则添加，当前是ctnet则改为ctwap
					closeWifiNetwork(context);
					setMobileNetEnable(context);
					if (IsCTWAPExisted(CTWAP, context) == -1) {
						nNetType = AddApn(context);
						retVal = setDefaultApn(nNetType, context);
					} else {
						if (getApnType(context).equalsIgnoreCase(CTNET)) {
							nNetType = IsCTWAPExisted(CTWAP, context);
							retVal = setDefaultApn(nNetType, context);
					 	}
					}
					break;
				case MOBILE://不存在ctwap接入点则添加，当前是ctnet则改为ctwap
					if (IsCTWAPExisted(CTWAP, context) == -1) {
						nNetType = AddApn(context);
						retVal = setDefaultApn(nNetType, context);
					} else {
						if (getApnType(context).equalsIgnoreCase(CTNET)) {
							nNetType = IsCTWAPExisted(CTWAP, context);
							retVal = setDefaultApn(nNetType, context);
						}
					}
					break;

			
			}
			
		}

		return retVal;
	}

	/**
	 * 网络可用性判断
	 */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo netWorkinfo[] = {cm.getActiveNetworkInfo()};
            if (netWorkinfo[0] == null) {
                return false;
            }
			if (netWorkinfo[0].isConnected()) {
				return true;
			}
        }
        return false;
    }

	/**
	 * 恢复原来的网络设置
	 */
	public static void retoreNetState(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Restoration only happens when a subscriber ID is available and starts with none of the
		// four listed prefixes; otherwise the method does nothing.
		String subscriberId = telManager.getSubscriberId();
		if (subscriberId != null
				&& (!subscriberId.startsWith("46000")
						&& !subscriberId.startsWith("46001")
						&& !subscriberId.startsWith("46002") && !subscriberId.startsWith("46007"))) {
			// 原先是wifi则重新打开wifi
			if (oldnettype == WIFI) {
				WifiManager WifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// WiFi is re-enabled only when it is fully disabled, not while it is still
				// switching state.
				if (WifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
					WifiManager.setWifiEnabled(true);
			} else {
				// oldapntype holds lower-case ctnet or ctwap from getApnType, or its initial empty
				// string, which falls through to the CTWAP branch.
				if (oldapntype.equalsIgnoreCase(CTNET)) {
					setDefaultApn(IsCTWAPExisted(CTNET, context), context);
				} else {
					setDefaultApn(IsCTWAPExisted(CTWAP, context), context);
				}
			}
		}

	}

	/**
	 * 设置默认的APN
	 * 
	 * @return 是否设置成功
	 */
	public static boolean setDefaultApn(int id,Context context) {
		boolean res = false;
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// The preferred-APN row is pointed at the given _id, and success is judged by whether the
		// follow-up query finds a row with that _id.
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

	/**
	 * 辨别当前是哪一个WAP类型，直接通过设置里面的APN项来获取。
	 * 
	 * @return ctnet 或 ctwap，无法判断时为 "CTNET"
	 */
	public static String getApnType(Context context) {
		// The fallback is upper-case "CTNET" while matches return the lower-case constants;
		// callers compare with equalsIgnoreCase, so both read as CTNET.
		String apnName = "CTNET";
		Cursor c = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			// A null cursor, an empty result or a null user column throws on the next lines and
			// lands in the catch, which gives the default.
			c = resolver.query(PREFERRED_APN_URI, null, null, null, null);
			c.moveToFirst();
			String user = c.getString(c.getColumnIndex("user"));

			if (user.startsWith(CTNET)) {
				apnName = CTNET;
			} else if (user.startsWith(CTWAP)) {
				apnName = CTWAP;
			}

		} catch (Exception e) {

			apnName = "CTNET";

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return apnName;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return MOBILE、WIFI，其它为 -1
	 */
	public static int GetCurrentNetType(Context context) {
		int currentNetType = -1;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager != null) {
			NetworkInfo nInfo = cManager.getActiveNetworkInfo();
			if (nInfo != null) {
				nInfo.getType();
				// Only the active network counts; any type other than mobile or WiFi, and a
				// missing active network, leave the -1 default.
				if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					currentNetType = MOBILE;
				} else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					currentNetType = WIFI;
				}
			}
		}
		return currentNetType;
	}

	/**
	 * 关闭wifi网络
	 * 
	 * @param context
	 */
	public static void closeWifiNetwork(Context context) {
		WifiManager WifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled(false) is called only while WiFi is fully enabled; transitional states
		// are left alone.
		if (WifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			WifiManager.setWifiEnabled(false);
		}
	}



	/**
	 * 查找ctwap接入点
	 * 
	 * @return 接入点id，不存在时为 -1
	 */
	public static int IsCTWAPExisted(String aspn, Context context) {
		// The first query looks only at rows whose current column is set; when it yields a null
		// cursor or no rows, the whole table is scanned instead. A row matches when its user
		// column starts with aspn and its type contains default, for example aspn "ctwap" with
		// type "default,mms", and the first match's _id is returned.
		Cursor c = context.getContentResolver().query(APN_LIST_URI, null,
				"current is not null", null, null);
		Cursor ctwapCursor = null;
		try {
			if (c != null&&c.getCount()>0) {
				while (c.moveToNext()) {
					String msg = c
							.getString(c.getColumnIndex("user"));
					if (msg != null && !"".equals(msg) && msg.startsWith(aspn)
							&& c.getString(c.getColumnIndex("type")).contains("default")) {
						// Returning from inside try still runs the finally block, so both cursors
						// are closed on every path.
						return Integer.valueOf(c.getString(c.getColumnIndex("_id")));
					}
				}

			} else {
				ctwapCursor = context.getContentResolver().query(
						APN_LIST_URI, null, null, null, null);
				while (ctwapCursor != null && ctwapCursor.moveToNext()) {
					String msg = ctwapCursor
							.getString(ctwapCursor.getColumnIndex("user"));
					if (msg != null && !"".equals(msg) && msg.startsWith(aspn)
							&& ctwapCursor.getString(ctwapCursor.getColumnIndex("type")).contains("default")) {
						return Integer.valueOf(ctwapCursor.getString(ctwapCursor.getColumnIndex("_id")));
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (ctwapCursor != null) {
				ctwapCursor.close();
			}
		}
		return -1;
	}

	/**
	 * 添加CTWAP接入点
	 * 
	 * @return 新接入点的id，失败时为 -1
	 * **/
	public static int AddApn(Context context) {
		Uri uri = Uri.parse("content://telephony/carriers");
		ContentResolver myCR = context.getContentResolver();
		// Stays -1 when the insert returns null or throws SQLException, the same value
		// IsCTWAPExisted uses for not found.
		short OtherNetID = -1;
		Cursor c = null;
		ContentValues values = new ContentValues();
		// The row is marked current, typed default,mms and given a user value starting with ctwap,
		// which is what IsCTWAPExisted's first query needs to find it later.
		values.put("name", "ctwap_bestpay_china");
		values.put("numeric", "46003");
		values.put("mcc", "460");
		values.put("mnc", "03");
		values.put("apn", "ctwap_bestpay_china");
		values.put("user", "ctwap@mycdma.cn");
		values.put("server", "");
		values.put("password", "vnet.mobi");
		values.put("proxy", "10.0.0.200");
		values.put("port", "80");
		values.put("mmsproxy", "10.0.0.200");
		values.put("mmsport", "80");
		values.put("mmsprotocol", "80");
		values.put("mmsc", "http://mmsc.vnet.mobi");
		values.put("authtype", "-1");
		values.put("type", "default,mms");
		values.put("current", "1");
		try {

			Uri aUri = myCR.insert(uri, values);
			if (aUri != null) {
				c = myCR.query(aUri, null, null, null, null);
				int nColId = c.getColumnIndex("_id");

				c.moveToFirst();
				OtherNetID = c.getShort(nColId);

			}
		} catch (SQLException ex) {

			Log.d("", ex.getMessage());
		}
		if (c != null) {
			c.close();
		}

		return OtherNetID;
	}

	/** 是否有可用的网络连接 **/
	public static boolean isConnectForNet(Context context) {
		// The positive results are WIFI (2) and MOBILE (1); -1 and -2 both mean no usable
		// connection.
		return getState_Bestpay(context) > 0;
	}
	
	public static int getState_Bestpay(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info[] = { cm.getActiveNetworkInfo() };
			// This tests isAvailable rather than the isConnected used by isNetworkAvailable, so
			// the two methods can disagree for the same network.
			if (info[0] == null || !info[0].isAvailable()) {
				return -1;
			}
			Log.d("State","XYZ_NetInfo_netWork:" + info[0].getExtraInfo() + "|"
							+ info[0].getTypeName());

			// Exact WIFI or MOBILE names match case-insensitively; after that, any name containing
			// MOBILE or mobile also counts as mobile, and everything else falls through to -2.
			if ("WIFI".equalsIgnoreCase(info[0].getTypeName())) {
				return WIFI;
			} else if ("MOBILE".equalsIgnoreCase(info[0].getTypeName())) {
				return MOBILE;
			}else if(info[0].getTypeName().contains("MOBILE") || info[0].getTypeName().contains("mobile")){
				return MOBILE;
			}
		}
		return -2;
	}

	public static void setMobileNetEnable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			boolean enabled = true;
			// Mobile data is switched on only when the getter reports it off; a reflection
			// failure, such as a missing method, is caught and printed.
			if (!NetworkState.invokeMethod("getMobileDataEnabled", null, context)) {
				NetworkState.invokeBooleanArgMethod("setMobileDataEnabled", enabled, context);//打开移动数据
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static boolean invokeMethod(String methodName, Object[] paramValues, Context context) throws Exception {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With null paramValues the lookup is for a no-argument method; otherwise the single
		// parameter type is the array's own class. The result is cast to Boolean, so the target
		// must return a boolean.
		Method mComparedMethod = mConnectivityManager.getClass().getMethod(
				methodName, paramValues != null ? new Class[] {
		paramValues.getClass() } : null);
		return (Boolean) mComparedMethod.invoke(mConnectivityManager, paramValues);
	}

	public static Object invokeBooleanArgMethod(String methodName,
			boolean paramValue,  Context context) throws Exception {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks up a public method taking one primitive boolean; invoke autoboxes the value passed
		// in.
		Method mComparedMethod = mConnectivityManager.getClass().getMethod(
				methodName, boolean.class);
		
		return mComparedMethod.invoke(mConnectivityManager, paramValue);
	}
}
