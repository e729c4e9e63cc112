/*
 * Decides whether a new map position counts as a change, using a metre threshold and a stored
 * reference point, both static and shared by all callers. loadConfig reads the threshold and an
 * upload flag from PreferenceStore.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

/**
 * 
 * 传入位置信息过滤类，根据设置的距离进行过滤
 */
public final class LocationDistanceFilter {
	/**
	 * 距离设置以米单位
	 */
	private static int distanceThreshold = 20;

	private static LatLng lastLocation;
	/* 时间记录 */
	private static long lastUpdateTime;

	private static String infoUploadsFlag;

	public static void setInfoUploadsFlag(String info) {
		infoUploadsFlag = info;
	}

	public static void setDistanceThreshold(String distanceThreshold_) {
		// 设置距离变更
		try {
			// A null or non-numeric value leaves the previous threshold in place.
			distanceThreshold = Integer.parseInt(distanceThreshold_);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查位置变化
	 */
	public static boolean checkLocationChanged(LatLng latLng2) {
		boolean flag = false;
		if (lastLocation != null) {
			// A threshold of zero or less accepts every fix.
			if (distanceThreshold > 0) {
				double distance = DistanceUtil.getDistance(latLng2,
						lastLocation);
				// The reference moves only on accepted fixes, so distance is measured from the
				// last accepted point: with 20 m, two 15 m steps in a line give 15 (rejected) then
				// 30 (accepted).
				if (distance < distanceThreshold) {
					flag = false;
				} else {
					flag = true;
					lastLocation = latLng2;
					lastUpdateTime = System.currentTimeMillis();
				}
			} else {
				// 未设置距离过滤条件，所有变更均为有效
				flag = true;
				lastLocation = latLng2;
				lastUpdateTime = System.currentTimeMillis();
			}
		} else {
			// 第一次定位
			flag = true;
			lastLocation = latLng2;
			lastUpdateTime = System.currentTimeMillis();
		}

		return flag;
	}

	public static String getInfoUploadsFlag() {
		return infoUploadsFlag;
	}

	/**
	 * 获取参数点位距离配置
	 */
	public static void loadConfig(Context context) {
		try {
			String distance = PreferenceStore.getInstance(context).getString(
					"positionDistance");
			setDistanceThreshold(distance);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String infoFlag = PreferenceStore.getInstance(context).getString(
					"createInfoUploadsFlag");
			infoUploadsFlag = infoFlag;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
