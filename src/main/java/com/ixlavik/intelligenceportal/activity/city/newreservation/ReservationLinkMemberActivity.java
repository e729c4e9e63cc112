/*
 * Links a reservation account to a person whose name, ID number and phone arrive as intent extras.
 * The user types an account name and password; each field's clear icon shows only while it has
 * text. Save runs checkInput, and if both fields are filled, sendCallReservationForAdd shows the
 * loading dialog and sends encrypted request 2803 with the typed values and the intent values.
 * onPostHandle closes the screen with RESULT_OK when the reply's returnFlag is not "1", shows a
 * tip with errorMsg on failure, and always dismisses the dialog.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加人员信息页面
 */
public class ReservationLinkMemberActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout btn_left;
	private EditText editName;
	private ImageView imgNameClear;
	private EditText editPassword;
	private ImageView imgPasswordClear;
	private Button btnSave;
	
	/**
	 * These three come from the Intent_NAME, Intent_IDNUMBER and Intent_PHONE extras and are null
	 * if the caller left them out; they are sent unchanged with request 2803.
	 */
	private String intentName;
	private String intentIdNumber;
	private String intentPhone;
	
	/**
	 * Holds the tip window last created so its own button listener can dismiss it.
	 */
	private PopupWindow pop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_link_member);
		Intent intent = getIntent();
		intentName = intent.getStringExtra("Intent_NAME");
		intentIdNumber = intent.getStringExtra("Intent_IDNUMBER");
		intentPhone = intent.getStringExtra("Intent_PHONE");
		initRes();
		
		updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor) , true);
	}

	private void initRes(){
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		editName = (EditText) findViewById(R.id.editName);
		imgNameClear = (ImageView) findViewById(R.id.imgNameClear);
		editPassword = (EditText) findViewById(R.id.editPassword);
		imgPasswordClear = (ImageView) findViewById(R.id.imgPasswordClear);
		btnSave = (Button) findViewById(R.id.btnSave);
		btn_left.setOnClickListener(this);
		imgNameClear.setOnClickListener(this);
		imgPasswordClear.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// Attaches the text watchers that toggle the two clear icons.
		editOperation();
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		
		case R.id.btn_left:
			finish();
			break;
		case R.id.imgNameClear:
			// Clearing the text also fires the watcher, which hides the clear icon because the
			// field is now empty.
			editName.setText(null);
			break;
		case R.id.imgPasswordClear:
			editPassword.setText(null);
			break;
		case R.id.btnSave:
			// The request is sent only when both fields are filled; the keyboard is hidden after
			// sending.
			if (checkInput()) {
				sendCallReservationForAdd(editName.getText().toString(),editPassword.getText().toString());
				KeyboardUtil.hideKeyboard(this);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 输入框事件
	 */
	private void editOperation(){
		getResources();
		editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The icon stays visible only while the field has text; deleting the last
				// character leaves "" and hides it.
				if(editName.getText().toString()!=null&&!"".equals(editName.getText().toString())){
					imgNameClear.setVisibility(View.VISIBLE);
				}else{
					imgNameClear.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		editPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(editPassword.getText().toString()!=null&&!"".equals(editPassword.getText().toString())){
					imgPasswordClear.setVisibility(View.VISIBLE);
				}else{
					imgPasswordClear.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}
	
	private boolean checkInput() {
		boolean isInputOk;

		// The name is checked first, so with both fields empty only the account-name tip appears.
		if (!InputValidator.isFilled(editName)) {
			isInputOk = false;
			showTip("请填写12320用户名");
		}else if (!InputValidator.isFilled(editPassword)) {
			isInputOk = false;
			showTip("请填写12320密码");
		} else {
			isInputOk = true;
		}
		return isInputOk;
	}

	
	/**
	 * 网络请求 添加预约人员
	 * @param yuyueAccount
	 * @param password
	 */
	private void sendCallReservationForAdd(String yuyueAccount, String password) {
		// Shown before sending; onPostHandle dismisses it whether the request succeeds or fails.
		if (mPopupDialog != null) {
		if (!mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}
		// A new sender is built on each save; its reply for code 2803 is handled in onPostHandle.
		RequestSender dbManager = new RequestSender(ReservationLinkMemberActivity.this, mHandler,ReservationLinkMemberActivity.this);
		Map<String, Object> params = new HashMap<String, Object>();
			params.put("yuyueAccount", yuyueAccount);
			params.put("password", password);
			params.put("name", intentName);
			params.put("idnumber", intentIdNumber);
			params.put("phone", intentPhone);
			// The nickname is sent with the same value as the name.
			params.put("nick", intentName);
			params.put("isRegistered", "1");
		dbManager.sendEncryptedRequest(2803, params);
		}
	
	
	@Override
	public void onPostHandle(int requestCode, Object response, boolean isOk, int errorCode, String errorMsg) {
		// The superclass gets the four-argument form; errorMsg is handled only in this method.
		super.onPostHandle(requestCode, response, isOk, errorCode);
		 if(isOk){
			switch (requestCode) {
			case 2803://添加预约人员
				JSONObject json = ((JSONObject)response);
				String flag = json.optString("returnFlag");
				// Any flag other than "1" counts as success: an absent key makes optString return
				// "", so the screen closes with RESULT_OK. A flag of "1" leaves the screen open
				// without a message.
				if(!"1".equals(flag)){
					this.setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}else{
			// An empty errorMsg shows no tip.
			if(!"".equals(errorMsg)){
				showTip(errorMsg);
			}
			
		}
		if (mPopupDialog != null) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}
	}
	

	private void showTip(String message) {
		// The tip is centred over R.id.linear, and its confirm button closes it.
		pop = TipPopuWindow.getInstance().TipOnePopuWindow(
				ReservationLinkMemberActivity.this, message, "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						pop.dismiss();
					}
				});
		pop.showAtLocation(
				(View) ReservationLinkMemberActivity.this.findViewById(R.id.linear),
				Gravity.CENTER, 0, 0);
	}
}
