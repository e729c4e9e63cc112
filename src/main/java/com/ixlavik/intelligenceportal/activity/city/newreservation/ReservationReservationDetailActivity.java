/*
 * Drives one booking screen in three modes chosen by the "type" intent extra: details of an
 * existing booking, confirmation of a chosen slot, or confirmation of automatic booking for a
 * doctor. initStatus sends each mode to its own init method. That method fills the shared layout
 * from one serialized extra ("yuyue", "hao" or "doctor") and shows or hides blocks by hosFlag,
 * isSeg, cancel and state. Button handlers check the selected patient and the card fields, build a
 * parameter map and send it through RequestSender. onPostHandle then switches on the same request
 * type to open the result, account-linking or rebooking screens. The patient field is shared
 * state: it is set from the patient-list response, from picker results in onActivityResult or from
 * the detail extra, and every send method reads it.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDetailEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctorHao;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberList;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationNext;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYue;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约挂号详情、预约确认及自动预约确认
 */
public class ReservationReservationDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. Each
	 * one names which child screen is returning.
	 */
	public static final int REQUEST_MEMBERLIST = 0;
	public static final int REQUEST_ADDMENBER = 1;
	public static final int REQUEST_CHECKACCOUNT = 2;

	/**
	 * Values of the "type" extra. initStatus picks a mode from them, and onClick and confirm check
	 * them again. A missing extra reads as -1, which matches none of them.
	 */
	public static final int TYPE_RESERVATIONDETAIL = 0;// 预约挂号详情
	public static final int TYPE_RESERVATIONCONFIRM = 1;// 预约挂号确认
	public static final int TYPE_RESERVATIONAUTOMATIC = 2;// 自动预约挂号确认

	/**
	 * In detail mode this button either cancels or rebooks. initDetail sets its label and enabled
	 * state from yuyue's cancel and state fields, and operate() repeats the same test when it is
	 * clicked.
	 */
	private Button butOperate;// 操作按钮
	private RelativeLayout layoutCardInfo;// 输入就诊卡的信息
	private LinearLayout layoutCardNum;// 就诊卡号
	private LinearLayout layoutCardPassword;// 就诊卡密码
	private RelativeLayout layoutPatientInfo;// 就诊人信息
	private EditText textCardNum;
	private EditText textCardPassword;

	private LinearLayout layoutReservationState;
	private TextView textReservationState;
	private TextView textReservationCode;// 预约码
	private RelativeLayout layoutReservaitionConfirm;// 预约挂号确认
	private LinearLayout layoutSection;// 门诊分时段
	private RelativeLayout layoutNoSection;// 门诊不分时段

	private TextView textWorkDateAndTimeSection;// 门诊时段
	private TextView textTakeTimeSection;// 取号时间
	private TextView textWorkDateAndTime;

	/**
	 * Booking shown in detail mode, read from the "yuyue" extra. operate, sendReservationNext,
	 * sendCallReservationForCancle and the 2820 response branch all read it.
	 */
	private ReservationYuYue yuyue;

	/**
	 * Holds the last two-button popup that was shown. The popup's own listeners dismiss it through
	 * this field, so showing a new popup replaces the reference.
	 */
	private PopupWindow popAccoutConfirm;

	private LinearLayout layoutReservationDetail;// 预约挂号详情

	private RelativeLayout layoutReservationInfo;// 订单信息
	private RelativeLayout layoutReservationTimeAndFee;
	private RelativeLayout layoutDoctorName;// 医生信息
	private TextView textDoctorName;
	private TextView textHospitalName;
	private TextView textDepartName;
	private TextView textCharge;// 预约费用
	private TextView textReservationTime;// 取号时间

	private Button butConfirm;// 确定按钮
	private TextView textTitle;// 标题

	private RelativeLayout btnBack;// 返回按钮
	private ImageView imagePatientArrow;// 患者选项箭头
	private RelativeLayout layoutPatientSelected;// 选中的已就诊者
	private TextView textPatientName;// 就诊者姓名
	private TextView textPatientIdcardNum;
	private TextView textPatientMobile;// 就诊者手机号

	private RelativeLayout layoutPatientUnSelected;// 未选中的就诊者

	private Button butReservationMustSee;// 掌上医院

	private RelativeLayout layoutShare;

	/**
	 * Display names are taken from the intent extras in confirm mode, or from yuyue in detail
	 * mode. sendCallReservationForYuYue and the 2812 success branch reuse them.
	 */
	private String hosName;
	private String depName;
	private String docName;

	/**
	 * Currently selected patient. It stays null until setPatient receives a non-null member, and
	 * setPatient(null) does not clear it.
	 */
	private ReservationMemberEntity patient;
	/**
	 * Set only in automatic mode, from the "doctor" extra. The automatic booking request and the
	 * 2819 result read it.
	 */
	ReservationDoctor doctor;
	/**
	 * Slot being booked, set only in confirm mode. sendCallReservationForYuYue and the 2812
	 * success branch read it.
	 */
	private ReservationDoctorHao hao;

	private RequestSender http;

	/**
	 * Current mode. It is read again in initStatus, so it follows any new intent delivered through
	 * onNewIntent.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_reservationdetail);
		// The request types sent through this sender (2811, 2812, 2814, 2819, 2820) are the ones
		// onPostHandle switches on.
		http = new RequestSender(this, mHandler);
		type = getIntent().getIntExtra("type", -1);
		// A missing "type" extra toasts a parameter error and finishes the screen.
		if (type == -1) {
			Toast.makeText(this, "预约参数错误！", Toast.LENGTH_SHORT).show();
			finish();
		}
		// initView binds every view before initStatus writes to them. That is why initStatus runs
		// at the end of initView and not before it.
		initView();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	/**
	 * Looks up all views, then routes seven clickable views to onClick. It hides the patient block
	 * through setPatient(null), and only then fills the screen for the current mode.
	 */
	private void initView() {
		layoutReservationDetail = (LinearLayout) findViewById(R.id.reservation_reservationdetail);
		layoutPatientInfo = (RelativeLayout) findViewById(R.id.reservation_patientinfo);
		layoutCardInfo = (RelativeLayout) findViewById(R.id.reservation_cardinfo);
		layoutReservaitionConfirm = (RelativeLayout) findViewById(R.id.reservation_reservationconfirm);
		layoutReservationInfo = (RelativeLayout) findViewById(R.id.reservation_reservationinfo);
		layoutDoctorName = (RelativeLayout) findViewById(R.id.reservation_doctnamelayout);
		layoutReservationTimeAndFee = (RelativeLayout) findViewById(R.id.reservation_timeandfee);
		layoutCardNum = (LinearLayout) findViewById(R.id.card_number_layout);
		layoutCardPassword = (LinearLayout) findViewById(R.id.card_password_layout);
		textDoctorName = (TextView) findViewById(R.id.doctor_name);
		textHospitalName = (TextView) findViewById(R.id.hospital_name);
		textDepartName = (TextView) findViewById(R.id.depart_name);
		textWorkDateAndTime = (TextView) findViewById(R.id.reservation_datetime);
		textWorkDateAndTimeSection = (TextView) findViewById(R.id.reservation_datetime_section);
		textTakeTimeSection = (TextView) findViewById(R.id.reservation_taketime_section);
		layoutSection = (LinearLayout) findViewById(R.id.reservation_order_section);
		layoutNoSection = (RelativeLayout) findViewById(R.id.reservation_order_nosection);
		textCharge = (TextView) findViewById(R.id.reservation_charge);
		textPatientName = (TextView) findViewById(R.id.textname);
		textPatientIdcardNum = (TextView) findViewById(R.id.textuser);
		textPatientMobile = (TextView) findViewById(R.id.textmoblie);
		textCardNum = (EditText) findViewById(R.id.card_no_edt);
		textCardPassword = (EditText) findViewById(R.id.card_password_edt);
		butConfirm = (Button) findViewById(R.id.confirm_btn);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		butOperate = (Button) findViewById(R.id.reservation_operate);
		textReservationCode = (TextView) findViewById(R.id.reservation_code);
		textReservationTime = (TextView) findViewById(R.id.reservation_time);
		layoutReservationState = (LinearLayout) findViewById(R.id.reservation_statelayout);
		textReservationState = (TextView) findViewById(R.id.reservation_state);
		layoutPatientSelected = (RelativeLayout) findViewById(R.id.patient_layout_selected);
		layoutPatientUnSelected = (RelativeLayout) findViewById(R.id.patient_layout_unselected);
		imagePatientArrow = (ImageView) findViewById(R.id.patient_arrow);
		butReservationMustSee = (Button) findViewById(R.id.reservation_mustsee);
		layoutShare = (RelativeLayout) findViewById(R.id.reservation_share);

		// All seven listeners go to this activity's onClick, which tells them apart by view id.
		layoutPatientSelected.setOnClickListener(this);
		layoutPatientUnSelected.setOnClickListener(this);
		butConfirm.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		butOperate.setOnClickListener(this);
		layoutShare.setOnClickListener(this);
		butReservationMustSee.setOnClickListener(this);
		// 预设就诊者隐藏
		setPatient(null);
		initStatus();
	}

	/**
	 * Replaces the stored intent so that initStatus reads the new extras. The btnBack check skips
	 * the rebuild if the views have not been bound yet.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (btnBack == null) return;
		initStatus();
	}

	/**
	 * Reads the mode again because onNewIntent may have changed the intent. With -1 it only shows
	 * a toast, and none of the init methods run.
	 */
	private void initStatus() {
		type = getIntent().getIntExtra("type", -1);
		if (type == -1) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
		}
		// 自动预约
		if (type == TYPE_RESERVATIONAUTOMATIC) {
			initAutoMatic();
		} else if (type == TYPE_RESERVATIONCONFIRM) {// 预约确认
			initConfirm();
		} else if (type == TYPE_RESERVATIONDETAIL) {// 预约详情
			initDetail();
		}
	}

	/**
	 * 预约确认
	 */
	private void initConfirm() {
		// Confirm mode shows the slot and patient blocks. The patient row stays clickable so a
		// different patient can be picked.
		layoutReservaitionConfirm.setVisibility(View.VISIBLE);
		layoutReservationDetail.setVisibility(View.VISIBLE);
		layoutPatientInfo.setVisibility(View.VISIBLE);
		layoutPatientSelected.setEnabled(true);

		layoutReservationInfo.setVisibility(View.GONE);
		textTitle.setText("预约确认");
		// The "hao" extra must be present in this mode. Its fields are read below, and again in
		// sendCallReservationForYuYue and the 2812 response.
		hao = 		(ReservationDoctorHao) getIntent().getSerializableExtra("hao");
		docName = getIntent().getStringExtra("docName");
		hosName = getIntent().getStringExtra("hosName");
		depName = getIntent().getStringExtra("depName");

		// A null or empty doctor name hides the doctor row rather than showing blank text.
		if (docName != null && docName.length() > 0) {
			textDoctorName.setText("" + docName);
		} else {
			layoutDoctorName.setVisibility(View.GONE);
		}

		// Concatenating with "" turns a missing extra into the text "null" instead of throwing.
		textHospitalName.setText("" + hosName);
		textDepartName.setText("" + depName);
		// isSeg "1" picks the sectioned layout, built from the slot's detail entity. For work date
		// D with weekday W, start S, end E and work time T it shows "D W\nS-E T", and the
		// take-time line "D W\n<takeTime> T". Any other value gives the single line "D W T" from
		// the slot itself.
		if ("1".equals(hao.getIsSeg())) {
			layoutSection.setVisibility(View.VISIBLE);
			layoutNoSection.setVisibility(View.GONE);

			ReservationDetailEntity info = hao.getReservationDetail();
			textWorkDateAndTimeSection.setText(info.getWorkDate() + " " + ReservationUtil.getWeekString(info.getWorkDate()) + "\n" + info.getStartTime() + "-" + info.getEndTime() + " " + info.getWorkTime());
			textTakeTimeSection.setText(info.getWorkDate() + " " + ReservationUtil.getWeekString(info.getWorkDate()) + "\n" + info.getTakeTime() + " " + info.getWorkTime());
		} else {
			layoutNoSection.setVisibility(View.VISIBLE);
			layoutSection.setVisibility(View.GONE);
			textWorkDateAndTime.setText(hao.getWorkDate() + " " + ReservationUtil.getWeekString(hao.getWorkDate()) + " " + hao.getWorkTime());
		}
		textCharge.setText(hao.getCharge() + "元");
		// hosFlag "1" shows the card number and password rows, and "2" shows the card block with
		// the password row hidden. Any other value, null included, hides the card block. The send
		// methods check the card fields against the same three cases.
		if ("1".equals(hao.getHosFlag())) {
			layoutCardInfo.setVisibility(View.VISIBLE);
		} else if ("2".equals(hao.getHosFlag())) {
			layoutCardInfo.setVisibility(View.VISIBLE);
			layoutCardPassword.setVisibility(View.GONE);
		} else {
			layoutCardInfo.setVisibility(View.GONE);
		}
		// 默认取号人信息
		sendPatientList();
	}

	/**
	 * 预约详情
	 */
	private void initDetail() {
		// Detail mode is read-only. It shows the booking code, fetch time and state, and the
		// patient comes from the extra rather than from the patient list.
		textTitle.setText("预约详情");
		layoutReservationDetail.setVisibility(View.VISIBLE);
		layoutReservaitionConfirm.setVisibility(View.GONE);
		layoutReservationTimeAndFee.setVisibility(View.VISIBLE);
		layoutReservationInfo.setVisibility(View.VISIBLE);
		// 按钮不可点击
		layoutPatientInfo.setEnabled(false);
		// Disabling the row is backed up by the early return in onClick for this mode.
		layoutPatientSelected.setEnabled(false);
		imagePatientArrow.setVisibility(View.GONE);
		// 获取预约实体（全）
		yuyue = (ReservationYuYue) getIntent().getSerializableExtra("yuyue");
		// 获取就诊人信息
		patient = (ReservationMemberEntity) getIntent().getSerializableExtra("patient");
		// A missing "patient" extra leaves the unselected placeholder visible.
		setPatient(patient);
		// Same hosFlag mapping as in initConfirm. Here the card fields feed the cancel request.
		if ("1".equals(yuyue.getHosFlag())) {
			layoutCardInfo.setVisibility(View.VISIBLE);
		} else if ("2".equals(yuyue.getHosFlag())) {
			layoutCardInfo.setVisibility(View.VISIBLE);
			layoutCardPassword.setVisibility(View.GONE);
		} else {
			layoutCardInfo.setVisibility(View.GONE);
		}

		// While the booking can be cancelled, the card block stays as set above for the cancel
		// check. Otherwise the card block is hidden, and the state decides between rebooking and a
		// disabled gray button.
		if ("0".equals(yuyue.getCancel())) {//可以退号
			butOperate.setText("取消预约");
			butOperate.setEnabled(true);
		} else {// 不可以退号
			layoutCardInfo.setVisibility(View.GONE);//如果不可退号就取消验证信息（就诊卡）
			// operate() tests this same list of states ("0", "3", "4", "5", "6"). Change both
			// places together, or the label and the action will disagree.
			if (yuyue.getState().equals("0") || yuyue.getState().equals("3") || yuyue.getState().equals("4") || yuyue.getState().equals("5") || yuyue.getState().equals("6")) {//是否可以再次预约
				butOperate.setText("再次预约");
				butOperate.setEnabled(true);
			} else {
				butOperate.setText("不可退约");
				butOperate.setTextColor(getResources().getColor(R.color.reservation_textlightgray));
				butOperate.setEnabled(false);
			}
		}

		docName = yuyue.getDocName();
		// Unlike initConfirm, the name is trimmed here, so a name of only spaces also hides the
		// doctor row.
		if (docName != null && docName.trim().length() > 0) {
			textDoctorName.setText("" + docName);
		} else {
			layoutDoctorName.setVisibility(View.GONE);
		}

		hosName = yuyue.getHosName();
		textHospitalName.setText("" + hosName);
		depName = yuyue.getDepName();
		textDepartName.setText("" + depName);
		textWorkDateAndTime.setText(yuyue.getReservedDate() + " " + ReservationUtil.getWeekString(yuyue.getReservedDate()) + " " + yuyue.getReservedTime());
		textReservationCode.setText("" + yuyue.getVerifyCode());
		// fetchTimeNew is shown as given when it is present. Otherwise the raw fetchTime is
		// formatted by ReservationUtil.getFormatTime.
		if (yuyue.getFetchTimeNew() != null) {
			textReservationTime.setText("" + yuyue.getFetchTimeNew());
		} else {
			textReservationTime.setText("" + ReservationUtil.getFormatTime(yuyue.getFetchTime()));
		}
		textCharge.setText(yuyue.getCharge() + "元");

		// An empty state name from ReservationUtil hides the whole state row.
		String state = ReservationUtil.getStateName(yuyue.getState());
		if ("".equals(state)) {
			layoutReservationState.setVisibility(View.GONE);
		} else {
			textReservationState.setText(state);
		}
	}

	/**
	 * 自动预约挂号
	 */
	private void initAutoMatic() {
		// Automatic mode shows the doctor, hospital and department but no time, fee or order
		// block. The data comes from the "doctor" extra.
		layoutReservationDetail.setVisibility(View.VISIBLE);
		layoutReservaitionConfirm.setVisibility(View.VISIBLE);
		layoutReservationTimeAndFee.setVisibility(View.GONE);
		layoutPatientInfo.setVisibility(View.VISIBLE);
		layoutReservationInfo.setVisibility(View.GONE);

		layoutPatientSelected.setEnabled(true);

		textTitle.setText("自动预约确认");
		doctor = (ReservationDoctor) getIntent().getSerializableExtra("doctor");
		layoutReservationTimeAndFee.setVisibility(View.GONE);
		textDoctorName.setText(doctor.getDocName());
		textHospitalName.setText(doctor.getHosName());
		textDepartName.setText(doctor.getDepName());

		// Same hosFlag mapping as in the other modes. sendAutoReservaton checks the card fields
		// against it.
		if ("1".equals(doctor.getHosFlag())) {
			layoutCardInfo.setVisibility(View.VISIBLE);
		} else if ("2".equals(doctor.getHosFlag())) {
			layoutCardInfo.setVisibility(View.VISIBLE);
			layoutCardPassword.setVisibility(View.GONE);
		} else {
			layoutCardInfo.setVisibility(View.GONE);
		}
		// 默认取号人信息
		sendPatientList();
	}

	/**
	 * 请求就诊人列表
	 */
	private void sendPatientList() {
		// Shows the shared loading dialog unless it is already up. The matching dismiss is at the
		// top of onPostHandle.
		if (mPopupDialog != null && mPopupDialog.isShowing() == false) mPopupDialog.show();

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends no parameters. The 2811 response picks the default patient and passes it to
		// setPatient.
		http.sendRequest(2811, params, true);
	}

	/**
	 * 取消自动预约
	 */
	private void sendCancelAutoReservation() {
		String cardNo = textCardNum.getText().toString();
		String cardPwd = textCardPassword.getText().toString();
		if (patient == null) {
			Toast.makeText(this, "请输入就诊者", Toast.LENGTH_SHORT).show();
			return;
		}
		String yuyueAccount = patient.getYuyueAccount();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("optType", "0");
		params.put("hosCode", doctor.getHosCode());//医院代码         
		params.put("depId", doctor.getDepId());//科室id         
		params.put("docId", doctor.getDocId());//医生id         
		params.put("yuyueAccount", yuyueAccount);//认证账号
		params.put("hosFlag", doctor.getHosFlag());//12320渠道可使用医院标识         0：不在12320渠道^1：12320渠道使用（就诊卡+卡密）信息^2：12320渠道使用（就诊卡）信息

		if ("1".equals(doctor.getHosFlag())) {//1：12320渠道使用（就诊卡+卡密）信息
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cardPwd.equals("")) {
				Toast.makeText(this, "请输入就诊卡密码", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("card", cardNo);//就诊卡（当hosFlag为1或2时输入）         
			params.put("cardPass", cardPwd);//就诊卡卡密（当hosFlag为1时输入）
		} else if ("2".equals(doctor.getHosFlag())) {//2：12320渠道使用（就诊卡）信息
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("card", cardNo);
			params.put("cardPass", "");
		} else {//0：不在12320渠道
			params.put("card", "");
			params.put("cardPass", "");
		}

		http.sendEncryptedRequest(2819, params);
	}

	/**
	 * 自动预约
	 */
	private void sendAutoReservaton() {
		// The patient is checked before anything else. The hosFlag checks that follow each show a
		// toast and return before the request is sent and before the dialog appears.
		if (patient == null) {
			Toast.makeText(this, "请先选择就诊者", Toast.LENGTH_SHORT).show();
			return;
		}
		String cardNo = textCardNum.getText().toString();
		String cardPwd = textCardPassword.getText().toString();
		String yuyueAccount = patient.getYuyueAccount();

		Map<String, Object> params = new HashMap<String, Object>();
		// Parameters are taken from the doctor extra plus the patient's account. The card keys are
		// "card" and "cardPass" here, while the cancel and confirm requests use "cardNo" and
		// "cardPassword".
		params.put("optType", "0");
		params.put("hosCode", doctor.getHosCode());//医院代码         
		params.put("depId", doctor.getDepId());//科室id         
		params.put("docId", doctor.getDocId());//医生id         
		params.put("yuyueAccount", yuyueAccount);//认证账号
		params.put("hosFlag", doctor.getHosFlag());// 12320渠道可使用医院标识             0：不在12320渠道^1： 12320渠道使用（就诊卡+卡密）信息^2： 12320渠道使用（就诊卡）信息

		if ("1".equals(doctor.getHosFlag())) {//如果是1
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cardPwd.equals("")) {
				Toast.makeText(this, "请输入就诊卡密码", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("card", cardNo);//就诊卡（当hosFlag为1或2时输入）         
			params.put("cardPass", cardPwd);//就诊卡卡密（当hosFlag为1时输入）
		} else if ("2".equals(doctor.getHosFlag())) {//如果是2
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			// For hosFlag "2" any text in the hidden password field is ignored and an empty
			// password is sent. For example, number N gives card=N and cardPass="".
			params.put("card", cardNo);
			params.put("cardPass", "");
		} else {//如果是0
			params.put("card", "");
			params.put("cardPass", "");
		}

		// Sent encrypted. The dialog is shown after sending here, whereas sendPatientList shows it
		// before.
		http.sendEncryptedRequest(2819, params);

		if (mPopupDialog != null && mPopupDialog.isShowing() == false) mPopupDialog.show();
	}

	/**
	 * 取消预约
	 */
	private void sendCallReservationForCancle() {
		// Reached from the confirm button of the popup in comfirmCancel. It reads patient and
		// yuyue, which detail mode sets from the extras.
		String cardNo = textCardNum.getText().toString();
		String cardPwd = textCardPassword.getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("checkId", patient.getYuyueAccount());//认证账号
		params.put("password", patient.getPassword());//密码         
		params.put("reservcode", yuyue.getReserveCode());//预约编号         

		// Same three hosFlag cases as the other senders, but with different toast texts. A failed
		// check returns before the request and before the dialog.
		if ("1".equals(yuyue.getHosFlag())) {//1
			if (cardNo.equals("")) {
				Toast.makeText(this, "就诊卡号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cardPwd.equals("")) {
				Toast.makeText(this, "就诊卡密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("cardNo", cardNo);
			params.put("cardPassword", cardPwd);
		} else if ("2".equals(yuyue.getHosFlag())) {
			if (cardNo.equals("")) {
				Toast.makeText(this, "就诊卡号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("cardNo", cardNo);//就诊卡（当hosFlag为1或2时输入）         
			params.put("cardPassword", "");//就诊卡卡密（当hosFlag为1时输入）
		} else {
			params.put("cardNo", "");//就诊卡（当hosFlag为1或2时输入）         
			params.put("cardPassword", "");//就诊卡卡密（当hosFlag为1时输入）
		}

		// The result is handled in the 2814 branch of onPostHandle.
		http.sendEncryptedRequest(2814, params);//取消预约

		if (mPopupDialog != null && mPopupDialog.isShowing() == false) mPopupDialog.show();
	}

	/**
	 * 再次预约
	 */
	private void sendReservationNext() {
		// Sends the patient account and the booking's names. The 2820 response then picks a doctor
		// or a department screen for the new booking.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("yuyueAccount", patient.getYuyueAccount());//认证账号
		params.put("hosName", yuyue.getHosName());
		params.put("depName", yuyue.getDepName());
		params.put("docName", yuyue.getDocName());

		http.sendEncryptedRequest(2820, params);

		if (mPopupDialog != null && mPopupDialog.isShowing() == false) mPopupDialog.show();
	}

	/**
	 * 预约取号接口
	 */
	private void sendCallReservationForYuYue() {
		// A missing patient stops the request before any card check.
		if (patient == null) {
			Toast.makeText(this, "请选择一个患者。", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The card values stay empty unless hosFlag is "1" or "2". So text in hidden card fields
		// is never sent, and an empty string goes instead.
		String cardNo = "";
		String cardPwd = "";

		if ("1".equals(hao.getHosFlag())) {
			cardNo = textCardNum.getText().toString();
			cardPwd = textCardPassword.getText().toString();
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (cardPwd.equals("")) {
				Toast.makeText(this, "请输入就诊卡密码", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if ("2".equals(hao.getHosFlag())) {
			cardNo = textCardNum.getText().toString();
			if (cardNo.equals("")) {
				Toast.makeText(this, "请输入就诊卡号", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// secCode is added only for sectioned slots and comes from the slot's detail entity.
		if ("1".equals(hao.getIsSeg())) {//如果医院为分时段
			params.put("secCode", hao.getReservationDetail().getSecCode());//分段时段代码（分时段号源时必填）         
		}
		params.put("checkId", patient.getYuyueAccount());//认证账号
		params.put("password", patient.getPassword());//密码
		params.put("schCode", hao.getSchCode());//排班代码
		params.put("cardNo", cardNo);//就诊卡（当hosFlag为1或2时输入）         
		params.put("cardPassword", cardPwd);//就诊卡卡密（当hosFlag为1时输入）
		params.put("hosCode", hao.getHosCode());//医院代码
		// Appending "" sends the text "null" when a name is missing, matching what initConfirm
		// shows.
		params.put("hosName", hosName + "");//医院名称
		params.put("depId", hao.getDepId());
		params.put("depName", depName + "");
		params.put("docId", hao.getDocId());
		params.put("docName", docName + "");
		params.put("workDate", hao.getWorkDate());//就诊日期
		params.put("workTime", hao.getWorkTime());//上下午时间

		// The 2812 response either opens the result screen, offers account linking, or shows a
		// failure toast.
		http.sendEncryptedRequest(2812, params);

		if (mPopupDialog != null && mPopupDialog.isShowing() == false) mPopupDialog.show();
	}

	/**
	 * 设置当前就诊人
	 * 
	 * @param member
	 */
	private void setPatient(ReservationMemberEntity member) {
		// Only switches which row is visible. The patient field is overwritten only by a non-null
		// member.
		if (member == null) {
			layoutPatientUnSelected.setVisibility(View.VISIBLE);
			layoutPatientSelected.setVisibility(View.GONE);
		} else {
			patient = member;
			layoutPatientUnSelected.setVisibility(View.GONE);
			layoutPatientSelected.setVisibility(View.VISIBLE);
			textPatientName.setText(patient.getName());
			textPatientMobile.setText(patient.getPhone());
			textPatientIdcardNum.setText(patient.getIdnumber());
		}
	}

	/**
	 * Handles responses in three steps: it dismisses the loading dialog, calls super, then
	 * branches on success. Types this class does not list fall through both switches doing
	 * nothing.
	 */
	@Override
	public void onPostHandle(int requestType, Object result, boolean success, int error,
			String erroMessage) {
		// Dismissed before any handling, for every request type, including ones this class does not
		// switch on.
		if (mPopupDialog != null && mPopupDialog.isShowing() == true) {
			mPopupDialog.dismiss();
		}

		super.onPostHandle(requestType, result, success, error, erroMessage);

		if (success) {
			switch (requestType) {
				case 2811://获取预约就诊人
					// The default patient is the first entry, replaced by the first entry whose
					// iscurr is "0". For example, iscurr values "1", "0", "0" select the second
					// entry. An empty list gives null, which shows the add-patient row.
					List<ReservationMemberEntity> list = ((ReservationMemberList) result).getReservationList();
					ReservationMemberEntity currMember = null;
					if (list.size() > 0) currMember = list.get(0);
					for (int i = 0; i < list.size(); i++) {
						if ("0".equals(list.get(i).getIscurr())) {
							currMember = list.get(i);
							break;
						}
					}
					setPatient(currMember);

					break;
				case 2812:// 预约挂号取号（预约）
					ReservationYuYue result_ = (ReservationYuYue) result;
					String flag = result_.getReturnFlag();
					// returnFlag "2" offers account linking. "Go link" opens
					// ReservationCheckAccountActivity with the current patient, and its result
					// comes back under REQUEST_CHECKACCOUNT.
					if (flag.equals("2")) {//非12320账号
						popAccoutConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(ReservationReservationDetailActivity.this, "你关联的12320账号不正确，请重新关联", "去关联", "取消", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Tracker.onClick(arg0);
								Intent intent = new Intent(ReservationReservationDetailActivity.this, ReservationCheckAccountActivity.class);
								intent.putExtra("member", patient);
								startActivityForResult(intent, REQUEST_CHECKACCOUNT);
								popAccoutConfirm.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Tracker.onClick(v);
								popAccoutConfirm.dismiss();
							}
						});
						popAccoutConfirm.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
					} else if (flag.equals("0")) {//成功
						// Copies the slot and name data onto the returned booking so the result
						// screen receives a complete record. Cancel is set to "0", the value
						// initDetail treats as cancellable.
						result_.setHosCode(this.hao.getHosCode());
						result_.setHosName(hosName);
						result_.setHosFlag(this.hao.getHosFlag());
						result_.setDepId(this.hao.getDepId());
						result_.setDepName(depName);
						result_.setDocId(this.hao.getDocId());
						result_.setDocName(docName);
						result_.setCharge(this.hao.getCharge());
						result_.setReservedDate(this.hao.getWorkDate());
						result_.setReservedTime(this.hao.getWorkTime());
						result_.setState("");
						result_.setCancel("0");
						Intent intent = new Intent(this, ReservationResultActivity.class);
						intent.putExtra("yuyue", result_);
						// The isSeg flag and section detail are passed only for sectioned slots.
						if ("1".equals(this.hao.getIsSeg())) {
							intent.putExtra("isSeg", this.hao.getIsSeg());
							intent.putExtra("detail", this.hao.getReservationDetail());
						}
						intent.putExtra("patient", patient);
						startActivity(intent);
					} else {
						// Any returnFlag other than "0" or "2" counts as a failure and shows the
						// reserve code in the toast.
						Toast.makeText(this, "预约失败" + result_.getReserveCode(), Toast.LENGTH_SHORT).show();
					}

					break;
				case 2814:
					// This response is a raw JSONObject. optString returns "" when returnFlag is
					// missing, so any value other than "2" is treated as success, and the screen
					// toasts and finishes.
					JSONObject resultJsonobj = (JSONObject) result;
					String jsonflag = resultJsonobj.optString("returnFlag");
					if (jsonflag.equals("2")) {
						popAccoutConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(ReservationReservationDetailActivity.this, "你关联的12320账号不正确，请重新关联", "去关联", "取消", new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Tracker.onClick(arg0);
								Intent intent = new Intent(ReservationReservationDetailActivity.this, ReservationCheckAccountActivity.class);
								intent.putExtra("member", patient);
								startActivityForResult(intent, REQUEST_CHECKACCOUNT);
								popAccoutConfirm.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Tracker.onClick(v);
								popAccoutConfirm.dismiss();
							}
						});
						popAccoutConfirm.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
					} else {
						Toast.makeText(this, "取消预约成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				case 2819:
					// The response body is not read. The result screen gets the doctor and patient
					// held here, and this screen stays open underneath.
					Intent intent = new Intent(this, ReservationResultActivity.class);
					intent.putExtra("doctor", doctor);
					intent.putExtra("patient", patient);
					startActivity(intent);
					Toast.makeText(this, "自动预约成功", Toast.LENGTH_SHORT).show();
					break;
				case 2820:
					// A non-empty doctor list wins: its first doctor is stored through
					// ReservationUtil.setCurDoctor before opening the doctor screen. Otherwise a
					// department is built from the first slot's ids and the booking's names. Both
					// paths finish this screen, and if both lists are empty nothing happens.
					ReservationNext list_ = (ReservationNext) result;
					List<ReservationDoctor> doctorList = list_.getDoctorList();
					List<ReservationDoctorHao> departList = list_.getDepartZkList();
					if (doctorList != null && doctorList.size() > 0) {
						Intent intent_ = new Intent(this, ReservationDoctorDetailActivity.class);
						ReservationUtil.setCurDoctor(doctorList.get(0));
						startActivity(intent_);
						finish();
					} else if (departList != null && departList.size() > 0) {
						ReservationDoctorHao hao_ = departList.get(0);
						ReservationDepart depart = new ReservationDepart();
						depart.setDepId(hao_.getDepId());
						depart.setDepName(yuyue.getDepName());
						depart.setHosCode(hao_.getHosCode());
						depart.setHosName(yuyue.getHosName());
						Intent mIntent = new Intent(this, ReservationSelectActivity.class);
						mIntent.putExtra("depart", depart);
						startActivity(mIntent);
						finish();
					}
					break;
			}
		} else {
			// Each of the five request types handles failure the same way. Error -10001 goes to
			// ReservationUtil.showNetWorkError, and any other code shows the server message as a
			// toast.
			switch (requestType) {
				case 2811://就诊者列表
					if (error == -10001) {
						ReservationUtil.showNetWorkError(this, error);
					} else {
						Toast.makeText(this, erroMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2812:// 预约挂号取号（预约）
					if (error == -10001) {
						ReservationUtil.showNetWorkError(this, error);
					} else {
						Toast.makeText(this, erroMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2814:// 预约挂号取消挂号
					if (error == -10001) {
						ReservationUtil.showNetWorkError(this, error);
					} else {
						Toast.makeText(this, erroMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2819:// 自动预约
					if (error == -10001) {
						ReservationUtil.showNetWorkError(this, error);
					} else {
						Toast.makeText(this, erroMessage, Toast.LENGTH_SHORT).show();
					}
					break;
				case 2820://再次预约
					if (error == -10001) {
						ReservationUtil.showNetWorkError(this, error);
					} else {
						Toast.makeText(this, erroMessage, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	@Override
	public void onPostHandle(int requestType, Object result, boolean success, int error) {
		super.onPostHandle(requestType, result, success, error);
	}

	@Override
	public void onClick(View v) {
		// Records the click with the tracker before dispatching on the view id.
		Tracker.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.confirm_btn:// 确认按钮
				confirm();
				break;
			case R.id.patient_layout_selected:// 点击已选中的就诊者
				// Keeps detail mode read-only even if a patient row receives a click.
				if (type == TYPE_RESERVATIONDETAIL) return;
				// 跳转到就诊者列表
				intent = new Intent(ReservationReservationDetailActivity.this, ReservationManageMemberActivity.class);
				// The picker receives the current patient, which may be null. Its choice returns
				// under REQUEST_MEMBERLIST.
				intent.putExtra("MemberEntity", patient);
				startActivityForResult(intent, REQUEST_MEMBERLIST);
				break;
			case R.id.patient_layout_unselected:// 点击未选中的就诊者
				if (type == TYPE_RESERVATIONDETAIL) return;
				// 跳转至添加就诊人
				intent = new Intent(ReservationReservationDetailActivity.this, ReservationAddMemberActivity.class);
				// The add-member screen returns under REQUEST_ADDMENBER, which reloads the patient
				// list.
				intent.putExtra("Manage_Mem_Oper", "Manage_Mem_Oper_ReservationMy");
				startActivityForResult(intent, REQUEST_ADDMENBER);
				break;
			case R.id.reservation_operate:// 预约详情按钮
				operate();
				break;
			case R.id.reservation_share:
				ReservationUtil.showShareReservation(this);//分享数据
				break;
			case R.id.reservation_mustsee://掌上医院须知
				Intent intent_Notice = new Intent(this, ReservationNoticeActivity.class);
				startActivity(intent_Notice);
				break;
		}
	}

	private void comfirmCancel() {
		// The cancel request is sent only after the user confirms in this popup. Both buttons
		// dismiss it through popAccoutConfirm.
		popAccoutConfirm = TipPopuWindow.getInstance().TipTwoPopuWindow(ReservationReservationDetailActivity.this, "您确定要取消预约吗？", "确定", "取消", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				sendCallReservationForCancle();
				popAccoutConfirm.dismiss();
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				popAccoutConfirm.dismiss();
			}
		});
		popAccoutConfirm.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * 取消预约或者再次预约
	 */
	private void operate() {
		// Cancellation takes priority over rebooking, the same order initDetail uses to label the
		// button. Other states only show a toast.
		if ("0".equals(yuyue.getCancel())) {
			comfirmCancel();
			return;
		}
		if (yuyue.getState().equals("0") || yuyue.getState().equals("3") || yuyue.getState().equals("4") || yuyue.getState().equals("5") || yuyue.getState().equals("6")) {
			// 进行再次预约了
			sendReservationNext();
		} else {// 其他不能取消的
			Toast.makeText(this, "挂号不可以取消", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 预约确认。
	 */
	private void confirm() {
		// Only confirm and automatic modes send anything. In detail mode this button does nothing.
		if (type == TYPE_RESERVATIONCONFIRM) {
			sendCallReservationForYuYue();// 确认预约
		} else if (type == TYPE_RESERVATIONAUTOMATIC) {
			sendAutoReservaton();// 进行自动预约
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_MEMBERLIST:// 选择就诊人
				// On RESULT_OK the "member" extra is assumed to exist and replaces the patient. A
				// cancelled pick keeps the current patient.
				if (resultCode == Activity.RESULT_OK) {// 选择就诊人完成
					ReservationMemberEntity member = (ReservationMemberEntity) data.getSerializableExtra("member");
					setPatient(member);
				} else if (resultCode == Activity.RESULT_CANCELED) {// 选择就诊人取消

				}
				break;
			case REQUEST_ADDMENBER:// 添加就诊人后刷新就诊人列表
				// Runs for any result code, so the default patient is chosen again from the fresh
				// list.
				sendPatientList();
				break;
			case REQUEST_CHECKACCOUNT:// 关联账号
				// After linking succeeds, the returned member replaces the patient so later
				// requests use its updated account.
				if (resultCode == Activity.RESULT_OK) {// 验证完成
					ReservationMemberEntity member_ = (ReservationMemberEntity) data.getSerializableExtra("member");
					setPatient(member_);// 刷新页面
				}
				break;
		}
	}

}
