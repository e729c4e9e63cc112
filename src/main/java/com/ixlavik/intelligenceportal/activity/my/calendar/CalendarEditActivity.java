/*
 * Screen for creating, viewing and editing one calendar task and its reminder. The launching
 * intent's flag picks the mode: "edit" loads the task from the server by taskID, "comm" prefills
 * date, time and text from extras, and any other value starts a blank task at the given
 * currentDate. Date, time and reminder choices live both in the TextViews and in the selectData,
 * selectTime, preRemindTime and isRing fields. The save handler combines these into one reminder
 * entry, serialises it with setJSONArray and sends request 12 (new) or 14 (edit). Replies arrive
 * in onPostHandle, which mirrors successful saves and deletes into the local SQLiteRing table,
 * reschedules alarms and closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.my.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.calendar.RegisterTypeAdapter;
import com.ixlavik.intelligenceportal.adapter3.RingTimeAdapter;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.db.SQLiteRing;
import com.ixlavik.intelligenceportal.model.my.calendar.MyCalendarEntity;
import com.ixlavik.intelligenceportal.model.my.calendar.RingTime;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.alarm.AlarmScheduler;
import com.ixlavik.intelligenceportal.utils.calendar.DateTimeUtil;
import com.ixlavik.intelligenceportal.utils.calendar.MonthCalendar;
import com.ixlavik.intelligenceportal.utils.calendar.ReminderOption;
import com.ixlavik.intelligenceportal.utils.calendar.ReminderOptions;
import com.ixlavik.intelligenceportal.utils.datecontroller.DateDialog;
import com.ixlavik.intelligenceportal.utils.datecontroller.DateDialogNew;
import com.ixlavik.intelligenceportal.utils.datecontroller.TimeDialog;
import com.ixlavik.intelligenceportal.utils.datecontroller.TimeDialogNew;
import com.ixlavik.intelligenceportal.utils.RingTimeComparator;

import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程详情编辑类
 * 
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalendarEditActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton btn_left;
	private TextView text_title;
	private ImageButton btn_plus;
	private ImageButton btn_yuyin;
	private TextView text_date;
	private TextView text_time;
	private TextView text_week;
	private ImageButton btn_rili;
	private ImageButton btn_colok;
	private EditText edit_content;
	private Button btn_save;
	private View addView;
	private RingTimeAdapter remindAdapter;
	private List<RingTime> listRingTime;
	/**
	 * 标识新建、编辑、已存在
	 */
	private String flag;
	private String taskId;
	private String tip;
	/**
	 * 是否忽略
	 */
	private int isRing;
	/**
	 * Reminder entries as JSON; filled from the server's "temparray" in the detail reply and
	 * rebuilt from listRingTime by setJSONArray before each save.
	 */
	private JSONArray jsonArrayRing;
	/**
	 * Full timestamp form used for the createTime and currentDate extras, server createTime values
	 * and the reminder time checked in checkTimeLastNow.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
	private final SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat formatTime1 = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat formatTime2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private final SimpleDateFormat formatTime3 = new SimpleDateFormat(
			"yyyy年MM月dd日 HH:mm");
	/**
	 * Selected day in yyyy-MM-dd form, the date half of the reminder base time passed to
	 * DateTimeUtil.addMinutes.
	 */
	private String selectData;
	/**
	 * Selected time as shown in text_time (HH:mm when set from formatTime1), the time half of the
	 * reminder base time.
	 */
	private String selectTime;
	/**
	 * Start timestamp from the intent, in formatter's yyyy-MM-dd HH:mm:ss form; only parsed in the
	 * "comm" and new branches.
	 */
	private String currentDate;
	private RelativeLayout linear_date;
	private RelativeLayout linear_time;
	private LinearLayout linear_newremind;
	private TextView text_newremind;
	/**
	 * Held in format1 form, e.g. 日 suffix, while selectData holds the same day as yyyy-MM-dd.
	 */
	private String rDate;// 选择的日期
	private String rTime;// 选择的时间
	private String preRemind;
	private String newRemindTime;
	private String curRemindTime;
	/**
	 * Offset string taken from the chosen ReminderOption and applied to selectData plus selectTime
	 * by DateTimeUtil.addMinutes.
	 */
	private String preRemindTime;// 提醒间隔时间点
	/**
	 * Index into ReminderOptions' list; 0 means no reminder. It is also sent as each entry's
	 * remindisremind value and read back from the first entry in the detail reply.
	 */
	private int selectRemindIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_calendar_edit);
		// initRes runs first so every view field and listRingTime exist before any click or server
		// reply can touch them.
		initRes();
		jsonArrayRing = new JSONArray();
	}

	/**
	 * 初始化变量
	 */
	private void initRes() {
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		btn_plus = (ImageButton) findViewById(R.id.btn_plus);
		btn_yuyin = (ImageButton) findViewById(R.id.btn_yuyin);
		text_date = (TextView) findViewById(R.id.text_date);
		text_week = (TextView) findViewById(R.id.text_week);
		text_time = (TextView) findViewById(R.id.text_time);
		btn_rili = (ImageButton) findViewById(R.id.btn_rili);
		btn_colok = (ImageButton) findViewById(R.id.btn_clock);
		edit_content = (EditText) findViewById(R.id.edit_content);

		btn_save = (Button) findViewById(R.id.btn_save);
		linear_date = (RelativeLayout) findViewById(R.id.linear_date);
		linear_time = (RelativeLayout) findViewById(R.id.linear_time);
		linear_newremind = (LinearLayout) findViewById(R.id.linear_newremind);
		text_newremind = (TextView) findViewById(R.id.text_newremind);
		addView = getLayoutInflater().inflate(R.layout.my_addremind, null);
		listRingTime = new ArrayList<RingTime>();
		remindAdapter = new RingTimeAdapter(this, listRingTime);
		btn_yuyin.setVisibility(View.GONE);
		isRing = 1;

		// The "flag" extra must be present: flag.equals is called on it directly, so a missing
		// extra throws here.
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		taskId = intent.getStringExtra("taskID");
		tip = intent.getStringExtra("");
		Date date = new Date();
		// Edit mode fills nothing locally; date, time, text and reminder choice are set when the
		// detail reply (action 13) reaches onPostHandle. The top-right button becomes a delete
		// button.
		if (flag.equals("edit")) {// 编辑
			text_title.setText(getResources().getString(
					R.string.my_editcalendar));
			btn_plus.setBackgroundResource(R.drawable.selector_my_delete);
			btn_save.setText("");
			sendQueryTaskDetail();
		} else if (flag.equals("comm")) {// 已存在
			// Uses the createTime extra for date, time, weekday and both selection fields; a
			// ParseException leaves the remaining fields unset but the screen still opens.
			try {
				currentDate = intent.getStringExtra("createTime");
				rDate = format1.format(formatter.parse(intent
						.getStringExtra("createTime")));
				rTime = formatTime1.format(formatter.parse(intent
						.getStringExtra("createTime")));
				text_date.setText(rDate);
				text_time.setText(rTime);
				selectData = format.format(formatter.parse(intent
						.getStringExtra("createTime")));
				selectTime = rTime;
				text_week.setText(""
						+ MonthCalendar.getInstance().weekdayName(
								formatter.parse(currentDate).getDay()));
				edit_content.setText(intent.getStringExtra("comContent"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			text_title.setText(getResources().getString(
					R.string.my_newcalendar));
			btn_plus.setVisibility(View.GONE);
		} else {
			// New task: the reminder starts at option 0 (no reminder) and the time defaults to
			// now, e.g. 14:05, while the day comes from the currentDate extra.
			try {
				selectRemindIndex = 0;
				text_newremind.setText(ReminderOptions.getInstance()
						.getReminderOptions().get(selectRemindIndex).label);
				preRemindTime = ReminderOptions.getInstance()
						.getReminderOptions().get(selectRemindIndex).offset;
				rTime = formatTime1.format(date);
				text_time.setText(formatTime1.format(date));// 当前日期
				currentDate = intent.getStringExtra("currentDate");
				// When a tip text is given, the time shown and selected is taken from currentDate
				// instead of the current clock.
				if (!TextUtils.isEmpty(tip)) {
					edit_content.setText(tip);
					text_time.setText(formatTime1.format(formatter
							.parse(currentDate)));
					rTime = formatTime1.format((formatter.parse(currentDate)));
				}
				text_week.setText(""
						+ MonthCalendar.getInstance().weekdayName(
								formatter.parse(currentDate).getDay()));
				rDate = format1.format(formatter.parse(currentDate));// 起始日期
				selectData = format.format(formatter.parse(currentDate));
				selectTime = rTime;
				text_date.setText(rDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			text_title.setText(getResources().getString(
					R.string.my_newcalendar));
			btn_plus.setVisibility(View.GONE);
		}
		// Every clickable area routes to this activity's onClick, which dispatches on the view id.
		btn_left.setOnClickListener(this);
		btn_rili.setOnClickListener(this);
		btn_colok.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		linear_date.setOnClickListener(this);
		linear_time.setOnClickListener(this);
		linear_newremind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reports the click to the analytics tracker before handling it.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.linear_date:
			showDateDialog(text_date.getText().toString());
			break;
		case R.id.linear_time:
			showTimeDialog(text_time.getText().toString());
			break;
		// 添加
		case R.id.linear_newremind:
			makeNewPopupWindow();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_rili:
			showDateDialog(text_date.getText().toString());
			break;
		case R.id.btn_clock:
			showTimeDialog(text_time.getText().toString());
			break;
		// Opens the combined date-and-time picker that adds an extra reminder entry to
		// listRingTime.
		case R.id.addremind:
			showAllTime(rDate, rTime);
			break;
		case R.id.btn_save:
			// Empty content stops the save with a toast and no request.
			try {
				if (edit_content.getText() == null
						|| "".equals(edit_content.getText().toString())) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.my_calnedar_content_notnull), Toast.LENGTH_LONG)
							.show();
					return;
				}
				// A reminder is set: listRingTime is replaced by a single entry whose time is the
				// selected date and time shifted by preRemindTime, so entries added through
				// showAllTime are not sent.
				if (isRing == 0) {
					listRingTime = new ArrayList<RingTime>();
					newRemindTime = DateTimeUtil.addMinutes((selectData + ""
							+ selectTime + ""), preRemindTime);
					RingTime ringTime = new RingTime();
					ringTime.setRemindFlagNew(String.valueOf(selectRemindIndex));
					ringTime.setRemindTime(newRemindTime);
					listRingTime.add(ringTime);
				} else {
					// No reminder: the single entry gets flag "0" and a time derived from now, and
					// any alarm pending in RegisterPrefs is cancelled.
					listRingTime = new ArrayList<RingTime>();
					newRemindTime = DateTimeUtil.addMinutes(
							formatter.format(new Date()), "");
					RingTime ringTime = new RingTime();
					ringTime.setRemindFlagNew("0");
					ringTime.setRemindTime(newRemindTime);
					listRingTime.add(ringTime);
					new AlarmScheduler(this);
					// Both alarmManager and alarmIntent must be non-null before cancel is called.
					if (RegisterPrefs.alarmManager != null
							&& RegisterPrefs.alarmIntent != null) {
						RegisterPrefs.alarmManager
								.cancel(RegisterPrefs.alarmIntent);
					}
				}
				// 修改提交
				sendAddCalendarTask(
						format.format(format1.parse(text_date.getText()
								.toString()))
								+ " "
								+ formatTime.format(formatTime1.parse(text_time
										.getText().toString())), setJSONArray(),
						edit_content.getText().toString());
			} catch (ParseException e) {
				// A date or time text that does not match format1 or HH:mm lands here, and no
				// request is sent. Otherwise createTime becomes yyyy-MM-dd plus the time with
				// seconds, e.g. 09:30 becomes 09:30:00.
				e.printStackTrace();
			}
			break;
		case R.id.btn_plus:
			// Deletion goes through a confirmation dialog before any request.
			showDelDialog();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPostHandle(int actionId, Object data, boolean isOk,
			int serverId) {
		// The progress dialog shown by the send methods is dismissed for every reply, successful
		// or not.
		super.onPostHandle(actionId, data, isOk, serverId);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		// Action ids match the send methods: 12 new, 13 detail query, 14 edit, 15 delete.
		if (isOk) {
			switch (actionId) {
			case 12:// 新建
				MyCalendarEntity addEntity = (MyCalendarEntity) data;
				// 保存本地数据库
				try {
					RingTime phoneTime = new RingTime();
					phoneTime.setTaskId(addEntity.getTaskId());
					phoneTime.setTaskContent(addEntity.getTaskContent());
					phoneTime.setRemindTime(addEntity.getRemindTime());
					phoneTime.setRemindFlagNew(addEntity.getRemindFlag());
					phoneTime.setCreateTime(addEntity.getCreateTime());
					// Stores the saved task locally and reschedules alarms; any exception is
					// printed and the screen still closes.
					parseAddSpTime(phoneTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(this, "", Toast.LENGTH_LONG).show();
				finish();
				break;
			// Removes the task by taskId from the local table, reschedules alarms and closes.
			case 15:// 删除
				parseDelSpTime();
				finish();
				break;
			// Detail reply for edit mode: fills the form and listRingTime from the returned
			// entity.
			case 13:// 数据展示
				MyCalendarEntity entity = (MyCalendarEntity) data;
				try {
					String Time = entity.getCreateTime();
					curRemindTime = entity.getRemindTime();
					try {
						// remindTime holds a JSON object whose "temparray" array uses the same
						// keys setJSONArray writes, so saved reminders read back unchanged.
						jsonArrayRing = (new JSONObject(curRemindTime))
								.optJSONArray("temparray");
						rDate = format1.format(formatter.parse(Time));
						rTime = formatTime1.format(formatter.parse(Time));
						selectData = format.format(formatter.parse(Time));
						selectTime = rTime;
						// A missing "temparray" gives null and the loop is skipped.
						for (int i = 0; jsonArrayRing != null && i < jsonArrayRing.length(); i++) {
							RingTime aRingTemp = new RingTime();
							JSONObject reObject = jsonArrayRing
									.getJSONObject(i);
							String ringflag = reObject
									.optString("remindisremind");
							String ringTem = reObject.optString("reminddata");
							String ringcontent = reObject
									.optString("remindcontent");
							aRingTemp.setRemindFlagNew(ringflag);
							aRingTemp.setRemindTime(ringTem);
							aRingTemp.setTaskContent(ringcontent);
							listRingTime.add(aRingTemp);
						}
						remindAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With no stored entries the reminder choice falls back to option 0.
					if (listRingTime == null || listRingTime.size() == 0) {
						selectRemindIndex = 0;
					} else {
						selectRemindIndex = Integer.parseInt(listRingTime.get(0)
								.getRemindFlagNew());
					}
					// Any option above 0 means a reminder is active, so save takes the reminder
					// branch.
					if (selectRemindIndex > 0) {
						isRing = 0;
					}
					// The stored index must be a valid position in the ReminderOptions list.
					preRemindTime = ReminderOptions.getInstance()
							.getReminderOptions().get(selectRemindIndex).offset;
					text_newremind.setText(ReminderOptions.getInstance()
							.getReminderOptions().get(selectRemindIndex).label);
					Date date = formatter.parse(entity.getCreateTime());
					text_date.setText(format1.format(date));
					text_week.setText(""
							+ MonthCalendar.getInstance().weekdayName(
									date.getDay()));
					text_time.setText(formatTime1.format(date));
					edit_content.setText(entity.getTaskContent());
					// Puts the cursor after the loaded text.
					edit_content.setSelection(entity.getTaskContent().length());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			// Edit succeeded: updates the local row for this task and reschedules alarms.
			case 14:// 编辑
				MyCalendarEntity editentity = (MyCalendarEntity) data;
				// 保存本地数据库
				try {
					RingTime phoneTime = new RingTime();
					phoneTime.setTaskId(editentity.getTaskId());
					phoneTime.setTaskContent(editentity.getTaskContent());
					phoneTime.setRemindTime(editentity.getRemindTime());
					phoneTime.setRemindFlagNew(editentity.getRemindFlag());
					phoneTime.setCreateTime(editentity.getCreateTime());
					parseUpdateSpTime(phoneTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
			}
		} else if (actionId == 12 || actionId == 14) {
			// 保存失败时留在本页，保留已填写的日程
			Toast.makeText(this, "日程保存失败，请稍后重试", Toast.LENGTH_LONG).show();
		} else {
			// Failed query or delete replies close the screen; failed saves stay open so the typed
			// task is kept.
			finish();
		}
	}

	/**
	 * 提交新建或编辑的日程
	 * 
	 */
	private void sendAddCalendarTask(String createTime, String remindTime,
			String taskContent) {
		// Shows the inherited progress dialog; onPostHandle dismisses it when the reply comes
		// back.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("taskContent", taskContent);
		// isRing is 1 for no reminder and 0 when a reminder is set.
		params.put("remindFlag", String.valueOf(isRing));
		params.put("remindTime", remindTime);
		RequestSender sender = new RequestSender(this, mHandler, this);
		// Only edit mode sends taskId and action 14; "comm" and new both create a task with action
		// 12.
		if (flag.equals("edit")) {
			params.put("createTime", createTime);
			params.put("taskId", taskId);
			sender.sendEncryptedRequest(14, params);
		} else {
			params.put("createTime", createTime);
			sender.sendEncryptedRequest(12, params);
		}
	}

	/**
	 * 查询详细日程
	 * 
	 */
	private void sendQueryTaskDetail() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		// Asks the server for one task's details; the reply is handled as action 13.
		params.put("taskId", taskId);
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(13, params);
	}

	/**
	 * 删除单个日程
	 * 
	 */
	private void sendDeleteCalendarTask() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		// The reply is handled as action 15, which also clears the local copy.
		params.put("taskId", taskId);
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(15, params);
	}

	/**
	 * 日期选择
	 */
	public void showDateDialog(String sdate) {
		// Opens a non-cancelable date picker seeded from the shown date; only the left button
		// applies the choice.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_date, null);
		final Button left_btn = (Button) v.findViewById(R.id.left_btn);
		final Button right_btn = (Button) v.findViewById(R.id.right_btn);
		final DateDialog datepicker = (DateDialog) v
				.findViewById(R.id.dateDialog);
		try {
			// The shown text is in format1 form and the picker takes yyyy-MM-dd, so it is
			// converted first.
			datepicker.setDate(format.format(format1.parse(sdate)));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		final Dialog dateDialog = new Dialog(this, R.style.Transparent);
		dateDialog.setContentView(v);
		dateDialog.setCancelable(false);

		Window dialogWindow = dateDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dateDialog.dismiss();
				try {
					// Updates selectData, the date text and the weekday together so the reminder
					// base time matches the display.
					Date date = format.parse(datepicker.getDate());
					selectData = format.format(date);
					text_date.setText(format1.format(date));
					text_week.setText(""
							+ MonthCalendar.getInstance().weekdayName(
									date.getDay()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		// Right button only closes the dialog, leaving all fields as they were.
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dateDialog.dismiss();
			}
		});
		dateDialog.show();
	}

	/**
	 * 时间选择
	 */
	public void showTimeDialog(String sTime) {
		// Opens a non-cancelable time picker seeded from the shown time; only the left button
		// applies the choice.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_time, null);
		final Button left_btn = (Button) v.findViewById(R.id.left_btn);
		final Button right_btn = (Button) v.findViewById(R.id.right_btn);
		final TimeDialog timePicker = (TimeDialog) v
				.findViewById(R.id.timeDialog);
		timePicker.setDate(sTime);
		final Dialog timeDialog = new Dialog(this, R.style.Transparent);
		timeDialog.setContentView(v);
		timeDialog.setCancelable(false);

		Window dialogWindow = timeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				timeDialog.dismiss();
				// The picker's string becomes both selectTime and the displayed time; save later
				// parses it as HH:mm.
				selectTime = timePicker.getTime();
				text_time.setText(timePicker.getTime());
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				timeDialog.dismiss();
			}
		});
		timeDialog.show();
	}

	/**
	 * Opens a combined date and time picker and, on confirm, appends a flag-"0" RingTime at that
	 * moment to listRingTime unless one already exists at the same minute, then keeps the list
	 * sorted and refreshes the adapter.
	 */
	private void showAllTime(String sDate, String sTime) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_all_time,
				null);
		final Button left_btn = (Button) v.findViewById(R.id.left_btn);
		final Button right_btn = (Button) v.findViewById(R.id.right_btn);
		final DateDialogNew datePicker = (DateDialogNew) v
				.findViewById(R.id.dateDialog);
		final TimeDialogNew timePicker = (TimeDialogNew) v
				.findViewById(R.id.timeDialog);

		try {
			// When rDate is empty the passed date text is converted from format1 to yyyy-MM-dd;
			// otherwise rDate is passed to the picker as it is.
			if (rDate == null || "".equals(rDate)) {
				datePicker.setDate(format.format(format1.parse(sDate)));// 格式转换
			} else {
				datePicker.setDate(rDate);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Falls back to the passed time only when rTime is unset.
		if (rTime == null || "".equals(rTime)) {
			timePicker.setDate(sTime);
		} else {
			timePicker.setDate(rTime);
		}
		final Dialog timeDialog = new Dialog(this, R.style.Transparent);
		timeDialog.setContentView(v);
		timeDialog.setCancelable(false);

		Window dialogWindow = timeDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				timeDialog.dismiss();
				try {
					rDate = format1
							.format(format.parse(datePicker.getDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				rTime = timePicker.getTime();
				// Built as the picker's date plus a space plus the time, matching the yyyy-MM-dd
				// HH:mm form checkExitsRing parses.
				String allTime = datePicker.getDate() + " " + rTime;
				RingTime ringTime = new RingTime();
				ringTime.setRemindFlagNew("0");
				ringTime.setRemindTime(allTime);
				// Duplicates are rejected with a toast inside checkExitsRing and the list is left
				// unchanged.
				if (checkExitsRing(allTime)) {
					listRingTime.add(ringTime);
					sortRingTime();
					remindAdapter.notifyDataSetChanged();
				}
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				timeDialog.dismiss();
			}
		});
		timeDialog.show();
	}

	/**
	 * 将数据保存到本地数据库
	 * 
	 */
	private void parseAddSpTime(RingTime phoneTime) {
		// Inserts the task into the local table, then reschedules alarms so they reflect the new
		// row.
		SQLiteRing dbHelper = SQLiteRing.getInstance(this);
		dbHelper.insertSql(phoneTime);
		showRing();
	}

	/**
	 * 将数据保存到本地数据库
	 * 
	 */
	private void parseUpdateSpTime(RingTime phoneTime) {
		// Updates the local row for this task, then reschedules alarms.
		SQLiteRing dbHelper = SQLiteRing.getInstance(this);
		dbHelper.updateSql(phoneTime);
		showRing();
	}

	/**
	 * 从本地数据库删除日程
	 * 
	 */
	private void parseDelSpTime() {
		// Deletes by the taskId from the intent, then reschedules alarms.
		SQLiteRing dbHelper = SQLiteRing.getInstance(this);
		dbHelper.deleteSql(taskId);
		showRing();
	}

	/**
	 * Called after every local insert, update and delete so scheduled alarms follow the table.
	 */
	private void showRing() {
		AlarmScheduler scheduler = new AlarmScheduler(this);
		scheduler.scheduleAlarms();
	}

	/**
	 * delete alert
	 */
	private void showDelDialog() {
		// Shows a confirm dialog; only its left button triggers the delete request.
		ConfirmTipDialog dialog = ConfirmTipDialog
				.newInstance("", "是否确认删除该日程", "", "");
		dialog.leftCallback = new ClickCallback() {
			@Override
			public void Onclick() {
				sendDeleteCalendarTask();
			}
		};
		dialog.show(getSupportFragmentManager(), "tag");
	}

	/**
	 * 将数据转为日程提醒时间Json字符串
	 * 
	 */
	private String setJSONArray() {
		// Serialises listRingTime as {"temparray":[...]}, one object per entry with reminddata,
		// remindcontent and remindisremind. Every entry gets the current edit text as its content;
		// an empty list yields an empty array.
		JSONObject jsonObj = new JSONObject();
		jsonArrayRing = new JSONArray();
		try {
			for (int i = 0; i < listRingTime.size(); i++) {
				JSONObject jsonOb = new JSONObject();
				jsonOb.put("reminddata", listRingTime.get(i).getRemindTime());
				jsonOb.put("remindcontent", edit_content.getText().toString());
				jsonOb.put("remindisremind", listRingTime.get(i)
						.getRemindFlagNew());
				jsonArrayRing.put(jsonOb);
			}
			jsonObj.put("temparray", jsonArrayRing);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * 检查是否存在
	 * 
	 */
	private boolean checkExitsRing(String sRing) {
		// Returns false and shows a toast when an entry has the same minute as sRing, true
		// otherwise, including for an empty list or when a time fails to parse.
		boolean flag = true;
		try {
			for (int i = 0; i < listRingTime.size(); i++) {
				// Both sides are compared at minute precision, e.g. "… 08:00" and "… 08:00" match
				// even if the stored string differs in spacing that still parses.
				long a = formatTime2.parse(sRing).getTime();
				long b = formatTime2.parse(listRingTime.get(i).getRemindTime())
						.getTime();
				if (a == b) {
					Toast.makeText(this, "当前时间提醒已经存在", Toast.LENGTH_LONG).show();
					return false;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 对list进行排序
	 * 
	 */
	private void sortRingTime() {
		// Sorts listRingTime in place with RingTimeComparator so the adapter shows reminders in
		// comparator order.
		RingTimeComparator comparator = new RingTimeComparator("");
		Collections.sort(listRingTime, comparator);
		for (int i = 0; i < listRingTime.size(); i++) {
			PrintStream err = System.err;
			listRingTime.get(i).getRemindTime();
		}
	}

	float upx;
	float upy;

	/**
	 * 新建提醒
	 * 
	 */
	private PopupWindow makeNewPopupWindow() {
		// Shows a full-width popup listing every ReminderOption, with a cancel footer; picking an
		// option updates isRing, preRemindTime, selectRemindIndex and the label.
		final View popupView = LayoutInflater.from(this).inflate(
				R.layout.new_register_type_1, null);
		final PopupWindow popupTime = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupTime.setContentView(popupView);
		ListView typelist = (ListView) popupView
				.findViewById(R.id.registertype);
		final View footView = LayoutInflater.from(this).inflate(
				R.layout.bottom_cancel, null);
		final TextView textcancel = (TextView) footView
				.findViewById(R.id.textcancel);
		// The footer must be added before setAdapter so it shows below the option rows.
		typelist.addFooterView(footView);
		final List<ReminderOption> list = ReminderOptions.getInstance()
				.getReminderOptions();
		typelist.setAdapter(new RegisterTypeAdapter(this, list));
		typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// Position 0 turns the reminder off and always closes the popup.
				if (position == 0) {
					isRing = 1;
					newRemindTime = "";
					preRemindTime = ReminderOptions.getInstance()
							.getReminderOptions().get(position).offset;
					selectRemindIndex = position;
					text_newremind.setText(ReminderOptions.getInstance()
							.getReminderOptions().get(position).label);
					popupTime.dismiss();
				} else {
					// Other options set isRing and preRemindTime first, because checkTimeLastNow
					// reads preRemindTime to build the reminder moment.
					isRing = 0;
					preRemindTime = ReminderOptions.getInstance()
							.getReminderOptions().get(position).offset;
					// Only a reminder moment that is not in the past updates the index and label
					// and closes the popup; otherwise the popup stays open for another choice.
					if (checkTimeLastNow()) {
						selectRemindIndex = position;
						text_newremind.setText(ReminderOptions.getInstance()
								.getReminderOptions().get(position).label);
						popupTime.dismiss();
					}
				}
			}
		});
		textcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				popupTime.dismiss();
			}
		});
		popupTime.setFocusable(true);
		popupTime.setTouchable(true);
		popupTime.setOutsideTouchable(true);
		popupTime.setWidth(LayoutParams.MATCH_PARENT);
		popupTime.setHeight(LayoutParams.WRAP_CONTENT);
		popupTime.setFocusable(true);
		popupTime.setAnimationStyle(R.style.mystyle);
		popupTime.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupTime.setBackgroundDrawable(new BitmapDrawable());

		// Anchored at the root view with id linear, centred with no offset.
		popupTime.showAtLocation((View) this.findViewById(R.id.linear),
				Gravity.CENTER, 0, 0);
		return popupTime;
	}

	float x = 0;
	float y = 0;

	/**
	 * 判断已设置的时间是否大于当前时间
	 */
	private boolean checkTimeLastNow() {
		// Returns false with a toast when the selected date and time shifted by preRemindTime is
		// earlier than now; a parse failure returns true.
		String recentRemindTime = DateTimeUtil.addMinutes((selectData + ""
				+ selectTime + ""), preRemindTime);
		boolean timeFlag = true;
		try {
			// addMinutes' result is parsed with formatter, so it must be in yyyy-MM-dd HH:mm:ss
			// form; this local selectTime hides the field of the same name.
			long selectTime = formatter.parse(recentRemindTime).getTime();
			long currentTime = new Date().getTime();
			// Compares milliseconds, so a reminder exactly at the current instant passes.
			if (selectTime < currentTime) {
				timeFlag = false;
				Toast.makeText(this, "提醒时间不能小于当前时间", Toast.LENGTH_LONG).show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeFlag;
	}
}
