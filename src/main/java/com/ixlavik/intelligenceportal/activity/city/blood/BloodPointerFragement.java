/*
 * Shows blood donation points as markers on a Baidu map inside the pager of
 * BloodRecordMainActivity, and uses that activity's mPopupDialog as a loading indicator. The map
 * starts at a fixed coordinate; each time the fragment becomes visible it sends request 1000005,
 * and onPostHandle turns the returned list into markers through showLocation. Tapping a marker
 * opens an info window built by getView, with a tappable row per phone number that places a call
 * once CALL_PHONE is granted. The location button starts a LocationClient whose listener moves the
 * my-location dot and recentres the map on the first fix after each press.
 */
package com.ixlavik.intelligenceportal.activity.city.blood;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.blood.BloodBcpEntity;
import com.ixlavik.intelligenceportal.model.city.blood.BloodPointerList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.List;

public class BloodPointerFragement extends BaseFragment {

	private RequestSender httpManger;
	
	private BloodRecordMainActivity mActivity;
	
	private MapView mMapView;

	private BaiduMap mBaiduMap;

	private final boolean isFirst = true;

	/**
	 * Parallel to the list passed to showLocation: mMarkers[i] is the marker for entry i, so the
	 * click listener can recover the entry index from a Marker.
	 */
	private Marker[] mMarkers;
	private InfoWindow mInfoWindow;
	private BitmapDescriptor mCurrentMarker;
	
	private BitmapDescriptor bloodPointerIcon;
	
	private ImageView imgLocation;
	
	// 当前定位模式
	private MyLocationConfiguration.LocationMode mCurrentMode;
	// 百度定位客户端
	LocationClient mLocClient;
	/**
	 * One listener instance is registered on every LocationClient that initLocation creates.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	// 控制第一次定位
	private boolean isFirstLoc = true; // 是否首次定位
	
	
	/**
	 * getView indexes into this list by marker index, so it must be the same list the current
	 * markers were built from.
	 */
	private BloodPointerList bloodPointerList;
	
	public static BloodPointerFragement newInstance() {
		BloodPointerFragement fragment = new BloodPointerFragement();
		return fragment;
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the host to be BloodRecordMainActivity; any other activity makes this cast
		// throw.
		mActivity=(BloodRecordMainActivity) getActivity();
		httpManger = new RequestSender(mActivity.getApplicationContext(), mHandler,mActivity);
		View v = inflater.inflate(R.layout.bloodpointer, null);
		initMapRes(v);
		// Must run after initMapRes, which is where mBaiduMap is assigned.
		moveToXJK();
		return v;
	}

