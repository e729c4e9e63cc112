/*
 * Dialog whose views are looked up when setContentView is called with a layout; initJifenDialog
 * then shows the buttons and body and tags each clickable view. The listener given to
 * setOnClickListener is shared by the two bottom buttons and the jia and jian buttons, so it tells
 * them apart by tag. setContentView must come before any other method, since the view fields stay
 * null until then.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

/**
 * 积分弹窗实体类。
 */
public class NearEventaddJifenDialog extends Dialog {

	public LinearLayout bodyLayout;

	public ImageView dialogDivider;

	public TextView dialogLeftBtn, dialogRightBtn, dialogText, dialogTitle, jiaBtn, jianBtn;

	public NearEventaddJifenDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Uses the platform default dialog theme instead of the app style applied by the one-argument
	 * constructor.
	 */
	public NearEventaddJifenDialog(Context context, byte fake) {
		super(context);
	}

	public NearEventaddJifenDialog(Context context) {
		super(context, R.style.gp_qZoneInputDialog);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		dialogLeftBtn = (TextView) findViewById(R.id.dialogLeftBtn);
		dialogRightBtn = (TextView) findViewById(R.id.dialogRightBtn);
		dialogDivider = (ImageView) findViewById(R.id.dialogDivider);

		bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
		dialogText = (TextView) findViewById(R.id.dialogText);
		jiaBtn = (TextView) findViewById(R.id.jiaBtn);
		jianBtn = (TextView) findViewById(R.id.jianBtn);
		// setFilters replaces whatever filters dialogText had, including any from the layout, with
		// this single one.
		InputFilter filters[] = new InputFilter[] { CommonUtil.editTextNotEnterFilter };
		dialogText.setFilters(filters);
	}

	/**
	 * 初始化积分弹窗。
	 * 
	 * @param leftBtnText
	 *            左边按钮显示字段。
	 * @param rightBtnText
	 *            右边按钮显示字段。
	 * @return 积分弹窗实体。
	 */
	final public NearEventaddJifenDialog initJifenDialog(String leftBtnText, String rightBtnText) {
		dialogLeftBtn.setVisibility(View.VISIBLE);
		// The tags "L", "R", "Jia" and "Jian" let the shared click listener identify which view
		// was pressed by reading getTag.
		dialogLeftBtn.setTag("L");

		dialogRightBtn.setVisibility(View.VISIBLE);
		dialogRightBtn.setTag("R");

		jiaBtn.setTag("Jia");

		jianBtn.setTag("Jian");

		bodyLayout.setVisibility(View.VISIBLE);

		dialogDivider.setVisibility(View.VISIBLE);

		dialogLeftBtn.setText(leftBtnText);
		dialogRightBtn.setText(rightBtnText);
		return this;
	}

	/**
	 * 更改弹窗内容文本。
	 * 
	 * @param bodyText
	 *            弹窗内容文本。
	 */

	final public NearEventaddJifenDialog setBodyText(String bodyText) {
		dialogText.setText(bodyText);
		return this;
	}

	/**
	 * 设置弹窗标题。
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// This overloads rather than overrides Dialog.setTitle(CharSequence), so a String argument
		// writes into the layout's title view, not the window title.
		dialogTitle.setText(title);
	}

	/**
	 * 获取弹出窗口中的文字内容
	 */
	public String getMsgText() {
		// Trimmed, so text made only of spaces comes back as an empty string.
		return dialogText.getText().toString().trim();
	}

	/**
	 * 设置弹出窗口中的文字内容
	 */
	public void setMsgText(String msg) {
		dialogText.setText(msg);
	}

	/***
	 * 功能绑定点击按钮
	 **/
	public void setOnClickListener(View.OnClickListener listener) {
		dialogLeftBtn.setOnClickListener(listener);
		dialogRightBtn.setOnClickListener(listener);
		jiaBtn.setOnClickListener(listener);
		jianBtn.setOnClickListener(listener);
	}

	/**
	 * 设置加减按钮是否可以点击
	 */

	public void setEnable(boolean bEnable) {
		// Only the jia and jian buttons change; the two bottom buttons stay clickable.
		jiaBtn.setEnabled(bEnable);
		jianBtn.setEnabled(bEnable);
	}
}
