/*
 * Process-wide store for the last located city, city code, province and coordinates. Only the city
 * is also persisted, in the private "city_sprefs" preferences under "loc_city", and only once a
 * context has been supplied. Without a context, every value lives in memory. Changing the city to
 * a new non-null value sends a local "citychanged" broadcast.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class CityLocationStore {
	private String city;
	private String cityCode;
	private String province;
	private Context context;
	private double latitude;
	private double longitude;
	private static volatile CityLocationStore instance;
	private CityLocationStore() {
		
	}
	public static CityLocationStore getInstance(){
		if(instance == null){
			synchronized(CityLocationStore.class){
				if(instance == null){
					instance = new CityLocationStore();
				}
			}
		}
		return instance;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	/**
	 * Reconciles memory and disk: an empty in-memory city is filled from disk, as after a restart,
	 * while a non-empty one that differs from disk overwrites the disk copy.
	 */
	public String getCity(){
		if(context != null){
			SharedPreferences sharedPrefs = context.getSharedPreferences("city_sprefs", Context.MODE_PRIVATE);
			String cityFromDisk = sharedPrefs.getString("loc_city", "");
			if(TextUtils.isEmpty(city)){
				city = cityFromDisk;
			}else{
				if(!cityFromDisk.equals(city)){
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("loc_city", city);
					editor.commit();
				}
			}
			
		}
		if(TextUtils.isEmpty(city)){
			return "";
		}
		return city;
	}
	
	/**
	 * Reads memory only, so after a restart it returns "" until getCity or setCity has run.
	 */
	public String getCachedCity(){
		if(TextUtils.isEmpty(city)){
			return "";
		}
		return city;
	}
	
	public void setCity(String city){
		if(context != null){
			SharedPreferences sharedPrefs = context.getSharedPreferences("city_sprefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("loc_city", city);
			editor.commit();
		}

		// The comparison must run before the field is assigned below; assigning first would make
		// every call look unchanged and suppress the broadcast.
		if(city != null && !city.equals(this.city) && context != null){
			Intent intent = new Intent("com.mivaro.mobile.epa.riskinfo.citychanged");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		this.city = city;
	}
	
	public String getCityCode(){
		if(TextUtils.isEmpty(cityCode)){
			return "";
		}
		return cityCode;
	}
	
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getProvince() {
		if(TextUtils.isEmpty(province)){
			return "";
		}
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	
	/**
	 * Latitude and longitude stay 0.0 until a fix sets them.
	 */
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	
}
