package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.view.View;

/** A question with a cancel (negative) and a confirm (positive) button; both close it. */
public class ConfirmDialog extends TipDialog {
    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }
}
