/*
 * Static helpers for the pin confirmation flow. createTopConfirmDialog builds a full-window
 * translucent dialog with a title, a message in either a centered or a normal TextView, and two
 * buttons that run optional callbacks and then close it. shouldShowDialog and addShowDialog keep a
 * string counter in PreferenceStore that limits how often the pin tip appears. Callers check
 * shouldShowDialog first and call addShowDialog when they show the tip.
 */
package com.ixlavik.intelligenceportal.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

public class SearchUtils {

    public static Dialog createTopConfirmDialog(Activity activity, String title,
                                                 String massage, boolean isMassageGravity,
                                                 String left, String right, final ClickCallback leftLitener,
                                                final ClickCallback rightLitener, int leftColor,
                                                 int rightColor) {

        // The dialog uses a translucent, title-less theme, and its content is set to fill the
        // window further down, so the layout acts as the dimmed background as well.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Touching outside is disabled, but the click listener on the whole layout below still
        // closes the dialog on a background tap.
        dialog.setCanceledOnTouchOutside(false);

        final View layout = LayoutInflater.from(activity).inflate(R.layout.confirm_tip_dialog_search,
                null);
        TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
        TextView massageView = (TextView) layout.findViewById(R.id.dialog_message);
        TextView massageCenterView = (TextView) layout.findViewById(R.id.dialog_message_center);
        // A null or empty title falls back to the default title text.
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        } else {
            titleView.setText("提示");
        }

        // Exactly one message view is visible: isMassageGravity chooses the centered one. An empty
        // or null message shows the normal view with blank text.
        if (massage != null && massage.length() > 0) {
            if (isMassageGravity) {
                massageCenterView.setText(massage);
                massageCenterView.setVisibility(View.VISIBLE);
                massageView.setVisibility(View.GONE);
            } else {
                massageView.setText(massage);
                massageView.setVisibility(View.VISIBLE);
                massageCenterView.setVisibility(View.GONE);
            }
        } else {
            massageView.setText("");
            massageView.setVisibility(View.VISIBLE);
            massageCenterView.setVisibility(View.GONE);
        }

        final Button okBtn = (Button) layout.findViewById(R.id.right_btn);
        okBtn.setText(right);

        final Button cancelBtn = (Button) layout.findViewById(R.id.left_btn);
        cancelBtn.setText(left);

        // The callback runs before dismiss, and the dialog closes even when no listener was given.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (leftLitener != null) {
                    leftLitener.Onclick();
                }

                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (rightLitener != null) {
                    rightLitener.Onclick();
                }

                dialog.dismiss();
            }
        });

        // Taps on the layout that the buttons do not consume close the dialog without running
        // either callback.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });

        // -1 means keep the button's color from the layout.
        if (leftColor != -1) {
            cancelBtn.setTextColor(leftColor);
        }
        if (rightColor != -1) {
            okBtn.setTextColor(rightColor);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        dialog.setContentView(layout, layoutParams);

        return dialog;

    }

    public static boolean shouldShowDialog(Context context) {
        try {
            // The counter is stored as a string, so it is parsed on each call.
            String count = PreferenceStore.getInstance(context).getString("modulesearch_showdialogcount");
            if (count != null && !count.equals("")) {
                // Trace: no value returns true and addShowDialog writes "1"; then "1", "2" and "3"
                // each return true and raise the counter. At "4" this returns false, so the tip
                // appears four times in all.
                return (Integer.parseInt(count) <= 3);
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A value that cannot be parsed counts as "show", so a corrupt counter does not block
            // the tip.
            return true;
        }
    }

    /**
     * Unlike shouldShowDialog, a non-numeric stored value makes parseInt throw
     * NumberFormatException here, because nothing catches it.
     */
    public static void addShowDialog(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        String count = preferenceStore.getString("modulesearch_showdialogcount");
        if (count != null && !count.equals("")) {
            preferenceStore.putString("modulesearch_showdialogcount", String.valueOf(Integer.parseInt(count) + 1));
        } else {
            // A missing or empty counter starts at "1", which records the first showing.
            preferenceStore.putString("modulesearch_showdialogcount", "1");
        }
    }
}
