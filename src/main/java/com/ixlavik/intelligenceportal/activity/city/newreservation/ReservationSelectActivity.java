/*
 * Runs the hospital-then-department picker for appointment booking. onCreate loads a per-user
 * saved choice from SharedPreferences, starts location updates, and sends requests 2801 and 2824.
 * onResume sends 2954. Taps on the hospital or department bar swap a freshly built list fragment
 * into the sliding panel, and choosing a department shows the detail fragment in its own
 * container. The fields curFragment, selectedHospital/selectedDepart and
 * lastSelectedHospital/lastSelectedDepart are shared by the click handlers, back() and the list
 * fragments. Server replies arrive through the two onPostHandle overloads, keyed by request
 * number.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.search.ReservationSearchActivity;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host screen; it also listens for the clicks on the title bar, the search bar and both selector
 * bars.
 */
public class ReservationSelectActivity extends BaseActivity implements
        View.OnClickListener {

	/**
	 * The fragment most recently put in front. back(), chooseHospital(), chooseDepart() and the
	 * slide-in listener compare it with equals() to decide what to do. It becomes
	 * depDetailFragment once a department is chosen.
	 */
	private BaseFragment curFragment;
	private RequestSender http;
	/**
	 * The preferences file name is this prefix plus "_" and the user id, so each user keeps a
	 * separate stored choice.
	 */
	private final String SHARE_RESERVATION_SELECTION = "reservation_selection";
	private ReservationDepDetailFragment depDetailFragment;
	private ReservationDepListFragment depListFragment;
	private ReservationHosListFragment hosListFragment;
	private ReservationFamousDocFragment famousDoctorFragment;
	private TextView textChooseHospital;
	private TextView textChooseDepart;
	private RelativeLayout layoutChooseHospital;
	private RelativeLayout layoutChooseDepart;
	private RelativeLayout layoutSearch;
	private RelativeLayout layoutMyInfo;
	private RelativeLayout layoutContent;
	private RelativeLayout layoutBgContent;
	private RelativeLayout layoutDepartClinicContent;
	private ImageView imageHosDropDown;
	private ImageView imageDepDropDown;
	private TextView textTitle;
	private RelativeLayout btnBack;
	private TextView textCount;
	private ReservationHospital selectedHospital;
	private ReservationDepart selectedDepart;
	private static ReservationSelectActivity instance;
	/**
	 * Label texts put back on the selector bars when a choice is cleared.
	 */
	private static final String CHOOSE_HOSPITAL = "选择医院";
	private static final String CHOOSE_DEPART = "选择科室";
	private RequestSender dbManager;
	/**
	 * The pair confirmed by the last selectDepart call; back() restores it when the user leaves a
	 * list without picking anything.
	 */
	private ReservationHospital lastSelectedHospital;
	private ReservationDepart lastSelectedDepart;
	private PopupWindow window;
	private LatLng curLocation;
	private LocationClient mLocationClient;

	/**
	 * The client reports a fix every 5000 ms, so this flag limits the 2708 upload to the first
	 * fix.
	 */
	private boolean isFirstLoc = true;
	private TextView textNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The animations must exist before loadSelection runs below, because a restored selection
		// can start animMenuIn or animMenuOut.
		animMenuIn = AnimationUtils.loadAnimation(this,
				R.anim.reservation_menu_in);
		animMenuOut = AnimationUtils.loadAnimation(this,
				R.anim.reservation_menu_out);
		animMenuIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// As the panel slides in, the arrow of the list being shown points up. Hospital
				// list gives (true, false), department list gives (false, true), and anything else
				// puts both arrows down.
				if (curFragment != null && curFragment.equals(hosListFragment)) {
					updateArrow(true, false);
				} else if (curFragment != null
						&& curFragment.equals(depListFragment)) {
					updateArrow(false, true);
				} else {
					updateArrow(false, false);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		animMenuOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only when the slide-out ends, so it stays visible while the
				// animation plays.
				layoutContent.setVisibility(View.GONE);
				updateArrow(false, false);
			}
		});

		// The assignment below is what getInstance() returns.
		super.onCreate(savedInstanceState);
		// getInstance returns the most recently created activity, or null before the first
		// onCreate and after that activity is destroyed.
		instance = this;
		// The order matters. The layout must be set before initView looks views up. http must
		// exist before initView, which sends 2824 through it. loadSelection uses the views bound
		// by initView.
		setContentView(R.layout.reservation_selector);
		http = new RequestSender(this, mHandler);
		initView();
		loadSelection();
		sendQueryReservationBind();
		ShareHelper.getInstance().bindShareButton(this, "yyghnew");
		
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	@Override
	public void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			// Either extra may be absent. Any failure, such as a cast error, is printed and the
			// intent is otherwise ignored.
			ReservationHospital selectedHospital = (ReservationHospital) intent.getSerializableExtra("hospital");
			ReservationDepart selectedDepart = (ReservationDepart) intent.getSerializableExtra("depart");
			setSelection(selectedHospital, selectedDepart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A department takes priority. If only a department is given, a hospital is built from its
	 * hosCode/hosName; for example, a department with hosCode "H1" yields hospital H1. Then the
	 * detail view opens directly, without the department list. A hospital alone opens its
	 * department list. If both are null, nothing changes.
	 */
	private void setSelection(ReservationHospital selectedHospital,
			ReservationDepart selectedDepart) {
		if (selectedDepart != null) {
			if (selectedHospital == null) {
				selectedHospital = new ReservationHospital();
				selectedHospital.setHosCode(selectedDepart.getHosCode());
				selectedHospital.setHosName(selectedDepart.getHosName());
			}
			setSelectedHospital(selectedHospital);
			selectDepart(selectedDepart);
		} else {
			if (selectedHospital != null) {
				selectHospital(selectedHospital);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge filled from the 2954 reply stays
		// current.
		sendQueryAutoList();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends the user's identity taken from IpApplication. In the 2801 reply, only returnFlag "4"
	 * is acted on: it fills ReservationUtil.CurrentAccount.
	 */
	private void sendQueryReservationBind() {
		Map<String, String> map = new HashMap<String, String>();
		// idnumber,phone,name,idType
		map.put("idnumber", IpApplication.getInstance().getIdNumber());
		map.put("phone", IpApplication.getInstance().getTelPhone());
		map.put("name", IpApplication.MY_NICKNAME);

		map.put("idType", IpApplication.getInstance().getIdType());
		http.sendEncryptedRequest(2801,
				map);
	}

	public static ReservationSelectActivity getInstance() {
		return instance;
	}

	/**
	 * Binds the views, makes this activity the click listener, puts the famous-doctor fragment in
	 * the background container, starts location, and asks for the booking count.
	 */
	private void initView() {
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("预约挂号");
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		dbManager = new RequestSender(this, mHandler);
		layoutChooseDepart = (RelativeLayout) findViewById(R.id.choosedepartlayout);
		layoutChooseHospital = (RelativeLayout) findViewById(R.id.choosehospitallayout);
		textChooseHospital = (TextView) findViewById(R.id.choosehospitaltext);
		textChooseDepart = (TextView) findViewById(R.id.choosedeparttext);
		layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
		layoutMyInfo = (RelativeLayout) findViewById(R.id.btn_right);
		layoutDepartClinicContent = (RelativeLayout) findViewById(R.id.contentcliniclayout);
		imageHosDropDown = (ImageView) findViewById(R.id.image_dropdown_hospital);
		imageDepDropDown = (ImageView) findViewById(R.id.image_dropdown_depart);
		textCount = (TextView) findViewById(R.id.count);
		layoutSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		layoutChooseDepart.setOnClickListener(this);
		layoutChooseHospital.setOnClickListener(this);
		layoutMyInfo.setOnClickListener(this);
		famousDoctorFragment = ReservationFamousDocFragment.newInstance();
		layoutContent = (RelativeLayout) findViewById(R.id.contentlayout);
		textNum = (TextView) findViewById(R.id.textNum);
		showFamousDoctor();
		startLocation();
		sendGetReservationCount();
	}

	private void showFamousDoctor() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The same famousDoctorFragment instance is put back each time, in contentbglayout,
		// separate from the sliding panel container.
		transaction.replace(R.id.contentbglayout, famousDoctorFragment);
		transaction.commit();
	}

	public void sendGetReservationCount() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends an empty body; the 2824 reply is shown as a centered toast in onPostHandle.
		http.sendEncryptedRequest(2824, map);
	}

	public void startLocation() {

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(locListener);// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		// Coordinates come back as "bd09ll" and repeat every 5000 ms until onDestroy stops the
		// client.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setScanSpan(5000);
		option.setIsNeedAddress(true); // 设置是否需要地址信息，默认为不需要，即参数为false
		option.setNeedDeviceDirect(true); // 设置是否需要设备方向可用，默认为false即不需要
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void saveSelection() {
		// Without a hospital nothing is written, so any earlier stored choice stays.
		if (getSelectedHospital() == null) {
			return;
		}
		try {
			SharedPreferences sp = getSharedPreferences(SHARE_RESERVATION_SELECTION + "_" + IpApplication.getInstance().getUserId_2(), 0);
			SharedPreferences.Editor editor = sp.edit();
			// Every key in this user's file is dropped, then the single "selection" JSON string is
			// rewritten.
			editor.clear();

			String depId = null;
			String depName = null;
			String hosCode = null;
			String hosName = null;
			String depType = null;
			String depTypeName = null;

			//当只选择医院时科室为空
			if(getSelectedDepart()!=null){
				depId = getSelectedDepart().getDepId();
				depName = getSelectedDepart().getDepName();
				
				hosCode = getSelectedHospital().getHosCode();
				hosName = getSelectedHospital().getHosName();
				depType = getSelectedDepart().getDepType();
				depTypeName = getSelectedDepart().getDepTypeName();
				JSONObject obj = new JSONObject();
				obj.put("depId", depId);
				obj.put("depName", depName);
				obj.put("hosCode", hosCode);
				obj.put("hosName", hosName);
				obj.put("depType", depType);
				obj.put("depTypeName", depTypeName);

				editor.putString("selection", obj.toString());
				editor.commit();
			}else if(getSelectedHospital()!=null){
				hosCode = getSelectedHospital().getHosCode() + "";
				hosName = getSelectedHospital().getHosName() + "";
				JSONObject obj = new JSONObject();
				obj.put("hosCode", hosCode);
				obj.put("hosName", hosName);
				

				editor.putString("selection", obj.toString());
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * What back does depends on the panel. If it is hidden, or the detail view is in front, the
	 * choice is saved and the activity finishes. If a list is in front and a department is chosen,
	 * the panel toggles closed. If there is no current department but an earlier confirmed pair
	 * exists, that pair is restored. Otherwise the hospital is cleared, the panel slides out and
	 * the famous doctors return.
	 */
	private void back() {
		if (layoutContent.getVisibility() == View.VISIBLE) {
			if (curFragment != null && curFragment.equals(depListFragment)) {
				if (getSelectedDepart() != null) {
					chooseDepart();
				} else if (lastSelectedDepart != null) {
					setSelectedDepart(lastSelectedDepart);
					setSelectedHospital(lastSelectedHospital);
					chooseDepart();
				} else {
					clearSelectHospital();
					layoutContent.startAnimation(animMenuOut);
					showFamousDoctor();
				}
			} else if (curFragment != null
					&& curFragment.equals(hosListFragment)) {
				if (getSelectedDepart() != null) {
					chooseHospital();
				} else if (lastSelectedDepart != null) {
					setSelectedDepart(lastSelectedDepart);
					setSelectedHospital(lastSelectedHospital);
					chooseDepart();
				} else {
					clearSelectHospital();
					layoutContent.startAnimation(animMenuOut);
					showFamousDoctor();
				}
			} else {
				saveSelection();
				finish();
			}
		} else {
			saveSelection();
			finish();
		}
	}

	public void loadSelection() {
		SharedPreferences sp = getSharedPreferences(SHARE_RESERVATION_SELECTION
				+ "_" + IpApplication.getInstance().getUserId_2(), 0);
		// A missing key yields "", which means nothing was saved yet.
		String selection = sp.getString("selection", "");
		if (selection.equals("")) {
			layoutContent.setVisibility(View.GONE);
		} else {
			try {
				JSONObject obj = new JSONObject(selection);
				String depId = obj.optString("depId");
				String depName = obj.optString("depName");
				String hosCode = obj.optString("hosCode");
				String hosName = obj.optString("hosName");
				String depType = obj.optString("depType");
				String depTypeName = obj.optString("depTypeName");
				// optString gives "" for missing keys. So {"hosCode":"H1","hosName":"X"} has depId
				// "" and takes the hospital-only path, which opens the department list. A stored
				// value without hosCode restores nothing. Malformed JSON is printed and also
				// restores nothing.
				if (depId.equals("") || hosCode.equals("")) {
					if(!hosCode.equals("")){
						ReservationHospital hospital = new ReservationHospital();
						hospital.setHosCode(hosCode);
						hospital.setHosName(hosName);
						setSelection(hospital, null);
					}
				} else {
					ReservationHospital hospital = new ReservationHospital();
					hospital.setHosCode(hosCode);
					hospital.setHosName(hosName);
					ReservationDepart depart = new ReservationDepart();
					depart.setDepId(depId);
					depart.setDepName(depName);
					depart.setHosCode(hosCode);
					depart.setHosName(hosName);
					depart.setDepType(depType);
					depart.setDepTypeName(depTypeName);
					setSelection(hospital, depart);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ReservationHospital getSelectedHospital() {
		return selectedHospital;
	}

	/**
	 * The argument must be non-null, since its name is read at once for the bar label.
	 */
	public void setSelectedHospital(ReservationHospital selectedHospital) {
		this.selectedHospital = selectedHospital;
		textChooseHospital.setText(selectedHospital.getHosName());
	}

	public void selectHospital(ReservationHospital hospital) {
		// The department is cleared first, so its label resets before the new hospital's
		// department list is built and slid in.
		clearSelectDepart();
		setSelectedHospital(hospital);
		layoutContent.setVisibility(View.VISIBLE);
		layoutContent.startAnimation(animMenuIn);
		updateDepListFragment();
		updateArrow(false, true);
	}

	/**
	 * The first flag drives the hospital arrow and the second the department arrow; true shows the
	 * up image.
	 */
	private void updateArrow(boolean modeOne, boolean modeTwo) {
		if (modeOne) {
			imageHosDropDown
					.setBackgroundResource(R.drawable.reservation_select_arrowup);
		} else {
			imageHosDropDown
					.setBackgroundResource(R.drawable.reservation_select_arrowdown);
		}

		if (modeTwo) {
			imageDepDropDown
					.setBackgroundResource(R.drawable.reservation_select_arrowup);
		} else {
			imageDepDropDown
					.setBackgroundResource(R.drawable.reservation_select_arrowdown);
		}
	}

	public ReservationDepart getSelectedDepart() {
		return selectedDepart;
	}

	/**
	 * Like setSelectedHospital, this needs a non-null argument.
	 */
	public void setSelectedDepart(ReservationDepart selectedDepart) {
		this.selectedDepart = selectedDepart;
		textChooseDepart.setText(selectedDepart.getDepName());
	}

	public void selectDepart(ReservationDepart depart) {
		// The confirmed pair is recorded before the panel closes, and this is what back() later
		// falls back to.
		lastSelectedHospital = selectedHospital;
		lastSelectedDepart = depart;
		setSelectedDepart(depart);
		layoutContent.startAnimation(animMenuOut);
		updateArrow(false, false);
		// After this, curFragment is the detail fragment, so a later back() saves and finishes.
		showDepartClinic();
	}

	/**
	 * 更新包括医院,科室,排班时的医院列表
	 */
	private void updateHosListFragment() {
		// A new fragment instance is built on every call, so a list never keeps state from an
		// earlier opening.
		layoutContent.removeAllViews();
		hosListFragment = ReservationHosListFragment.newInstance();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.contentlayout, hosListFragment);
		transaction.commit();
		updateBgImage();
		curFragment = hosListFragment;
	}

	/**
	 * 更新包括医院,科室,排班时的科室列表
	 */
	private void updateDepListFragment() {
		layoutContent.removeAllViews();
		depListFragment = ReservationDepListFragment.newInstance();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.contentlayout, depListFragment);
		transaction.commit();
		updateBgImage();
		curFragment = depListFragment;
	}

	private void updateBgImage() {
	}

	private void showDepartClinic() {
		// This container is separate from the sliding panel, so the detail stays visible after the
		// panel slides out.
		layoutDepartClinicContent.removeAllViews();
		layoutDepartClinicContent.setVisibility(View.VISIBLE);
		depDetailFragment = ReservationDepDetailFragment.newInstance();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.contentcliniclayout, depDetailFragment);
		transaction.commit();
		curFragment = depDetailFragment;
	}

	public void clearSelectHospital() {
		this.selectedHospital = null;
		textChooseHospital.setText(CHOOSE_HOSPITAL);
		// Resetting curFragment makes the next chooseHospital build a new list instead of toggling
		// the old one.
		if (curFragment != null && curFragment.equals(hosListFragment)) {
			curFragment = null;
		}
	}

	public void clearSelectDepart() {
		selectedDepart = null;
		textChooseDepart.setText(CHOOSE_DEPART);
		// Nulling depListFragment means curFragment no longer equals it, so the next chooseDepart
		// builds a new department list.
		if (curFragment != null && curFragment.equals(depListFragment)) {
			depListFragment = null;
		}
	}

	@Override
	public void onDestroy() {
		// The static instance is cleared only if it still points here, so a newer instance is left
		// in place.
		mLocationClient.stop();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 位置监听 回调函数
	 */
	private final BDLocationListener locListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix updates curLocation and hands it to ReservationUtil.setCurLocation. Only
			// the first fix also triggers the 2708 upload, with the coordinates sent as decimal
			// strings.
			if (location != null) {
				curLocation = new LatLng(location.getLatitude(),
						location.getLongitude());
				if (isFirstLoc) {
					sendCreateInfoUpload(location.getLatitude() + "", location.getLongitude() + "");
					isFirstLoc = false;
				}

				ReservationUtil.getCurLocation();
				ReservationUtil.setCurLocation(curLocation);
			}
		}
	};
	private Animation animMenuIn;
	private Animation animMenuOut;

	@Override
	public void onClick(View v) {
		// The click is passed to the Tracker before it is handled.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.layout_search:
			Intent i = new Intent(ReservationSelectActivity.this,
					ReservationSearchActivity.class);
			startActivity(i);
			break;
		case R.id.choosedepartlayout:
			chooseDepart();
			break;
		case R.id.choosehospitallayout:
			chooseHospital();
			break;
		case R.id.btn_left:
			back();
			break;
		case R.id.btn_right:
		    Intent intent = new Intent(this, ReservationManageMemberActivity.class);
		    // The "IntentMyOper" extra is set to "IntentMy" for the member screen.
		    intent.putExtra("IntentMyOper", "IntentMy");
		    startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * If the hospital list is already in front, a hidden panel is shown again. A visible panel
	 * slides out only when a department is chosen, and otherwise stays open. If any other fragment
	 * is in front, a new hospital list is built and slid in.
	 */
	private void chooseHospital() {
		if (curFragment != null && curFragment.equals(hosListFragment)) {
			if (layoutContent.getVisibility() != View.VISIBLE) {
				layoutContent.setVisibility(View.VISIBLE);
				layoutContent.startAnimation(animMenuIn);
				return;
			} else {
				if (getSelectedDepart() != null) {
					layoutContent.startAnimation(animMenuOut);
					updateArrow(false, false);
				}
			}
		} else {
			layoutContent.setVisibility(View.VISIBLE);
			updateHosListFragment();
			layoutContent.startAnimation(animMenuIn);
		}
	}

	/**
	 * Same toggle rules as chooseHospital, applied to the department list. Without a hospital,
	 * only a toast asking to pick a hospital first appears.
	 */
	private void chooseDepart() {
		if (getSelectedHospital() != null) {
			if (curFragment != null && curFragment.equals(depListFragment)) {
				if (layoutContent.getVisibility() != View.VISIBLE) {
					layoutContent.setVisibility(View.VISIBLE);
					layoutContent.startAnimation(animMenuIn);
					return;
				} else {
					if (getSelectedDepart() != null) {
						layoutContent.startAnimation(animMenuOut);
						updateArrow(false, false);
					}
				}
			} else {
				layoutContent.setVisibility(View.VISIBLE);
				updateDepListFragment();
				layoutContent.startAnimation(animMenuIn);
			}
		} else {
			Toast.makeText(this, "请先选择医院", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPostHandle(int request, Object obj, boolean isSuccess,
			int responseCode) {
		// Any open popup dialog is dismissed before the reply is processed.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		super.onPostHandle(request, obj, isSuccess, responseCode);
		if (isSuccess) {
			switch (request) {
			case 2801: {
				JSONObject resultObj = (JSONObject) obj;
				String returnFlag = resultObj.optString("returnFlag");
				// Flags "1" to "3" are accepted without action. Only "4" copies the returned
				// account fields into ReservationUtil.CurrentAccount.
				if (returnFlag.equals("1")) {
				} else if (returnFlag.equals("2")) {
				} else if (returnFlag.equals("3")) {
				} else if (returnFlag.equals("4")) {
					String yuyueAccount = resultObj.optString("yuyueAccount");
					String password = resultObj.optString("password");
					String idnumber = resultObj.optString("idnumber");
					String name = resultObj.optString("name");
					String phone = resultObj.optString("phone");
					String nick = resultObj.optString("nick");
					ReservationUtil.CurrentAccount.setYuyueAccount(yuyueAccount);
					ReservationUtil.CurrentAccount.setPassword(password);
					ReservationUtil.CurrentAccount.setIdnumber(idnumber);
					ReservationUtil.CurrentAccount.setName(name);
					ReservationUtil.CurrentAccount.setPhone(phone);
					ReservationUtil.CurrentAccount.setNick(nick);
				}
				break;
			}
			case 2824: {
					JSONObject resultObj = (JSONObject) obj;
					// For example, a yuYueCount of "12" shows "已有12位预约成功" for a long duration.
					ToastUtil2.showCenteredToast(this, "已有" + resultObj.optString("yuYueCount") + "位预约成功", Toast.LENGTH_LONG);
					break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 创建上料接口
	 */
	private void sendCreateInfoUpload(String latitude ,String longitude) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("latitude", latitude);
		map.put("longitude", longitude);
		// Sent once, from the first location fix, with the module key "yyghnew".
		map.put("moudlekey", "yyghnew");

		http.sendEncryptedRequest(2708, map);
	}

	/**
	 * 查询预约门诊列表
	 */
	private void sendQueryAutoList() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends an empty body; the 2954 reply sets the textNum badge in the five-argument
		// onPostHandle.
		http.sendEncryptedRequest(2954, map);
	}

	@Override
	public void onPostHandle(int request, Object obj, boolean isSuccess,
			int responseCode, String errorMsg) {
		// This overload calls super before dismissing the popup, the reverse of the four-argument
		// one.
		super.onPostHandle(request, obj, isSuccess, responseCode, errorMsg);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (isSuccess) {
			switch (request) {
			case 2954: {
				JSONObject jsonObject = (JSONObject) obj;
				String count = jsonObject.optString("djzCount");
				// An empty or "0" count hides the badge. Counts above 30 are capped, so "45" shows
				// "30+" and "7" shows "7". A non-numeric value such as "abc" fails to parse and
				// hides the badge.
				if (count != null && !"".equals(count) && !"0".equals(count)) {
					textNum.setVisibility(View.VISIBLE);
					try {
						if (Integer.parseInt(count) > 30) {
							textNum.setText("30+");
						} else {
							textNum.setText(count);
						}
					} catch (Exception e) {
						textNum.setVisibility(View.GONE);
					}
				} else {
					textNum.setVisibility(View.GONE);
				}
				break;
			}

			default:
				break;
			}
		} else {
			// On failure, a non-empty server message is shown as a long toast; an empty message
			// shows nothing.
			if (errorMsg != null && !"".equals(errorMsg)) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
