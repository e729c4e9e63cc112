/*
 * Shows a live traffic map. Road polylines come from a bundled SQLite file and are coloured by a
 * status feed polled every minute, and camera markers open a video player. LoadDataTask copies and
 * reads the database on a single-thread executor. It fills the RoadInfo nets for levels 13 and 14
 * and passes each segment to testjni; its handler then seeds every road as status 1 and starts the
 * polling Timer. Each poll fetches a collect time, and only when that time changes does it fetch
 * statuses, rewrite m_mapRoadStatus and hand off to jamStatusHandler, which queues a RedrawMapTask
 * on the same executor. In detail mode each finished map move asks testjni.anchor to place a
 * screen point on a road, then recentres there and highlights that road.
 */
package com.dalravia.fangxun;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.dalravia.fangxun.element.CommonInfo;
import com.dalravia.fangxun.element.CommonListInfo;
import com.dalravia.fangxun.element.MyIcon;
import com.dalravia.fangxun.element.Road;
import com.dalravia.fangxun.element.RoadInfo;
import com.dalravia.fangxun.element.RoadNet;
import com.dalravia.fangxun.element.RoadStatus;
import com.dalravia.net.MyDataService;
import com.dalravia.operation.Operaton;
import com.dalravia.realtimeroadstatus.Position;
import com.dalravia.realtimeroadstatus.RoadSectionProperty;
import com.dalravia.realtimeroadstatus.testjni;
import com.dalravia.utils.DBCopyManager;
import com.dalravia.utils.MyOrientationListener;
import com.dalravia.utils.StatusBarUtils;
import com.dalravia.utils.SystemUtils;
import com.dalravia.utils.TispToastFactory;
import com.dalravia.weight.dialog.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale", "SimpleDateFormat", "HandlerLeak" })
public class MainActivity extends BaseFragmentActivty {

	// Starting zoom for the map, and the road-net level that mCurrZoom holds until the first
	// RedrawMapTask changes it.
	private final int INIT_MAP_ZOOM = 14;
	// Zoom used when a camera marker is centred, both by the marker click listener and by
	// showViedo.
	private final int CAMERA_MAP_ZOOM = 16;
	// Bounds handed to setMaxAndMinZoomLevel; the minimum is also the lower clamp when a map zoom
	// is turned into a road-net level, whose upper clamp is 16.
	private final int INIT_MAP_MAXZOOM = 19;
	private final int INIT_MAP_MINZOOM = 12;
	// Degrees of latitude added to a camera marker's position before centring, so the map target
	// lies that far north of the marker.
	private final double CAMERA_WINDOW_OFFSET = 0.0055;

	// Set in onCreate: the activity has no context yet while its fields are initialised.
	private String DATABASE_PATH;
	private final String DATABASE_FILENAME = "roadinfo.db";
	// Read on the executor thread before each zoom level and each database row; onDestroy and
	// LoadDataTask.onCancelled clear it to stop loading early.
	private volatile boolean running = true;
	// Shared between the UI thread and RedrawMapTask: the task stops removing and adding overlays
	// as soon as it reads false.
	private volatile boolean needdrawing = true;

	// Must be set before LoadDataTask runs, since doInBackground opens this path.
	String databaseFilename;
	SQLiteDatabase database = null;

	// Static, so every instance of the activity shares one worker thread; LoadDataTask and each
	// RedrawMapTask therefore run one after another, and a redraw never overlaps the filling of
	// the road nets.
	private static ExecutorService SINGLE_TASK_EXECUTOR = Executors
			.newSingleThreadExecutor();

	Polyline mCurrSelectLine = null;

	Map<String, RoadStatus> m_mapRoadStatus = new HashMap<String, RoadStatus>(); // 存放所有路况回调信息

	Map<String, String> m_mapTimeStamp = null; // 存放时间戳信息

	protected LoadDataTask m_loadTask;
	List<Marker> m_listMarkerCamera = new ArrayList<Marker>(); // 存放摄像头覆盖物
	List<Marker> m_listMarkerCommon = new ArrayList<Marker>(); // 存放摄像头覆盖物

	List<Overlay> m_listOverlayRoads = new ArrayList<Overlay>(); // 存放路段覆盖物
	public MapView mMapView;
	BaiduMap mBaiduMap;

	private String TAG = "MainActivity";
	// Holds a road-net level, not the map zoom: RedrawMapTask sets it to 13 or 14, and getAnchor,
	// InitAddRoads and the highlight code use it to pick geometry.
	private int mCurrZoom = INIT_MAP_ZOOM;
	// Last clamped map zoom that started a redraw; starting at 0 makes the first finished map move
	// after loading redraw.
	private int mOldZoom = 0;
	// The m_curr* strings hold the road and position last picked in detail mode, the ids from the
	// intent and the latest GPS fix; the detail panel's click copies all of them into the
	// ShowDetailActivity intent.
	private String m_currRoadName = "";
	private String m_currSubName = "";
	private String m_currDirection = "";
	private String m_currStatus = "";
	private String m_currLat = "";
	private String m_currLng = "";
	private String m_currDeviceId = "";
	private String m_currUserId = "";
	private String m_currOperLat = "";
	private String m_currOperLng = "";

	// Set by a camera tap and read by onMapStatusChangeFinish, which opens the player once the
	// centring animation has ended.
	public String m_currSelectedCameraID;
	public String m_currSelectedCameraName;

	// Single overlay reused to highlight the anchored road: it is created on first use, then only
	// re-pointed, recoloured and shown or hidden.
	private Polyline m_currSelectPolyline = null;

	// dialog covers camera and common-list loads; dialogNo is shown only while the common dialog
	// refreshes.
	ProgressDialog dialog = null;
	ProgressDialog dialogNo = null;

	ToggleButton btnAnchor;
	ToggleButton btnCamera;
	ToggleButton btnCommon;
	ImageView imgLocation;
	TextView tvRoadName;
	TextView tvDirect;
	TextView tvUpdateTime;
	ImageView imgStatus;

	// Last collect time as epoch milliseconds in text; starting as "0" makes the first parsed
	// value count as new, which triggers a status download.
	private String m_strTimeStamp = "0";
	private String m_strUpdateTime = "0"; // 发给服务器的时间戳
	private String m_strShowUpdateTime = "0"; // 显示的时间
	// Sensor heading in whole degrees; it stays -1 until the first reading, and while it is
	// negative the fix's own direction is used.
	protected int mXDirection = -1;

	private Timer mTimer;
	// Last connectivity seen by ConnectionChangeReceiver; only a change from false to true
	// triggers an immediate poll.
	public boolean m_currNetConnState = true;
	private BroadcastReceiver mNetworkStateReceiver;

	// 定位相关
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = null;
	private MyOrientationListener myOrientationListener;
	private TimerTask mTimerTask = null;

	// UI相关
	private MyLocationConfiguration.LocationMode mCurrentMode; // 模式切换

	// Read in onStart; cleared by the location listener after its first follow-mode recentre.
	boolean isFirstLoc = true;
	MyIcon mi = null;
	long exitTime = 0;
	// Checked in onMapStatusChangeFinish; while it is true no anchor lookup happens.
	protected boolean isMoving = false;

	// When false, getTimeStamp and getRoadChangeStatus return at once and finished map moves do no
	// road drawing.
	protected boolean m_isShowRoadInfo = true;
	protected boolean m_isShowRoadDetail = false;
	// m_isShowCamera and m_isShowCommon decide which branch of OnCameraClickListener handles a
	// marker tap.
	protected boolean m_isShowCamera = false;
	protected boolean m_isShowCommon = false;
	protected boolean m_isShowLocation = true;

	protected float mCurrentAccracy;

	LinearLayout lyDetail = null;

	// Parsed camera list; while it is null or empty, turning the camera toggle on downloads it
	// again.
	List<Map<String, String>> m_CameraList = null;
	// Set in LoadDataTask.onPostExecute; until then finished map moves skip redraws and anchor
	// lookups.
	public boolean m_isRoadInfoLoaded = false;

	protected boolean m_isFollowMoveMap = false; // 是否跟踪手机位置移动
	private VideoUtils utils;
	// Set while a marker tap is being handled, so a second tap returns at once; showViedo,
	// gotoWatch and the VideoUtils result reset it.
	public boolean m_MarkerClikLockFlag = false;
	private RedrawMapTask m_RedrawMapTask = null;
	// Set by a tap on an online camera; the next onMapStatusChangeFinish clears it and opens the
	// player.
	protected boolean m_isMovingtoCamera = false;

	private CommonDialog commonDialog;

