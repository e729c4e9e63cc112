package com.dormenix.livebodylibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dormenix.livebodylibrary.R;

/**
 * Shown when no liveness result arrives within the time limit; its exit button hands back to the
 * screen through {@link TimeoutDialogListener}.
 */
public class TimeoutDialog extends DialogFragment {

    public TimeoutDialogListener listener;

    public interface TimeoutDialogListener {
        void onExit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dormenix_timeout_title)
                .setMessage(R.string.dormenix_timeout_message)
                .setPositiveButton(R.string.dormenix_timeout_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .create();
    }
}
