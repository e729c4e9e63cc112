/*
 * Acts as a pass-through screen for utility fee queries. The Identifying extra picks electricity,
 * water or gas, sets the title and sends that service's request; any other value finishes the
 * screen at once. The reply reaches onPostHandle, which passes the result to the matching set*Data
 * method by request code. Each of those keeps the latest entity in a field. Once a network result
 * or a stored fallback is available, it records the account list on the application, opens the
 * bind, single-account or list screen, and finishes this activity.
 */
package com.ixlavik.intelligenceportal_demo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterListActivity;
import com.ixlavik.intelligenceportal.model.family.FeeEntity;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMain;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo;
import com.ixlavik.intelligenceportal.model.my.main.GasListMain;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitActivity extends BaseActivity {
	public final static String Identifying = "Identifying";
	public final static String Identifying_DF = "df";
	public final static String Identifying_SF = "sf";
	public final static String Identifying_RQ = "rq";
	private String serviceType;
	private Intent intent;
	private TextView titleView;
	private RequestSender requestHelper;
	private PowerMain electricData;
	private WaterAccountList waterData;
	private GasListMain gasData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transit_xml);
		titleView = (TextView) findViewById(R.id.text_title);
		intent = this.getIntent();
		// serviceType is read once here, and sendRequest uses it again to pick the request code.
		serviceType = intent.getStringExtra(Identifying);
		requestHelper = new RequestSender(this, mHandler, this);
		if (Identifying_DF.equals(serviceType)) {
			titleView.setText("电费查询");
			sendRequest();
		} else if (Identifying_SF.equals(serviceType)) {
			titleView.setText("水费查询");
			sendRequest();
		} else if (Identifying_RQ.equals(serviceType)) {
			titleView.setText("燃气费查询");
			sendRequest();
		} else {
			// An unknown or missing type closes the screen. The status bar update below still
			// runs, because finish does not stop this method.
			finish();
		}
		updateStatusBar(findViewById(R.id.layout),
				getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	private void sendRequest() {
		// The loading dialog from BaseActivity is shown only if it exists and is not already
		// showing.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		// The request carries an empty parameter map, so the code alone selects the query.
		// onPostHandle switches on the same codes.
		Map<String, String> params = new HashMap<String, String>();
		if (Identifying_DF.equals(serviceType)) {
			requestHelper.sendRequest(2927, params, true);
		} else if (Identifying_SF.equals(serviceType)) {
			requestHelper.sendRequest(509, params, true);
		} else if (Identifying_RQ.equals(serviceType)) {
			requestHelper.sendRequest(2943, params, true);
		}
	}

	@Override
	public void onPostHandle(int messageType, Object data, boolean dataFromNet,
			int requestType) {
		super.onPostHandle(messageType, data, dataFromNet, requestType);
		// A network reply passes its data on. Any other outcome passes null, so the handler falls
		// back on whatever entity it already stored.
		if (dataFromNet) {
			switch (messageType) {
			case 2927:
				setElecData(data);
				break;
			case 509:
				setWaterData(data);
				break;
			case 2943:
				setGasData(data);
				break;
			}
		} else {
			switch (messageType) {
			case 2927:
				setElecData(null);
				break;
			case 509:
				setWaterData(null);
				break;
			case 2943:
				setGasData(null);
				break;
			}
		}
	}

	public void setElecData(Object data) {
		// With no new data and nothing stored, the screen closes. The else branch below then
		// finishes again and returns before any routing.
		if (null == data && null == electricData) {
			finish();
		}
		if (null != data) {
			PowerMain powerEntity = (PowerMain) data;
			// An entity that is not from the network is only kept as a fallback. Routing waits for
			// the network reply, or for a null result that reuses the stored entity.
			if (!powerEntity.isDataFromNet()) {
				this.electricData = powerEntity;
				return;
			}
			this.electricData = powerEntity;
		} else {
			if (null == electricData) {
				finish();
				return;
			}
		}
		// totalCount picks the target. 0 opens the bind screen with an empty account list. 1 opens
		// the detail screen and records that account's zhh as the only account. 2 or more opens
		// the list screen without updating accounts.
		int size = this.electricData.getTotalCount();
		PortalInfoUtils.setEnabled(true);
		if (0 == size) {// 未绑定表足
			List<String> accounts = new ArrayList<String>();
			IpApplication.getInstance().setAccounts(accounts, "elec_accounts");
			Intent electricBindIntent = new Intent(this,
					ElectricBindActivity.class);
			startActivity(electricBindIntent);
		} else if (1 == size) {// 绑定一个表足
			Intent intent1 = new Intent(this, ElectricActivity.class);
			String zhh = this.electricData.getZhh();
			List<String> accounts = new ArrayList<String>();
			accounts.add(zhh);
			IpApplication.getInstance().setAccounts(accounts, "elec_accounts");
			intent1.putExtra("zhh", zhh);
			startActivity(intent1);
		} else {// 绑定多个表足
			Intent electricListIntent = new Intent(this,
					ElectricListActivity.class);
			startActivity(electricListIntent);
		}
		// This activity finishes after launching the next screen, so it does not stay in the back
		// stack.
		finish();
	}

	public void setWaterData(Object data) {
		if (null == data && null == waterData) {
			finish();
		}
		if (null != data) {
			WaterAccountList waterEntity = (WaterAccountList) data;
			if (!waterEntity.isDataFromNet()) {
				this.waterData = waterEntity;
				return;
			}
			this.waterData = waterEntity;
		} else {
			if (null == waterData) {
				finish();
				return;
			}
		}
		// If the details list is null, nothing is launched and the screen simply finishes.
		if (null != waterData && null != waterData.getDetails()) {
			List<String> accounts = new ArrayList<String>();
			// Every account number is recorded under water_accounts before routing, whatever the
			// list size.
			for (int i = 0; i < waterData.getDetails().size(); i++) {
				accounts.add(waterData.getDetails().get(i).getAccount());
			}
			IpApplication.getInstance().setAccounts(accounts, "water_accounts");
			// Exactly one account opens its detail screen with that WaterInfo. Several accounts
			// open the list, and an empty list opens the bind screen. Each target receives the
			// family id.
			if (waterData.getDetails().size() == 1) {
				WaterInfo info = waterData.getDetails().get(0);
				Intent intent = new Intent(this, NewWaterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("familyid", waterData.getFamilyId());
				intent.putExtra("info", info);
				startActivity(intent);
			} else if (waterData.getDetails().size() > 1) {
				Intent intent = new Intent(this, NewWaterListActivity.class);
				intent.putExtra("familyid", waterData.getFamilyId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NewWaterBindActivity.class);
				intent.putExtra("familyid", waterData.getFamilyId());
				startActivity(intent);
			}
		}
		finish();
	}

	public void setGasData(Object data) {
		if (null == data && null == gasData) {
			finish();
		}
		if (null != data) {
			GasListMain gasEntity = (GasListMain) data;
			if (!gasEntity.isDataFromNet()) {
				this.gasData = gasEntity;
				return;
			}
			this.gasData = gasEntity;
		} else {
			if (null == gasData) {
				finish();
				return;
			}
		}
		if (null != gasData && null != gasData.getGasFeeList()) {
			List<String> accounts = new ArrayList<String>();
			for (int i = 0; i < gasData.getGasFeeList().size(); i++) {
				accounts.add(gasData.getGasFeeList().get(i).getAccount());
			}
			IpApplication.getInstance().setAccounts(accounts, "gas_accounts");
			// Gas has no single-account screen: one or more accounts open the list, and none opens
			// the bind screen.
			if (gasData.getGasFeeList().size() > 0) {
				Intent intent = new Intent(this, NewGasListActivity.class);
				intent.putExtra("familyid", gasData.getFamilyId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, NewGasBindActivity.class);
				intent.putExtra("familyid", gasData.getFamilyId());
				startActivity(intent);
			}
		}
		finish();
	}
}
