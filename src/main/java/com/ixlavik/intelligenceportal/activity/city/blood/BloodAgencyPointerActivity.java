/*
 * Shows one blood-donation site on a Baidu map and builds a popup listing its phone numbers.
 * onCreate reads the latitude, longitude, location name and phone string from the launching
 * Intent. initRes then binds the title bar and map view, and initOverlay centres the map on the
 * site with a single marker. Tapping that marker inflates a popup through getView, which also
 * gives each phone row a click handler that requests the call permission and then dials. The map
 * view's lifecycle follows onResume, onPause and onDestroy, and the marker icon created in
 * initOverlay is released in onDestroy.
 */
package com.ixlavik.intelligenceportal.activity.city.blood;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class BloodAgencyPointerActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView text_title;
    private RelativeLayout btn_left;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Created in initOverlay during onCreate and recycled in onDestroy, so it is set for the whole
     * life of the activity.
     */
    private BitmapDescriptor markerIcon;
    /**
     * Used as the popup title; left unset when the Intent carries no "location" extra.
     */
    private String location = null;
    /**
     * One or more numbers separated by single spaces, for example "111 222" gives two call rows in
     * getView.
     */
    private String phone = null;
    private double latitude;
    private double longitude;

    // mark顯示的坐標點
    private Marker mMarkerA;
    // 標記
    private InfoWindow mInfoWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bloodagencypointer);
        Intent intent = getIntent();
        // The caller must pass latitude and longitude as decimal strings, because
        // Double.parseDouble throws on a missing or non-numeric extra before any view is set up.
        latitude = Double.parseDouble(intent.getStringExtra("latitude"));
        longitude = Double.parseDouble(intent.getStringExtra("longitude"));
        location = intent.getStringExtra("location");
        phone = intent.getStringExtra("phone");
        // initRes must run before initOverlay, since initOverlay takes the map from the mMapView
        // that initRes binds.
        initRes();
        initOverlay();
        this.updateStatusBar(findViewById(R.id.layout),
                this.getResources().getColor(R.color.titlebar_bgcolor), true);
    }

    private void initRes() {
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("献血");
        btn_left.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapsview);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the app-log tracker before the switch; only the back button is
        // handled.
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 管理地圖的生命週期
     */
    @Override
    public void onDestroy() {
        // 在activity執行onDestroy時執行mMapView.onDestroy()，實現地圖生命週期管理
        mMapView.onDestroy();
        super.onDestroy();
        // The icon bitmap is freed only after the map view that drew it has been destroyed.
        markerIcon.recycle();
    }

    @Override
    public void onPause() {
        // 在activity執行onPause時執行mMapView. onPause ()，實現地圖生命週期管理
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // 在activity執行onResume時執行mMapView.onResume ()，實現地圖生命週期管理
        mMapView.onResume();
        super.onResume();
    }

    /**
     * 初始化浮層
     */
    private void initOverlay() {
        mBaiduMap = mMapView.getMap();

        // Zoom level 14 is applied first, and the recentre below keeps that zoom, so the final
        // view is the site at level 14.
        MapStatusUpdate zoomLevel = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(zoomLevel);

        LatLng localtion = new LatLng(latitude, longitude);

        // marker的圖標
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_my_loc);
        // 設置marker圖層覆蓋顯示優先順序
        MarkerOptions option = new MarkerOptions().position(localtion)
                .icon(markerIcon).zIndex(9);
        // Kept so the marker listener can compare by identity and open the popup only for this
        // marker.
        mMarkerA = (Marker) mBaiduMap.addOverlay(option);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(localtion);
        mBaiduMap.setMapStatus(u);
        // 設置Marker點擊監聽
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker == mMarkerA) {
                    InfoWindow.OnInfoWindowClickListener listener = null;

                    // The listener body is empty, so clicking the shown info window does nothing
                    // more.
                    listener = new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                        }
                    };

                    // 初始化標記内容顯示
                    LatLng ll = marker.getPosition();
                    // 彈窗的展示view、位置及偏移
                    mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(getView()), ll, -47, listener);
                    // 顯示此infowindow
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
                // Returning true for every marker marks the click as consumed, whether or not it
                // was mMarkerA.
                return true;
            }
        });
        // A tap anywhere on the map closes the popup; taps on map POIs are ignored.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapPoiClick(MapPoi arg0) {

            }

            @Override
            public void onMapClick(LatLng arg0) {
                // 將infowindow進行隱藏
                mBaiduMap.hideInfoWindow();

            }
        });
    }

    /**
     * @Description: 設置InfoWin的View
     * @return View
     */
    private View getView() {

        View popView = LayoutInflater.from(BloodAgencyPointerActivity.this)
                .inflate(R.layout.blood_pointer_info, null);
        TextView text_name = (TextView) popView.findViewById(R.id.text_name);
        LinearLayout linear_tel = (LinearLayout) popView
                .findViewById(R.id.linear_tel);
        // Splits on a single space, so "111 222" yields tels = {"111", "222"} and the loop below
        // adds two rows.
        final String[] tels = phone.split(" ");
        // Without a location extra, text_name keeps the text from the layout.
        if (location != null) {
            text_name.setText(location);
        }
        for (int i = 0; i < tels.length; i++) {
            View view = LayoutInflater
                    .from(BloodAgencyPointerActivity.this)
                    .inflate(R.layout.blood_pointer_tel_item, null);
            TextView text_tel = (TextView) view.findViewById(R.id.text_tel);
            text_tel.setText(tels[i]);
            // Copied into a final local so each row's listener dials its own number rather than
            // the loop's last value.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    AndPermission.with(BloodAgencyPointerActivity.this)
                            .permission("android.permission.CALL_PHONE")
                            .rationale(new Rationale() {
                                @Override
                                public void showRationale(Context context,
                                                          List<String> permissions, RequestExecutor executor) {
                                    // The rationale step continues the request at once without
                                    // showing any explanation.
                                    executor.execute();
                                }
                            })
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    try {
                                        // flagB is set true before the call starts and reset to
                                        // false if startActivity throws, for example when no app
                                        // handles ACTION_CALL.
                                        RegisterPrefs.flagB = true;
                                        Intent intent = new Intent(
                                                Intent.ACTION_CALL, Uri.parse("tel:" + tels[index]));
                                        startActivity(intent);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        RegisterPrefs.flagB = false;
                                        Toast.makeText(BloodAgencyPointerActivity.this, "无法拨打电话", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    AndPermission.hasAlwaysDeniedPermission(BloodAgencyPointerActivity.this,permissions);
                                    // Shows the user which of the requested permissions were
                                    // refused.
                                    PermissionHelper.showDeniedPermissions(BloodAgencyPointerActivity.this,permissions);
                                }
                            })
                            .start();
                }
            });
            // Rows are appended in the order the numbers appear in phone.
            linear_tel.addView(view);
        }
        return popView;
    }
}
