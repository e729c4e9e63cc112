/*
 * Asks for the password of the reservation member passed in the "member" intent extra, shows that
 * member's name, and sends the member's account with the typed password as an encrypted request
 * tagged 2823. A loading dialog is shown before sending and dismissed in onPostHandle on success
 * and failure alike. On success the returned account and password are written onto the same member
 * object, which goes back to the caller with RESULT_OK before the screen closes; on failure a
 * non-empty error message is toasted and the screen stays open.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约挂号-验证号码
 */
public class ReservationCheckAccountActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btn_left;
	private TextView textName;
	private EditText editPassword;
	private Button btnSave;
	private ImageView imgPasswordClear;

	/**
	 * Set once in onCreate from the "member" extra and read by initRes and the request, so the
	 * extra must be present or member.getName() throws a NullPointerException.
	 */
	private ReservationMemberEntity member;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_check_account);
		member = (ReservationMemberEntity) getIntent().getSerializableExtra("member");
		// initRes reads member, so it must run after the extra is read above.
		initRes();
		updateStatusBar(findViewById(R.id.linear), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	// 初始化
	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		textName = (TextView) findViewById(R.id.textName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		imgPasswordClear = (ImageView) findViewById(R.id.imgPasswordClear);
		btnSave = (Button) findViewById(R.id.btnSave);

		btn_left.setOnClickListener(this);
		imgPasswordClear.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		textName.setText(member.getName());
		editOperation();
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnSave:
			// When the password is empty nothing is sent and the keyboard stays up; checkInput has
			// already shown the toast.
			if (checkInput()) {
				sendCreateReservationCheck(editPassword.getText().toString());
				KeyboardUtil.hideKeyboard(this);
			}
			break;
		case R.id.imgPasswordClear:
			editPassword.setText(null);
			break;

		default:
			break;
		}

	}
	
	/**
	 * 增加密码输入框内容的变化侦听器
	 */
	private void editOperation() {
		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon only while the field holds at least one character, e.g.
				// typing "a" shows it, and tapping the icon hides it again because setText(null)
				// fires this watcher with empty text.
				if (editPassword.getText().toString() != null && !"".equals(editPassword.getText().toString())) {
					imgPasswordClear.setVisibility(View.VISIBLE);
				} else {
					imgPasswordClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 检查输入合法性
	 */
	private boolean checkInput() {
		if (!InputValidator.hasText(editPassword)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 发送身份验证请求
	 */
	private void sendCreateReservationCheck(String password) {
		// The base-class dialog may be null, and show is skipped while it is already visible.
		if (null != mPopupDialog) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}
		RequestSender request = new RequestSender(this, mHandler, this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("yuyueAccount", member.getYuyueAccount());
		params.put("password", password);
		// Tag 2823 comes back in onPostHandle, which uses it to pick out this response.
		request.sendEncryptedRequest(2823, params);
	}

	@Override
	public void onPostHandle(int tag, Object obj, boolean isSuccess, int errorCode, String errorMsg) {
		super.onPostHandle(tag, obj, isSuccess, errorCode);
		if (isSuccess) {
			if (tag == 2823) {
				JSONObject json = (JSONObject) obj;
				String code = json.optString("yuyueAccount");
				String pass = json.optString("password");
				
				// The instance taken from the intent is updated and returned, so the caller gets
				// the values from the server response rather than what was typed.
				member.setYuyueAccount(code);
				member.setPassword(pass);
				Intent i= new Intent();
				i.putExtra("member", member);
				setResult(RESULT_OK,i);
				finish();
			}
		}else {
			// An empty error message shows no toast.
			if(!"".equals(errorMsg)){
			    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
		// Runs for success and failure; on success finish has already been requested, but the
		// dialog is still dismissed here.
		if (null != mPopupDialog) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}
	}
}
