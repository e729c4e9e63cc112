package com.galtaria.webserver.style;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class CustomToast {
	private final Toast toast;

	public CustomToast(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void show() {
		toast.show();
	}
}
