package cn.zaltalor.sdk.wiiauth.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/** A spinner with a line of text. */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.wa_dialog_loading);
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.wa_loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
