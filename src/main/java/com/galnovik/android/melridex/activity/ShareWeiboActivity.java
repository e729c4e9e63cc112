/*
 * Shares user-edited text to a microblog platform through ShareSDK. onCreate starts the SDK and
 * fills the screen from intent extras, and onDestroy stops the timer and the SDK. Tapping send
 * picks the platform from the "shareType" extra, shares the text and routes the outcome through
 * mHandler as a message box before closing.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ShareWeiboActivity extends BaseHttpActivity implements View.OnClickListener {
	
	/**
	 * Label "分享到" plus the target's name; the result messages reuse it as their prefix.
	 */
	String des;
	String content;
	String url;
	Timer timer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_share_weibo);
		ShareSDK.initSDK(this);
		init();
	}
	
	public void onDestroy(){
		if (timer != null) {
			timer.cancel();
		}
		ShareSDK.stopSDK(this);
		super.onDestroy();		
	}
	
	/** init */
	private void init() {
		url = getIntent().getStringExtra("shareUrl");// 获取上一个Activity传递过来的数据
		final EditText contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		
		// After 998 ms a timer task asks the input method to show the keyboard for the focused
		// edit box; onDestroy cancels the timer.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(contentEdit, 0);
			}

		}, 998);
		content = getIntent().getStringExtra("content");// 获取上一个Activity传递过来的数据
		
		contentEdit.setText(content);
		
		des = "分享到" + getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.share_to_weibo)).setText(des);
		String title = getIntent().getStringExtra("name") + "分享";
		((HeadBar) findViewById(R.id.lw_headbar)).getCenterTitleView().setText(title);
		findViewById(R.id.send_share).setOnClickListener(this);

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void initMHandler() {
		// Shows each message's obj as a message box on the thread whose looper was current when
		// this handler was created.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Utils.MessageBox(ShareWeiboActivity.this, (String) msg.obj);
			}
		};
	}

	
	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		switch (view.getId()) {
		case R.id.send_share:
			
			Platform.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text = ((EditText) findViewById(R.id.content)).getText().toString();
			
			
			String name = SinaWeibo.NAME;
			
			// 36 is the default and selects SinaWeibo, 37 selects TencentWeibo, and any other
			// value keeps the SinaWeibo name set above.
			Integer integer = getIntent().getIntExtra("shareType",36);
			if(integer == 36){
				name = SinaWeibo.NAME;
			}else if(integer == 37){
				name = TencentWeibo.NAME;
			}
			
			Platform sinaWeibo = ShareSDK.getPlatform(this, name);
			
			sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
				
				// Failure and success both send the message text to mHandler and close the
				// activity; a cancel closes it silently.
				public void onError(Platform platform, int action, Throwable throwable) {
					Message m = new Message();
					m.obj = des + "失败!";
					mHandler.sendMessage(m);
					finish();
				}
				
				public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
					Message m = new Message();
					m.obj = des + "成功!";
					mHandler.sendMessage(m);
					finish();						
				}
				
				public void onCancel(Platform platform, int action) {
					finish();
					
				}
			});
			sinaWeibo.share(sp);			
			// Disables the button once the share starts, so a second tap can't send the same text
			// twice.
			view.setClickable(false);
			break;
		}
	}

}
