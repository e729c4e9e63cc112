/*
 * Runs a three-tab screen: main, my and search content areas sit in one layout and are switched by
 * visibility from bottom image buttons. changeTab stores curFragment, shows one area through
 * openFragment and updates the bottom icons. Back presses go to the current tab's fragment, which
 * may call this activity's historyBack to return to the main tab or finish. The upload button
 * opens GynjUploadActivity when the real-name state is "0"; otherwise it shows a login prompt. The
 * static instance gives fragments access to the activity.
 */
package com.ixlavik.intelligenceportal.activity.city.newgynj;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;

public class GynjTabActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * These are the values of curFragment and the arguments to changeTab.
	 */
	public static final int FRAGMENT_MAIN = 0;
	public static final int FRAGMENT_MY = 1;
	public static final int FRAGMENT_SEARCH = 2;

	/**
	 * Cleared in onDestroy only if it still refers to this activity, so destroying an older
	 * activity does not clear a newer one's reference.
	 */
	private static GynjTabActivity instance;
	private int curFragment;
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	
	private ImageView imgMain;
	private ImageView imgUpload;
	private ImageView imgSearch;
	private RelativeLayout layoutContentMain;
	private RelativeLayout layoutContentMy;
	private RelativeLayout layoutContentSearch;
	
	private RequestSender http;
	
	public static GynjTabActivity getInstance() {
		return instance;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.gynj_tab);
		ShareSDK.initSDK(this);
		// Exposed to other code through getHttp.
		http = new RequestSender(GynjTabActivity.this,mHandler);
		mFragmentManager = getSupportFragmentManager();
		imgMain = (ImageView)findViewById(R.id.gynj_bottom_main);
		imgUpload = (ImageView)findViewById(R.id.gynj_bottom_upload);
		imgSearch = (ImageView)findViewById(R.id.gynj_bottom_search);
		
		layoutContentMain = (RelativeLayout)findViewById(R.id.gynj_content_main);
		layoutContentSearch = (RelativeLayout)findViewById(R.id.gynj_content_search);
		layoutContentMy = (RelativeLayout)findViewById(R.id.gynj_content_my);
		
		imgMain.setOnClickListener(this);
		imgUpload.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		
		// The main fragment is placed here because openFragment only toggles visibility for the
		// main tab and never creates its fragment.
		mFragmentTransaction = mFragmentManager.beginTransaction(); 
		mFragmentTransaction.replace(R.id.gynj_content_main, GynjMainFragment.newInstance());
		mFragmentTransaction.commit();
		
		changeTab(FRAGMENT_MAIN);
		
	}
	
	public RequestSender getHttp() {
		return http;
	}
	
	@SuppressLint("NewApi")
	private void openFragment(int fragment) {
		switch (fragment) {
		case FRAGMENT_MAIN:
			layoutContentMain.setVisibility(View.VISIBLE);
			layoutContentMy.setVisibility(View.INVISIBLE);
			layoutContentSearch.setVisibility(View.INVISIBLE);
			break;
		case FRAGMENT_MY:
			layoutContentMain.setVisibility(View.INVISIBLE);
			layoutContentSearch.setVisibility(View.INVISIBLE);
			layoutContentMy.setVisibility(View.VISIBLE);
			
			mFragmentTransaction = mFragmentManager.beginTransaction(); 
			mFragmentTransaction.replace(R.id.gynj_content_my, GynjMyFragment.newInstance());
			mFragmentTransaction.commit();
			break;
		case FRAGMENT_SEARCH:
			layoutContentMain.setVisibility(View.INVISIBLE);
			layoutContentMy.setVisibility(View.INVISIBLE);
			layoutContentSearch.setVisibility(View.VISIBLE);
			
			mFragmentTransaction = mFragmentManager.beginTransaction(); 
			mFragmentTransaction.replace(R.id.gynj_content_search, GynjSearchFragment.newInstance());
			mFragmentTransaction.commit();
			break;
		}
	}
	
	/**
	 * No tab has a selected icon for "my", so all three icons use their selectors. An unknown type
	 * is still stored, and after that back presses do nothing.
	 */
	public void changeTab(int type) {
		curFragment = type;
		openFragment(type);
		switch (type) {
		case FRAGMENT_MAIN:
			imgMain.setBackgroundResource(R.drawable.gynj_home_y);
			imgSearch.setBackgroundResource(R.drawable.selector_gynj_search);
			imgUpload.setBackgroundResource(R.drawable.selector_gynj_upload);
			break;
		case FRAGMENT_MY:
			imgMain.setBackgroundResource(R.drawable.selector_gynj_main);
			imgSearch.setBackgroundResource(R.drawable.selector_gynj_search);
			imgUpload.setBackgroundResource(R.drawable.selector_gynj_upload);
			break;
		case FRAGMENT_SEARCH:
			imgMain.setBackgroundResource(R.drawable.selector_gynj_main);
			imgSearch.setBackgroundResource(R.drawable.gynj_search_y);
			imgUpload.setBackgroundResource(R.drawable.selector_gynj_upload);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.gynj_bottom_main:
			// Pressing the main button rebuilds the main fragment, which resets it even when it is
			// already showing.
			mFragmentTransaction = mFragmentManager.beginTransaction(); 
			mFragmentTransaction.replace(R.id.gynj_content_main, GynjMainFragment.newInstance());
			mFragmentTransaction.commit();
			changeTab(FRAGMENT_MAIN);
			break;
		case R.id.gynj_bottom_upload:
			if("0".equals(IpApplication.getInstance().getRealNameState())){
				Intent intent = new Intent(GynjTabActivity.this,GynjUploadActivity.class);
				startActivity(intent);
			}else{
				makeDialogTips();
			}
			break;
		case R.id.gynj_bottom_search:
			changeTab(FRAGMENT_SEARCH);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		switch (curFragment) {
		case FRAGMENT_MAIN:
			GynjMainFragment.getInstance().historyBack();
			break;
		case FRAGMENT_MY:
			GynjMyFragment.getInstance().historyBack();
			break;
		case FRAGMENT_SEARCH:
			GynjSearchFragment.getInstance().historyBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called by a fragment that cannot go back any further: the main tab finishes the activity,
	 * and the other tabs return to main.
	 */
	public void historyBack() {
		switch (curFragment) {
		case FRAGMENT_MAIN:
			finish();
			break;
		case FRAGMENT_MY:
			changeTab(FRAGMENT_MAIN);
			break;
		case FRAGMENT_SEARCH:
			changeTab(FRAGMENT_MAIN);
			break;
		default:
			break;
		}
	}
	
	private void makeDialogTips() {
		
		// Full-screen translucent dialog that does not close on an outside touch.
		final Dialog dialog = new Dialog(GynjTabActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View popStyle = LayoutInflater.from(GynjTabActivity.this).inflate(R.layout.login_tips, null);
		TextView textTitle = (TextView)popStyle.findViewById(R.id.textcontent);
		textTitle.setText("请先登录");
		dialog.setContentView(popStyle);
		Button btnOk = (Button) popStyle.findViewById(R.id.ok);
		Button btnCancel = (Button) popStyle.findViewById(R.id.cancel);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tracker.onClick(v);
				// The OK button clears the login state: it writes loginout=1 to "spName", stops
				// the XMPP service and closes other activities except LoginActivity before opening
				// login. finish only schedules closing, so the later calls still run.
				RegisterPrefs.flagX = false;
				logUse("login");
				dialog.dismiss();
				finish();
				getApplication().getSharedPreferences("spName", 0).edit().putInt("loginout", 1).commit();
				// 执行清除后台登录的其他的一些逻辑：
				IpApplication.getInstance().stopXmppService();
				//关闭其他activity
				IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
				Intent intent = new Intent(GynjTabActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
