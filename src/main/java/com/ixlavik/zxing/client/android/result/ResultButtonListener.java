package com.ixlavik.zxing.client.android.result;

import android.view.View;

/** A button of the result view: its press goes to the result's handler. */
public final class ResultButtonListener implements View.OnClickListener {
	private final ResultHandler resultHandler;
	private final int index;

	public ResultButtonListener(ResultHandler resultHandler, int index) {
		this.resultHandler = resultHandler;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		resultHandler.handleButtonPress(index);
	}
}
