/*
 * Shows public bike stations on a map around the user's position, with a tapped station's bike and
 * free-dock counts in a pop-up. The station list comes from the local database when the stored
 * version matches the configured one, and otherwise from request 8000. Either way a timer then
 * asks for live counts with request 2973, once at the start and then every three minutes, and each
 * reply merges the counts into the list and redraws. The location listener sets curLoc, and
 * drawing waits for it: stations near the user are drawn first, then all stations half a second
 * later. Each marker carries its list index as its z-index so a tap can find its station.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.db.DataUtil;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.city.bike.BikeStationEntity;
import com.ixlavik.intelligenceportal.model.city.bike.BikeStationList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CityPublicBikeActivity extends BaseActivity {

	private TextView textTitle;
	private RelativeLayout butLeft;
	private LinearLayout btn_banka_shuoming;
	private LinearLayout btn_banka_dian;

	/**
	 * 地图控制器 地图触摸事件
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	// 定位相关
	private LocationClient mLocClient;
	private MyLocationListener myListener;
	private MyLocationConfiguration.LocationMode mLocationMode;

	private RequestSender http;

	/**
	 * Initial map center, shown at zoom level 12 in onCreate.
	 */
	private LatLng llInit;
	private LatLng llError;
	private Timer timer;

	/**
	 * Radius in metres for the near-by filter; DistanceUtil returns metres.
	 */
	public final static int MINDISTANCE = 2000;

	/**
	 * Marker icons chosen by area id in drawScope: orange, red and green for three listed ids,
	 * blue for any other.
	 */
	private BitmapDescriptor mMarkerOrange = BitmapDescriptorFactory
			.fromResource(R.drawable.ico_bike_ora);
	private BitmapDescriptor mMarkerGreen = BitmapDescriptorFactory
			.fromResource(R.drawable.ico_bike_green);
	private BitmapDescriptor mMarkerRed = BitmapDescriptorFactory
			.fromResource(R.drawable.ico_bike_red);
	private BitmapDescriptor mMarkerBlue = BitmapDescriptorFactory
			.fromResource(R.drawable.ico_bike_blue);

	/**
	 * Icon for the user's own position, passed to MyLocationConfiguration.
	 */
	private BitmapDescriptor mMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.map_my_loc);

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Called for each fix, about every 5 s given the scan span set in onCreate.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// 定位失败时以默认位置显示全部站点
			if (location.getLocType()==167||location.getLocType()==63||location.getLocType()==62) {

				// Acts only while no position is known, nothing near-by has been drawn and
				// stations are loaded; setting curLoc here makes the test false afterwards, so the
				// fallback runs at most once.
				if (curLoc==null && nearByBikeStations==null && bikeStations!=null && bikeStations.size()>0) {
					curLoc=new LatLng(32.047999, 118.790610);
					drawScope(bikeStations);
					// The fallback point is written into the location so the my-location marker is
					// placed there, passed through getLocationLatLng like a real fix.
					location.setLatitude(curLoc.latitude);
					location.setLongitude(curLoc.longitude);
					LatLng accurateLatLng = PortalInfoUtils
							.getLocationLatLng(location);
					MyLocationData data = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.latitude(accurateLatLng.latitude)
							.longitude(accurateLatLng.longitude).build();
					mBaiduMap.setMyLocationData(data);
					if (mPopupDialog != null && mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();
					}
				}
				// Any other failed fix leaves curLoc and the map as they are.
				return;
			}

			try {
				curLoc = new LatLng(location.getLatitude(),location.getLongitude());
				// The first good fix uploads the position once and centers the map on it at zoom
				// 18; later fixes only move the my-location marker.
				if (isFirstLoc) {
					sendCreateInfoUpload(location.getLatitude() + "", location.getLongitude() + "");
					isFirstLoc = false;
					LatLng accurateLatLng = PortalInfoUtils
							.getLocationLatLng(location);

					MyLocationData data = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.latitude(accurateLatLng.latitude)
							.longitude(accurateLatLng.longitude).build();
					mBaiduMap.setMyLocationData(data);
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLngZoom(curLoc, 18.0f);
					mBaiduMap.animateMapStatus(mapStatusUpdate);
				} else {
					LatLng accurateLatLng = PortalInfoUtils
							.getLocationLatLng(location);

					MyLocationData data = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							.latitude(accurateLatLng.latitude)
							.longitude(accurateLatLng.longitude).build();
					mBaiduMap.setMyLocationData(data);
				}
				// Draws only until the first near-by set exists; after that, redraws come from the
				// 2973 reply. bikeStations stays empty until that reply, so nothing is drawn
				// before it.
				if (nearByBikeStations == null && bikeStations != null
						&& bikeStations.size()>0) {
					drawScopeNearBy(bikeStations);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private View bike_pop_view;
	private InfoWindow mInfoWindow;
	private TextView station_name;
	private TextView station_loc;
	private TextView useable_num;
	private TextView kongwei_num;
	private TextView go_to_place;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_public_bike);
		bike_pop_view = getLayoutInflater().inflate(
				R.layout.bike_pop_view, null);

		// The pop-up view is inflated once and reused for every marker tap.
		station_name=(TextView) bike_pop_view.findViewById(R.id.station_name_text);
		station_loc=(TextView) bike_pop_view.findViewById(R.id.station_loc);
		useable_num=(TextView) bike_pop_view.findViewById(R.id.useable_num);
		kongwei_num=(TextView) bike_pop_view.findViewById(R.id.kongwei_num);
		go_to_place=(TextView) bike_pop_view.findViewById(R.id.go_to_place);

		llInit = new LatLng(32.079022, 118.803945);
		llError = new LatLng(32.079022, 118.803945);
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setTextColor(getResources().getColor(
				R.color.color_new_module));
		textTitle.setText("公共自行车");

		butLeft = (RelativeLayout) findViewById(R.id.btn_left);

		btn_banka_shuoming = (LinearLayout) findViewById(R.id.btn_banka_shuoming);
		btn_banka_dian = (LinearLayout) findViewById(R.id.btn_banka_dian);

		// 返回
		butLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Records leaving module cszxc before closing, as onBackPressed does.
				RecordManager.getInstance(CityPublicBikeActivity.this)
						.addModuleInOrOut(false, "cszxc", "", "");
				finish();
			}
		});

		btn_banka_shuoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Does nothing when the config has no card-instructions entry or its value is
				// empty; otherwise opens the URL in MoudleWebActivity.
				if (!IpApplication.configMap
						.containsKey("bicyle_cardInstructions")) {
					return;
				}
				if ("".equals(IpApplication.configMap.get(
						"bicyle_cardInstructions").getValue())) {
					return;
				}
				String url = IpApplication.configMap.get(
						"bicyle_cardInstructions").getValue();
				Intent intent = new Intent(CityPublicBikeActivity.this,
						MoudleWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "公共自行车办卡说明");
				intent.putExtra("key", "cszxc_bksm");
				startActivity(intent);
			}
		});
		btn_banka_dian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Same checks as the button above, for the card-place URL.
				if (!IpApplication.configMap.containsKey("bicyle_cardPlace")) {
					return;
				}
				if ("".equals(IpApplication.configMap.get("bicyle_cardPlace")
						.getValue())) {
					return;
				}
				String url = IpApplication.configMap.get("bicyle_cardPlace")
						.getValue();
				Intent intent = new Intent(CityPublicBikeActivity.this,
						MoudleWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "公共自行车办卡点");
				intent.putExtra("key", "cszxc_bkd");
				startActivity(intent);
			}
		});

		http = new RequestSender(this, mHandler, this);

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsview);
		mBaiduMap = mMapView.getMap();
		mLocClient = new LocationClient(this);
		myListener = new MyLocationListener();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode, bd09ll coordinates, a fix every 5000 ms, with address and device
		// direction.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
		mLocClient.setLocOption(option);
		mLocClient.start();

		mBaiduMap.setMyLocationEnabled(true);

		// Normal mode with direction shown and mMarker as the icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mLocationMode, true, mMarker));

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng(llInit.latitude, llInit.longitude), 12));

		// Stations are read from the database only when a stored version exists and equals the
		// configured one. An empty stored version, or a missing config entry (lastTime stays ""),
		// sends the code to the network load below.
		String lastTime = "";
		if (IpApplication.configMap != null
				&& IpApplication.configMap.containsKey("bicyle_version")) {
			lastTime = IpApplication.configMap.get("bicyle_version").getValue();
		}
		String oldTime = IpApplication.getInstance().getPublicSharedPreference(CityPublicBikeActivity.this, "bicyle_version");

		try {
			if (!oldTime.equals("") && (oldTime.equals(lastTime))) {
				DataUtil dataUtil = DataUtil.GetInstance();
				List<BikeStationEntity> tmpStationlist = dataUtil.getDao(
						CityPublicBikeActivity.this, BikeStationEntity.class).queryForAll();
				// An empty table also leads to request 8000, since stationList stays null.
				if (tmpStationlist.size() > 0) {
					stationList = new BikeStationList();
					stationList.setBicycleEntities(tmpStationlist);
					// The timer starts only after stationList exists, here or in the 8000 reply,
					// so every 2973 reply has a list to merge into.
					startTimer();
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		if (this.stationList == null) {
			HashMap<String, String> params = new HashMap<String, String>();
			http.sendRequest(8000, params, false);
		}

        // Stays open until a redraw, a failed request or the location fallback dismisses it.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

		// 空白点击
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapPoiClick(MapPoi arg0) {

			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();

			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {

				// drawScope sets each marker's z-index to its index in the list it drew. Here it
				// is read back as an index into that same list.
				int zIndex = marker.getZIndex();

				// drawScope clears the map and replaces drawnStations in the same call, so the
				// markers on screen belong to this list.
				final BikeStationEntity bse = drawnStations.get(zIndex);
				final LatLng ll = marker.getPosition();

				station_name.setText(bse.getStationName());
				station_loc.setText(bse.getAreaName());
				// When both counts are "0", "--" is shown instead of zero; this is a string
				// comparison, so a null count goes to the else branch.
				if ("0".equals( bse.getArailableCount()) && "0".equals( bse.getVacanciesCount())){
					useable_num.setText("--辆");
					kongwei_num.setText("--辆");
				}
				else {
					useable_num.setText(bse.getArailableCount() + "辆");
					kongwei_num.setText(bse.getVacanciesCount() + "辆");
				}

				InfoWindow.OnInfoWindowClickListener listener;

				listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};

				// The texts are set before fromView renders the reused view into a bitmap, so the
				// window shows this station; -47 is the y offset from the marker point.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(bike_pop_view), ll,
						-47, listener);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(ll));
				mBaiduMap.showInfoWindow(mInfoWindow);
				return false;
			}
		});

		ShareHelper.getInstance().bindShareButton(this, "cszxc");
	}

	/**
	 * The first run comes after a delay of 0 and later runs every 3*60*1000 = 180000 ms. Each run
	 * hops to the UI thread to show the dialog and send 2973.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {


				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mPopupDialog != null && !mPopupDialog.isShowing()) {
							mPopupDialog.show();
						}

						HashMap<String, String> params = new HashMap<String, String>();
						http.sendRequest(2973, params, false);
					}
				});
			}
		}, 0, 3 * 60 * 1000);
	}

	@Override
	@SuppressLint("ShowToast")
	public void onPostHandle(int what, Object obj, boolean resultFlag,
			int errorCode) {
		super.onPostHandle(what, obj, resultFlag, errorCode);
		if (resultFlag == true) {
			switch (what) {
			case 8000:
				if (mMapView == null) {
					return;
				}
				// Only the static list is stored here; live counts and drawing wait for the first
				// 2973 reply, which the timer sends at once.
				this.stationList = (BikeStationList) obj;

				if (IpApplication.configMap != null
						&& IpApplication.configMap.containsKey("bicyle_version")) {
					String version= IpApplication.configMap.get("bicyle_version").getValue();
					// Stores the version that onCreate compares on a later launch to choose the
					// database path.
					IpApplication.getInstance().setPublicSharedPreference(CityPublicBikeActivity.this, "bicyle_version", version);

				}

				// 开启定时更新
				startTimer();
				break;
			case 2973:
				BikeStationList tempStationList = (BikeStationList) obj;
				// Merges counts into stationList; bikeStations then refers to its entities, which
				// every draw uses.
				stationList.attachCountInfo(tempStationList);
				bikeStations = stationList.getBicycleEntities();

				// With no position yet nothing is drawn; the location listener draws once curLoc
				// and stations both exist.
				if (curLoc != null) {
					drawScopeNearBy(bikeStations);
				}
				break;
			}
		} else {
            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            }
			// Only the two station requests show a toast; for any other code the dialog is just
			// closed.
			if(what==2973||what==8000) {
				Toast.makeText(CityPublicBikeActivity.this, "网络请求失败，请检查网络！", Toast.LENGTH_LONG).show();
			}

		}
	}

	private BikeStationList stationList;
	/**
	 * Latest position, or the fixed fallback point; null until the first fix, and drawing waits on
	 * it.
	 */
	LatLng curLoc;
	boolean isFirstLoc = true;
	private boolean isUpdate = false;

	/**
	 * Live station list; empty until the first 2973 reply.
	 */
	List<BikeStationEntity> bikeStations = new ArrayList<>();
	/**
	 * Stations within MINDISTANCE of curLoc; null until first computed, which lets the location
	 * listener draw only once.
	 */
	List<BikeStationEntity> nearByBikeStations = null;
	/**
	 * The list last passed to drawScope; marker z-index i is an index into it.
	 */
	private List<BikeStationEntity> drawnStations = new ArrayList<>();

	/*
	 * 获取附近自行车站点
	 */
	private List<BikeStationEntity> getNearByStations(LatLng cur,
			List<BikeStationEntity> list) {

		List<BikeStationEntity> tempList = new ArrayList<BikeStationEntity>();
		for (int i = 0; i < list.size(); i++) {

			BikeStationEntity tempStation = list.get(i);
			// Coordinates are parsed from strings, so each must be a valid number or parseDouble
			// throws.
			double lat = Double.parseDouble(tempStation.getLatitude());
			double lon = Double.parseDouble(tempStation.getLongitude());

			// Keeps stations strictly closer than 2000 m: one 1500 m away gives 2000 - 1500 = 500
			// > 0 and is kept, while one at exactly 2000 m is not.
			if (MINDISTANCE
					- DistanceUtil.getDistance(cur, new LatLng(lat, lon)) > 0) {
				tempList.add(tempStation);
			}

		}

		return tempList;
	}

	private void drawScopeNearBy(List<BikeStationEntity> list) {
		if (curLoc != null) {
			// Filters the bikeStations field around curLoc; the list argument is not read.
			nearByBikeStations = getNearByStations(curLoc, bikeStations);
			// 先添加附近站点
			drawScope(nearByBikeStations);

			// After 500 ms all stations replace the near-by set and the loading dialog closes; the
			// mMapView check skips this when onDestroy has run in the meantime.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mMapView != null) {
						drawScope(bikeStations);

						if (mPopupDialog != null && mPopupDialog.isShowing()) {
							mPopupDialog.dismiss();
						}
					}

				}
			}, 500);
		}
	}

	public void drawScope(List<BikeStationEntity> list) {

		try {
			// Clearing first removes the old markers so redraws do not stack; a failure here is
			// logged and drawing continues.
			mBaiduMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}// 清除之前的注点
		// Set before the markers are added, so z-index i matches drawnStations.get(i) in the tap
		// handler.
		drawnStations = list;
		for (int i = 0; i < list.size(); i++) {
			BikeStationEntity tempStation = list.get(i);
			double lat = Double.parseDouble(tempStation.getLatitude());
			double lon = Double.parseDouble(tempStation.getLongitude());

			LatLng cur = new LatLng(lat, lon);

			MarkerOptions option;
			// Each station needs a non-null area id; any id not listed gets the blue icon.
			if (tempStation.getAreaid().equals("320105")) {

				option = new MarkerOptions().position(cur)
						.icon(mMarkerOrange).zIndex(i);
			} else if (tempStation.getAreaid().equals("320113")) {
				option = new MarkerOptions().position(cur).icon(mMarkerRed)
						.zIndex(i);
			} else if (tempStation.getAreaid().equals("320115")) {
				option = new MarkerOptions().position(cur)
						.icon(mMarkerGreen).zIndex(i);
			} else {
				option = new MarkerOptions().position(cur).icon(mMarkerBlue)
						.zIndex(i);
			}

			mBaiduMap.addOverlay(option);
		}
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();

		if (timer != null) {
			// Stops further 2973 runs.
			timer.cancel();
		}

		mLocClient.stop();

		// Releases the five icon bitmaps created with the fields.
		mMarker.recycle();
		mMarkerGreen.recycle();
		mMarkerOrange.recycle();
		mMarkerRed.recycle();
		mMarkerBlue.recycle();

		// The location listener and the delayed redraw check for null here, so they stop touching
		// the map.
		mMapView = null;
	}

	@Override
	public void onResume() {
		// Pause, resume and destroy are passed on to the map view from the activity lifecycle, as
		// the map SDK expects.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Sends the first fix as decimal strings, with module key cszxc, as encrypted request 2708.
	 */
	private void sendCreateInfoUpload(String lat, String lot) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", lat);
		params.put("longitude", lot);
		params.put("moudlekey", "cszxc");
		http.sendEncryptedRequest(2708, params);
	}

	@Override
	public void onBackPressed() {
		// Records leaving module cszxc, as the title-bar back button does.
		RecordManager.getInstance(CityPublicBikeActivity.this)
				.addModuleInOrOut(false, "cszxc", "", "");
		super.onBackPressed();
	}
}
