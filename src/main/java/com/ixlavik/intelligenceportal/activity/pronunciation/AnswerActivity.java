/*
 * Shows a single answer string, taken from the "answer" intent extra, in a screen with a fixed
 * title; the right header button is hidden and the left one closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

public class AnswerActivity extends BaseActivity {
	RelativeLayout btnRight;

	RelativeLayout btnLeft;

	TextView textTitle;

	TextView textAnswer;
	
	String answer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView; if the extra is absent, answer is null and stays so for the
		// text view below.
		answer = getIntent().getStringExtra("answer");
		setContentView(R.layout.voice_answer);
		btnRight = (RelativeLayout) findViewById(R.id.btn_right);
		btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnRight.setVisibility(View.GONE);
		textAnswer = (TextView) findViewById(R.id.answer);
		textTitle.setText("智能语音");
		textAnswer.setText(answer);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is reported to the tracker before finish() ends the activity.
				Tracker.onClick(v);
				finish();
			}
		});
	}
}
