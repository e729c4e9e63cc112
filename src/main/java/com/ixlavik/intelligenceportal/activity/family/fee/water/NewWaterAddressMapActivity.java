/*
 * Shows one map position passed in through the launching Intent. onCreate reads the Latitude,
 * Longitude and strTilte extras, then initRes sets the title and back button and calls
 * initOverlay. initOverlay zooms to level 14, adds a marker with a bitmap icon and centres the map
 * on the point. The MapView receives pause, resume and destroy calls so that it follows the
 * activity's lifecycle. onDestroy recycles the marker bitmap and calls
 * PortalInfoUtils.setEnabled(true).
 */
package com.ixlavik.intelligenceportal.activity.family.fee.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

/**
 * 在地图上标出传入的经纬度位置
 * 
 */
public class NewWaterAddressMapActivity extends BaseActivity implements View.OnClickListener {

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    
    private RelativeLayout btn_left;
    private TextView text_title;
    
    private double latitude;
    private double longitude;
    private String strTilte;
    
    private Marker mMarkerA;
    
    private BitmapDescriptor markerIcon;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_address_map);
        
        Intent intent = getIntent();
        // If an extra is missing, its coordinate falls back to 0.0 and the marker is placed at
        // (0,0) with no error; the float literal widens to double.
        latitude = intent.getDoubleExtra("Latitude", 0.0f);
        longitude = intent.getDoubleExtra("Longitude", 0.0f);
        strTilte = intent.getStringExtra("strTilte");

        initRes();
        
        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);
    }
    
    private void initRes() {
        btn_left = (RelativeLayout) this.findViewById(R.id.btn_left);
        text_title = (TextView) this.findViewById(R.id.text_title);
        text_title.setText(strTilte);
        
        btn_left.setOnClickListener(this);

        // This must be assigned before initOverlay runs, because initOverlay takes the BaiduMap
        // from this view.
        mMapView = (MapView)findViewById(R.id.bmapsview);
        
        initOverlay();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
               finish();
                break;
        }
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    /**
     * markerIcon is created in initOverlay during onCreate, so it is already set when this runs.
     */
    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
        //回收 bitmap 资源
        markerIcon.recycle();
        
        PortalInfoUtils.setEnabled(true);
    }
    

    private void initOverlay() {
        mBaiduMap  = mMapView.getMap();
        
        // The zoom level is set first; the centring update at the end of initOverlay then moves
        // the view to the marker's point.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        
        LatLng point = new LatLng(latitude,longitude);
        
        // This bitmap is kept in a field so that onDestroy can recycle it after the map view is
        // destroyed.
        markerIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.map_my_loc_big);
        
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions oA = new MarkerOptions().position(point).icon(markerIcon).zIndex(9);
        
        // 在地图上添加Marker，并显示
        mMarkerA = (Marker) mBaiduMap.addOverlay(oA);
        
        
        MapStatusUpdate u =  MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.setMapStatus(u);
        
    }
    
    
}
