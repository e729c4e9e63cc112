/*
 * Singleton wrapper around the Baidu location SDK that starts location requests and, through the
 * default listener, stores the first city and province it receives into SprefsCommon and then
 * stops. LocationInit must run before startLocation, which uses the client, option and preferences
 * it creates; calling startLocation first dereferences a null client. stopLocation does nothing
 * when the client was never created or is not running.
 */
package com.mivaro.mobile.epa.kits.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mivaro.mobile.epa.kits.common.SprefsCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/***定位帮助类***/
@Deprecated
public class BaiduLocationHelper {
    private static BaiduLocationHelper locationHelper;
    private LocationClient mLocationClient = null;
    private LocationClientOption mClientOption = null;
    private SprefsCommon sprefsCommon;
    private Context mContext;
    private BDLocationListener mListener;

    private BaiduLocationHelper() {
    }

    public static BaiduLocationHelper getBaiduLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new BaiduLocationHelper();
        }
        return locationHelper;
    }

    /**
     * 定位服务初始化
     */
    public void LocationInit(Context pContext) {
        mContext = pContext;
        mLocationClient = new LocationClient(mContext);
        mClientOption = new LocationClientOption();
        sprefsCommon = new SprefsCommon(mContext);
    }

    /***定位服务开始***/
    public void startLocation() {
        startLocation(new MyLocationListener());
    }

    public void startLocation(BDLocationListener myLocationListener) {
        //注册监听函数
        if (mListener != null) {
            // Unregisters the previous listener so repeated starts leave only one registered; a
            // null argument falls back to the default listener.
            mLocationClient.unregisterLocationListener(mListener);
        }
        if (myLocationListener == null) {
            mListener = new MyLocationListener();
        } else {
            mListener = myLocationListener;
        }
        mLocationClient.registerLocationListener(mListener);
        mClientOption.setAddrType("all");
        mClientOption.setCoorType("bd09ll");
        mClientOption.setScanSpan(9000);
        mClientOption.disableCache(true);
        mLocationClient.setLocOption(mClientOption);
        mClientOption.setPoiExtraInfo(true);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    /**
     * 将输入流读取为字符串
     */
    public String inputStream2String(InputStream in) throws IOException {
        // Decodes with the platform default charset in 4096-char chunks and leaves the stream open
        // for the caller to close.
        StringBuffer out = new StringBuffer();
        InputStreamReader reader = new InputStreamReader(in);
        char[] b = new char[4096];
        for (int n; (n = reader.read(b)) != -1; ) {
            out.append(b, 0, n);
        }
        return out.toString();
    }

    /***停止定位服务***/
    public void stopLocation() {
        if (null != mLocationClient && mLocationClient.isStarted())
            mLocationClient.stop();
    }

    /***定位监听***/
    class MyLocationListener implements BDLocationListener {
        private MyLocationListener() {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // 请求失败
            if (TextUtils.isEmpty(location.getCity()) || TextUtils.isEmpty(location.getProvince())) {
                return;
            }
            String city = location.getCity();
            String province = location.getProvince();
            // Drops the final character of each name, e.g. 'Abcd' becomes 'Abc'.
            sprefsCommon.setCurrentCity(city.substring(0, city.length() - 1));
            sprefsCommon.setCurrentProvince(province.substring(0, province.length() - 1));
            sprefsCommon.setLocationDate(new Date().getTime());
            // Stopping after the first complete fix ends further updates; the time stored just
            // before is in epoch milliseconds.
            stopLocation();
            FileUtil.setAreaCode(mContext);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
