package cn.zaltalor.sdk.wiiauth.util;

import android.app.Activity;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.widget.TipDialog;

public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    /** Tells that the server could not be reached; its one button runs listener. */
    public static void showNetworkError(Activity activity, View.OnClickListener listener) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setMessage(activity.getString(R.string.wa_network_error));
        dialog.setConfirmListener(listener);
        dialog.setSingleButton();
        dialog.show();
    }
}
