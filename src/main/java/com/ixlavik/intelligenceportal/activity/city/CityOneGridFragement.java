/*
 * Drives the city tab: a draggable grid of service tiles, a weather bar, a search box and a few
 * header buttons. Views are built in onCreateView and initView, then filled from shared state in
 * DataSyncManager and IpApplication. Redraws are triggered by EventBus events, registered in
 * onStart and dropped in onStop, and by RequestSender replies arriving in onPostHandle. A tile tap
 * goes from onItemClick to openModule, which mostly registers verifyHandlerCity and asks
 * VerifyManager to verify a module key; the handler's cases, keyed by the same drawable ids, start
 * the matching screen or plugin. Dragging rewrites listCity in place, and a changed order is sent
 * to the server, whose reply triggers a module list reload.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.CityMenuAdapter;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.city.blood.BloodRecordMainActivity;
import com.ixlavik.intelligenceportal.activity.city.citymedicine.MedicineMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportMainActivity;
import com.ixlavik.intelligenceportal.activity.city.docreport.DocReportTipActivity;
import com.ixlavik.intelligenceportal.activity.city.flight.FlightMainActivity;
import com.ixlavik.intelligenceportal.activity.city.newgynj.GynjTabActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationConfirmActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationWaitingActivity;
import com.ixlavik.intelligenceportal.activity.city.weather.WeatherActivity;
import com.ixlavik.intelligenceportal.activity.family.HelpActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.WebActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.sharebottom.ShareBottom;
import com.ixlavik.intelligenceportal.activity.tool.swipe.SwipeMainActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.WeatherIndexEntity;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleList;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersion;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersionList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.net.SearchWordFetcher;
import com.ixlavik.intelligenceportal.utils.AqiColorHelper;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.VerifyManager;
import com.ixlavik.intelligenceportal.utils.browser.BrowserOpener;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal.utils.plug.PlugVersionCache;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.view.RefreshableScrollContent;
import com.ixlavik.intelligenceportal.view.city.DragGridView;
import com.ixlavik.intelligenceportal.view.city.DragScrollView;
import com.ixlavik.zxing.client.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for its own buttons and the item listener for the grid; both
 * dispatch on view id.
 */
