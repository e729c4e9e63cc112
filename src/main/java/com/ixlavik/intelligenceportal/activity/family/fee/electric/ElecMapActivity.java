/*
 * Shows electricity payment places as markers on a Baidu map along with the user's own position,
 * and pops up a place's name, address and phone number when its marker is tapped. initView sets up
 * the popup view, starts a location client that reports every 5 seconds, centers the map on a
 * fixed point and sends request 2940 for the place list. Location fixes arrive in
 * MyLocationListenner and the place list arrives in setDataPlaceList. Whichever arrives second
 * zooms the map to the user at level 14, after which isFirstLoc stays false. Fixes received while
 * isFirstLoc is still true also send the position with request 2708.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerFeePlaceItem;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerFeePlaceList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电费缴费点在地图上的显示
 *
 */
public class ElecMapActivity extends BaseActivity implements View.OnClickListener {

    private TextView textTitle;
    private RelativeLayout btnLeft;
    /**
     * Fixed starting center for the map at zoom 12, kept until a fix and the place list are both
     * in.
     */
    LatLng llInit;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private RequestSender http;
    /**
     * True until the map has zoomed to the user once; it is cleared only when both a fix and the
     * place list are present.
     */
    private boolean isFirstLoc = true;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Marker icons are created once when the activity is built and reused for every place marker
     * and for the location layer.
     */
    private BitmapDescriptor mMarkerPoint = BitmapDescriptorFactory.fromResource(R.drawable.electric_payplaceicon);
    private BitmapDescriptor mMarkerMyLocation = BitmapDescriptorFactory.fromResource(R.drawable.map_my_loc);
    private PowerFeePlaceList placeList = null;
    private List<PowerFeePlaceItem> feePlaceList = null;
    private View pointPupView;
    private TextView textPupTel;
    private TextView textPupGoto;
    private TextView textPupAdd;
    private TextView textPupTit;
    /**
     * Fix stored while isFirstLoc is true; setDataPlaceList reads it to decide whether it can do
     * the initial zoom.
     */
    private LatLng curLoc = null;
    private InfoWindow mInfoWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electric_map);
        initView();
    }

    private void initView() {
        // One popup view is inflated and reused for every marker; its texts are overwritten on
        // each tap.
        pointPupView = LayoutInflater.from(this).inflate(R.layout.electric_map_popup, null);
        textPupTit = (TextView) pointPupView.findViewById(R.id.popup_title);
        textPupAdd = (TextView) pointPupView.findViewById(R.id.popup_address);
        textPupTel = (TextView) pointPupView.findViewById(R.id.popup_phone);
        textPupGoto = (TextView) pointPupView.findViewById(R.id.popup_goto);
        http = new RequestSender(this, mHandler);
        llInit = new LatLng(32.079022, 118.803945);

        mMapView = (MapView) findViewById(R.id.bmapsview);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText("电费查询");
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        mBaiduMap = mMapView.getMap();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll asks for coordinates in the same system the map draws in, so fixes go straight
        // into MyLocationData and LatLng.
        option.setCoorType("bd09ll");
        // A fix arrives every 5000 ms; after the first zoom each fix only moves the location
        // marker.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, mMarkerMyLocation));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(llInit.latitude,llInit.longitude), 12.0f));
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi arg0) {
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // setDataPlaceList gives each marker its list index as zIndex, so the z-index
                // finds the place; for example, the third marker has zIndex 2 and reads
                // feePlaceList.get(2).
                int index = marker.getZIndex();
                PowerFeePlaceItem item = feePlaceList.get(index);
                LatLng position = marker.getPosition();
                textPupTit.setText(item.getPlaceName());
                textPupAdd.setText("地址:" + item.getAddress());
                textPupTel.setText("联系电话:" + item.getPhoneNumber());
                textPupTel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						Toast.makeText(ElecMapActivity.this, "点击", Toast.LENGTH_SHORT).show();
					}
				});
                
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                    }
                };
                // fromView turns the popup into a bitmap at this moment, so its texts must be set
                // before this line; the window is shifted vertically by -47 pixels from the marker
                // point.
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(pointPupView),position, -47, listener);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
                mBaiduMap.showInfoWindow(mInfoWindow);
                // Returning false reports the marker click as not consumed.
                return false;
            }
        });
        sendMapPointRequest();
    }

    private void sendMapPointRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent encrypted with no parameters; the reply arrives in onPostHandle.
        http.sendEncryptedRequest(2940, params);
    }

    @Override
    public void onPostHandle(int requestCode, Object obj, boolean sucess,
            int errorCode) {
        super.onPostHandle(requestCode, obj, sucess, errorCode);
        if (sucess) {
            if (requestCode == 2940) {
                setDataPlaceList(obj);
            }
        } else {
            // Any failed request, including 2940 and 2708, shows the network error for its code.
            ReservationUtil.showNetWorkError(this, errorCode);
        }
    }


    private void setDataPlaceList(Object obj) {
        if(obj == null){
            return;
        }
        // Once placeList is non-null, the location listener can do the initial zoom if the list
        // arrived before any fix.
        placeList = (PowerFeePlaceList) obj;
        feePlaceList = placeList.getPowerFeePlaceList();
        try{
            // Clearing first keeps markers from an earlier reply from piling up; an exception here
            // is printed and the markers are still added.
            mBaiduMap.clear();
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        for (int i = 0; i < feePlaceList.size(); i++) {
            PowerFeePlaceItem item = feePlaceList.get(i);
            // Latitude and longitude come as strings; a value that is not a number makes
            // parseDouble throw NumberFormatException, and no further markers are added.
            LatLng point = new LatLng(Double.parseDouble(item.getLatitude()),
                    Double.parseDouble(item.getLongitude()));
            MarkerOptions ooPoint = new MarkerOptions().position(point)
                    .icon(mMarkerPoint).zIndex(i);
            mBaiduMap.addOverlay(ooPoint);
        }
        // If a fix came before the list, curLoc is already set and the zoom happens here; if no
        // fix has come yet, the listener zooms on its next fix.
        if (isFirstLoc && curLoc != null) {
            isFirstLoc = false;
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(curLoc, 14.0f));
        }
    }
    
    /**
     * Reports the user's position, with a fixed module key, as encrypted request 2708.
     */
    private void sendCreateInfoUpload(String latitude, String longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("latitude",latitude);
        params.put("longitude",longitude); 
        params.put("moudlekey", "jiadfcx");
        http.sendEncryptedRequest(2708, params);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if(v.getId() == R.id.btn_left){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The location client is stopped before the map view is destroyed, so no later fix calls
        // into a destroyed map.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }
    
    class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // While isFirstLoc is true, each fix is uploaded and stored in curLoc. For example, a
            // fix at 0 s with no list keeps the flag and sends 2708. If the list then arrives at 3
            // s, setDataPlaceList zooms and clears the flag, so the fix at 5 s only updates the
            // marker.
            if (isFirstLoc) {
                sendCreateInfoUpload("" + location.getLatitude(), "" + location.getLongitude());
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                curLoc = new LatLng(location.getLatitude(), location.getLongitude());

                if(placeList != null){
                    isFirstLoc = false;
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newLatLngZoom(curLoc, 14.0f));
                }
            } else {
                // After the initial zoom, fixes only move the location marker and the map is not
                // re-centered.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
            }
        }
    }
}