	// Latest common list from the server; it is replaced on success and cleared on failure before
	// being passed to commonDialog.
	private List<CommonInfo> commonInfos = new ArrayList<>();

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userId is checked only when extras exist; a null value shows a toast and calls finish().
		Intent intent = getIntent();// getIntent将该项目中包含的原始intent检索出来
		Bundle extras = intent.getExtras();
		if (extras != null) {
			AllData.userId = extras.getString("userId");
			if (AllData.userId == null) {
				Toast.makeText(MainActivity.this, "userId 传过来为空!",
						Toast.LENGTH_SHORT).show();
				// finish() does not return from onCreate, so the rest of the setup still runs
				// before the activity closes.
				finish();
			}
		}
		setContentView(R.layout.realtime_roadstatus_activity_main);
		// The path is built before LoadDataTask starts, because the task opens databaseFilename on
		// the executor thread.
		DATABASE_PATH = getExternalFilesDir("fangxun") + "/realtimeroadstatus";
		databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
		m_loadTask = new LoadDataTask();
		// Loading starts at once on the shared executor, so the road nets fill in the background
		// while the map is built below.
		m_loadTask.executeOnExecutor(SINGLE_TASK_EXECUTOR);
		dataService = new MyDataService(MainActivity.this, netHandler);

		// The deviceid and userid extras are only forwarded to ShowDetailActivity; a missing extra
		// keeps the empty default. These keys differ from the userId key read above.
		String deviceid = getIntent().getStringExtra("deviceid");
		if (deviceid != null) {
			m_currDeviceId = deviceid;
		}

		String userid = getIntent().getStringExtra("userid");

		if (userid != null) {
			m_currUserId = userid;
		}

		dialog = new ProgressDialog(this);
		dialog.setTitle("加载过程");
		dialog.setMessage("请稍等...");
		dialog.setCanceledOnTouchOutside(false);

		dialogNo = new ProgressDialog(this);
		dialogNo.setCanceledOnTouchOutside(false);

		commonDialog = new CommonDialog(this);
		commonDialog.setCanceledOnTouchOutside(false);
		// 定位初始化
		initMap();
		// Runs after initMap because it registers the marker listener on mBaiduMap; it also
		// creates the MyIcon instance that the map callbacks use.
		initControls();

		// 方向传感器初始化
		initOritationListener();

