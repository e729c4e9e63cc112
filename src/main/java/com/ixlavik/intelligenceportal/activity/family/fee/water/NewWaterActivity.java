/*
 * Shows the current water bill for one bound water account and lets the user pay it, view history,
 * call or map the water office, and add, edit or unbind accounts. The account and family id arrive
 * as intent extras. Each onResume sends a detail request keyed by the account. Its success path
 * stores the returned WaterInfo in info, fills the views in init, then sends a query whose answer
 * sets activityMark and activityURL. The history button, the promotion banner and the pay action
 * do nothing until info is set by a detail response. Unbinding chains a delete request and then an
 * account-list request, and the activity finishes when that list returns.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.water;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.ixlavik.intelligenceportal.activity.my.wallet.ActivityWebViewActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.BestoayPayNewActivity;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterFee;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfoDetail;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.calendar.MonthCalendar;
import com.ixlavik.intelligenceportal.utils.call.PhoneCaller;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：水费详情里包含：历史查询
 */
public class NewWaterActivity extends BaseActivity implements OnClickListener {
	/**
	 * Stays true until the first successful detail response; while true, onNewIntent ignores new
	 * extras, so the account read in onCreate is the one fetched.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water);
		
		//提取账号
		WaterInfo waterInfo = (WaterInfo) getIntent().getSerializableExtra("info");
		// The info extra must be present; only its account and organisation name are used here,
		// because the full record comes later from the detail response.
		waterAccount = waterInfo.getAccount();
		
		textTitle = (TextView) findViewById(R.id.text_title);
		btnShowHistory = (Button) findViewById(R.id.water_showhistory);
		textInfoSource = (TextView) findViewById(R.id.water_infosource);
		textInfoSource.setText("数据来源：" + waterInfo.getOrgName());
		
		// Kept for the add and edit screens and for the account-list request sent after an unbind.
		familyId = getIntent().getStringExtra("familyid");

		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		textAccount = (TextView) findViewById(R.id.water_account);
		textAddress = (TextView) findViewById(R.id.water_address);
		textOughtReadDate = (TextView) findViewById(R.id.water_oughtreaddate);
		textAccWaterSum = (TextView) findViewById(R.id.water_accwatersum);
		textReadDate = (TextView) findViewById(R.id.water_readdate);
		textWaterFee = (TextView) findViewById(R.id.water_waterfee);
		textPenalty = (TextView) findViewById(R.id.water_penalty);
		textPayDate = (TextView) findViewById(R.id.water_paydate);
		textPayPlace = (TextView) findViewById(R.id.water_payplace);
		text_data_title = (TextView) findViewById(R.id.text_data_title);
		text_data = (TextView) findViewById(R.id.text_data);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		textArrearge = (TextView) findViewById(R.id.text_water_arrearage);
		butPay = (Button) findViewById(R.id.water_pay);
		addressLayout = (LinearLayout) findViewById(R.id.water_address_layout);
		waterdetailLayout_top = (LinearLayout) findViewById(R.id.layout_feedetail_top);
		waterdetailLayout_bottom = (LinearLayout)findViewById(R.id.layout_feedetail_bottom);
		layoutWaterArrearage = (LinearLayout) findViewById(R.id.water_arrearage_layout);

		relate_water_company_phone = (RelativeLayout) findViewById(R.id.relate_water_company_phone);
		text_water_company_phone = (TextView) findViewById(R.id.text_water_company_phone);
		relate_water_company_address = (RelativeLayout) findViewById(R.id.relate_water_company_address);
		text_water_company_address = (TextView)findViewById(R.id.text_water_company_address);
		
		textTitle.setText("水费查询");
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnShowHistory.setOnClickListener(this);
		relate_water_company_phone.setOnClickListener(this);
		relate_water_company_address.setOnClickListener(this);
		butPay.setOnClickListener(this);
		
		// The office phone and address text depend on the application's isGaoChun flag; onClick
		// picks the matching coordinates and number the same way, so both places must stay in
		// step.
		if (IpApplication.getInstance().isGaoChun()) {
			text_water_company_phone.setText(PortalInfoUtils.secondOfficePhone);
			text_water_company_address.setText(PortalInfoUtils.secondOfficeAddress);
		}else {
			text_water_company_phone.setText(PortalInfoUtils.firstOfficePhone);
			text_water_company_address.setText(PortalInfoUtils.firstOfficeAddress);
		}

		// Shared request sender; its results come back through the onPostHandle overloads below,
		// keyed by request type.
		http = new RequestSender(this, mHandler, this);
		
		//加入分享
		ShareHelper.getInstance().bindShareButtonWithCapture(this, new View[]{textAccount,textAddress}, "jiasfcx");

		//加入站内信
		activityInit();
		// Tints the status bar of the root layout to the title bar colour.
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

		
	}

	/**
	 * 站内信活动相关初始化
	 */
	private void activityInit() {
		// This queue belongs to the activity and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		relateActivity = (RelativeLayout) findViewById(R.id.relateActivity);
		relateActivity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The banner opens the web page only once a detail response has set info; taps
				// before that are ignored.
				if (info!=null) {
					intentWebView();
				}
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Before the first detail result, or if the sender was never built, the new intent is
		// ignored. Afterwards the account, family id and source label are replaced, and the detail
		// request sent from onResume, which runs after onNewIntent, fetches the new account.
		if (http == null || isFirst) {
			return;
		}
		WaterInfo water_Info = (WaterInfo) intent.getSerializableExtra("info");
		waterAccount = water_Info.getAccount();
		familyId = intent.getStringExtra("familyid");
		textInfoSource.setText("数据来源：" + water_Info.getOrgName());

	}

