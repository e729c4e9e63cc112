/*
 * Drives a two-page transit screen: a ViewPager holds a line-search page and a trip-planning page,
 * kept in step with a two-button RadioGroup so either a swipe or a tap selects the other. On the
 * trip page, editing the start or end field sets matchSelector, and the search buttons call
 * loatMatchData, which clears mNameMatchList and fires a server station match and an AMap POI
 * search in parallel; both callbacks append into that list and rebind the list view. Picking a row
 * stores startNameMatch or endNameMatch, and once both exist loatSearhLineData requests transit
 * plans whose results replace the list again. The single list view commonsearchListView is reused
 * for history, matches and plans, and its item click dispatches on the type of the row's tag.
 */
package com.dorvilix.traffic.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.RouteSearch;
import com.dorvilix.traffic.app.App;
import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.adapter.CommonSearchStationsAdapter;
import com.dorvilix.traffic.app.adapter.LineGridAdapter;
import com.dorvilix.traffic.app.adapter.LineGridStyleTabAdapter;
import com.dorvilix.traffic.app.adapter.MatchAdapter;
import com.dorvilix.traffic.app.adapter.PageItemAdapter;
import com.dorvilix.traffic.app.adapter.SearchLineAdapter;
import com.dorvilix.traffic.app.adapter.SearchLineDriveResultAdapter;
import com.dorvilix.traffic.app.api.SearchClient;
import com.dorvilix.traffic.app.model.HistoryCommonLine;
import com.dorvilix.traffic.app.model.LineNameMatch;
import com.dorvilix.traffic.app.model.LineTransitItem;
import com.dorvilix.traffic.app.util.Base64;
import com.dorvilix.traffic.app.util.widit.GridViewWithHeaderAndFooter;
import com.dorvilix.traffic.app.util.widit.MyRadioButton;
import com.dorvilix.traffic.app.util.widit.SingleLayoutListView;
import com.dorvilix.traffic.app.vo.BusLine;
import com.dorvilix.traffic.app.vo.CommonPlace;
import com.dorvilix.traffic.app.vo.MDSResult;
import com.dorvilix.traffic.app.vo.TrafficPolicy;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 智能交通
 */
public class SmartTrafficMainActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {

	private TextView title;

	private RadioGroup segmentText;
	private MyRadioButton rbtn1;
	private MyRadioButton rbtn2;