		// Once the map has a size, the MyIcon instance receives the map view's width and height
		// and is added over the whole window.
		BaiduMap.OnMapLoadedCallback MapLoadListener = new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mi.ViewWidth = mMapView.getWidth();
				mi.ViewHeight = mMapView.getHeight();
				getWindow().addContentView(mi,
						new WindowManager.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.MATCH_PARENT));
			}
		};
		mBaiduMap.setOnMapLoadedCallback(MapLoadListener);
		// 记录日志
		if (!Operaton.checkNetWorkStatus(this)) {
			Toast.makeText(MainActivity.this, R.string.err_msg_not_network,
					Toast.LENGTH_SHORT).show();
			// Without a network onCreate returns here. The day report is not sent, and the
			// commonDialog listeners and status-bar colour below stay unset for this instance.
			return;
		}
		// Sent on a background thread by recordDayReport.
		recordDayReport("MapInit");

		// Pulling to refresh clears the dialog and re-requests the common list; without a network
		// it only stops the spinner and shows a toast.
		commonDialog.setThRefreshListener(new CommonDialog.OnTHRefreshListener() {

			@Override
			public void onRefresh() {
				if (SystemUtils.checkNetWorkStatus(MainActivity.this)) {

					commonDialog.setCleanData();
					dialogNo.show();

					((MyDataService) dataService)
							.getLoginCommonInfo(AllData.userId);
				} else {
					if (commonDialog != null) {
						commonDialog.setRefreshing(false);
					}

					TispToastFactory.getToast(
							MainActivity.this,
							MainActivity.this.getResources().getString(
									R.string.err_msg_not_network)).show();
				}

			}
		});

		// Closing the dialog unchecks the common toggle and replays its click, which hides common
		// markers and the info window.
		commonDialog.setCloseListener(new CommonDialog.CloseClickListener() {

			@Override
			public void closeClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

				btnCommon.setChecked(false);
				btnCommon.callOnClick();
			}
		});

		commonDialog.setCommonItemListener(new CommonDialog.CommonItemClickListener() {

			@Override
			public void commonItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				CommonInfo info = (CommonInfo) commonDialog.getAdapter()
						.getItem(arg2);

				// Only entries whose hlsStatus is "1" are placed on the map; any other entry only
				// gets a toast.
				if (info.getHlsStatus().equals("1")) {

					// Must run before showCameraMarker: it hides the old common markers and leaves
					// m_isShowCommon true, and both the new marker's visibility and the tap
					// routing read that flag.
					closeDialog();

					commonDialog.dismiss();

					showCameraMarker(info);

				} else {
					TispToastFactory.getToast(MainActivity.this, "该视频不能播放!")
							.show();
				}
			}
		});

		StatusBarUtils.setWindowStatusBarColor(MainActivity.this,
				R.color.colorAccent);

	}

	// Unchecks the common toggle and replays its click, which hides common markers and sets
	// m_isShowCommon to false. It then forces the flag back to true, so later common markers still
	// show and taps on them reach the common branch.
	public void closeDialog() {
		if (btnCommon != null) {
			btnCommon.setChecked(false);
			btnCommon.callOnClick();
			m_isShowCommon = true;
		}
	}

	/**
	 * 初始化基本控件
	 */
	private void initControls() {
		// Created before any map callback can run, because the map-load and map-status listeners
		// set up in initMap use it.
		mi = new MyIcon(MainActivity.this);
		lyDetail = (LinearLayout) findViewById(R.id.layoutDetail);
		// m_isShowRoadDetail starts false, so both views start GONE; the toggle later switches
		// them between VISIBLE and INVISIBLE.
		if (m_isShowRoadDetail) {
			lyDetail.setVisibility(View.VISIBLE);
			mi.setVisibility(View.VISIBLE);
		} else {
			lyDetail.setVisibility(View.GONE);
			mi.setVisibility(View.GONE);
		}

		lyDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Without a network the detail screen is not opened; the progress dialog and the
				// marker-tap lock are reset instead.
				if (!Operaton.checkNetWorkStatus(MainActivity.this)) {
					Toast.makeText(MainActivity.this,
							R.string.err_msg_not_network, Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					m_MarkerClikLockFlag = false;
					return;
				}
				// Passes the last anchored road and m_strUpdateTime, which carries %20 in place of
				// the space between date and time.
				Intent intent = new Intent();
				intent.putExtra("roadname", m_currRoadName);
				intent.putExtra("subname", m_currSubName);
				intent.putExtra("direction", m_currDirection);
				intent.putExtra("recordtime", m_strUpdateTime);
				intent.putExtra("roadstatus", m_currStatus);
				intent.putExtra("lat", m_currLat);
				intent.putExtra("lng", m_currLng);
				intent.putExtra("deviceid", m_currDeviceId);
				intent.putExtra("userid", m_currUserId);
				intent.putExtra("operlat", m_currOperLat);
				intent.putExtra("operlng", m_currOperLng);
				intent.setClass(MainActivity.this, ShowDetailActivity.class);
				startActivity(intent);
			}
		});

		tvRoadName = (TextView) findViewById(R.id.textRoadName);
		tvDirect = (TextView) findViewById(R.id.textDirect);
		tvUpdateTime = (TextView) findViewById(R.id.tv_updatetime);
		imgStatus = (ImageView) findViewById(R.id.imageRoadState);

		RelativeLayout ly = (RelativeLayout) findViewById(R.id.btn_left);
		ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});

		// Each toggle unchecks the other two and calls their callOnClick, so their off branches
		// run and only one mode stays on.
		btnAnchor = (ToggleButton) findViewById(R.id.iv_gain);
		btnAnchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				m_isShowRoadDetail = btnAnchor.isChecked();
				if (m_isShowRoadDetail) {
					recordDayReport("ShowRoadName");

					btnCamera.setChecked(false);
					btnCamera.callOnClick();

					btnCommon.setChecked(false);
					btnCommon.callOnClick();
					m_isShowCommon = false;

					lyDetail.setVisibility(View.VISIBLE);
					mi.setVisibility(View.VISIBLE);
					// Re-centres on the geographic point under the middle of the map view.
					Point pt = new Point(mi.ViewWidth / 2, mi.ViewHeight / 2);
					LatLng ll = mMapView.getMap().getProjection()
							.fromScreenLocation(pt);
					final MapStatusUpdate u1 = MapStatusUpdateFactory
							.newLatLng(ll);
					mMapView.getMap().animateMapStatus(u1);
				} else {
					lyDetail.setVisibility(View.INVISIBLE);
					mi.setVisibility(View.INVISIBLE);
					if (m_currSelectPolyline != null) {
						m_currSelectPolyline.setVisible(false);
					}
				}
			}
		});

		btnCamera = (ToggleButton) findViewById(R.id.iv_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				m_isShowCamera = btnCamera.isChecked();

				// Turning cameras on shows the progress dialog. If no list is cached it downloads
				// one and returns, leaving marker visibility to addCameraMarker, which reads
				// m_isShowCamera.
				if (m_isShowCamera) {
					dialog.show();
					btnAnchor.setChecked(false);
					btnAnchor.callOnClick();

					btnCommon.setChecked(false);
					btnCommon.callOnClick();
					m_isShowCommon = false;

					if (m_CameraList == null || m_CameraList.isEmpty()) {
						// 获取摄像头的信息
						getRoadCameraInfo();
						return;
					}
					dialog.dismiss();
				}
				// Reached when the list is cached or the toggle is off; shows or hides every
				// camera marker to match.
				showCamera(m_isShowCamera);
			}
		});

		btnCommon = (ToggleButton) findViewById(R.id.iv_common);
		btnCommon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				m_isShowCommon = btnCommon.isChecked();

				// Common markers and the info window are hidden before either branch runs, so
				// turning the toggle on starts from a map without them.
				mBaiduMap.hideInfoWindow();

				showCommon(false);

				if (m_isShowCommon) {
					btnAnchor.setChecked(false);
					btnAnchor.callOnClick();

					btnCamera.setChecked(false);
					btnCamera.callOnClick();

					commonDialog.setCleanData();
					// A userId that is empty, blank or the text "null" cannot fetch the list, so
					// the toggle is reset through its own click.
					if (TextUtils.isEmpty(AllData.userId)
							|| AllData.userId.trim().equals("")
							|| AllData.userId.trim().equals("null")) {
						TispToastFactory
								.getToast(
										MainActivity.this,
										MainActivity.this
												.getResources()
												.getString(
														R.string.err_msg_get_camera_detail_out))
								.show();

						btnCommon.setChecked(false);
						btnCommon.callOnClick();

						return;
					} else {
						// With a network the request goes out and the progress dialog stays up;
						// updataCommon or responseOnFailure dismisses it.
						if (SystemUtils.checkNetWorkStatus(MainActivity.this)) {
							dialog.show();

							((MyDataService) dataService)
									.getLoginCommonInfo(AllData.userId);

							return;
						} else {

							TispToastFactory.getToast(
									MainActivity.this,
									MainActivity.this.getResources().getString(
											R.string.err_msg_not_network))
									.show();

							btnCommon.setChecked(false);
							btnCommon.callOnClick();

							return;
						}
					}
				} else {
					mBaiduMap.hideInfoWindow();
					showCommon(false);
				}
			}
		});

		imgLocation = (ImageView) findViewById(R.id.iv_location);
		imgLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Outside detail mode the locate button switches to FOLLOWING and sets
				// m_isFollowMoveMap, so later fixes recentre the map; in detail mode it keeps
				// NORMAL with follow off.
				if (!m_isShowRoadDetail) {
					m_isFollowMoveMap = true;
					mBaiduMap.setMyLocationEnabled(true);
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING; // 跟随
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, null));
				} else {
					m_isFollowMoveMap = false;
					mBaiduMap.setMyLocationEnabled(true);
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, null));
				}
				MyLocationData locationData = mBaiduMap.getLocationData();
				if (locationData != null) {
					// A missing or non-positive location is ignored; otherwise the map animates to
					// the last location the listener stored.
					if (locationData.latitude <= 0
							|| locationData.longitude <= 0) {
						return;
					}

					LatLng cenpt = new LatLng(locationData.latitude,
							locationData.longitude);
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(cenpt);
					mBaiduMap.animateMapStatus(u);
				}
			}
		});
		// One listener serves both camera and common markers and branches on m_isShowCamera and
		// m_isShowCommon.
		mBaiduMap.setOnMarkerClickListener(new OnCameraClickListener());
	}

	// Shows or hides each marker in m_listMarkerCommon; markers already dropped from the list by
	// showCameraMarker are not affected.
	protected void showCommon(boolean b) {
		for (int i = 0; i < m_listMarkerCommon.size(); i++) {
			m_listMarkerCommon.get(i).setVisible(b);
		}
	}

	// Opens the player for the given camera, fading between screens when the SDK level read from
	// Build.VERSION.SDK is at least 5, and releases the marker-tap lock.
	public void gotoWatch(String cameraID, String cameraName) {

		Intent intent = new Intent();
		intent.setClass(this, VideoPlayerActivity.class);
		intent.putExtra("id", cameraID);
		intent.putExtra("cameraName", cameraName);
		startActivity(intent);
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		m_MarkerClikLockFlag = false;
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showScaleControl(false);
		mBaiduMap = mMapView.getMap();
		// Zoom is limited to levels 12 through 19.
		mBaiduMap.setMaxAndMinZoomLevel(INIT_MAP_MAXZOOM, INIT_MAP_MINZOOM);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));

		UiSettings setting = mBaiduMap.getUiSettings();
		setting.setRotateGesturesEnabled(false); // 不支持旋转
		setting.setOverlookingGesturesEnabled(false); // 不支持俯视

		// The location client is created here, before the map is centred, and onStart later
		// restarts the same client.
		InitLocation();

		// Fixed starting centre, shown at INIT_MAP_ZOOM.
		LatLng cenpt = new LatLng(32.048024, 118.790614);
		// 地图初始化的时候的缩放级别
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
				.zoom(INIT_MAP_ZOOM).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(u);

		// Any tap on the map or on a POI closes a playing video and the info window.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				if (utils != null) {
					utils.closeVideo();
				}
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public void onMapPoiClick(MapPoi arg0) {
				if (utils != null) {
					utils.closeVideo();
				}
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap
				.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
					@Override
					public void onMapDoubleClick(LatLng arg0) {
						// At the maximum zoom a double tap turns zoom gestures off; the touch
						// listener below turns them back on at the next touch.
						if (mBaiduMap.getMapStatus().zoom >= INIT_MAP_MAXZOOM) {
							mBaiduMap.getUiSettings().setZoomGesturesEnabled(
									false);
						}
					}
				});

		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent arg0) {
				// Any touch ends follow mode, so a drag by the user is not undone by the next
				// location fix.
				m_isFollowMoveMap = false;
				mBaiduMap.setMyLocationEnabled(true);
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, null));
				mBaiduMap.getUiSettings().setZoomGesturesEnabled(true);
			}
		});

		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeFinish(MapStatus arg0) {
						// A pending camera tap is completed only here, after the centring
						// animation has finished.
						if (m_isMovingtoCamera) {
							m_isMovingtoCamera = false;
							gotoWatch(m_currSelectedCameraID,
									m_currSelectedCameraName);

						}
						// Road drawing and anchoring wait until the road nets are loaded and road
						// info is enabled.
						if (!m_isShowRoadInfo || !m_isRoadInfoLoaded) {
							return;
						}

						// The float zoom is truncated and clamped to 12..16, the same rule
						// RedrawMapTask uses, so only a change across whole levels starts a
						// redraw; moving from 14.2 to 14.9 keeps 14 and redraws nothing.
						int nZoom = 0;
						if (mBaiduMap != null) {
							nZoom = (int) mBaiduMap.getMapStatus().zoom;
							if (nZoom < INIT_MAP_MINZOOM)
								nZoom = INIT_MAP_MINZOOM;
							if (nZoom > 16)
								nZoom = 16;
						}
						if (nZoom != mOldZoom) {
							redrawMapState();
							mOldZoom = nZoom;
						}

						mi.setMode(1);

						if (!m_isShowRoadDetail || !m_isRoadInfoLoaded) {
							return;
						}
						// The screen point built from MyIcon's static fields is converted to map
						// coordinates for the anchor lookup.
						Point pt = new Point(MyIcon.w, MyIcon.h);
						LatLng ll = mMapView.getMap().getProjection()
								.fromScreenLocation(pt);

						if (isMoving) {
							return;
						}

						RoadSectionProperty property = new RoadSectionProperty();
						// 获取锚定点
						LatLng anchor = getAnchor(ll, property);
						// Without a usable anchor the method stops before recentring or
						// highlighting.
						if (anchor == null)
							return;
						if (anchor.latitude <= 0 || anchor.longitude <= 0) {
							return;
						}

						// 地图定位到锚定点
						MapStatus mMapStatus = new MapStatus.Builder()
								.target(anchor).build();
						MapStatusUpdate u = MapStatusUpdateFactory
								.newMapStatus(mMapStatus);
						// setMapStatus jumps to the anchor without animation.
						mBaiduMap.setMapStatus(u);

						// 显示路况信息
						tvRoadName.setText(property.priname);
						tvDirect.setText(property.direct);
						// Roads are keyed by primary name, sub-name and direction joined with no
						// separator, the same key LoadDataTask and updateJamStatus use.
						String roadName = property.priname + property.subname
								+ property.direct;
						if (roadName != "") {
							// Uses the net for mCurrZoom, the level the last redraw drew, so the
							// highlight follows the same geometry.
							Map<String, Road> roadMaps = getRoadNet(mCurrZoom).roads;

							RoadStatus rosDetail = m_mapRoadStatus
									.get(roadName);
							if (rosDetail == null) {
								return;
							}

							int status = rosDetail.nStatus;
							// Subtracting 0x40000000 lowers the alpha byte by 0x40: status 3's
							// 0xfff23030 becomes 0xbff23030, so the highlight is more transparent
							// than the base line.
							int nColor = GetRoadColor(status) - 0x40000000;
							// The first anchored road creates the 18-wide overlay; later ones
							// reuse it with new points and colour.
							if (m_currSelectPolyline == null) {
								PolylineOptions ooPolyline = new PolylineOptions()
										.width(18)
										.color(nColor)
										.points(roadMaps.get(roadName).keyPoints);
								m_currSelectPolyline = (Polyline) mBaiduMap
										.addOverlay(ooPolyline);
							} else {
								m_currSelectPolyline.setVisible(true);
								m_currSelectPolyline.setPoints(roadMaps
										.get(roadName).keyPoints);
								m_currSelectPolyline.setColor(nColor);
								m_currSelectPolyline.setWidth(18);
							}
							// 修改显示路况提示图标
							int imgNo = R.drawable.dalravia_rr_s1_white;
							if (status == 2) {
								imgNo = R.drawable.dalravia_rr_s2_white;
							}
							if (status == 3) {
								imgNo = R.drawable.dalravia_rr_s3_white;
							}
							imgStatus.setImageResource(imgNo);
							lyDetail.setVisibility(View.VISIBLE);

							// 保存当前路名
							m_currRoadName = property.priname;
							m_currSubName = property.subname;
							m_currDirection = property.direct;
							m_currStatus = String.valueOf(status);
							m_currLat = String.valueOf(anchor.latitude);
							m_currLng = String.valueOf(anchor.longitude);
						}

					}

					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
						// A new move hides the panel and the highlight until it finishes and a new
						// anchor is found; this happens only once a highlight exists.
						mi.setMode(2);
						if (m_currSelectPolyline != null) {
							lyDetail.setVisibility(View.INVISIBLE);
							m_currSelectPolyline.setVisible(false);
						}
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {
					}

					@Override
					public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The polling timer is stopped first, so no new poll starts while the map is torn down.
		stopTimer();

		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
			myListener = null;
		}
		// 销毁地图
		mMapView.onDestroy();
		mMapView = null;
		mBaiduMap = null;

		// Only a running load is cancelled; clearing running then stops the row loop of a load
		// that is still working at its next check.
		if (m_loadTask != null
				&& m_loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			m_loadTask.cancel(true);
			m_loadTask = null;
		}
		running = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		mMapView.onResume();

		// 网络变化的监听
		mNetworkStateReceiver = new ConnectionChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(mNetworkStateReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// Seeds m_mapRoadStatus with status 1 for each road in the net for mCurrZoom, which is 14 at
	// load time. Later updates only change these entries in place and never add new ones. A null
	// road ends the seeding early.
	protected void InitAddRoads() {
		Map<String, Road> roadMaps = getRoadNet(mCurrZoom).roads;

		Iterator<String> iter = roadMaps.keySet().iterator();
		while (iter.hasNext()) {
			String roadName = iter.next();

			Road road = roadMaps.get(roadName);
			if (road == null) {
				return;
			}

			RoadStatus rs = new RoadStatus();
			rs.name = roadName;
			rs.nStatus = 1; // 默认为畅通
			m_mapRoadStatus.put(road.name, rs);
		}
	}

	// Maps a level to its RoadInfo net; a level outside 12..17 falls back to roadlay16.
	private RoadNet getRoadNet(int nZoom) {
		RoadInfo ri = RoadInfo.getInstance();
		RoadNet roadMaps = ri.roadlay16;
		switch (nZoom) {
		case 12:
			roadMaps = ri.roadlay12;
			break;
		case 13:
			roadMaps = ri.roadlay13;
			break;
		case 14:
			roadMaps = ri.roadlay14;
			break;
		case 15:
			roadMaps = ri.roadlay15;
			break;
		case 16:
			roadMaps = ri.roadlay16;
			break;
		case 17:
			roadMaps = ri.roadlay17;
			break;
		}
		return roadMaps;
	}

	// Cancels an unfinished redraw without interrupting it and queues a fresh one. Because the
	// executor has a single thread, the new task starts only after the old one returns.
	protected void redrawMapState() {
		if (m_RedrawMapTask != null
				&& m_RedrawMapTask.getStatus() != AsyncTask.Status.FINISHED) {
			needdrawing = false;
			m_RedrawMapTask.cancel(false);
		}
		needdrawing = true;
		m_RedrawMapTask = new RedrawMapTask();
		m_RedrawMapTask.executeOnExecutor(SINGLE_TASK_EXECUTOR);

	}

	/**
	 * 将数据库文件从raw资源写入到外部存储中
	 */
	private void openDatabase() {
		try {
			File dir = new File(DATABASE_PATH);
			// mkdir creates only the last directory; its parent comes from getExternalFilesDir.
			if (!dir.exists()) {
				dir.mkdir();
			}
			File roadinfo = new File(DATABASE_PATH, DATABASE_FILENAME);
			// The copy is made only once: an existing file is kept, so later launches read the
			// earlier copy.
			if (!roadinfo.exists()) {
				InputStream is = this.getResources().openRawResource(
						R.raw.roadinfo); // 获取资源文件roadinfo.db
				FileOutputStream fos = new FileOutputStream(roadinfo);
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies in 8 KB blocks until read returns no more bytes; any I/O error is
				// swallowed by the catch.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
		}
	}

	// Builds the database through DBCopyManager from the raw resource; if the resource cannot be
	// opened, the stream passed in is null.
	@SuppressWarnings("unused")
	private void initData() {
		InputStream inputStream = null;
		try {
			inputStream = getResources().openRawResource(R.raw.roadinfo);
		} catch (Exception e) {
		}
		database = DBCopyManager.getDatabase(MainActivity.this,
				DATABASE_FILENAME, inputStream);
	}

	/**
	 * 将字符串格式的路线点转换为成LatLng格式并进行存储
	 */
	public static List<LatLng> KeypointsFilltoList(String lnglats) {
		// Parses "lng,lat;lng,lat" text and swaps each pair into LatLng(lat, lng):
		// "1.5,2.5;3.5,4.5" gives LatLng(2.5,1.5) then LatLng(4.5,3.5). A trailing ';' adds
		// nothing. A pair without a comma, a non-number or an empty string makes the whole result
		// null.
		List<LatLng> keypoints = new ArrayList<LatLng>();
		String strpoint[] = lnglats.split(";");
		for (int i = 0; i < strpoint.length; i++) {
			String nn = strpoint[i];

			if (nn != null) {
				String[] pointll = nn.split(",");
				try {
					if (pointll[0] == null || pointll[1] == null)
						continue;
					double lng = Double.parseDouble(pointll[0]);
					double lat = Double.parseDouble(pointll[1]);
					keypoints.add(new LatLng(lat, lng));
				} catch (Exception e) {
					// One bad pair discards the points already parsed.
					return null;
				}
			}
		}

		return keypoints;
	}

	/**
	 * 根据这路的路名显示该道路的颜色
	 */
	void redrawSelectedRoad() {
		// Recolours the highlighted road after a status update, using the key saved at the last
		// anchor. It does nothing when no road was anchored, when the highlight is hidden or when
		// the key has no status.
		String curRoad = m_currRoadName + m_currSubName + m_currDirection;
		if (curRoad.length() <= 0) {
			return;
		}
		if (m_currSelectPolyline == null || !m_currSelectPolyline.isVisible()) {
			return;
		}
		RoadStatus rosDetail = m_mapRoadStatus.get(curRoad);
		if (rosDetail == null) {
			return;
		}

		int status = rosDetail.nStatus;
		int nColor = GetRoadColor(status) - 0x40000000;
		m_currSelectPolyline.setColor(nColor);

		// 修改显示路况提示图标
		if (imgStatus != null && imgStatus.getVisibility() == View.VISIBLE) {
			int imgNo = R.drawable.dalravia_rr_s1_white;
			if (status == 2) {
				imgNo = R.drawable.dalravia_rr_s2_white;
			}
			if (status == 3) {
				imgNo = R.drawable.dalravia_rr_s3_white;
			}
			imgStatus.setImageResource(imgNo);
		}

	}

	/**
	 * 获取服务器传来的时间戳和时间
	 */
	private void getTimeStamp() {
		// Runs on the Timer thread or on a thread started by the receiver. It turns CollectTime,
		// read as "yyyy/MM/dd HH:mm:ss", into epoch milliseconds and rebuilds it as
		// "yyyy-MM-dd%20HH:mm:ss" for the status request. Statuses are downloaded only when those
		// milliseconds differ from the previous poll. Any failure, such as an unparsable time, is
		// swallowed and that poll is skipped.
		try {
			if (!m_isShowRoadInfo) {
				return;
			}

			String strJSON = "";
			strJSON = Operaton.requestByHttpGetTimeStamp();

			m_mapTimeStamp = getJSONTimeStamp(strJSON);
			String nowTimeStamp = m_mapTimeStamp.get("CollectTime"); // 时间戳
			m_strShowUpdateTime = m_mapTimeStamp.get("DisTime"); // 显示的时间

			nowTimeStamp = getTime(nowTimeStamp);
			Time t = new Time();
			t.set(Long.valueOf(nowTimeStamp).longValue());
			int year = t.year;
			int month = t.month;
			int day = t.monthDay;
			int hour = t.hour; // 0-23
			int minute = t.minute;
			int second = t.second;
			// Time.month counts from 0, so 1 is added before formatting.
			m_strUpdateTime = String.format("%d-%02d-%02d", year, month + 1,
					day);
			// %20 is the URL-encoded space between date and time, because this string is sent in
			// requestByHttpGet.
			m_strUpdateTime += "%20";
			m_strUpdateTime += String.format("%02d:%02d:%02d", hour, minute,
					second);

			boolean bUpdate = false;
			if (!m_strTimeStamp.equals(nowTimeStamp)) {
				bUpdate = true;
				m_strTimeStamp = nowTimeStamp;
			}

			if (bUpdate) {
				getRoadChangeStatus(m_strUpdateTime);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 得到所有路段的状态信息
	 */
	private void getRoadChangeStatus(String strUpdateTime) {
		// Failures in fetching, in parsing or inside updateJamStatus all end in a toast posted to
		// the UI thread.
		try {
			if (!m_isShowRoadInfo) {
				return;
			}
			String strRes = "";

			strRes = Operaton.requestByHttpGet(strUpdateTime);

			List<Map<String, String>> listItem = getJSONArray(strRes);
			updateJamStatus(listItem);
		} catch (Exception e) {
			// 在后台线程中调用，提示需切换到主线程
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this,
							R.string.err_msg_get_road_status,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Flattens each array element into a string map. getString and getInt throw on a missing key
	// or a wrong type, so one bad element fails the whole parse.
	public static List<Map<String, String>> getJSONArray(String str)
			throws Exception {
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		JSONObject jsonObject;
		Map<String, String> map = null;
		// JSON数组解析
		JSONArray jsonArray = new JSONArray(str);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i); // 得到每个对象
			String roadName1 = jsonObject.getString("roadname1");
			String subroadname = jsonObject.getString("subroadname");
			String direct = jsonObject.getString("direct");
			int nJamflag = jsonObject.getInt("jamflag");
			int nSpeed = jsonObject.getInt("speed");
			map = new HashMap<String, String>();
			map.put("roadname1", String.valueOf(roadName1));
			map.put("subroadname", subroadname);
			map.put("direct", direct);
			map.put("jamflag", String.valueOf(nJamflag));
			map.put("speed", String.valueOf(nSpeed));
			listItem.add(map);
		}
		return listItem;
	}

	/**
	 * 更新拥堵状态信息,并刷新地图覆盖物
	 */
	private void updateJamStatus(List<Map<String, String>> listItem) {
		// Resets each known road to status 1, then applies each entry whose joined key is already
		// in m_mapRoadStatus; unknown keys are ignored, and a road missing from the response stays
		// at 1. The display time comes from DisTime and is posted to jamStatusHandler, because
		// this runs off the UI thread.
		RoadStatus ros;
		// 将所有的道路状态信息重置
		Iterator<String> itr = m_mapRoadStatus.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			ros = m_mapRoadStatus.get(key);
			ros.nStatus = 1; // 设置成默认状态
		}

		// 更新这次返回的内容中的数据
		for (int i = 0; i < listItem.size(); i++) {
			String roadName1 = listItem.get(i).get("roadname1");
			String subroadname = listItem.get(i).get("subroadname");
			String direct = listItem.get(i).get("direct");
			String jamflag = listItem.get(i).get("jamflag");
			String roadName = roadName1 + subroadname + direct;
			if (roadName != "") {
				ros = m_mapRoadStatus.get(roadName);
				if (ros != null) {
					ros.nStatus = Integer.valueOf(jamflag);
				}
			}
		}

		// 显示采集时间
		String nowTimeStamp = getTime(m_strShowUpdateTime); // 时间戳
		Time t = new Time();
		t.set(Long.valueOf(nowTimeStamp).longValue());
		int year = t.year;
		int month = t.month + 1;
		int day = t.monthDay;
		int hour = t.hour; // 0-23
		int minute = t.minute;
		// %02d pads to two digits, so hour 9 and minute 5 show as 09:05.
		String updateTime = String.format(
				"采集时间: %04d-%02d-%02d %02d:%02d ", year, month, day, hour,
				minute);
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = updateTime;
		jamStatusHandler.sendMessage(msg);
	}

	/**
	 * 读取内容库中的信息
	 * 
	 */
	class LoadDataTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			// The database is copied from resources before the first open.
			openDatabase();
			// nMaxZoom is exclusive, so levels 13 and 14 are loaded, the two nets RedrawMapTask
			// draws.
			int nMinZoom = 13;
			int nMaxZoom = 15;
			for (int nZoom = nMinZoom; nZoom < nMaxZoom; nZoom++) {
				if (!running)
					break;
				try {
					// Opened read-only for each level, and the query is filtered by zoom_level.
					database = SQLiteDatabase.openDatabase(databaseFilename,
							null, SQLiteDatabase.OPEN_READONLY);
					String QUERY_ALL_ROADINFO = "SELECT roadName,subroadname,direct,lnglats FROM bmap_roadinfo where zoom_level = %d";
					QUERY_ALL_ROADINFO = String.format(QUERY_ALL_ROADINFO,
							nZoom);

					Cursor cursor = database.rawQuery(QUERY_ALL_ROADINFO, null);
					Map<String, Road> roadMaps = getRoadNet(nZoom).roads;
					RoadSectionProperty property = new RoadSectionProperty();

					// running is checked for each row so that onDestroy can stop a long read.
					while (running && cursor.moveToNext()) {
						String roadName = cursor.getString(cursor
								.getColumnIndex("roadName"));
						String subroadname = cursor.getString(cursor
								.getColumnIndex("subroadname"));
						String direct = cursor.getString(cursor
								.getColumnIndex("direct"));
						String fullroadname = roadName + subroadname + direct;
						String lnglats = cursor.getString(cursor
								.getColumnIndex("lnglats"));

						// Rows without lnglats are skipped; a null name column still yields a key,
						// since concatenation writes it as the text "null".
						if (lnglats == null || fullroadname == null) {
							continue;
						}
						Road road = new Road();
						road.name = fullroadname;
						road.keyPoints = KeypointsFilltoList(lnglats);
						// A duplicate key replaces the earlier Road in the map, but addRoadInfo
						// below still registers the segments of both rows.
						roadMaps.put(fullroadname, road);
						// property is reused for every row, and addRoadInfo passes it to testjni
						// with each segment.
						property.priname = roadName;
						property.subname = subroadname;
						property.direct = direct;
						addRoadInfo(nZoom, road.keyPoints, property);
					}
					cursor.close();
				} catch (Exception e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// Marks loading as done before the handler seeds statuses and starts polling; finished
			// map moves check this flag.
			m_isRoadInfoLoaded = true;
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = "成功";
			roadInfoHandler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			// Stops the row loop of a load that onDestroy cancelled.
			running = false;
			super.onCancelled();
		}

	}

	// Runs on the UI thread after loading. It seeds statuses, recentres on the last GPS fix if one
	// was recorded, and starts a Timer that polls at once and then every 60,000 ms.
	Handler roadInfoHandler = new Handler() {
		public void handleMessage(final Message msg) {

			String strResult = (String) msg.obj;
			if (strResult.equals("失败")) {
				Toast.makeText(MainActivity.this, R.string.err_msg_get_road_info,
						Toast.LENGTH_SHORT).show();
			} else {
				InitAddRoads();
				// m_currOperLat and m_currOperLng are filled only by fixes that pass
				// MyLocationListener's city check.
				if (!m_currOperLat.isEmpty() && !m_currOperLng.isEmpty()) {
					LatLng ll = new LatLng(Double.valueOf(m_currOperLat),
							Double.valueOf(m_currOperLng));
					final MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
					if (mBaiduMap != null)
						mBaiduMap.animateMapStatus(u);
				}

				mTimer = new Timer();
				// UI work from this task has to be posted with runOnUiThread, or sent through
				// jamStatusHandler as updateJamStatus does.
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						if (Operaton.checkNetWorkStatus(MainActivity.this)) {
							getTimeStamp();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MainActivity.this,
											R.string.err_msg_not_network,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				};
				mTimer.schedule(mTimerTask, 0, 60 * 1000);
			}

			super.handleMessage(msg);
		}
	};

	// Runs on the UI thread after each status update: it shows the collect time, recolours the
	// highlighted road, then queues a full redraw with the new colours.
	Handler jamStatusHandler = new Handler() {
		public void handleMessage(final Message msg) {
			String strResult = (String) msg.obj;

			tvUpdateTime.setText(strResult);

			redrawSelectedRoad();
			redrawMapState();
			super.handleMessage(msg);
		}
	};

	// Creates the location client only once; a later call returns at once. Fixes arrive every 2000
	// ms in bd09ll coordinates with address and direction, and the listener reads the city from
	// the address.
	private void InitLocation() {
		try {
			if (mLocationClient != null)
				return;
			mLocationClient = new LocationClient(this); // 实例化LocationClient类
			if (mLocationClient != null && myListener == null) {
				myListener = new MyLocationListener();
				if (mLocationClient != null && myListener != null) {
					mLocationClient.registerLocationListener(myListener); // 注册监听函数

					LocationClientOption option = new LocationClientOption();
					option.setOpenGps(true);// 打开gps
					option.setCoorType("bd09ll"); // 设置坐标类型
					option.setScanSpan(2000);
					option.setIsNeedAddress(true); // 获取Address
					option.setNeedDeviceDirect(true); // 获取方向
					mLocationClient.setLocOption(option);
					mLocationClient.start();
				}
			}
		} catch (Exception e) {
		}
	}

	// Registers each consecutive pair of points as a segment with testjni, passing longitude as x
	// and latitude as y. n points give n-1 segments, so a single point or an empty list adds none.
	private void addRoadInfo(int nZoom, List<LatLng> keyPoints,
			RoadSectionProperty property) {

		for (int i = 0; i < keyPoints.size() - 1; i++) {
			Position sp = new Position(keyPoints.get(i).longitude,
					keyPoints.get(i).latitude);
			Position ep = new Position(keyPoints.get(i + 1).longitude,
					keyPoints.get(i + 1).latitude);
			testjni.addRoadSection(nZoom, sp, ep, property);
		}

	}

	// Passes the point to testjni.anchor for the net at mCurrZoom, swaps its x and y back into
	// LatLng(y, x) and copies the road names into property. Non-positive input or a null property
	// returns null, and an exception returns whatever ll held, possibly null.
	private LatLng getAnchor(LatLng pt, RoadSectionProperty property) {

		if (pt.latitude <= 0 || pt.longitude <= 0) {
			return null;
		}
		if (property == null)
			return null;
		LatLng ll = null;
		try {
			Position pt1 = new Position(pt.longitude, pt.latitude);
			Position pt2 = testjni.anchor(mCurrZoom, pt1);
			ll = new LatLng(pt2.y, pt2.x);
			property.priname = pt2.roadname;
			property.subname = pt2.subname;
			property.direct = pt2.direct;
			if (property.priname + property.subname + property.direct == null) {
				return null;
			}
		} catch (Exception e) {
		}
		return ll;
	}

	// Treats Wi-Fi or mobile CONNECTED as online, and an exception from the mobile query leaves
	// the Wi-Fi result. Only a change to online starts a background poll; going offline only
	// records the new state.
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(final Context context, final Intent intent) {
			boolean connect = false;
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = connMgr.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == wifi) {
				connect = true;
			}
			try {
				NetworkInfo.State gprs = connMgr.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (NetworkInfo.State.CONNECTED == gprs) {
					connect = true;
				}
			} catch (Exception ex) {

			}
			if (connect != m_currNetConnState) {
				m_currNetConnState = connect;
				if (m_currNetConnState) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getTimeStamp();
						}
					}).start();
				}
			}
		}
	}

	// Cancels and clears both the Timer and its task, so a second call does nothing.
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	// Parses "yyyy/MM/dd HH:mm:ss" in the default time zone and returns epoch milliseconds as
	// text, or null when parsing fails; a caller's Long.valueOf on that null throws and the
	// caller's catch handles it.
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long l;
		try {
			l = sdf.parse(user_time).getTime();
			re_time = String.valueOf(l);
		} catch (ParseException e) {
		}
		return re_time;
	}

	// Treats the input as seconds since the epoch, so "60" becomes 60,000 ms before it is
	// formatted with Chinese date units. A non-numeric input throws NumberFormatException to the
	// caller.
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		long lcc_time = Long.valueOf(cc_time);

		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	// Sends the usage event on a new thread; a failure is only printed.
	private void recordDayReport(final String name) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Operaton.requestByHttpGetDayReportAdd(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取摄像头的信息并显示
	 */
	private void getRoadCameraInfo() {
		// Without a network the progress dialog is closed. Otherwise a new thread fetches the
		// camera JSON and posts it to cameraInfoHandler, or posts the error string's resource id
		// to errMsgHandler.
		if (!Operaton.checkNetWorkStatus(this)) {
			dialog.dismiss();
			Toast.makeText(MainActivity.this, R.string.err_msg_not_network,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String strJSON = Operaton.requestByHttpGetCameraInfo();

						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = strJSON;
						cameraInfoHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = errMsgHandler.obtainMessage();
						msg.arg1 = R.string.err_msg_get_camera_pos;
						errMsgHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	// Parses the reply envelope. returnCode 0 with a list that is neither null nor "null" replaces
	// m_CameraList and builds markers; any other code shows the server message and closes the
	// dialog. An unparsable envelope returns before any dialog change.
	Handler cameraInfoHandler = new Handler() {
		public void handleMessage(final Message msg) {

			String strResult = (String) msg.obj;
			Map<String, String> mapResult = null;
			try {
				mapResult = getJSONCamera(strResult);
			} catch (Exception ex) {
			}
			if (mapResult == null)
				return;
			String errorCode = mapResult.get("errorCode");
			String errorMsg = mapResult.get("errorMsg");
			String cameraArray = mapResult.get("list");

			if (Integer.valueOf(errorCode).intValue() == 0) {
				try {
					if (cameraArray != null && !cameraArray.equalsIgnoreCase("null")) {
						m_CameraList = getJSONCameraArray(cameraArray);
						updateCameraStatus();
					}

				} catch (Exception e) {

					dialog.dismiss();
				}
			} else {
				Toast.makeText(MainActivity.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
			}

			super.handleMessage(msg);
		}
	};

	// Every key is required: a missing key throws JSONException into getTimeStamp, which then
	// skips the poll.
	public Map<String, String> getJSONTimeStamp(String str) throws Exception {
		JSONObject jsonObject;
		jsonObject = new JSONObject(str); // 直接转换成JSONObject对象
		String isUpdate = jsonObject.getString("IsUpdate");
		String collectTime = jsonObject.getString("CollectTime");
		String disTime = jsonObject.getString("DisTime");
		String status = jsonObject.getString("Status");

		Map<String, String> map = new HashMap<String, String>();
		map.put("IsUpdate", isUpdate);
		map.put("CollectTime", collectTime); // 时间戳
		map.put("DisTime", disTime); // 显示的时间
		map.put("Status", status);
		return map;

	}

	// list is read with getString, so the array comes back as text and getJSONCameraArray parses
	// it a second time.
	public Map<String, String> getJSONCamera(String str) throws Exception {
		JSONObject jsonObject;
		jsonObject = new JSONObject(str); // 直接转换成JSONObject对象
		String errorCode = jsonObject.getString("returnCode");
		String errorMsg = jsonObject.getString("msg");
		String list = jsonObject.getString("list");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", errorCode);
		map.put("errorMsg", errorMsg);
		map.put("list", list);
		return map;
	}

	// Renames keys for the marker code: Camera_name becomes cameraName, hlsStatus becomes
	// HlsStatus and GroupName becomes groupName. Any missing key fails the whole list.
	public List<Map<String, String>> getJSONCameraArray(String str)
			throws Exception {
		List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
		JSONObject jsonObject;
		Map<String, String> map = null;
		// JSON数组解析
		JSONArray jsonArray = new JSONArray(str);
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i); // 得到每个对象
			String camera_ID = jsonObject.getString("ID");
			String HlsStatus = jsonObject.getString("hlsStatus");
			String isl = jsonObject.getString("Isl");
			String lng = jsonObject.getString("lng");
			String lat = jsonObject.getString("lat");
			String dir = jsonObject.getString("dir");
			String camera_name = jsonObject.getString("Camera_name");
			String outsideName = jsonObject.getString("outsideName");
			String groupName = jsonObject.getString("GroupName");

			map = new HashMap<String, String>();
			map.put("ID", camera_ID);
			map.put("Isl", isl);
			map.put("HlsStatus", HlsStatus);
			map.put("lng", lng);
			map.put("lat", lat);
			map.put("dir", dir);
			map.put("cameraName", camera_name);
			map.put("outsideName", outsideName);
			map.put("groupName", groupName);
			listItem.add(map);
		}
		return listItem;
	}

	// Applies t to each camera marker currently in m_listMarkerCamera.
	private void showCamera(Boolean t) {
		for (int i = 0; i < m_listMarkerCamera.size(); i++) {
			m_listMarkerCamera.get(i).setVisible(t);
		}
	}


	// Converts the position to screen pixels and back, adds CAMERA_WINDOW_OFFSET to the latitude
	// and animates there at CAMERA_MAP_ZOOM, then releases the tap lock. A non-zero Isl shows the
	// offline toast, and Integer.valueOf throws on a non-numeric Isl.
	private void showViedo(Marker curMarker, String Isl) {

		LatLng ll = curMarker.getPosition();
		Point pt = mMapView.getMap().getProjection().toScreenLocation(ll);
		LatLng ll2 = mMapView.getMap().getProjection().fromScreenLocation(pt);
		LatLng newPosition = new LatLng(
				ll2.latitude + CAMERA_WINDOW_OFFSET, ll2.longitude);
		MapStatus mMapStatus = new MapStatus.Builder().target(newPosition)
				.zoom(CAMERA_MAP_ZOOM).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(u);

		m_MarkerClikLockFlag = false;

		if (Integer.valueOf(Isl).intValue() != 0) {
			dialog.dismiss();
			Toast.makeText(MainActivity.this, R.string.err_msg_not_online,
					Toast.LENGTH_SHORT).show();
			m_MarkerClikLockFlag = false;
		}
		m_MarkerClikLockFlag = false;
	}

	// Places one marker for the chosen common entry, centres on it and opens its video through
	// VideoUtils, whose result becomes the tap lock. The list is emptied first, so showCommon
	// afterwards affects only this marker; earlier markers stay on the map, already hidden by
	// closeDialog's replayed click.
	private void showCameraMarker(CommonInfo value) {

		if (value == null) {
			dialog.dismiss();
			return;
		}

		//设置覆盖物
		if (m_listMarkerCommon != null) {
			m_listMarkerCommon.clear();
		}

		boolean bShow = false;
		String Isl;
		String ID = value.getID();
		Isl = value.getIsl();
		String hlsStatus = value.getHlsStatus();
		String lng = value.getLng();
		String lat = value.getLat();
		String dir = value.getDir();
		String cameraName = value.getCamera_name();
		String outsideName = value.getOutsideName();
		String groupName = value.getGroupName();
		
		// A null or "null" coordinate, direction or Isl returns before any marker is added.
		if (lat == null) {
			return;
		}
		float rotate = 0.0f;
		double dlat = 0;
		double dlng = 0;
		int nIsl = 0;
		try {
			if (lat == null || lat.equalsIgnoreCase("null") || lat == "")
				return;

			if (lng == null || lng.equalsIgnoreCase("null") || lng == "")
				return;

			if (dir == null || dir.equalsIgnoreCase("null") || dir == "")
				return;

			if (Isl == null || Isl.equalsIgnoreCase("null") || Isl == "")
				return;

			dlat = Double.valueOf(lat);
			dlng = Double.valueOf(lng);
			// The rotation is 360 minus dir, so a dir of 90 gives 270.
			rotate = 360 - Float.valueOf(dir);
			nIsl = Integer.valueOf(Isl);
			int nHlsStatus = Integer.valueOf(hlsStatus);
			// A camera counts as online only when Isl is 0 and hlsStatus is 1; nIsl then picks the
			// icon and the isOnline extra.
			if (nIsl == 0 && 1 == nHlsStatus) {
				nIsl = 0; // 摄像机在线
			} else {
				nIsl = 1; // 摄像机不在线
			}
		} catch (Exception e) {
			// 解析失败时保留已解析的值
		}
		// Non-positive coordinates, including values left at 0 by a parse failure, add no marker.
		if (dlat <= 0 || dlng <= 0) {
			return;
		}

		BitmapDescriptor mCurrentMarker;
		if (nIsl == 0) {
			mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.dalravia_rr_marker);
		} else {
			mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.dalravia_rr_marker_2);
		}

		// add marker overlay
		LatLng ll = new LatLng(dlat, dlng);
		// Added hidden, then made visible from m_isShowCommon, which closeDialog has set to true.
		MarkerOptions ooA = new MarkerOptions().position(ll).icon(mCurrentMarker)
				.title("Camera").visible(bShow).anchor(0.5f, 0.5f);
		Marker curMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		Bundle bundle = new Bundle();
		bundle.putString("ID", ID);
		bundle.putString("isOnline", String.valueOf(nIsl));
		bundle.putString("cameraName", cameraName);
		bundle.putString("outsideName", outsideName);
		bundle.putString("groupName", groupName);
		// The Bundle carries the values OnCameraClickListener reads back on a tap.
		curMarker.setExtraInfo(bundle);
		curMarker.setVisible(m_isShowCommon); // 只有有数据后摄像头才显示
		curMarker.setRotate(rotate);

		m_listMarkerCommon.add(curMarker);
		
		showCommon(true);
		showViedo(curMarker, Isl);

		utils = new VideoUtils();

		m_MarkerClikLockFlag = utils.VideoUtils(curMarker,
				MainActivity.this, mBaiduMap, value.getID(),
				value.getCamera_name());
		dialog.dismiss();

	}

	// Builds one marker per camera entry. An entry whose lat, lng, dir or Isl is null or "null"
	// ends the whole build and closes the dialog; entries with non-positive coordinates are
	// skipped. Visibility is taken from m_isShowCamera, so markers built after the toggle was
	// turned on appear without a showCamera call.
	@SuppressWarnings("unused")
	private void addCameraMarker(List<Map<String, String>> cameraList) {

		if (cameraList == null) {
			dialog.dismiss();
			return;
		}

		// Only the list is emptied here; markers added earlier stay on the map.
		if (!m_listMarkerCamera.isEmpty()) {
			m_listMarkerCamera.clear();
		}

		boolean bShow = false;
		for (int i = 0; i < cameraList.size(); i++) {
			String ID = cameraList.get(i).get("ID");
			String Isl = cameraList.get(i).get("Isl");
			String hlsStatus = cameraList.get(i).get("HlsStatus");
			String lng = cameraList.get(i).get("lng");
			String lat = cameraList.get(i).get("lat");
			String dir = cameraList.get(i).get("dir");
			String cameraName = cameraList.get(i).get("cameraName");
			String outsideName = cameraList.get(i).get("outsideName");
			String groupName = cameraList.get(i).get("groupName");
			float rotate = 0.0f;
			double dlat = 0;
			double dlng = 0;
			int nIsl = 0;
			try {
				if (lat == null || lat.equalsIgnoreCase("null") || lat == ""
						|| lng == null || lng.equalsIgnoreCase("null") || lng == ""
						|| dir == null || dir.equalsIgnoreCase("null") || dir == ""
						|| Isl == null || Isl.equalsIgnoreCase("null") || Isl == "") {
					dialog.dismiss();
					return;
				}

				dlat = Double.valueOf(lat);
				dlng = Double.valueOf(lng);
				rotate = 360 - Float.valueOf(dir);
				nIsl = Integer.valueOf(Isl);
				int nHlsStatus = Integer.valueOf(hlsStatus);
				if (nIsl == 0 && 1 == nHlsStatus) {
					nIsl = 0; // 摄像机在线
				} else {
					nIsl = 1; // 摄像机不在线
				}
			} catch (Exception e) {
				// 解析失败时保留已解析的值
			}
			if (dlat <= 0 || dlng <= 0) {
				continue;
			}

			// get bitmap descriptor
			BitmapDescriptor mCurrentMarker;
			if (nIsl == 0) {
				mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.dalravia_rr_marker);
			} else {
				mCurrentMarker = BitmapDescriptorFactory
						.fromResource(R.drawable.dalravia_rr_marker_2);
			}

			// add marker overlay
			LatLng ll = new LatLng(dlat, dlng);
			MarkerOptions ooA = new MarkerOptions().position(ll).icon(mCurrentMarker)
					.title("Camera").visible(bShow).anchor(0.5f, 0.5f);
			Marker curMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			Bundle bundle = new Bundle();
			bundle.putString("ID", ID);
			bundle.putString("isOnline", String.valueOf(nIsl));
			bundle.putString("cameraName", cameraName);
			bundle.putString("outsideName", outsideName);
			bundle.putString("groupName", groupName);
			curMarker.setExtraInfo(bundle);
			curMarker.setVisible(m_isShowCamera); // 只有有数据后摄像头才显示
			curMarker.setRotate(rotate);

			m_listMarkerCamera.add(curMarker);
		}
		dialog.dismiss();
	}

	// Runs addCameraMarker with the list that was just parsed, on a new thread.
	private void updateCameraStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				addCameraMarker(m_CameraList);
			}
		}).start();
	}

	// Handles only the camera-position error: it shows that string and closes the progress dialog,
	// and other arg1 values are ignored.
	private final Handler errMsgHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.arg1 == R.string.err_msg_get_camera_pos) {
				Toast.makeText(MainActivity.this.getApplicationContext(),
						MainActivity.this.getResources().getString

						(R.string.err_msg_get_camera_pos), Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				return;
			}
		}
	};

	// Stores each sensor heading in mXDirection as whole degrees, where MyLocationListener prefers
	// it over the fix's own direction; onStart and onStop start and stop the sensor.
	private void initOritationListener() {
		myOrientationListener = new MyOrientationListener(
				getApplicationContext());
		myOrientationListener
				.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
					@Override
					public void onOrientationChanged(float x) {
						mXDirection = (int) x;
					}
				});
	}

	// m_isShowRoadDetail starts false and isFirstLoc starts true, so the first start always
	// enables location. A later start skips this only while detail mode is on after a follow-mode
	// fix.
	@Override
	public void onStart() {

		// 开启图层定位
		if (!m_isShowRoadDetail || isFirstLoc) {
			mBaiduMap.setMyLocationEnabled(true);
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			// 开启方向传感器
			myOrientationListener.start();
		}
		super.onStart();
	}

	// Undoes onStart and onResume: the location layer, client and sensor are stopped and the
	// receiver registered in onResume is removed.
	@Override
	public void onStop() {
		// 关闭图层定位
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
		// 关闭方向传感器
		myOrientationListener.stop();
		unregisterReceiver(mNetworkStateReceiver);
		super.onStop();
	}

	/**
	 * 定位请求回调函数
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Ignores empty or non-positive fixes, and a fix whose city is missing or differs from the
		 * fixed city name returns before anything is stored. Otherwise the fix is saved as text
		 * for the detail screen and for recentring after loading, drawn with the sensor heading
		 * when one exists, and followed by the map only while m_isFollowMoveMap is set.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			LatLng locData = new LatLng(location.getLatitude(),
					location.getLongitude());
			if (locData.latitude <= 0 || locData.longitude <= 0) {
				return;
			}

			// 手机不在南京
			String city = location.getCity();
			if (city == null || !city.equals("南京市")) {
				LatLng cenpt = new LatLng(32.048024, 118.790614);
				MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
						.zoom(INIT_MAP_ZOOM).build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				return;
			}

			m_currOperLat = String.valueOf(location.getLatitude());
			m_currOperLng = String.valueOf(location.getLongitude());
			// mXDirection stays -1 until the sensor reports, so until then the fix's direction is
			// used.
			float mDirection = mXDirection < 0 ? location.getDirection()
					: mXDirection;
			MyLocationData locData2 = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(mDirection) // 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			if (mBaiduMap == null) {
				return;
			}

			mBaiduMap.setMyLocationData(locData2);

			if (m_isFollowMoveMap) {
				MapStatus mMapStatus = new MapStatus.Builder().target(locData)
						.build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(u);
				
				isFirstLoc = false;
			}

		}
	}

	/**
	 * 摄像头覆盖物点击监听
	 */
	class OnCameraClickListener implements BaiduMap.OnMarkerClickListener {

		/**
		 * In camera mode a tap centres on the marker, then either sets m_isMovingtoCamera for an
		 * online camera, so the player opens when the animation ends, or shows a toast for an
		 * offline one. In common mode it centres through showViedo and VideoUtils sets the lock. A
		 * tap while the lock is set is ignored, and every path returns false.
		 */
		@Override
		public boolean onMarkerClick(Marker curMarker) {
			if (m_isShowCamera) {
				if (m_MarkerClikLockFlag) {
					return false;
				}
				m_MarkerClikLockFlag = true;

				Bundle bundle = curMarker.getExtraInfo();
				String ID = bundle.getString("ID");
				String isOnline = bundle.getString("isOnline");
				String cameraName = bundle.getString("cameraName");
				String outSideName = bundle.getString("outsideName");
				if (outSideName.isEmpty()) {

				}

				m_currSelectedCameraID = ID;
				m_currSelectedCameraName = cameraName;

				LatLng ll = curMarker.getPosition();
				Point pt = mMapView.getMap().getProjection().toScreenLocation(ll);
				LatLng ll2 = mMapView.getMap().getProjection()
						.fromScreenLocation(pt);
				LatLng newPosition = new LatLng(ll2.latitude
						+ CAMERA_WINDOW_OFFSET, ll2.longitude);
				MapStatus mMapStatus = new MapStatus.Builder().target(newPosition)
						.zoom(CAMERA_MAP_ZOOM).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.animateMapStatus(u);
				m_MarkerClikLockFlag = false;
				// isOnline was stored as 0 or 1 by the marker builders, and 0 means online.
				if (Integer.valueOf(isOnline).intValue() == 0) {
					m_isMovingtoCamera = true;
				} else {
					dialog.dismiss();
					Toast.makeText(MainActivity.this, R.string.err_msg_not_online,
							Toast.LENGTH_SHORT).show();
					m_MarkerClikLockFlag = false;
				}
			} else if (m_isShowCommon) {
				if (m_MarkerClikLockFlag) {
					return false;
				}
				m_MarkerClikLockFlag = true;

				Bundle bundle = curMarker.getExtraInfo();
				String ID = bundle.getString("ID");
				String isOnline = bundle.getString("isOnline");
				String cameraName = bundle.getString("cameraName");
				String outSideName = bundle.getString("outsideName");
				m_MarkerClikLockFlag = true;
				if (outSideName.isEmpty()) {

				}

				m_currSelectedCameraID = ID;
				m_currSelectedCameraName = cameraName;
				
				showViedo(curMarker,isOnline);

				VideoUtils utils = new VideoUtils();

				m_MarkerClikLockFlag = utils.VideoUtils(curMarker,
						MainActivity.this, mBaiduMap,ID,cameraName);

			
			}

			return false;
		}
	}

	// Removes each road overlay and redraws the net for the current zoom in colours from
	// m_mapRoadStatus; redrawMapState queues it on the single-thread executor.
	class RedrawMapTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {

			if (!needdrawing)
				return null;
			try {
				// Map zoom 15.7 truncates to 15, which gives net 14 and width 5; 11.3 is clamped
				// to 12, which gives net 13 and width 2.
				int nZoom = INIT_MAP_ZOOM;
				if (mBaiduMap != null) {
					nZoom = (int) mBaiduMap.getMapStatus().zoom;
				}
				int width = 0;
				if (nZoom < INIT_MAP_MINZOOM)
					nZoom = INIT_MAP_MINZOOM;
				if (nZoom > 16)
					nZoom = 16;

				// 12-14级使用13级路网，15-16级使用14级路网
				switch (nZoom) {
				case 12:
					nZoom = 13;
					width = 2;
					break;
				case 13:
					nZoom = 13;
					width = 3;
					break;
				case 14:
					nZoom = 13;
					width = 4;
					break;
				case 15:
					nZoom = 14;
					width = 5;
					break;
				case 16:
					nZoom = 14;
					width = 6;
					break;
				}

				// Stored so that getAnchor, InitAddRoads and the highlight use the level just
				// drawn.
				mCurrZoom = nZoom;

				// 删除所有路线
				for (int i = 0; i < m_listOverlayRoads.size(); i++) {
					if (!needdrawing)
						break;
					m_listOverlayRoads.get(i).remove();
				}

				// 绘制所有路段
				Map<String, Road> roadMaps = getRoadNet(nZoom).roads;
				Iterator<String> iter = roadMaps.keySet().iterator();
				while (iter.hasNext()) {
					if (!needdrawing)
						break;
					String roadName = iter.next();

					Road road = roadMaps.get(roadName);
					if (road == null) {
						return null;
					}

					// A road missing from m_mapRoadStatus throws here, and the catch below ends
					// this redraw.
					int status = m_mapRoadStatus.get(roadName).nStatus;
					PolylineOptions ooPolyline = new PolylineOptions().width(width)
							.color(GetRoadColor(status)).points(road.keyPoints);
					m_listOverlayRoads.add(mBaiduMap.addOverlay(ooPolyline));
				}

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Restores the flag for the next queued task.
			needdrawing = true;
		}

		@Override
		protected void onCancelled() {
			needdrawing = false;
			super.onCancelled();
		}
	}

	// Handles a common-list reply, and a null payload returns at once. Status 1 stores the data,
	// sets the dialog's empty-state flag and fills the dialog through updataCommon. Any other
	// status clears the list and closes both progress dialogs.
	@Override
	protected void responseOnSuccess(Message msg) {

		if (msg.obj == null) {
			return;
		}

		// Only common-info responses fill the common dialog. The refresh spinner below is stopped
		// for every response.
		if (msg.what == MyDataService.KEY_KEY_COMMON_INFO) {

			commonDialog.show();
			CommonListInfo addmarkinfolist = (CommonListInfo) msg.obj;
			if (addmarkinfolist != null && addmarkinfolist.getStatus() == 1) {// 成功

				commonInfos = addmarkinfolist.getData();
				if (commonInfos.size() > 0) {
					if (commonDialog != null) {
						commonDialog.setTvMag(false);
					}

				} else {
					if (commonDialog != null) {
						commonDialog.setTvMag(true);
					}

				}

				updataCommon();

			} else {// 失败

				if (dialog != null) {
					dialog.dismiss();
				}

				if (dialogNo != null) {
					dialogNo.dismiss();
				}

				if (commonInfos != null) {
					commonInfos.clear();
					commonDialog.setData(commonInfos);
				}

				if (commonDialog != null) {
					commonDialog.setTvMag(true);
				}
			}
		}

		if (commonDialog != null) {
			commonDialog.setRefreshing(false);
		}
	}

	// Pushes commonInfos into the dialog and closes both progress dialogs.
	private void updataCommon() {

		if (commonInfos != null) {
			commonDialog.setData(commonInfos);
		}

		if (dialog != null) {
			dialog.dismiss();
		}

		if (dialogNo != null) {
			dialogNo.dismiss();
		}
	}

	// Any failure empties the list and stops the spinner; only a common-list failure also sets the
	// empty-state flag and shows a no-data toast.
	@Override
	protected void responseOnFailure(Message msg) {
		super.responseOnFailure(msg);

		if (dialog != null) {
			dialog.dismiss();
		}

		if (dialogNo != null) {
			dialogNo.dismiss();
		}

		if (commonInfos != null) {
			commonInfos.clear();
			commonDialog.setData(commonInfos);
		}

		if (commonDialog != null) {
			commonDialog.setRefreshing(false);
		}

		if (msg.what == MyDataService.KEY_KEY_COMMON_INFO) {

			if (commonDialog != null) {
				commonDialog.setTvMag(true);
			}

			Toast.makeText(MainActivity.this, "没有查询到相关数据!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 根据路况信息返回路况颜色
	 */
	private int GetRoadColor(int status) {
		// Returns an ARGB colour: status 3 gives 0xfff23030, status 2 gives 0xffff9f19, and every
		// other value, including 1, gives the default 0xfa17bf00.
		int nColor = 0xfa17bf00;
		switch (status) {
		case 3:
			nColor = 0xfff23030;
			break;
		case 2:
			nColor = 0xffff9f19;
			break;
		}
		return nColor;
	}

}
