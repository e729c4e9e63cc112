/*
 * Shows one calendar entry as a read-only detail screen with its title, time span, address,
 * content and phone. The entry arrives as a serialized MyCalendarEntity under the
 * "MyCalendarEntity" extra. onCreate reads it, initRes fills every view from it, and the back
 * button only finishes the activity.
 */
package com.ixlavik.intelligenceportal.activity.my.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.calendar.MyCalendarEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 公共活动
 * @ClassName CommActivity
 */
public class CommActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_left;
	private TextView text_title, text_comtitle, text_comtime, text_comaddress, text_comcontent, text_comphone;
	private MyCalendarEntity myCalendarEntity;

	/**
	 * Parses the entry's start and end times, which include seconds.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Re-renders the parsed times to minute precision, so any seconds are dropped on screen.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_calendar);
		// The extra must be present, because initRes reads its fields without a null check.
		myCalendarEntity = (MyCalendarEntity) getIntent().getSerializableExtra("MyCalendarEntity");

		initRes();

	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		text_comtitle = (TextView) findViewById(R.id.text_comtitle);
		text_comtime = (TextView) findViewById(R.id.text_comtime);
		text_comaddress = (TextView) findViewById(R.id.text_comaddress);
		text_comcontent = (TextView) findViewById(R.id.text_comcontent);
		text_comphone = (TextView) findViewById(R.id.text_comphone);

		text_title.setText("公共活动");
		text_title.setTextColor(getResources().getColor(R.color.color_second_title));
		btn_left.setOnClickListener(this);

		text_comtitle.setText(myCalendarEntity.getTaskName());
		try {
			// Both times are parsed inside one expression. If either fails to parse, setText is
			// skipped and the time view keeps its layout text, while the remaining fields are
			// still filled.
			text_comtime.setText(format.format(formatDate.parse(myCalendarEntity.getStartTime())) + " - "
					+ format.format(formatDate.parse(myCalendarEntity.getEndTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		text_comaddress.setText(myCalendarEntity.getAddress());
		text_comcontent.setText(myCalendarEntity.getTaskContent());
		text_comphone.setText(myCalendarEntity.getTelphone());

	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		if (view.getId() == R.id.btn_left) {
			finish();
		}

	}
}
