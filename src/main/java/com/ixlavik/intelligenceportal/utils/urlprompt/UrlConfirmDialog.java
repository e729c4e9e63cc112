/*
 * Asks the user to confirm before a string is opened in a browser, wording the prompt by whether
 * it looks like an http or https URL.
 */
package com.ixlavik.intelligenceportal.utils.urlprompt;

import android.app.Activity;
import android.app.AlertDialog;

public final class UrlConfirmDialog {
	Activity activity;

	public UrlConfirmDialog(Activity activity) {
		this.activity = activity;
	}

	public final void confirmAndOpen(final String url) {
		if (url != null) {
			String message;
			if (url.matches("^(https|http)(://).+$")) {
				message = "当前内容可能是一个网址，是否要在浏览器中打开？\n\"" + url + "\"";
			} else {
				message = "当前内容可能不是一个网址，是否一定要在浏览器中打开？\n\"" + url + "\"";
			}

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
			alertBuilder.setTitle("确认");
			alertBuilder.setMessage(message);
			alertBuilder.setNegativeButton("否", null);
			alertBuilder.setPositiveButton("是",
					new OpenUrlListener(this, url));
			alertBuilder.show();
		}
	}
}