	private void initMapRes(View v) {
		mMapView = (MapView) v.findViewById(R.id.bmapsview);
		bloodPointerIcon = BitmapDescriptorFactory.fromResource(R.drawable.blood_pointer_bg); // 大头钉图片

		imgLocation = (ImageView) v.findViewById(R.id.imgLocation);
		mBaiduMap = mMapView.getMap();
		
		imgLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				isFirstLoc = true;
				initLocation();
			}
		});
	}

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy comes from the fix radius, while the direction is always 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				// Zoom 18 is much closer than the zoom 12 used for the starting view.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						18);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	@Override
	public void onPostHandle(int id, Object response, boolean isFromCache,
			int errorCode, String errorMsg) {
		super.onPostHandle(id, response, isFromCache, errorCode, errorMsg);

		// The loading dialog is dismissed first, whatever the response or error.
		if(mActivity.mPopupDialog != null){
			if (mActivity.mPopupDialog.isShowing()) {
				mActivity.mPopupDialog.dismiss();
			}
		}
		
		// Markers are drawn only on this branch; the other branch shows a toast for a non-empty
		// errorMsg.
		if (isFromCache) {
			switch (id) {
			case 1000005:
				bloodPointerList=(BloodPointerList) response;
				showLocation(bloodPointerList.getBloodBcpEntityList());
				break;

			default:
				break;
			}
		} else {
			if(!"".equals(errorMsg)){
				Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void sendQueryBloodBcpEntity(){
		if (mActivity.mPopupDialog != null) {
			if (!mActivity.mPopupDialog.isShowing()) {
				mActivity.mPopupDialog.show();
			}
		}
		// The map is empty, so the request carries only its id.
		HashMap<String, Object> mHashMap = new HashMap<String, Object>();
		httpManger.sendEncryptedRequest(1000005,mHashMap);
	}

	@Override
	public void onDestroy() {
		if(mLocClient != null){
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
		// mCurrentMarker exists only after the location button has been pressed at least once,
		// hence the null check; bloodPointerIcon is always created in initMapRes.
		if (mCurrentMarker != null) {
			mCurrentMarker.recycle();
		}
		bloodPointerIcon.recycle();
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}
	
	
	private void initLocation() {
		// 变成普通模式
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 可以定位
		mBaiduMap.setMyLocationEnabled(true);
		// 百度提供的定位设置
		
		LocationClientOption option = new LocationClientOption();
		// 停止上一次创建的定位客户端
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// A new client is created on each press; the previous client is stopped first so that two
		// clients don't both deliver fixes to the shared myListener.
		mLocClient = new LocationClient(mActivity);
		// 注册监听
		mLocClient.registerLocationListener(myListener);
		// 设置定位模式，高精度，低功耗，仅设备
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll coordinates match the Baidu map, so fixes can be drawn directly; a scan span of
		// 5000 ms repeats the fix every 5 seconds.
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		
		// 开始定位
		mLocClient.start();
		
		// The custom icon replaces the default my-location marker in NORMAL mode, which keeps the
		// map from following the user after the first recentre.
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_my_loc);
		// 定制自己的定位图标
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
	}
	
	
	/**
	 * 
	 * 定制tag样式
	 * 
	 * @param tempList
	 */
	private void showLocation(final List<BloodBcpEntity> tempList) {

		// Old markers are removed and any open info window is hidden, so a reload does not stack
		// duplicate pins.
		mBaiduMap = mMapView.getMap();
		if (mMarkers != null) {
			for (Marker old : mMarkers) {
				if (old != null) {
					old.remove();
				}
			}
			mBaiduMap.hideInfoWindow();
		}
		mMarkers = new Marker[tempList.size()];

		for (int i = 0; i < tempList.size(); i++) {

			BloodBcpEntity entity = tempList.get(i);
			// Coordinates arrive as strings; a non-numeric value makes Double.parseDouble throw,
			// which stops the redraw partway.
			LatLng point = new LatLng(Double.parseDouble(entity.getLatitude()),Double.parseDouble(entity.getLongitude()));
			// 设置options
			MarkerOptions option = new MarkerOptions().position(point).icon(bloodPointerIcon).zIndex(14);
			// 添加到地图
			mMarkers[i] = (Marker) mBaiduMap.addOverlay(option);

		}

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				// A linear search maps the tapped marker back to its list index; a marker not in
				// mMarkers opens nothing, and returning true still consumes the tap.
				int selectItem = 0;
				for (int i = 0; i < tempList.size(); i++) {
					if (marker == mMarkers[i]) {
						selectItem = i;

						InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
							}
						};
						LatLng ll = marker.getPosition();
						// The window is a bitmap snapshot of getView, placed at the marker with a
						// vertical offset of -47, and its click listener does nothing.
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(getView(selectItem)), ll, -47, listener);
						// 显示InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
						break;
					}
				}
				return true;
			}
		});

		// 点击地图把infowindow隐藏掉
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Any tap on the map itself closes the open info window.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public void onMapPoiClick(MapPoi poi) {
			}
		});

	}

	/**
	 * 
	 * 布局定制
	 * 
	 * @param selectItem
	 * @return
	 */
	private View getView(int selectItem) {
		// Builds a new view for each tap, with name, address and one inflated row per phone number
		// added to linear_tel.
		View v = LayoutInflater.from(mActivity).inflate(R.layout.blood_pointer_info, null);
		TextView contentText_name = (TextView) v.findViewById(R.id.text_name);
		TextView contentText_address = (TextView) v.findViewById(R.id.text_add);
		LinearLayout contentText_tel = (LinearLayout) v.findViewById(R.id.linear_tel);
		BloodBcpEntity entity = bloodPointerList.getBloodBcpEntityList().get(selectItem);
		contentText_name.setText(entity.getPointName());
		contentText_address.setText(entity.getLocation());
		
		// The address width is estimated as character count times text size; for example, 20
		// characters at 40 px gives 800, and if that exceeds a map_overlay_width of 600, the
		// address is fixed to 600 wide so it wraps.
		int width=getResources().getInteger(R.integer.map_overlay_width);
		if(entity.getLocation().length()*contentText_address.getTextSize()>width){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentText_address.setLayoutParams(params);
		}
		
		// Numbers are separated by single spaces, so "111 222" gives two rows, while a double
		// space yields an extra empty row.
		final String[] tels = entity.getTelePhone().split(" ");
		for (int i = 0; i < tels.length; i++) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.blood_pointer_tel_item, null);
			TextView text_tel=(TextView) view.findViewById(R.id.text_tel);
			text_tel.setText(tels[i]);
			// The index is copied into a final variable so the click listener uses its own number.
			final int selectedTel=i;
			view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
								Tracker.onClick(v);
								// The rationale proceeds straight to the system request without
								// showing any explanation.
								AndPermission.with(getActivity()).permission("android.permission.CALL_PHONE").rationale(new Rationale() {
									@Override
									public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
										executor.execute();
									}
								}).onGranted(new Action() {
									@Override
									public void onAction(List<String> permissions) {
										try {
											// flagB is set before starting the call and set back
											// to false if starting the activity throws.
											RegisterPrefs.flagB = true;
											Intent intent = new Intent(Intent.ACTION_CALL,
													Uri.parse("tel:" +tels[selectedTel]));
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
											RegisterPrefs.flagB = false;
											Toast.makeText(getActivity(), "无法拨打电话", Toast.LENGTH_SHORT).show();
										}

									}
								}).onDenied(new Action() {
									@Override
									public void onAction(List<String> permissions) {
										AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions);

										PermissionHelper.showDeniedPermissions(BloodPointerFragement.this.getActivity(), permissions);
									}
								}).start();
            }
        });
			contentText_tel.addView(view);
		}

		return v;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Because the query runs on every switch to this page, returning to the page reloads and
		// redraws the markers.
		if(isVisibleToUser){
    		sendQueryBloodBcpEntity();
		}
	}
	
	private void moveToXJK(){
    	// The fixed starting centre at zoom 12 is set without animation, before any location fix.
    	LatLng ll = new LatLng(32.047999,118.79061);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,12);
		mBaiduMap.setMapStatus(u);
    }
	
}
