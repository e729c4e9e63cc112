/*
 * Dialog that runs in one of two modes over the same layout. In message mode, set by either
 * initCustomDialog, it shows a title, body text and two buttons. In list mode, set by
 * initSplitDialog, it hides the message views and shows a ListView backed by adapter. The list
 * entries come from the string array loaded into menu_texts, and bean carries a caller's object
 * along with the dialog. setContentView must run first, since every view field stays null until it
 * does.
 */
package cn.velnonia.custom.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.custom.adapter.DialogAdapter;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.workgroup.R;

/**
 * 简单列表弹窗实体类。
 */
public class SplitDialog extends Dialog {

	public LinearLayout bodyLayout;

	public ImageView dialogDivider;

	public ImageView dummy2;

	public String[] menu_texts;

	public ListView list;

	/**
	 * Built with a reference to this dialog at construction, and attached to the list only by
	 * initSplitDialog.
	 */
	public BaseAdapter adapter = new DialogAdapter(this);

	public Bean bean;

	public TextView dialogLeftBtn, dialogRightBtn, dialogText, dialogTitle;

	public SplitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Uses the platform default dialog theme rather than the app style of the one-argument
	 * constructor.
	 */
	public SplitDialog(Context context, byte fake) {
		super(context);
	}

	public SplitDialog(Context context) {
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
		list = (ListView) findViewById(R.id.list);
		dummy2 = (ImageView) findViewById(R.id.dummy2);
	}

	/**
	 * 自定义弹窗。
	 * 
	 * @param leftBtnText
	 *            左边按钮显示字段。
	 * @param rightBtnText
	 *            右边按钮显示字段。
	 * @param bodyText
	 *            弹窗内容显示内置文本域。
	 * @param dialogListener
	 *            监听事件。
	 * @return 自定义弹窗实体。
	 */
	final public SplitDialog initCustomDialog(String leftBtnText, String rightBtnText, String bodyText,
			View.OnClickListener dialogListener) {
		// Besides showing the message views and hiding the list, this overload sets the body text
		// and attaches dialogListener to both buttons; the two-argument form leaves those to
		// setBodyText and setOnClickListener.
		dialogLeftBtn.setVisibility(View.VISIBLE);
		// The "L" and "R" tags let one listener tell the two buttons apart.
		dialogLeftBtn.setTag("L");

		dialogRightBtn.setVisibility(View.VISIBLE);
		dialogRightBtn.setTag("R");

		dummy2.setVisibility(View.VISIBLE);

		bodyLayout.setVisibility(View.VISIBLE);

		dialogDivider.setVisibility(View.VISIBLE);

		list.setVisibility(View.GONE);

		dialogText.setText(bodyText);
		dialogLeftBtn.setOnClickListener(dialogListener);
		dialogLeftBtn.setText(leftBtnText);
		dialogRightBtn.setOnClickListener(dialogListener);
		dialogRightBtn.setText(rightBtnText);

		return this;
	}

	/**
	 * 自定义弹窗。
	 * 
	 * @param leftBtnText
	 *            左边按钮显示字段。
	 * @param rightBtnText
	 *            右边按钮显示字段。
	 * @return 自定义弹窗实体。
	 */
	final public SplitDialog initCustomDialog(String leftBtnText, String rightBtnText) {
		dialogLeftBtn.setVisibility(View.VISIBLE);
		dialogLeftBtn.setTag("L");

		dialogRightBtn.setVisibility(View.VISIBLE);
		dialogRightBtn.setTag("R");

		dummy2.setVisibility(View.VISIBLE);

		bodyLayout.setVisibility(View.VISIBLE);

		dialogDivider.setVisibility(View.VISIBLE);

		list.setVisibility(View.GONE);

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

	final public SplitDialog setBodyText(String bodyText) {
		dialogText.setText(bodyText);
		return this;
	}

	/**
	 * 简单列表弹窗。
	 * 
	 * @param items
	 *            列表文本信息资源ID。
	 * @return 简单列表弹窗实体。
	 */
	final public SplitDialog initSplitDialog(int items) {
		try {
			// If the resource is missing, getStringArray throws before any visibility change, so
			// the views stay as they were and menu_texts becomes null.
			menu_texts = getContext().getResources().getStringArray(items);
			dialogLeftBtn.setVisibility(View.GONE);
			dialogRightBtn.setVisibility(View.GONE);
			dummy2.setVisibility(View.GONE);

			bodyLayout.setVisibility(View.GONE);

			dialogDivider.setVisibility(View.GONE);

			list.setVisibility(View.VISIBLE);
			// Clearing both the divider and its height removes the lines between rows.
			list.setDivider(null);
			list.setDividerHeight(0);
			list.setAdapter(adapter);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			menu_texts = null;
		}

		return this;
	}

	/**
	 * 设置弹窗标题。
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// Overloads Dialog.setTitle(CharSequence), so a String goes into the layout's title view
		// rather than the window title.
		dialogTitle.setText(title);
	}

	/***
	 * 功能绑定点击按钮
	 **/
	public void setOnClickListener(View.OnClickListener listener) {
		dialogLeftBtn.setOnClickListener(listener);
		dialogRightBtn.setOnClickListener(listener);
	}

	public Bean getBean() {
		return bean;
	}

	public void setBean(Bean bean) {
		this.bean = bean;
	}

}
