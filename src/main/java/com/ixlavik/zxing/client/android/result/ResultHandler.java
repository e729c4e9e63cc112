package com.ixlavik.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.URIParsedResult;
import com.ixlavik.intelligenceportal.R;

/**
 * What a decoded code means (zxing's parsed result) and what the result view offers for it: a
 * link can be opened in the browser.
 */
public final class ResultHandler {
	public final ParsedResult parsedResult;
	private final Activity activity;

	ResultHandler(Activity activity, ParsedResult parsedResult) {
		this.activity = activity;
		this.parsedResult = parsedResult;
	}

	public CharSequence getDisplayContents() {
		return parsedResult.getDisplayResult().replace("\r", "");
	}

	public int getDisplayTitle() {
		return parsedResult.getType() == ParsedResultType.URI ? R.string.zxing_result_uri
				: R.string.zxing_result_text;
	}

	public int getButtonCount() {
		return parsedResult.getType() == ParsedResultType.URI ? 1 : 0;
	}

	public int getButtonText(int index) {
		return R.string.button_open_browser;
	}

	public void handleButtonPress(int index) {
		if (parsedResult.getType() == ParsedResultType.URI) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(((URIParsedResult) parsedResult).getURI()));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			activity.startActivity(intent);
		}
	}
}
