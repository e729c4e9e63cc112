/*
 * Lets the user bind a driving licence by entering its number and file number. The form sends
 * encrypted request 134 with those fields, the fixed currDate and PAGE_SIZE, and the checkbox
 * state from isRemindAccount. The "type" extra decides layout and navigation: "0" hides the
 * register area and makes both exits open LicenseListActivity, while "1" shows the register
 * button. On success the message is toasted and the page closes, and on failure only the message
 * is toasted. onActivityResult handles request code 7776 by showing a success or failure dialog.
 */
package com.ixlavik.intelligenceportal.activity.my.license;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.RegisterSuccessDialog;

import java.util.HashMap;
import java.util.Map;

public class BindLicenseActivity extends BaseActivity implements
		View.OnClickListener {
	private RequestSender http;

	private Button btnBind, btn_register;
	private ImageButton img_select;
	private RelativeLayout btnBack;
	private EditText edtLicenseNumber,edtFileNumber;
	/**
	 * isRemindAccount holds "1" or "0" and is sent as isBand. It starts at "1" and each img_select
	 * tap flips it.
	 */
	private String isRemindAccount, type;
	private TextView textTitle, txt_one, txt_two, txt_three;
	private LinearLayout linear_register;
	private Intent intent;

	/**
	 * Fixed values sent with every bind request; LicenseListActivity declares the same pair.
	 */
	private final String currDate = "2199-12-31 00:00:00";
	private final int PAGE_SIZE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bindlicense);

		intent = getIntent();
		type = intent.getStringExtra("type");
		// 获取传过来的type值
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		txt_one = (TextView) findViewById(R.id.txt_one);
		txt_two = (TextView) findViewById(R.id.txt_two);
		txt_three = (TextView) findViewById(R.id.txt_three);
		img_select = (ImageButton) findViewById(R.id.img_select);
		btnBind = (Button) findViewById(R.id.btn_search);
		btn_register = (Button) findViewById(R.id.btn_register);
		linear_register = (LinearLayout) findViewById(R.id.linear_register);
		// Any other type, including a missing extra, leaves the register views as the layout
		// declares them.
		if ("0".equals(type)) {
			linear_register.setVisibility(View.GONE);
			btn_register.setVisibility(View.GONE);
		} else if ("1".equals(type)) {
			linear_register.setVisibility(View.VISIBLE);
			btn_register.setVisibility(View.VISIBLE);
			btn_register.setText("去实名认证");
		}

		edtLicenseNumber = (EditText) findViewById(R.id.bind_driverlicensenum);// 驾驶证号
		edtFileNumber = (EditText) findViewById(R.id.bind_filenumber);// 档案编号
		textTitle.setText("驾照查询");
		textTitle.setTextColor(getResources().getColor(R.color.color_new_my));
		isRemindAccount = "1";

		txt_one.setText("1.自动获取与本人相关的驾照信息");
		txt_two.setText("2.添加多个驾照信息");
		txt_three.setVisibility(View.GONE);
		http = new RequestSender(this, mHandler, this);

		setListener();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		img_select.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	private void sendBindRequest() {
		String driverLicenseIdString = edtLicenseNumber.getText().toString();
		String fileNumberString = edtFileNumber.getText().toString();
		// Both fields are required, and an empty one shows a prompt with no request sent. Only the
		// length is checked, so input made only of spaces passes.
		if(driverLicenseIdString.length()==0){
			Toast.makeText(BindLicenseActivity.this, "请输入驾驶证号", Toast.LENGTH_SHORT)
			.show();
			return;
		}
		if(fileNumberString.length()==0){
			Toast.makeText(BindLicenseActivity.this, "请输入档案编号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("currDate", currDate);
		args.put("currNum", PAGE_SIZE);
		args.put("isBand", isRemindAccount);
		args.put("dLicenseId",driverLicenseIdString);
		args.put("fileNumber", fileNumberString);
		
		// The dialog is shown only after validation passes, so a rejected form never leaves it
		// open.
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		http.sendEncryptedRequest(134, args);
	}

	@Override
	public void onPostHandle(int requestId, Object data, boolean success,
			int action, String errorMsg) {
		super.onPostHandle(requestId, data, success, action, errorMsg);

		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			switch (requestId) {
			case 134: // 绑定驾照

				// On success the errorMsg text is still toasted, then the page finishes.
				Toast.makeText(BindLicenseActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			}
		} else {
			// A failure of any request id toasts the message and keeps the form open for another
			// try.
			Toast.makeText(BindLicenseActivity.this, errorMsg,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// With type "0", the list page is started after the back handling, the same as the
		// title-bar button does.
		super.onBackPressed();
		if ("0".equals(type)) {
			Intent intent = new Intent(BindLicenseActivity.this,
					LicenseListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return with no Intent is ignored, so no dialog appears.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 7776:
			String registerSuccess = data.getStringExtra("isSuccess");
			// Any value other than the string "true", including a missing extra, takes the failure
			// dialog. The last showTips argument tells which case it is.
			if ("true".equals(registerSuccess)) {
				RegisterSuccessDialog dialog = new RegisterSuccessDialog(this);
				String title = "认证提示";
				String success = "认证成功！";
				String registerSuccessTips = getResources().getString(R.string.register_success_tips);
				dialog.showTips(title, success, registerSuccessTips,true);
			}else{
				RegisterSuccessDialog dialog = new RegisterSuccessDialog(this);
				String title = "认证提示";
				String success = "认证失败了";
				String registerSuccessTips = getResources().getString(R.string.register_success_tips);
				dialog.showTips(title, success, registerSuccessTips,false);
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_left:
			// finish is called first; then, for type "0", the list page is started.
			finish();
			if ("0".equals(type)) {
				intent = new Intent(BindLicenseActivity.this,
						LicenseListActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.img_select:
			// Flips the flag and swaps the checkbox drawable to match the new value.
			if ("1".equals(isRemindAccount)) {
				isRemindAccount = "0";
				img_select.setBackgroundResource(R.drawable.checkbox_01);

			} else {
				isRemindAccount = "1";
				img_select.setBackgroundResource(R.drawable.checkbox);
			}
			break;

		case R.id.btn_search:
			sendBindRequest();
			break;
		}
	}
}
