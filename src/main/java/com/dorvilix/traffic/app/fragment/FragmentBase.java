package com.dorvilix.traffic.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the bus fragments: inflates getFragmentId(), then runs initView() and addListener();
 * holds the progress dialog and the toasts.
 */
public abstract class FragmentBase extends Fragment {
	protected Context mContext;
	private View rootView;
	private ProgressDialog progressDialog;

	public abstract int getFragmentId();

	protected abstract void initView();

	protected abstract void addListener();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getFragmentId(), container, false);
		initView();
		addListener();
		return rootView;
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public void showProgressDialog(boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载数据");
		}
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String text) {
		if (mContext != null) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void readyGo(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
