/*
 * Click handler that closes the popup window it was built with; the union tip attaches it to its
 * OK area.
 */
package com.ixlavik.intelligenceportal.utils.popup;

import android.view.View;
import android.widget.PopupWindow;

final class DismissClickListener implements View.OnClickListener {
	final TipPopupBuilder tipPopup;
	final PopupWindow window;

	DismissClickListener(TipPopupBuilder tip, PopupWindow window) {
		tipPopup = tip;
		this.window = window;
	}

	@Override
	public final void onClick(View v) {
		this.window.dismiss();
	}
}
