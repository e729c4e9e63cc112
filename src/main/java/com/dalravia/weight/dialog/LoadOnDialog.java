package com.dalravia.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Waiting dialog showing the given layout.
 */
public class LoadOnDialog extends Dialog {
	private final int layoutResId;

	public LoadOnDialog(Context context, int layoutResId) {
		super(context);
		this.layoutResId = layoutResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
	}
}
