/*
 * Test screen whose buttons open the entry, photo backup and contacts screens with fixed userid,
 * userType and deviceId extras; one more button clears all ActionDB tables. Every click is first
 * reported to Tracker and shows a toast with the configured server string. requestPermission
 * stores callbacks per request code and either runs the grant callback at once or asks the system.
 * onRequestPermissionsResult later runs the stored callback for that code. Touch events are also
 * reported to Tracker before normal dispatch.
 */
package com.galnovik.android.melridex.activity.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.activity.EntryActivity;
import com.galnovik.android.melridex.activity.PhotoBackupActivity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.util.StatusBarUtil;
import com.galnovik.android.melridex.util.Test;
import com.galnovik.android.melridex.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ActivityMainActivity extends Activity
		implements ActivityCompat.OnRequestPermissionsResultCallback,
		View.OnClickListener {

	static final String[] PERMISSIONS = new String[]{"android.permission.WRITE_CONTACTS"};

	/**
	 * Grant callbacks keyed by request code. Each requestPermission call stores one, replacing any
	 * earlier entry for the same code.
	 */
	private Map<Integer, Runnable> allowablePermissionRunnables = new HashMap<>();
	/**
	 * Optional denial callbacks, stored only when one is given.
	 */
	private Map<Integer, Runnable> disallowablePermissionRunnables = new HashMap<>();

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_deploy_test);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		findViewById(R.id.lw_button_test).setOnClickListener(this);
		findViewById(R.id.lw_button_test1).setOnClickListener(this);
		findViewById(R.id.lw_button_test2).setOnClickListener(this);
		findViewById(R.id.lw_button_test11).setOnClickListener(this);
		findViewById(R.id.lw_button_test12).setOnClickListener(this);
		findViewById(R.id.lw_button_test13).setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);

		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		// Fall back to a translucent dark status bar when dark text is not supported
		if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
			StatusBarUtil.setStatusBarColor(this, 0x55000000);
		}

		Utils.setStatusBarColor(this, R.color.ls_lw_title_bg_color);
		Test.statusBarLightMode(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int vid = v.getId();
		// Shown on every click, before the button is told apart.
		Toast.makeText(this, "server:"+getResources().getString(R.string.ls_app_server), Toast.LENGTH_SHORT).show();
		// The first three buttons use one fixed userid; the next three use "testuser01" with the
		// same target screens.
		if (vid == R.id.lw_button_test) {
			Intent intent = new Intent(this, EntryActivity.class);
			intent.putExtra("userid", "e04ea09e-75dd-494d-bce1-eda1a6e9c760");
			intent.putExtra("userType", "1");
			intent.putExtra("deviceId", "1");
			startActivity(intent);
		} else if (vid == R.id.lw_button_test1) {
			Intent intent = new Intent(this, PhotoBackupActivity.class);
			intent.putExtra("userid", "e04ea09e-75dd-494d-bce1-eda1a6e9c760");
			intent.putExtra("userType", "1");
			intent.putExtra("deviceId", "1");
			startActivity(intent);
		} else if (vid == R.id.lw_button_test2) {
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("userid", "e04ea09e-75dd-494d-bce1-eda1a6e9c760");
			intent.putExtra("userType", "1");
			intent.putExtra("deviceId", "1");
			startActivity(intent);
		} else if (vid == R.id.lw_button_test11) {
			Intent intent = new Intent(this, EntryActivity.class);
			intent.putExtra("userid", "testuser01");
			intent.putExtra("userType", "1");
			intent.putExtra("deviceId", "1");
			startActivity(intent);
		} else if (vid == R.id.lw_button_test12) {
			Intent intent = new Intent(this, PhotoBackupActivity.class);
			intent.putExtra("userid", "testuser01");
			intent.putExtra("userType", "1");
			intent.putExtra("deviceId", "1");
			startActivity(intent);
		} else if (vid == R.id.lw_button_test13) {
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("userid", "testuser01");
			intent.putExtra("userType", "1");
			intent.putExtra("deviceId", "1");
			startActivity(intent);
		} else if (vid == R.id.contact) {
			ActionDB.clearAllTables(this);
		}

	}

	/**
	 * A null grant callback is rejected up front because onRequestPermissionsResult runs it
	 * without a null check.
	 */
	protected void requestPermission(int requestCode, String permission, Runnable allowablepermissionRunnable, Runnable disallowablepermissionRunnable) {
		if (allowablepermissionRunnable == null) {
			throw new IllegalArgumentException("allowableRunnable == null");
		}
		this.allowablePermissionRunnables.put(requestCode, allowablepermissionRunnable);
		if (disallowablepermissionRunnable != null) {
			this.disallowablePermissionRunnables.put(requestCode, disallowablepermissionRunnable);
		}

		// Below API 23 permissions are granted at install, so the grant callback runs at once. On
		// 23 and later it also runs at once if already granted. Otherwise the system dialog's
		// answer arrives in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			} else {
				allowablepermissionRunnable.run();
			}
		} else {
			allowablepermissionRunnable.run();
		}
	}

	/**
	 * Maps an IMSI prefix to a small id. 46000 or 46002 gives 3, 46001 gives 2, and 46003 gives 1;
	 * null or any other prefix gives 0. For example, "460031..." matches 46003 and returns 1.
	 */
	private static int getSimId(String imsi) {
		int id = 0;
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				id = 3;
			} else if (imsi.startsWith("46001")) {
				id = 2;
			} else if (imsi.startsWith("46003")) {
				id = 1;
			}
		}
		return id;
	}

	/**
	 * Shows a short denial toast.
	 */
	private void readContactDenied() {
		Toast.makeText(this, "你拒绝了获取权限", Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is read because requestPermission asks for one permission per
		// code; 0 equals PackageManager.PERMISSION_GRANTED. An empty array, as when the request is
		// cancelled, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == 0) {
			allowablePermissionRunnables.get(requestCode).run();
		} else {
			// The denial callback is optional
			Runnable disallowable = disallowablePermissionRunnables.get(requestCode);
			if (disallowable != null) {
				disallowable.run();
			}
		}
	}

	/**
	 * Reports every touch to Tracker, then dispatches normally and returns the usual result.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		Tracker.dispatchTouchEvent(event);

		return super.dispatchTouchEvent(event);
	}

}
