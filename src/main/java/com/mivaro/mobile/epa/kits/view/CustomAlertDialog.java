package com.mivaro.mobile.epa.kits.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivaro.mobile.epa.kits.R;

/**
 * The kits' alert: an optional title, a message and one or two buttons. A button closes the
 * dialog, then runs its listener (if any).
 */
public class CustomAlertDialog extends DialogFragment {
    private static final String TAG = "CustomAlertDialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_LEFT_TEXT = "left_text";
    private static final String ARG_RIGHT_TEXT = "right_text";
    private static final String ARG_HAS_LISTENER = "has_listener";
    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public static CustomAlertDialog showNoTitleRightBtn(FragmentManager fm, String content, String rightText,
            View.OnClickListener rightListener, boolean cancelable) {
        return show(fm, null, content, null, null, rightText, rightListener, cancelable);
    }

    public static CustomAlertDialog showNoTitleTwoBtn(FragmentManager fm, String content, String leftText,
            View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener, boolean cancelable) {
        return show(fm, null, content, leftText, leftListener, rightText, rightListener, cancelable);
    }

    public static CustomAlertDialog showTitleTwoBtn(FragmentManager fm, String title, String content, String leftText,
            View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener, boolean cancelable) {
        return show(fm, title, content, leftText, leftListener, rightText, rightListener, cancelable);
    }

    private static CustomAlertDialog show(FragmentManager fm, String title, String content, String leftText,
            View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener, boolean cancelable) {
        if (fm == null) {
            return null;
        }
        CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.title = title;
        dialog.content = content;
        dialog.leftText = leftText;
        dialog.leftListener = leftListener;
        dialog.rightText = rightText;
        dialog.rightListener = rightListener;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_LEFT_TEXT, leftText);
        args.putString(ARG_RIGHT_TEXT, rightText);
        args.putBoolean(ARG_HAS_LISTENER, leftListener != null || rightListener != null);
        dialog.setArguments(args);
        dialog.setCancelable(cancelable);
        dialog.setStyle(STYLE_NO_TITLE, R.style.kits_dialog);
        fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(ARG_TITLE);
            content = args.getString(ARG_CONTENT);
            leftText = args.getString(ARG_LEFT_TEXT);
            rightText = args.getString(ARG_RIGHT_TEXT);
            if (savedInstanceState != null && args.getBoolean(ARG_HAS_LISTENER)) {
                // The caller's button actions cannot be recreated with the fragment.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kits_dialog_custom_alert, container, false);
        TextView titleView = view.findViewById(R.id.kits_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.kits_dialog_content)).setText(content);
        bind(view.findViewById(R.id.kits_dialog_left_btn), TextUtils.isEmpty(leftText) ? "取消" : leftText,
                leftListener, leftText != null);
        bind(view.findViewById(R.id.kits_dialog_right_btn), TextUtils.isEmpty(rightText) ? "确定" : rightText,
                rightListener, true);
        return view;
    }

    private void bind(TextView button, String text, View.OnClickListener listener, boolean shown) {
        button.setText(text);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
