/*
 * Binds an electricity account to the logged-in user, then polls until the server reports the
 * outcome. Pressing the bind button sends request 2920. Its success reply stores zhh, busitime and
 * busiid, resets bindTime and calls requestBindStatus, which sends 2936 one second later. Each
 * 2936 reply either schedules the next poll, closes the page on failure or after
 * BIND_ELEC_TIMEOUT, or on success fetches the account list (2928) to choose the next page. When
 * opened with a non-empty zhh extra, the page skips the bind request and starts polling at once.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.electric;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerAccount;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerAccountList;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ElectricBindActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Measured from bindTime. A pending or failed status query is polled again only while fewer
	 * than this many milliseconds have passed. With a 1000 ms wait before each query, at most
	 * about thirty queries fit, and fewer when replies are slow.
	 */
	public static final int BIND_ELEC_TIMEOUT = 30000; // 绑定电费轮询超时时间

	// 按钮
	private Button btnBind;
	private RelativeLayout btnLeft;
	private RequestSender http;

	private TextView textAccountNum, textTitle;
	/**
	 * zhh, busitime and busiid identify the bind in progress. They are filled from the intent or
	 * from the 2920 reply and read by every delayed 2936 poll, so they must be set before
	 * requestBindStatus runs.
	 */
	private String zhh = "";
	private String busitime = "";
	private String busiid = "";
	private String status = "";
	// 绑定开始时间
	private long bindTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electric_bind);
		// 内容
		textAccountNum = (TextView) findViewById(R.id.electric_account);
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("帐号绑定");
		// 按钮
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		btnBind = (Button) findViewById(R.id.electric_submit);
		// Replies to requests sent through this sender come back through mHandler into the
		// onPostHandle overloads below.
		http = new RequestSender(this,mHandler);
		// 按钮监听
		btnBind.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		
		bindTime = System.currentTimeMillis();
		// A bind still pending (opened from the account list with its zhh) resumes polling.
		zhh = getIntent().getStringExtra("zhh");
		if (zhh != null && !zhh.equals("")) {
			// 已绑定的状态
			busiid = getIntent().getStringExtra("busiid");
			busitime = getIntent().getStringExtra("busitime");
			status = getIntent().getStringExtra("status");
			textAccountNum.setText(zhh);
			bindTime = System.currentTimeMillis();
			requestBindStatus();
		}
		// Sent on every open, including a resumed poll; its 2938 reply is accepted but not used in
		// onPostHandle.
		sendCompayListRequest();
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			// 点击返回 关闭页面
			finish();
			break;
		// 点击绑定
		case R.id.electric_submit:
			// The account number is read back from the text view; an empty value sends nothing.
			String zhh = textAccountNum.getText().toString();
			if (zhh != null && !zhh.equals("")) {
				requestBind(zhh);// 绑定账号
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Sends request 2920 with the account number and the user's name, phone and ID number from
	 * IpApplication. Polling does not start here but when the success reply reaches the
	 * five-argument onPostHandle.
	 */
	private void requestBind(String zhh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("zhh", zhh);
		params.put("username", IpApplication.getInstance().getUserName());
		params.put("phone", IpApplication.getInstance().getTelPhone());
		params.put("idnumber", IpApplication.getInstance().getIdNumber());
		http.sendEncryptedRequest(2920, params);
		// Shown only when the dialog exists and is not already visible, so repeated calls do not
		// show it twice.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * Each call schedules exactly one 2936 query one second later. The loop continues only because
	 * the reply handler calls this method again, and the Runnable reads zhh, busitime and busiid
	 * when it runs, not when it is posted.
	 */
	private void requestBindStatus() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("zhh", zhh);
				params.put("busitime", busitime);
				params.put("busiid", busiid);
				http.sendEncryptedRequest(2936,
						params);
				if (mPopupDialog != null && !mPopupDialog.isShowing()) {
					mPopupDialog.show();
				}
			}
		}, 1000);
	}

	private void sendCompayListRequest() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "SF");
		http.sendEncryptedRequest(2938, map);
	}

	private void requestPowerAccountList() {
		// A separate sender on the same handler; its 2928 reply is passed to setDataPowerBindList.
		RequestSender requestSender = new RequestSender(this, mHandler);
		Map<String, String> params = new HashMap<String, String>();
		requestSender.sendEncryptedRequest(2928, params);
	}

	@Override
	public void onPostHandle(int responseCode, Object data,
			boolean isSaveSuccess, int code) {
		super.onPostHandle(responseCode, data, isSaveSuccess, code);
		if (isSaveSuccess) {
			switch (responseCode) {
			case 2936:// 查询绑定状态
				// Status "0" means still pending and polls again within the time limit. "1"
				// fetches the account list to pick the next page. "2" and "-1" close the page with
				// the server message or a default text. Any other status does nothing, which also
				// ends polling.
				JSONObject jsonObj = (JSONObject) data;
				String status = jsonObj.optString("status");
				String returnMsg = jsonObj.optString("returnMsg");
				
				if ("0".equals(status)) {
					if(!isDestroyed()){
					// Example: with bindTime at 0 ms, a pending reply at 29500 ms schedules
					// another query, while one at 30200 ms closes the page with the timeout toast.
					long cur = System.currentTimeMillis();
					if(cur-bindTime<BIND_ELEC_TIMEOUT){
						requestBindStatus();
					}else{
						//绑定超时结束本页
						finish();
						Toast.makeText(this, "绑定超时", Toast.LENGTH_SHORT)
						.show();
					}
					}
				} else if ("1".equals(status)) {
					requestPowerAccountList();
					Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(status) || "-1".equals(status)) {
					finish();
					if (!"".equals(returnMsg)) {
						Toast.makeText(this, String.valueOf(returnMsg),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case 2920://绑定返回
				
				break;

			case 2938:// 电费公司信息，暂时不处理

				break;
			case 2928:
				setDataPowerBindList(data);
				break;

			default:
				break;
			}
		} else {
			switch (responseCode) {
			case 2936://查询绑定失败
				// A failed status query is retried in the same way as status "0" until the time
				// limit.
				// Avoids posting another poll once the page is gone.
				if (isDestroyed()) {
					break;
				}
				long cur = System.currentTimeMillis();
				if(cur-bindTime<BIND_ELEC_TIMEOUT){
					requestBindStatus();
				}else{
					//绑定超时结束本页
					finish();
					Toast.makeText(this, "绑定超时", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			
			default:
				// For other failed requests, only code -10001 shows a network error; any other
				// code shows nothing here.
				switch (code) {
				case -10001:
					ReservationUtil.showNetWorkError(this, code);
					break;
				}
				break;
			}
		}
	}

	@Override
	public void onPostHandle(int responseCode, Object data,
			boolean isSaveSuccess, int code, String errorMsg) {
		super.onPostHandle(responseCode, data, isSaveSuccess, code, errorMsg);
		if(isSaveSuccess){
			switch (responseCode) {
			case 2920:
				JSONObject jsonObj = (JSONObject) data;
				// Stores the identifiers returned for this bind, restarts the timeout window from
				// now and begins polling. A field missing from the reply becomes an empty string
				// through optString.
				zhh = jsonObj.optString("zhh");
				busitime = jsonObj.optString("busitime");
				busiid = jsonObj.optString("busiid");
				bindTime = System.currentTimeMillis();
				requestBindStatus();
				break;
	
			default:
				break;
			}
		}else{
			switch (responseCode) {
			case 2920:
				// A failed bind request closes the wait dialog because no polling follows. The
				// error message is shown if its string form is non-empty, otherwise a default
				// failure text.
				if (mPopupDialog != null && mPopupDialog.isShowing()) {
					mPopupDialog.dismiss();
				}
				
				switch (code) {
				case -10001:
					ReservationUtil.showNetWorkError(this, code);
					break;
				default:
					if (!"".equals(String.valueOf(errorMsg))) {
						Toast.makeText(this, String.valueOf(errorMsg),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses the next page by the number of bound accounts. None shows a failure toast and keeps
	 * this page. Exactly one opens ElectricActivity for that account. More than one opens
	 * ElectricListActivity. Both navigations close this page.
	 */
	private void setDataPowerBindList(Object data) {
		PowerAccountList mPowerBingList = (PowerAccountList) data;
		List<PowerAccount> powerBingList = mPowerBingList.getPowerBingList();
		// 绑定页面会根据返回值做判断
		if (powerBingList.size() == 0) {
			Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
		} else if (powerBingList.size() == 1) {
			String zhh = powerBingList.get(0).getZhh();
			Intent intent = new Intent(this, ElectricActivity.class);
			intent.putExtra("zhh", zhh);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, ElectricListActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
