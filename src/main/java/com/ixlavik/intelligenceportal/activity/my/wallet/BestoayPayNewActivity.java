package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.bestpay.BestPayTool;
import com.ixlavik.intelligenceportal.activity.my.wallet.PaySuccessActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.WalletPayPopupWindow;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayZFList;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayZFListItem;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal.view.ReadCardDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 翼支付-公共交费
 */
public class BestoayPayNewActivity extends BaseActivity implements
		OnClickListener {

	private RelativeLayout btn_left;

	private TextView text_title, textOrderNum, textMoney;

	private LinearLayout linearType, linearWhole;

	public Button btnPay;

	private RequestSender httpManger;

	/**
	 * mAccount, transCode, agentCode and the three yzf values come from the Intent. orderId and
	 * queryMoney are overwritten by every showValue and then reused by the pay paths, the result
	 * submission and the success page.
	 */
	private String mAccount, transCode, agentCode, orderId, queryMoney,
			payPass, yzfName, yzfCode, yzfCallback;

	/**
	 * Running index of the row being built in showValue, starting at -1 and incremented before
	 * each row. After the loop it equals the list size minus one.
	 */
	private int indexSelect;

	private List<EpayZFListItem> epayList;

	/**
	 * Each built row's CheckBox in build order, used by checkBoxClick to uncheck every row except
	 * the tapped one.
	 */
	private List<CheckBox> listCheckBox;

	/**
	 * Keyed 0 to n-1, recreated with all false on each showValue.
	 */
	private Map<Integer, Boolean> isSelected;

	private PopupWindow tipPop;

	/**
	 * Set true on RESULT_OK from REQUEST_PAY. Android delivers onActivityResult before onResume,
	 * so the returning onResume sees it and skips re-querying the fee.
	 */
	private boolean yzfPaySccess;

	private PopupWindow tipWindow;

	private WalletPayPopupWindow walletPayPopupWindow;

	private PopupWindow payPopupWindow;

	/**
	 * Pixel width read from a dimension resource and passed to every wide toast.
	 */
	private int tipWidth;

	/**
	 * Wait dialog shown only while the payment result submission (2950) is in flight.
	 */
	private ReadCardDialog loadPay;

	/**
	 * 翼支付支付界面
	 */
	public static final int REQUEST_PAY = 12345;

	/**
	 * Static final, so it is computed once when the class first loads. It keeps whatever phone
	 * number IpApplication held at that moment, and a later change of number does not update it.
	 */
	public static final String PASS_KEY = "www.portal.example"
			+ IpApplication.getInstance().getTelPhone();

	public static final int OPER_FORPAS = 0;
	public static final int OPER_PAY = 1;

	/**
	 * Matched against each item's conf key. ZF0001 gets a balance row and the BestPayTool path,
	 * ZF0002 gets a named row and the deep-link path. ZF0003 gets a named row, but Pay has no
	 * branch for it.
	 */
	public static final String ConfKey_YZF = "ZF0001";
	public static final String ConfKey_YHZF = "ZF0002";
	public static final String ConfKey_QTZF = "ZF0003";

	/**
	 * Index into epayList of the option Pay acts on. showValue resets it to 0, so before any tap
	 * Pay uses the first option.
	 */
	private int currentClick;

	private EpayZFList epayZFList;

	/**
	 * Receives messages posted by WalletPayPopupWindow. 11 carries a string for the reset request,
	 * 1 carries a string kept in payPass, and 0 closes the pay popup and shows the login tip.
	 */
	private Handler MHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// 重置密码
				// 隐藏键盘
				KeyboardUtil.hideKeyboard(BestoayPayNewActivity.this);

				String money = (String) msg.obj;

				// The string from the popup is sent as the request's password field, not as an
				// amount.
				sendEPayPasswordReset(money);

				break;

			case 1:
				payPass = (String) msg.obj;
				break;

			case 0:
				// 隐藏支付密码界面
				if (payPopupWindow != null && payPopupWindow.isShowing()) {
					payPopupWindow.dismiss();
				}

				// Opens the login tip with an empty input.
				showTipWindow("");
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet_bestoaypay_new);

		// Hands MHandler to the shared popup helper so that its input events come back to this
		// activity.
		walletPayPopupWindow = WalletPayPopupWindow.getInstance(this, MHandler);

		loadPay = new ReadCardDialog(this, getResources().getString(
				R.string.wallet_pay_wait_tips));

		currentClick = 0;
		listCheckBox = new ArrayList<CheckBox>();
		// Each sendEncryptedRequest result comes back through onPostHandle, keyed by the request
		// code passed in.
		httpManger = new RequestSender(this, mHandler, this);

		Intent intent = getIntent();

		yzfPaySccess = false;

		mAccount = intent.getStringExtra("Arrearage_Account");
		transCode = intent.getStringExtra("Arrearage_TransCode");
		agentCode = intent.getStringExtra("Arrearage_AgentCode");
		// The last three keys are spelled Arrearge_, not Arrearage_, so callers must put extras
		// under exactly these spellings.
		yzfName = intent.getStringExtra("Arrearge_yzfName");
		yzfCode = intent.getStringExtra("Arrearge_yzfCode");
		yzfCallback = intent.getStringExtra("Arrearge_yzfCallback");

		tipWidth = (int) getResources()
				.getDimension(R.dimen.wallet_tip_width);

		initRes();
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);

		textOrderNum = (TextView) findViewById(R.id.textOrderNum);
		textMoney = (TextView) findViewById(R.id.textMoney);
		linearType = (LinearLayout) findViewById(R.id.linearType);

		linearWhole = (LinearLayout) findViewById(R.id.linearWhole);
		btnPay = (Button) findViewById(R.id.btnPay);

		text_title.setText("确认订单");

		btn_left.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-queries only when the pay popup, the login tip and the confirm dialog are all closed
		// and no payment has completed. This way, returning from another screen refreshes the
		// order without disturbing an open dialog.
		if ((payPopupWindow == null || !payPopupWindow.isShowing())
				&& (tipPop == null || !tipPop.isShowing())
				&& (tipWindow == null || !tipWindow.isShowing())
				&& !yzfPaySccess) {
			sendQueryFeeResult();
		}

		// The login tip is dismissed and reshown with the text already typed, read back from the
		// popup helper.
		if (tipPop != null && tipPop.isShowing()) {
			tipPop.dismiss();

			showTipWindow(walletPayPopupWindow.getLoginEditText());
		}
	}

	/**
	 * Builds the ZF0001 row. Any hasAccount value other than "1" hides the balance and disables
	 * the row.
	 */
	private void addBestoayView(final EpayZFListItem item, String hasAccount) {

		View view = LayoutInflater.from(this).inflate(
				R.layout.wallet_pay_type_one, null);

		linearType.addView(view);

		final CheckBox mCheckBox = (CheckBox) view
				.findViewById(R.id.checkBoxType);
		final LinearLayout wholeLayout = (LinearLayout) view
				.findViewById(R.id.linearWhole);
		listCheckBox.add(mCheckBox);
		// The tag is the row's index in epayList, compared in checkBoxClick to find the other
		// rows.
		mCheckBox.setTag(indexSelect);

		TextView balanceNumText = (TextView) view
				.findViewById(R.id.textBalanceNum);

		final LinearLayout linearBlance = (LinearLayout) view
				.findViewById(R.id.linearBlance);
		final TextView textBalance = (TextView) view
				.findViewById(R.id.textBalance);
		final LinearLayout linearBlanceNone = (LinearLayout) view
				.findViewById(R.id.linearBlanceNone);
		final TextView textBalanceNone = (TextView) view
				.findViewById(R.id.textBalanceNone);

		LinearLayout noYzfLayout = (LinearLayout) view
				.findViewById(R.id.linearNoYZF);
		LinearLayout leftPayLayout = (LinearLayout) view
				.findViewById(R.id.linearLeftPay);

		String keywork2 = item.getKeywork2();
		final String totalbalance = item.getKeywork1();

		// Captured copy for the listeners, because indexSelect keeps advancing as later rows are
		// built.
		final int tempIndexSelect = indexSelect;

		// Pre-checks this row when the first option in the list is ZF0001, which matches
		// currentClick's reset value of 0.
		if (ConfKey_YZF.equals(epayList.get(0).getConfKey())) {
			mCheckBox.setChecked(true);
			checkBtnIsShow(totalbalance, linearBlance, linearBlanceNone,
					textBalance, textBalanceNone, tempIndexSelect);
		} else {
			mCheckBox.setChecked(false);
		}

		// Unparsable strings fall back to 0. For example, queryMoney "35.50" and balance "20.00"
		// give 20 < 35.5, so the insufficient-balance layout shows "20.00"; "abc" becomes 0.
		Double price = 0.0d, balance = 0.0d;

		try {
			price = Double.parseDouble(queryMoney);
		} catch (NumberFormatException e) {
			price = 0.0d;
		}

		try {
			balance = Double.parseDouble(totalbalance);
		} catch (NumberFormatException e) {
			balance = 0.0d;
		}

		if (balance >= price) {
			linearBlance.setVisibility(View.VISIBLE);
			linearBlanceNone.setVisibility(View.GONE);

			textBalance.setText(totalbalance);
		} else {
			linearBlance.setVisibility(View.GONE);
			linearBlanceNone.setVisibility(View.VISIBLE);

			textBalanceNone.setText(totalbalance);
		}

		// Without an account the row shows the no-account layout and cannot be tapped. If it was
		// pre-checked, Pay is also disabled so it cannot start BestPayTool.
		if (!"1".equals(hasAccount)) {
			noYzfLayout.setVisibility(View.VISIBLE);

			linearBlance.setVisibility(View.GONE);
			linearBlanceNone.setVisibility(View.GONE);
			leftPayLayout.setVisibility(View.GONE);

			wholeLayout.setEnabled(false);
			mCheckBox.setEnabled(false);

			if (mCheckBox.isChecked()) {
				mCheckBox.setChecked(false);
				btnPay.setBackgroundResource(R.drawable.download_unuse);
				btnPay.setEnabled(false);
			}
		}

		balanceNumText.setText("[" + keywork2 + "]");

		// A row tap passes isType false and a checkbox tap passes true. Both then refresh the
		// balance layout and Pay state for this row.
		wholeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				checkBoxClick(mCheckBox, false, tempIndexSelect);

				checkBtnIsShow(totalbalance, linearBlance, linearBlanceNone,
						textBalance, textBalanceNone, tempIndexSelect);
			}
		});

		mCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				checkBoxClick(mCheckBox, true, tempIndexSelect);

				checkBtnIsShow(totalbalance, linearBlance, linearBlanceNone,
						textBalance, textBalanceNone, tempIndexSelect);
			}
		});
	}

	/**
	 * Builds a ZF0002 or ZF0003 row showing the option's conf name. It is enabled only when the
	 * item's state is "0".
	 */
	private void addOtherView(final EpayZFListItem item) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wallet_pay_type_two, null);
		linearType.addView(view);

		LinearLayout wholeLayout = (LinearLayout) view
				.findViewById(R.id.linearWhole);
		TextView payTypeText = (TextView) view.findViewById(R.id.textPayType);

		payTypeText.setText(item.getConfName());

		final CheckBox mCheckBox = (CheckBox) view
				.findViewById(R.id.checkBoxType);
		mCheckBox.setTag(indexSelect);

		final int tempIndexSelect = indexSelect;

		// Only the first row, and only for ZF0002, starts checked, again matching currentClick's
		// initial 0.
		if (tempIndexSelect == 0
				&& ConfKey_YHZF.equals(epayList.get(0).getConfKey())) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}

		listCheckBox.add(mCheckBox);

		if ("0".equals(epayList.get(indexSelect).getState())) {
			wholeLayout.setEnabled(true);
			mCheckBox.setEnabled(true);
			payTypeText.setTextColor(getResources().getColor(R.color.color_3));
		} else {
			// A greyed-out row that is also the pre-selected one leaves Pay disabled, since
			// nothing else is selected.
			if (tempIndexSelect == 0
					&& ConfKey_YHZF.equals(epayList.get(0).getConfKey())) {
				btnPay.setBackgroundResource(R.drawable.download_unuse);
				btnPay.setEnabled(false);
			}

			wholeLayout.setEnabled(false);
			mCheckBox.setEnabled(false);

			payTypeText.setTextColor(getResources().getColor(R.color.color_9));
		}

		wholeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				checkBoxClick(mCheckBox, false, tempIndexSelect);
			}
		});

		mCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				checkBoxClick(mCheckBox, true, tempIndexSelect);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// Rapid repeat taps are dropped before any branch runs, so Pay cannot start two payments.
		if (ClickFilter.isRapidClick())
			return;

		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnPay:
			if (ConfKey_YZF.equals(epayList.get(currentClick).getConfKey())) {
				// 翼支付

				String type = "";

				// Maps transCode to the type letter BestPayTool expects; any other code leaves it
				// empty.
				if ("SF".equals(transCode)) {
					// 水费
					type = "S";
				} else if ("DF".equals(transCode)) {
					// 电费
					type = "D";
				} else if ("RQ".equals(transCode)) {
					// 气费
					type = "M";
				}

				// The result returns to onActivityResult under REQUEST_PAY.
				BestPayTool.getInstance().pay(this, mAccount, yzfName, yzfCode,
						type, orderId, yzfCallback, REQUEST_PAY);

			} else if (ConfKey_YHZF.equals(epayList.get(currentClick)
					.getConfKey())) {
				// 第三方支付

				String scheme = "mynj://";

				if (IpApplication.getInstance().isGaoChun()) {
					scheme = "mygaochun://";
				} else if (IpApplication.getInstance().isPuKou()) {
					scheme = "mypukou://";
				}

				String chargeCompanySname = "";
				String chargeInstName = "";
				String instId = "";
				String subBizType = "";

				// The config key is picked from transCode, and for water also from agentCode ("JN"
				// selects a different key). Its value in configMap becomes instId.
				String tempConfigKey = "";

				// 处理支付参数
				if ("SF".equals(transCode)) {
					// 水费
					chargeCompanySname = "NANJINGWATER";
					chargeInstName = "南京市自来水公司";
					subBizType = "WATER";

					// 处理配置信息
					if ("JN".equals(agentCode)) {
						tempConfigKey = "alipay_water_10006";
					} else {
						tempConfigKey = "alipay_water_10001";
					}

				} else if ("DF".equals(transCode)) {
					// 电费
					chargeCompanySname = "JIANGSUNJELECTRIC";
					chargeInstName = "南京供电公司";

					subBizType = "ELECTRIC";

					tempConfigKey = "alipay_power_D00001";

				} else if ("RQ".equals(transCode)) {
					// 气费
					chargeCompanySname = "NANJINGGAS";
					chargeInstName = "南京市港华燃气公司";

					subBizType = "GAS";

					tempConfigKey = "alipay_gas_00001";

				}

				// 机构官方ID从配置中读取，未配置时仍继续跳转支付宝
				if ("".equals(tempConfigKey)
						|| !IpApplication.configMap.containsKey(tempConfigKey)
						|| "".equals(IpApplication.configMap.get(tempConfigKey)
								.getValue())) {
					Toast.makeText(this, "支付宝参数请求不成功", Toast.LENGTH_LONG)
							.show();
				} else {
					instId = IpApplication.configMap.get(tempConfigKey)
							.getValue();
				}

				try {
					String tempUrl = "";

					tempUrl = "alipays://platformapi/startapp?appId="
							+ URLEncoder.encode("20000193", "utf-8")
									.toLowerCase()
							+ "&sourceId="
							+ URLEncoder.encode(scheme
									.substring(0, scheme.length() - 3),
									"utf-8").toLowerCase() + "&clientVersion="
							+ URLEncoder.encode("7.1.2.0630", "utf-8")
									.toLowerCase() + "&actionType="
							+ URLEncoder.encode("fillform", "utf-8")
									.toLowerCase() + "&outTradeNo="
							+ URLEncoder.encode(orderId, "utf-8").toLowerCase()
							+ "&billKey="
							+ URLEncoder.encode(mAccount, "utf-8").toLowerCase()
							+ "&ownerName="
							+ URLEncoder.encode("", "utf-8").toLowerCase()
							+ "&chargeCompanySname="
							+ URLEncoder.encode(chargeCompanySname, "utf-8")
									.toLowerCase() + "&city="
							+ URLEncoder.encode("南京", "utf-8").toLowerCase()
							+ "&chargeInstName="
							+ URLEncoder.encode(chargeInstName, "utf-8")
									.toLowerCase()
							+ "&returnUrl="
							+ URLEncoder.encode(
									Base64.encodeToString(
											scheme.getBytes("utf-8"),
											Base64.DEFAULT), "utf-8");

					// 跳转支付宝缴费页面，returnUrl 为本应用的 scheme
					String url = "alipays://platformapi/startapp?appId="
							+ URLEncoder.encode("20000193", "utf-8")
									.toLowerCase()
							+ "&url="
							+ URLEncoder
									.encode("/www/eBill.htm?referer=GOPAY&billKey="
											+ mAccount
											+ "&instId="
											+ instId
											+ "&subBizType="
											+ subBizType
											+ "&sourceId="
											+ scheme.substring(0,
													scheme.length() - 3)
											+ "&returnUrl="
											+ Base64.encodeToString(
													scheme.getBytes("utf-8"),
													Base64.DEFAULT), "utf-8");

					Intent intent = new Intent();
					Uri x = Uri.parse(url);
					intent.setData(x);
					startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(this, "您的手机尚未安装支付宝，请先安装支付宝",
							Toast.LENGTH_LONG).show();
					// Falls back to a download link from configMap opened with ACTION_VIEW. If
					// that also fails, a toast asks for a browser; if no link is configured, only
					// the first toast shows.
					if (IpApplication.configMap.containsKey("alipaysDownLoadUrl")
							&& !"".equals(IpApplication.configMap.get(
									"alipaysDownLoadUrl").getValue())) {
						try {
							String url = IpApplication.configMap.get(
									"alipaysDownLoadUrl").getValue();

							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");

							Uri x = Uri.parse(url);
							intent.setData(x);
							startActivity(intent);

						} catch (Exception e2) {
							Toast.makeText(this, "请先安装浏览器,下载支付宝",
									Toast.LENGTH_LONG).show();
						}
					}
				}

			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK with a non-empty ORDERSEQ submits the result to the server, and an empty one
		// just closes the screen. Any other result code clears the flag so the next onResume
		// re-queries the order.
		if (requestCode == REQUEST_PAY) {
			if (resultCode == RESULT_OK) {
				yzfPaySccess = true;

				String orderNum = data.getStringExtra("ORDERSEQ");

				if ((orderNum != null) && !("".equals(orderNum))) {
					// 调用我们服务器的查询缴费结果方法
					sendEPayCreateFeeResult(orderNum);
				} else {
					finish();
				}

			} else {
				yzfPaySccess = false;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request 2949. A success is rendered by showValue, and a failure shows a dialog that closes
	 * the screen.
	 */
	private void sendQueryFeeResult() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("account", mAccount);
		requestData.put("agentCode", agentCode);
		requestData.put("transCode", transCode);
		requestData
				.put("agentAccNbr", IpApplication.getInstance().getTelPhone());

		// 查询缴费信息
		httpManger.sendEncryptedRequest(2949, requestData);
	}

	/**
	 * Request 2950, sent with an empty password and the queried amount. It uses loadPay instead of
	 * mPopupDialog so the wait text differs.
	 */
	private void sendEPayCreateFeeResult(String orderSeq) {
		if (loadPay != null && !loadPay.isShowing()) {
			loadPay.show();
		}

		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("orderId", orderSeq);
		requestData.put("account", mAccount);
		requestData.put("agentCode", agentCode);
		requestData.put("transCode", transCode);
		requestData
				.put("agentAccNbr", IpApplication.getInstance().getTelPhone());
		requestData.put("password", "");
		requestData.put("paymentCharge", queryMoney);

		requestData.put("activityKey", "epay002");

		// 提交翼支付缴费结果
		httpManger.sendEncryptedRequest(2950, requestData);
	}

	@Override
	public void onPostHandle(int requestCode, Object body, boolean isSuccess,
			int errorCode, String errorMessage) {
		// Both wait dialogs are closed on every result, whatever its request code or outcome.
		super.onPostHandle(requestCode, body, isSuccess, errorCode, errorMessage);

		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

		if (loadPay != null && loadPay.isShowing()) {
			loadPay.dismiss();
		}

		if (isSuccess) {

			switch (requestCode) {
			case 2950:
				JSONObject responseObject = (JSONObject) body;

				if (payPopupWindow != null && payPopupWindow.isShowing()) {
					payPopupWindow.dismiss();
				}

				// 成功页面
				String url = responseObject.optString("imgUrl");

				// The success page opens only when the response carries imgUrl. The screen
				// finishes either way.
				if (url != null && !("".equals(url))) {
					Intent intent = new Intent(this, PaySuccessActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("queryMoney", queryMoney);
					intent.putExtra("imgUrl", url);
					intent.putExtra("Arrearage_Account", mAccount);
					startActivity(intent);
				}

				finish();

				break;

			case 2949:
				showValue(body);
				break;

			// A successful reset closes the login tip, reopens the pay popup for the same amount
			// and shows the reset notice.
			case 2953:

				if (tipPop != null && tipPop.isShowing()) {
					tipPop.dismiss();
				}

				showPayPopupwindow();

				ToastUtil2.showWideToast(this,
						getResources()
								.getString(R.string.wallet_epay_reset),
						tipWidth);

				break;

			default:
				break;
			}

		} else {

			switch (requestCode) {
			// An empty error message just finishes. Otherwise the popup's reset info is cleared
			// and a dialog is shown that finishes on dismissal.
			case 2950:
				// 请求参数失败
				if (errorMessage == null || "".equals(errorMessage)) {
					finish();
				} else {
					walletPayPopupWindow.clearResetInfo();

					showConfirmDialog(errorMessage, true);
				}

				break;

			case 2949:
				// 请求数据失败
				if (errorMessage == null || "".equals(errorMessage)) {
					showConfirmDialog("连接失败，请检查您的网络设置", true);
				} else {
					showConfirmDialog(errorMessage, true);

				}

				break;

			case 2953:

				// A message-less failure is reported as a network problem; a server message also
				// clears the login input.
				if (errorMessage == null || "".equals(errorMessage)) {

					ToastUtil2.showWideToast(this, "连接失败，请检查您的网络设置",
							tipWidth);
				} else {

					walletPayPopupWindow.clearLoginEditText();

					ToastUtil2.showWideToast(this, errorMessage, tipWidth);
				}
				break;

			default:
				if (errorMessage != null && !("".equals(errorMessage))) {

					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
							.show();
				}
				break;
			}

		}
	}

	/**
	 * Rebuilds every option row from a 2949 response and resets the selection to the first option.
	 */
	private void showValue(Object body) {

		currentClick = 0;

		epayZFList = (EpayZFList) body;

		orderId = epayZFList.getOrderId();
		queryMoney = epayZFList.getFeeMoney();

		textOrderNum.setText(orderId);
		textMoney.setText(queryMoney);

		linearType.removeAllViews();
		listCheckBox.clear();

		epayList = epayZFList.getEpayZFList();
		int listSize = epayList.size();

		isSelected = new HashMap<Integer, Boolean>();

		indexSelect = -1;

		// With no options, linearWhole stays hidden and the dialog closes the screen.
		if (listSize == 0) {

			showConfirmDialog("暂不支持支付功能！", true);

		} else {

			for (int i = 0; i < listSize; i++) {

				// The index advances even for conf keys that build no row, so tags stay equal to
				// epayList indexes. For example, [ZF0001, other, ZF0002] gives tags 0 and 2.
				indexSelect += 1;

				isSelected.put(i, false);

				EpayZFListItem item = epayList.get(i);

				if (ConfKey_YZF.equals(item.getConfKey())) {
					addBestoayView(item, epayZFList.getHasAccount());
				} else if (ConfKey_YHZF.equals(item.getConfKey())) {
					addOtherView(item);
				} else if (ConfKey_QTZF.equals(item.getConfKey())) {
					addOtherView(item);
				}

			}

			linearWhole.setVisibility(View.VISIBLE);

		}

	}

	/* 重置密码——翼支付 */
	private void sendEPayPasswordReset(String money) {

		// Request 2953, sending the phone number, nickname and id number with the string from the
		// popup.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		Map<String, String> requestData = new HashMap<String, String>();
		requestData.put("bandingAccount", IpApplication.getInstance()
				.getTelPhone());
		requestData.put("accountName", IpApplication.MY_NICKNAME);
		requestData.put("idnumber", IpApplication.getInstance().getIdNumber());
		requestData.put("password", money);

		httpManger.sendEncryptedRequest(2953, requestData);
	}

	private void checkBoxClick(CheckBox mCheckBox, boolean isType, int index) {
		// A checkbox tap has already toggled the box, so a tap that unchecked it is reverted and
		// ignored. A row tap on an already checked row is also ignored, so the selected option can
		// never be cleared.
		if (isType && !mCheckBox.isChecked()) {
			mCheckBox.setChecked(true);
			return;
		} else if (!isType && mCheckBox.isChecked()) {
			return;
		}

		currentClick = index;

		boolean check = !isSelected.get(indexSelect);
		for (Integer key : isSelected.keySet()) {
			isSelected.put(key, false);
		}

		isSelected.put(indexSelect, check);
		mCheckBox.setChecked(true);

		// Tags are boxed Integers, compared with equals.
		for (int i = 0; i < listCheckBox.size(); i++) {
			if (!mCheckBox.getTag().equals(listCheckBox.get(i).getTag())) {
				listCheckBox.get(i).setChecked(false);
			}
		}

		// Enables Pay for any selection. For a ZF0001 row, checkBtnIsShow runs right after and may
		// disable it again.
		btnPay.setBackgroundResource(R.drawable.download_s);
		btnPay.setEnabled(true);
	}

	/**
	 * Pay is enabled whenever the option's state is "0", whether or not the balance covers the
	 * price; only the balance layout shown differs. Any other state disables Pay.
	 */
	private void checkBtnIsShow(String totalbalance,
			LinearLayout linearBlance, LinearLayout linearBlanceNone,
			TextView textBalance, TextView textBalanceNone, int index) {

		Double price = 0.0d, balance = 0.0d;

		try {
			price = Double.parseDouble(queryMoney);
		} catch (NumberFormatException e) {
			price = 0.0d;
		}

		try {
			balance = Double.parseDouble(totalbalance);
		} catch (NumberFormatException e) {
			balance = 0.0d;
		}

		if ("0".equals(epayList.get(index).getState())) {

			if (balance >= price) {
				linearBlance.setVisibility(View.VISIBLE);
				linearBlanceNone.setVisibility(View.GONE);

				textBalance.setText(totalbalance);

				btnPay.setBackgroundResource(R.drawable.download_s);
				btnPay.setEnabled(true);

			} else {
				linearBlance.setVisibility(View.GONE);
				linearBlanceNone.setVisibility(View.VISIBLE);

				textBalanceNone.setText(totalbalance);

				btnPay.setBackgroundResource(R.drawable.download_s);
				btnPay.setEnabled(true);
			}

		} else {
			btnPay.setBackgroundResource(R.drawable.download_unuse);
			btnPay.setEnabled(false);
		}
	}

	/**
	 * When type is true, dismissing the dialog also closes the screen. Nulling tipWindow lets
	 * onResume treat the dialog as closed.
	 */
	private void showConfirmDialog(String errormsg, final boolean type) {

		tipWindow = PopupDialogs.getInstance().showTipWindowWithAction(this,
				errormsg, new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						tipWindow.dismiss();
						tipWindow = null;
						if (type) {
							finish();
						}
					}
				});

		tipWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (payPopupWindow != null) {
			payPopupWindow = null;
		}

		if (tipWindow != null) {
			tipWindow = null;
		}
	}

	private void showPayPopupwindow() {
		// Creates and shows a new pay popup only when none is showing, so taps cannot stack
		// copies.
		if (payPopupWindow == null || !payPopupWindow.isShowing()) {
			payPopupWindow = walletPayPopupWindow.showWindow(queryMoney);

			payPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER,
					0, 0);
		}
	}

	private void showTipWindow(String loginEditText) {
		// The login popup comes from the shared helper and has its text set before it is shown.
		// onResume reads that text back when it reopens the tip.
		tipPop = walletPayPopupWindow.getPopupLogin();

		walletPayPopupWindow.setLoginEditText(loginEditText);

		tipPop.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}

}
