/*
 * Wraps the Baidu location client to get a city-level fix and publish it. The constructor prepares
 * the client options once, and init(Context) builds a fresh client bound to those options and a
 * result callback. startLocation then starts that client. The callback either copies city,
 * province and coordinates into CityLocationStore and the listener and stops the client, or
 * reports failure. init must run before startLocation, because start does nothing while no client
 * exists.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy;

public class BaiduLocationManager {

    private static BaiduLocationManager instance;
    private LocationClient locationClient;
    private LocationClientOption clientOption;
    private RiskInfoProxy.BaiduLocationListener listener;

    private String province;
    private String city;
    private double latitude;
    private double longitude;

    /**
     * Options are built once and reused by every client that init creates; if any setter throws,
     * clientOption stays null and init returns without creating a client.
     */
    private BaiduLocationManager() {
        locationClient = null;
        clientOption = null;

        try {
            clientOption = new LocationClientOption();
            clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            clientOption.setIsNeedAddress(true);
            clientOption.setOpenGps(true);
            clientOption.setCoorType("bd09ll");
            // The scan span is in milliseconds; a good fix stops the client, so repeated scans
            // continue only while results keep failing.
            clientOption.setScanSpan(9000);
            clientOption.disableCache(true);
            clientOption.setIgnoreKillProcess(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public static BaiduLocationManager getInstance() {
        if (instance == null) {
            synchronized (BaiduLocationManager.class) {
                if (instance == null) {
                    instance = new BaiduLocationManager();
                }
            }
        }

        return instance;
    }

    /**
     * The store gets the context first so its setCity can persist and broadcast; stopping the old
     * client before replacing it keeps a second init from leaving an earlier client running.
     */
    public void init(Context context) {
        if (context == null || clientOption == null) {
            return;
        }
        CityLocationStore.getInstance().setContext(context);
        stopLocation();
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (null == location) {
                    if (listener != null) {
                        listener.fail();
                    }

                    return;
                }

                StringBuffer sb = new StringBuffer();
                // A fix counts only when its type is GPS, network or offline and both city and
                // province are non-empty; a GPS fix without an address, for example, falls through
                // to the failure path with an empty description.
                if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                    if (!TextUtils.isEmpty(location.getCity()) && !TextUtils.isEmpty(location.getProvince())) {
                        String cityTemp = location.getCity();
                        String cityCode = location.getCityCode();
                        String provinceTemp = location.getProvince();
                        double latitudeTemp = location.getLatitude();
                        double longitudeTemp = location.getLongitude();

                        city = cityTemp;
                        province = provinceTemp;
                        latitude = latitudeTemp;
                        longitude = longitudeTemp;
                        // Pushing into the store lets other code read the location without this
                        // manager, and setCity there also persists the city and broadcasts when it
                        // changes.
                        CityLocationStore locationStore = CityLocationStore.getInstance();
                        locationStore.setCity(city);
                        locationStore.setCityCode(cityCode);
                        locationStore.setProvince(province);
                        locationStore.setLatitude(latitude);
                        locationStore.setLongitude(longitude);
                        LogUtils.e("BaiduLocation", city + "/" + provinceTemp + "/" + latitudeTemp + "/" + longitudeTemp);
                        if (listener != null) {
                            listener.success(location);
                        }

                        // Stopping after the first good fix gives at most one success per
                        // startLocation; call startLocation again for a fresh fix.
                        stopLocation();
                        return;
                    }
                }

                // Only three error types get a description; any other type logs an empty string
                // before failing.
                if (location.getLocType() == BDLocation.TypeServerError) {
                    sb.append("\ndescribe : ");
                    sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                    sb.append("\ndescribe : ");
                    sb.append("网络不通导致定位失败，请检查网络是否通畅");
                } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                    sb.append("\ndescribe : ");
                    sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                }

                LogUtils.e("BaiduLocation", sb.toString());
                if (listener != null) {
                    listener.fail();
                }
            }
        });
        locationClient.setLocOption(clientOption);
    }

    /**
     * The isStarted check turns repeat calls into no-ops; requestLocation asks for a fix right
     * after start.
     */
    public void startLocation() {
        if (locationClient != null && !locationClient.isStarted()) {
            locationClient.start();
            locationClient.requestLocation();
        }
    }

    public void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    /**
     * The callback reads this field on each result, so the listener can be set or replaced before
     * or after init.
     */
    public void setListener(RiskInfoProxy.BaiduLocationListener listener) {
        this.listener = listener;
    }

}
