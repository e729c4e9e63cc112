/*
 * Shows one bound gas account's bill and sends the user on to payment, history, rebinding or
 * unbinding. onCreate reads the GasItem extras and wires the buttons. Each onResume sends request
 * 151, and its success reply goes through setData into init, which fills the views and decides
 * whether paying is allowed; request 2958 then fetches the promotion flag. That flag,
 * activityMark, decides whether the pay button opens the promotion web page or the wallet payment
 * screen. Request 67 unbinds the account and closes the screen, and mPopupDialog serves as a busy
 * indicator around the requests.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.gas;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterAddressMapActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.ActivityWebViewActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayPayNewActivity;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasInfo;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasInfoList;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItem;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.RegisterSuccessDialog;
import com.ixlavik.intelligenceportal.utils.call.PhoneCaller;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the parsed reply in gasInfo and infoList, which stay null until the first successful
 * request 151. Click handlers check those fields, so the operate dialog and the pay actions do
 * nothing before data has arrived.
 */
public class NewGasActivity extends BaseActivity {
	// 返回按钮
	private RelativeLayout butBack;

	// 标题
	private TextView textTitle;

	// 操作按钮
	private RelativeLayout butRight;

	// 缴费历史按钮
	private Button butHistory;

	// 缴费按钮
	private Button butPay;

	// 燃气卡号
	private TextView textCardNo;

	// 信息来源
	private TextView textInfoSource;

	// 信息来源的缓存
	private String infoSource;

	// 布局
	private LayoutInflater inflater;

	// 抄表日期
	private TextView textReadingDate;

	// 当前读数
	private TextView textCurrentCount;

	// 天然气费
	private TextView textGasMoney;

	// 滞纳金
	private TextView textPenalty;

	// 缴费日期
	private TextView textPayDate;

	// 缴费点
	private TextView textPayPlace;

	// 电话号码
	private TextView textPoneNum;

	// 详细地址
	private TextView textPosition;

	// 当前账户
	private TextView textNewNo;

	// 当前欠费
	private TextView textArrearage;

	// 对话框
	private Dialog dialog;

	// 详细信息
	private GasInfo gasInfo;

	// 请求发送者
	private RequestSender http;

	// 包含抄表日期的布局
	private LinearLayout layoutReadingDate;

	// 包含当前度数的布局
	private LinearLayout layoutCurrentCount;

	// 详细信息
	private LinearLayout gasdetailLayout;

	// 内容
	private LinearLayout layoutContent;

	// 当前欠费
	private String arrearage;

	// 用户标示
	private String familyId;

	// 是否有欠费
	private String isArrears;

	// 查询信息列表
	private GasInfoList infoList;

	// 燃气公司的agentCode
	private String agentCode;

	// 营业部的orgCode
	private String orgCode;

	/**
	 * Wraps the arrears row; init hides it when the arrears value is null or empty.
	 */
	private LinearLayout layoutGasArrearage;

	// test测试用
	private final String[][] accountInfo = { { "抄表年月", "2013-09", "2" },
			{ "用气量", "4.4", "2" }, { "燃气费", "18.00", "3" },
			{ "滞纳金", "18.00", "3" }, { "缴费日期", "2013-12-21", "2" },
			{ "缴费点", "港华", "2" },
			{ "公司电话", PortalInfoUtils.thirdOfficePhone, "2" },
			{ "公司地址", PortalInfoUtils.thirdOfficeAddress, "2" } };

	private SpannableStringBuilder[] builders;

	private final boolean isBuilding = false;

	// 相关活动
	private RelativeLayout relateActivity;

	private RequestQueue requestQueue;
	/**
	 * Both values are set from the request 2958 reply. Until that reply arrives activityMark is
	 * null, so the pay button falls through to the wallet payment screen.
	 */
	private String activityMark, activityURL;