	private ViewPager mViewPager;
	private List<View> mViewArray;
	private PageItemAdapter adapter;
	private LayoutInflater mInflater;
	// 全局标准(or 过程)数据
	public static String userId;
	/**
	 * Along with userId, these static fields are overwritten from the launching Intent in
	 * initView, so every instance shares the values of the most recently created one.
	 */
	public static String deviceId;
	public static String userHeaderImg;
	/**
	 * Registered on the preference file in initView; its callback body is empty, so preference
	 * changes cause no action here.
	 */
	public SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
		}
	};
	/**
	 * Opened in initView and read for the saved address fallback and the near-line display type,
	 * so it must be set before initLinesView runs.
	 */
	SharedPreferences pushServicepreferences;
	// layout:where_car
	private View viewWhereCar;
	private Button searchBtn;
	private Button deleteBtn;
	private LinearLayout contentLay;
	private LinearLayout searchPlaceResultLay;
	private RelativeLayout linesLay;
	private LinearLayout linearLayoutMenu;
	private GridViewWithHeaderAndFooter lineGridview;

	private GridViewWithHeaderAndFooter lineGridviewTab;
	// 近路线
	private LineGridAdapter lineGridAdapter;
	private LineGridStyleTabAdapter lineGridStyleTabAdapter;
	private SingleLayoutListView searchResultListView;
	private ImageButton viewNearLineStyleBtn;
	private ImageButton flushNearLineStyleBtn;
	private ProgressBar pro1, pro2, pro3, pro4;
	private LinearLayout searchLineResultLay;
	private GridView searchLineGridview;
	private LineGridAdapter searchLineGridAdapter;
	private SearchLineDriveResultAdapter searchLineDriveResultAdapter;
	private SearchLineDriveResultAdapter searchLineBikeResultAdapter;
	private SingleLayoutListView searchResultListViewDrive;
	private SingleLayoutListView searchResultListViewBike;
	private View viewDrive;
	private View driveHeader;
	private View driveFooter;
	private TextView driveStartNameTv;
	private TextView driveEndNameTv;
	private TextView driveDescTv;

	private View viewBike;
	private View bikeHeader;
	private View bikeFooter;
	private TextView bikeStartNameTv;
	private TextView bikeEndNameTv;
	private TextView bikeDescTv;
	private View viewBus;
	// 常用路线数据
	private LinkedList<BusLine> commonLines = new LinkedList<BusLine>();
	/**
	 * Backs the grid-style near-line adapter; that grid's item click maps positions back into this
	 * list with an offset.
	 */
	LinkedList<BusLine> nearLines = new LinkedList<BusLine>();
	/**
	 * Backs the tab-style adapter, whose item click indexes it directly by position.
	 */
	LinkedList<BusLine> nearLinesTab = new LinkedList<BusLine>();
	/**
	 * Backs the search-result grid built in initSearchLineView.
	 */
	LinkedList<BusLine> searchLines = new LinkedList<BusLine>();
	// 查询自驾车和驾车路线
	private LinkedList<CommonPlace> commonSearchPlaces = new LinkedList<CommonPlace>();
	private LinkedList<TrafficPolicy> searchGoWhereLines = new LinkedList<TrafficPolicy>();
	private LinkedList<TrafficPolicy> searchGoWhereLinesDrive = new LinkedList<TrafficPolicy>();
	private LinkedList<TrafficPolicy> searchGoWhereLinesBike = new LinkedList<TrafficPolicy>();
	private List<TextView> textList = new ArrayList<TextView>();

	private PoiSearch.Query startSearchQuery;
	private PoiSearch.Query endSearchQuery;

	private RouteSearch routeSearch;
	private ProgressDialog progressDialog;

	// 标识是否获取到周边信息路线信息
	boolean isGetingNearLine = false;
	private String[] specArray;

	private int screenWidth;
	private int startflag;
	private int stopflag;

	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;
	/**
	 * Stays true in the shown code, so the text watchers apply their reset of startPoint and
	 * endPoint whenever a non-empty field changes length.
	 */
	private boolean isNotChangeStartEnd = true;
	// 是否是快速查询起点或者终点
	boolean isSearchPlaceOne = false;
	// ---------layout:go_where---------------------------
	private View viewGoWhere;
	/**
	 * Header over commonsearchListView, set to the history, match or plan label by showCommonLine,
	 * hideCommonLine and the callbacks.
	 */
	TextView tvTitle;

	/**
	 * One list view that shows history, station matches or transit plans in turn, depending on
	 * which adapter was last set on it.
	 */
	SingleLayoutListView commonsearchListView;

	CommonSearchStationsAdapter commonSearchLineAdapter;

	EditText etSearchBegin, etSearchEnd;

	private ImageButton btnDeleteBeginAddr, btnDeleteEndAddr,
			btnSearchBeginAddr, btnSearchEndAddr;
	private ImageButton btnChangePlace;
	private ImageButton btnGetAdress;
	private Button searchRidingBtn;
	LinearLayout deleteCommonSearchLay;

	private RelativeLayout goWhereSubLay;
	PopupWindow IntentpopupWindow;

	EditText searchEt;
	/**
	 * Chosen start and end stations; both must be non-null before loatSearhLineData sends a
	 * transit request, and the swap button exchanges them.
	 */
	LineNameMatch startNameMatch, endNameMatch;
	MatchAdapter mMatchAdapter;

	// 常用路线
	ArrayList<HistoryCommonLine> mHisCommonLine = new ArrayList<HistoryCommonLine>();

	/**
	 * Sent with the transit request: 0 after picking a live match, 1 after picking a saved history
	 * entry.
	 */
	int isCommonPlace = 0;

	/**
	 * Filled by both matchCallback and startPoiListener for one search; loatMatchData clears it
	 * first so the two result sets merge rather than pile up across searches.
	 */
	public ArrayList<LineNameMatch> mNameMatchList = new ArrayList<LineNameMatch>();
	/**
	 * -1 until a field is edited or a search button pressed; decides which field loatMatchData
	 * reads and which of startNameMatch or endNameMatch a picked match fills.
	 */
	int matchSelector = -1;

	// 起点查询
	private static final int MATCH_START = 1;
	// 终点查询
	private static final int MATCH_END = 2;
	// 公交线路
	ArrayList<LineTransitItem> mLineTransitList = new ArrayList<LineTransitItem>();
	SearchLineAdapter searchLineResultAdapter;
	/**
	 * Registers this activity with the App singleton; the views are built in initView, not here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
	}

	@Override
	protected int getId() {
		// Layout resource handed to BaseActivity for this screen.
		return R.layout.st_activity_smart_traffic_main;
	}

	@Override
	protected void initView() {
		// Preferences are opened first because initLinesView, reached through initViewWhereCar
		// below, reads the near-line type from them.
		pushServicepreferences = getSharedPreferences("pref_smart_traffic",
				Context.MODE_PRIVATE);
		pushServicepreferences
				.registerOnSharedPreferenceChangeListener(mListener);

		// A missing extra yields null here, replacing whatever a previous instance stored in the
		// static field.
		userId = getIntent().getStringExtra("userId");
		deviceId = getIntent().getStringExtra("deviceId");
		userHeaderImg = getIntent().getStringExtra("userHeaderImg");

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.st_tab_one_name1);
		findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.viewPaper);
		mViewArray = new ArrayList<View>();
		mInflater = getLayoutInflater();
		initViewWhereCar();
		initViewGoWhere();
		// The order of mViewArray fixes the page indexes used by onCheckedChanged and
		// onPageSelected: 0 is the where-car page, 1 the go-where page.
		mViewArray.add(viewWhereCar);
		mViewArray.add(viewGoWhere);

		segmentText = (RadioGroup) findViewById(R.id.segment_radio_group);
		rbtn1 = (MyRadioButton) findViewById(R.id.button_one);
		rbtn2 = (MyRadioButton) findViewById(R.id.button_two);
		rbtn1.setChecked(true);
		adapter = new PageItemAdapter(mViewArray);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);

		// 初始化加载历史信息
		loadHistCommon();
	}

	@Override
	protected void addListener() {
		// Uses segmentText, so initView must have run first. The two listeners feed each other,
		// but the loop stops because checking an already-checked RadioButton fires no change event
		// and selecting the current page again does not call onPageSelected.
		segmentText.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new XonPageChangeListener());
	}

	/**
	 * 加载常用历史
	 * */
	public void loadHistCommon() {
		// Either branch of hisCommonLineCallback closes this dialog; the user id comes from the
		// App singleton rather than the userId extra.
		showProgressDialog("正在加载数据", false);
		SearchClient.getStApiClient().hisCommonPlace(
				App.getInstance().getCurrentUserBean().getUserId(),
				hisCommonLineCallback);
	}

	// -------------基本搜索获取内容--------------------------------------
	public void loatMatchData() {
		showProgressDialog("正在加载数据", false);

		// With matchSelector still -1 neither case matches, the string stays empty and the method
		// only shows the toast.
		String itemSearcher = "";
		switch (matchSelector) {
		case MATCH_START:
			itemSearcher = etSearchBegin.getText().toString();
			break;
		case MATCH_END:
			itemSearcher = etSearchEnd.getText().toString();
			break;
		}

		if (TextUtils.isEmpty(itemSearcher)) {
			showCenterToast("请输入需要查询的地点");
		} else {
			// Cleared before both requests start, because matchCallback and startPoiListener each
			// append to this list and may finish in either order.
			mNameMatchList.clear();
			// The typed text is Base64-encoded before being sent along with the device's current
			// longitude and latitude.
			SearchClient
					.getStApiClient()
					.statMatch(
							App.getInstance().getLontitude(),
							App.getInstance().getLatitude(),
							Base64.encode(itemSearcher), matchCallback);

			// 高德查询
			PoiSearch.Query query = new PoiSearch.Query(itemSearcher, "", "025");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
			// Asks for the first page of up to 20 POIs; startPoiListener then keeps only titles
			// naming a bus or subway station.
			query.setPageNum(0);
			query.setPageSize(20);
			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(startPoiListener);
			poiSearch.searchPOIAsyn();

		}
	}

	/**
	 * 搜索线路
	 * */
	public void loatSearhLineData() {

		// Typed text alone does not set these fields; they are set only by picking a row in
		// commonsearchListView, and the swap button merely exchanges them.
		if (startNameMatch == null || endNameMatch == null) {
			showCenterToast("请输入开始地点 或者终点站名称");
			return;
		} else {
			// Station names are Base64-encoded as in loatMatchData; flag, coordinates and
			// isCommonPlace are sent unchanged, and transitCallback closes this dialog.
			showProgressDialog("正在加载数据", false);
			// 查询公交路线
			SearchClient.getStApiClient().transit(
					App.getInstance().getCurrentUserBean().getUserId(),
					Base64.encode(startNameMatch.getStatName()),
					startNameMatch.getFlag(), startNameMatch.getLon(),
					startNameMatch.getLat(),
					Base64.encode(endNameMatch.getStatName()),
					endNameMatch.getFlag(), endNameMatch.getLon(),
					endNameMatch.getLat(), isCommonPlace, transitCallback);
		}

	}

	private void initViewWhereCar() {
		// The where-car page; its content area holds linesLay until a search is made, and
		// MyEditTextListener restores it when the field is emptied.
		viewWhereCar = mInflater.inflate(R.layout.st_view_where_car, null);
		searchEt = (EditText) viewWhereCar.findViewById(R.id.search_et);
		MyEditTextListener editTextListener = new MyEditTextListener();
		searchEt.addTextChangedListener(editTextListener);

		searchBtn = (Button) viewWhereCar.findViewById(R.id.search_btn);
		deleteBtn = (Button) viewWhereCar.findViewById(R.id.delete_btn);
		contentLay = (LinearLayout) viewWhereCar.findViewById(R.id.content_lay);
		initLinesView();
		// initLinesView must run first so that linesLay exists before it is added here.
		contentLay.addView(linesLay);

		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a fresh result layout on each press, then hides the keyboard using the
				// search field's window token.
				initSearchLineView();
				// 隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						searchEt.getWindowToken(), 0);
			}
		});

		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers MyEditTextListener, which hides both buttons and puts
				// the near-lines view back.
				searchEt.setText("");
			}
		});
	}

	private void initViewGoWhere() {
		viewGoWhere = mInflater.inflate(R.layout.st_view_go_where, null);

		tvTitle = (TextView) viewGoWhere.findViewById(R.id.tv_title);

		commonsearchListView = (SingleLayoutListView) viewGoWhere
				.findViewById(R.id.listviewCommonSearch);
		deleteCommonSearchLay = (LinearLayout) viewGoWhere
				.findViewById(R.id.delete_btn);

		etSearchBegin = (EditText) viewGoWhere.findViewById(R.id.search_begin);
		etSearchEnd = (EditText) viewGoWhere.findViewById(R.id.search_end);

		// Because the watchers are attached here, every later setText from the swap, row-pick and
		// address buttons also passes through them, not only typing.
		etSearchEnd.addTextChangedListener(endListener);

		etSearchBegin.addTextChangedListener(beginEditListener);

		btnDeleteBeginAddr = (ImageButton) viewGoWhere
				.findViewById(R.id.delete_begin_addr_btn);
		btnDeleteEndAddr = (ImageButton) viewGoWhere
				.findViewById(R.id.delete_end_addr_btn);
		btnSearchBeginAddr = (ImageButton) viewGoWhere
				.findViewById(R.id.search_begin_addr_btn);

		btnSearchEndAddr = (ImageButton) viewGoWhere
				.findViewById(R.id.search_end_addr_btn);

		searchRidingBtn = (Button) viewGoWhere.findViewById(R.id.search_btn);
		btnChangePlace = (ImageButton) viewGoWhere
				.findViewById(R.id.change_btn);
		btnGetAdress = (ImageButton) viewGoWhere
				.findViewById(R.id.get_address_btn);

		btnGetAdress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prefers the live address held by App and falls back to the one saved under
				// "address" in preferences; if both are empty a toast asks the user to wait for
				// positioning.
				String currentAd = App.getInstance().getAddress();
				if (TextUtils.isEmpty(currentAd)) {
					currentAd = pushServicepreferences.getString("address", "");
				}
				if (currentAd != null && currentAd.length() > 0) {
					// Setting the text fires beginEditListener, which sets matchSelector to
					// MATCH_START and switches the list header to search mode.
					etSearchBegin.setText(currentAd);
				} else {
					Toast.makeText(SmartTrafficMainActivity.this, "正在定位，请稍等",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnChangePlace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 交换起点和终点
				if (startNameMatch != null && endNameMatch != null) {
					// With both matches picked, the objects themselves are swapped so the
					// coordinates follow the names; otherwise only the raw texts are exchanged.
					LineNameMatch tempNameMathc;
					tempNameMathc = startNameMatch;
					startNameMatch = endNameMatch;
					endNameMatch = tempNameMathc;
					// Each setText fires its field's watcher, so after a swap matchSelector ends
					// as MATCH_END because the end field is set last.
					etSearchBegin.setText(startNameMatch.getStatName());

					etSearchEnd.setText(endNameMatch.getStatName());
				} else {
					String tempAddressStart = etSearchBegin.getText()
							.toString();
					String tempAddressEnd = etSearchEnd.getText().toString();
					etSearchBegin.setText(tempAddressEnd);
					etSearchEnd.setText(tempAddressStart);
				}
			}
		});
		btnDeleteEndAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearchEnd.setText("");

			}
		});
		btnDeleteBeginAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearchBegin.setText("");

			}
		});

		// 开始查询位置
		btnSearchBeginAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the empty check, so the choice holds even when only the toast is
				// shown.
				matchSelector = MATCH_START;
				if (TextUtils.isEmpty(etSearchBegin.getText())) {
					Toast.makeText(SmartTrafficMainActivity.this, "请输入起点地址",
							Toast.LENGTH_LONG).show();
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearchBegin.getWindowToken(),
							0);
					isSearchPlaceOne = true;
					loatMatchData();
				}
			}
		});

		// 终点查询位置
		btnSearchEndAddr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				matchSelector = MATCH_END;
				if (TextUtils.isEmpty(etSearchEnd.getText())) {
					Toast.makeText(SmartTrafficMainActivity.this, "请输入终点地址",
							Toast.LENGTH_LONG).show();
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearchEnd.getWindowToken(), 0);
					isSearchPlaceOne = true;
					loatMatchData();
				}
			}
		});

		searchRidingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				// Either field may own focus, so the keyboard is hidden against both window
				// tokens.
				imm.hideSoftInputFromWindow(etSearchEnd.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(etSearchBegin.getWindowToken(), 0);
				// 按起点和终点查询线路
				loatSearhLineData();
			}
		});

		commonsearchListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int postion, long id) {

						// Each row carries its model in the param_object tag; its runtime type
						// shows which adapter is displayed and therefore what a tap means.
						Object object = v.getTag(R.id.param_object);

						if (object instanceof LineNameMatch) {// 搜索匹配

							isCommonPlace = 0;
							// matchSelector decides which field the match fills; with -1 neither
							// start nor end is set.
							if (matchSelector == MATCH_START) {
								startNameMatch = (LineNameMatch) object;
								// setText fires beginEditListener, which resets matchSelector to
								// MATCH_START and calls hideCommonLine, leaving the match list in
								// place.
								etSearchBegin.setText(startNameMatch
										.getStatName());
							} else if (matchSelector == MATCH_END) {
								endNameMatch = (LineNameMatch) object;
								etSearchEnd.setText(endNameMatch.getStatName());
							}
						} else if (object instanceof HistoryCommonLine) {// 常用路线
							isCommonPlace = 1;
							HistoryCommonLine mHistoryCommonLine = (HistoryCommonLine) object;

							// Flag 1 stores the coordinates through setGlat and setGlon and any
							// other flag through setSlat and setSlon, the same layout
							// startPoiListener uses for its flag-1 entries.
							if (mHistoryCommonLine.getStartFlag() == 1) {
								startNameMatch = new LineNameMatch();
								startNameMatch.setFlag(mHistoryCommonLine
										.getStartFlag());
								startNameMatch.setGlat(mHistoryCommonLine
										.getStartLat());
								startNameMatch.setGlon(mHistoryCommonLine
										.getStartLon());
							} else {
								startNameMatch = new LineNameMatch();
								startNameMatch.setFlag(mHistoryCommonLine
										.getStartFlag());
								startNameMatch.setSlat(mHistoryCommonLine
										.getStartLat());
								startNameMatch.setSlon(mHistoryCommonLine
										.getStartLon());
							}

							if (mHistoryCommonLine.getEndFlag() == 1) {
								endNameMatch = new LineNameMatch();
								endNameMatch.setFlag(mHistoryCommonLine
										.getEndFlag());
								endNameMatch.setGlat(mHistoryCommonLine
										.getEndLat());
								endNameMatch.setGlon(mHistoryCommonLine
										.getEndLon());
							} else {
								endNameMatch = new LineNameMatch();
								endNameMatch.setFlag(mHistoryCommonLine
										.getEndFlag());
								endNameMatch.setSlat(mHistoryCommonLine
										.getEndLat());
								endNameMatch.setSlon(mHistoryCommonLine
										.getEndLon());
							}

							// Names are copied after the branches because each branch builds a new
							// object; the null checks that follow therefore always pass.
							startNameMatch.setStatName(mHistoryCommonLine.getStartPlace());
							endNameMatch.setStatName(mHistoryCommonLine.getEndPlace());
							// 填充起点与终点
							if (startNameMatch != null) {
								etSearchBegin.setText(startNameMatch
										.getStatName());
							}
							if (endNameMatch != null) {
								etSearchEnd
										.setText(endNameMatch.getStatName());
							}
						} else if (object instanceof LineTransitItem) {
							// A transit plan opens GoPlanActivity with the plan under "DATA" and
							// the names under "START" and "EMD"; the receiving activity has to
							// read these exact keys.
							LineTransitItem mLineTransitItem = (LineTransitItem) object;
							Intent mGoPlanIntent = new Intent(
									SmartTrafficMainActivity.this,
									GoPlanActivity.class);
							mGoPlanIntent.putExtra("DATA",
									mLineTransitItem);
							mGoPlanIntent.putExtra("START",
									startNameMatch.getStatName());
							mGoPlanIntent
									.putExtra("EMD",
											endNameMatch.getStatName());
							startActivity(mGoPlanIntent);
						}
					}

				});

		deleteCommonSearchLay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only the positive button calls the server, and
				// clearHisCallback empties the local list afterwards.
				new AlertDialog.Builder(SmartTrafficMainActivity.this)
						.setTitle("清空确认")
						.setMessage("确定清空常用搜索么？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showProgressDialog("正在清空数据！", false);

										SearchClient
												.getStApiClient()
												.emptyCommonPlace(
														App.getInstance()
																.getCurrentUserBean()
																.getUserId(),
														clearHisCallback);
									}
								}).setNegativeButton("取消", null).show();
			}
		});
	}

	/**
	 * Assigned during construction, so both watchers already exist when initViewGoWhere attaches
	 * them, even though they are declared after it.
	 */
	private MySearchEndEditTextListener endListener = new MySearchEndEditTextListener();
	private MySearchBeginEditTextListener beginEditListener = new MySearchBeginEditTextListener();

	private void initLinesView() {

		linesLay = (RelativeLayout) mInflater
				.inflate(R.layout.st_view_lines, null);
		linearLayoutMenu = (LinearLayout) linesLay
				.findViewById(R.id.linearLayoutMenu);

		pro1 = (ProgressBar) linesLay.findViewById(R.id.pro1);
		pro2 = (ProgressBar) linesLay.findViewById(R.id.pro2);

		viewNearLineStyleBtn = (ImageButton) linesLay
				.findViewById(R.id.view_near_line_type);
		flushNearLineStyleBtn = (ImageButton) linesLay
				.findViewById(R.id.flush_near_line_type);
		viewNearLineStyleBtn.setVisibility(View.GONE);
		// Defaults to 1, the plain grid, when no type has been saved.
		int nearLineType = pushServicepreferences.getInt("view_near_line_type",
				1);

		linesLay.findViewById(R.id.delete_btn);
		lineGridview = (GridViewWithHeaderAndFooter) linesLay
				.findViewById(R.id.gridview);// 近路线
		lineGridviewTab = (GridViewWithHeaderAndFooter) linesLay
				.findViewById(R.id.gridviewtab);// 近路线

		// 格子状显示为默认
		if (nearLineType == 1) {
			initNearLineGridView();
		} else {
			initNearLineGridViewTab();
		}
		flushNearLineStyleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	/**
	 * 线路网格式
	 */
	private void initNearLineGridView() {
		// The count checks keep a repeated call from stacking a second header or footer on the
		// grid.
		if (lineGridview.getHeaderViewCount() == 0) {
			View head = mInflater.inflate(R.layout.st_header_footer_line_gridview, null);
			lineGridview.addHeaderView(head);
		}
		if (lineGridview.getFooterViewCount() == 0) {
			View foot = mInflater.inflate(R.layout.st_header_footer_line_gridview, null);
			lineGridview.addFooterView(foot);
		}
		lineGridAdapter = new LineGridAdapter(this, nearLines);
		lineGridview.setAdapter(lineGridAdapter);
		lineGridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Grid positions count the header's cells first, so 4 is subtracted: a tap
						// at position 4 reads nearLines index 0, position 5 reads index 1.
						BusLine busLine = nearLines.get(position - 4);
						if (busLine != null) {
							IntentpopupWindow.showAsDropDown(view);
						}
					}
				});
	}

	/**
	 * tab网格式
	 */
	private void initNearLineGridViewTab() {
		// Shows the tab grid and hides the plain one; both live in linesLay, so only one is
		// visible at a time.
		lineGridviewTab.setVisibility(View.VISIBLE);
		lineGridview.setVisibility(View.GONE);
		lineGridStyleTabAdapter = new LineGridStyleTabAdapter(this, nearLinesTab);
		lineGridviewTab.setAdapter(lineGridStyleTabAdapter);
		lineGridviewTab
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Indexed directly by position because no header is added to this grid.
						BusLine busTab = nearLinesTab.get(position);

						if (busTab != null) {
							// A line whose getUp() is null has no direction data; the user gets a
							// toast and nothing else happens.
							if (null == busTab.getUp()) {
								Toast.makeText(SmartTrafficMainActivity.this,
										"该公交车无方向数据", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * 初始化搜索线路结果界面
	 */
	final void initSearchLineView() {
		// Inflated anew on every call, so the previous result layout, grid adapter and pro3 are
		// replaced while searchLines itself is kept.
		searchLineResultLay = (LinearLayout) mInflater.inflate(
				R.layout.st_view_search_lines_result, null);

		pro3 = (ProgressBar) searchLineResultLay.findViewById(R.id.pro3);

		searchLineGridview = (GridView) searchLineResultLay
				.findViewById(R.id.gridview);
		searchLineGridAdapter = new LineGridAdapter(this, searchLines);
		searchLineGridview.setAdapter(searchLineGridAdapter);
		searchLineGridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						BusLine b = searchLines.get(position);
						if (b != null) {
							IntentpopupWindow.showAsDropDown(view);
						}
					}
				});
	}

	// ----------数据请求回调接口--------------

	// 请求常用路线
	private retrofit.Callback<ArrayList<HistoryCommonLine>> hisCommonLineCallback = new retrofit.Callback<ArrayList<HistoryCommonLine>>() {

		@Override
		public void success(ArrayList<HistoryCommonLine> result,
				Response response) {
			// Replaces the cached history with the server list and rebinds the shared list view to
			// it through showCommonLine.
			closeProgressDialog();
			mHisCommonLine.clear();
			mHisCommonLine.addAll(result);
			showCommonLine();
		}

		@Override
		public void failure(RetrofitError error) {
			closeProgressDialog();
			showToast(error.getMessage());
		}
	};

	retrofit.Callback<MDSResult> clearHisCallback = new retrofit.Callback<MDSResult>() {

		@Override
		public void success(MDSResult res, Response response) {
			closeProgressDialog();
			// Clears the list the history adapter was built over, then notifies it so the view
			// empties.
			mHisCommonLine.clear();
			commonSearchLineAdapter.notifyDataSetChanged();
			showToast("清除成功！");

		}

		@Override
		public void failure(RetrofitError error) {
			closeProgressDialog();
			showToast(error.getMessage());
		}
	};

	private retrofit.Callback<ArrayList<LineTransitItem>> transitCallback = new retrofit.Callback<ArrayList<LineTransitItem>>() {

		@Override
		public void success(ArrayList<LineTransitItem> result, Response response) {
			closeProgressDialog();
			// Switches the header to the plan label and hides the clear button before the plan
			// list takes over the shared list view.
			hideCommonLine("线路列表");
			mLineTransitList.clear();
			// A null body leaves the plan list empty instead of failing.
			if (result != null) {
				mLineTransitList.addAll(result);
			}
			searchLineResultAdapter = new SearchLineAdapter(
					SmartTrafficMainActivity.this, mLineTransitList);
			commonsearchListView.setAdapter(searchLineResultAdapter);
		}

		@Override
		public void failure(RetrofitError error) {
			closeProgressDialog();
			showToast(error.getMessage());
		}
	};

	// 匹配站点
	private retrofit.Callback<ArrayList<LineNameMatch>> matchCallback = new retrofit.Callback<ArrayList<LineNameMatch>>() {

		@Override
		public void failure(RetrofitError error) {
			closeProgressDialog();
			showToast(error.getMessage());
		}

		@Override
		public void success(ArrayList<LineNameMatch> res, Response response) {
			closeProgressDialog();
			// Server matches are appended after any POI matches that arrived first, and the
			// adapter is rebuilt over the whole list.
			tvTitle.setText("站点匹配");
			deleteCommonSearchLay.setVisibility(View.GONE);
			mNameMatchList.addAll(res);

			mMatchAdapter = new MatchAdapter(SmartTrafficMainActivity.this,
					mNameMatchList);
			commonsearchListView.setAdapter(mMatchAdapter);
			mMatchAdapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch swaps the pressed and normal icon and background between the two buttons and
		// moves the pager to the matching page.
		if (group == segmentText) {
			if (checkedId == R.id.button_one) {
				title.setText(R.string.st_tab_one_name1);
				mViewPager.setCurrentItem(0);

				Drawable img_on = getResources().getDrawable(
						R.drawable.st_tabone_img_p);
				// setCompoundDrawables draws with the bounds already on the drawable, so they are
				// set here to the drawable's minimum size first.
				img_on.setBounds(0, 0, img_on.getMinimumWidth(),
						img_on.getMinimumHeight());
				rbtn1.setCompoundDrawables(img_on, null, null, null);
				// Setting the same params back asks the button for a new layout pass after its
				// drawable changed.
				ViewGroup.LayoutParams ll_on = rbtn1.getLayoutParams();
				rbtn1.setLayoutParams(ll_on);
				rbtn1.setBackgroundResource(R.color.st_tab_p);

				Drawable img = getResources().getDrawable(
						R.drawable.st_tabtwo_img_n);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				rbtn2.setCompoundDrawables(img, null, null, null);
				ViewGroup.LayoutParams ll = rbtn2.getLayoutParams();
				rbtn2.setLayoutParams(ll);
				rbtn2.setBackgroundResource(R.color.st_tab_n);
			} else if (checkedId == R.id.button_two) {
				title.setText(R.string.st_tab_two_name);
				mViewPager.setCurrentItem(1);

				Drawable img_on = getResources().getDrawable(
						R.drawable.st_tabone_img_n);
				img_on.setBounds(0, 0, img_on.getMinimumWidth(),
						img_on.getMinimumHeight());
				rbtn1.setCompoundDrawables(img_on, null, null, null);
				ViewGroup.LayoutParams ll_on = rbtn1.getLayoutParams();
				rbtn1.setLayoutParams(ll_on);
				rbtn1.setBackgroundResource(R.color.st_tab_n);

				Drawable img = getResources().getDrawable(
						R.drawable.st_tabtwo_img_p);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				rbtn2.setCompoundDrawables(img, null, null, null);
				ViewGroup.LayoutParams ll = rbtn2.getLayoutParams();
				rbtn2.setLayoutParams(ll);
				rbtn2.setBackgroundResource(R.color.st_tab_p);
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px instead of truncating to 4.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes an open popup; the event is passed to super in
		// both branches.
		if (IntentpopupWindow != null && IntentpopupWindow.isShowing()) {
			IntentpopupWindow.dismiss();
			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 弹窗显示时先关闭弹窗,否则返回键结束页面
		if (IntentpopupWindow != null && IntentpopupWindow.isShowing()) {
			IntentpopupWindow.dismiss();
			return true;
		} else {
			// Every key is consumed by returning true; only a first, non-repeated back press
			// finishes the activity, so other keys and held back presses do nothing here.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				finish();
			}
			return true;
		}

	}

	class MyEditTextListener implements TextWatcher {

		public MyEditTextListener() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An emptied field hides the keyboard and both buttons and swaps the near-lines view
			// back in; removeAllViews comes first because adding linesLay while it still has a
			// parent would throw.
			if (s != null && s.length() == 0) {// 无查询条件
				// 隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						searchEt.getWindowToken(), 0);
				searchBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				contentLay.removeAllViews();
				contentLay.addView(linesLay);
			} else {// 有查询条件
				searchBtn.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 清空起点或终点输入框
	@Override
	public void onClick(View v) {
		// Clears the field whose delete button was tapped; any other view is ignored.
		if (v == btnDeleteBeginAddr) {
			etSearchBegin.setText("");
		} else if (v == btnDeleteEndAddr) {
			etSearchEnd.setText("");
		}
	}

	private class XonPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the RadioGroup in step with swipes; the resulting onCheckedChanged then
			// restyles the buttons.
			switch (position) {
			case 0:
				rbtn1.setChecked(true);
				break;
			case 1:
				rbtn2.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	// 终点文本改变监听
	class MySearchEndEditTextListener implements TextWatcher {
		/**
		 * Length captured in beforeTextChanged so onTextChanged can tell whether this edit changed
		 * the length.
		 */
		int beforeTextChangedLength;

		public MySearchEndEditTextListener() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeTextChangedLength = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// endPoint is dropped only when a non-empty field changes length; typing into an empty
			// field, going from 0 to 1 characters, keeps it.
			if (beforeTextChangedLength != s.length()
					&& beforeTextChangedLength != 0 && isNotChangeStartEnd) {
				endPoint = null;
			}

			// Any edit, typed or set by code, makes the end field the target of the next match
			// search.
			matchSelector = MATCH_END;
			if (s != null && s.length() > 0) {
				// 有查询条件
				btnDeleteEndAddr.setVisibility(View.VISIBLE);
				btnSearchEndAddr.setVisibility(View.VISIBLE);
				// Non-empty text shows the delete and search buttons and puts the list in search
				// mode; empty text restores the history list.
				hideCommonLine("站点搜索");
			} else {
				btnDeleteEndAddr.setVisibility(View.GONE);
				btnSearchEndAddr.setVisibility(View.GONE);
				showCommonLine();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// 开始点文本改变监听
	class MySearchBeginEditTextListener implements TextWatcher {
		int beforeTextChangedLength;

		public MySearchBeginEditTextListener() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeTextChangedLength = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (beforeTextChangedLength != s.length()
					&& beforeTextChangedLength != 0 && isNotChangeStartEnd) {
				// Same rule as the end watcher: only a length change from a non-empty start field
				// drops startPoint.
				startPoint = null;
			}
			matchSelector = MATCH_START;

			if (s != null && s.length() > 0) {
				// 有查询条件
				btnGetAdress.setVisibility(View.GONE);
				btnDeleteBeginAddr.setVisibility(View.VISIBLE);
				btnSearchBeginAddr.setVisibility(View.VISIBLE);

				hideCommonLine("站点搜索");
			} else {
				btnGetAdress.setVisibility(View.VISIBLE);
				btnDeleteBeginAddr.setVisibility(View.GONE);
				btnSearchBeginAddr.setVisibility(View.GONE);
				showCommonLine();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	// 隐藏常用搜索
	final void hideCommonLine(final String lable) {
		// Only the header and the clear button change; the list keeps its current adapter until a
		// callback or showCommonLine replaces it.
		tvTitle.setText(lable);
		// showCommonLine sets it back to View.VISIBLE.
		deleteCommonSearchLay.setVisibility(View.GONE);
	}

	final void showCommonLine() {
		tvTitle.setText("常用搜索");
		deleteCommonSearchLay.setVisibility(View.VISIBLE);
		// A new adapter over mHisCommonLine replaces whatever match or plan adapter the shared
		// list view held.
		commonSearchLineAdapter = new CommonSearchStationsAdapter(this,
				mHisCommonLine);
		commonsearchListView.setAdapter(commonSearchLineAdapter);
		commonSearchLineAdapter.notifyDataSetChanged();
	}

	// 起点查询结果
	private PoiSearch.OnPoiSearchListener startPoiListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiSearched(PoiResult poiResult, int rCode) {
			// rCode is not checked; any non-null result is filtered.
			if (poiResult != null) {
				List<PoiItem> poiItems = poiResult.getPois();
				for (PoiItem item : poiItems) {
					// Only POIs whose title contains the Chinese for bus stop or subway station
					// are kept, as flag-1 matches whose coordinates go through setGlat and
					// setGlon.
					if (item.getTitle().contains("公交站")
							|| item.getTitle().contains("地铁站")) {
						LineNameMatch starPoint = new LineNameMatch();
						starPoint.setFlag(1);
						starPoint.setGlat(item.getLatLonPoint().getLatitude());
						starPoint
								.setGlon(item.getLatLonPoint().getLongitude());
						starPoint.setStatName(item.getTitle());
						mNameMatchList.add(starPoint);

						// The adapter is rebuilt and rebound for each kept item, so the last
						// rebuild shows the full merged list.
						mMatchAdapter = new MatchAdapter(
								SmartTrafficMainActivity.this, mNameMatchList);
						commonsearchListView.setAdapter(mMatchAdapter);
						mMatchAdapter.notifyDataSetChanged();
					}
				}
			}

		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode) {
		}
	};

}
