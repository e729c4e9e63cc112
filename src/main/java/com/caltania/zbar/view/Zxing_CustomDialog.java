package com.caltania.zbar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtaria.webserver.R;

/**
 * 扫描提示对话框：标题、内容和一个按钮（布局同 h5pay_custemdialog_html）
 */
public class Zxing_CustomDialog extends Dialog {

    public Zxing_CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveListener = listener;
            return this;
        }

        public Zxing_CustomDialog create() {
            final Zxing_CustomDialog dialog = new Zxing_CustomDialog(context, R.style.h5pay_Dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.h5pay_custemdialog_html, null);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.message)).setText(message);
            view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            Button ok = (Button) view.findViewById(R.id.positiveButton);
            ok.setText(positiveButtonText);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }
    }
}
