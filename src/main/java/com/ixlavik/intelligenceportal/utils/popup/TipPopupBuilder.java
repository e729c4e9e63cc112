/*
 * Builds dialog-like tip popups. Each show method inflates a layout, fills in the text and wires
 * its buttons, then returns a new focusable PopupWindow that is screen-wide, wraps its content
 * height and has a partly transparent black background. None of these methods displays the window,
 * so the caller must show it. Each root view also gets a touch listener that dismisses the window
 * on a release above pop_layout. The builder itself is only handed to those listeners.
 */
package com.ixlavik.intelligenceportal.utils.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

public final class TipPopupBuilder extends PopupWindow {

	private static TipPopupBuilder instance = null;

	/**
	 * Makes a new builder on every call and overwrites the static field; the show methods use no
	 * builder state, so any instance works.
	 */
	public static TipPopupBuilder getInstance() {
		instance = new TipPopupBuilder();
		return instance;
	}

	/**
	 * Single-button tip whose OK area only closes the window.
	 */
	public final PopupWindow showUnionTip(Activity activity, String content) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View popLayout = inflater.inflate(R.layout.union_tip_window, null);
		// The window is created full size in both directions; its height is narrowed to
		// WRAP_CONTENT further down.
		final PopupWindow popupWindow = new PopupWindow(popLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(popLayout);
		TextView textTips = (TextView) popLayout.findViewById(R.id.textTips);
		RelativeLayout relate_ok = (RelativeLayout) popLayout
				.findViewById(R.id.relateOk);
		textTips.setText(content);
		// The listener captures this window, so a tap on the OK area dismisses it.
		relate_ok.setOnClickListener(new DismissClickListener(this, popupWindow));

		popupWindow.setContentView(popLayout);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// ARGB colour: alpha 0xB0 over black gives a dimmed backdrop.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		popLayout.setOnTouchListener(new UnionTipTouchListener(this, popLayout,
				popupWindow));
		return popupWindow;
	}

	/**
	 * Same layout as showUnionTip, but the caller's listener replaces the dismiss action. Tapping
	 * the OK area leaves the window open unless that listener closes the returned window.
	 */
	public final PopupWindow showUnionTipWithAction(Activity activity,
			String content, OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View popLayout = inflater.inflate(R.layout.union_tip_window, null);
		final PopupWindow popupWindow = new PopupWindow(popLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(popLayout);
		TextView textTips = (TextView) popLayout.findViewById(R.id.textTips);
		RelativeLayout relate_ok = (RelativeLayout) popLayout
				.findViewById(R.id.relateOk);
		textTips.setText(content);
		OnClickListener linkListener = listener;
		relate_ok.setOnClickListener(linkListener);

		popupWindow.setContentView(popLayout);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		popLayout.setOnTouchListener(new LinkTipTouchListener(this, popLayout,
				popupWindow));
		return popupWindow;
	}

	/**
	 * One-button tip on its own layout. The caller supplies the button label and its handler, and
	 * a click does not dismiss the window by itself.
	 */
	public final PopupWindow showOkTip(Activity activity, String content,
			String txtOk, OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View popLayout = inflater.inflate(R.layout.res_tip_dialog_one, null);
		final PopupWindow popupWindow = new PopupWindow(popLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(popLayout);
		TextView textTips = (TextView) popLayout.findViewById(R.id.textTips);
		Button btnOk = (Button) popLayout.findViewById(R.id.btnOk);
		btnOk.setText(txtOk);
		textTips.setText(content);
		OnClickListener okListener = listener;

		btnOk.setOnClickListener(okListener);
		popupWindow.setContentView(popLayout);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		popLayout.setOnTouchListener(new OkTipTouchListener(this, popLayout,
				popupWindow));
		return popupWindow;
	}

	/**
	 * Two-button tip in which each button takes a caller-supplied label and listener. Neither
	 * button closes the window on its own.
	 */
	public final PopupWindow showTwoButtonTip(Activity activity,
			String content, String btnOkStr, String btnCancelStr,
			OnClickListener listenerOk, OnClickListener listenerCancel) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View popLayout = inflater.inflate(R.layout.app_tip_dialog_two, null);
		final PopupWindow popupWindow = new PopupWindow(popLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(popLayout);
		TextView textTips = (TextView) popLayout.findViewById(R.id.textTips);
		Button btnCancel = (Button) popLayout.findViewById(R.id.btnCancel);
		Button btnOk = (Button) popLayout.findViewById(R.id.btnOk);
		btnCancel.setText(btnCancelStr);
		btnOk.setText(btnOkStr);
		textTips.setText(content);
		OnClickListener cancelListener = listenerCancel;
		OnClickListener okListener = listenerOk;

		btnCancel.setOnClickListener(cancelListener);
		btnOk.setOnClickListener(okListener);
		popupWindow.setContentView(popLayout);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// A tap above the content still dismisses the window, whatever button listeners were
		// passed.
		popLayout.setOnTouchListener(new TwoButtonTipTouchListener(this,
				popLayout, popupWindow));
		return popupWindow;
	}
}
