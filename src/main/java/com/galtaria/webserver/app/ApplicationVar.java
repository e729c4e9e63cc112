/*
 * Holds per-process session key, product number, location and last position, backed by default
 * SharedPreferences. getInstance returns one lazily built instance whose constructor loads the
 * preferences and creates a location listener. The three string getters fall back to the
 * preferences while their cached value is empty. The listener writes each fix through
 * setLocationinfo.
 */
package com.galtaria.webserver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class ApplicationVar {
	private static ApplicationVar sApplicationVar;
	private Context appContext;
	private SharedPreferences pref;
	private static String sessionKey = "";
	private static String productNo = "";
	private static String location = "";
	private String locationinfo = "";
	public MyLocationListener mMyLocationListener;

	private static final String SESSIONKEY = "bestpay_sessionkey";
	private static final String PRODUCTNO = "bestpay_productno";
	private static final String LOCATION = "bestpay_location";

	/**
	 * Not synchronized; the first caller's context builds the instance.
	 */
	public static ApplicationVar getInstance(Context context) {
		if (sApplicationVar == null) {
			sApplicationVar = new ApplicationVar(context);
		}
		return sApplicationVar;
	}

	public ApplicationVar(Context context) {
		// Only the application context is kept, so the instance holds no Activity.
		this.appContext = context.getApplicationContext();
		onCreate();
	}

	public void onCreate() {
		this.pref = PreferenceManager.getDefaultSharedPreferences(appContext);
		mMyLocationListener = new MyLocationListener();

	}

	public String getSessionkey() {

		// Preferences are read only while the cached key is "", so a value given to setSessionKey
		// is served from memory, and setting "" makes the next call reread the stored key.
		if ("".equals(sessionKey)) {
			sessionKey = pref.getString(SESSIONKEY, "");
		}
		return sessionKey;

	}

	public String getProductno(Context context) {
		if ("".equals(productNo)) {
			productNo = pref.getString(PRODUCTNO, "");
		}
		return productNo;
	}

	public String getLocation(Context context) {
		if ("".equals(location)) {
			location = pref.getString(LOCATION, "");
		}
		return location;
	}

	public String getLocationinfo() {
		return locationinfo;
	}

	public void setLocationinfo(String locationinfo) {
		this.locationinfo = locationinfo;
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(appContext).edit();
		editor.putString("latitudeAndlontitude", locationinfo);
		// commit writes synchronously under the key latitudeAndlontitude.
		editor.commit();
	}

	public void setLocation(String location) {
		// Writes the static field shared by every instance; preferences are left untouched.
		this.location = location;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			locationinfo = location.getLatitude() + "," + location.getLongitude();
			setLocationinfo(location.getLatitude() + "," + location.getLongitude());
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}

		}
	}
}
