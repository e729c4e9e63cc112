/*
 * Shows a month calendar as three swipeable month grids in a ViewFlipper, with a list below it for
 * the chosen day that holds the user's own tasks, public activities or history-today entries,
 * depending on the selected tab. The selected month lives in MonthCalendar's static selectedYear
 * and selectedMonth, and currentDate holds the chosen day as "yyyy-MM-dd HH:mm:ss" for every day
 * request. Each request goes out through RequestSender with a numeric code, and its reply comes
 * back to onPostHandle under that code. The month reply (code 20) marks which days have tasks and
 * then issues the day request for the active tab. A flip, by button or fling, first animates to a
 * neighbouring grid that is already built. Only when the animation ends are the selected month
 * shifted, the grids rebuilt and the month queried again.
 */
package com.ixlavik.intelligenceportal.activity.my.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter3.CalendarAdapter;
import com.ixlavik.intelligenceportal.adapter3.ActivityAdapter;
import com.ixlavik.intelligenceportal.adapter3.WeekAdapter;
import com.ixlavik.intelligenceportal.adapter3.HistoryTodayAdapter;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity;
import com.ixlavik.intelligenceportal.model.my.CalendarInfo;
import com.ixlavik.intelligenceportal.model.my.MyActivityInfo;
import com.ixlavik.intelligenceportal.model.my.calendar.CommCalendarList;
import com.ixlavik.intelligenceportal.model.my.calendar.HistoryTodayList;
import com.ixlavik.intelligenceportal.model.my.calendar.MyCalendarEntity;
import com.ixlavik.intelligenceportal.model.my.calendar.MyCalendarList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.calendar.CalendarGridView;
import com.ixlavik.intelligenceportal.utils.calendar.ReminderOptions;
import com.ixlavik.intelligenceportal.utils.calendar.MonthCalendar;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener{
	private ImageButton btn_left,btn_plus,btn_yuyin,btn_calendar_left,btn_calendar_right;
	private TextView text_title,text_curDate,text_today;
	private LinearLayout linear_mycalendar,linear_publicactivity,linear_historytoday;
	private ImageView img_mycalendar_line,img_publicactivity_line,img_historytoday_line,img_sample;
	private GridView firstGridView,grid_calendar,lastGridView;
	private CalendarAdapter calendarAdapter,preAdapter,nextAdapter;
	/**
	 * Active tab: 0 is my calendar, 1 is public activities and 2 is history today. It chooses
	 * which day request runs after a date change and what a list tap does.
	 */
	private int flagCalendar;
	private ListView listView_activity;
	/**
	 * Cells of the selected month shown in grid_calendar. Their isChoose, isPlan and isCom flags
	 * are changed in place, and a new CalendarAdapter is then set so the grid redraws.
	 */
	private List<CalendarInfo> list_cal_info;
	/**
	 * Rows of the day list, rebuilt by each loadListView. List taps index into it by position, so
	 * it has to match the adapter currently on listView_activity.
	 */
	private List<MyActivityInfo> list_activiy_info;
	private RelativeLayout mCalendarMainLayout,linear_bottom_tips;
	private PopupWindow windowActivity;
	private ActivityAdapter myActivityAdapter;
	private Button btn_register;
	/**
	 * Chosen day as "yyyy-MM-dd HH:mm:ss" with the time at 00:00:00. It is sent as currDate by the
	 * day requests and parsed back by SendQueryHistiryTodayByDay.
	 */
	private String currentDate;
	/**
	 * formatDate gives currentDate its form. formatDate1 parses unpadded year-month-day strings
	 * built from calendar parts, format parses server times and format1 and format2 give the shown
	 * time and the history key.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat formatDate1 = new SimpleDateFormat(
			"yyyy-MM-dd");
	SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	SimpleDateFormat format1 = new SimpleDateFormat(
			"HH:mm");
	SimpleDateFormat format2 = new SimpleDateFormat(
			"MM-dd");
	private WeekAdapter weekAdapter;
	private GridView grid_week;
    /**
     * Fling limits in pixels, with velocity in pixels per second. A swipe must move more than 120
     * horizontally, stray no more than 250 vertically and move faster than 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private ViewFlipper viewFlipper;
    /**
     * Lists for the months just before and just after the selected one, built by CreateGirdView.
     * The flip methods read their titles from these lists.
     */
    private List<CalendarInfo> pre_cal_info;
    private List<CalendarInfo> next_cal_info;
	private final  String strNext = "next";
	private final  String strPre = "pre";

	private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    /**
     * Direction of the flip in progress, either strNext or strPre. onAnimationEnd reads it to
     * decide which way to shift the selected month.
     */
    String strTRMove;
    GestureDetector mGesture = null;
	/**
	 * True from the start of a flip until its month shift is done. Button taps and flings are
	 * ignored while it is set, so flips cannot overlap.
	 */
	boolean isCalendarMove;
	/**
	 * Boxed flag that the flip methods set to false before starting the animations. onAnimationEnd
	 * uses it so the month shifts on only one of the two animation ends.
	 */
	Boolean isTRMove;
    /**
     * One view id given to the flipper and to all three grids.
     */
    private static final int CAL_LAYOUT_ID = 55;

	/*
	 * 初始化界面布局
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_calendar);
		isCalendarMove = false;
		initRes();

		// The month list has to exist before initCalendarRes, because CreateGirdView builds
		// grid_calendar from list_cal_info.
		list_cal_info = MonthCalendar.getInstance().getCurrentMonth();
		text_curDate.setText(MonthCalendar.getInstance().selectedYear + "年"
				+ MonthCalendar.getInstance().selectedMonth + "月");
		initCalendarRes();
	}

	/**
	 * 初始化UI元素
	 */
	private void initRes() {
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		btn_plus = (ImageButton) findViewById(R.id.btn_plus);
		btn_yuyin = (ImageButton) findViewById(R.id.btn_yuyin);
		text_curDate = (TextView) findViewById(R.id.text_curdate);
		btn_calendar_left = (ImageButton) findViewById(R.id.btn_calendar_left);
		btn_calendar_right = (ImageButton) findViewById(R.id.btn_calendar_right);

		text_title.setText(getResources().getString(R.string.my_calendar));

		linear_mycalendar = (LinearLayout) findViewById(R.id.linear_mycalendar);
		img_mycalendar_line = (ImageView) findViewById(R.id.img_mycalendar_line);
		linear_publicactivity = (LinearLayout) findViewById(R.id.linear_publicactivity);
		img_publicactivity_line = (ImageView) findViewById(R.id.img_publicactivity_line);
		listView_activity = (ListView) findViewById(R.id.listview_activityinfo);
		linear_bottom_tips = (RelativeLayout) findViewById(R.id.linear_bottom_tips);
		btn_register = (Button) findViewById(R.id.btn_register);
		img_sample = (ImageView) findViewById(R.id.img_sample);
		linear_historytoday = (LinearLayout) findViewById(R.id.linear_historytoday);
		img_historytoday_line = (ImageView) findViewById(R.id.img_historytoday_line);
		text_today = (TextView) findViewById(R.id.text_today);
		grid_week = (GridView) findViewById(R.id.grid_week);
		// The return value is unused, so the call is made only for its effect on the
		// ReminderOptions singleton.
		ReminderOptions.getInstance();
		String [] strWeekName = new String[]{"周日","周一","周二",
				"周三","周四",
				"周五","周六"};
		weekAdapter = new WeekAdapter(this,strWeekName);
		grid_week.setAdapter(weekAdapter);
		flagCalendar = 0;
		// Today's parts are joined without zero padding, for example month 3 and day 5 give
		// "-3-5". formatDate1 still parses that, and formatDate then writes "-03-05 00:00:00". On
		// a parse failure currentDate stays null.
		String strToday = String
				.valueOf((MonthCalendar.getInstance().todayYear) + "-"
						+ (MonthCalendar.getInstance().todayMonth) + "-"
						+ (MonthCalendar.getInstance().todayDay));

		try {
			currentDate = formatDate
					.format(formatDate1
							.parse(strToday));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// A real-name state of "2" hides the add button and shows the registration tip and sample
		// image. Elsewhere the same state blocks day selection and list taps.
		if ("2".equals(IpApplication.getInstance().getRealNameState())) {
			btn_plus.setVisibility(View.GONE);
			linear_bottom_tips.setVisibility(View.VISIBLE);
			img_sample.setVisibility(View.VISIBLE);
		}

		btn_plus.setOnClickListener(this);
		btn_yuyin.setVisibility(View.GONE);
		btn_calendar_left.setOnClickListener(this);
		btn_calendar_right.setOnClickListener(this);

		linear_mycalendar.setOnClickListener(this);
		linear_publicactivity.setOnClickListener(this);
		linear_historytoday.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		listView_activity.setOnItemClickListener(this);
		btn_register.setOnClickListener(this);
		text_today.setOnClickListener(this);

	}// END initRes()

	/**
	 * 将结果集转化成为listview数据
	 */
	private void loadListView(MyCalendarList mCalList) {
		// Builds rows for the own-calendar reply. Each createTime is parsed as "yyyy-MM-dd HH:mm"
		// and shown as HH:mm. A failed parse ends the loop, but the rows already added are still
		// shown.
		list_activiy_info = new ArrayList<MyActivityInfo>();
		try {
			List<MyCalendarEntity> list_data = mCalList.getMyCalendarList();
			for (int i = 0; i < list_data.size(); i++) {
				Date date = format.parse(list_data.get(i).getCreateTime());
				MyActivityInfo myActivityInfo = new MyActivityInfo();
				myActivityInfo.setTaskId(list_data.get(i).getTaskId());
				myActivityInfo.setTime(format1.format(date));
				myActivityInfo.setContent(list_data.get(i).getTaskName());
				myActivityInfo.setRing(list_data.get(i).getRemindFlag());
				list_activiy_info.add(myActivityInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// false sets the adapter's own-calendar mode. The public-activity overload passes true.
		myActivityAdapter = new ActivityAdapter(this, list_activiy_info, false);
		listView_activity.setAdapter(myActivityAdapter);
	}

	/**
	 * 将结果集转化成为listview数据
	 */
	private void loadListView(CommCalendarList mCalList) {
		// Same as the own-calendar variant, but start and end times are also parsed and then
		// reformatted in the same "yyyy-MM-dd HH:mm" pattern. A bad value in any of the three
		// fields stops the loop at that entry.
		list_activiy_info = new ArrayList<MyActivityInfo>();
		try {
			List<MyCalendarEntity> list_data = mCalList.getCommCalendarList();
			for (int i = 0; i < list_data.size(); i++) {
				Date date = format.parse(list_data.get(i).getCreateTime());
				Date dateStartTime = format.parse(list_data.get(i)
						.getStartTime());
				Date dateEndTime = format
						.parse(list_data.get(i).getEndTime());
				MyActivityInfo myActivityInfo = new MyActivityInfo();
				myActivityInfo.setTaskId(list_data.get(i).getTaskId());
				myActivityInfo.setTime(format1.format(date));
				myActivityInfo
						.setStartTime(format.format(dateStartTime));
				myActivityInfo.setEndTime(format.format(dateEndTime));
				myActivityInfo.setContent(list_data.get(i).getTaskName());
				myActivityInfo.setRing(list_data.get(i).getRemindFlag());
				list_activiy_info.add(myActivityInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		myActivityAdapter = new ActivityAdapter(this, list_activiy_info, true);
		listView_activity.setAdapter(myActivityAdapter);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_calendar_left:
			// Ignored while a flip is running, because the month shift only happens when the
			// current animation ends.
			if (!isCalendarMove) {
				showLeftToRight();
			}
			break;
		case R.id.btn_calendar_right:
			if (!isCalendarMove) {
				showRightToLeft();
			}
			break;
		case R.id.btn_left:
			// Logs leaving the module before closing. onBackPressed makes the same call, so both
			// ways out are recorded.
			RecordManager.getInstance(this).addModuleInOrOut(false, "wosmrl", "", "");
			this.finish();
			break;
		case R.id.btn_yuyin:
			break;
		case R.id.btn_plus:
			// Opens the editor in add mode with the chosen day, so a new task defaults to that
			// date.
			Intent intent = new Intent(this, CalendarEditActivity.class);
			intent.putExtra("flag", "add");
			intent.putExtra("currentDate", currentDate);
			this.startActivity(intent);
			break;
		case R.id.linear_mycalendar:
			img_mycalendar_line.setVisibility(View.VISIBLE);
			img_publicactivity_line.setVisibility(View.GONE);
			img_historytoday_line.setVisibility(View.GONE);
			// Each tab shows only its own underline, stores its flag and loads the list for
			// currentDate.
			flagCalendar = 0;
			sendMyCalendarByDay(currentDate);

			break;
		case R.id.linear_publicactivity:
			img_mycalendar_line.setVisibility(View.GONE);
			img_publicactivity_line.setVisibility(View.VISIBLE);
			img_historytoday_line.setVisibility(View.GONE);
			flagCalendar = 1;
			sendQueryCommCalTaskByDay(currentDate);
			break;
		case R.id.linear_historytoday:
			img_mycalendar_line.setVisibility(View.GONE);
			img_publicactivity_line.setVisibility(View.GONE);
			img_historytoday_line.setVisibility(View.VISIBLE);
			flagCalendar = 2;
			SendQueryHistiryTodayByDay();
			break;
		case R.id.btn_register:
            this.startActivity(new Intent(this, RegisterTypeNewActivity.class));
			break;
		case R.id.text_today:
            // Jumps back to today's month. All choose flags are cleared, currentDate is reset to
            // today and the three grids are rebuilt before the month is queried.
            list_cal_info = MonthCalendar.getInstance().getCurrentMonth();
            int size = list_cal_info.size();
            for (int i =0;i<size;i++) {
                list_cal_info.get(i).setIsChoose("0");
            }

            String strToday = String
                    .valueOf((MonthCalendar.getInstance().todayYear) + "-"
                            + (MonthCalendar.getInstance().todayMonth) + "-"
                            + (MonthCalendar.getInstance().todayDay));

            try {
                currentDate = formatDate
                        .format(formatDate1
                                .parse(strToday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendarAdapter = new CalendarAdapter(this, list_cal_info);
            grid_calendar.setAdapter(calendarAdapter);
            CreateGirdView();
            text_curDate.setText(MonthCalendar.getInstance().selectedYear + "年"
                    + MonthCalendar.getInstance().selectedMonth + "月");
            // The month reply (code 20) also issues the tab's day request, so this step and the
            // branch below both ask for the day list.
            sendMyCalendarByMonth();
			if(flagCalendar == 0){
				sendMyCalendarByDay(currentDate);
			}else if(flagCalendar == 1){
				sendQueryCommCalTaskByDay(currentDate);
			}else {//历史
				SendQueryHistiryTodayByDay();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View arg1, int position,
							long arg3) {
		Tracker.onItemClick(view, arg1, position, arg3);
		switch (view.getId()) {
		case R.id.grid_calendar:
			
			// Only cells of the displayed month can be chosen, and none at all when the real-name
			// state is "2". Exactly one cell ends up with isChoose "1".
			if("1".equals(list_cal_info.get(position).getIsCurMon()) && !"2".equals(IpApplication.getInstance().getRealNameState())){
				int size = list_cal_info.size();
				for (int i =0;i<size;i++) {
					if(i == position){						
						list_cal_info.get(i).setIsChoose("1");
					}else{					
						list_cal_info.get(i).setIsChoose("0");
					}
				}
				CalendarInfo info = list_cal_info.get(position);

				// Unpadded parts, normalised through formatDate1 and formatDate into "yyyy-MM-dd
				// 00:00:00".
				String strCurrentDate = info.getYear() + "-" + info.getMonth()
						+ "-" + info.getDay();

				try {
					currentDate = formatDate.format(formatDate1
							.parse(strCurrentDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				calendarAdapter = new CalendarAdapter(this, list_cal_info);
				grid_calendar.setAdapter(calendarAdapter);

				if(flagCalendar == 0){
					sendMyCalendarByDay(currentDate);
				}else if(flagCalendar == 1){
					sendQueryCommCalTaskByDay(currentDate);
				}else {//历史
					SendQueryHistiryTodayByDay();
				}
			}
			
			break;

		case R.id.listview_activityinfo:			
			// Own tasks open the editor by task id. Public activities first fetch their detail
			// (code 16), and onPostHandle then opens CommActivity. History rows do nothing.
			if (list_activiy_info != null && list_activiy_info.size() != 0 && !"2".equals(IpApplication.getInstance().getRealNameState())) {
				if(flagCalendar == 0){
					Intent mIntent = new Intent(CalendarActivity.this,
							CalendarEditActivity.class);
					mIntent.putExtra("taskID", list_activiy_info.get(position)
							.getTaskId());
					mIntent.putExtra("flag", "edit");
					this.startActivity(mIntent);
				}else if(flagCalendar == 1){
					sendQueryCommonTaskDetai(list_activiy_info.get(position).getTaskId());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		// Runs after onCreate and every time the user returns, for example from the editor, so day
		// marks and the day list show fresh data.
		super.onResume();
		sendMyCalendarByMonth();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPostHandle(int requestCode, Object object, boolean isSuccess,
			int connectionType) {
		super.onPostHandle(requestCode, object, isSuccess, connectionType);
		// Each send method shows mPopupDialog as a progress dialog. Any reply, successful or not,
		// hides it.
		if (mPopupDialog != null) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}
		if (isSuccess) {
			switch (requestCode) {
			// Month reply. Every cell's isPlan and isCom is first reset to "0", so days whose
			// tasks are gone lose their marks.
			case 20:
				try {
					MyCalendarList mCalList = ((MyCalendarList) object);
					List<MyCalendarEntity> list_data = mCalList
							.getMyCalendarList();
					int isize = list_cal_info.size();
					for(int i = 0;i < isize;i++){
						list_cal_info.get(i).setIsPlan("0");
						list_cal_info.get(i).setIsCom("0");
					}
					// With real-name state "2" the server data is not used, and only today's cell
					// is marked as planned.
					if ("2".equals(IpApplication.getInstance().getRealNameState())) {
						for(int i=0;i<isize;i++){
							if("1".equals(list_cal_info.get(i).getIsToday())){
								list_cal_info.get(i).setIsPlan("1");
							}
						}
					}else{					
						for (int i = 0; i < list_data.size(); i++) {
							MyCalendarEntity info = list_data.get(i);
							// formatDate1 reads just the date at the start of createTime. Date
							// months start at 0, hence the +1. Month and day are compared as
							// unpadded strings, for example "3" and "5". The year is not compared.
							Date date = formatDate1
									.parse(info.getCreateTime());
							String month = String.valueOf(date.getMonth() + 1);
							String day = String.valueOf(date.getDate());
							
							// Cells of adjoining months in the grid can also match, and each gets
							// whichever of the own-task or public-task flags the entry reports.
							for(int j=0;j<list_cal_info.size();j++){
								if(month.equals(list_cal_info.get(j).getMonth()) && day.equals(list_cal_info.get(j).getDay())){
									if("1".equals(info.getHavMyTask()))list_cal_info.get(j).setIsPlan("1");
									if("1".equals(info.getHavComTask()))list_cal_info.get(j).setIsCom("1");
								}
							}
						}
					}
					// The list for the active tab is reloaded only once the marks are set. This is
					// how onResume and each month change also refresh the day list.
					calendarAdapter = new CalendarAdapter(this, list_cal_info);
					grid_calendar.setAdapter(calendarAdapter);
					
					if (flagCalendar == 0) {
						sendMyCalendarByDay(currentDate);
					} else if(1 == flagCalendar){
						sendQueryCommCalTaskByDay(currentDate);
					}else {//历史
						SendQueryHistiryTodayByDay();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;

			// Codes 21 and 17 are day lists for my calendar and public activities. Each goes to
			// the loadListView overload for its reply type.
			case 21:

				loadListView(((MyCalendarList) object));
				break;
			case 17:
				loadListView(((CommCalendarList) object));
				break;

			// Detail reply for a public activity, passed whole to CommActivity as an extra.
			case 16:
				MyCalendarEntity mCommCalendarList = ((MyCalendarEntity) object);
				Intent mIntent = new Intent(CalendarActivity.this,
						CommActivity.class);
				mIntent.putExtra("MyCalendarEntity", mCommCalendarList);
				CalendarActivity.this.startActivity(mIntent);
				break;

			case 18:
				windowActivity.dismiss();
				break;
				
			// History-today reply. Its adapter replaces the list adapter directly, and
			// list_activiy_info is left as it was.
			case 1000008:
				HistoryTodayList mHistoryTodayList = (HistoryTodayList)object;
				HistoryTodayAdapter historyTodayAdapter = new HistoryTodayAdapter(CalendarActivity.this, mHistoryTodayList.getHistoryTodayList());
				listView_activity.setAdapter(historyTodayAdapter);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 查询我的日历 按月
	 */
	private void sendMyCalendarByMonth() {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}

		Map<String, Object> paraMap = new HashMap<String, Object>();
		int month = MonthCalendar.getInstance().selectedMonth;
		// Asks for the whole month by its first day. Months below 10 are zero-padded, so month 3
		// gives "-03-01 00:00:00" and month 11 gives "-11-01 00:00:00".
		paraMap.put("currDate",
				MonthCalendar.getInstance().selectedYear
						+ "-"
						+ (month < 10 ? ("0" + String.valueOf(month))
						: (month)) + "-01 00:00:00");
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(
				20,
				paraMap);
	}

	/**
	 * 查询我的日历 按天
	 */
	private void sendMyCalendarByDay(String day) {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}

		// Own tasks for one day (code 21). day is currentDate in "yyyy-MM-dd HH:mm:ss" form.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("currDate", day);
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(
				21,
				paraMap);
	}

	/**
	 * 查询公共日历 按天
	 */
	private void sendQueryCommCalTaskByDay(String day) {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}

		// Public activities for one day (code 17), using the same currDate key as the own-calendar
		// request.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("currDate", day);
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(
				17,
				paraMap);
	}

	/**
	 * 查询公共日历 详情
	 */
	private void sendQueryCommonTaskDetai(String taskId) {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}

		// Detail of one public activity by task id (code 16). The reply is opened in CommActivity.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("taskId", taskId);
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(
				16,
				paraMap);
	}

	/**
	 * 查询今日历史
	 */
	private void SendQueryHistiryTodayByDay() {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}
		
		Map<String, Object> paraMap = new HashMap<String, Object>();
		try {
			// The key has month and day only. A currentDate of "...-03-05 00:00:00" sends "03-05".
			// If currentDate cannot be parsed, the request goes out without hisdate.
			paraMap.put("hisdate", format2.format(formatDate.parse(currentDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		RequestSender sender = new RequestSender(this, mHandler, this);
		sender.sendEncryptedRequest(
				1000008,
				paraMap);
	}

    /**
     * 初始化日历视图及切换动画
     */
    private void initCalendarRes(){

        // The flipper is added to the calendar_main layout, the four slide animations are loaded
        // and a gesture detector is set up for the grids.
        mCalendarMainLayout = (RelativeLayout) findViewById(R.id.calendar_main);
        generateContetView(mCalendarMainLayout);

        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

        // One listener serves all four animations, and each flip runs an in and an out animation.
        // onAnimationEnd therefore runs twice per flip, and isTRMove keeps the month shift to one
        // of those runs.
        slideLeftIn.setAnimationListener(animationListener);
        slideLeftOut.setAnimationListener(animationListener);
        slideRightIn.setAnimationListener(animationListener);
        slideRightOut.setAnimationListener(animationListener);

        mGesture = new GestureDetector(this,new GestureListener());
    }

    /**
     * 初始化界面元素
     * @param parent
     */
    private void generateContetView(RelativeLayout parent){
        // The flipper starts empty. CreateGirdView fills it before it is added to the parent.
        viewFlipper = new ViewFlipper(this);
        viewFlipper.setId(CAL_LAYOUT_ID);
        CreateGirdView();
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(viewFlipper, rp);
    }

    /**
     * 日历展示页面刷新功能
     */
    void CreateGirdView(){

        // Rebuilds all three grids around the selected month. The previous and next months are
        // built fresh each time, while the middle grid uses list_cal_info so its marks and chosen
        // cell are kept.
        firstGridView = new CalendarGridView(this);

        MonthCalendar mf = MonthCalendar.getInstance();
        int month1;
        int year1;
        // Wraps the year. With selectedMonth 1 in year Y, the previous grid shows month 12 of Y-1.
        if (MonthCalendar.selectedMonth == 1){
            month1 = 12;
            year1 = MonthCalendar.selectedYear-1;
        }else {
            month1 = MonthCalendar.selectedMonth - 1;
            year1 = MonthCalendar.selectedYear;
        }
        pre_cal_info = mf.buildMonth(year1, month1);
        preAdapter = new CalendarAdapter(this, pre_cal_info);
        firstGridView.setAdapter(preAdapter);
        firstGridView.setId(CAL_LAYOUT_ID);

        grid_calendar = new CalendarGridView(this);
        calendarAdapter = new CalendarAdapter(this,list_cal_info);
        grid_calendar.setAdapter(calendarAdapter);
        grid_calendar.setId(CAL_LAYOUT_ID);

        lastGridView = new CalendarGridView(this);
        int month,year;
        MonthCalendar mc = MonthCalendar.getInstance();
        // Mirror of the wrap above. Month 12 of year Y is followed by month 1 of Y+1.
        if (MonthCalendar.selectedMonth == 12){
            month = 1;
            year = MonthCalendar.selectedYear+1;
        }else {
            month = MonthCalendar.selectedMonth+1;
            year = MonthCalendar.selectedYear;
        }
        next_cal_info = mc.buildMonth(year,month);
        nextAdapter = new CalendarAdapter(this, next_cal_info);
        lastGridView.setAdapter(nextAdapter);
        lastGridView.setId(CAL_LAYOUT_ID);

        // All three grids feed touches to the same gesture detector, so a fling works whichever
        // grid is showing.
        grid_calendar.setOnTouchListener(this);
        firstGridView.setOnTouchListener(this);
        lastGridView.setOnTouchListener(this);

        // Old grids are removed so the flipper always holds exactly three children.
        if (viewFlipper.getChildCount() != 0) {
            viewFlipper.removeAllViews();
        }
        // Child order is current, next, previous. From index 0, showNext moves to the next month,
        // and showPrevious wraps around to the last child, the previous month.
        viewFlipper.addView(grid_calendar);
        viewFlipper.addView(lastGridView);
        viewFlipper.addView(firstGridView);
    }

    void setPrevViewItem(){

        // Moves the selected month back by one, wrapping from January to December of the year
        // before. The month list is then rebuilt.
        MonthCalendar mf = MonthCalendar.getInstance();
        if (MonthCalendar.selectedMonth == 1){
            MonthCalendar.selectedMonth = 12;
            MonthCalendar.selectedYear--;
        }else {
            MonthCalendar.selectedMonth--;
        }
        list_cal_info = mf.buildMonth(MonthCalendar.selectedYear, MonthCalendar.selectedMonth);
        int day = 0;
        try {
            // Scans from the end for the last cell of the new month, so moving back chooses that
            // month's final day.
            for (int i = list_cal_info.size() - 1; i < list_cal_info.size(); i--){
                if ("1".equals(list_cal_info.get(i).getIsCurMon())) {
                    day = i;
                    break;
                }
            }
            // currentDate becomes the chosen last day, with the same padding as elsewhere. That
            // cell is marked as chosen.
            currentDate = formatDate.format(formatDate1.parse(String.valueOf(MonthCalendar.getInstance().selectedYear + "-"
                    + MonthCalendar.getInstance().selectedMonth + "-" + list_cal_info.get(day).getDay())));
            list_cal_info.get(day).setIsChoose("1");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Requests the new month. Its reply redraws the marks and loads the day list for the
        // active tab.
        sendMyCalendarByMonth();
    }

    void setNextViewItem(){
        MonthCalendar mf = MonthCalendar.getInstance();
        // Moves the selected month forward by one, wrapping from December to January of the next
        // year.
        if (MonthCalendar.selectedMonth == 12){
            MonthCalendar.selectedMonth = 1;
            MonthCalendar.selectedYear++;
        }else {
            MonthCalendar.selectedMonth++;
        }
        list_cal_info = mf.buildMonth(MonthCalendar.selectedYear, MonthCalendar.selectedMonth);
        int day = 0;
        try {
            // Moving forward chooses the 1st. The scan below finds the first cell that belongs to
            // the new month, since leading cells can belong to the month before.
            currentDate = formatDate.format(formatDate1.parse(String.valueOf(MonthCalendar.getInstance().selectedYear + "-"
                    + MonthCalendar.getInstance().selectedMonth + "-" + "01")));
            for (int i = 0; i < list_cal_info.size(); i++){
                if ("1".equals(list_cal_info.get(i).getIsCurMon())) {
                    day = i;
                    break;
                }
            }
            list_cal_info.get(day).setIsChoose("1");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sendMyCalendarByMonth();
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
        @Override
        public void onAnimationEnd(Animation arg0) {
	    // The first animation end finds isTRMove false and only sets it true. The second one
	    // shifts the month in strTRMove's direction and releases isCalendarMove.
	    if (isTRMove) {
		if (strTRMove.equals(strNext)) {
		    setNextViewItem();
		}else if (strTRMove.equals(strPre)) {
		    setPrevViewItem();
		}        
		isCalendarMove  = false;
	    }
	    if (!isTRMove) {
		isTRMove = true;
	    }
	    // Runs on both ends of a flip. After the second one the grids are rebuilt around the new
	    // month, with the current grid back at index 0.
	    CreateGirdView();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result goes back to the grid, so a fling or tap the detector handles is reported as
        // consumed.
        return mGesture.onTouchEvent(event);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // A swipe that drifts more than 250 px vertically is not taken as a month flip.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // A start x of 400 and end x of 250 is a 150 px move to the left, beyond 120, so
                // it flips to the next month. A rightward move goes to the previous month. Any
                // exception here counts as no fling.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (!isCalendarMove) {
                        showRightToLeft();
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (!isCalendarMove) {
                        showLeftToRight();
                    }
                    return true;
                }

            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e){
            // The tap is mapped to a cell of grid_calendar. A tap that falls on no cell is
            // ignored.
            int selectedIndex = grid_calendar.pointToPosition((int)e.getX(), (int)e.getY());
            // a tap outside any day cell has no position
            if (selectedIndex == AdapterView.INVALID_POSITION) {
                return false;
            }
            // Same choosing rules as a grid item click: the cell must be in the current month and
            // the real-name state must not be "2". The list for the active tab is then reloaded.
            if("1".equals(list_cal_info.get(selectedIndex).getIsCurMon()) && !"2".equals(IpApplication.getInstance().getRealNameState())){
                int size = list_cal_info.size();
                for (int i =0;i<size;i++) {
                    if (i == selectedIndex) {
                        list_cal_info.get(i).setIsChoose("1");
                    } else {
                        list_cal_info.get(i).setIsChoose("0");
                    }
                }
                CalendarInfo info = list_cal_info.get(selectedIndex);

                String strCurrentDate = info.getYear() + "-" + info.getMonth()
                        + "-" + info.getDay();

                try {
                    currentDate = formatDate.format(formatDate1
                            .parse(strCurrentDate));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                calendarAdapter = new CalendarAdapter(CalendarActivity.this,list_cal_info);
                grid_calendar.setAdapter(calendarAdapter);

                if(flagCalendar == 0){
                    sendMyCalendarByDay(currentDate);
                }else if(flagCalendar == 1){
                    sendQueryCommCalTaskByDay(currentDate);
                }else {//历史
                    SendQueryHistiryTodayByDay();
                }
            }
            // Returns false even after choosing a day, so the tap is not reported as consumed.
            return false;
        }
    }

    /**
     * Flips to the next month. The title is updated at once from cell 8 of next_cal_info, while
     * selectedMonth only changes when the animation ends.
     */
    private void showRightToLeft(){
		isCalendarMove  = true;
		text_curDate.setText(next_cal_info.get(8).getYear()+"年"+next_cal_info.get(8).getMonth()+"月");
		isTRMove = false;
		strTRMove = strNext;
        // Left-slide animations show the next month's grid coming in from the right.
        viewFlipper.setInAnimation(slideLeftIn);
        viewFlipper.setOutAnimation(slideLeftOut);
        viewFlipper.showNext();
    }

    /**
     * Flips to the previous month and sets the title from cell 8 of pre_cal_info. The state is set
     * the same way as in showRightToLeft, but with strPre and right-slide animations.
     */
    private void showLeftToRight(){
		isCalendarMove  = true;
		text_curDate.setText(pre_cal_info.get(8).getYear()+"年"+pre_cal_info.get(8).getMonth()+"月");
		strTRMove = strPre;
		isTRMove = false;
        viewFlipper.setInAnimation(slideRightIn);
        viewFlipper.setOutAnimation(slideRightOut);
        viewFlipper.showPrevious();
    }
    
    @Override
  	public void onBackPressed() {
	  // Logs leaving the module the same way as the back arrow, then lets the normal back handling
	  // close the screen.
	  RecordManager.getInstance(CalendarActivity.this).addModuleInOrOut(false, "wosmrl", "", "");
  		super.onBackPressed();
  	}
}
