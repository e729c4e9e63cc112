package com.ixlavik.intelligenceportal.activity.family.fee.water;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter2.WaterAdapter;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewWaterListActivity extends BaseActivity implements
		OnClickListener {

	private RequestSender http;

	private RelativeLayout btnLeft, btnRight;
	private TextView textTitle,textInfoSource;

	private String familyId;

	private RelativeLayout layoutContent;
	private ListView accountList;
	private WaterAdapter adapter;
	List<WaterInfo> accounts;
	WaterAccountList list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_accountlist);
		
		layoutContent = (RelativeLayout) findViewById(R.id.water_content);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		familyId = this.getIntent().getStringExtra("familyid");
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		accountList = (ListView) findViewById(R.id.water_accountlist);
		http = new RequestSender(this, mHandler, this);
		textInfoSource=(TextView) findViewById(R.id.water_infosource);
		textTitle.setText("水费查询");
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		accountList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Tracker.onItemClick(parent, view, position, id);
				// mode 0: normal browsing, open the account detail
				if (adapter.mode == 0) {
					WaterInfo info = accounts.get(position);
					Intent intent = new Intent(NewWaterListActivity.this,
							NewWaterActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.putExtra("familyid", familyId);
					intent.putExtra("info", info);
					startActivity(intent);
				}
			}

		});
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		updateStatusBar(findViewById(R.id.water_content), getResources()
				.getColor(R.color.titlebar_bgcolor), true);
	}

	// 账户列表信息请求
	private void sendAccountListRequest(boolean isPopup) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("familyId", familyId);
		http.sendRequest(509, map, isPopup);
	}

	@Override
	public void onResume() {
		super.onResume();
		sendAccountListRequest(true);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			showOperateDialog();
			break;
		default:
			break;
		}

	}

	public void showOperateDialog() {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.water_operate, null);
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layout);
		dialog.getWindow().setWindowAnimations(R.style.mystyle);
		LinearLayout add = (LinearLayout) layout.findViewById(R.id.water_add);
		LinearLayout edit = (LinearLayout) layout.findViewById(R.id.water_edit);
		LinearLayout delte = (LinearLayout) layout
				.findViewById(R.id.water_delete);
		LinearLayout cel = (LinearLayout) layout
				.findViewById(R.id.water_cancel);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				switch (v.getId()) {
				case R.id.water_add:
					Intent intent = new Intent(NewWaterListActivity.this,
							NewWaterBindActivity.class);
					intent.putExtra("water_oper", "water_add");
					intent.putExtra("familyid", familyId);
					startActivity(intent);
					dialog.dismiss();
					break;
				case R.id.water_edit:
					if (adapter == null)
						return;
					adapter.setMode(1);
					dialog.dismiss();
					break;
				case R.id.water_cancel:
					if (adapter == null)
						return;
					adapter.setMode(0);
					dialog.dismiss();
					break;
				case R.id.water_delete:
					if (adapter == null)
						return;
					adapter.setMode(2);
					dialog.dismiss();
					break;

				default:
					break;
				}
			}

		};
		add.setOnClickListener(listener);
		edit.setOnClickListener(listener);
		cel.setOnClickListener(listener);
		delte.setOnClickListener(listener);

		dialog.show();
	}

	@Override
	public void onPostHandle(int id, Object result, boolean success, int code) {
		super.onPostHandle(id, result, success, code);
		if (success) {
			switch (id) {
			case 509:
				setData(result);
				break;
			case 67:
				Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
				sendAccountListRequest(false);
				break;
			default:
				break;
			}
		} else {
			switch (id) {
			case 509:
				if (layoutContent.getVisibility() != View.VISIBLE) {
					finish();
				}
				break;
			case 67:
				Toast.makeText(this, "解绑失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				ReservationUtil.showNetWorkError(this, code);
				break;
			}
		}
		if (mPopupDialog != null && mPopupDialog.isShowing())
			mPopupDialog.dismiss();
	}

	// 一个账户直接进入详情，多个账户显示列表，没有账户进入绑定页面
	private void setData(Object result) {

		list = (WaterAccountList) result;
		accounts = list.getDetails();
		int size;
		size = accounts.size();
		List<String> accounts_list = new ArrayList<String>();
		for (int i = 0; i < accounts.size(); i++) {
			accounts_list.add(accounts.get(i).getAccount());
		}
		IpApplication.getInstance().setAccounts(accounts_list, "water_accounts");
		if (size == 1) {
			WaterInfo info = accounts.get(0);
			Intent intent = new Intent(this, NewWaterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("familyid", familyId);
			intent.putExtra("info", info);
			startActivity(intent);
			this.finish();
		} else if (size > 1) {
			layoutContent.setVisibility(View.VISIBLE);
			adapter = new WaterAdapter(this, http, accounts, familyId);
			accountList.setAdapter(adapter);

		} else {
			Intent intent = new Intent(this, NewWaterBindActivity.class);
			intent.putExtra("familyid", familyId);
			startActivity(intent);
			this.finish();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PortalInfoUtils.setEnabled(true);
	}
}
