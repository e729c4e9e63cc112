/*
 * Builds a dialog from a caller-supplied view that must contain title, positiveButton and
 * negativeButton. Builder setters collect text, listeners and flags, and create() fills the view,
 * styles both buttons and wires click and cancel listeners. On API 14 and above the positive and
 * negative setters fill each other's slots. The dialog can be made to ignore the back key, and
 * touching outside it never cancels it.
 */
package com.galtaria.webserver.client;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtaria.webserver.R;
import com.bytedance.applog.tracker.Tracker;

/**
 * 自定义Dailog
 * 
 *
 */
public class CustomDialog_Edit extends Dialog {

	/**
	 * False unless the three-argument constructor sets it, so the other constructors block the
	 * back key.
	 */
	private boolean t_cancel;

	public CustomDialog_Edit(Context context, int theme, boolean cancel) {
		super(context, theme);
		this.t_cancel = cancel;
	}
	public CustomDialog_Edit(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog_Edit(Context context) {
		super(context);
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}
	
	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	    // Consuming the back key here stops the dialog from being cancelled by it.
    	    if(keyCode==KeyEvent.KEYCODE_BACK&&!t_cancel){
    	        return true;
    	    }
    	    return super.onKeyDown(keyCode, event);
    	}

	public static class Builder {

		private Context context;
		/**
		 * Stays 1 when no button setter is called; all setters store the same value on a given
		 * device.
		 */
		private int buttonLayout = 1;

		private String positiveButtonText;
		private String negativeButtonText;
		private String title;
		private String message;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private boolean cancel;
		private OnCancelListener cancelListener;

		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, boolean cancel) {
			this.context = context;
			this.cancel = cancel;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setCancel(Boolean bool) {
			this.cancel = bool;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// On API 14 and above the caller's positive text and listener go into the negative
			// slot, so they appear on the negativeButton view; below 14 they stay on
			// positiveButton.
			if (android.os.Build.VERSION.SDK_INT < 14) {
				buttonLayout = 1;
				this.positiveButtonText = (String) context
						.getText(positiveButtonText);
				this.positiveButtonClickListener = listener;
			} else {
				buttonLayout = 2;
				this.negativeButtonText = (String) context
						.getText(positiveButtonText);
				this.negativeButtonClickListener = listener;
			}
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			if (android.os.Build.VERSION.SDK_INT < 14) {
				buttonLayout = 1;
				this.positiveButtonText = positiveButtonText;
				this.positiveButtonClickListener = listener;
			} else {
				buttonLayout = 2;
				this.negativeButtonText = positiveButtonText;
				this.negativeButtonClickListener = listener;
			}
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			// Mirror of setPositiveButton: on API 14 and above the negative action lands on the
			// positiveButton view.
			if (android.os.Build.VERSION.SDK_INT < 14) {
				buttonLayout = 1;
				this.negativeButtonText = (String) context
						.getText(negativeButtonText);
				this.negativeButtonClickListener = listener;
			} else {
				buttonLayout = 2;
				this.positiveButtonText = (String) context
						.getText(negativeButtonText);
				this.positiveButtonClickListener = listener;
			}

			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			if (android.os.Build.VERSION.SDK_INT < 14) {
				buttonLayout = 1;
				this.negativeButtonText = negativeButtonText;
				this.negativeButtonClickListener = listener;
			} else {
				buttonLayout = 2;
				this.positiveButtonText = negativeButtonText;
				this.positiveButtonClickListener = listener;
			}

			return this;
		}

		public Builder setCancelListener(OnCancelListener cancelListener) {

			this.cancelListener = cancelListener;

			return this;

		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog_Edit create() {
			// create() needs setContentView first, since every lookup below runs on contentView.
			final CustomDialog_Edit dialog = new CustomDialog_Edit(context,
					R.style.h5pay_Dialog, cancel);

			dialog.addContentView(contentView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) contentView.findViewById(R.id.title)).setText(title);

			dialog.setOnCancelListener(cancelListener);
			// Outside touches never cancel, whatever the cancel flag says.
			dialog.setCanceledOnTouchOutside(false);

			// Layout 1 gives positiveButton the ok look and layout 2 gives it to negativeButton.
			// With the slot swap, the caller's positive action gets the ok style on every API
			// level.
			if (buttonLayout == 1) {
				((Button) contentView.findViewById(R.id.positiveButton))
						.setTextColor(context.getResources().getColor(
								R.color.h5pay_handpay_white));
				((Button) contentView.findViewById(R.id.positiveButton))
						.setBackgroundResource(R.drawable.h5pay_custembtn_ok);

				((Button) contentView.findViewById(R.id.negativeButton))
						.setTextColor(context.getResources().getColor(
								R.color.h5pay_pay_tras));
				((Button) contentView.findViewById(R.id.negativeButton))
						.setBackgroundResource(R.drawable.h5pay_custembtn_cancel);

			} else {

				((Button) contentView.findViewById(R.id.positiveButton))
						.setTextColor(context.getResources().getColor(
								R.color.h5pay_pay_tras));
				((Button) contentView.findViewById(R.id.positiveButton))
						.setBackgroundResource(R.drawable.h5pay_custembtn_cancel);

				((Button) contentView.findViewById(R.id.negativeButton))
						.setTextColor(context.getResources().getColor(
								R.color.h5pay_handpay_white));
				((Button) contentView.findViewById(R.id.negativeButton))
						.setBackgroundResource(R.drawable.h5pay_custembtn_ok);

			}

			// set the positive button
			if (positiveButtonText != null) {
				((Button) contentView.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				// The click handler does not dismiss the dialog; the listener must do it.
				if (positiveButtonClickListener != null) {
					((Button) contentView.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Tracker.onClick(v);
									// The code passed follows the view, not the setter: on API 14
									// and above, a listener given to setNegativeButton receives
									// BUTTON_POSITIVE.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}

				// With only one button shown, its layout params are replaced by wrap_content in
				// both directions.
				if (negativeButtonText == null) {
					((Button) contentView.findViewById(R.id.positiveButton))
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			} else {
				// if no confirm button just set the visibility to GONE
				contentView.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the negative button
			if (negativeButtonText != null) {
				((Button) contentView.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) contentView.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Tracker.onClick(v);
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}

				// Same single-button case for negativeButton, when positive text is absent.
				if (positiveButtonText == null) {
					((Button) contentView.findViewById(R.id.negativeButton))
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			} else {
				// if no cancel button just set the visibility to GONE
				contentView.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			return dialog;
		}
	}
}
