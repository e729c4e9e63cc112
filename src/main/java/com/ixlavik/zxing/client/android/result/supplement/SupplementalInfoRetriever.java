package com.ixlavik.zxing.client.android.result.supplement;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * Extra lines under a decoded code. The web product and book lookups of the scanner are outside
 * services this app does not reach; what is shown is what the code itself says: a link's title
 * when it carries one.
 */
public final class SupplementalInfoRetriever {
	private SupplementalInfoRetriever() {
	}

	public static void startRetrieval(TextView textView, ParsedResult result, Handler handler,
			Context context) {
		if (result instanceof URIParsedResult) {
			String title = ((URIParsedResult) result).getTitle();
			if (title != null && title.length() > 0) {
				textView.setText(title);
			}
		}
	}
}
