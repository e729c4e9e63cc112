/*
 * Lets the user change the phone number on a reservation member passed in through the launching
 * Intent, and send that change to the server. onCreate reads the member and fills the screen; the
 * phone field's listeners switch the clear and check icons; Save validates the phone, then sends
 * an encrypted request. onPostHandle either closes the screen or, when the server reports
 * returnFlag "2", offers a popup that opens ReservationCheckAccountActivity. When that activity
 * returns OK, the member it sends back replaces memberEntity and the same request is sent again.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 修改预约账号
 */
public class ReservationModifyMemberActivity extends BaseActivity implements
		OnClickListener {

	private RelativeLayout btn_left;

	private TextView textName, textSfz;
	private EditText editPhone;
	private ImageView imgPhoneCheck, imgPhoneClear;

	private Button btnSave;

	/**
	 * Filled from the "ReservationMemberEntity_key" extra; supplies the name, ID number, account
	 * and password, and is replaced after a successful relink.
	 */
	private ReservationMemberEntity memberEntity;
	
	//弹出框
	private PopupWindow popAccoutConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_modify_member);
		// Must run before initRes, which reads the name, ID number and phone from this entity.
		memberEntity = (ReservationMemberEntity) getIntent()
				.getSerializableExtra("ReservationMemberEntity_key");
		initRes();
		updateStatusBar(findViewById(R.id.linear), getResources().getColor(
				R.color.titlebar_bgcolor), true);
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);

		textName = (TextView) findViewById(R.id.textName);
		textSfz = (TextView) findViewById(R.id.textSfz);
		editPhone = (EditText) findViewById(R.id.editPhone);
		imgPhoneClear = (ImageView) findViewById(R.id.imgPhoneClear);
		imgPhoneCheck = (ImageView) findViewById(R.id.imgPhoneCheck);
		btnSave = (Button) findViewById(R.id.btnSave);

		btn_left.setOnClickListener(this);
		imgPhoneClear.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		textName.setText(memberEntity.getName());
		textSfz.setText(memberEntity.getIdnumber());

		editPhone.setText(memberEntity.getPhone());
		// Puts the cursor after the prefilled number.
		editPhone.setSelection(memberEntity.getPhone().length());

		// Starts visible because the field is prefilled; the text watcher hides it again once the
		// field becomes empty.
		imgPhoneClear.setVisibility(View.VISIBLE);

		// 输入框的操作
		editOperation();

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.imgPhoneClear:
			// Emptying the text fires onTextChanged, which hides this clear icon.
			editPhone.setText(null);
			break;
		case R.id.btnSave:
			// The request goes out only when checkInput passes; otherwise checkInput has already
			// shown a toast.
			if (checkInput()) {
				sendCallReservationForModify();
			}
			break;
		default:
			break;
		}
	}

	private void editOperation() {
		getResources();

		editPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field holds at least one character.
				if (editPhone.getText().toString() == null
						|| "".equals(editPhone.getText().toString())) {
					imgPhoneClear.setVisibility(View.GONE);
				} else {
					imgPhoneClear.setVisibility(View.VISIBLE);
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

		editPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Tracker.onFocusChange(v, hasFocus);
				// While the field has focus the check icon is hidden; on losing focus the clear
				// icon is hidden and the check icon shows the false or true image from
				// InputValidator.isPhoneNumber.
				if (hasFocus) {
					imgPhoneCheck.setVisibility(View.GONE);
					if (editPhone.getText().toString() == null
							|| "".equals(editPhone.getText().toString())) {
						imgPhoneClear.setVisibility(View.GONE);
					} else {
						imgPhoneClear.setVisibility(View.VISIBLE);
					}
				}
				if (!hasFocus) {
					imgPhoneClear.setVisibility(View.GONE);
					if (!InputValidator.isPhoneNumber(editPhone.getText().toString())) {
						imgPhoneCheck.setVisibility(View.VISIBLE);
						imgPhoneCheck
								.setBackgroundResource(R.drawable.res_add_false);
					} else {
						imgPhoneCheck.setVisibility(View.VISIBLE);
						imgPhoneCheck
								.setBackgroundResource(R.drawable.res_add_true);
					}
				}
			}
		});
	}

	/**
	 * @功能描述: 向服务器发送修改的请求
	 */
	private void sendCallReservationForModify() {

		// The dialog is dismissed at the end of onPostHandle, whether the request succeeds or
		// fails.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		RequestSender requestSender = new RequestSender(this, mHandler, this);
		Map<String, String> params = new HashMap<String, String>();
		// Account and password come from memberEntity, so after a relink they are the values from
		// the returned member; the phone is always read fresh from the field.
		params.put("yuyueAccount", memberEntity.getYuyueAccount());
		// 密码
		params.put("password", memberEntity.getPassword());
		// 预约人手机号
		params.put("phone", editPhone.getText().toString());
		// onPostHandle matches this same command id, 2822.
		requestSender.sendEncryptedRequest(2822, params);
	}

	@Override
	public void onPostHandle(int commandId, Object obj, boolean isSuccess,
			int respCode, String respDesc) {
		super.onPostHandle(commandId, obj, isSuccess, respCode);
		if (isSuccess) {
			if (commandId == 2822) {
				JSONObject jsonObject = (JSONObject) obj;
				String returnFlag = jsonObject
						.optString("returnFlag");
				// Only flag "2" keeps the screen open; any other value finishes, including a
				// missing key, for which optString returns "".
				if("2".equals(returnFlag)){
					popAccoutConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(this,
							"你关联的12320账号不正确，请重新关联", "去关联", "取消",
							new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Tracker.onClick(v);
									Intent intent = new Intent(ReservationModifyMemberActivity.this,
											ReservationCheckAccountActivity.class);
									intent.putExtra("member", memberEntity);
									// Request code 0 is the one onActivityResult checks before
									// resending.
									startActivityForResult(intent, 0);
									popAccoutConfirm.dismiss();
								}
							}, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Tracker.onClick(v);
									popAccoutConfirm.dismiss();
								}
							});
					popAccoutConfirm.showAtLocation((View) findViewById(R.id.linear), 
							Gravity.CENTER, 0, 0);
				}else{				
					this.finish();
				}
			}
		} else {
			// Failures with an empty description show no toast.
			if(!"".equals(respDesc)){
				Toast.makeText(this, respDesc, Toast.LENGTH_LONG).show();
			}
		}	
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
	}

	/**
	 * @功能描述: 检查输入框内容时候合法
	 */
	private boolean checkInput() {
		boolean bCheckSuccess = false;
		// Emptiness is checked first, so a blank field gets its own message instead of the format
		// message.
		if (!InputValidator.hasText(editPhone)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if (!InputValidator.isPhoneNumber(editPhone.getText().toString())) {
			Toast.makeText(this, "手机号码输入格式不正确", Toast.LENGTH_LONG).show();
		} else {
			bCheckSuccess = true;
		}
		return bCheckSuccess;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//重新关联账号返回
		if(resultCode == Activity.RESULT_OK && requestCode == 0) {
			
			memberEntity = (ReservationMemberEntity)data
					.getSerializableExtra("member");
			
			sendCallReservationForModify();
		}
	}

}
