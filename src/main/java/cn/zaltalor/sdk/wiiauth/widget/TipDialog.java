package cn.zaltalor.sdk.wiiauth.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/** A message with a cancel and a confirm button (or the confirm button alone); both close it. */
public class TipDialog extends Dialog {
    private final TextView messageView;
    private final TextView cancelView;
    private final TextView confirmView;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;

    public TipDialog(Context context) {
        super(context);
        setContentView(R.layout.wa_dialog_tip);
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.wa_tip_message);
        cancelView = (TextView) findViewById(R.id.wa_tip_cancel);
        confirmView = (TextView) findViewById(R.id.wa_tip_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            cancelView.setText(text);
        }
    }

    public void setConfirmText(String text) {
        if (!TextUtils.isEmpty(text)) {
            confirmView.setText(text);
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setSingleButton() {
        cancelView.setVisibility(View.GONE);
    }
}
