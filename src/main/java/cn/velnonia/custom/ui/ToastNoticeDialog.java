/*
 * Notice dialog with a title, two buttons and a checkbox; setContentView finds the views, and
 * initNoticeDialog then shows, labels and tags them. Button clicks and checkbox changes reach the
 * caller through separate listeners, setOnClickListener and setOnCheckedChangeListener, because
 * the checkbox field is private. Every method except the constructors needs setContentView to have
 * run first.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

/**
 * 通告提示弹窗实体类。
 */
public class ToastNoticeDialog extends Dialog {

	public LinearLayout bodyLayout;

	public ImageView dialogDivider;

	public TextView dialogLeftBtn, dialogRightBtn, dialogTitle;

	private CheckBox checkBox;

	public ToastNoticeDialog(Context context) {
		super(context, R.style.gp_qZoneInputDialog);
	}

	public ToastNoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Lets the caller pick a style instead of the one the single-argument constructor applies.
	 */
	public ToastNoticeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogLeftBtn = (TextView) findViewById(R.id.dialogLeftBtn);
		dialogRightBtn = (TextView) findViewById(R.id.dialogRightBtn);
		dialogDivider = (ImageView) findViewById(R.id.dialogDivider);
		bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
		checkBox = (CheckBox) findViewById(R.id.checkToast);

	}

	/**
	 * 通告提示弹窗。
	 * 
	 * @param leftBtnText
	 *            左边按钮显示字段。
	 * @param rightBtnText
	 *            右边按钮显示字段。
	 * @return 通告提示弹窗实体。
	 */
	final public ToastNoticeDialog initNoticeDialog(String leftBtnText, String rightBtnText) {
		dialogLeftBtn.setVisibility(View.VISIBLE);
		dialogLeftBtn.setTag("L");
		dialogRightBtn.setVisibility(View.VISIBLE);
		dialogRightBtn.setTag("R");
		// The checkbox is tagged "C" like the buttons, and its tag can be read from the button
		// passed to the checked-change callback.
		checkBox.setTag("C");

		bodyLayout.setVisibility(View.VISIBLE);

		dialogDivider.setVisibility(View.VISIBLE);
		dialogLeftBtn.setText(leftBtnText);

		dialogRightBtn.setText(rightBtnText);

		return this;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		// Only the two buttons get this listener; checkbox state arrives through
		// setOnCheckedChangeListener.
		dialogLeftBtn.setOnClickListener(listener);
		dialogRightBtn.setOnClickListener(listener);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener) {
		checkBox.setOnCheckedChangeListener(changeListener);
	}

}
