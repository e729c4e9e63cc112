package com.mivaro.mobile.epa.paypwdmanager.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * A result message ("content") with one button ("rightBtnTxt").
 */
public class ResultDialog extends DialogFragment {

    private static View.OnClickListener rightBtnClickListener;

    public static void show(FragmentManager manager, Bundle data, boolean cancelable) {
        ResultDialog dialog = new ResultDialog();
        dialog.setArguments(data);
        dialog.setCancelable(cancelable);
        dialog.show(manager, "ppm_result");
    }

    public static void setRightBtnClickListener(View.OnClickListener listener) {
        rightBtnClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle data = getArguments();
        return new AlertDialog.Builder(getActivity()).setMessage(data.getString("content"))
                .setPositiveButton(data.getString("rightBtnTxt"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rightBtnClickListener != null) {
                            rightBtnClickListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                }).create();
    }
}
