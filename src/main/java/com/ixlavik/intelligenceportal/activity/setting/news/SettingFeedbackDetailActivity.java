/*
 * Shows one feedback entry's title, time and reply text, which arrive as the Intent extras title,
 * time and content. onCreate binds the views first and then fills them from the extras, so the
 * views exist before setText is called; the back button only closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.setting.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

/**
 * Description：反馈详情的界面    FeedDetailActivity 
 */
public class SettingFeedbackDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	//标题栏标题
	private TextView titleName;
	//点击列表条目跳转过来时携带反馈数据的Intent
	private Intent intent;
	//退出点击界面
	private RelativeLayout btn_left;
	//意见反馈的时间
	private String time;
	//意见反馈的内容
	private String content;
	//意见反馈的标题
	private String title;
	//意见反馈的标题
	private TextView feedback_title;
	//意见反馈的时间
	private TextView feedback_time;
	//意见反馈的内容
	private TextView feedback_content; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback_detail);
		initView();
		setListener();
		// A missing extra comes back as null, and the matching TextView then shows nothing.
		this.intent = getIntent();
		this.title = intent.getStringExtra("title");
		this.time = intent.getStringExtra("time");
		this.content = intent.getStringExtra("content");
		feedback_title.setText(title);
		feedback_time.setText(time);
		feedback_content.setText(content);
		updateStatusBar(findViewById(R.id.middledetail), getResources()
		.getColor(R.color.titlebar_bgcolor), true);
	}
	
	private void initView() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		titleName = (TextView) findViewById(R.id.text_title);
		feedback_title = (TextView) findViewById(R.id.feedback_title);
		feedback_time = (TextView) findViewById(R.id.feedback_time);
		feedback_content = (TextView) findViewById(R.id.feedback_detail);
		// The heading is fixed here rather than taken from the Intent.
		titleName.setText("反馈详情");
		titleName.setTextColor(getResources().getColor(R.color.color_first_title));
	}

	private void setListener() {
		// Only the back button is wired to this listener, so onClick handles just that one id.
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.btn_left:
			this.finish();
			break;
		}
	}
	
}
