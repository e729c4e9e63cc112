/*
 * Runs a keyword search for reservations and lists the results under one of three tabs: doctors,
 * hospitals or departments. onCreate reads the keyword from the intent, and initRes wires the
 * views and sends the first query. Each trigger (keyboard search key, search button, tab switch,
 * "load more" footer) first sets isNewLoad and curIndex and then calls sendQueryHosByName. That
 * method validates the text, saves it to search history and sends command 2818 with a page number
 * derived from curIndex. onPostHandle passes successful replies to loadData, which fills the list
 * for the current searchType, and onItemClick reads that same list to open the chosen entry.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationDoctorDetailActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationManageMemberActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationSelectActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationSearcHospitalAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationSearchDoctorAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.adapter.ReservationSearchUntilsAdapter;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationSearchdetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RequestSender http;
	private RelativeLayout btn_left;
	private ImageView img_hospital_line, imgMy;
	private ImageView img_units_line;
	private ImageView img_expert_line;
	private LinearLayout linear_expert, linearNothing, linear_hospital, linear_units, linearSomething;
	private EditText editInput;
	private ImageView imgClear;
	private TextView textExpert, textHospital, textUnits, textSearch;
	private ListView listView;
	private View moreView;
	private TextView footerHintText;
	private int colorBlue, colorBlack;
	/**
	 * Kept as a string so it can be sent as the "type" parameter as is. loadData and onItemClick
	 * parse it with Integer.parseInt, and any value other than 0, 1 or 2 falls to their default
	 * branch and does nothing.
	 */
	private String searchType;// 0：医院、1：科室、2医生
	private List<ReservationDepart> listDepart;
	private List<ReservationDoctor> listDoctor;
	private List<ReservationHospital> listHospital;
	private ReservationSearcHospitalAdapter hospitalAdapter;
	private ReservationSearchUntilsAdapter departAdapter;
	private ReservationSearchDoctorAdapter doctorAdapter;
	/**
	 * Set to the total row count after each non-empty load. It serves both as the scroll target
	 * and as the source of the next page number.
	 */
	private int curIndex;// 记下滑到第几条数据 默认开始为0
	/**
	 * When true, loadData clears the current tab's list before adding the reply's rows. When
	 * false, the new rows are appended to it.
	 */
	private boolean isNewLoad;// 记录是否重新加载，false--->加载更多
	private String keySearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reservation_search_detail);
		// Replies to the requests sent through this sender are picked out by command id 2818 in
		// onPostHandle.
		http = new RequestSender(this, mHandler, this);
		// The doctor tab (type 2) is the starting tab, so the first query sent from initRes
		// searches doctors.
		searchType = "2";
		isNewLoad = true;

		colorBlue = getResources().getColor(R.color.reservation_lightblue);
		colorBlack = getResources().getColor(R.color.color_3);

		// The keyword passed in by the calling screen fills the input box and drives the first
		// search.
		keySearch = getIntent().getStringExtra("Key_Input");

		// These lists must exist before initRes runs, because initRes sends the first query and
		// loadData writes into these lists.
		listDepart = new ArrayList<ReservationDepart>();
		listDoctor = new ArrayList<ReservationDoctor>();
		listHospital = new ArrayList<ReservationHospital>();

		initRes();

		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		imgMy = (ImageView) findViewById(R.id.imgMy);
		editInput = (EditText) findViewById(R.id.editInput);
		imgClear = (ImageView) findViewById(R.id.imgClear);
		textSearch = (TextView) findViewById(R.id.textSearch);

		linearNothing = (LinearLayout) findViewById(R.id.linearNothing);
		linearSomething = (LinearLayout) findViewById(R.id.linearSomething);
		linear_expert = (LinearLayout) findViewById(R.id.linear_expert);
		img_expert_line = (ImageView) findViewById(R.id.img_expert_line);
		linear_hospital = (LinearLayout) findViewById(R.id.linear_hospital);
		img_hospital_line = (ImageView) findViewById(R.id.img_hospital_line);
		linear_units = (LinearLayout) findViewById(R.id.linear_units);
		img_units_line = (ImageView) findViewById(R.id.img_units_line);

		textExpert = (TextView) findViewById(R.id.textExpert);
		textHospital = (TextView) findViewById(R.id.textHospital);
		textUnits = (TextView) findViewById(R.id.textUnits);

		listView = (ListView) findViewById(R.id.listView);

		btn_left.setOnClickListener(this);
		imgMy.setOnClickListener(this);
		imgClear.setOnClickListener(this);
		textSearch.setOnClickListener(this);
		linear_expert.setOnClickListener(this);
		linear_hospital.setOnClickListener(this);
		linear_units.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// 底部按钮
		moreView = getLayoutInflater().inflate(R.layout.xlistview_footer, null);
		footerHintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		footerHintText.setTextColor(getResources().getColor(R.color.mecolor));
		footerHintText.setOnClickListener(this);
		curIndex = 0;
		// The text is set before the TextWatcher is attached, so this first setText does not
		// change the clear icon's visibility.
		editInput.setText(keySearch);
		editInput.setSelection(keySearch.length());
		editInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the input holds text.
				if(editInput.getText().toString() == null || "".equals(editInput.getText().toString())){
					imgClear.setVisibility(View.GONE);
				}else{
					imgClear.setVisibility(View.VISIBLE);
				}
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		editInput.setOnKeyListener(new View.OnKeyListener() {// 输入完后按键盘上的搜索键
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey fires for both key down and key up. Acting only on ACTION_UP sends one
				// search per press, and returning true consumes the key.
				if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
						&& event.getAction() == KeyEvent.ACTION_UP) {
					isNewLoad = true;
					curIndex = 0;
					sendQueryHosByName();
					return true;
				}
				return false;
			}
		});
		// Sends the first search with the prefilled keyword and the default doctor type.
		sendQueryHosByName();
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.btn_left:// 返回
				KeyboardUtil.hideKeyboard(this);
				finish();
				break;
			case R.id.imgMy:// 成员管理
				Intent intentMyMessage = new Intent(this, ReservationManageMemberActivity.class);
				intentMyMessage.putExtra("IntentMyOper", "IntentMy");
				startActivity(intentMyMessage);
				break;
			case R.id.imgClear:// 清除
				// This only empties the box; the current results and paging state stay as they
				// are.
				editInput.setText(null);
				break;
			case R.id.textSearch:// 搜索
				KeyboardUtil.hideKeyboard(this);
				isNewLoad = true;
				curIndex = 0;
				sendQueryHosByName();
				break;
			// 根据搜索类型切换标签
			case R.id.linear_expert:// 搜索医生
				// Every tab case follows the same steps: set the type, highlight its label and
				// underline, reset paging, and rerun the search with the current text.
				searchType = "2";
				textExpert.setTextColor(colorBlue);
				textHospital.setTextColor(colorBlack);
				textUnits.setTextColor(colorBlack);
				img_expert_line.setVisibility(View.VISIBLE);
				img_hospital_line.setVisibility(View.GONE);
				img_units_line.setVisibility(View.GONE);
				isNewLoad = true;
				curIndex = 0;
				sendQueryHosByName();
				break;
			case R.id.linear_hospital:// 搜索医院
				searchType = "0";
				textExpert.setTextColor(colorBlack);
				textHospital.setTextColor(colorBlue);
				textUnits.setTextColor(colorBlack);
				img_expert_line.setVisibility(View.GONE);
				img_hospital_line.setVisibility(View.VISIBLE);
				img_units_line.setVisibility(View.GONE);
				isNewLoad = true;
				curIndex = 0;
				sendQueryHosByName();
				break;
			case R.id.linear_units:// 搜索科室
				searchType = "1";
				textExpert.setTextColor(colorBlack);
				textHospital.setTextColor(colorBlack);
				textUnits.setTextColor(colorBlue);
				img_expert_line.setVisibility(View.GONE);
				img_hospital_line.setVisibility(View.GONE);
				img_units_line.setVisibility(View.VISIBLE);
				isNewLoad = true;
				curIndex = 0;
				sendQueryHosByName();
				break;
			case R.id.xlistview_footer_hint_textview:// 加载更多
				// The list is kept and curIndex stays at its row count, so the request asks for
				// the following page. The footer is removed while the request is pending, and
				// loadData adds it back only if a full page arrives.
				isNewLoad = false;
				listView.removeFooterView(moreView);
				sendQueryHosByName();
				break;
			default:
				break;
		}
	}

	/**
	 * 按关键字和搜索类型查询
	 */
	private void sendQueryHosByName() {
		// Invalid or too-short input stops here with a toast, and no request is sent.
		if (checkInput()) {
			// getInstance is called before the static saveSearchRecord. Every query saves the
			// trimmed text under "ReservationSearch", including load-more requests.
			SearchHistory.getInstance(this);
			SearchHistory.saveSearchRecord("ReservationSearch", editInput.getText().toString().trim());
			
			// The progress dialog is shown only if it exists and is not already visible.
			// onPostHandle dismisses it.
			if (mPopupDialog != null && !mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("yuyueAccount", "");
			map.put("keyword", editInput.getText().toString().trim());
			map.put("type", searchType);
			// Pages are numbered from 1 and hold 30 rows. For example, curIndex 0 gives page 1,
			// and after a first full page curIndex is 30, which gives page 2.
			map.put("index", String.valueOf(curIndex / 30 + 1));
			map.put("pageSize", "30");
			http.sendEncryptedRequest(2818, map);
		}

	}

	/**
	 * Shows a toast and returns false when InputValidator rejects the field or the trimmed text is
	 * shorter than 2 bytes. Otherwise it returns true.
	 */
	private Boolean checkInput() {
		if (!InputValidator.isValid(editInput)) {
			Toast.makeText(this, "请输入查询内容", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// The trimmed byte length uses the platform charset, UTF-8 on Android: "a" is 1 byte and
			// rejected, "ab" is 2 and accepted, and one Chinese character is 3 and accepted.
			if (editInput.getText().toString().trim().getBytes().length < 2) {
				Toast.makeText(this, "请至少输入一个中文或者两个英文", Toast.LENGTH_LONG).show();
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void onPostHandle(int cmdId, Object result, boolean isSuccess, int ret, String msg) {
		// The superclass receives the first four arguments only; msg is handled here.
		super.onPostHandle(cmdId, result, isSuccess, ret);
		if (isSuccess) {
			if (cmdId == 2818) {
				loadData(result);
			}
		} else {
			// A failed search shows the empty view instead of a toast, and the lists keep their
			// previous contents. For any other command, msg is toasted unless it is empty.
			if (cmdId == 2818) {
				listView.setVisibility(View.GONE);
				linearNothing.setVisibility(View.VISIBLE);
			} else {
				if (!"".equals(msg)) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
		// The dialog is dismissed after both success and failure.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
	}

	private void loadData(Object result) {
		JSONObject jObj;
		// Removing the footer first means it is added back below only when this page is full, so
		// the list has at most one footer.
		listView.removeFooterView(moreView);
		switch (Integer.parseInt(searchType)) {
			case 0:// 医院
				if (isNewLoad) {
					listHospital.clear();
				}
				jObj = (JSONObject) result;
				JSONArray arrayHos = jObj.optJSONArray("searchList");
				for (int i = 0; i < arrayHos.length(); i++) {
					JSONObject jobHos = arrayHos.optJSONObject(i);
					ReservationHospital hospital = new ReservationHospital();
					hospital.setCancelTime(jobHos.optString("cancelTime"));
					hospital.setFetchTime(jobHos.optString("fetchTime"));
					hospital.setForcePay(jobHos.optString("forcepay"));
					hospital.setHosCode(jobHos.optString("hosCode"));
					hospital.setHosFlag(jobHos.optString("hosFlag"));
					hospital.setHosIntro(jobHos.optString("hosIntro"));
					hospital.setHosName(jobHos.optString("hosName"));
					hospital.setHosTraffic(jobHos.optString("hosTraffic"));
					hospital.setHosType(jobHos.optString("hosType"));
					hospital.setImgUrl(jobHos.optString("imgUrl"));
					hospital.setLatitude(jobHos.optString("latitude"));
					hospital.setLongitude(jobHos.optString("longitude"));
					hospital.setResCycle(jobHos.optString("resCycle"));
					hospital.setStopTime(jobHos.optString("stopTime"));
					hospital.setSupplyTime(jobHos.optString("supplyTime"));
					listHospital.add(hospital);
				}

				// The empty check looks at the accumulated list, not at this page. A load-more
				// that returns nothing still leaves earlier rows on screen.
				if (listHospital.size() == 0) {
					listView.setVisibility(View.GONE);
					linearNothing.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					linearNothing.setVisibility(View.GONE);
					// A full page of 30 may mean more rows exist, so the footer is offered. A page
					// of 12 rows adds no footer, which ends paging.
					if (arrayHos.length() >= 30) {
						listView.addFooterView(moreView);
					}
					// A new adapter is built over the same list on every load. setSelection uses
					// curIndex before it is updated, so after page 2 arrives the list scrolls to
					// row 30, the first new row. A fresh search scrolls to 0.
					hospitalAdapter = new ReservationSearcHospitalAdapter(this, listHospital);
					listView.setAdapter(hospitalAdapter);
					listView.setSelection(curIndex);
					// curIndex becomes the total row count, for example 30 after one page and 60
					// after two.
					curIndex = listHospital.size();
				}
				break;
			case 1:// 科室
				if (isNewLoad) {
					listDepart.clear();
				}
				jObj = (JSONObject) result;
				// Departments are parsed and shown the same way as hospitals, with their own
				// fields and adapter.
				JSONArray arrayUnt = jObj.optJSONArray("searchList");
				for (int i = 0; i < arrayUnt.length(); i++) {
					JSONObject jobUnt = arrayUnt.optJSONObject(i);
					ReservationDepart depart = new ReservationDepart();
					depart.setDepId(jobUnt.optString("depId"));
					depart.setDepIntro(jobUnt.optString("depIntro"));
					depart.setDepName(jobUnt.optString("depName"));
					depart.setDepType(jobUnt.optString("depType"));
					depart.setDepTypeName(jobUnt.optString("depTypeName"));
					depart.setHosCode(jobUnt.optString("hosCode"));
					depart.setHosFlag(jobUnt.optString("hosFlag"));
					depart.setHosName(jobUnt.optString("hosName"));
					depart.setIsZj(jobUnt.optString("isZj"));
					depart.setIsZk(jobUnt.optString("isZk"));
					listDepart.add(depart);
				}
				if (listDepart.size() == 0) {
					listView.setVisibility(View.GONE);
					linearNothing.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					linearNothing.setVisibility(View.GONE);
					if (arrayUnt.length() >= 30) {
						listView.addFooterView(moreView);
					}
					departAdapter = new ReservationSearchUntilsAdapter(this, listDepart);
					listView.setAdapter(departAdapter);
					listView.setSelection(curIndex);
					curIndex = listDepart.size();
				}
				break;
			case 2:// 医生
				if (isNewLoad) {
					listDoctor.clear();
				}
				jObj = (JSONObject) result;
				// Doctors are parsed and shown the same way, with their own fields and adapter.
				JSONArray arrayDoc = jObj.optJSONArray("searchList");
				for (int i = 0; i < arrayDoc.length(); i++) {
					JSONObject jobDoc = arrayDoc.optJSONObject(i);
					ReservationDoctor doctor = new ReservationDoctor();
					doctor.setDepId(jobDoc.optString("depId"));
					doctor.setDepName(jobDoc.optString("depName"));
					doctor.setDocId(jobDoc.optString("docId"));
					doctor.setDocIntro(jobDoc.optString("docIntro"));
					doctor.setDocName(jobDoc.optString("docName"));
					doctor.setDocState(jobDoc.optString("docState"));
					doctor.setHosCode(jobDoc.optString("hosCode"));
					doctor.setHosFlag(jobDoc.optString("hosFlag"));
					doctor.setHosName(jobDoc.optString("hosName"));
					doctor.setImgUrl(jobDoc.optString("imgUrl"));
					doctor.setIsAuto(jobDoc.optString("isAuto"));
					doctor.setIsYuYue(jobDoc.optString("isYuYue"));
					doctor.setPrincipalship(jobDoc.optString("principalship"));
					listDoctor.add(doctor);
				}
				if (listDoctor.size() == 0) {
					listView.setVisibility(View.GONE);
					linearNothing.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					linearNothing.setVisibility(View.GONE);
					if (arrayDoc.length() >= 30) {
						listView.addFooterView(moreView);
					}
					doctorAdapter = new ReservationSearchDoctorAdapter(this, listDoctor);
					listView.setAdapter(doctorAdapter);
					listView.setSelection(curIndex);
					curIndex = listDoctor.size();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		Tracker.onItemClick(arg0, arg1, index, arg3);
		// The footer belongs to the ListView, so a tap on it also reaches this method. It is
		// recognised by comparing view identity.
		if (arg1 == moreView) {
			isNewLoad = false;
			listView.removeFooterView(moreView);
			sendQueryHosByName();
		} else {
			// No header is added, so index maps directly to a position in the list. The footer's
			// position lies past the last row and is handled above.
			if (arg0.getId() == R.id.listView) {
				Intent Rates;
				switch (Integer.parseInt(searchType)) {
					case 0:// 医院（0）
						// A hospital opens ReservationSelectActivity with the object passed as the
						// "hospital" extra.
						ReservationHospital hospital = listHospital.get(index);
						Intent intent = new Intent(this, ReservationSelectActivity.class);
						intent.putExtra("hospital", hospital);
						startActivity(intent);
						break;
					case 1:// 科室（1）
						// A department opens the same selection screen, passed as the "depart"
						// extra instead.
						ReservationDepart depart = listDepart.get(index);
						Rates = new Intent(this, ReservationSelectActivity.class);
						Rates.putExtra("depart", depart);
						startActivity(Rates);
						break;
					case 2:// 医生（2）
						// A doctor is handed over through ReservationUtil.setCurDoctor rather than
						// as an intent extra, before the detail screen starts.
						ReservationUtil.setCurDoctor(listDoctor.get(index));
						Rates = new Intent(this, ReservationDoctorDetailActivity.class);
						startActivity(Rates);
						break;
					default:
						break;
				}
			}
		}

	}

	/*
	 * 返回键被点击
	 */
	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the keyboard is hidden and finish is called
		// explicitly.
		super.onBackPressed();
		KeyboardUtil.hideKeyboard(this);
		finish();
	}
}
