package com.dalravia.utils;

import android.content.Context;
import android.widget.Toast;

public class TispToastFactory {
	private static Toast toast;

	/** One toast for the module, its text replaced, so tips do not queue up. */
	public static Toast getToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		return toast;
	}
}
