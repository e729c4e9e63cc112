/*
 * Collects a phone number and an ID-card number, validates both, and submits them as an encrypted
 * request with id 2619. onClick drives the flow: the commit button runs checkInput, and only a
 * true result leads to sendForActivation, which shows the shared popup dialog before sending. The
 * reply comes back through onPostHandle, which hides that dialog. On success it shows a toast and
 * closes the screen; on failure it shows the server's error message as a toast if that message is
 * non-empty.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InputValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:推荐好友界面     RecomFriendActivity
 */
public class SettingRecomFriendActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题栏的返回按钮
	private RelativeLayout btn_left;
	// 标题栏的标题文字
	private TextView titleName;
	// 手机号输入框
	private EditText edit_phone;
	// 身份证号输入框
	private EditText edit_sfz;
	// 提交按钮
	private Button btn_commit;

	// 网络请求的管理类
	private RequestSender httpManage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_recomfriend);
		// 初始化请求管理类
		httpManage = new RequestSender(this, this.mHandler,
                this);
		// 初始化UI
		initRes();

		// Tints the status bar behind the root layout with the title-bar colour, after
		// setContentView so that findViewById can find the layout.
		updateStatusBar(findViewById(R.id.layout),
				getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	/**
	 * 初始化UI
	 */
	private void initRes() {
		// 标题栏的返回按钮
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		// 标题栏标题文字
		titleName = (TextView) findViewById(R.id.text_title);
		// 手机号输入框
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		// 身份证号输入框
		edit_sfz = (EditText) findViewById(R.id.edit_sfz);
		// 提交按钮
		btn_commit = (Button) findViewById(R.id.btn_commit);

		titleName.setText("推荐好友");
		btn_left.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reports every click to the analytics tracker before the view id is dispatched.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commit:
			// 验证输入项
			boolean checkInput = checkInput();
			// 根据输入项的验证结果来判断是否有必要发送推荐好友请求
			if (checkInput) {
				// The request is sent only when every check passed; a failed check has already
				// shown its own toast.
				sendForActivation();
			}
			break;

		case R.id.btn_left:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证输入项
	 * 
	 * @return boolean 类型。true 是输入有效的，false是输入无效的
	 */
	private boolean checkInput() {
		// 是否输入了手机号
		boolean hasGetsurePassword = InputValidator.hasText(edit_phone);
		// 验证结果
		boolean inputValid = false;
		// 手机号是否已输入
		boolean phoneEntered;
		// 如果没有输入手机号
		if (!hasGetsurePassword) {
			// 提示用户输入手机号码
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			// The empty-phone toast does not stop the checks below, so a single tap can show more
			// than one toast.
			phoneEntered = false;
		} else {
			phoneEntered = true;
		}
		// 是否输入了身份证号
		boolean hasGetsurePassword1 = InputValidator.hasText(edit_sfz);
		// 如果没有输入身份证号码
		if (!hasGetsurePassword1) {
			// 提示用户输入身份证号
			Toast.makeText(this, "请输入身份证号", Toast.LENGTH_LONG).show();
		} else if (!InputValidator.isValidPhone(edit_phone
				.getText().toString())) {
			// 提示用户手机号格式输入有格式错误
			Toast.makeText(this, "手机号码输入格式不正确", Toast.LENGTH_LONG)
					.show();
		} else if (!InputValidator.isValidIdCard(edit_sfz
				.getText().toString())) {
			// 提示用户身份证号码输入有格式错误
			Toast.makeText(this, "身份证号格式不正确",
					Toast.LENGTH_LONG).show();
		} else {
			// 其余验证都通过时，结果取决于是否输入了手机号
			inputValid = phoneEntered;
		}
		// True only when both fields have text and both pass their format checks; for example, a
		// valid ID card with an empty phone still returns false because phoneEntered is false.
		return inputValid;
	}

	/**
	 * 请求推荐好友服务
	 */
	private void sendForActivation() {
		// 如果弹出提示框不为空并且是非显示状态，显示提示框
		if (this.mPopupDialog != null && !this.mPopupDialog.isShowing()) {
			// Skipped when the dialog is already showing, so repeated taps do not show it twice;
			// onPostHandle dismisses it.
			this.mPopupDialog.show();
		}
		// 构造请求的请求参数
		Map<String, String> params = new HashMap<String, String>();
		// 身份证号码
		params.put("idNumber",
				InputValidator.encryptIdNumber(edit_sfz.getText().toString()));
		// 手机号
		params.put("phone", edit_phone.getText().toString());
		// 发起推荐好友服务请求
		this.httpManage.sendEncryptedRequest(2619, params);
	}

	/**
	 * 处理接口返回结果
	 * */
	@Override
	public void onPostHandle(int requestid, Object response, boolean status,
			int errorCode, String errorMsg) {
		// The base class sees the response first, then the dialog opened in sendForActivation is
		// closed whether the request succeeded or not.
		super.onPostHandle(requestid, response, status, errorCode, errorMsg);
		if (this.mPopupDialog != null && this.mPopupDialog.isShowing()) {
			this.mPopupDialog.dismiss();
		}
		// 请求结果为成功
		if (status) {
			// 根据请求id进行业务处理
			switch (requestid) {
			// 2619 matches the id passed to sendEncryptedRequest; a success for any other id is
			// ignored.
			case 2619:
				Toast.makeText(this, "推荐成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		} else { // 请求失败
			// A null or empty message produces no toast, so the only visible effect of such a
			// failure is the dialog closing.
			if (errorMsg != null
					&& !"".equals(errorMsg)) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

}
