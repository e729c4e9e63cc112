/*
 * Shows one vehicle's traffic violation records in an unhandled and a handled tab, loads them from
 * the server in pages of 20, and lets the user tick payable unhandled records and start payment.
 * Control runs onCreate, initView, checkPayEnabled and changeTab; sendGetListHttp then sends
 * request 119, and its reply in onPostHandle fills the shared list and the inner adapter before
 * setListHeight resizes the ListView inside the scroll view. Ticking rows updates the total
 * through updatePayInfo. The pay button sends request 2902, whose reply opens a web page, and that
 * page's result reloads the unhandled tab.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.activity.my.MyMainFragment;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.ListPeccancyEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.PeccancyEntity;
import com.ixlavik.intelligenceportal.net.CacheManager;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;
import com.ixlavik.intelligenceportal.utils.Md5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 违章信用列表页
 */

public class NewCarInfoActivity extends BaseActivity implements OnClickListener{
	/**
	 * Backing list shared with the adapter on the 119 path. The adapter holds this same instance,
	 * so clear and addAll here change the rows once notifyDataSetChanged runs. Its last element
	 * also supplies the paging cursor in sendGetListHttp.
	 */
	private List<PeccancyEntity> list = new ArrayList<PeccancyEntity>();//违章列表数据
	/**
	 * Page size as a string for the request map. onPostHandle parses it with Integer.parseInt, so
	 * it must stay numeric, and a reply with fewer rows than this hides the load-more footer.
	 */
	private final String currNum = "20";  // 每页现实的数量
	/**
	 * Built in onCreate over requestQueue with a bitmap cache; rows use it to fetch the first
	 * thumbnail of each record.
	 */
	private ImageLoader imageLoader; // 车辆图片图片加载器
	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	private RelativeLayout btnLeft;
	private RelativeLayout btnRight;
	private TextView textTitle;
	private TextView textCarNum; // 车辆号
	private TextView textNeedYearCheck; // 该车需要年检
	/**
	 * Each tab label exists twice, once in the bar inside the scrolling content (Refer) and once
	 * in the floating copy (Follow); changeTab styles both so they always match.
	 */
	private TextView textUnTreatedRefer; // 未处理标签
	private TextView textUnTreatedFollow; // 悬浮未处理标签
	private TextView textTreatedRefer; // 已处理标签
	private TextView textTreatedFollow; // 悬浮已处理标签
	private TextView textServiceDeclare; // 服务声明
	private TextView textChooseAllImg; // 选中所有
	private TextView textChooseAllText; // 选中所有text
	private TextView textTotal; // 所有违章总额
	private RelativeLayout layoutUnTreatedFollow; // 悬浮父布局
	private RelativeLayout layoutTreatedFollow; // 悬浮父布局
	private LinearLayout layoutUnTreatedLineFollow; // 悬浮下面横线
	private LinearLayout layoutTreatedLineFollow; // 悬浮下面横线
	private RelativeLayout layoutUnTreatedRefer; // node父布局
	private RelativeLayout layoutTreatedRefer; // node父布局
	private LinearLayout layoutUnTreatedLineRefer; // node下面横线
	private LinearLayout layoutTreatedLineRefer; // node下面横线
	private RelativeLayout layoutNoTip; // "这辆车目前没有违章情况"
	/**
	 * Sends numbered requests; the onPostHandle overloads handle their replies, keyed by the same
	 * request codes.
	 */
	private RequestSender requestSender;
	private ListView listBreak;
	private RelativeLayout layoutTrafficTabContent; // 正常标签页的内容
	private RelativeLayout layoutTrafficFollowTabContent; // 划走后的标题部分
	private AutoFollowScrollView scrollView; // 自定义的scollerview
	private RelativeLayout layoutPay; // 支付部分
	private LinearLayout layoutTrafficTab;
	/**
	 * Intent extra. When it is non-empty, the right title button opens the add/delete popup;
	 * otherwise that button is hidden and the share icon is moved into its place.
	 */
	private String theone;
	/**
	 * Set by every list request. onPostHandle clears the list when it is true before appending,
	 * and setListHeight clears it after scrolling back to the top.
	 */
	private boolean isFirstPage; // 是否是第一页
	/**
	 * True only when the module list contains the key checked in checkPayEnabled. It gates the pay
	 * layout, the row status labels and the row checkboxes.
	 */
	private boolean payEnabled; // 支付功能是否可用
	/**
	 * Vehicle read from the intent extra "entity". It feeds the header text, every list request,
	 * the delete id and the photo screen extras, and initView dereferences it, so the extra must
	 * be present.
	 */
	private DriverCarEntity myVehicleEntity; // 车辆实体类
	/**
	 * Created on the first showEditPopwindow and reused afterwards.
	 */
	private PopupWindow mEditPopwindow;
	private Button butPay; // 支付按钮

	/**
	 * 选择
	 */
	public static final int TAB_UNTREATED = 0;
	// 当前的选择未处理
	public static final int TAB_TREATED = 1;
	// 当前已选择处理

	private int currentTab;// 当前处理方式
	/**
	 * Null until the first successful 119 reply that carries a list. changeTab uses null to decide
	 * whether the request shows a dialog, and chooseAll and sendPayRequest treat null as nothing
	 * selectable.
	 */
	private NewCarInfoAdapter mAdapter;
	/**
	 * Set true when a list request is sent, and back to false when its reply or failure is handled
	 * in onPostHandle.
	 */
	private boolean isRequestList; // 是否处于请求列表数据时候
	/**
	 * Plate used by the last list request. The success handler stores the server's update time
	 * under this key, so it must match the value that was sent.
	 */
	private String carnum = "";

	/**
	 * Relative path for full-size violation images. onCreate replaces it with the peccancyPath
	 * config value when that is present, and getView prefixes it with
	 * AppConstants.fileDownloadPath.
	 */
	private String url = "loadpic.jsp?path=/znmh_wzzp/wzzp/img_source/";

	/**
	 * Thumbnail counterpart of url, overridden by peccancyIconPath. When it is empty, getView
	 * treats every record as having no pictures.
	 */
	private String urlIcon = "loadpic.jsp?path=/znmh_wzzp/wzzp/img_icon/";

