/*
 * Shows a user's social insurance account. The bind status and account id come from the launching
 * intent, and only a status of "0" starts a query; any other status shows a tip dialog that closes
 * the screen. The query is sent with request code 2903, carrying the account id, ID number,
 * nickname and a locally saved request time. Its response comes back through onPostHandle, which
 * retries once on failure. On success, showData saves the returned request time, fills the header
 * and has showItem add one clickable row per monthly item.
 */
package com.ixlavik.intelligenceportal.activity.my.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.socialInsurance.SocialDetailActivity;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.my.querysocial.MonthJnItem;
import com.ixlavik.intelligenceportal.model.my.querysocial.SocialPerson;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialMain extends BaseActivity implements OnClickListener {

	/**
	 * dayFormat parses a pay date in yyyy-MM-dd form and mouthFormat re-prints it as yyyy-MM, so
	 * only the year and month reach the row label.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat mouthFormat = new SimpleDateFormat("yyyy-MM");

	private RequestSender httpManger;
	private PopupWindow tipWindow;
	private String accountId;
	private String socialBind;
	/**
	 * Counts query sends for this activity instance; onCreate resets it to 0 and the failure
	 * branch of onPostHandle resends only while it is below 2.
	 */
	private int timeOutCount;
	/**
	 * Preference key for the server-returned request time; it is read before every query and
	 * overwritten after each success, so the value carries over between launches.
	 */
	public final static String REQ_TIME = "reqTime";
	private String reqTime;

	private RelativeLayout relateKind, btn_left;
	private TextView text_title, text_username, text_laborcardnum, text_sfzcard;
	private LinearLayout linearItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_social_main);
		// The handler and this activity are passed to RequestSender so responses are delivered
		// back to onPostHandle.
		httpManger = new RequestSender(this, mHandler, this);
		socialBind = super.getIntent().getStringExtra("socialBind");
		accountId = super.getIntent().getStringExtra("accountId");
		timeOutCount = 0;
		initRes();
		// A status of "1" shows a binding-in-progress tip, while any other value, including a
		// missing extra, shows the not-bound tip; both tips finish the activity when confirmed.
		if ("0".equals(socialBind)) {
			sendQuerySocialRycbxz();
		} else if ("1".equals(socialBind)) {
			makeDialogTips("正在为您绑定社保账号，绑定可能需要2~3分钟，请稍后查看。");
		} else {
			makeDialogTips("尚未绑定社保！");
		}
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		text_username = (TextView) findViewById(R.id.text_username);
		text_laborcardnum = (TextView) findViewById(R.id.text_laborcardnum);
		text_sfzcard = (TextView) findViewById(R.id.text_sfzcard);
		linearItem = (LinearLayout) findViewById(R.id.linearItem);
		relateKind = (RelativeLayout) findViewById(R.id.relateKind);
		text_title.setText("社保账户");

		btn_left.setOnClickListener(this);

		ShareHelper.getInstance().bindShareButtonWithCapture(this, new View[] { text_laborcardnum, text_sfzcard }, "wosbcx");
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

	private void sendQuerySocialRycbxz() {
		// Shows the inherited progress dialog only if it exists and is not already visible, so a
		// retry reuses the dialog instead of stacking another; onPostHandle dismisses it on every
		// response.
		if (super.mPopupDialog != null) {
			if (!super.mPopupDialog.isShowing()) {
				super.mPopupDialog.show();
			}
		}

		// Incremented before sending: after the first attempt the counter is 1, and after the
		// single retry it is 2, which stops further retries.
		timeOutCount++;
		reqTime = (String) PreferenceUtil.getValue(SocialMain.this, "", REQ_TIME);// 读取本地保存的请求时间
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", accountId);
		params.put("identifier", IpApplication.getInstance().getIdNumber());
		params.put("username", IpApplication.MY_NICKNAME);
		params.put("reqTime", reqTime);
		// 2903 is the request code that onPostHandle matches to route the result to showData or to
		// the retry path.
		httpManger.sendEncryptedRequest(2903, params);
	}

	@Override
	public void onPostHandle(int requestCode, Object result, boolean isSuccess, int errorCode, String msg) {
		super.onPostHandle(requestCode, result, isSuccess, errorCode, msg);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			// Dismissed before any retry, so sendQuerySocialRycbxz can show the dialog again for
			// the new attempt.
			mPopupDialog.dismiss();
		}
		if (isSuccess) {
			switch (requestCode) {
				case 2903:
					showData(result);
					break;
				default:
					break;
			}
		} else {
			// Trace: first failure sees timeOutCount 1, which is below 2, so the query is resent;
			// a second failure sees 2 and shows a confirm dialog whose button closes the screen.
			if (requestCode == 2903) {
				// 查询失败时最多重试一次
				if (timeOutCount < 2) {
					sendQuerySocialRycbxz();
				} else {
					// An empty message falls back to a generic load-failure text.
					if (!"".equals(msg)) {
						showConfirmDialog(msg + "");
					} else {
						showConfirmDialog("加载数据失败！");
					}
				}
			} else {
				// For any other request code, a failure only shows a toast, and only when the
				// message is non-empty.
				if (!"".equals(msg)) {
					Toast.makeText(SocialMain.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void showData(Object result) {
		// The result of request 2903 is expected to be a SocialPerson; the cast throws otherwise.
		SocialPerson person = (SocialPerson) result;
		// Saving the returned request time here is what makes the next query send it back under
		// the reqTime parameter.
		PreferenceUtil.putValue(SocialMain.this, REQ_TIME, person.getReqTime());// 本次请求成功将请求时间写入本地记录
		text_username.setText(person.getUsername());
		text_laborcardnum.setText(person.getAccountId());
		text_sfzcard.setText(person.getIdentifier());
		relateKind.setVisibility(View.VISIBLE);
		showItem(person.getMonthJnList());
	}

	@SuppressLint("InflateParams")
	private void showItem(List<MonthJnItem> list) {

		// The list must be non-null; an empty list adds no rows.
		int size = list.size();
		// The row title is looked up by the socialType string, and a type missing from the map
		// gives a null title.
		Map<String, String> map = SocialItemCode.getMap();
		for (int i = 0; i < size; i++) {
			LayoutInflater mInflater = LayoutInflater.from(this);
			View myView = mInflater.inflate(R.layout.new_social_person_item, null);
			final TextView textName = (TextView) myView.findViewById(R.id.textName);
			final LinearLayout linearContent = (LinearLayout) myView.findViewById(R.id.linearContent);
			TextView textMoney = (TextView) myView.findViewById(R.id.textMoney);
			final TextView textData = (TextView) myView.findViewById(R.id.textData);
			final MonthJnItem socialItem = list.get(i);
			final String socialType = socialItem.getSocialType();
			textName.setText(map.get(socialType));
			linearContent.setVisibility(View.VISIBLE);
			boolean isGone = false;
			// Amount and date are set only when present and non-empty; otherwise the inflated
			// layout's own text remains.
			if (socialItem.getMohthtotal() != null && !"".equals(socialItem.getMohthtotal())) {
				textMoney.setText(socialItem.getMohthtotal());
			}
			if (socialItem.getPaydate() != null && !"".equals(socialItem.getPaydate())) {
				try {
					// A yyyy-MM-dd pay date is re-printed as yyyy-MM plus the monthly-due suffix;
					// if parsing fails, the raw pay date is shown with the yearly-due suffix
					// instead.
					textData.setText(mouthFormat.format(dayFormat.parse(socialItem.getPaydate())) + "月应缴");
				} catch (ParseException e) {
					e.printStackTrace();
					textData.setText(socialItem.getPaydate() + "年应缴");
				}
			}
			// socialType must be a decimal integer, because parseInt throws NumberFormatException
			// otherwise. Types 1, 4, 5, 6 and 7 open SocialDetailActivity, types 8 to 12 each open
			// their own screen, and any other number gets no click handler.
			int type = Integer.parseInt(socialType);
			switch (type) {
				case 1:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, SocialDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 4:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, SocialDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 5:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, SocialDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;

				case 6:
					// Runs after the pay-date branch, so for type 6 this label replaces any date
					// text set above.
					textData.setText("余额");
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, SocialDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 7:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, SocialDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 8:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, ResidentsEndowmentDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 9:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, ResidentsMedicalDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 10:
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, CollageMedicalDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 11:
					// Types 11 and 12 set this flag so the amount and date area, made visible
					// earlier, is hidden after the switch.
					isGone = true;
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, BuildMedicalDetailActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
				case 12:
					isGone = true;
					myView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(SocialMain.this, LandEndowmentActivity.class);
							intent.putExtra("socialType", socialType);
							intent.putExtra("accountId", accountId);
							startActivity(intent);
						}
					});
					break;
			}
			if (isGone) {
				linearContent.setVisibility(View.GONE);
			}
			// Rows are appended to linearItem in list order; nothing clears it first, so each call
			// adds to the rows already shown.
			linearItem.addView(myView);
		}
	}

	// 确认对话框
	private void showConfirmDialog(String info) {
		// The listener refers to tipWindow, which is assigned by this same call before any click
		// can happen; confirming dismisses the popup and finishes the activity.
		tipWindow = PopupDialogs.getInstance().showSingleButtonDialog(this, info, "确定", new OnClickListener() {
			public void onClick(View v) {
				Tracker.onClick(v);
				tipWindow.dismiss();
				finish();
			}
		});
		// The popup is centered over the view with id linear.
		tipWindow.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
	}

	private void makeDialogTips(String str) {
		// Touches outside the dialog do not dismiss it; its OK button dismisses it and finishes
		// the activity, so the screen never stays open behind a tip.
		final Dialog pwindow = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		pwindow.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_tip_xml, null);
		pwindow.setContentView(view);

		TextView textTips = (TextView) view.findViewById(R.id.textTips);
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		textTips.setText(str);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Tracker.onClick(v);
				pwindow.dismiss();
				finish();
			}
		});
		pwindow.show();
	}
}
