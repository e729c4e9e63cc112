/*
 * Inflates ls_empty from an Activity for use as an empty-list placeholder. The setters look up
 * nofile_tv and nofile_iv in the activity's view tree, so they only reach these views once the
 * inflated view is attached there.
 */
package com.galnovik.android.melridex.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;

public class EmptyView {
	Context cxt;
	View emptyView;

	public EmptyView(Context cxt) {
		this.cxt = cxt;
		// The context must be an Activity; any other context throws ClassCastException here.
		Activity a = (Activity) cxt;
		emptyView = a.getLayoutInflater().inflate(
				R.layout.ls_empty, null);
	}

	public View getEmptyView() {
		return emptyView;
	}

	private Activity getActivity() {
		return (Activity) cxt;
	}

	public void setEmpytDescription(String desc) {
		TextView tv = (TextView) getActivity().findViewById(R.id.nofile_tv);
		tv.setText(desc);
	}

	public void setEmptyImageResource(Integer resId) {
		ImageView iv = (ImageView) getActivity()
				.findViewById(R.id.nofile_iv);
		iv.setImageResource(resId);
	}
}
