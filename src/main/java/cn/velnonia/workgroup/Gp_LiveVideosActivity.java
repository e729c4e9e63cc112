/*
 * Shows a screen titled from gp_livevideo whose only handled action is the back button, which
 * finishes the activity.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

public class Gp_LiveVideosActivity extends RtxBaseActivity
implements View.OnClickListener{
	private ImageView backIcon;
	private TextView titleName;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_live_videos);
		initViews();
	}
	/**
	 * Binds the title text and registers this activity for back-button taps, which reach onClick.
	 */
	private void initViews(){
		titleName = (TextView)findViewById(R.id.titleName);
		titleName.setText(R.string.gp_livevideo);
		backIcon = (ImageView)findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * No messages are handled on this screen.
	 */
	@Override
	public void processMessage(Message msg) {
		
	}
}
