/*
 * Shows a map with a place passed in the "loc_msg" extra marked on it, and tracks the device's own
 * position. onCreate parses the extra, sets a starting camera, starts the Baidu location client
 * with a 1000 ms scan span and adds the marker. MyLocationListenner then updates the my-location
 * layer on each fix and moves the camera according to whether a place was given. The locate button
 * re-centres on the latest fix. onDestroy stops the client before destroying the map view, and it
 * nulls mMapView so that later fixes are ignored.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;

public class ShowLocationActivity extends Activity implements View.OnClickListener {

    MapView mMapView;
    BaiduMap mBaiduMap;
    public MyLocationListenner myListener = new MyLocationListenner();
    LocationClient mLocClient;
    Marker mMarker;
    Button mLocate;

    TextView mTextView;
    String addName;

    /**
     * These stay null when the extra is missing or empty, which means no marker is drawn and the
     * camera never centres on a given point.
     */
    Double latitude, longitude;
    /**
     * Lets the given point be centred once only, so later fixes don't pull the camera back to it.
     */
    boolean isFirstLoc = true;

    BDLocation mLocation;
    /**
     * True when the extra is absent. In that case the camera follows every device fix.
     */
    boolean isNull = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_show_location);
        Intent intent = getIntent();

        // An empty string takes neither branch: isNull stays false and the coordinates stay null,
        // so the map neither marks a point nor follows the device.
        if (intent.getStringExtra("loc_msg") == null) {
            isNull = true;
        } else if (intent.getStringExtra("loc_msg") != null && !"".equals(intent.getStringExtra("loc_msg"))) {
            String str = intent.getStringExtra("loc_msg").toString();
            // Format is name|longitude|latitude. For example, "Office|118.7|32.0" gives addName
            // "Office", longitude 118.7 and latitude 32.0.
            String[] strs = str.split("\\|");
            longitude = Double.parseDouble(strs[1]);
            latitude = Double.parseDouble(strs[2]);
            addName = strs[0];
        }

        mMapView = (MapView) findViewById(R.id.gp_bmapView);
        mTextView = (TextView) findViewById(R.id.gp_addName);
        mLocate = (Button) findViewById(R.id.gp_locate);
        mLocate.setOnClickListener(this);
        mTextView.setText(addName);
        // Hides image, zoom control and text children of the map view before the map is used.
        goneMapViewChild(mMapView, true, true);
        mBaiduMap = mMapView.getMap();
        // A fixed starting view at zoom 16, shown until a fix moves the camera.
        LatLng center = new LatLng(32.010035, 118.738857);
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(16).build());
        mBaiduMap.setMapStatus(u);

        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Asks for bd09ll latitude and longitude with GPS on, and the client reports again every
        // 1000 ms.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        initOverlay();
    }


    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The mMapView check makes fixes that arrive after onDestroy do nothing.
            if (location == null || mMapView == null)
                return;
            // Kept so the locate button can re-centre on the latest fix.
            mLocation = location;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // With a given place, the first fix animates to that place at zoom 18, and later fixes
            // only move the location dot.
            if (isFirstLoc && !isNull && latitude != null && longitude != null) {
                isFirstLoc = false;
                LatLng ll = new LatLng(latitude, longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            } else if (isNull) {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 隐藏百度地图的默认水印图片
     * @param v
     * @param isLogo 是否隐藏LOGO图片
     * @param isScall 是否隐藏比例尺
     */
    public void goneMapViewChild(MapView v, boolean isLogo, boolean isScall) {
        View child = null;
        int childCount = v.getChildCount();
        // The loop stops at childCount - 1, so the last child is never checked. With four
        // children, only indices 0 to 2 are looked at.
        for (int i = 0; i < childCount - 1; i++) {
            child = v.getChildAt(i);
            if (child instanceof ImageView && isLogo) {
                child.setVisibility(View.GONE);
            }

            if (child instanceof ZoomControls && isScall) {
                child.setVisibility(View.GONE);
            }

            if (child instanceof TextView && isScall) {
                child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes any location callback that arrives after this return early.
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Nothing happens until at least one fix has arrived.
        if (mLocation == null) {
            return;
        }
        LatLng ll = new LatLng(mLocation.getLatitude(),
                mLocation.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }

    /**
     * 添加标注
     */
    public void initOverlay() {
        // Without given coordinates there is nothing to mark.
        if (latitude == null || longitude == null) {
            return;
        }
        BitmapDescriptor bdIcon = BitmapDescriptorFactory.fromResource(R.drawable.gp_icon_gcoding);

        MarkerOptions ooMarker = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(bdIcon)
                .zIndex(9).draggable(false);

        mMarker = (Marker) (mBaiduMap.addOverlay(ooMarker));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