	/**
	 * Order matters here. initView must run before checkPayEnabled and changeTab because both
	 * touch views, and changeTab needs payEnabled set before it picks the pay layout visibility
	 * and sends the first list request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化网络请求
		requestQueue = Volley.newRequestQueue(NewCarInfoActivity.this);
		BitmapCache bitmapCache = CacheManager.newBitmapCache();
		bitmapCache.setImageType("_peccancy.jpg");
		imageLoader = new ImageLoader(requestQueue, bitmapCache);

		setContentView(R.layout.new_my_car_info);
		initView();
		checkPayEnabled(); // 检查支付功能是否开通
		changeTab(TAB_UNTREATED);// 默认选择未处理
		// 从给定的网址下载图片和缩略图
		if (IpApplication.configMap.containsKey("peccancyPath")){
			// getView reads url and urlIcon each time it binds a row, so these overrides apply to
			// every row bound afterwards.
			url = IpApplication.getInstance().configMap.get("peccancyPath").getValue();
		}
		if (IpApplication.configMap.containsKey("peccancyIconPath")){
			urlIcon = IpApplication.getInstance().configMap.get("peccancyIconPath").getValue();
		}
		ShareHelper.getInstance().bindShareButton(this,"woclwz");//车辆违章分享
	}

	/**
	 * 检查支付功能是否可用
	 */
	private void checkPayEnabled() {
		// Scans the whole module list for the payment module key and stops at the first match; an
		// empty list leaves payment off. The views toggled below are found in initView, so this
		// must run after it.
		payEnabled = false;
		for (int i = 0; i < IpApplication.moduleList.size(); i++) {
			if (IpApplication.moduleList.get(i).getKEY().equals("jia_wzdj")) {
				payEnabled = true;
				break;
			}
		}
		// The tab labels live inside these two containers, so when payment is off the handled tab
		// has no visible control and only the untreated list is loaded.
		if (payEnabled) {
			textServiceDeclare.setVisibility(View.VISIBLE); // 显示服务声明
			layoutTrafficTabContent.setVisibility(View.VISIBLE); // 显示标签部分
			layoutTrafficFollowTabContent.setVisibility(View.VISIBLE); // 显示悬浮标签
		} else {
			textServiceDeclare.setVisibility(View.INVISIBLE); // 不显示服务声明
			layoutTrafficTabContent.setVisibility(View.GONE); // 不显示标签部分
			layoutTrafficFollowTabContent.setVisibility(View.GONE); // 不显示悬浮标签
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Every lookup here is on the content layout, so this must run after setContentView.
		textCarNum = (TextView) findViewById(R.id.traffic_cardnum);
		textNeedYearCheck = (TextView) findViewById(R.id.traffic_needyearchecktext);
		layoutTrafficTabContent = (RelativeLayout) findViewById(R.id.traffic_tabcontent);
		textServiceDeclare = (TextView) findViewById(R.id.traffic_declare);
		// 自定义的scrollview
		scrollView = (AutoFollowScrollView) findViewById(R.id.traffic_scroll);
		// 标签部分
		View referTab = LayoutInflater.from(this).inflate(R.layout.traffic_tab, null);
		// traffic_tab is inflated twice, so both copies share the same view ids, and onClick
		// handles a tap on either bar through one branch per id.
		textUnTreatedRefer = (TextView) referTab.findViewById(R.id.traffic_untreatedtext);
		textTreatedRefer = (TextView) referTab.findViewById(R.id.traffic_treatedtext);
		layoutTreatedRefer = (RelativeLayout) referTab.findViewById(R.id.traffic_treated);
		layoutUnTreatedRefer = (RelativeLayout) referTab.findViewById(R.id.traffic_untreated);
		layoutTreatedLineRefer = (LinearLayout) referTab.findViewById(R.id.traffic_treatedline);
		layoutUnTreatedLineRefer = (LinearLayout) referTab.findViewById(R.id.traffic_untreatedline);
		// 将标签栏先放到标签内容，重新测量之后再交由scrollview管理
		layoutTrafficTabContent.addView(referTab, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Registers the in-content bar's container with the scroll view; the floating copy is
		// registered below.
		scrollView.setReferView(layoutTrafficTabContent);

		// 悬浮部分的标签部分
		layoutTrafficFollowTabContent = (RelativeLayout) findViewById(R.id.traffic_followtabcontent);// 悬浮的标签部分是标签内容
		View followView = LayoutInflater.from(this).inflate(R.layout.traffic_tab, null); // 标签部分
		textUnTreatedFollow = (TextView) followView.findViewById(R.id.traffic_untreatedtext);
		textTreatedFollow = (TextView) followView.findViewById(R.id.traffic_treatedtext);
		layoutTreatedFollow = (RelativeLayout) followView.findViewById(R.id.traffic_treated);
		layoutUnTreatedFollow = (RelativeLayout) followView.findViewById(R.id.traffic_untreated);
		layoutTreatedLineFollow = (LinearLayout) followView.findViewById(R.id.traffic_treatedline);
		layoutUnTreatedLineFollow = (LinearLayout) followView.findViewById(R.id.traffic_untreatedline);
		scrollView.setFollowView(followView);
		// The floating copy starts invisible, so only the in-content bar shows at first.
		followView.setVisibility(View.INVISIBLE);
		layoutTrafficFollowTabContent.addView(followView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		followView.setVisibility(View.INVISIBLE);
		layoutTrafficTab = (LinearLayout) findViewById(R.id.traffic_tab);
		layoutTreatedRefer.setOnClickListener(this);
		layoutUnTreatedRefer.setOnClickListener(this);
		layoutTreatedFollow.setOnClickListener(this);
		layoutUnTreatedFollow.setOnClickListener(this);

		listBreak = (ListView) findViewById(R.id.traffic_breaklist);

		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		textTitle = (TextView) findViewById(R.id.text_title);
		layoutNoTip = (RelativeLayout) findViewById(R.id.no_tip);
		textChooseAllImg = (TextView) findViewById(R.id.traffic_chooseall);
		textChooseAllText = (TextView) findViewById(R.id.traffic_chooseall_text);
		layoutPay = (RelativeLayout) findViewById(R.id.traffic_pay_layout);
		textTotal = (TextView) findViewById(R.id.traffic_total);
		butPay = (Button) findViewById(R.id.traffic_pay_button);

		requestSender = new RequestSender(this, mHandler);
		textTitle.setText("车辆信息");
		btnLeft.setOnClickListener(this);
		// btnRight gets this activity as its listener here; when theone is set, that listener is
		// replaced below by one that opens the popup.
		btnRight.setOnClickListener(this);
		textServiceDeclare.setOnClickListener(this);
		layoutNoTip.setOnClickListener(this);
		butPay.setOnClickListener(this);

		// Load-more footer. Its hint text requests the next page, onPostHandle shows it only after
		// a full page arrives, and setListHeight adds its height while it is visible.
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		listBreak.addFooterView(moreView);
		xlistviewFooterHintTextview = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		xlistviewFooterHintTextview.setOnClickListener(this);

		// 获取传进来的车辆信息
		Intent intent = getIntent();
		// Reads the vehicle and the theone flag passed by the caller; the header shows the
		// vehicle's car id.
		myVehicleEntity = (DriverCarEntity) intent.getSerializableExtra("entity");
		theone = intent.getStringExtra("theone");
		textCarNum.setText(myVehicleEntity.getDriverCarId());

		// 设置全选按钮的监听器
		textChooseAllImg.setOnClickListener(this);
		textChooseAllText.setOnClickListener(this);

		// 有theone参数时显示右上角按钮
		if (!TextUtils.isEmpty(theone)) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					showEditPopwindow();
				}
			});
		} else {
			// Without the right button, the share icon is re-laid out at the parent's right edge,
			// vertically centred, with the right dimension as margin.
			btnRight.setVisibility(View.GONE);
			//将分享按钮移至右侧完成按钮位置
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.right);
			findViewById(R.id.imgShare).setLayoutParams(params);
		}
	}

	/**
	 * 切换标签
	 *
	 * @param type
	 */
	private void changeTab(int type) {
		// Styles both tab bars for the chosen tab, then clears the list and requests that tab's
		// first page. The request shows a dialog only while no adapter exists, which is the first
		// load.
		currentTab = type;
		if (type == TAB_UNTREATED) { // 如果当前选择的是未处理
			// 设置未处理标签为选中状态
			textTreatedRefer.setTextColor(getResources().getColor(R.color.reservation_textdark));
			textUnTreatedRefer.setTextColor(getResources().getColor(R.color.traffic_orange));
			layoutTreatedLineRefer.setVisibility(View.INVISIBLE);
			layoutUnTreatedLineRefer.setVisibility(View.VISIBLE);
			// 设置未处理悬浮标签为选中状态
			textTreatedFollow.setTextColor(getResources().getColor(R.color.reservation_textdark));
			textUnTreatedFollow.setTextColor(getResources().getColor(R.color.traffic_orange));
			layoutTreatedLineFollow.setVisibility(View.INVISIBLE);
			layoutUnTreatedLineFollow.setVisibility(View.VISIBLE);
			// 如果支付功能可用，就显示支付布局
			if (payEnabled) {
				layoutPay.setVisibility(View.VISIBLE);
			} else {
				layoutPay.setVisibility(View.INVISIBLE);
			}
			// 设置结算金额为0
			textTotal.setText("0");
			// Resets the select-all icon together with the total, since the selection belonged to
			// the records being reloaded.
			textChooseAllImg.setBackgroundResource(R.drawable.traffic_check_red_uncheck);
		} else if (type == TAB_TREATED) {
			// 设置未处理标签为未选中状态
			textTreatedRefer.setTextColor(getResources().getColor(R.color.traffic_orange));
			// The handled tab hides the pay layout whatever payEnabled is, and leaves the total
			// and the select-all icon as they were.
			textUnTreatedRefer.setTextColor(getResources().getColor(R.color.reservation_textdark));
			layoutTreatedLineRefer.setVisibility(View.VISIBLE);
			layoutUnTreatedLineRefer.setVisibility(View.INVISIBLE);
			// 设置未处理悬浮标签为未选中状态
			textTreatedFollow.setTextColor(getResources().getColor(R.color.traffic_orange));
			textUnTreatedFollow.setTextColor(getResources().getColor(R.color.reservation_textdark));
			layoutTreatedLineFollow.setVisibility(View.VISIBLE);
			layoutUnTreatedLineFollow.setVisibility(View.INVISIBLE);
			// 隐藏支付布局
			layoutPay.setVisibility(View.INVISIBLE);
		}
		// Drops the previous tab's records before the first-page request; the adapter is notified
		// only when the reply arrives.
		list.clear();
		if (mAdapter == null) {
			sendGetListHttp(myVehicleEntity, true, true);
		} else
			sendGetListHttp(myVehicleEntity, true, false);
	}

	/**
	 * 发送获取违章列表的请求
	 *
	 * @param isFirstPage
	 *            是否是第一页否则为下一页
	 */
	private void sendGetListHttp(DriverCarEntity btnEdit, boolean isFirstPage, boolean showDialog) {
		// Builds and sends list request 119 for the given vehicle and the current tab. A first
		// page clears the list and sends the fixed start time; a later page sends the last loaded
		// record's peccancyDate as its cursor, so records must stay in server order. currentTab
		// must already be set, because it picks isHandled.
		isRequestList = true;
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String thisTime = mSimpleDateFormat.format(new Date());
		Map<String, String> map = new HashMap<String, String>();
		this.isFirstPage = isFirstPage;
		if (isFirstPage) {// 第一页的起始时间是默认时间,而其它每页的起始时间是上一页的时间
			list.clear();
		}
		// An empty list also falls back to the fixed start time, so load-more with nothing loaded
		// starts again from the first page.
		if (isFirstPage || list == null || list.size() == 0) {
			map.put("peccancyDate", "2199-12-31 00:00:00");
		} else {
			// Example: with 20 records loaded, the 20th record's peccancyDate becomes the start of
			// the next request.
			map.put("peccancyDate", list.get(list.size() - 1).getPeccancyDate()); // 每页的起始时间，即是前一页后面一条的peccancydate
		}
		map.put("currNum", currNum); // 每页显示的数量

		// Falls back to the bound account when the vehicle has no car id; the chosen value is kept
		// in carnum for the update-time lookup in the reply.
		carnum = TextUtils.isEmpty(btnEdit.getDriverCarId()) ? btnEdit
				.getBandingAccount() : btnEdit.getDriverCarId();
		map.put("carnum", carnum);
		map.put("hpzl", btnEdit.getDriverCarType());
		map.put("fdjh", btnEdit.getFdjh()); // 发动机号

		map.put("isHandled", currentTab == TAB_TREATED ? "1" : "0");
		// Sends back the update time stored for this plate by the previous successful reply.
		map.put("lastUpdateTime",
				IpApplication.getInstance().getPeccancyLastUpdateTime(carnum));
		// The first load, before any adapter exists, goes through sendRequest with the dialog
		// flag; later loads use sendEncryptedRequest.
		if (showDialog)
			requestSender.sendRequest(119, map, true);
		else
			requestSender.sendEncryptedRequest(119, map);
		// Shows the shared progress dialog if it exists and is hidden. onPostHandle dismisses it
		// according to the reply's cache type, or on failure.
		if (mPopupDialog != null && !mPopupDialog.isShowing()){
			mPopupDialog.show();
		}
	}

	/**
	 * 显示编辑按钮的PopupWindow
	 */
	private void showEditPopwindow() {
		// Builds the popup once, so the edit row's visibility and text are fixed from the
		// vehicle's state at that first build. Its rows use this activity as their click listener,
		// so taps reach onClick's add, img_close and edit branches.
		if (null == mEditPopwindow) {
			mEditPopwindow = new PopupWindow(NewCarInfoActivity.this);
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.my_add_car_popwindow, null);
			View close = view.findViewById(R.id.img_close);
			LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.add);
			LinearLayout editLayout = (LinearLayout) view
					.findViewById(R.id.edit);
			TextView editText = (TextView) view.findViewById(R.id.edit_text);
			// When getIscuur is "0", the edit row is hidden and only add and close remain.
			if ("0".equals(myVehicleEntity.getIscuur())) {
				// 切换后的车辆
				editLayout.setVisibility(View.GONE);
			} else {
				editText.setText("删除车辆");
			}
			close.setOnClickListener(this);
			addLayout.setOnClickListener(this);
			editLayout.setOnClickListener(this);

			mEditPopwindow.setContentView(view);
			mEditPopwindow.setWidth(LayoutParams.MATCH_PARENT);
			mEditPopwindow.setHeight(LayoutParams.WRAP_CONTENT);
			// Focusable so it receives input; the background is a translucent black ColorDrawable.
			mEditPopwindow.setFocusable(true);
			mEditPopwindow.setAnimationStyle(R.style.mystyle);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			mEditPopwindow.setBackgroundDrawable(dw);
		}
		// Anchored at the bottom centre of the car_info root, with zero offset.
		mEditPopwindow.showAtLocation((View) findViewById(R.id.car_info),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 根据附近高度调整列表高度
	 */
	private void setListHeight() {
		// Sets the ListView height to its full content height so the whole list lays out inside
		// the enclosing scroll view. That is every row, plus the pay layout on the untreated tab
		// when payment is on, plus the footer when visible. Example: three rows of 120 px, a 100
		// px pay layout and a 60 px footer give 520 px.
		int totalHeight = 0;
		ListAdapter listAdapter = mAdapter;
		// 计算列表高度，尚未创建适配器时没有列表项
		for (int i = 0; listAdapter != null && i < listAdapter.getCount(); i++) {
			// Each row is built fresh, with no recycled view, and measured with the list width as
			// an upper bound. A height spec of 0 is UNSPECIFIED, so the row reports its natural
			// height.
			View listItem = listAdapter.getView(i, null, listBreak);
			listItem.measure(MeasureSpec.makeMeasureSpec(
					listBreak.getWidth(), MeasureSpec.AT_MOST), 0);
			totalHeight += listItem.getMeasuredHeight(); // 列表项高度相加，得到列表总高度
		}
		LayoutParams params = listBreak.getLayoutParams();
		// 如果支付功能可用并且是未处理标签下才追加支付布局高度
		if (payEnabled && currentTab == TAB_UNTREATED) {
			// Uses getHeight, so this adds 0 before the pay layout has been laid out.
			totalHeight += layoutPay.getHeight(); // 追加支付布局高度
		}
		if (moreView.getVisibility() == View.VISIBLE) {
			// measure(0, 0) is UNSPECIFIED in both directions, so the footer reports its natural
			// size.
			moreView.measure(0, 0);
			totalHeight += moreView.getMeasuredHeight();
		}
		params.height = totalHeight;
		listBreak.setLayoutParams(params);
		//当加载完第一页之后重置列表的高度以及滑动位置
		if (isFirstPage) {
			// After a first page the scroll position returns to the top and the flag is cleared,
			// so later pages keep the user's position.
			scrollView.scrollTo(0, 0);
			//更新位置再次确认
			scrollView.measure(0, 0);
			scrollView.getMeasuredHeight();
			isFirstPage = false;
		}
	}

	/**
	 * Handles replies by request code: 132 is delete, 119 a list page, 2902 a payment order and
	 * 118 vehicle details. Failures are handled only for 119 and 2902.
	 */
	@Override
	public void onPostHandle(int requestCode, Object result, boolean isSuccess,
							 int errorCode) {
		super.onPostHandle(requestCode, result, isSuccess, errorCode);

		if (isSuccess) {
			switch (requestCode) {
				case 132:
					// 删除成功，标记需要刷新并关闭页面
					MyMainFragment.isChange = true;
					// Marks the main page for refresh and closes this screen once the vehicle is
					// deleted.
					finish();
					break;
				case 119:
					isRequestList = false;
					ListPeccancyEntity moduleEntity = (ListPeccancyEntity) result;
					// Stores the server's update time under the plate sent with the request; the
					// next list request sends it back.
					IpApplication.getInstance().setPeccancyLastUpdateTime(carnum, moduleEntity.getLastUpdateTime());
					MyMainFragment.isChange = true;
					// A reply without a list changes nothing when records are already shown; with
					// none loaded, the no-violation tip replaces the list.
					if (moduleEntity == null || moduleEntity.getPeccancyEntityList() == null) {
						if (list.size() == 0) {
							layoutNoTip.setVisibility(View.VISIBLE); // 显示没有违章情况布局R.id.no_tip
							listBreak.setVisibility(View.GONE); // 不显示违章列表
						}
					} else {
						// 缓存类型
						int cacheDataType = moduleEntity.getCacheDataType();
						// Cache type 1 keeps the progress dialog open and any other type closes
						// it. Types 1 and 2 also clear the list before the new rows are added.
						if(cacheDataType != 1&&mPopupDialog != null && mPopupDialog.isShowing()) // 不是1就隐藏
							mPopupDialog.dismiss();
						//缓存类型为1和2才清空数据
						if(-1 != cacheDataType && (cacheDataType == 1||cacheDataType==2)) // 清除原有数据
							list.clear();
						//设置是否显示更多，由于存在缓存情况所以没有依赖于当前数据长度判断
						if(moduleEntity.getCacheDataType() == 1)
							moreView.setVisibility(View.GONE);
						else{
							// Cache type 1 always hides the footer. Otherwise a full page means
							// more may exist: 20 rows keep the footer visible, 19 rows hide it.
							int currLenth = Integer.parseInt(currNum);
							//返回的数据量小于当前页的长度说明没有更多数据了
							if(moduleEntity.getPeccancyEntityList().size() < currLenth){
								moreView.setVisibility(View.GONE);
							}else
								moreView.setVisibility(View.VISIBLE);
						}
						// The tip shows only when both the reply and the list are empty; an empty
						// reply after earlier pages leaves those pages on screen.
						if (moduleEntity.getPeccancyEntityList().size() == 0
								&& this.list.size() == 0) {
							layoutNoTip.setVisibility(View.VISIBLE);
						} else {
							layoutNoTip.setVisibility(View.GONE);
							listBreak.setVisibility(View.VISIBLE);
							// Clears again for a first page, so a first-page reply replaces
							// earlier rows whatever its cache type.
							if (isFirstPage)
								list.clear();
							list.addAll(moduleEntity.getPeccancyEntityList());
							// The first adapter is built on list itself. Later replies re-point it
							// at list, refresh its mode for the current tab and notify, so one
							// adapter serves both tabs.
							if (mAdapter == null) {
								// 已处理标签不显示勾选框
								mAdapter = new NewCarInfoAdapter(
										NewCarInfoActivity.this, list);
								if (currentTab == TAB_TREATED)
									mAdapter.setType(NewCarInfoAdapter.TYPE_SHOW);
								else
									mAdapter.setType(NewCarInfoAdapter.TYPE_CHOOSE);
								listBreak.setAdapter(mAdapter);
							} else {
								mAdapter.setPeccancyList(list);
								mAdapter.setType(currentTab == TAB_TREATED ? NewCarInfoAdapter.TYPE_SHOW : NewCarInfoAdapter.TYPE_CHOOSE);
								mAdapter.notifyDataSetChanged();
							}
						}
						// Resizes after every reply that carries a list, because the row count or
						// the footer may have changed.
						setListHeight();
					}
					break;
				// Payment order reply: the trafficFee string goes to requestOrder, which opens the
				// payment web page.
				case 2902:
					if (mPopupDialog != null && mPopupDialog.isShowing())
						mPopupDialog.dismiss();
					JSONObject json = (JSONObject) result;
					String orderid = json.optString("trafficFee");
					requestOrder(orderid);
					break;
				// Vehicle detail reply. It replaces list with the returned list and builds a new
				// adapter on it without calling setType, so type stays 0, TYPE_SHOW, and the
				// checkboxes are hidden.
				case 118:
					if (mPopupDialog != null && mPopupDialog.isShowing())
						mPopupDialog.dismiss();
					// 返回的数据
					DriverCarEntity newEntity = (DriverCarEntity) result;
					if (newEntity != null) {
						textCarNum.setText(newEntity.getDriverCarId());
						// An inspection time equal to the empty string hides the annual-check
						// label; any other value shows it.
						if ("".equals(newEntity.getInspectionTime())) {
							// 时间为空不显示
							textNeedYearCheck.setVisibility(View.INVISIBLE);
						} else {
							textNeedYearCheck.setVisibility(View.VISIBLE);
						}

						if (newEntity.getPeccancyEntityList() != null) {
							listBreak.setVisibility(View.VISIBLE);
							layoutNoTip.setVisibility(View.GONE);

							list = newEntity.getPeccancyEntityList();
							mAdapter = new NewCarInfoAdapter(NewCarInfoActivity.this, list);
							listBreak.setAdapter(mAdapter);

						} else {
							// 无违章情况
							layoutNoTip.setVisibility(View.VISIBLE);
							listBreak.setVisibility(View.INVISIBLE);

						}
					}
					break;
				default:
					break;
			}
		} else {
			// A failed list request with nothing loaded shows the tip, hides the footer and
			// resizes. Records that are already loaded stay as they were.
			if (requestCode == 119) {
				if(mPopupDialog != null && mPopupDialog.isShowing())
					mPopupDialog.dismiss();
				if (list.size() == 0) {
					layoutNoTip.setVisibility(View.VISIBLE);
					moreView.setVisibility(View.GONE);
					setListHeight(); // 重新设置列表高度，不包括加载更多
				}
				isRequestList = false;
			} else if (requestCode == 2902) {// 支付失败
				if (mPopupDialog != null && mPopupDialog.isShowing())
					mPopupDialog.dismiss();
				// Only error code -10001 shows the network error message here.
				if (errorCode == -10001) {
					// 请求错误的情况
					ReservationUtil.showNetWorkError(this, errorCode);
				}
			}
		}
	}

	/**
	 * 请求支付趟转
	 *
	 * @param orderid
	 *            支付订单id
	 */
	private void requestOrder(String orderid) {

		// Opens TrafficWebActivity with the order string, expecting a result under
		// REQUEST_PAYFINE. Any exception while starting it is printed and the screen stays as it
		// is.
		try {
			Intent intent = new Intent(NewCarInfoActivity.this,
					TrafficWebActivity.class);
			intent.putExtra("trafficFee", orderid);
			startActivityForResult(intent,REQUEST_PAYFINE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code that links requestOrder to onActivityResult.
	 */
	private final int REQUEST_PAYFINE = 1234;

	/**
	 * Every payment result, OK or cancelled, reloads the untreated tab from page one; a "result"
	 * extra of "0" also shows a success toast. The RESULT_OK branch reads the returned intent's
	 * extra, so it needs a non-null intent that carries it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
			case REQUEST_PAYFINE:
				//缴费签收成功后，需要返回当前页面，并刷新未处理列表
				switch (resultCode) {
					case Activity.RESULT_OK:
						String result = data.getStringExtra("result");
						if (result.equals("0")){
							changeTab(TAB_UNTREATED);
							Toast.makeText(NewCarInfoActivity.this,
									"付款成功", Toast.LENGTH_SHORT).show();
						}else {
							changeTab(TAB_UNTREATED);
						}
						break;
					case Activity.RESULT_CANCELED:
						changeTab(TAB_UNTREATED);
						break;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One listener for the title buttons, both tab bars, select-all, the popup rows, the pay
	 * button and the footer hint, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.traffic_treated) {
			changeTab(TAB_TREATED);
		} else if (id == R.id.traffic_untreated) {
			changeTab(TAB_UNTREATED);
		} else if (id == R.id.traffic_declare) {// 服务声明按钮
			startActivity(new Intent(this, ServiceDeclareActivity.class));
		} else if (id == R.id.traffic_chooseall || id == R.id.traffic_chooseall_text) {// 全选设置
			chooseAll();
		} else if (id == R.id.add) {
			if (mEditPopwindow != null && mEditPopwindow.isShowing())
				mEditPopwindow.dismiss();
			startActivity(new Intent(
					NewCarInfoActivity.this,
					CarAddActivity.class));
		} else if (id == R.id.img_close) {
			if (mEditPopwindow != null && mEditPopwindow.isShowing())
				mEditPopwindow.dismiss();
		} else if (R.id.edit == id) {
			if (mEditPopwindow != null && mEditPopwindow.isShowing())
				mEditPopwindow.dismiss();
			// Passes the vehicle's id, which is sent as bindingId in delete request 132.
			makeDialogTips(myVehicleEntity.getId());
		} else if (id == R.id.traffic_pay_button) {
			sendPayRequest();
		} else if (id == R.id.xlistview_footer_hint_textview) {
			// Hides the footer before requesting the next page so it cannot be tapped again during
			// the request; the reply decides whether it reappears.
			moreView.setVisibility(View.GONE);
			sendGetListHttp(myVehicleEntity, false, false);// 获取视图下面的列表
		}
	}

	/**
	 * Overload that carries a server tip. It dismisses the progress dialog for every reply and
	 * opens the payment page on a successful 2902. On failure it shows the network error for
	 * -10001, or otherwise shows a non-empty tip as a toast.
	 */
	@Override
	public void onPostHandle(int requestCode, Object result, boolean isSuccess,
							 int errorCode, String tips) {
		super.onPostHandle(requestCode, result, isSuccess, errorCode, tips);
		if(mPopupDialog != null && mPopupDialog.isShowing())
			mPopupDialog.dismiss();
		// 请求成功
		if (isSuccess) {
			if (requestCode == 2902) {
				if(mPopupDialog != null && mPopupDialog.isShowing())
					mPopupDialog.dismiss();
				JSONObject json = (JSONObject) result;
				// 收到结果后跳转到缴费页面TrafficWebActivity
				String orderid = json.optString("trafficFee");
				requestOrder(orderid);
			}
		} else {
			if (errorCode == -10001) {
				// 请求错误的情况
				ReservationUtil.showNetWorkError(this, errorCode);
			} else {
				if (tips != null && !tips.equals("")) {
					Toast.makeText(NewCarInfoActivity.this, tips,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 显示确认删除车辆的对话框
	 *
	 * @param bindingAccount
	 */
	private void makeDialogTips(final String bindingAccount) {
		// Builds the confirm dialog with only leftCallback set. That callback sends delete request
		// 132 with the given id as bindingId and shows the progress dialog, and the success reply
		// in onPostHandle finishes the screen.
		ConfirmTipDialog df = ConfirmTipDialog.newInstance("确认", "是否确认删除该帐号",
				"取消", "确定");
		df.leftCallback = new ClickCallback() {
			@Override
			public void Onclick() {
				Map<String, String> map_pl = new HashMap<String, String>();
				// 车辆标识
				map_pl.put("bindingId", bindingAccount);
				requestSender.sendEncryptedRequest(
						132, map_pl);
				if(mPopupDialog != null && !mPopupDialog.isShowing())
					mPopupDialog.show();
			}
		};
		df.show(getSupportFragmentManager(), "tag");
	}

	/**
	 * 全选或取消全选可代缴的违章
	 */
	private void chooseAll() {
		// Toggles selection across checkable records: if every checkable one is already checked,
		// all are cleared, otherwise all are checked. With no adapter or no checkable record it
		// only shows a toast.
		if (mAdapter == null || mAdapter.getCheckAbleCount() == 0) {
			Toast.makeText(NewCarInfoActivity.this, "没有可代缴的违章",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mAdapter != null) {
			if (mAdapter.isAllChecked()) {
				mAdapter.unchooseAll();
			} else {
				mAdapter.chooseAll();
			}
			mAdapter.notifyDataSetChanged();
			// Refreshes the select-all icon and the total after the bulk change.
			updatePayInfo();
		}
	}

	/**
	 * Binds the shared violation list to rows: text fields, a status label, the first thumbnail
	 * and, in choose mode with payment on, a checkbox for each checkable record. Selection is
	 * stored on each PeccancyEntity, so it survives row recycling, and every single-row change
	 * calls the activity's updatePayInfo.
	 */
	class NewCarInfoAdapter extends BaseAdapter {
		private final Context mContext;
		private List<PeccancyEntity> peccancyList;
		/**
		 * Defaults to 0, which is TYPE_SHOW, until setType is called.
		 */
		private int type; // 类型，TYPE_CHOOSE可勾选，TYPE_SHOW不可勾选
		public static final int TYPE_SHOW = 0;
		public static final int TYPE_CHOOSE = 1;

		public NewCarInfoAdapter(Context context, List<PeccancyEntity> peccancyList) {
			this.peccancyList = peccancyList;
			this.mContext = context;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			return peccancyList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public List<PeccancyEntity> getPeccancyList() {
			return peccancyList;
		}

		/**
		 * Replaces the reference without notifying; callers run notifyDataSetChanged afterwards.
		 */
		public void setPeccancyList(List<PeccancyEntity> list) {
			this.peccancyList = list;
		}

		/**
		 * Only checkable records are touched, so non-checkable ones keep whatever checked flag
		 * they had.
		 */
		public void unchooseAll() {
			for (int i = 0; i < peccancyList.size(); i++) {
				if (peccancyList.get(i).isCheckeAble()) {
					peccancyList.get(i).setChecked(false);
				}
			}
		}

		/**
		 * chooseAll in the activity treats a count of 0 as nothing to select.
		 */
		public int getCheckAbleCount() {
			int count = 0;
			for (int i = 0; i < peccancyList.size(); i++) {
				if (peccancyList.get(i).isCheckeAble()) {
					count++;
				}
			}
			return count;
		}

		/**
		 * 判断是否全部选中，所有可选择的单子都被考虑进来
		 *
		 * @return
		 */
		private boolean isAllChecked() {
			// Returns true for an empty list, or for one with no checkable record, because only a
			// checkable unchecked record fails the test.
			for (int i = 0; i < peccancyList.size(); i++) {
				if (peccancyList.get(i).isCheckeAble() && !peccancyList.get(i).isChecked()) {
					return false;
				}
			}
			return true;
		}

		public void chooseAll() {
			for (int i = 0; i < peccancyList.size(); i++) {
				if (peccancyList.get(i).isCheckeAble())
					peccancyList.get(i).setChecked(true);
			}
		}

		/**
		 * Sums the fines of checked, checkable records, parsing each fine as a double. Example:
		 * checked fines "100" and "50" give 150.0; a non-numeric fine throws
		 * NumberFormatException.
		 */
		public double getAllFine() {
			double allFine = 0;
			for (int i = 0; i < peccancyList.size(); i++) {
				if (peccancyList.get(i).isCheckeAble() && peccancyList.get(i).isChecked()) {
					allFine += Double.parseDouble(peccancyList.get(i).getFine());
				}
			}
			return allFine;
		}

		// 设置某条记录为已选中
		private void setChoosed(int position) {
			// Called from the row checkbox listener; updates the entity first, then the pay info.
			peccancyList.get(position).setChecked(true);
			updatePayInfo();
		}

		// 取消某条记录选中
		private void setUnChoosed(int position) {
			peccancyList.get(position).setChecked(false);
			updatePayInfo();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag, or else inflates the row and
			// caches all its sub-views. Every field is then rebound, so state left over from the
			// previous record must be overwritten here.
			LayoutInflater listContainer = LayoutInflater.from(mContext); // 创建视图容器并设置上下文
			final ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = listContainer
						.inflate(R.layout.traffic_peccancyitem, null);
				holder = new ViewHolder();
				holder.checkChoosed = (CheckBox) convertView
						.findViewById(R.id.traffic_choosed);
				holder.textPeccancyNo = (TextView) convertView
						.findViewById(R.id.peccancy_no);
				holder.textPeccancyStatus = (TextView) convertView
						.findViewById(R.id.peccancy_statustext);
				holder.imagePeccancyStatus = (ImageView) convertView
						.findViewById(R.id.peccancy_statusicon);
				holder.textPeccancyAction = (TextView) convertView
						.findViewById(R.id.peccancy_action);
				holder.textPeccancyPostion = (TextView) convertView
						.findViewById(R.id.peccancy_position);
				holder.textPeccancyTime = (TextView) convertView
						.findViewById(R.id.peccancy_time);
				holder.layoutImageList = (LinearLayout) convertView
						.findViewById(R.id.peccancy_imagelist);
				holder.textNoImage = (TextView) convertView
						.findViewById(R.id.peccancy_textnoimage);
				holder.imagePeccancyImg = (ImageView) convertView
						.findViewById(R.id.peccancy_img);
				holder.imagePeccancyImg0 = (ImageView) convertView
						.findViewById(R.id.peccancy_img_0);
				holder.imagePeccancyImg1 = (ImageView) convertView
						.findViewById(R.id.peccancy_img_1);
				holder.imagePeccancyImg2 = (ImageView) convertView
						.findViewById(R.id.peccancy_img_2);
				holder.imagePeccancyImg3 = (ImageView) convertView
						.findViewById(R.id.peccancy_img_3);
				holder.textPeccancyPayTime = (TextView) convertView
						.findViewById(R.id.peccancy_paytime);
				holder.textPeccancyFine = (TextView) convertView
						.findViewById(R.id.peccancy_fine);
				holder.layoutPeccancyInfo = (RelativeLayout) convertView
						.findViewById(R.id.peccancy_info);
				holder.textPeccancyBrokeScore = (TextView) convertView
						.findViewById(R.id.peccancy_brokescore);
				holder.layoutPeccancyBrokeScoreLayout = (LinearLayout) convertView
						.findViewById(R.id.peccancy_brokescorelayout);
				holder.layoutPeccancyShowImage = (RelativeLayout) convertView
						.findViewById(R.id.peccancy_showimage);
				convertView.setTag(holder);
			}
			final PeccancyEntity peccancy = peccancyList.get(position);

			holder.textPeccancyNo.setText(peccancy.getCaremaid());
			// feeFlag "2" shows the info icon, "1" colours the status green and any other value
			// orange. The status label shows when payment is on or the flag is "2".
			if ("2".equals(peccancy.getFeeFlag())) {// 处理中，显示提示图标
				holder.imagePeccancyStatus.setVisibility(View.VISIBLE);
			} else {
				holder.imagePeccancyStatus.setVisibility(View.GONE);
			}
			if ("1".equals(peccancy.getFeeFlag())) {// 已支付绿色
				holder.textPeccancyStatus.setTextColor(getResources().getColor(
						R.color.traffic_green));
			} else
				holder.textPeccancyStatus.setTextColor(getResources().getColor(
						R.color.traffic_orange));
			if (payEnabled || "2".equals(peccancy.getFeeFlag()))// 支付功能可用，显示支付状态
				holder.textPeccancyStatus.setVisibility(View.VISIBLE);
			else
				holder.textPeccancyStatus.setVisibility(View.INVISIBLE);
			holder.textPeccancyStatus.setText(peccancy.getFeeFlagMsg());

			holder.textPeccancyPostion.setText(peccancy.getLocate() + "");
			holder.textPeccancyTime.setText(peccancy.getPeccancyDate() + "");
			holder.textPeccancyAction.setText(peccancy.getAction());
			// The icon toggles the info layer belonging to this row's holder.
			holder.imagePeccancyStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					// 对层显示或隐藏
					if (holder.layoutPeccancyInfo.getVisibility() == View.VISIBLE) {
						holder.layoutPeccancyInfo.setVisibility(View.INVISIBLE);
					} else {
						holder.layoutPeccancyInfo.setVisibility(View.VISIBLE);
					}
				}
			});
			// A null or empty score hides the score layout; otherwise the score is shown with the
			// 分 suffix.
			String score = peccancy.getBrokeScore();
			if (score != null && !score.equals("")) {
				holder.layoutPeccancyBrokeScoreLayout.setVisibility(View.VISIBLE);
				holder.textPeccancyBrokeScore.setText(score + "分");
			} else
				holder.layoutPeccancyBrokeScoreLayout
						.setVisibility(View.GONE);
			// The listener is attached before setChecked below, so when a recycled box changes
			// state there, it fires for this position and updates the pay info.
			holder.checkChoosed
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
							Tracker.onCheckedChanged(buttonView, isChecked);
							if (isChecked)
								setChoosed(position);
							else
								setUnChoosed(position);
						}
					});
			// The picture count comes from getPicnum, but is forced to 0 when urlIcon is empty or
			// the count is blank; a non-numeric count throws.
			final int pickNum;
			if (!TextUtils.isEmpty(urlIcon)
					&& !TextUtils.isEmpty(peccancy.getPicnum()))
				pickNum = Integer.parseInt(peccancy.getPicnum());
			else
				pickNum = 0; // 图片数量

			String temp = peccancy.getDoc();
			final String imagePathThumb;
			final String imagePathSource  ;
			// A path is fileDownloadPath plus the configured path, an optional doc folder, then
			// caremaid and an underscore; a thumbnail adds the picture number and .jpg. Example:
			// doc "d" and caremaid "A1" give thumb + "d/A1_", and the first thumbnail is thumb +
			// "d/A1_1.jpg".
			String thumb  = AppConstants.fileDownloadPath + urlIcon;
			String source = AppConstants.fileDownloadPath + url;
			if (!TextUtils.isEmpty(temp)) {
				imagePathThumb = thumb + temp + "/" + peccancy.getCaremaid() + "_";
				imagePathSource = source + temp + "/" + peccancy.getCaremaid() + "_";
			}else{
				imagePathThumb = thumb + peccancy.getCaremaid() + "_";
				imagePathSource = source + peccancy.getCaremaid() + "_";
			}

			// Only the first thumbnail is loaded, into the single image view.
			if (pickNum > 0) { // 图片数量>0
				//展示第一张图片
				String tempPath = imagePathThumb + "1.jpg";
				holder.imagePeccancyImg.setVisibility(View.VISIBLE);
				holder.textNoImage.setVisibility(View.GONE);
				// 显示第一张图片
				getImage(imageLoader, tempPath,
						holder.imagePeccancyImg);
				holder.layoutPeccancyShowImage.setVisibility(View.VISIBLE);
			} else { // 没有图片
				holder.imagePeccancyImg.setVisibility(View.GONE);
				holder.textNoImage.setVisibility(View.VISIBLE);
				holder.layoutPeccancyShowImage.setVisibility(View.GONE);
			}
			// The image list layout is always hidden, yet gets the same click handler as the two
			// views below.
			holder.layoutImageList.setVisibility(View.GONE); // 原来控制4张图片显示
			// 设置图片显示
			holder.layoutImageList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					if (pickNum > 0) {
						// The photo screen gets the source path prefix, the picture count, the
						// record and the vehicle. It opens only when the record has pictures.
						Intent intent = new Intent(mContext,
								CarPhotoActivity.class);
						intent.putExtra("tempPath", imagePathSource);
						intent.putExtra("picNum", peccancy.getPicnum());
						intent.putExtra("peccancy", peccancy);
						intent.putExtra("vehicle", myVehicleEntity);
						mContext.startActivity(intent);
					}
				}
			});
			holder.imagePeccancyImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					if (pickNum > 0) {
						Intent intent = new Intent(mContext,
								CarPhotoActivity.class);
						intent.putExtra("tempPath", imagePathSource);
						intent.putExtra("picNum", peccancy.getPicnum());
						intent.putExtra("peccancy", peccancy);
						intent.putExtra("vehicle", myVehicleEntity);
						mContext.startActivity(intent);
					}
				}
			});
			holder.layoutPeccancyShowImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					if (pickNum > 0) {
						Intent intent = new Intent(mContext,
								CarPhotoActivity.class);
						intent.putExtra("tempPath", imagePathSource);
						intent.putExtra("picNum", peccancy.getPicnum());
						intent.putExtra("peccancy", peccancy);
						intent.putExtra("vehicle", myVehicleEntity);
						mContext.startActivity(intent);
					}
				}
			});

			//支付时间只有在已处理标签才显示
			if (currentTab == TAB_TREATED) { // 已处理标签
				// The pay time shows only on the handled tab; on the untreated tab it is invisible
				// but keeps its space.
				holder.textPeccancyPayTime.setVisibility(View.VISIBLE);
				holder.textPeccancyPayTime.setText("付款：" + peccancy.getFeeTime());
			} else if (currentTab == TAB_UNTREATED) { // 未处理标签
				holder.textPeccancyPayTime.setVisibility(View.INVISIBLE);
			}
			holder.textPeccancyFine.setText(peccancy.getFine());

			// 根据未处理还是已处理标签来隐藏或显示checkbox
			if (type == TYPE_CHOOSE && payEnabled) { // 支付功能可用且可勾选
				// The checkbox shows only in choose mode with payment on, and only for checkable
				// records; every other case hides it.
				if (peccancy.isCheckeAble())
					holder.checkChoosed.setVisibility(View.VISIBLE);
				else
					holder.checkChoosed.setVisibility(View.GONE);
			} else if (type == TYPE_SHOW || !payEnabled) { // 支付功能不可用或不可勾选
				holder.checkChoosed.setVisibility(View.GONE);
			}
			// The checked state is restored from the entity, and only for checkable records.
			if (peccancy.isCheckeAble()) {
				if (peccancy.isChecked()) {
					holder.checkChoosed.setChecked(true);
				} else {
					holder.checkChoosed.setChecked(false);
				}
			}
			return convertView;
		}

		/**
		 * 加载图片
		 */
		private void getImage(ImageLoader imageLoader, String url,
							  final ImageView imageView) {
			// Tags the view with the requested URL and shows the default banner until the bitmap
			// arrives. A response is applied only if its bitmap is non-null and its URL still
			// equals the tag, so a recycled row rebound to another record keeps its new image. The
			// request is sized to the view's current width and height.
			imageView.setTag(url); // 设置缓存标记，屏蔽缓存图片显示
			imageView.setImageResource(R.drawable.banner); // 尚未加载到前，显示此默认图片
			imageLoader.get(url, new ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					imageView.setImageResource(R.drawable.banner); // 显示此默认图片
				}

				@Override
				public void onResponse(ImageContainer imgContainer,
									   boolean isCache) {
					if (imgContainer.getBitmap() != null
							&& imgContainer.getRequestUrl().equals(
							imageView.getTag())) {
						// 验证此URL是否为该View刚刚请求的URL，
						// 因为ListView会使用相同的View对象来显示不同的数据
						// 所以如果已经加载到的图片不是该URL需要的自然不能显示
						imageView.setImageBitmap(imgContainer.getBitmap());
					}
				}
			}, imageView.getWidth(), imageView.getHeight());
		}

		/**
		 * Caches the row sub-views found in getView, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private CheckBox checkChoosed; // 是否选择
			private TextView textPeccancyNo; // 违章编号
			private TextView textPeccancyStatus; // 违章状态，未处理，已处理，处理中
			private ImageView imagePeccancyStatus; // 处理中指示图标
			private TextView textPeccancyAction; // 违章行为
			private TextView textPeccancyPostion; // 地点
			private TextView textPeccancyTime; // 时间
			private LinearLayout layoutImageList; // 原来的小图片列表，现在的控制隐藏显示
			private TextView textNoImage; // 没有图片时显示的文字
			private ImageView imagePeccancyImg; // 宽所有图片
			private ImageView imagePeccancyImg0; // 第一张图片
			private ImageView imagePeccancyImg1; // 第二张图片
			private ImageView imagePeccancyImg2; // 第三张图片
			private ImageView imagePeccancyImg3; // 第四张图片
			private TextView textPeccancyPayTime; // 支付时间
			private TextView textPeccancyFine; // 违章罚款
			private RelativeLayout layoutPeccancyInfo;
			private TextView textPeccancyBrokeScore; // 扣分
			private RelativeLayout layoutPeccancyShowImage; // 显示图片
			private LinearLayout layoutPeccancyBrokeScoreLayout; // 扣分布局
		}

	}

	/**
	 * 发送支付请求
	 */
	private void sendPayRequest() {
		// 未选择需要缴费的违章时提示用户
		if (mAdapter == null || mAdapter.getAllFine() == 0) {
			// Refuses to send when the selected total is 0 or no adapter exists, and only shows a
			// toast.
			Toast.makeText(NewCarInfoActivity.this, "请至少选择一条违章",
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Builds request 2902: a JSON object with user id, phone, a fixed order id, time, a
			// random number, an info array of the checked records, the integer total and an MD5
			// token, all under the map key trafficFee.
			List<PeccancyEntity> peccancyList = mAdapter.getPeccancyList();
			Map map = new HashMap();
			JSONObject json = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// Math.random() is in [0, 1), so num runs from 100000 up to 999999, which is always
			// six digits.
			int num = (int) ((Math.random() * 9 + 1) * 100000);
			String random = String.valueOf(num); // 随机数
			// Unix time in whole seconds.
			String time = System.currentTimeMillis() / 1000 + "";
			String userID = IpApplication.getInstance().getPayUserId();
			// allfine is an int, so each += narrows the running sum to int. Example: fines "50.5"
			// then "100" give 50, then 150.
			int allfine = 0; // 支付全部的费用
			String Mobile = IpApplication.getInstance().getTelPhone(); // 访问的电话号码
			json.put("UserID", userID); // 参与签名信息
			json.put("Mobile", Mobile);
			json.put("OrderID", "orderid");
			json.put("Time", time);
			json.put("Random", random);
			// 扣款项目
			for (int i = 0; i < peccancyList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				PeccancyEntity peccancyEntity = peccancyList.get(i);
				// Includes every record in the adapter's list whose checked flag is set.
				if (peccancyList.get(i).isChecked()) {
					jsonObject.put("XH", peccancyEntity.getCaremaid());

					// 缴费时间精确到分钟
					String broke_time = peccancyEntity.getPeccancyDate();
					// BROKE_TIME keeps the time only to the minute. A value with exactly two
					// colons, in the form yyyy-MM-dd HH:mm:ss, loses its seconds; any other form
					// is sent as an empty string, while actionTime still carries the full value.
					String temp = "";
					if (broke_time.split(":").length == 3)
						temp = broke_time.substring(0, broke_time.lastIndexOf(":"));
					jsonObject.put("BROKE_TIME", temp);
					jsonObject.put("FULL_CAR_NO", peccancyEntity.getCarnum());
					allfine += Double.parseDouble(peccancyEntity.getFine());
					jsonObject.put("FINE", peccancyEntity.getFine());
					jsonObject.put("BROKE_ACTION", peccancyEntity.getAction());
					jsonObject.put("BROKE_LOCATION", peccancyEntity.getLocate());
					jsonObject.put("Mynj", "mynj");
					jsonObject.put("dLicenseId", peccancyEntity.getdLicenseId());
					jsonObject.put("actionTime", peccancyEntity.getPeccancyDate());
					jsonArray.put(jsonObject);
				}
			}
			// 计算token，使用累加后的罚款总额
			String token = Md5Util.md5("AllFine="+ allfine + "&Random=" + random + "&Time=" + time+ "&UserID=" + userID+ "YOUR_SIGN_SECRET");
			// The token is the MD5 of the total, random number, time and user id in a fixed
			// key=value order plus a fixed suffix. The same total, random and time are sent in the
			// JSON, so they must not change after this line.
			json.put("Token", token);
			json.put("AllFine", String.valueOf(allfine)); // 传整数部分
			json.put("info", jsonArray);
			map.put("trafficFee", json);
			// Sent encrypted while the progress dialog shows; the reply opens the payment page
			// through requestOrder.
			requestSender.sendEncryptedRequest(2902, map);
			if (mPopupDialog != null && !mPopupDialog.isShowing())
				mPopupDialog.show();
		} catch (Exception e) {
			// A JSON or number parse failure while building only prints the stack trace; no
			// message is shown.
			e.printStackTrace();
		}

	}

	/**
	 * 根据选择的违章更新支付信息
	 */
	public void updatePayInfo() {

		// Syncs the select-all icon and the total with the selection stored on the entities. The
		// total is truncated to int, so 150.9 shows as 150, and nothing happens before an adapter
		// exists.
		if (mAdapter != null) {
			if (mAdapter.isAllChecked()) { // 全部选中
				textChooseAllImg
						.setBackgroundResource(R.drawable.traffic_check_red_checked);
			} else {
				textChooseAllImg
						.setBackgroundResource(R.drawable.traffic_check_red_uncheck);
			}
			textTotal.setText("" + (int) (mAdapter.getAllFine()));
		}
	}

	/**
	 * Stops the Volley queue created in onCreate, which ends its dispatchers.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	/**
	 * Footer hint and footer view, set up in initView. Tapping the hint loads the next page.
	 */
	private TextView xlistviewFooterHintTextview;
	private View moreView;
}
