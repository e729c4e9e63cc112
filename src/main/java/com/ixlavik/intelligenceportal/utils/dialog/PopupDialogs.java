/*
 * Builds tip popups from layouts: a single-button dialog, a tip window closed by its own OK area,
 * a tip window whose OK area runs a caller's listener, and a two-button dialog. Each method
 * inflates its layout, fills the text views and wires the click targets. It then sizes the popup
 * to full width and content height, sets a translucent black background and adds a touch listener
 * that closes the popup when a release lands above the content block. The popups are returned
 * without being shown, so the caller must display them.
 */
package com.ixlavik.intelligenceportal.utils.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

public final class PopupDialogs extends PopupWindow {
    private static PopupDialogs instance;

    /**
     * Each call replaces the static field with a new object, so callers never share an instance,
     * and the methods below keep no state between calls.
     */
    public static PopupDialogs getInstance() {
        instance = new PopupDialogs();
        return instance;
    }

    /**
     * The OK button only runs the given listener and nothing here dismisses the popup on that
     * click, so the listener must do so if the dialog should close.
     */
    public final PopupWindow showSingleButtonDialog(Activity activity, String tip, String okButton, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.res_tip_dialog_one, null);
        // The size given here is overridden below with full width and wrap-content height. The
        // focusable flag lets the popup take focus.
        final PopupWindow popup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.setContentView(layout);
        TextView textTips = (TextView) layout.findViewById(R.id.textTips);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        btnOk.setText(okButton);
        textTips.setText(tip);
        btnOk.setOnClickListener(listener);
        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // 0xb0000000 is ARGB black with alpha 0xb0, which dims what lies behind the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);
        // Dismiss when the user taps above the popup content
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout is read on every touch, so the threshold follows the
                // current layout. For example, with that top at 600 px, a release at y 400
                // dismisses the popup and one at y 700 does not.
                int height = layout.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) popup.dismiss();
                // Returning true consumes every touch that reaches the root view, including
                // touches that do not dismiss the popup.
                return true;
            }
        });
        return popup;
    }

    public final PopupWindow showTipWindow(Activity activity, String tip) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View layout = layoutInflater.inflate(R.layout.union_tip_window, null);
        final PopupWindow popup = new PopupWindow(layout,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.setContentView(layout);
        TextView textTips = (TextView) layout.findViewById(R.id.textTips);
        RelativeLayout relateOk = (RelativeLayout) layout
                .findViewById(R.id.relateOk);

        textTips.setText(tip);
        // Unlike the action variant, the OK area here closes the popup itself after the tracker
        // records the click.
        relateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                popup.dismiss();
            }
        });

        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);
        // The dismissal rule matches the other popups, and taps on relateOk are handled by that
        // area's own listener.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = layout.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popup.dismiss();
                    }
                }
                return true;
            }
        });

        return popup;
    }

    public final PopupWindow showTipWindowWithAction(Activity activity, String tip, View.OnClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final View layout = layoutInflater.inflate(R.layout.union_tip_window, null);
        final PopupWindow popup = new PopupWindow(layout,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.setContentView(layout);
        TextView textTips = (TextView) layout.findViewById(R.id.textTips);
        RelativeLayout relateOk = (RelativeLayout) layout
                .findViewById(R.id.relateOk);

        textTips.setText(tip);
        // The caller's listener takes the place of the built-in dismissal, so the popup stays open
        // after the OK tap unless that listener dismisses it.
        relateOk.setOnClickListener(listener);

        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = layout.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popup.dismiss();
                    }
                }
                return true;
            }
        });

        return popup;
    }

    /**
     * Cancel and OK each get their own label and listener, and neither click closes the popup by
     * itself.
     */
    public final PopupWindow showTwoButtonDialog(Activity activity, String tip,
                                                 String okButton, String cancelButton,
                                                 View.OnClickListener positiveListener, View.OnClickListener cancelListener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.app_tip_dialog_two, null);
        final PopupWindow popup = new PopupWindow(layout,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popup.setContentView(layout);
        TextView textTips = (TextView) layout.findViewById(R.id.textTips);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);

        btnCancel.setText(cancelButton);
        btnOk.setText(okButton);

        textTips.setText(tip);
        btnCancel.setOnClickListener(cancelListener);
        btnOk.setOnClickListener(positiveListener);

        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = layout.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                // As in the other popups, only a release above the top of pop_layout closes the
                // popup.
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) popup.dismiss();
                return true;
            }
        });
        return popup;
    }
}
