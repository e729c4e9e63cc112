package com.dorvilix.traffic.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Base of the bus screens: sets the layout from getId(), then runs initView() and addListener();
 * holds the progress dialog and the toasts.
 */
public abstract class BaseActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	protected abstract int getId();

	protected abstract void initView();

	protected abstract void addListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getId());
		initView();
		addListener();
	}

	public void showProgressDialog(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showCenterToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
