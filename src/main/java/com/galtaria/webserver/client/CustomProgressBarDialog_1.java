package com.galtaria.webserver.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtaria.webserver.R;

/**
 * 等待对话框：标题、提示和进度条（create 为水平进度，createGif 为转圈）
 */
public class CustomProgressBarDialog_1 extends Dialog {

	public CustomProgressBarDialog_1(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private boolean cancel;
		private DialogInterface.OnCancelListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancel(boolean cancel) {
			this.cancel = cancel;
			return this;
		}

		public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		public CustomProgressBarDialog_1 create() {
			return build(new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal));
		}

		public CustomProgressBarDialog_1 createGif() {
			ProgressBar bar = new ProgressBar(context);
			bar.setIndeterminate(true);
			return build(bar);
		}

		private CustomProgressBarDialog_1 build(ProgressBar bar) {
			CustomProgressBarDialog_1 dialog = new CustomProgressBarDialog_1(context, R.style.h5pay_Dialog);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			if (title != null) {
				TextView t = new TextView(context);
				t.setText(title);
				layout.addView(t);
			}
			layout.addView(bar);
			TextView m = new TextView(context);
			m.setText(message);
			layout.addView(m);
			dialog.setContentView(layout);
			dialog.setCancelable(cancel);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
