package com.garneren.business.widget.dialog.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.garneren.business.widget.dialog.BaseDialogFragment;
import com.garneren.business.widget.dialog.OnCloseListener;
import com.garneren.business.widget.dialog.OnConfirmListener;

/** A title, a text, a confirm button and (unless hidden) a close button. */
public class ConfirmDialogFragment extends BaseDialogFragment {
    String title;
    String content;
    String confirmText = "确定";
    String closeText = "取消";
    int confirmTextColor = Color.BLACK;
    int closeTextColor = Color.GRAY;
    boolean hideClose;
    OnConfirmListener confirmListener;
    OnCloseListener closeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(content)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (confirmListener != null) {
                            confirmListener.onConfirm(ConfirmDialogFragment.this);
                        } else {
                            dismiss();
                        }
                    }
                });
        if (!hideClose) {
            b.setNegativeButton(closeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (closeListener != null) {
                        closeListener.onClose(ConfirmDialogFragment.this);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        final AlertDialog dialog = b.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (confirm != null) {
                    confirm.setTextColor(confirmTextColor);
                }
                Button close = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (close != null) {
                    close.setTextColor(closeTextColor);
                }
            }
        });
        return dialog;
    }

    public static class Builder {
        private final ConfirmDialogFragment dialog;

        public Builder() {
            this(new ConfirmDialogFragment());
        }

        protected Builder(ConfirmDialogFragment dialog) {
            this.dialog = dialog;
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setContent(String content) {
            dialog.content = content;
            return this;
        }

        public Builder setConfirmText(String text) {
            dialog.confirmText = text;
            return this;
        }

        public Builder setConfirmTextColor(int color) {
            dialog.confirmTextColor = color;
            return this;
        }

        public Builder setCloseTextColor(int color) {
            dialog.closeTextColor = color;
            return this;
        }

        public Builder hideCloseButton() {
            dialog.hideClose = true;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            dialog.confirmListener = listener;
            return this;
        }

        public Builder setOnCloseListener(OnCloseListener listener) {
            dialog.closeListener = listener;
            return this;
        }

        public ConfirmDialogFragment build() {
            return dialog;
        }
    }
}