public class CityOneGridFragement extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText editChinaso;
	private ImageView imgChinasoSearch;
	/**
	 * Search keyword. It starts empty, is replaced by the keyword chinasoHandler parses, and is
	 * replaced again by the typed text when the search icon is tapped with a non-empty box.
	 */
	private String chinasoInputKey = "";
	private LinearLayout linearChinaso;
	/**
	 * Root view kept from onCreateView so that onResume can hand it to ShareBottom.
	 */
	private View wholeView;
	private PopupWindow serviceTipWindow;
	/**
	 * Set in onCreate to the most recently created fragment; getInstance fills it lazily when no
	 * fragment has been created yet.
	 */
	private static CityOneGridFragement instance;
	private DragGridView gridcity;// 城市频段
	private TextView update_time;
	private TextView city_date;
	private TextView city_week;
	/**
	 * Tile list shared by reference with adapterCity. Drag handling and item clicks both index
	 * into it, so its order is the on-screen order.
	 */
	private List<CityMainName> listCity;
	private CityMenuAdapter adapterCity;
	private Activity mActivity;
	private BaseActivity baseActivity;
	private Resources resource;
	private TextView mTextView;// 标题
	private TextView textUnlogin;// 标题下显示的未登录栏
	private ImageButton butLeft, btnScanner;
	private TextView city_weather_str;
	private TextView city_daytemper;
	private TextView city_nighttemper;
	private RelativeLayout city_weather_bar;
	private TextView city_pm_data;// pm2.5数据
	private TextView wuran_chengdu;// 污染程度
	private ImageView weather_img;
	/**
	 * Holds a single map that addWeather builds from the weatherDate string array.
	 */
	private LinkedList<Map<String, String>> weatherList;

	/**
	 * Created in initView. It must exist before onCreateView sends the plugin version request and
	 * before onActivityResult sends the module list request.
	 */
	private RequestSender manger;
	private ImageButton butSet;

	private DragScrollView scroll;

	/**
	 * Holder of the last tapped web-default tile. It is kept so that verifyHandlerCity can later
	 * open that tile's URL.
	 */
	private Object objVerify;

	/**
	 * Last weather entity shown, coming from either a WeatherUpdated event or a weather reply in
	 * onPostHandle.
	 */
	private WeatherIndexEntity indexWeather;

	private RefreshableScrollContent refreshableScrollContent;

	/**
	 * Created in onCreateView after initView. openModule and verifyHandlerCity use it to launch
	 * plugins and external apps.
	 */
	private PluginManager2 installPlugUtil;

	private int[] requests = {512};
	private HashMap<Integer, Boolean> results = new HashMap<Integer, Boolean>();

	/**
	 * Caches the host as both Activity and BaseActivity and records this fragment as the shared
	 * instance. The cast throws ClassCastException if the host is not a BaseActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = getActivity();
		baseActivity = (BaseActivity) mActivity;
		instance = this;
	}

	/**
	 * 天气更新的接收
	 */
	public void onEventMainThread(DataSyncManager.WeatherState.WeatherUpdated event) {
		// Reads the weather from DataSyncManager rather than from the event, so the event only
		// signals that the cached value changed. A null entity is ignored by showWeather.
		indexWeather = DataSyncManager.getInstance().weatherState.weatherIndex;
		showWeather(indexWeather);
	}

	/**
	 * Fills the weather bar from one entity, and a null entity leaves the bar untouched. Any
	 * exception during filling, such as a non-numeric AQI in Integer.parseInt, is logged through
	 * CrashLogger. Fields already set before the failure keep their new values.
	 */
	private void showWeather(WeatherIndexEntity weather) {
		if (weather == null) {
			return;
		}
		try {
			city_weather_bar.setClickable(false);
			city_weather_bar.setVisibility(View.VISIBLE);
			city_weather_str.setText(AqiColorHelper.getInstance().getWeatherName(weather.getCode() + ""));
			// The helper returns a list: index 2 is used as the date text and index 1 as the week
			// text. A shorter list throws and lands in the catch below.
			List<String> nonliAndWeek = WeatherActivity.getNonliAndWeek(weather
					.getWdate() + "", false);
			String month = nonliAndWeek.get(2);
			city_date.setText(month + "");
			String week = nonliAndWeek.get(1);
			city_week.setText(week + "");

			// 天气编码对应的图标
			AqiColorHelper.getInstance();
			String code = weather.getCode() + "";
			// The map is rebuilt on every call, and lookup uses the code rendered as a string. A
			// code such as "d05" picks d05_m, while any code missing here, including a null
			// rendered as "null", shows unknow_weather_m.
			Map<String, Integer> iconMap = new HashMap<String, Integer>();
			iconMap.put("d00", R.drawable.d00_m);
			iconMap.put("d01", R.drawable.d01_m);
			iconMap.put("d02", R.drawable.d02_m);
			iconMap.put("d03", R.drawable.d03_m);
			iconMap.put("d04", R.drawable.d04_m);
			iconMap.put("d05", R.drawable.d05_m);
			iconMap.put("d06", R.drawable.d06_m);
			iconMap.put("d07", R.drawable.d07_m);
			iconMap.put("d08", R.drawable.d08_m);
			iconMap.put("d09", R.drawable.d09_m);
			iconMap.put("d10", R.drawable.d10_m);
			iconMap.put("d11", R.drawable.d11_m);
			iconMap.put("d12", R.drawable.d12_m);
			iconMap.put("d13", R.drawable.d13_m);
			iconMap.put("d14", R.drawable.d14_m);
			iconMap.put("d15", R.drawable.d15_m);
			iconMap.put("d16", R.drawable.d16_m);
			iconMap.put("d17", R.drawable.d17_m);
			iconMap.put("d18", R.drawable.d18_m);
			iconMap.put("d19", R.drawable.d19_m);
			iconMap.put("d20", R.drawable.d20_m);
			iconMap.put("d21", R.drawable.d21_m);
			iconMap.put("d22", R.drawable.d22_m);
			iconMap.put("d23", R.drawable.d23_m);
			iconMap.put("d24", R.drawable.d24_m);
			iconMap.put("d25", R.drawable.d25_m);
			iconMap.put("d26", R.drawable.d26_m);
			iconMap.put("d27", R.drawable.d27_m);
			iconMap.put("d28", R.drawable.d28_m);
			iconMap.put("d29", R.drawable.d29_m);
			iconMap.put("d30", R.drawable.d30_m);
			iconMap.put("d31", R.drawable.d31_m);
			iconMap.put("d32", R.drawable.d32_m);
			iconMap.put("d33", R.drawable.d33_m);
			iconMap.put("d53", R.drawable.d53_m);
			iconMap.put("n00", R.drawable.n00_m);
			iconMap.put("n01", R.drawable.n01_m);
			iconMap.put("n02", R.drawable.n02_m);
			iconMap.put("n03", R.drawable.n03_m);
			iconMap.put("n04", R.drawable.n04_m);
			iconMap.put("n05", R.drawable.n05_m);
			iconMap.put("n06", R.drawable.n06_m);
			iconMap.put("n07", R.drawable.n07_m);
			iconMap.put("n08", R.drawable.n08_m);
			iconMap.put("n09", R.drawable.n09_m);
			iconMap.put("n10", R.drawable.n10_m);
			iconMap.put("n11", R.drawable.n11_m);
			iconMap.put("n12", R.drawable.n12_m);
			iconMap.put("n13", R.drawable.n13_m);
			iconMap.put("n14", R.drawable.n14_m);
			iconMap.put("n15", R.drawable.n15_m);
			iconMap.put("n16", R.drawable.n16_m);
			iconMap.put("n17", R.drawable.n17_m);
			iconMap.put("n18", R.drawable.n18_m);
			iconMap.put("n19", R.drawable.n19_m);
			iconMap.put("n20", R.drawable.n20_m);
			iconMap.put("n21", R.drawable.n21_m);
			iconMap.put("n22", R.drawable.n22_m);
			iconMap.put("n23", R.drawable.n23_m);
			iconMap.put("n24", R.drawable.n24_m);
			iconMap.put("n25", R.drawable.n25_m);
			iconMap.put("n26", R.drawable.n26_m);
			iconMap.put("n27", R.drawable.n27_m);
			iconMap.put("n28", R.drawable.n28_m);
			iconMap.put("n29", R.drawable.n29_m);
			iconMap.put("n30", R.drawable.n30_m);
			iconMap.put("n31", R.drawable.n31_m);
			iconMap.put("n32", R.drawable.n32_m);
			iconMap.put("n33", R.drawable.n33_m);
			iconMap.put("n53", R.drawable.n53_m);
			weather_img.setImageResource(iconMap.containsKey(code) ? iconMap.get(code).intValue()
					: R.drawable.unknow_weather_m);

			city_pm_data.setText(weather.getAqi() + "");
			wuran_chengdu.setText(weather.getAqiStr() + "");
			// The AQI string is parsed once to pick a single colour resource, which is used for
			// both the number and the pollution text.
			int aqi = Integer.parseInt(weather.getAqi() + "");
			city_pm_data.setTextColor(getResources().getColor(AqiColorHelper.getInstance().getAqiColor(aqi)));
			wuran_chengdu.setTextColor(getResources().getColor(AqiColorHelper.getInstance().getAqiColor(aqi)));
			// Temperatures are shown as received with a °C suffix; no conversion is done.
			city_nighttemper.setText(weather.getNightTemper() + "°C");
			city_daytemper.setText(weather.getDayTemper() + "°C");
		} catch (Exception e) {
			CrashLogger.logCrash(e, getActivity(), "weather data parseError");
		
		}
	}

	/**
	 * Redraws the grid on module changes, but only while attached, because showGrid needs
	 * getActivity to build the tile list.
	 */
	public void onEventMainThread(DataSyncManager.ModuleState.ModuleUpdated event) {
		if (isAdded() == true) {
			showGrid();
		}
	}

	public void onEventMainThread(DataSyncManager.ConfigState.ConfigUpdated event) {
	}

	/**
	 * Returns the instance recorded by onCreate. When none exists, it creates a bare fragment
	 * without arguments, and this method does not attach it anywhere.
	 */
	public static CityOneGridFragement getInstance() {
		if (instance == null) {
			instance = new CityOneGridFragement();
		}
		return instance;
	}

	/**
	 * Builds a fresh fragment each time, carrying the given string in its arguments under
	 * "values".
	 */
	public static CityOneGridFragement newInstance(String values) {
		CityOneGridFragement newFragment = new CityOneGridFragement();
		Bundle bundle = new Bundle();
		bundle.putString("values", values);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent container, no view is created, and the request, grid and weather setup
		// below are all skipped.
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.city_one_grid_main, null);

		refreshableScrollContent = (RefreshableScrollContent) rootView.findViewById(R.id.refreshable_view);
		// The pull-to-refresh layout is initialised but disabled, so pulling the page never starts
		// a refresh.
		refreshableScrollContent.initLayout();
		refreshableScrollContent.setEnabled(false);

		// initView must run first because it creates manger and gridcity, which the request and
		// showGrid below rely on.
		initView(rootView);

		installPlugUtil = new PluginManager2(getActivity());
		// Asks for plugin versions. The reply arrives as msgtype 512 in onPostHandle and fills
		// PlugVersionCache.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("versionPlug", "");
		manger.sendRequest(512, map, true);

		if (isAdded() == true) {
			showGrid();
		}

		// Paints any weather already cached in DataSyncManager, so the bar can be filled before
		// any update event arrives.
		showWeather();
		wholeView = rootView;
		return rootView;
	}

	/**
	 * Sets the grid height to the summed measured heights of the first numItems item views.
	 * showGrid passes the row count, not the item count, so each row counts one item's height. For
	 * example, 10 tiles give 3 rows, and the heights of items 0, 1 and 2 are added.
	 */
	private void setGridViewHeight(GridView gridView, BaseAdapter baseAdapter, int numItems) {
		int totalHeight = 0;
		for (int i = 0; i < numItems; i++) {
			View listItem = baseAdapter.getView(i, null, gridView);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
			// natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);

	}

	@SuppressWarnings({ "unused", "deprecation", "static-access" })
	private void initView(View rootView) {
		manger = new RequestSender(mActivity.getApplicationContext(),
				mHandler,baseActivity);
		resource = getResources();
		gridcity = (DragGridView) rootView.findViewById(R.id.gridcity);

		// Only real-name state "0" may drag tiles into a new order; every other state gets a fixed
		// grid.
		if ("0".equals(IpApplication.getInstance().getRealNameState())) {
			gridcity.setDragable(true);
		} else {
			gridcity.setDragable(false);
		}
		// Called during a drag with source and target positions. The move is ignored unless both
		// positions fall inside listCity.
		gridcity.setOnChangeListener(new DragGridView.OnChangeListener() {

			@Override
			public void onChange(int from, int to) {

				if (from < listCity.size() && to < listCity.size()) {
					gridcity.setSelector(R.drawable.transparent);
					CityMainName temp = listCity.get(from); // 获取移动前的View
					// Adjacent swaps shift the dragged tile one step at a time. From 1 to 3 it
					// swaps (1,2) and then (2,3), so tiles 2 and 3 each move up one and the
					// dragged tile ends at index 3.
					if (from < to) {
						for (int i = from; i < to; i++) {
							Collections.swap(listCity, i, i + 1); // 将View向下移动
						}
					} else if (from > to) {
						for (int i = from; i > to; i--) {
							Collections.swap(listCity, i, i - 1); // 将View向上移动
						}
					}
					listCity.set(to, temp); // 移动后将该View放置在目标位置
					// Clearing the selection keeps the tap highlight from staying on whichever
					// tile now sits at the old index.
					adapterCity.selectedPosition = -1;
					adapterCity.notifyDataSetChanged();
				}

			}
		});

		// Fires when a drag ends. The order is saved to the server only if the drag actually moved
		// something.
		gridcity.setOnFinishListener(new DragGridView.OnFinishListener() {

			@Override
			public void onFinish(boolean changed) {
				if (changed) {
					setNewList();
				}
			}
		});

		mTextView = (TextView) rootView.findViewById(R.id.text_title);
		mTextView.setText("城市频道");
		
		mTextView.setTextColor(resource.getColor(R.color.color_first_title));
		
		textUnlogin = (TextView) rootView
				.findViewById(R.id.text_unlogin);
		textUnlogin.setVisibility(View.GONE);
		city_date = (TextView) rootView.findViewById(R.id.city_date);
		city_week = (TextView) rootView.findViewById(R.id.city_week);
		city_daytemper = (TextView) rootView.findViewById(R.id.city_daytemper);
		city_nighttemper = (TextView) rootView
				.findViewById(R.id.city_nighttemper);
		city_weather_str = (TextView) rootView
				.findViewById(R.id.city_weather_str);
		city_pm_data = (TextView) rootView.findViewById(R.id.city_pm2_5_data);

		// Builds weatherList from the weatherDate string array before the weather views are looked
		// up.
		addWeather(getResources().getStringArray(R.array.weatherDate));
		weather_img = (ImageView) rootView.findViewById(R.id.city_weather_icon);
		city_weather_bar = (RelativeLayout) rootView
				.findViewById(R.id.city_weather_bar);
		wuran_chengdu = (TextView) rootView.findViewById(R.id.pm_chengdu);
		btnScanner = (ImageButton) rootView.findViewById(R.id.image_qrcodescanner);
		btnScanner.setOnClickListener(this);
		
		city_weather_bar.setOnClickListener(this);
		// setOnClickListener turns clickability on, so it is switched off again right after;
		// showWeather also keeps it off.
		city_weather_bar.setClickable(false);

		butSet = (ImageButton) rootView.findViewById(R.id.btn_set);
		butLeft=(ImageButton) rootView.findViewById(R.id.btn_left);
		scroll = (DragScrollView) rootView.findViewById(R.id.scroll);
		gridcity.setScrollView(scroll);

		// Logout button handler. It finishes the host, writes loginout=1 to the "spName"
		// preferences, stops the XMPP service, calls killOtherActivities with the login activity
		// instance, and then opens LoginActivity.
		butLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				RegisterPrefs.flagX=false;
				baseActivity.finish();
				baseActivity.getSharedPreferences("spName", Context.MODE_PRIVATE)
				.edit().putInt("loginout", 1).commit();
				IpApplication.getInstance().stopXmppService();
				IpApplication.getInstance().killOtherActivities(
						LoginActivity.getInstance());
				Intent intent = new Intent(baseActivity,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		
		butSet.setOnClickListener(this);
		
		// The left button stays visible only in real-name state "2"; all other states hide it.
		if(!"2".equals(IpApplication.getInstance().getRealNameState())){
			butLeft.setVisibility(View.GONE);
		}

		linearChinaso = (LinearLayout)rootView.findViewById(R.id.linearChinaso);
		editChinaso = (EditText)rootView.findViewById(R.id.editChinaso);

		imgChinasoSearch = (ImageView)rootView.findViewById(R.id.imgChinasoSearch);


	}

	@Override
	public void onStart() {
		// Registering before posting lets this fragment receive its own WeatherUpdated event, so
		// it redraws from cached weather on every start.
		EventBus.getDefault().register(this);
		if (DataSyncManager.getInstance().weatherState != null) {
			EventBus.getDefault().post(new DataSyncManager.WeatherState.WeatherUpdated());
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// Pairs with the register call in onStart, so events stop reaching the fragment once it is
		// stopped.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		// On every return, clears the tile highlight, fetches a fresh search keyword, and
		// re-attaches the share bar to wholeView.
		super.onResume();
		resetIcon();

		sendChinasoKey();

		ShareBottom.getInstance(baseActivity).ShareApp(wholeView, "cs", wholeView.findViewById(R.id.relate));

	}

	@Override
	public void refresh() {
		super.refresh();
	}

	/**
	 * Handles manger replies after the base class has seen them. Failed replies are ignored here.
	 */
	@Override
	public void onPostHandle(int msgtype, Object obj, boolean isSuccess,
			int requestCode) {
		super.onPostHandle(msgtype, obj, isSuccess, requestCode);
		if (isSuccess) {

			switch (msgtype) {
			// Replaces the whole config map only when the reply holds at least one entry; a null
			// or empty list returns early and keeps the old config. When keys repeat, the last
			// entry wins.
			case 308:
				ConfigList configList = (ConfigList) obj;
				if (null == configList.getAllConfig()
						|| configList.getAllConfig().size() <= 0) {
					return;
				}
				IpApplication.configMap.clear();
				for (int i = 0, len = configList.getAllConfig().size(); i < len; i++) {
					Config config = configList.getAllConfig().get(i);
					IpApplication.configMap.put(config.getKey(), config);
				}
				break;
			// Weather reply, stored and shown exactly as a WeatherUpdated event would be.
			case 65539:
				indexWeather = (WeatherIndexEntity) obj;
				showWeather(indexWeather);
				break;
			// Reply to the order saved by setNewList; the module list is queried again through
			// DataSyncManager.
			case 2939:
				DataSyncManager.getInstance().queryModuleList(false);
				break;
			// Indexes plugin versions into the shared cache by getVersionPlug. An entry whose key
			// already exists replaces the old one.
			case 512:
				LogUtil.debug("onPostHandle", String.valueOf(obj));
				final List<PlugVersion> plugList = ((PlugVersionList)obj).getPlugList();
				for(int i = 0, len = plugList.size(); i< len; i++){
					PlugVersion plugVersion = plugList.get(i);
					PlugVersionCache.plugVersions.put(plugVersion.getVersionPlug(),plugVersion);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Variant that carries a message. Any open mPopupDialog is closed first, whatever the msgtype
	 * or outcome.
	 */
	@Override
	public void onPostHandle(int msgtype, Object obj, boolean isSuccess,
			int requestCode, String message) {
		super.onPostHandle(msgtype, obj, isSuccess, requestCode, message);
		if(mPopupDialog != null && mPopupDialog.isShowing()){
			mPopupDialog.dismiss();
		}
		switch (msgtype) {

		// Module list reply to the request sent from onActivityResult. Each module is put into
		// moduleMap by key, so a repeated key keeps the last one. The list replaces
		// IpApplication.moduleList and the grid is redrawn.
		case 2623:
			if (isSuccess) {
				List<CityModuleEntity> moduleList = ((CityModuleList) obj)
						.getModuleList();
				for (int i = 0; i < moduleList.size(); i++) {
					IpApplication.moduleMap.put(moduleList.get(i).getKEY(),
							moduleList.get(i));

				}

				IpApplication.moduleList = moduleList;

				showGrid();

			}
			break;

		}

	}

	/**
	 * Handles the header buttons and the weather bar; ids not listed fall through with no action.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);

		switch (v.getId()) {


		case R.id.btn_set:
			logUse("setting");
			Intent intentsetting = new Intent(mActivity, SettingMainActivity.class);
			startActivity(intentsetting);
			break;
		case R.id.city_weather_bar:
			// 天气点击
			Intent intent = new Intent(mActivity, WeatherActivity.class);
			startActivity(intent);
			break;
		case R.id.image_qrcodescanner:
			// 二维码扫描
			MainActivity.getInstance().startQrCodeScan();
			break;
		case R.id.text_unlogin:
			return;
		}

	}

	/**
	 * Tile taps. A position at or past the end of listCity is ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		Tracker.onItemClick(arg0, view, position, arg3);
		if (arg0.getId() == R.id.gridcity) {
			if (position >= listCity.size()) {
				return;
			}
			gridcity.setSelector(R.drawable.selector_grid_item);
			int picId = listCity.get(position).getPicId();
			// In real-name state "0", the add tile opens the tile editor with request code 2. Its
			// RESULT_OK makes onActivityResult reload the module list.
			if ("0".equals(IpApplication.getInstance().getRealNameState())
					&& picId == R.drawable.city_drag_add) {
				Intent intent = new Intent(mActivity, CityDragItemActivity.class);
				startActivityForResult(intent, 2);
			} else {
				// Marks the tapped tile as selected until resetIcon clears it. The view tag is the
				// adapter's CityMenuHolder, which openModule needs for guide pages and web tiles.
				adapterCity.selectedPosition = position;
				adapterCity.notifyDataSetChanged();
				openModule(listCity.get(position).getPicId(), view.getTag()); // 选择模块，再请求验证接口
			}
		}
	}

	/**
	 * 保存新的模块顺序
	 */
	private void setNewList() {
		// Encodes the current order as key=index pairs, each ended by "|"; tiles a, b, c give
		// "a=0|b=1|c=2|". It is sent under the key MOUDLE_SORT as an encrypted request, and its
		// 2939 reply triggers a module list reload.
		StringBuffer sb = new StringBuffer();
		int len = listCity.size();
		for (int i = 0; i < len; i++) {
			sb.append(listCity.get(i).getKey());
			sb.append("=");
			sb.append(i);
			sb.append("|");
		}
		Map<String, Object> businessMap = new HashMap<String, Object>();
		businessMap.put("key", "MOUDLE_SORT");
		businessMap.put("value", sb.toString());
		// A separate sender bound to mHandler, but built without baseActivity, unlike manger.
		RequestSender manger = new RequestSender(this.getActivity(), mHandler);
		manger.sendEncryptedRequest(2939, businessMap);
	}

	/**
	 * 待实人员无法使用的模块在openModule方法处理
	 * 检查module，如果需要指导页，到指导页
	 */

	private boolean showGuidePage(Object obj){
		// Applies only in real-name state "2". There, a tile whose module is flagged isNeedGuard
		// opens HelpActivity with the module id and display value, and the caller stops. Returns
		// false when no module matches the key. obj must be a CityMenuHolder, or the cast throws.
		if(!"2".equals(IpApplication.getInstance().getRealNameState())){
			return false;
		}
		CityMainName city = ((CityMenuAdapter.CityMenuHolder)obj).city ;
		String key = city.getKey();
		CityModuleEntity module =  IpApplication.getInstance().getModule(key);
		if(module != null && module.isNeedGuard()){
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			String showValue = module.getVALUE();
			intent.putExtra("moduleid", module.getMODULEID());
			intent.putExtra("title", showValue);
			startActivity(intent);
			return true;
		}else{
			return false;
		}
	}


	/**
	 * Dispatches a tapped tile by icon id, and a guide page, when shown, replaces everything else.
	 * Otherwise verifyHandlerCity is registered first, and most cases pass a module key plus the
	 * same icon id to VerifyManager.requestVerify; the handler's cases on those ids start the
	 * screen. Some cases open their target, log, or prompt directly, and unknown ids do nothing.
	 */
	private void openModule(int picId, Object objVerify) {
		if(showGuidePage(objVerify)){
			return;
		}
		IpApplication.getInstance().setVerifyHandler(verifyHandlerCity);

		switch (picId) {

			case R.drawable.city_rbh:
				// This plugin is launched directly, without a verification step.
				installPlugUtil.launchPlugin(installPlugUtil,this.getActivity(), this.getFragmentManager(),
						"Portal3dNav_Apkplug", "pd",
						"com.softwareexpo3d", "com.softwareexpo3d");
				logUse("cs_rbh");
				break;

			case R.drawable.city_scanner:
				// 扫一扫
				VerifyManager.getInstance(mActivity).requestVerify(false, "gjshao",
						R.drawable.city_scanner);
				break;
			case R.drawable.city_main_trainsearch:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cshc",
						R.drawable.city_main_trainsearch);
				break;
			case R.drawable.city_trafficsearch:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cs_gjcx",
						R.drawable.city_trafficsearch);
				break;
			case R.drawable.reservation:
				// Only real-name state "0" is verified. Other states get the help page for module
				// "28", titled with the "yyghnew" display value when moduleMap has it, otherwise
				// with the default title.
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					VerifyManager.getInstance(mActivity).requestVerify(false,
							"yyghnew", R.drawable.reservation);

				} else {
					Intent intent = new Intent(getActivity(), HelpActivity.class);
					String showValue = "预约挂号";
					if(IpApplication.moduleMap.containsKey("yyghnew")){
						showValue = IpApplication.moduleMap.get("yyghnew").getVALUE();
					}

					intent.putExtra("moduleid", "28");
					intent.putExtra("title", showValue);
					startActivity(intent);
				}
				logUse("yyghnew");
				break;
			case R.drawable.city_main_plantsearch:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cshbcx",
						R.drawable.city_main_plantsearch);
				break;
			case R.drawable.city_main_road:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cssslk",
						R.drawable.city_main_road);
				break;
			case R.drawable.city_main_identitycard:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cssfzcx",
						R.drawable.city_main_identitycard);
				break;
			case R.drawable.city_main_emergency:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cs120",
						R.drawable.city_main_emergency);
				break;
			case R.drawable.city_main_travel:
				break;
			case R.drawable.city_main_hotconcern:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csrdgz",
						R.drawable.city_main_hotconcern);
				break;

			case R.drawable.same_name_icon:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cstmcx",
						R.drawable.same_name_icon);

				break;
			case R.drawable.school_search:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csxqcx",
						R.drawable.school_search);
				break;
			case R.drawable.city_main_subway:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csdt",
						R.drawable.city_main_subway);
				break;
			case R.drawable.city_main_bicycle:
				VerifyManager.getInstance(mActivity).requestVerify(false, "cszxc",
						R.drawable.city_main_bicycle);
				break;
			case R.drawable.city_main_docreport:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csxjbg",
						R.drawable.city_main_docreport);
				break;
			case R.drawable.bian_tip:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csbmts",
						R.drawable.bian_tip);
				break;
			case R.drawable.city_shua:
				VerifyManager.getInstance(mActivity).requestVerify(false, "gjsha",
						R.drawable.city_shua);
				break;
			case R.drawable.city_gynj:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csgynj",
						R.drawable.city_gynj);

				break;
			case R.drawable.city_main_3dnavigation:
				// 3d导航
				VerifyManager.getInstance(mActivity).requestVerify(false, "cs3ddh",
						R.drawable.city_main_3dnavigation);
				break;
			case R.drawable.city_bmtsweb:
				// 资讯
				VerifyManager.getInstance(mActivity).requestVerify(false, "csbmtsweb",
						R.drawable.city_bmtsweb);

				break;

			case R.drawable.city_main_societyensure:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csybyp",
						R.drawable.city_main_societyensure);

				break;
			case R.drawable.city_main_telephone:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csbmrx",
						R.drawable.city_main_telephone);
				break;

			case R.drawable.city_iytx:

				VerifyManager.getInstance(mActivity).requestVerify(false, "csiytx",
						R.drawable.city_iytx);

				break;

			case R.drawable.city_gtjz:

				VerifyManager.getInstance(mActivity).requestVerify(false, "yoggtjz",
						R.drawable.city_gtjz);

				break;

			case R.drawable.cloudcab:

				// Only real-name state "0" is verified for this module; other states see a
				// login-or-register prompt. The usage log is written either way.
				if("0".equals(IpApplication.getInstance().getRealNameState())){
					VerifyManager.getInstance(mActivity).verifyModule("csyg");
				}else{
					Toast.makeText(mActivity, "请先登录或者注册", Toast.LENGTH_LONG).show();
				}
				logUse("csyg");

				break;
			case R.drawable.city_qact:

				VerifyManager.getInstance(mActivity).requestVerify(false, "yogcgdh",
						R.drawable.city_qact);

				break;
			case R.drawable.city_qagw:
				logUse("yogqagw");

				break;
			case R.drawable.city_cgjk:
				VerifyManager.getInstance(mActivity).requestVerify(false, "yogcgjk",
						R.drawable.city_cgjk);

				break;
			case R.drawable.city_mocinfo:
				if (IpApplication.configMap.containsKey("mocxxurl")) {
					IpApplication.configMap.get("mocxxurl").getValue();
				}
				logUse("yogmocxx");

				break;

			case R.drawable.city_qasx:
				// The reverse rule applies here: state "2" gets the login prompt and any other
				// state is verified.
				if("2".equals(IpApplication.getInstance().getRealNameState())){
					Toast.makeText(getActivity(), "请先登录或者注册", Toast.LENGTH_SHORT).show();
				}else{
					VerifyManager.getInstance(mActivity).requestVerify(false, "yogqasx",
							R.drawable.city_qasx);

				}
				logUse("yogqasx");

				break;

			case R.drawable.city_jsrc://竞赛日程
				// Opens the schedule page in WebActivity. A missing "jsrcurl" config gives an
				// empty URL.
				Intent intent9 = new Intent(getActivity(),
						WebActivity.class);

				String jsrcurl = "";
				if (IpApplication.configMap.containsKey("jsrcurl")) {
					jsrcurl = IpApplication.configMap
							.get("jsrcurl").getValue();
				}

				intent9.putExtra("url", jsrcurl);
				intent9.putExtra("title", "竞赛日程");

				startActivity(intent9);

				logUse("yogjsrc");
				break;

			case R.drawable.city_jpb://奖牌榜
				// Same pattern as the schedule page, using the "jpburl" config value.
				Intent intent10 = new Intent(getActivity(),
						WebActivity.class);

				String  jpburl = "";
				if (IpApplication.configMap.containsKey("jpburl")) {
					 jpburl = IpApplication.configMap
							.get("jpburl").getValue();
				}

				intent10.putExtra("url", jpburl);
				intent10.putExtra("title", "奖牌榜");

				startActivity(intent10);
				logUse("yogjpb");

				break;

			case R.drawable.city_webdefault:
				// Kept in the field because verifyHandlerCity later needs this holder for the
				// tile's URL, name and key. The module key comes from the tile itself, not a fixed
				// string, and a null tag does nothing.
				if (objVerify != null) {
					this.objVerify = objVerify;
					CityMainName city = ((CityMenuAdapter.CityMenuHolder) objVerify).city;
					VerifyManager.getInstance(mActivity).requestVerify(false, city.getKey(),
							R.drawable.city_webdefault);
				}
				break;

			case R.drawable.blood_record_btn:
				VerifyManager.getInstance(mActivity).requestVerify(false, "csxxue",
						R.drawable.blood_record_btn);
				break;
			case R.drawable.city_ting:
				break;
			default:
				break;
		}

	}

	// 创建天气编码映射
	private void addWeather(String[] arr) {
		// Maps numbered codes to the entries of arr in order. Below 10 the prefix is "000", from
		// 10 on it is "00", so arr[0] is "0001", arr[8] is "0009" and arr[9] is "0010". All
		// entries go into one map, which becomes the only element of weatherList.
		weatherList = new LinkedList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		String enname = "000";
		for (int i = 1; i < arr.length + 1; i++) {
			if (10 == i) {
				enname = "00";
			}
			map.put(enname + i, arr[i - 1]);
		}
		weatherList.add(map);
	}

	/**
	 * Acts only on RESULT_OK. Request 2 comes from the tile editor opened in onItemClick, and
	 * request 0 from the QR scanner started in verifyHandlerCity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = this.getActivity();
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				Map<String, Object> map2 = new HashMap<String, Object>();
				// Empty module-list request; its reply is handled as 2623 in the five-argument
				// onPostHandle.
				manger.sendRequestWithMode(2623, map2, 2);
				break;
			case 0:
				// The scanner returns its text under "result"; a null result shows nothing.
				final String contents = data.getStringExtra("result");
				final BrowserOpener browserOpener = new BrowserOpener(getActivity());
				if (contents != null) {
					String message;
					if (contents.matches("^(https|http)(://).+$")) {
						message = "当前内容可能是一个网址，是否要在浏览器中打开？\n\"" + contents + "\"";
					} else {
						message = "当前内容可能不是一个网址，是否一定要在浏览器中打开？\n\"" + contents + "\"";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(browserOpener.activity);
					builder.setTitle("确认");
					builder.setMessage(message);
					builder.setNegativeButton("否", null);
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 在浏览器中打开扫描结果
							try {
								// When no app can handle the URI, the ActivityNotFoundException is
								// printed and nothing else happens.
								browserOpener.activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(contents)));
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
					builder.show();
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows the cached weather only when DataSyncManager has both a weather state and an index
	 * entity; otherwise the bar is left as it is.
	 */
	private void showWeather() {

		if (DataSyncManager.getInstance().weatherState == null) {
			return;
		}
		WeatherIndexEntity weather = DataSyncManager.getInstance().weatherState.weatherIndex;
		if (weather == null) {
			return;
		}
		showWeather(weather);

	}

	/**
	 * Reloads tiles from CityGridDataProvider and points listCity at that list. The adapter is
	 * created and wired to the grid once; later calls swap in the new list and notify. Then the
	 * grid height is set from the row count and search box visibility is rechecked. Before
	 * initView has set gridcity, it does nothing.
	 */
	private void showGrid() {
		if (gridcity == null) {
			return;
		}
		List<CityMainName> arrcitylist = CityGridDataProvider.getInstance().getCityList(getActivity());
		List<CityMainName> phonelist = new ArrayList<CityMainName>();
		listCity = arrcitylist;
		if (adapterCity == null) {
			adapterCity = new CityMenuAdapter(this.mActivity, listCity);

			gridcity.setAdapter(adapterCity);
			gridcity.setOnItemClickListener(this);
		} else {
			adapterCity.cities = (listCity);
			adapterCity.notifyDataSetChanged();

		}

		int count = arrcitylist.size();
		// Rows in a 4-column grid, rounded up: 8 tiles give 2 rows and 9 give 3.
		count = count % 4 == 0 ? count / 4 : (count / 4 + 1);
		// 重新计算GridView高度
		setGridViewHeight(gridcity, adapterCity, count);

		showChinaso();
	}

	/**
	 * Copies items from begin up to, but not including, end into a new list. Bounds outside the
	 * list throw from List.get.
	 */
	private List<CityMainName> subModuleList(List<CityMainName> list, int begin,
			int end) {
		List<CityMainName> subList = new ArrayList<CityMainName>();
		for (int i = begin; i < end; i++) {
			subList.add(list.get(i));

		}
		return subList;
	}

	/**
	 * Clears the highlight set by onItemClick, redrawing only when a tile is actually selected.
	 */
	public void resetIcon() {
		if (adapterCity != null && adapterCity.selectedPosition != -1) {
			adapterCity.selectedPosition = -1;
			adapterCity.notifyDataSetChanged();
		}
	}

	/**
	 * Registered with IpApplication by openModule, and switches on msg.what over the same icon
	 * ids. Every message first sets VERIFY_BLNSHOWGRID to true, then starts the matching activity,
	 * plugin or external app and logs its use. Some cases only log, and unlisted ids change
	 * nothing beyond the flag.
	 */
	private Handler verifyHandlerCity = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			IpApplication.getInstance().setVERIFY_BLNSHOWGRID(true);
			Intent intent;
			switch (msg.what) {
			case R.drawable.city_bmtsweb://资讯
				// Opens the news page with the "bmts_url" config value, or with an empty URL when
				// that key is absent.
				Intent intentbmnj = new Intent(getActivity(),
						NJZXWebActivity.class);

				String bmtsurl = "";
				if (IpApplication.configMap.containsKey("bmts_url")) {
					bmtsurl = IpApplication.configMap
							.get("bmts_url").getValue();
				}

				intentbmnj.putExtra("url", bmtsurl);
				intentbmnj.putExtra("title", "南京资讯");
				startActivity(intentbmnj);

				logUse("csbmtsweb");
				break;

			case R.drawable.city_iytx:

				installPlugUtil.launchPlugin(installPlugUtil,getActivity(), getFragmentManager(),
						"NJL", "njl",
						"com.jshx.mynj", "com.jshx.mynj");

				logUse("csiytx");

				
				break;
			case R.drawable.city_gtjz:

				logUse("yoggtjz");
				break;
			case R.drawable.city_gynj:
				Intent intentgynj = new Intent(getActivity(),
						GynjTabActivity.class);
				startActivity(intentgynj);

				logUse("csgynj");

				break;
			case R.drawable.city_cgjk:
				// Launches the site-monitor plugin when it is available; otherwise it opens a help
				// page for module "50".
				boolean isPluginAvailable = PluginManager2.isPluginAvailable("sm",
						installPlugUtil.sitemonitorPackage);
				if (isPluginAvailable) {

					installPlugUtil.launchPlugin(
							installPlugUtil,
							getActivity(),
							getFragmentManager(),
							"SiteMonitor",
							"sm",
							"com.cstor.test.MainActivity",
							installPlugUtil.sitemonitorPackage);
				} else {
					Intent intentcgjk = new Intent(getActivity(),
							SiteMonitorHelpActivity.class);
					intentcgjk.putExtra("moduleid", "50");
					intentcgjk.putExtra("title", "主干道监控");
					startActivity(intentcgjk);
				}
				logUse("yogcgjk");
				break;
			case R.drawable.city_main_3dnavigation:
				installPlugUtil.launchPlugin(installPlugUtil,getActivity(), getFragmentManager(),
						"Portal3dNav_Apkplug", "pd",
						"com.softwareexpo3d", "com.softwareexpo3d");
				logUse("cs3ddh");
				break;
			case R.drawable.city_main_bicycle:
				intent = new Intent(CityOneGridFragement.this.mActivity,
						CityPublicBikeActivity.class);
				startActivity(intent);
				logUse("cszxc");
				break;
			case R.drawable.city_scanner://二维码扫描
				// Starts the QR scanner for a result with request code 0, which onActivityResult
				// turns into a confirm-and-open dialog. The real-name state and display texts
				// travel as extras.
				RegisterPrefs.flagB = true;
				Intent QrScanner = new Intent(baseActivity,
						CaptureActivity.class);
				String realNameState = IpApplication.getInstance().getRealNameState();
				QrScanner.putExtra("realnamestate",realNameState);
				QrScanner.putExtra("title", "扫一扫");
				QrScanner.putExtra("description", "将二维码放框内，即可自动扫描");
				QrScanner.putExtra("textcolor",getResources().getColor(R.color.color_new_tool));
				startActivityForResult(QrScanner, 0);
				logUse("gjshao");
				break;
			case R.drawable.city_trafficsearch:

				Intent intentgjcx = new Intent();
				// Names the target class within this app's package, using ComponentName built from
				// a Context. It passes the user id, name, phone and the stored "verifyToken" value
				// as extras.
				intentgjcx
						.setComponent(new ComponentName(
								getActivity(),
								"com.dorvilix.traffic.app.activity.TrafficSearchActivity"));
				intentgjcx.putExtra("userId", IpApplication.getInstance()
						.getUserId_2());
				intentgjcx.putExtra("userName", IpApplication.getInstance()
						.getUserName());
				intentgjcx.putExtra("serialNo", IpApplication.getInstance()
						.getTelPhone());
				intentgjcx.putExtra("token", IpApplication.getInstance()
						.getSPData("verifyToken"));
				startActivity(intentgjcx);
				logUse("cs_gjcx");
				break;
			case R.drawable.city_main_road:
				Intent intentRoad = new Intent();
				// Same pattern as the traffic search, passing only the user id and "verifyToken".
				intentRoad.setComponent(new ComponentName(getActivity(),
						"com.dalravia.fangxun.MainActivity"));
				intentRoad.putExtra("userId", IpApplication.getInstance()
						.getUserId_2());
				intentRoad.putExtra("token", IpApplication.getInstance()
						.getSPData("verifyToken"));
				startActivity(intentRoad);
				logUse("cssslk");
				break;
			case R.drawable.city_shua:
				Intent intentsha = new Intent(baseActivity,
						SwipeMainActivity.class);
				startActivity(intentsha);

				logUse("gjsha");

				break;
			case R.drawable.bian_tip:

				logUse("csbmts");

				break;

			case R.drawable.city_main_hotconcern:

				logUse("csrdgz");

				break;
			case R.drawable.city_main_docreport:
				Intent intent2;
				// With no stored "isNext", it stores "0" and opens the tip page. A stored "0" also
				// opens the tip page, and any other value goes straight to the report page.
				String moduleIs = (String) PreferenceUtil.getValue(mActivity, "String", "isNext");
				if(TextUtils.isEmpty(moduleIs)){
					PreferenceUtil.putValue(mActivity,"isNext", "0");
					intent2 = new Intent(CityOneGridFragement.this.mActivity,
							DocReportTipActivity.class);
					startActivity(intent2);
				}else{
					if("0".equals(moduleIs)){
						intent2 = new Intent(CityOneGridFragement.this.mActivity,
								DocReportTipActivity.class);
						startActivity(intent2);
					}else{
						intent2 = new Intent(CityOneGridFragement.this.mActivity,
								DocReportMainActivity.class);
						startActivity(intent2);
					}
				}
				logUse("csxjbg");
				break;
			case R.drawable.city_main_emergency:
				intent = new Intent(CityOneGridFragement.this.mActivity,
						EmergencyTreatmentActivity.class);
				startActivity(intent);
				logUse("cs120");
				break;
			case R.drawable.city_main_plantsearch:
				intent = new Intent(CityOneGridFragement.this.mActivity,
						FlightMainActivity.class);
				startActivity(intent);
				logUse("cshbcx");
				break;

			case R.drawable.same_name_icon://全市同名
				intent = new Intent(CityOneGridFragement.this.mActivity,
						QuerySameNameActivity.class);
				startActivity(intent);
				logUse("cstmcx");
				break;
			
			case R.drawable.city_main_identitycard:
				intent = new Intent(CityOneGridFragement.this.mActivity,
						IdQueryActivity.class);
				startActivity(intent);
				// 应用内打开
				logUse("cssfzcx");
				break;

			case R.drawable.city_qact:
				installPlugUtil.launchPlugin(installPlugUtil,getActivity(), getFragmentManager(),
						"YOG3DNavi_Android_Plugin", "ypd",
						"com.th.YOG3DNavi_Plugin", "com.th.YOG3DNavi_Plugin");
				logUse("yogcgdh");
				break;
			case R.drawable.city_qasx:
				// Same rule as in openModule: state "2" gets the login prompt, and other states
				// open the external app.
				if("2".equals(IpApplication.getInstance().getRealNameState())){
					Toast.makeText(getActivity(), "请先登录或者注册", Toast.LENGTH_SHORT).show();
				}else{
					installPlugUtil.launchExternalApp(installPlugUtil,getActivity(),
							getFragmentManager(), "Bodybuilding",
							"com.ixlavik.bodybuilding.activity.login.IntentActivity",
							"com.ixlavik.bodybuilding");
				}
				logUse("yogqasx");

				break;
			
			case R.drawable.city_main_societyensure:

				Intent intent4 = new Intent(CityOneGridFragement.this.mActivity, MedicineMainActivity.class);
				
				startActivity(intent4);

				logUse("csybyp");

				break;
			case R.drawable.city_main_subway:
				logUse("csdt");
				break;
			case R.drawable.city_main_telephone:
				logUse("csbmrx");
				break;
			case R.drawable.city_webdefault:
				// Uses the holder stored by openModule for the last web-default tile; when no
				// holder is stored, nothing opens.
				Object tag = objVerify;
				if (objVerify != null) {

					CityMainName city = ((CityMenuAdapter.CityMenuHolder) tag).city;
					Intent intentWeb = new Intent(getActivity(),
							MoudleWebActivity.class);
					intentWeb.putExtra("url", city.getMoudleUrl());
					intentWeb.putExtra("title", city.getName());
					intentWeb.putExtra("key", city.getKey());

					startActivity(intentWeb);
					logUse(city.getKey());

					// After the page is started, the same module key is also passed to
					// verifyModule.
					VerifyManager.getInstance(mActivity).verifyModule(
							city.getKey());
				}
				break;

			case R.drawable.cloudcab:

				// Only shows a login prompt for states other than "0"; the usage log is written
				// either way.
				if(!"0".equals(IpApplication.getInstance().getRealNameState())){
					Toast.makeText(mActivity, "请先登录或者注册", Toast.LENGTH_LONG).show();
				}
				logUse("csyg");
				break;

			case R.drawable.reservation:
	
				// In real-name state "0", the confirm page opens with the alert text when config
				// "is_yygh_ok" is "1" and "yygh_alert_content" exists. In every other case the
				// waiting page opens. Other states get the same help page as in openModule.
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {

					if(IpApplication.configMap.containsKey("is_yygh_ok")
							&& "1".equals(IpApplication.configMap.get("is_yygh_ok").getValue())){

						if(IpApplication.configMap.containsKey("yygh_alert_content")){
							String alertmsg = IpApplication.configMap.get("yygh_alert_content").getValue();
							intent = new Intent(getActivity(), ReservationConfirmActivity.class);
							intent.putExtra("alertmsg", alertmsg);
							startActivity(intent);
						}else{
							intent = new Intent(CityOneGridFragement.this.mActivity,
									ReservationWaitingActivity.class);
							startActivity(intent);
						}
					}else{
						intent = new Intent(CityOneGridFragement.this.mActivity,
								ReservationWaitingActivity.class);
						startActivity(intent);
					}
				} else {

					intent = new Intent(getActivity(), HelpActivity.class);
					String showValue = "预约挂号";
					if(IpApplication.moduleMap.containsKey("yyghnew")){
						showValue = IpApplication.moduleMap.get("yyghnew").getVALUE();
					}

					intent.putExtra("moduleid", "28");
					intent.putExtra("title", showValue);
					startActivity(intent);
				}
				logUse("yyghnew");
				break;

			case R.drawable.blood_record_btn://献血记录
				Intent intentBlood = new Intent(CityOneGridFragement.this.mActivity,
						BloodRecordMainActivity.class);
				startActivity(intentBlood);
				logUse("csxxue");
				break;
			case R.drawable.city_main_trainsearch:
				logUse("cshc");
				break;
			case R.drawable.school_search:
				logUse("csxqcx");
				break;
                case R.drawable.city_ting:

                break;
			}

		}
	};

	/**
	 * Expects what == 0 with a JSON string in obj, and takes its "keyword" field as both the hint
	 * and the default search key; optString gives "" when the field is missing. Parse errors, a
	 * null string and other exceptions are printed and leave the old keyword in place.
	 */
	private Handler chinasoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String str = (String) msg.obj;
				try {
					JSONObject chinasoJsonObj = new JSONObject(str);
					chinasoInputKey = chinasoJsonObj.optString("keyword");
					editChinaso.setHint(chinasoInputKey);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Shows the search box only when IpApplication.moduleList contains a module keyed
	 * "cs_chinaso". The first match binds the search icon and returns; otherwise, including when
	 * the list is null, the box stays hidden.
	 */
	private void showChinaso() {// 中国搜索
		linearChinaso.setVisibility(View.GONE);

		if (IpApplication.moduleList != null) {
			for (int j = 0; j < IpApplication.moduleList.size(); j++) {
				if ("cs_chinaso".equals(IpApplication.moduleList.get(j).getKEY())) {
					linearChinaso.setVisibility(View.VISIBLE);
					final int k=j;

					imgChinasoSearch.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tracker.onClick(v);

							// Typed text takes priority over the fetched keyword and also replaces
							// it for later searches. An empty box searches with the current
							// keyword.
							if (editChinaso.getText() != null
									&& !"".equals(editChinaso.getText().toString())) {
								chinasoInputKey = editChinaso.getText()
										.toString();
							}

							Intent intent = new Intent(getActivity(),
									MoudleWebActivity.class);
							// The keyword is URL-encoded and appended as "keys", so "a b" becomes
							// "&keys=a+b". k is the index matched at binding time, and the module
							// URL is read from moduleList only when the icon is tapped.
							intent.putExtra("url", IpApplication.moduleList.get(k).getMOUDLEURL()+ "&keys=" + URLEncoder.encode(chinasoInputKey));
							intent.putExtra("title", "中国搜索");
							intent.putExtra("key", "cs_chinaso");
							startActivity(intent);
						}
					});
					return;
				} else {
					linearChinaso.setVisibility(View.GONE);
				}

			}
		}

	}
	
	private SearchWordFetcher httpChainsoKey;
	
	/**
	 * Starts a new SearchWordFetcher tied to chinasoHandler on every resume. The keyword is
	 * applied when chinasoHandler receives a what == 0 message.
	 */
	private void sendChinasoKey() {
		
		httpChainsoKey=new SearchWordFetcher(chinasoHandler);
		httpChainsoKey.start();
	}


}
