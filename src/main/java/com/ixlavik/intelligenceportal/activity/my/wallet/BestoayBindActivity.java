/*
 * A screen where the user binds a payment account, or opens one and binds it. On creation it reads
 * the phone number, nickname and ID number from application state and shows them, with the ID
 * masked. The bind button sends these values as encrypted request 2948. onPostHandle closes the
 * progress dialog, shows a toast and, on success, moves to BestoayActivity. The tip text carries
 * two clickable segments: one opens a web page, the other asks to confirm a phone call and
 * requests CALL_PHONE before dialing.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定翼支付界面
 * 
 */
public class BestoayBindActivity extends BaseActivity implements
		OnClickListener {

	private RelativeLayout btn_left;
	private Button btnBind;
	private TextView text_title;
	private TextView textBestoayTip;
	private TextView textAccount, textName, textIdNum;
	private TextView text_tips;

	/**
	 * Request 2948 is sent through this sender, and its result is handled by the 2948 branches in
	 * onPostHandle.
	 */
	private RequestSender httpManger;
	private String account, name, IdNum;
	/**
	 * "0" selects bind-only wording and toast. Any other value, including null when the extra is
	 * absent, takes the open-and-bind path in both showData and onPostHandle.
	 */
	private String isOpen;

	private PopupWindow serviceTipWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_bestoaybind);
		httpManger = new RequestSender(this, mHandler, this);
		// The key must match the caller's extra key exactly as spelled here; if it doesn't, isOpen
		// stays null and the open-and-bind path is used.
		isOpen = getIntent().getStringExtra("isopne");
		// initRes must run before showData and showTip, because both write into the views it looks
		// up.
		initRes();
		showData();
		showTip();
	}

	/**
	 * 初试UI控件
	 */
	private void initRes() {
		// ===================== 标题栏 ======================
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		// ===================== 正文 ======================
		textBestoayTip = (TextView) findViewById(R.id.textBestoayTip);
		textAccount = (TextView) findViewById(R.id.textAccount);
		textName = (TextView) findViewById(R.id.textName);
		textIdNum = (TextView) findViewById(R.id.textIdNum);
		btnBind = (Button) findViewById(R.id.btnBind);
		text_tips = (TextView) findViewById(R.id.text_tips);

		text_title.setText("翼支付帐号");
		// /////////////////////////////////listener/////////////////////////////////
		btn_left.setOnClickListener(this);
		btnBind.setOnClickListener(this);
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		if ("0".equals(isOpen)) {
			textBestoayTip.setText(getResources().getString(
					R.string.wallet_bestoay_bind));
			btnBind.setText("绑定");
		} else {
			textBestoayTip.setText(getResources().getString(
					R.string.wallet_bestoay_open));
			btnBind.setText("开通并绑定");
		}
		// These values are read once here and reused by sendAddBandEpay, so the request carries
		// exactly what was shown when the screen was created.
		account = IpApplication.getInstance().getTelPhone();
		name = IpApplication.MY_NICKNAME;
		IdNum = IpApplication.getInstance().getIdNumber();
		textAccount.setText(account);
		textName.setText(name);
		// 身份证号中间部分用*隐藏
		textIdNum.setText(PortalInfoUtils.maskText(IdNum, "*", 3, 13));
	}

	/**
	 * 为提示文字添加颜色和超链接
	 */
	private void showTip() {
		// The tip string must hold at least three "##" markers; with fewer, allStr[3] throws. For
		// example, "Read A##terms##, or B##call##." splits into "Read A", "terms", ", or B",
		// "call", ".". After the markers are removed, the first link spans 6 to 11 and the second
		// spans 17 to 21.
		String tempTip = getResources().getString(R.string.wallet_bind_tip);
		final String tempWeb = getResources().getString(R.string.wallet_web);
		// 以##分段，第2段和第4段为可点击的部分
		String[] allStr = tempTip.split("##");
		// 先去掉##
		SpannableString spanableInfo = new SpannableString(
				tempTip.replace("##", ""));
		// The first clickable segment opens the web view with the wallet_web string as its URL.
		spanableInfo.setSpan(new IntentSpan(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				Intent intent = new Intent(BestoayBindActivity.this,
						WebViewLoadActivity.class);
				intent.putExtra("WEBVIEW_TITLE", "翼支付");
				intent.putExtra("WEBVIEW_URL", tempWeb);
				startActivity(intent);
			}
		}), allStr[0].length(), allStr[0].length() + allStr[1].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The same range is coloured separately, because IntentSpan leaves the paint colour
		// untouched.
		spanableInfo.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.register_fast)), allStr[0].length(), allStr[0]
						.length() + allStr[1].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The second segment's start is the summed length of the first three pieces. Clicking it
		// opens the call confirmation instead of a page.
		spanableInfo.setSpan(new IntentSpan(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				showConfirmDialog(getResources().getString(
						R.string.wallet_tel_tip));
			}
		}), allStr[0].length() + allStr[1].length() + allStr[2].length(),
				allStr[0].length() + allStr[1].length() + allStr[2].length()
						+ allStr[3].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.register_fast)),
				allStr[0].length() + allStr[1].length() + allStr[2].length(),
				allStr[0].length() + allStr[1].length() + allStr[2].length()
						+ allStr[3].length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without a transparent highlight, tapping a link would paint a coloured box behind it.
		text_tips.setHighlightColor(Color.TRANSPARENT);// 点击时的高亮色设为透明
		// LinkMovementMethod is required for the ClickableSpans to receive taps at all.
		text_tips.setMovementMethod(LinkMovementMethod.getInstance());
		text_tips.setText(spanableInfo);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnBind:
			sendAddBandEpay();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交绑定翼支付请求
	 */
	private void sendAddBandEpay() {
		// The progress dialog is shown only if it exists and isn't already visible. onPostHandle
		// dismisses it whatever the result.
		if (null != mPopupDialog && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bandingAccount", account);
		params.put("accountName", name);
		params.put("idnumber", IdNum);
		// The raw isOpen is sent, so a missing extra goes out as null.
		params.put("isOpen", isOpen);
		httpManger
				.sendEncryptedRequest(2948, params);

	}

	@Override
	public void onPostHandle(int requestCode, Object response, boolean isSuc,
			int code, String msg) {
		// The dialog is dismissed before branching, so it closes on success and on failure.
		super.onPostHandle(requestCode, response, isSuc, code, msg);
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (isSuc) {
			switch (requestCode) {
			case 2948:
				if ("0".equals(isOpen)) {
					ToastUtil2.showWideToast(this, "绑定成功", 300);
				} else {
					ToastUtil2.showWideToast(this,
							"翼支付账户创建成功！初始账户密码和支付密码已发送至您的手机，请注意查收！", 500);
				}
				// Finishing after starting BestoayActivity keeps this screen out of the back stack
				// once binding has succeeded.
				Intent tempIntent = new Intent(this, BestoayActivity.class);
				
				startActivity(tempIntent);
				finish();
				break;
			default:
				break;
			}

		} else {
			switch (requestCode) {
			case 2948:
				// A failed 2948 always shows this fixed text and ignores msg. Other failed codes
				// show msg only when it is non-null.
				ToastUtil2.showWideToast(this, "创建失败！\n请稍后再试", 500);
				break;
			default:
				// 所有非成功
				if (null != msg) {
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * span添加动作监听
	 */
	public class IntentSpan extends ClickableSpan {
		/**
		 * The listener is called on every tap of the span. Callers pass a non-null listener.
		 */
		private final OnClickListener listener;

		public IntentSpan(OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	/**
	 * 显示是否确认对话框
	 *
	 *
	 * @param mTitle
	 *            提示内容
	 */
	private void showConfirmDialog(String mTitle) {

		// The window is kept in a field so both button listeners can dismiss it. It is assigned
		// before showAtLocation, so it is set by the time either button is pressed.
		serviceTipWindow = PopupDialogs.getInstance().showTwoButtonDialog(this,
				mTitle, "确定", " 取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						serviceTipWindow.dismiss();

						// The rationale step continues the request straight away without
						// explaining anything to the user. The call is placed only in onGranted.
						AndPermission.with(BestoayBindActivity.this).permission("android.permission.CALL_PHONE").rationale(new Rationale() {

							@Override
							public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
								executor.execute();
							}
						}).onGranted(new Action() {
							@Override
							public void onAction(List<String> permissions) {
								try {
									RegisterPrefs.flagB = true;
									// ACTION_CALL dials the wallet_tel number directly rather than
									// opening the dialer. The catch keeps a failed start from
									// crashing the screen.
									Intent intent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:"
													+ getResources()
															.getString(
																	R.string.wallet_tel)));
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).onDenied(new Action() {
							@Override
							public void onAction(List<String> permissions) {
								// 这里处理权限被拒绝
								AndPermission.hasAlwaysDeniedPermission(BestoayBindActivity.this, permissions);

								// On denial, PermissionHelper shows the denied permissions and no
								// call is made.
								PermissionHelper.showDeniedPermissions(BestoayBindActivity.this, permissions);
							}

						}).start();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// Cancel only closes the window and requests no permission.
						serviceTipWindow.dismiss();
					}
				});

		// 设置layout在PopupWindow中显示的位置
		serviceTipWindow.showAtLocation((View) findViewById(R.id.whole),
				Gravity.CENTER, 0, 0);

	}
}
