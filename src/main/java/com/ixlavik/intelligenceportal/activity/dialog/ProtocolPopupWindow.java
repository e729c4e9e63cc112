/*
 * A focusable, full-screen PopupWindow with a transparent background and the platform dialog
 * animation, used as the container for every protocol popup.
 */
package com.ixlavik.intelligenceportal.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ProtocolPopupWindow extends PopupWindow {

	public ProtocolPopupWindow(Context context) {
		super(context);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
	}

}
