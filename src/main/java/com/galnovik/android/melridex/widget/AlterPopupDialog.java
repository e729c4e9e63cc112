/*
 * Builds a confirm or alert popup on the shared ls_lw_popup_create_new_fold layout. Each
 * constructor inflates that layout through PopupDialog and then calls init, which picks the
 * one-button or two-button footer, hides the text input, shows the hint line and fills the title
 * and hint. OK and cancel both dismiss the popup, but only cancel also calls the close listener
 * kept by the base class.
 */
package com.galnovik.android.melridex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;

@SuppressLint("CutPasteId")
public class AlterPopupDialog extends PopupDialog {
	/**
	 * Button-mode values checked in init; any value other than BtnOK gives the two-button footer.
	 */
	public static int BtnOKCacel = 1; // 默认，ok和取消两个按钮
	public static int BtnOK = 2; // ok一个按钮

	TextView hint;
	View btnOk;
	View btnCancel;
	TextView title;
	EditText editView;

	public AlterPopupDialog(Context cxt) {
		super(cxt, R.layout.ls_lw_popup_create_new_fold);
		this.cxt = cxt;
		init(null, null, BtnOKCacel);
	}

	public AlterPopupDialog(Context cxt, String head, String hint) {
		super(cxt, R.layout.ls_lw_popup_create_new_fold);
		this.cxt = cxt;
		init(head, hint, BtnOKCacel);
	}

	public AlterPopupDialog(Context cxt, String head, String hint, int btntype) {
		super(cxt, R.layout.ls_lw_popup_create_new_fold);
		this.cxt = cxt;
		init(head, hint, btntype);
	}

	/**
	 * Every lookup goes through the content view, so this must run after the super constructor has
	 * inflated the layout. A null head or hint keeps the text from the layout.
	 */
	private void init(String head, String hint, int btntype) {
		if (btntype == BtnOK) { // 一个和两个按钮
			btnOk = findViewById(R.id.lw_btn_ok2); // 确定
			findViewById(R.id.lw_bottom_2btn_layout).setVisibility(View.GONE);
			findViewById(R.id.lw_bottom_1btn_layout).setVisibility(View.VISIBLE);
		} else {
			btnOk = findViewById(R.id.lw_btn_ok); // 确定
			btnCancel = findViewById(R.id.lw_btn_quit); // 取消
			findViewById(R.id.lw_bottom_2btn_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.lw_bottom_1btn_layout).setVisibility(View.GONE);
		}
		// Routes the cancel button through the base class, which hides the popup and then notifies
		// any OnPopupCloseListener.
		this.setCancelListen();
		editView = (EditText) findViewById(R.id.lw_textFileName); // 文件名
		// The input field is hidden, so getText only returns useful text if a caller shows or
		// fills this field.
		editView.setVisibility(View.GONE);
		this.hint = (TextView) findViewById(R.id.lw_textViewHint); // 提示
		this.hint.setVisibility(View.VISIBLE);

		this.title = (TextView) findViewById(R.id.lw_pop_title); // 标题

		if (head != null) {
			this.title.setText(head);
		}

		if (hint != null) {
			this.hint.setText(hint);
		}

		// OK only dismisses the popup; unlike cancel, it does not call the close listener.
		this.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				hide();
			}
		});
	}

	public String getText() {
		return editView.getText().toString();
	}

	public TextView getHint() {
		return hint;
	}

	public void setHint(TextView hint) {
		this.hint = hint;
	}
}
