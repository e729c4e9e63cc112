/*
 * Shows a map for calling the 120 emergency number and reporting where the caller is. A location
 * client sends fixes to MyLocationListenner, which stores the newest one in curLocation.
 * setLocation moves the marker to that fix and uploads it, while a map tap pins a chosen point
 * instead. The latitude and lontitude fields hold whichever point was placed last. After dialing,
 * the call handler converts them and passes them, with the shown phone number, to LocationUploader
 * on a background thread. An edit panel lets the user overwrite the shown address or phone number
 * before calling.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.wheel.LocationUploader;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmergencyTreatmentActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout butBack;
    private TextView textTitle;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    // UI相关
    private boolean isFirstLoc = true;// 是否首次定位
    private String address = "";

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in initMap. It writes curLocation and clears isFirstLoc from the
     * location callback.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    private Button butGps;
    private Button butChoose;
    private Button butCall;
    private TextView textAddress;
    private TextView textPhoneNum;
    /**
     * False means GPS mode and true means a point chosen by tapping. The button colors follow it,
     * with orange marking the active mode.
     */
    private boolean isChooseLocation = false;
    /**
     * The point last placed on the map, from a fix or a tap. It stays 0.0 until either happens,
     * and the call upload then sends that.
     */
    private double latitude;
    private double lontitude;

    private RelativeLayout layoutAddressInfo;
    private RelativeLayout layoutPhoneNum;

    private RelativeLayout layoutEditInfo; // EditText容器
    private TextView textEdtTitle; // EditText标题
    private EditText edtInput; // 输入
    private Button butConfirm; // 确认
    private boolean isEdtAddress = false; // 标记输入的是地址还是电话


    private Button butZoomIn;
    private Button butZoomOut;

    /**
     * The newest fix from the listener. It is null until the first one arrives, and while it is
     * null setLocation does nothing.
     */
    private BDLocation curLocation = null;

    private BitmapDescriptor bdMyLoc = BitmapDescriptorFactory.fromResource(R.drawable.map_my_loc);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_treatment);
        butBack = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        mMapView = (MapView) findViewById(R.id.mapview);

        layoutPhoneNum = (RelativeLayout) findViewById(R.id.emergency_treatment_phonenumlayout);
        layoutEditInfo = (RelativeLayout) findViewById(R.id.emergency_treatment_editlayout);
        edtInput = (EditText) findViewById(R.id.emergency_treatment_edit);
        butGps = (Button) findViewById(R.id.emergency_treatment_gps);
        butChoose = (Button) findViewById(R.id.emergency_treatment_choose);
        butCall = (Button) findViewById(R.id.emergency_treatment_call);
        butConfirm = (Button) findViewById(R.id.emergency_treatment_confirm);
        textEdtTitle = (TextView) findViewById(R.id.emergency_treatment_title);
        textAddress = (TextView) findViewById(R.id.emergency_treatment_address);
        textPhoneNum = (TextView) findViewById(R.id.emergency_treatment_phonenum);
        layoutAddressInfo = (RelativeLayout) findViewById(R.id.emergency_treatment_addresslayout);
        layoutEditInfo = (RelativeLayout) findViewById(R.id.emergency_treatment_editlayout);
        butZoomIn = (Button) findViewById(R.id.emergency_treatment_zoomin);
        butZoomOut = (Button)findViewById(R.id.emergency_treatment_zoomout);

        textTitle.setText("120急救");

        // getLine1Number can return null. Null is mapped to an empty string so the contains and
        // replace calls below don't throw.
        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = phoneMgr.getLine1Number();
        if (phoneNum == null) {
            phoneNum = "";
        }
        // replace removes every occurrence, so "+8613912345678" is shown as "13912345678".
        if(phoneNum.contains("+86")){
            phoneNum = phoneNum.replace("+86","");
        }
        textPhoneNum.setText(phoneNum);

        butBack.setOnClickListener(this);
        butConfirm.setOnClickListener(this);
        butChoose.setOnClickListener(this);
        butGps.setOnClickListener(this);
        layoutAddressInfo.setOnClickListener(this);
        layoutPhoneNum.setOnClickListener(this);
        butCall.setOnClickListener(this);
        butZoomIn.setOnClickListener(this);
        butZoomOut.setOnClickListener(this);
        // Called last, so every view field is assigned before the location client starts
        // delivering fixes that touch them.
        initMap();
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mBaiduMap = mMapView.getMap();
        // A fixed starting center at zoom 16. It stays until the first fix or a tap moves the
        // camera.
        LatLng cenpt = new LatLng(32.005, 118.730);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(cenpt, 16));
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        mLocClient.setLocOption(option);
        mLocClient.start();

        mBaiduMap.setMyLocationEnabled(true);
        // NORMAL mode with direction on and bdMyLoc as the icon. The camera is moved by this code
        // itself with animateMapStatus.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bdMyLoc);
        mBaiduMap.setMyLocationConfigeration(config);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapPoiClick(MapPoi arg0) {
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap switches to choose mode even if the choose button was never pressed,
                // recoloring both buttons just as that button does.
                if (!isChooseLocation) {
                    butGps.setTextColor(getResources().getColor(R.color.white));
                    butChoose.setTextColor(getResources().getColor(R.color.family_oriange));
                    isChooseLocation = true;
                }
                // A tapped point has no accuracy or heading, so both are 0. Its coordinates become
                // the location used by the call.
                MyLocationData locData = new MyLocationData.Builder().accuracy(0).direction(0).latitude(latLng.latitude)
                        .longitude(latLng.longitude).build();
                mBaiduMap.setMyLocationData(locData);
                latitude = locData.latitude;
                lontitude = locData.longitude;
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
                // Cleared so a first GPS fix that arrives after the tap does not move the marker
                // off the chosen point.
                isFirstLoc = false;
            }
        });

    }

    /**
     * Moves the marker to the newest fix and uploads it, and does nothing before any fix exists.
     * It runs on the first fix and on each GPS button press, so every one of those also sends an
     * upload.
     */
    private void setLocation() {
        if (null == curLocation) {
            return;
        }
        BDLocation tempLocation = curLocation;
        
        // The coordinates are sent as decimal strings built by concatenating the doubles, for
        // example 32.005 becomes "32.005".
        sendCreateInfoUpload(tempLocation.getLatitude() + "", tempLocation.getLongitude() + "");
        LatLng latlng = new LatLng(tempLocation.getLatitude(), tempLocation.getLongitude());
        // The radius and direction of the fix are drawn as the accuracy circle and the heading.
        MyLocationData locData = new MyLocationData.Builder().accuracy(curLocation.getRadius()).direction(tempLocation.getDirection())
                .latitude(latlng.latitude).longitude(latlng.longitude).build();
        mBaiduMap.setMyLocationData(locData);
        // Saved for the call upload, replacing any point picked by tapping.
        latitude = locData.latitude;
        lontitude = locData.longitude;
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
    }

    @Override
    public void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The MapView gets its pause, resume and destroy calls from this activity's lifecycle.
        // Location updates are stopped before it is torn down.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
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

    @Override
    public void onClick(View arg0) {
        // The click is logged before dispatching on the view id.
        Tracker.onClick(arg0);
        switch (arg0.getId()) {
        case R.id.btn_left:
            back();
            break;
        case R.id.emergency_treatment_gps:
            // GPS mode leaves choose mode and jumps to the newest fix, which also uploads it. If
            // no fix has arrived yet, only the colors change.
            butGps.setTextColor(getResources().getColor(R.color.family_oriange));
            butChoose.setTextColor(getResources().getColor(R.color.white));
            isChooseLocation = false;
            setLocation();
            break;
        case R.id.emergency_treatment_choose:
            // Choose mode only recolors the buttons. The next map tap sets the point.
            butGps.setTextColor(getResources().getColor(R.color.white));
            butChoose.setTextColor(getResources().getColor(R.color.family_oriange));
            isChooseLocation = true;
            break;
        case R.id.emergency_treatment_call:
        // Both the call and the confirm button place the call. Non-empty text in the edit field
        // replaces the shown address or number first, so the upload carries the edited number.
        case R.id.emergency_treatment_confirm://拨打120
            if (!edtInput.getText().toString().equals("")) {
                if (isEdtAddress) {
                    textAddress.setText(edtInput.getText());
                } else {
                    textPhoneNum.setText(edtInput.getText());
                }
            }
            // CALL_PHONE is requested at run time. The rationale step continues the request at
            // once without showing anything.
            AndPermission.with(this).permission("android.permission.CALL_PHONE").rationale(new Rationale() {
                @Override
                public void showRationale(Context context, List<String> permissions, final RequestExecutor request) {
                    request.execute();
                }
            }).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    try {
                        // ACTION_CALL dials 120 directly instead of opening the dialer, which is
                        // why the permission is needed.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:120"));
                        startActivity(intent);
                        // Built from the fields, meaning the last fix or tap, or 0.0 each if
                        // neither happened. gpsToBaiduCoord converts it before upload.
                        final LatLng source = new LatLng(latitude, lontitude);
                        PortalInfoUtils.getInstance();
                        LatLng desc = PortalInfoUtils.gpsToBaiduCoord(source);
                        String phonenum = textPhoneNum.getText().toString();
                        // These locals shadow the fields, so from here on latitude and lontitude
                        // are the converted strings.
                        final String latitude = desc.latitude + "";
                        final String lontitude = desc.longitude + "";
                        // The upload runs on its own thread with the converted coordinates and the
                        // shown, possibly edited, phone number. The call has already been started
                        // by then.
                        new Thread(new LocationUploader(latitude, lontitude, phonenum)).start();
                        hideInputMethod();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    AndPermission.hasAlwaysDeniedPermission(EmergencyTreatmentActivity.this, permissions);
                    // Shows which permissions were refused, and no call is placed.
                    PermissionHelper.showDeniedPermissions(EmergencyTreatmentActivity.this, permissions);
                }
            }).start();
            break;

        case R.id.emergency_treatment_addresslayout:
            // Opens the edit panel filled with the current address. isEdtAddress sends the
            // confirmed text to the address view.
            layoutEditInfo.setVisibility(View.VISIBLE);
            layoutEditInfo.requestFocus();
            textEdtTitle.setText("修改地址");
            edtInput.setText(textAddress.getText());
            isEdtAddress = true;
            break;

        case R.id.emergency_treatment_phonenumlayout:
            // The same panel for the phone number. Its confirmed text becomes the number sent with
            // the upload.
            layoutEditInfo.setVisibility(View.VISIBLE);
            layoutEditInfo.requestFocus();
            textEdtTitle.setText("修改电话");
            edtInput.setText(textPhoneNum.getText());
            isEdtAddress = false;
            break;
            
        case R.id.emergency_treatment_zoomin:
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            break;
            
        case R.id.emergency_treatment_zoomout:
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            break;
            
        default:
            break;
        }

    }

    /**
     * Receives a fix every 5000 ms. Only the first calls setLocation, unless a map point was tapped
     * before it; after that the marker moves only when the GPS button is pressed.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Every fix is kept, so the GPS button can later jump to the newest one.
            curLocation = location;
            if (isFirstLoc) {
                setLocation();
            }
            isFirstLoc = false;
        }

        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null) {
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shared by the title bar button and the system back key. An open edit panel is closed first,
     * and only with the panel hidden does the activity finish. Closing does not clear edtInput, so
     * leftover text still applies on the next call.
     */
    private void back() {
        if (layoutEditInfo.getVisibility() == View.VISIBLE) {
            layoutEditInfo.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Hides the keyboard tied to the edit field's window. Errors are printed and ignored.
     */
    private void hideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送定位信息上传
     *
     * @param latitude
     * @param longitude
     */
    private void sendCreateInfoUpload(String latitude, String longitude) {
        // A new sender is made on each call, given this activity and its inherited mHandler.
        RequestSender rs = new RequestSender(EmergencyTreatmentActivity.this,
                EmergencyTreatmentActivity.this.mHandler, EmergencyTreatmentActivity.this);
        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("latitude", latitude);
        bodyParams.put("longitude", longitude);
        // Sent under request code 2708 together with the coordinates.
        bodyParams.put("moudlekey", "cs120");

        rs.sendEncryptedRequest(2708, bodyParams);
    }
}
