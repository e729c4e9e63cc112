/*
 * Text-only dialog: setContentView inflates the layout and finds dialogText, which setBodyText
 * then fills before returning this for chaining. setContentView must run before setBodyText, since
 * dialogText is null until then.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

/**
 * 普通文字弹窗实体类。
 */
public class ToastDialog extends Dialog {

	public TextView dialogText;

	public ToastDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Uses the platform default theme instead of the app style of the one-argument constructor.
	 */
	public ToastDialog(Context context, byte fake) {
		super(context);
	}

	public ToastDialog(Context context) {
		super(context, R.style.gp_qZoneInputDialog);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		dialogText = (TextView) findViewById(R.id.dialogText);
	}

	/**
	 * 更改弹窗内容文本。
	 * 
	 * @param bodyText
	 *            弹窗内容文本。
	 */

	final public ToastDialog setBodyText(String bodyText) {
		dialogText.setText(bodyText);
		return this;
	}

}