	private ImageView imgActivity, imgClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas);
		inflater = getLayoutInflater();

		Intent intent = this.getIntent();

		// The launching screen must put a GasItem under "gasitem", because its family id, org code
		// and agent code are read at once and used by every later request.
		GasItem item = (GasItem) intent.getSerializableExtra("gasitem");
		familyId = item.getFamilyId();
		orgCode = item.getOrgCode();
		agentCode = item.getAgentCode();

		// 初始化控件
		butBack = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		butRight = (RelativeLayout) findViewById(R.id.btn_right);
		textCardNo = (TextView) findViewById(R.id.gas_cardno);
		textInfoSource = (TextView) findViewById(R.id.family_infosource);
		layoutReadingDate = (LinearLayout) findViewById(R.id.gas_readingdate_layout);
		layoutCurrentCount = (LinearLayout) findViewById(R.id.gas_currentcount_layout);
		layoutContent = (LinearLayout) findViewById(R.id.gas_accountinfo);
		butHistory = (Button) findViewById(R.id.gas_history);
		butPay = (Button) findViewById(R.id.gas_pay);

		textTitle.setText(getResources().getString(R.string.gas_title));
		// 获取信息来源
		infoSource = item.getOrgName() + "";
		PortalInfoUtils.setUserAddress(infoSource);

		textReadingDate = (TextView) findViewById(R.id.gas_readingdate);
		textCurrentCount = (TextView) findViewById(R.id.gas_currentcount);
		textGasMoney = (TextView) findViewById(R.id.gas_gasmoney);
		textPenalty = (TextView) findViewById(R.id.gas_penalty);
		textPayDate = (TextView) findViewById(R.id.gas_paydate);
		textPayPlace = (TextView) findViewById(R.id.gas_payplace);
		textPoneNum = (TextView) findViewById(R.id.gas_phonenum);
		textPosition = (TextView) findViewById(R.id.gas_position);
		textNewNo = (TextView) findViewById(R.id.gas_newno);
		textArrearage = (TextView) findViewById(R.id.gas_arrearage);
		gasdetailLayout = (LinearLayout) findViewById(R.id.gas_detail_layout); // 详细信息
		layoutGasArrearage = (LinearLayout) findViewById(R.id.gas_arrearage_layout);

		PortalInfoUtils.getInstance().label = familyId;
		PortalInfoUtils.getInstance().sortIndex = 3;

		// History stays disabled until init runs after a successful query, so it cannot open
		// without loaded data.
		butHistory.setEnabled(false);

		textCardNo.setText("");

		// This activity is both the context and the callback target, so replies come back through
		// the onPostHandle overloads below.
		http = new RequestSender(this, mHandler, this);

		// 右上角的事件
		butRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The operate dialog edits or deletes the current binding, so it opens only once a
				// family id exists and a query has returned details.
				if (familyId != null && gasInfo != null) {
					showOperateDialog();
				}
			}
		});

		// 返回
		butBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});

		// 缴费（跳转到wallet）
		butPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// activityMark "000" sends the user to the promotion web page instead of the
				// wallet. Any other value, including null before request 2958 answers, opens
				// BestoayPayNewActivity with the account, agent code, org code, the fixed
				// transaction code "RQ" and the payment fields from infoList.
				if ("000".equals(activityMark)) {
					if (gasInfo != null){
						intentWebView();
					}
				} else {
					if (gasInfo != null) {
						Intent intent = new Intent(NewGasActivity.this, BestoayPayNewActivity.class);
						intent.putExtra("Arrearage_Account",gasInfo.getGasAccount());
						intent.putExtra("Arrearage_AgentCode", gasInfo.getAgentCode());
						intent.putExtra("Arrearage_TransCode", "RQ");
						intent.putExtra("Arrearage_orgCode",gasInfo.getOrgCode());

						intent.putExtra("Arrearge_yzfCode",infoList.getYzfCode());
						intent.putExtra("Arrearge_yzfName",infoList.getYzfName());
						intent.putExtra("Arrearge_yzfCallback",infoList.getYzfCallback());
						startActivity(intent);
					}
				}
			}
		});

		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		// 绑定分享
		ShareHelper.getInstance().bindShareButtonWithCapture(this,
				new View[] { textNewNo}, "jiarqfcx");

		activityInit();

		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	/**
	 * Sets up the related-activity banner, which stays hidden until the request 2958 reply sets it
	 * visible. A tap opens the same web page as the "000" pay path, once bill details are loaded.
	 */
	private void activityInit() {
		requestQueue = Volley.newRequestQueue(this);
		relateActivity = (RelativeLayout) findViewById(R.id.relateActivity);
		relateActivity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				if (gasInfo != null){
					intentWebView();
				}
			}
		});
	}

	// 初始化详细信息
	private void init() {
		 butHistory.setEnabled(true);
		 
		 textInfoSource.setText(this.getString(R.string.family_infosource,
				 infoSource));
		 
		 butHistory.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Tracker.onClick(v);
				 Intent intent = new Intent(NewGasActivity.this,
						 NewGasHistoryActivity.class);
				 intent.putExtra("familyid", familyId);
				 intent.putExtra("account", PortalInfoUtils.getAccessToken());
				 intent.putExtra("accountid", PortalInfoUtils.getUserName());
				 intent.putExtra("infosource", infoSource);
				 intent.putExtra("agentCode", agentCode);
				 startActivity(intent);
			 }
		 });
		 
		 // A null reading time would make the builder and the length call below throw, so this
		 // step expects a string; an empty string hides the row.
		 String readingTime = gasInfo.getReadingTime();
		 
		 SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				 readingTime);
		 
		 ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources()
				 .getColor(R.color.my_gray));
		 
		 spannableStringBuilder.setSpan(graySpan, 0, readingTime.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 textReadingDate.setText(spannableStringBuilder);
		 
		 if ("".equals(gasInfo.getReadingTime())) {
			 layoutReadingDate.setVisibility(View.GONE);
		 } else {
			 layoutReadingDate.setVisibility(View.VISIBLE);
		 }
		 
		 SpannableStringBuilder currentBuilder = new SpannableStringBuilder(gasInfo.getCurrentCount() + " "
		 		+ getResources().getString(R.string.family_gasunit));
		 
		   ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources()
				   .getColor(R.color.family_lightblue));
		   
		   ForegroundColorSpan gray1Span = new ForegroundColorSpan(getResources()
				   .getColor(R.color.my_gray));
		   
		   // 数值与单位分色，单位占末尾三个字符
		   currentBuilder.setSpan(blueSpan, 0, currentBuilder
				   .length() - 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		   
		   currentBuilder.setSpan(gray1Span,
				   currentBuilder.length() - 3, currentBuilder
				   .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		   
		   textCurrentCount.setText(currentBuilder);
		   
		   
		   if ("".equals(gasInfo.getCurrentCount())) {
			   layoutCurrentCount.setVisibility(View.GONE);
		   } else {
			   layoutCurrentCount.setVisibility(View.VISIBLE);
		   }
		   
		   
		   // Despite its name this builder holds the gas charge and goes to textGasMoney. Only the
		   // last character is gray, so a one-character unit works: "18.00" plus space plus unit
		   // is 7 long, orange covers 0–6 and gray covers 6–7.
		   SpannableStringBuilder penaltyBuilder = new SpannableStringBuilder(
				   gasInfo.getGasMoney() + " "
						   + getResources().getString(R.string.family_moneyunit));
		   
		   ForegroundColorSpan orangeSpan = new ForegroundColorSpan(getResources()
				   .getColor(R.color.family_oriange));
		   
		   ForegroundColorSpan gray3Span = new ForegroundColorSpan(getResources()
				   .getColor(R.color.my_gray));
		   
		   penaltyBuilder.setSpan(orangeSpan, 0,
				   penaltyBuilder.length() - 1,
				   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		   penaltyBuilder.setSpan(gray3Span,
				   penaltyBuilder.length() - 1,
				   penaltyBuilder.length(),
				   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		   
		   textGasMoney.setText(penaltyBuilder);
		   
		   // Despite its name this builder holds the late fee and goes to textPenalty, split the
		   // same way as the gas charge above.
		   SpannableStringBuilder gasMoneyBuilder = new SpannableStringBuilder(
				   gasInfo.getPenalty() + " "
						   + getResources().getString(R.string.family_moneyunit));
		   
		   ForegroundColorSpan orange1Span = new ForegroundColorSpan(getResources()
				   .getColor(R.color.family_oriange));
		   
		   ForegroundColorSpan gray2Span = new ForegroundColorSpan(getResources()
				   .getColor(R.color.my_gray));
		   
		   gasMoneyBuilder.setSpan(orange1Span, 0, gasMoneyBuilder
				   .length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		   gasMoneyBuilder.setSpan(gray2Span, gasMoneyBuilder.length() - 1,
				   gasMoneyBuilder.length(),
				   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		   
		   textPenalty.setText(gasMoneyBuilder);

		 String payDate = gasInfo.getPayDate();
		 
		 SpannableStringBuilder payDateSB = new SpannableStringBuilder(payDate);
		 
		 ForegroundColorSpan gray5Span = new ForegroundColorSpan(getResources()
				 .getColor(R.color.my_gray));
		 
		 payDateSB.setSpan(gray5Span, 0, payDateSB.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 textPayDate.setText(payDateSB);

		 String payPlace = gasInfo.getPayPlace();
		 
		 SpannableStringBuilder payPlaceSB = new SpannableStringBuilder(payPlace);

		 // The same gray span object is attached to several builders; each builder holds its own
		 // attachment of it.
		 payPlaceSB.setSpan(gray5Span, 0, payPlace.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 textPayPlace.setText(payPlaceSB);

		 	// 港华的信息

			String cattyGas;
		 // The isGaoChun flag picks between the fourth and third office phone here, and the click
		 // handler, address and map coordinates below make the same choice. All of these must
		 // switch together, or the shown phone or address will not match what is dialed or mapped.
		 if (IpApplication.getInstance().isGaoChun()){
			 cattyGas = PortalInfoUtils.fourthOfficePhone;
		 } else{
			 cattyGas = PortalInfoUtils.thirdOfficePhone;
		 }

		 SpannableStringBuilder phoneNumSB = new SpannableStringBuilder(
				 cattyGas);
		 
		 phoneNumSB.setSpan(gray5Span, 0, cattyGas.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 textPoneNum.setText(phoneNumSB);
		 
		 textPoneNum.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick(View v) {
				 Tracker.onClick(v);
				 if (IpApplication.getInstance().isGaoChun()) {
					 confirm("南京港华燃气有限公司", PortalInfoUtils.fourthOfficePhone);
				 }else{
					 confirm("南京港华燃气有限公司", PortalInfoUtils.thirdOfficePhone);
				 }
			 }
		 });

		 String cattyAddress ;
		 if (IpApplication.getInstance().isGaoChun()){
			 cattyAddress = PortalInfoUtils.fourthOfficeAddress;
		 }else{
			 cattyAddress = PortalInfoUtils.thirdOfficeAddress;
		 }


		 String position = cattyAddress; 
		 SpannableStringBuilder positionSB = new SpannableStringBuilder(
				 position);
		 
		 positionSB.setSpan(gray5Span, 0, position.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 textPosition.setText(positionSB);
		 
		 textPosition.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				 Tracker.onClick(v);
				 // Opens the map screen centred on the selected office's coordinates, titled with
				 // the office address.
				 Intent intent = new Intent(
						 NewGasActivity.this,
						 NewWaterAddressMapActivity.class);

				 if 	( IpApplication.getInstance().isGaoChun()){
					 intent.putExtra("Latitude",	PortalInfoUtils.fourthOfficeLatitude);
					 intent.putExtra("Longitude", PortalInfoUtils.fourthOfficeLongitude);
				 } else{
					 intent.putExtra("Latitude",	PortalInfoUtils.thirdOfficeLatitude);
					 intent.putExtra("Longitude", PortalInfoUtils.thirdOfficeLongitude);
				 }

				 intent.putExtra("strTilte", "南京港华燃气有限公司地址");
				 startActivity(intent);
			 }
		 });

		 textNewNo.setText(gasInfo.getGasAccount() + "");

		 // The arrears row is hidden for null or empty values, but the text below is still built.
		 // A null value concatenates as the text "null".
		 if (arrearage==null||"".equals(arrearage)) {
			 layoutGasArrearage.setVisibility(View.GONE);
		 } else {
			 layoutGasArrearage.setVisibility(View.VISIBLE);
		 }
		 
		 SpannableStringBuilder arrearageSB = new SpannableStringBuilder(
				 arrearage + " "
				 		+ getResources().getString(R.string.family_moneyunit));

		 ForegroundColorSpan orange2Span = new ForegroundColorSpan(getResources()
				 .getColor(R.color.family_oriange));
		 
		 ForegroundColorSpan gray4Span = new ForegroundColorSpan(getResources()
				 .getColor(R.color.my_gray));
		 
		 arrearageSB.setSpan(orange2Span, 0, arrearageSB.length() - 1,
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 arrearageSB.setSpan(gray4Span, arrearageSB.length() - 1,
				 arrearageSB.length(),
				 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 textArrearage.setText(arrearageSB);

		 // Stores the arrears string on the application object, keyed by the current access token,
		 // before it is parsed.
		 IpApplication.getInstance().setGasFee(PortalInfoUtils.getAccessToken(), arrearage);
		 try {
			 // A positive amount enables a highlighted pay button and sets isArrears "0"; for
			 // example "35.20" parses to 35.2. Zero or a negative amount, such as "0.00", shows a
			 // gray disabled button and sets isArrears "1". A null value (NullPointerException) or
			 // non-numeric text (NumberFormatException) lands in the catch and gets the same
			 // disabled state.
			 if (Double.parseDouble(arrearage) > 0) {
				 butPay.setVisibility(View.VISIBLE);
				 butPay.setBackgroundResource(R.drawable.selector_pay);
				 butPay.setEnabled(true);
				 isArrears = "0";
			 } else {
				 butPay.setVisibility(View.VISIBLE);
				 butPay.setBackgroundResource(R.drawable.pay_gray);
				 butPay.setEnabled(false);
				 isArrears = "1";
			 }
		 }catch (Exception e){
			 butPay.setVisibility(View.VISIBLE);
			 butPay.setBackgroundResource(R.drawable.pay_gray);
			 butPay.setEnabled(false);
			 isArrears = "1";
			 e.printStackTrace();
		 }
		 
		 butHistory.setVisibility(View.VISIBLE);

	}


	/**
	 * Asks for confirmation in a two-button dialog and dials callNumber through PhoneCaller only
	 * when that dialog's left callback fires. The callback is set after show, which works because
	 * it is read only on a later click.
	 */
	void confirm(String callName, String callNumber) {
		PhoneCaller hotUtil = new PhoneCaller();
		// 显示两个选项的对话框
		final ConfirmTipDialog dialog = ConfirmTipDialog
				.newInstance("提示", "是否拨打"+callNumber+"？", "取 消",
						getResources().getString(R.string.exit_ok));
		dialog.show(getSupportFragmentManager(), "");
		// 确定回调
		dialog.leftCallback = new ClickCallback() {

			@Override
			public void Onclick() {
				hotUtil.callPhone(callNumber, NewGasActivity.this);
			}
		};
	}

	/**
	 * Queries on every resume, not only in onCreate, so the bill reloads after returning from
	 * bind, payment or history screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 请求燃气信息
		this.sendGasRequest(familyId);
	}

	/***
	 * 请求燃气费
	 * 
	 * @param familyId
	 */
	private void sendGasRequest(String familyId) {
		Map<String, String> hashMap = new HashMap<String, String>();

		hashMap.put("flag", "1");

		hashMap.put("userName", PortalInfoUtils.getAccessToken());
		hashMap.put("password", PortalInfoUtils.getUserPhone());
		hashMap.put("payDate", "");
		hashMap.put("count", "5");

		hashMap.put("familyId", familyId);
		hashMap.put("agentCode", agentCode);

		http.sendRequest(151, hashMap, true);
	}

	/***
	 * 弹出编辑对话框对应操作
	 */
	private void showOperateDialog() {
		// Stored in the field so that each item's handler can dismiss the dialog before starting
		// its own action. Edit opens the bind screen with ispasswordchanged set, add opens it
		// without that flag, and delete moves to the confirmation dialog.
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.gas_operate,
				null);
		dialog.setContentView(view);

		LinearLayout layoutEdit = (LinearLayout) dialog
				.findViewById(R.id.gas_edit);
		LinearLayout layoutDel = (LinearLayout) dialog
				.findViewById(R.id.gas_del);
		LinearLayout layoutAdd = (LinearLayout) dialog
				.findViewById(R.id.gas_add);
		LinearLayout layoutCancel = (LinearLayout) dialog
				.findViewById(R.id.gas_cancel);

		layoutEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				Intent intent = new Intent(NewGasActivity.this,
						NewGasBindActivity.class);
				intent.putExtra("ispasswordchanged", true);
				intent.putExtra("familyid", familyId);
				startActivity(intent);
			}
		});

		layoutDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				showDeleteDialog();
			}
		});

		layoutAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				Intent intent = new Intent(NewGasActivity.this,
						NewGasBindActivity.class);
				intent.putExtra("familyid", familyId);
				startActivity(intent);
			}
		});

		layoutCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The dialog is not dismissed when OK is pressed. It stays on screen until the reply to
	 * request 67 finishes the activity.
	 */
	private void showDeleteDialog() {
		// 创建dialog
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.family_binddialog, null);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialog.setContentView(view);
		// 绑定dialog控件
		Button butOK = (Button) view.findViewById(R.id.ok);
		Button butCancel = (Button) view.findViewById(R.id.cancel);
		TextView textTip = (TextView) view.findViewById(R.id.family_info);
		// 初始化dialog控件
		textTip.setText(this.getResources().getString(
				R.string.family_accountdeleteinfo));
		textTitle.setText(this.getResources().getString(
				R.string.family_accountdeletetitle));
		// 设置dialog事件响应
		butOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Map<String, String> hashMap = new HashMap<String, String>();
				// Request 67 is sent with only the user name; the current familyId is not added.
				hashMap.put("id", PortalInfoUtils.getUserName());

				http.sendEncryptedRequest(67, hashMap);

				// Shows the busy indicator only if it exists and is not already showing.
				// onPostHandle dismisses it when the reply comes.
				if (mPopupDialog != null && !mPopupDialog.isShowing()) {
					mPopupDialog.show();
				}
			}
		});
		butCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/***
	 * 重写HTTP返回方法
	 */
	@Override
	public void onPostHandle(int msgWhat, Object result, boolean isSuccess,
			int errorCode) {
		// Dismisses the busy indicator first, so it closes on success and failure alike.
		super.onPostHandle(msgWhat, result, isSuccess, errorCode);

		if (mPopupDialog != null) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}

		if (!isSuccess) {
			// 燃气查询返回10002时跳转到绑定界面
			if (msgWhat == 151&&errorCode==10002) {
				Intent intent = new Intent(this, NewGasBindActivity.class);
				intent.putExtra("familyid", familyId);
				intent.putExtra("ispasswordchanged", true);
				startActivity(intent);
				finish();
			}
			Toast.makeText(this, getResources().getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (msgWhat) {
		// Request 2958 starts only after setData and init have finished with the bill, so the
		// promotion reply always comes after gasInfo, infoList and isArrears are set.
		case 151:
			setData(result);
			sendQueryEpayUserIsPayment();
			break;
		case 67:
			// Success of request 67 refreshes the real-name state and then closes the screen.
			setDataDeleteBind(result);
			break;

		}
	}

	/**
	 * 删除绑定处理返回
	 * 
	 * @param result
	 */
	private void setDataDeleteBind(Object result) {

		IpApplication.getInstance().getRealNameState();

		finish();
	}

	/**
	 * Only the first GasInfo entry is displayed, so the reply must carry at least one detail.
	 * arrearage comes from the list itself, not from that entry.
	 */
	private void setData(Object object) {
		infoList = (GasInfoList) object;

		arrearage = infoList.getArrearage();

		gasInfo = infoList.getGasDetails().get(0);
		this.init();
	}

	/***
	 * 请求认证
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 7776 with a returned intent is handled. The "isSuccess" extra must be
		// the exact string "true" to show the success tips; any other value, including null, shows
		// the failure tips.
		if (data != null) {
			if (requestCode == 7776) {
				String result = data.getStringExtra("isSuccess");
				if ("true".equals(result)) {
					RegisterSuccessDialog registerTips = new RegisterSuccessDialog(
							this);
					registerTips
							.showTips(
									"认证提示",
									"认证成功！",
									getResources().getString(
											R.string.register_success_tips),
									true);
				} else {
					RegisterSuccessDialog registerTips = new RegisterSuccessDialog(
							this);
					registerTips
							.showTips(
									"认证提示",
									"认证失败了",
									getResources().getString(
											R.string.register_success_tips),
									false);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue built in activityInit.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		// Resets the enabled flag in PortalInfoUtils when this screen is destroyed.
		PortalInfoUtils.setEnabled(true);
	}

	private void sendQueryEpayUserIsPayment() {
		// Reuses the shared busy indicator, showing it only when it is not already visible.
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}
		Map<String, String> rsaParam = new HashMap<String, String>();
		// The fixed key "epay002" selects which promotion this request 2958 asks about.
		rsaParam.put("activityKey", "epay002");
		http.sendEncryptedRequest(2958, rsaParam);
	}

	/**
	 * Handles replies delivered together with an error message; request 2958 is read here.
	 */
	@Override
	public void onPostHandle(int msgWhat, Object result, boolean isSuccess,
							 int errorCode, String errorMsg) {
		super.onPostHandle(msgWhat, result, isSuccess, errorCode, errorMsg);
		if (this.mPopupDialog != null) {
			if (this.mPopupDialog.isShowing()) {
				this.mPopupDialog.dismiss();
			}
		}

		if (isSuccess) {
			switch (msgWhat) {

				case 2958:
					JSONObject jsonObject = (JSONObject) result;
					// optString returns "" for a missing key, so after any successful reply
					// activityMark and activityURL are never null. Marks "000" and "001" both show
					// the banner, but only "000" also changes the pay button.
					this.activityMark = jsonObject.optString("activityMark");
					this.activityURL = jsonObject.optString("activityURL");
					this.icon1 = jsonObject.optString("icon1");

					if ("000".equals(activityMark)|| "001".equals(activityMark)) {
						relateActivity.setVisibility(View.VISIBLE);
					} else {
						relateActivity.setVisibility(View.GONE);
					}

					break;

				default:
					break;
			}
		} else {
			// On failure the server's message is shown only when it is non-empty; otherwise
			// nothing is shown here.
			if (!(errorMsg == null || "".equals(errorMsg))) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	private String icon1;
	/**
	 * Both gasInfo and infoList must be loaded or nothing opens. The page URL appends isArrears to
	 * activityURL, for example activityURL plus "?isArrears=0" when an amount is owed. The payment
	 * extras match the wallet path, so the web page can start the same payment.
	 */
	private void intentWebView() {
		if (gasInfo != null && infoList != null) {
			Intent intent = new Intent(NewGasActivity.this, ActivityWebViewActivity.class);
			intent.putExtra("key_share", "epay");
			intent.putExtra("Arrearage_AgentCode", gasInfo.getAgentCode());
			intent.putExtra("WEBVIEW_PAY", "WEBVIEW_PAY");
			intent.putExtra("WEBVIEW_TITLE", "翼支付多重好礼");
			intent.putExtra("WEBVIEW_URL", activityURL + "?isArrears="+isArrears);
			intent.putExtra("Arrearage_Account", gasInfo.getGasAccount());
			intent.putExtra("Arrearage_TransCode", "RQ");
			intent.putExtra("Arrearge_yzfCode", infoList.getYzfCode());
			intent.putExtra("Arrearge_yzfName", infoList.getYzfName());
			intent.putExtra("Arrearge_yzfCallback", infoList.getYzfCallback());
			startActivity(intent);
		}
	}
}