	/**
	 * 显示操作框
	 */
	public void showOperateDialog() {
		// Without loaded info there is no binding id to delete, so the menu is not shown.
		if (info == null) {
			return;
		}

		View view = getLayoutInflater().inflate(R.layout.water_operate, null);
		// A translucent full-screen dialog hosts the menu, animated with the app's own window
		// style.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.mystyle);
		LinearLayout layoutAdd = (LinearLayout) view.findViewById(R.id.water_add);
		LinearLayout layoutEdit = (LinearLayout) view.findViewById(R.id.water_edit);
		LinearLayout layoutDelete = (LinearLayout) view.findViewById(R.id.water_delete);
		LinearLayout layoutCancel = (LinearLayout) view.findViewById(R.id.water_cancel);

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent = null;
				// Add and edit both open the bind screen and are told apart by the water_oper
				// extra; delete opens a second confirm dialog. Each of the four rows then
				// dismisses this menu, while an unknown id returns without dismissing.
				switch (v.getId()) {
				case R.id.water_add:
					intent = new Intent(NewWaterActivity.this, NewWaterBindActivity.class);
					intent.putExtra("water_oper", "water_add");
					intent.putExtra("familyid", familyId);

					NewWaterActivity.this.startActivity(intent);
					break;
				case R.id.water_edit:
					intent = new Intent(NewWaterActivity.this, NewWaterBindActivity.class);
					intent.putExtra("water_oper", "water_edit");
					intent.putExtra("familyid", familyId);
					NewWaterActivity.this.startActivity(intent);
					break;
				case R.id.water_delete:

					showDeleteConfirmDialog();

					break;
				case R.id.water_cancel:

					break;
				default:
					return;
				}
				dialog.dismiss();
			}
		};

		layoutAdd.setOnClickListener(clickListener);
		layoutEdit.setOnClickListener(clickListener);
		layoutCancel.setOnClickListener(clickListener);
		layoutDelete.setOnClickListener(clickListener);

		dialog.show();
	}

	/**
	 * 显示删除确认框
	 */
	private void showDeleteConfirmDialog() {
		ConfirmTipDialog dialog = ConfirmTipDialog.newInstance("确认", "是否确认删除该帐号","取消","确定");
		// The left callback sends the unbind with the binding id of the currently loaded info; the
		// success path continues in setDataDeleteBind.
		dialog.leftCallback = new ClickCallback() {

			@Override
			public void Onclick() {
				sendDeleteRequest(info.getBindingID());
			}
		};

		dialog.show(NewWaterActivity.this.getSupportFragmentManager(), "tag");
	}

	private void sendWaterDetailRequest() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("waterAccount", waterAccount);
		// Request type 2944 carries the account. The loading dialog is shown only if one exists
		// and is not already up, and onPostHandle dismisses it.
		http.sendRequest(2944, parameters, true);
		if(mPopupDialog != null && !mPopupDialog.isShowing()){
			mPopupDialog.show();
		}
	}

	/**
	 * 发送解绑请求
	 */
	private void sendDeleteRequest(String bindingId) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", bindingId);
		// Sent encrypted as request type 67; a failure of this type shows an unbind-failed toast
		// in onPostHandle.
		http.sendEncryptedRequest(67, parameters);
		if(mPopupDialog != null && !mPopupDialog.isShowing()){
			mPopupDialog.show();
		}
	}

	/**
	 * Called only from setDataWaterInfo after info is set, so info and its WaterFee are used here
	 * without null checks.
	 */
	private void init() {
		btnShowHistory.setVisibility(View.VISIBLE);
		String account = info.getAccount();
		textAccount.setText(account);
		String waterAddr = info.getWaterAddr();
		textAddress.setText(waterAddr);
		WaterFee waterFee = info.getWaterFee();
		String readDate = waterFee.getReadDate();
		textOughtReadDate.setText(readDate);
		// Colour split example: a sum of 12 gives "12 立方米", length 6, so indices 0 to 3 ("12 ")
		// are blue and the last three characters, the unit, are gray. The split relies on the unit
		// text being exactly three characters.
		String accWaterSumOld = waterFee.getAccWaterSum() + " 立方米";
		SpannableStringBuilder accWaterSum = new SpannableStringBuilder(
				accWaterSumOld);
		ForegroundColorSpan accWaterSumColor1 = new ForegroundColorSpan(
				getResources().getColor(R.color.family_lightblue));
		ForegroundColorSpan accWaterSumColor2 = new ForegroundColorSpan(
				getResources().getColor(R.color.my_gray));
		accWaterSum.setSpan(accWaterSumColor1, 0, accWaterSumOld.length() - 3,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		accWaterSum.setSpan(accWaterSumColor2, accWaterSumOld.length() - 3,
				accWaterSumOld.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textAccWaterSum.setText(accWaterSum);

		String readDate1 = waterFee.getReadDate();
		textReadDate.setText(String.valueOf(readDate1));
		// Same split with a one-character unit: "35.5 元" has length 6, so "35.5 " is orange and
		// only "元" is gray. The penalty below follows the same pattern.
		String waterFeeOld = waterFee.getWaterFee() + " 元";
		SpannableStringBuilder waterFeeNew = new SpannableStringBuilder(
				waterFeeOld);
		ForegroundColorSpan waterFeeColor1 = new ForegroundColorSpan(
				getResources().getColor(R.color.family_oriange));
		ForegroundColorSpan waterFeeColor2 = new ForegroundColorSpan(
				getResources().getColor(R.color.my_gray));
		waterFeeNew.setSpan(waterFeeColor1, 0, waterFeeOld.length() - 1,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		waterFeeNew.setSpan(waterFeeColor2, waterFeeOld.length() - 1,
				waterFeeOld.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textWaterFee.setText(waterFeeNew);

		String penaltyOld = waterFee.getPenalty() + " 元";
		SpannableStringBuilder penalty = new SpannableStringBuilder(penaltyOld);
		ForegroundColorSpan penaltyColorOran = new ForegroundColorSpan(
				getResources().getColor(R.color.family_oriange));
		ForegroundColorSpan penaltyColorGray = new ForegroundColorSpan(
				getResources().getColor(R.color.my_gray));
		penalty.setSpan(penaltyColorOran, 0, penaltyOld.length() - 1,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		penalty.setSpan(penaltyColorGray, penaltyOld.length() - 1,
				penaltyOld.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textPenalty.setText(penalty);

		String payDate = waterFee.getPayDate();
		textPayDate.setText(String.valueOf(payDate));
		String payPlace = waterFee.getPayPlace();
		textPayPlace.setText(String.valueOf(payPlace));
		// With an empty pay date, the label becomes the latest pay date and the value is computed
		// by getLastData from the read month. A null pay date takes the else branch and shows the
		// text "null".
		if ("".equals(payDate)) {
			text_data_title.setText("最迟缴费日期");
			text_data.setText(getLastData(readDate1));
		} else {
			text_data_title.setText("缴费日期");
			text_data.setText("" + waterFee.getPayDate());
		}

		// Records this account's arrearage on the application object before the views below are
		// updated.
		IpApplication.getInstance().setWaterFee(account,
				waterFee.getArrearage());
		
		// The arrearage row is hidden for an empty or null arrearage.
		if ("".equals(waterFee.getArrearage()) || waterFee.getArrearage() == null ) {
			layoutWaterArrearage.setVisibility(View.GONE);
		} else {
			layoutWaterArrearage.setVisibility(View.VISIBLE);
		}
		
		SpannableStringBuilder arrearge = new SpannableStringBuilder("");
		SpannableStringBuilder arrearge1 = new SpannableStringBuilder("");
		ForegroundColorSpan arrearge1Color1 = null;
		ForegroundColorSpan arrearge1Color2 = null;

		// A numeric arrearage gets the " 元" unit with its last character gray; any other text is
		// shown as it is, wholly orange.
		if (PortalInfoUtils.isNumeric(waterFee.getArrearage())) {
			String arrearge1Old = waterFee.getArrearage() + " 元";
			arrearge1 = new SpannableStringBuilder(arrearge1Old);
			arrearge1Color1 = new ForegroundColorSpan(getResources()
					.getColor(R.color.family_oriange));
			arrearge1Color2 = new ForegroundColorSpan(getResources()
					.getColor(R.color.my_gray));
			arrearge1.setSpan(arrearge1Color1, 0, arrearge1Old.length() - 1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			arrearge1.setSpan(arrearge1Color2, arrearge1Old.length() - 1,
					arrearge1Old.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			String arrearge1Old = waterFee.getArrearage();
			arrearge1 = new SpannableStringBuilder(arrearge1Old);
			arrearge1Color1 = new ForegroundColorSpan(getResources()
					.getColor(R.color.family_oriange));
			arrearge1Color2 = new ForegroundColorSpan(getResources()
					.getColor(R.color.my_gray));
			arrearge1.setSpan(arrearge1Color1, 0, arrearge1Old.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		textArrearge.setText(arrearge1);

		try {

			// The pay button is always visible but enabled only for a parsable amount above zero.
			// Zero, negatives, non-numeric text and null, which makes parseDouble throw, all end
			// in the disabled gray state. isArrears becomes "0" when money is owed and "1"
			// otherwise, and is later appended to the web view URL.
			if (Double.parseDouble(waterFee.getArrearage())  > 0) {
				// 欠费金额显示缴费按钮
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
		} catch (Exception e) {
			butPay.setVisibility(View.VISIBLE);
			butPay.setBackgroundResource(R.drawable.pay_gray);
			butPay.setEnabled(false);
			isArrears = "1";
			e.printStackTrace();

		}

		// The address, the detail sections and the history button are shown only for organisation
		// codes 10001 and 10004. Concatenating with an empty string turns a null code into "null",
		// which matches neither.
		if ("10001".equals("" + info.getOrgCode()) || "10004".equals("" + info.getOrgCode())) {
			addressLayout.setVisibility(View.VISIBLE);
			waterdetailLayout_top.setVisibility(View.VISIBLE);
			waterdetailLayout_bottom.setVisibility(View.VISIBLE);
			btnShowHistory.setVisibility(View.VISIBLE);
		} else {
			addressLayout.setVisibility(View.GONE);
			waterdetailLayout_top.setVisibility(View.GONE);
			waterdetailLayout_bottom.setVisibility(View.GONE);
			btnShowHistory.setVisibility(View.GONE);

		}

	}

	/**
	 * Handles the title bar, history, office address, office phone and pay clicks; each click is
	 * reported to the tracker first.
	 */
	public void onClick(View view) {
		Tracker.onClick(view);
		Intent intent = null;
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			showOperateDialog();

			break;
		case R.id.water_showhistory: // 历史查询
			// History needs the loaded account and organisation name.
			if (info == null) {
				return;
			}
			intent = new Intent(NewWaterActivity.this,
					NewWaterHistoryActivity.class);
			intent.putExtra("company", "" + info.getOrgName());
			intent.putExtra("account", info.getAccount());
			startActivity(intent);
			break;
		case R.id.relate_water_company_address:
			Intent mapIntent = new Intent(NewWaterActivity.this, NewWaterAddressMapActivity.class);
			if (IpApplication.getInstance().isGaoChun()) {
				mapIntent.putExtra("Latitude", PortalInfoUtils.secondOfficeLatitude);
				mapIntent.putExtra("Longitude", PortalInfoUtils.secondOfficeLongitude);
			}else {
				mapIntent.putExtra("Latitude", PortalInfoUtils.firstOfficeLatitude);
				mapIntent.putExtra("Longitude", PortalInfoUtils.firstOfficeLongitude);
			}
			mapIntent.putExtra("strTilte", "水务集团地址");
			startActivity(mapIntent);
			break;
		case R.id.relate_water_company_phone:
			if (IpApplication.getInstance().isGaoChun()) {
				confirm("南京水务集团有限公司", PortalInfoUtils.secondOfficePhone);
			}else {
				confirm("南京水务集团有限公司", PortalInfoUtils.firstOfficePhone);
			}
			
			break;
		case R.id.water_pay:
			// When the last activity query returned mark "000", paying goes through the promotion
			// web page. Otherwise, including before that query answers, it opens the payment
			// screen with trade code SF and the account, channel and payment-mode fields of info.
			if ("000".equals(activityMark)) {
				if (info!=null) {
					intentWebView();
				}
			}else {
				if (info != null) {
					intent = new Intent(NewWaterActivity.this, BestoayPayNewActivity.class);
					intent.putExtra("Arrearage_Account", info.getAccount());// 缴费账号
					intent.putExtra("Arrearage_AgentCode", info.getAgentCode());// 缴费渠道
					intent.putExtra("Arrearage_TransCode", "SF");// 交易码
					intent.putExtra("Arrearage_orgCode", info.getOrgCode());
					intent.putExtra("Arrearge_yzfCode", info.getYzfCode());// 缴费模式编号
					intent.putExtra("Arrearge_yzfName", info.getYzfName());
					intent.putExtra("Arrearge_yzfCallback",info.getYzfCallback());
					startActivity(intent);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the last day of the month after the given yyyy-MM read month, as yyyy-MM-dd, or an
	 * empty string if parsing fails. Date.getYear counts years since 1900 and getMonth is
	 * zero-based, so both are corrected below.
	 */
	private String getLastData(String readdata) {
		String mdata = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		try {
			Date date = format.parse(readdata);
			int year = date.getYear();
			int month = date.getMonth() + 1;

			// Steps one month ahead: month 11 becomes 12 with no rollover, while month 12 becomes
			// 13, rolls to 1 of the next year and is then padded to "01"; the day count comes from
			// MonthCalendar.
			month = month + 1;
			if (month > 12) {
				year++;
				month = month - 12;
			}
			StringBuilder builder = new StringBuilder();
			year += 1900;
			builder.append(year).append("-")
					.append(month < 10 ? "0" + month : month).append("-");
			MonthCalendar calendar = MonthCalendar.getInstance();
			builder.append(calendar.getDaysInMonth(year, month));// 最后个月每月最后一天
			mdata = builder.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mdata;
	}

	@Override
	public void onPostHandle(int requestType, Object obj, boolean success, int errCode) {
		super.onPostHandle(requestType, obj, success, errCode);
		if(mPopupDialog != null && mPopupDialog.isShowing()){
			mPopupDialog.dismiss();
		}
		// Only success cases for 2944, 67 and 509 are handled here; a failed 67 shows a toast and
		// other failures do nothing beyond the base call.
		if (success) {
			switch (requestType) {
			case 2944:
				// Clearing isFirst lets later onNewIntent calls switch accounts. The activity
				// query is sent only after a successful detail response.
				isFirst = false;
				// 获取水费详情
				setDataWaterInfo(obj);
				//发送查询站内信
				sendQueryEpayUserIsPayment();
				break;
			case 67:
				// 删除绑定信息
				setDataDeleteBind(obj);

				break;
			case 509:
				setDataAccountList(obj);
				break;
			default:
				break;
			}
		} else if (requestType == 67) {
			Toast.makeText(this, "账号解绑失败", Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * 查询绑定水帐号列表
	 */
	private void sendAccountListRequest() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("familyId", familyId);
		// Request type 509, encrypted, lists the family's bound accounts; its result only serves
		// to close this screen.
		http.sendEncryptedRequest(509, parameters);
	}

	/*
	 * 获取水费详情
	 */
	private void setDataWaterInfo(Object obj) {
		// A null result leaves the previous info and views untouched.
		if (obj == null) {
			return;
		}
		infoDetail = (WaterInfoDetail) obj;
		info = infoDetail.getWaterInfo();
		init();

	}

	/*
	 * 解绑成功
	 */
	private void setDataDeleteBind(Object obj) {
		// After a successful unbind the account list is requested, and the screen closes when that
		// list arrives.
		sendAccountListRequest();
		Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 绑定水帐号列表返回后关闭界面
	 * 
	 * @param obj
	 */
	private void setDataAccountList(Object obj) {
		WaterAccountList list = (WaterAccountList) obj;
		list.getDetails();
		// Finishing here returns to the previous screen once the account list has come back.
		finish();
	}
	
	/**
	 * Asks before dialling the given number; the dialog's left callback places the call through
	 * PhoneCaller.
	 */
	void  confirm( String title , final String callNumber){
		final PhoneCaller p = new PhoneCaller();
		ConfirmTipDialog dialog = ConfirmTipDialog.newInstance(
				"提示",
				"是否拨打" + callNumber + "？", "取 消",
				getResources().getString(R.string.exit_ok));

		dialog.show(this.getSupportFragmentManager(), "");
		dialog.leftCallback = new ClickCallback() {

			@Override
			public void Onclick() {
				p.callPhone(callNumber,NewWaterActivity.this);
			}
		};
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			// Stops the queue created in activityInit, then resets the shared enabled flag in
			// PortalInfoUtils.
			requestQueue.stop();
		}
		PortalInfoUtils.setEnabled(true);
	}
	
	/**
	 * 发送消息给站内信获取状态
	 */
	private void sendQueryEpayUserIsPayment() {
		if(mPopupDialog != null && !mPopupDialog.isShowing()){
			mPopupDialog.show();
		}
		Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("activityKey", "epay002");
		// Request type 2958 with activity key epay002; its answer is handled in the five-argument
		// onPostHandle.
		http.sendEncryptedRequest(2958, parameters);
	}

	// 站内信查询相关
	private RelativeLayout relateActivity;
	
	private RelativeLayout relate_water_company_address;
	private RelativeLayout relate_water_company_phone;
	private TextView text_water_company_phone;
	private TextView text_water_company_address;
	
	private String icon1;
	private ImageView imgActivity;
	private ImageView imgClose;
	/**
	 * Mark from the last activity query: "000" routes the pay button to the web page, and it is
	 * null before the query answers.
	 */
	private String activityMark;
	/**
	 * Base URL of the promotion page; intentWebView appends the isArrears parameter.
	 */
	private String activityURL;
	
	private RequestQueue requestQueue;
	
	@Override
	public void onPostHandle(int requestType, Object obj, boolean success, int errCode, String errMsg) {
		super.onPostHandle(requestType, obj, success, errCode, errMsg);
		
		if(mPopupDialog != null && mPopupDialog.isShowing()){
			mPopupDialog.dismiss();
		}
		if (success) {
			switch (requestType) {
			case 2958:
				JSONObject json = (JSONObject) obj;
				activityMark = json.optString("activityMark");
				activityURL = json.optString("activityURL");
				icon1 = json.optString("icon1");
				if ("000".equals(activityMark) || "001".equals(activityMark)) {
					relateActivity.setVisibility(View.VISIBLE);
				}else {
					relateActivity.setVisibility(View.GONE);
				}
				break;
			
			default:
				break;
			}
		} else {
			if (errMsg!=null && !"".equals(errMsg)) {
				Toast.makeText(NewWaterActivity.this,errMsg,Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * 跳转 webview
	 */
	private void intentWebView() {
		// Carries the same account, channel and payment-mode fields as the direct payment screen,
		// plus the page title and URL.
		if (info != null) {
			Intent intent = new Intent(NewWaterActivity.this, ActivityWebViewActivity.class);
			intent.putExtra("key_share", "epay");
			intent.putExtra("Arrearage_AgentCode", info.getAgentCode());
			intent.putExtra("WEBVIEW_PAY", "WEBVIEW_PAY");
			intent.putExtra("WEBVIEW_TITLE", "翼支付多重好礼");
			// The URL gets "?isArrears=" plus "0" or "1" from init, so the page learns whether
			// money is owed.
			intent.putExtra("WEBVIEW_URL", activityURL+"?isArrears="+isArrears);
			intent.putExtra("Arrearage_Account", info.getAccount());// 缴费账号
			intent.putExtra("Arrearage_TransCode", "SF");// 交易码
			intent.putExtra("Arrearge_yzfCode", info.getYzfCode());// 缴费模式编号
			intent.putExtra("Arrearge_yzfName", info.getYzfName());
			intent.putExtra("Arrearge_yzfCallback",info.getYzfCallback());
			startActivity(intent);
		}
	}

	private TextView textAccount;
	private TextView textAddress;
	private TextView textOughtReadDate;
	private TextView text_data_title;
	private TextView text_data;
	private TextView textAccWaterSum;
	private TextView textWaterSum;
	private TextView textReadDate;
	private TextView textWaterFee;
	private TextView textPenalty;
	private TextView textPayDate;
	private TextView textPayPlace;
	private Button btnShowHistory;
	private Button butPay;

	// 欠费金额
	private TextView textArrearge;

	private LinearLayout addressLayout;
	private LinearLayout waterdetailLayout_top;
	private LinearLayout waterdetailLayout_bottom;
	private LinearLayout layoutWaterArrearage;

	private RelativeLayout btnLeft;
	private RelativeLayout btnRight;
	private RequestSender http;
	/**
	 * 信息来源 燃气集团 水务集团....
	 * */
	private TextView textInfoSource;
	/**
	 * 标题栏
	 * */
	private TextView textTitle;

	/**
	 * 数据信息
	 */
	private WaterInfo info;
	/**
	 * 水信息
	 * */
	private WaterInfoDetail infoDetail;

	

	/**
	 * Family the account belongs to; passed to the bind screens and to the account-list request.
	 */
	private String familyId;

	/** 水账号 **/
	private String waterAccount;
	
	/**
	 * "0" when the loaded arrearage is above zero, "1" otherwise; null until init has run.
	 */
	private String isArrears;
	

	@Override
	public void onResume() {
		super.onResume();
		// Refetches details on every resume, including the first, so returning from the bind, edit
		// or payment screens shows fresh data.
		sendWaterDetailRequest();
	}
}
