package com.galtaria.webserver.style;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galtaria.webserver.R;

/**
 * 提示对话框：标题、内容和至多两个按钮，布局须含 R.id.title、message、positiveButton、negativeButton
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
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

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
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

		public CustomDialog create() {
			return create(R.layout.h5pay_custemdialog_html, 1);
		}

		/** 网络异常提示：无标题时用默认标题 */
		public CustomDialog createNetErrorDialog() {
			if (title == null) {
				title = context.getString(R.string.h5pay_network_error);
			}
			if (message == null) {
				message = context.getString(R.string.h5pay_network_error_message);
			}
			return create();
		}

		/**
		 * @param buttonLayout 1：确定在左；2：确定在右
		 */
		public CustomDialog create(int layout, int buttonLayout) {
			final CustomDialog dialog = new CustomDialog(context, R.style.h5pay_Dialog);
			View view = LayoutInflater.from(context).inflate(layout, null);
			dialog.setContentView(view);
			dialog.setCancelable(cancel);
			dialog.setOnCancelListener(cancelListener);
			dialog.setCanceledOnTouchOutside(false);
			((TextView) view.findViewById(R.id.title)).setText(title);
			((TextView) view.findViewById(R.id.message)).setText(message);
			Button first = (Button) view.findViewById(R.id.positiveButton);
			Button second = (Button) view.findViewById(R.id.negativeButton);
			if (buttonLayout == 2) {
				Button t = first;
				first = second;
				second = t;
			}
			bind(dialog, first, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, second, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
