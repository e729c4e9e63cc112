/*
 * Touch handler for the root of the one-button tip from showOkTip. A release whose y lies above
 * the top of pop_layout dismisses the window.
 */
package com.ixlavik.intelligenceportal.utils.popup;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.ixlavik.intelligenceportal.R;

final class OkTipTouchListener implements View.OnTouchListener {
	final TipPopupBuilder tipPopup;
	final View view;
	final PopupWindow window;

	OkTipTouchListener(TipPopupBuilder tip, View view, PopupWindow window) {
		tipPopup = tip;
		this.view = view;
		this.window = window;
	}

	@Override
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		int height = view.findViewById(R.id.pop_layout).getTop();
		int y = (int) arg1.getY();
		// Down and move events are ignored, so only where the finger lifts counts.
		if (arg1.getAction() == MotionEvent.ACTION_UP) {
			if (y < height) {
				this.window.dismiss();
			}
		}
		// Every touch is consumed, whatever its position.
		return true;
	}
}
