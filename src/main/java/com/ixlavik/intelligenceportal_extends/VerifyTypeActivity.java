/*
 * Screen where the user picks gesture-lock verification, skips it, or switches account. The choice
 * is stored as "VerifyType" ("1" for gesture, "0" for skip) before moving to NewMainActivity. The
 * gesture path also opens GridInputActivity when no grid password is saved for the current login
 * name. Switching account clears the token and other activities and opens LoginActivity. onCreate
 * shows the user's name and avatar.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import java.io.File;

/**
 * 密码锁相关设置
 * 
 */
public class VerifyTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView head_image;
	private TextView login_toast;
	private RelativeLayout relateGesture;
	private TextView textSkip,textOther;
	/**
	 * The avatar path is built when the activity is created, from the user id, so each user has a
	 * separate image directory.
	 */
	String fileName = AppFileUtils.registerImageDir
			+ "/" + IpApplication.getInstance().getUserId_2()
			+ "/user.jpg";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifytype);
		initRes();
		setLinstener();
		showInfo();
	}

	private void initRes() {
		head_image = (ImageView) findViewById(R.id.head_image);
		login_toast = (TextView) findViewById(R.id.login_toast);
		relateGesture= (RelativeLayout) findViewById(R.id.relateGesture);
		textSkip = (TextView) findViewById(R.id.textSkip);
		textOther= (TextView) findViewById(R.id.textOther);
	}
	private void setLinstener() {
		relateGesture.setOnClickListener(this);
		textSkip.setOnClickListener(this);
		textOther.setOnClickListener(this);
	}
	/**
	 * Prefers the application's user name and falls back to the stored username; an empty result
	 * shows an empty label.
	 */
	private void showInfo() {
		SharedPreferences sp = VerifyTypeActivity.this.getSharedPreferences("spName",
				Activity.MODE_PRIVATE);
		String user_name = sp.getString("username", "");
		String vale = IpApplication.getInstance().getUserName();
		if (vale != null && !vale.equals("")) {
			login_toast.setText(vale);
		} else {
			login_toast.setText(user_name);
		}
		File file = new File(fileName);
		// A saved avatar is decoded and shaped by toHeadImage. Otherwise the default drawable is
		// set as the background.
		if (file.exists()) {
			Bitmap bitmaps = BitmapFactory.decodeFile(fileName);
			head_image.setImageBitmap(BitmapUtil2.toHeadImage(bitmaps));
		} else {
			head_image.setBackgroundResource(R.drawable.head_new);
		}
      
	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		switch (view.getId()) {
		case R.id.relateGesture:
			PreferenceUtil.putValue(VerifyTypeActivity.this, "VerifyType", "1");
			// The preferences file is keyed by the session login name, so each account keeps its
			// own grid password.
			SharedPreferences general = getSharedPreferences("setting_date_"
					+ IpApplication.getInstance().getSessionLoginName(), MODE_PRIVATE);
			Intent intent = new Intent(VerifyTypeActivity.this,
					NewMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		    String gridpassword = general.getString(
		              "gridpassword", "");
		    // GridInputActivity is started after NewMainActivity, so it appears on top and asks
		    // for a pattern only when none is saved.
		    if(GridLaunchRouter.isBlank(gridpassword)){
		    	startActivity(new Intent(VerifyTypeActivity.this, GridInputActivity.class));
		    }
			finish();
			break;
			
		case R.id.textSkip:
			// Skip stores "0" and opens the main screen without the NEW_TASK flag used by the
			// gesture path.
			PreferenceUtil.putValue(VerifyTypeActivity.this, "VerifyType", "0");
			Intent verifyTypeintent = new Intent(VerifyTypeActivity.this,
					NewMainActivity.class);
			startActivity(verifyTypeintent);
			finish();
			break;

		case R.id.textOther:
			MelridexInterface.removeAllActivity();
			NetEncryptUtil.clearToken2();
			IpApplication.getInstance().killOtherActivities(
					LoginActivity.getInstance());
			// Setting realNameState to "2" matches the state intentToLogin leaves after logout.
			IpApplication.getInstance().setRealNameState(
					"2");
			Intent intentOther = new Intent(VerifyTypeActivity.this,
					LoginActivity.class);
			intentOther.putExtra("gridtype", "1");//切换登陆
			startActivity(intentOther);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back acts like skip but also clears all activities through MelridexInterface.
		PreferenceUtil.putValue(VerifyTypeActivity.this, "VerifyType", "0");
		MelridexInterface.removeAllActivity();
		Intent verifyTypeintent = new Intent(VerifyTypeActivity.this,
				NewMainActivity.class);
		startActivity(verifyTypeintent);
		finish();
	  }
}
