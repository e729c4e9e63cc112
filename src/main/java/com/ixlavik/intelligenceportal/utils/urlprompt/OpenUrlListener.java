/*
 * Positive-button handler of the URL confirmation dialog; it asks the system to view the URL
 * through the dialog's activity.
 */
package com.ixlavik.intelligenceportal.utils.urlprompt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class OpenUrlListener implements DialogInterface.OnClickListener {
	final UrlConfirmDialog dialog;
	final String url;

	OpenUrlListener(UrlConfirmDialog dialog, String url) {
		this.dialog = dialog;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface d, int i) {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			dialog.activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure, such as no app handling the URI, is printed and shown to the user as a
			// short toast, and the app does not crash.
			e.printStackTrace();
			Toast.makeText(dialog.activity, "无法在浏览器中打开",
					Toast.LENGTH_SHORT).show();
		}
	}
}
