/*
 * Abstract base for the app's activities. onCreate styles the status bar, registers the activity
 * with the application object and calls initObject, which sets mContext and builds the shared
 * confirm dialog. finish unregisters the activity again, so the application's list follows each
 * screen's lifetime. Subclasses must implement processMessage, and they get toast helpers callable
 * from any thread, a wait-dialog pair, and static wrappers that forward messages to the
 * application.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.ForUserDialog;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.tools.DialogUtil;

import com.bytedance.applog.tracker.Tracker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity基类
 */
@SuppressLint("SimpleDateFormat")
public abstract class RtxBaseActivity extends Activity {
	/**
	 * Set in initObject to the activity itself; it is null until onCreate has run initObject, so
	 * the toast helpers depend on that order.
	 */
	public Context mContext;
	private ForUserDialog toastDialog;
	private MyProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 23 the status bar is drawn by the app in white, with dark icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.gp_color_tab_white));
			//设置状态栏上图标颜色模式(白色背景，图标为黑)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// From API 24, reflection sets the decor view's semi-transparent status bar color to
		// transparent; any failure, such as the field being absent, is ignored and the default
		// stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				@SuppressLint("PrivateApi") Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
				Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
				field.setAccessible(true);
				field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
			}
			catch (Exception e) {
			}
		}
		GpApplication.getInstance().addActivity(this);
		initObject();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化数据
	 */
	public void initObject() {
		this.mContext = this;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		toastDialog = DialogUtil.createForUserDialog(mContext, "确定");
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly instead of going through super.onKeyDown, and every
		// key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	@Override
	public void finish() {
		// Calls super first, then removes the activity from the application's list, balancing
		// addActivity in onCreate.
		super.finish();
		// 移除当前activity
		GpApplication.getInstance().removeActivity(this); 
	}

	/** 获取当前时间（加上 deltaT 时间差） */
	public static String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Adds the application's deltaT offset in milliseconds to the device clock, so a deltaT of
		// 60000 moves the result one minute ahead; the format keeps only minutes.
		return sdf.format(new Date(new Date().getTime() + GpApplication.getInstance().deltaT));
	}

	public void makeTextShort(final String text) {
		// The main thread is recognised by its name "main"; on any other thread the toast is
		// posted through runOnUiThread.
		if ("main".equals(Thread.currentThread().getName())) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
		else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public void makeTextLong(final String text) {
		if ("main".equals(Thread.currentThread().getName())) {
			Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
		}
		else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	protected void showWaitting() {
		if (null != progressDialog && !progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.gp_process_bar);
		}
	}

	protected void dismissWaitting() {
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Reuses the single dialog built in initObject, replacing its title, content and click
	 * listener on each call; the button only dismisses it.
	 */
	public void toastDialog(String title, String tip) {
		toastDialog.setTitle(title);
		toastDialog.setContent(tip);
		toastDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				toastDialog.dismiss();
			}
		});
		toastDialog.show();
	}
	
	/** 处理Activity上面的消息 */
	public abstract void processMessage(Message msg);

	/**
	 * Static, so they can be called without an activity instance; they only forward to the
	 * application object.
	 */
	public static void sendMessage(Message msg) {
		GpApplication.getInstance().sendMessage(msg);
	}
	public static void sendEmptyMessage(int what) {
		GpApplication.getInstance().sendEmptyMessage(what);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Each touch is reported to the tracker before normal dispatch.
		Tracker.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
}
