package com.mivaro.mobile.epa.riskcheckmanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * The check screens' two-button question, one at a time.
 */
public final class AlertDialogHelper {

    private static Question current;

    private AlertDialogHelper() {
    }

    public static void show(String message, String leftText, String rightText, View.OnClickListener leftListener,
            View.OnClickListener rightListener, FragmentManager manager, boolean cancelable) {
        dismiss();
        Question dialog = new Question();
        dialog.message = message;
        dialog.leftText = leftText;
        dialog.rightText = rightText;
        dialog.leftListener = leftListener;
        dialog.rightListener = rightListener;
        dialog.setCancelable(cancelable);
        current = dialog;
        dialog.show(manager, "rcm_alert");
    }

    public static void dismiss() {
        if (current != null) {
            current.dismissAllowingStateLoss();
            current = null;
        }
    }

    /** The dialog itself. */
    public static class Question extends DialogFragment {
        private String message;
        private String leftText;
        private String rightText;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(message)
                .setNegativeButton(leftText, click(leftListener))
                .setPositiveButton(rightText, click(rightListener))
                .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (current == this) {
                current = null;
            }
        }
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
