package com.ixlavik.intelligenceportal.components;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;

/**
 * Two-button confirm dialog. newInstance(title, message, rightText, leftText): the left button
 * (the last text, the confirming one) runs leftCallback, the right one rightCallback; either click
 * closes the dialog.
 */
public class ConfirmTipDialog extends DialogFragment {

    public ClickCallback leftCallback;
    public ClickCallback rightCallback;
    /** Text colours of the two buttons; 0 keeps the layout's. */
    public int leftTextColor;
    public int rightTextColor;

    public static ConfirmTipDialog newInstance(String title, String message, String rightText,
            String leftText) {
        ConfirmTipDialog dialog = new ConfirmTipDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("right", rightText);
        args.putString("left", leftText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_tip_dialog, container, false);
        Bundle args = getArguments();
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        String titleText = args.getString("title");
        title.setText(titleText);
        title.setVisibility(titleText == null || titleText.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(args.getString("message"));
        bind((Button) view.findViewById(R.id.left_btn), args.getString("left"), true, leftTextColor);
        bind((Button) view.findViewById(R.id.right_btn), args.getString("right"), false, rightTextColor);
        return view;
    }

    private void bind(Button button, String text, final boolean left, int color) {
        if (text == null || text.length() == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickCallback callback = left ? leftCallback : rightCallback;
                if (callback != null) {
                    callback.Onclick();
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }
}
