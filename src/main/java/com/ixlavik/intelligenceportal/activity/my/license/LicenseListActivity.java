/*
 * Lists the licences bound to the user's ID number. If the "nodata" extra is non-empty, the empty
 * tip is shown and no request is ever sent. Otherwise each onResume sends request 294, so the list
 * reloads every time the page comes back to the front. Each reply replaces listInfo and builds a
 * new LicenseAdapter, which is given httpManger. Replies 12 and 132 are also handled here, and 132
 * reloads the list.
 */
package com.ixlavik.intelligenceportal.activity.my.license;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter3.LicenseAdapter;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.my.traffic.LicenseEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.LicenseListEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View btnView;
	private ListView list_person;
	private RelativeLayout btn_left;
	private LicenseAdapter carLicenseAdapter;
	private List<LicenseEntity> listInfo;
	private RelativeLayout no_tip;
	private TextView text_title;
	private String nodata;
	private RequestSender httpManger;
	/**
	 * Sent as currDate with each list request.
	 */
	private final String currDate = "2199-12-31 00:00:00";
	private final int PAGE_SIZE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_carlicense_detail);

		httpManger = new RequestSender(this, mHandler, this);
		this.initRes();

		nodata = getIntent().getStringExtra("nodata");
		// This check runs once in onCreate, and onResume reads the same field to decide whether to
		// fetch.
		if (!TextUtils.isEmpty(nodata)) { // 无驾照数据
			no_tip.setVisibility(View.VISIBLE);
			list_person.setVisibility(View.GONE);
		}
		ShareHelper.getInstance().bindShareButton(this,
				"wojzcx");
	}

	/**
	 * 初始化资源
	 */
	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		list_person = (ListView) findViewById(R.id.list_person);
		no_tip = (RelativeLayout) findViewById(R.id.no_tip);
		listInfo = new ArrayList<LicenseEntity>();
		text_title.setText("驾照");
		text_title.setTextColor(getResources().getColor(R.color.color_new_my));
		btn_left.setOnClickListener(this);
		list_person.setOnItemClickListener(this);

	}

	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on first show and again on every return, so the list is refetched each time.
		if (TextUtils.isEmpty(nodata)) { // nodata 为空的时候说明需要请求才能有数据
			this.sendVehicleList();
		}

	}

	/**
	 * 绑定驾照列表
	 */
	private void sendVehicleList() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("currDate", currDate);
		// currNum is sent empty here, while the bind request sends PAGE_SIZE.
		maps.put("currNum", "");
		maps.put("idNumber", IpApplication.getInstance().getIdNumber());
		httpManger.sendRequest(294, maps,
				true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Tracker.onItemClick(arg0, arg1, arg2, arg3);
		// Only list_person is registered here and its case is empty, so item taps do nothing
		// beyond the Tracker call.
		switch (arg0.getId()) {

		case R.id.list_person:

			break;
		}
	}

	@Override
	public void onPostHandle(int requestId, Object data, boolean success,
			int action) {
		super.onPostHandle(requestId, data, success, action);
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			switch (requestId) {
			case 294:
				// 绑定驾照列表
				LicenseListEntity intentityView = (LicenseListEntity) data;
				listInfo = intentityView.getdLicenseEntities();
				// A null or empty list switches to the tip, and any earlier adapter stays attached
				// but hidden.
				if (listInfo == null || listInfo.size() == 0) {
					list_person.setVisibility(View.GONE);
					no_tip.setVisibility(View.VISIBLE);
					return;
				}
				list_person.setVisibility(View.VISIBLE);
				no_tip.setVisibility(View.GONE);

				// A new adapter is built on every reload. It receives httpManger, so it sends
				// through the same sender this page uses.
				carLicenseAdapter = new LicenseAdapter(LicenseListActivity.this,
						listInfo, httpManger);
				list_person.setAdapter(carLicenseAdapter);

				break;
			case 12:
				Toast.makeText(LicenseListActivity.this, "添加日程成功",
						Toast.LENGTH_LONG).show();
				break;
			case 132:
				// Reply 132 refetches the whole list through request 294.
				this.sendVehicleList();
				break;

			}
		}
	}

}
