/*
 * Shows a full-screen, translucent, title-less dialog with a title, one text field and two
 * buttons, built from the arguments that newInstance packs. onCreateDialog reads those arguments,
 * fills the field and wires the buttons. The left button runs the ok callback and the right button
 * runs the cancel callback, and each then dismisses the dialog. Callers set the callbacks and read
 * the typed text through getEditContent.
 */
package com.ixlavik.intelligenceportal.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;

public class PersonCenterDialog extends DialogFragment {

	private TextView dialogTitle;
	private EditText editContent;
	/**
	 * Both callbacks are optional: a null one is skipped and the button still dismisses the
	 * dialog.
	 */
	ClickCallback cancelLitener;
	ClickCallback okLitener;
	private Activity mActivity;
	/**
	 * position is the cursor offset, used only when content is non-empty; for content "abc" a
	 * caller passes 3 to put the cursor after the last character.
	 */
	public static PersonCenterDialog newInstance(String textName, String content, String hint,int ps) {
		PersonCenterDialog f = new PersonCenterDialog();
		Bundle args = new Bundle();
		args.putString("textName", textName);
		args.putString("content", content);
		args.putString("hint", hint);
		args.putInt("position", ps);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key, together with disabling outside touches, leaves the two
				// buttons as the only way to close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// mActivity must be assigned before getFocus runs below, because the keyboard is shown
		// through it.
		mActivity = getActivity();
		View v = inflater.inflate(R.layout.personcenter_dialog, null);// 得到加载view
		dialogTitle = (TextView) v.findViewById(R.id.dialogTitle);
		editContent = (EditText) v.findViewById(R.id.editContent);
		String textName = getArguments().getString("textName");
		String content = getArguments().getString("content");
		String hint = getArguments().getString("hint");
		int position = getArguments().getInt("position");
		getFocus(editContent);
		// Non-empty content wins over the hint, so the hint only appears when there is no text to
		// edit.
		if(content != null && !"".equals(content)){
			editContent.setText(content);
			editContent.setSelection(position);
		}else if(hint != null && !"".equals(hint)){
			editContent.setHint(hint);
		}
		dialogTitle.setText(textName);
		final Button rightBtn = (Button) v.findViewById(R.id.right_btn);
		final Button leftBtn = (Button) v.findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The callback runs before dismiss, so it can still read the edited text through
				// getEditContent.
				if(okLitener != null){
					okLitener.Onclick();
				}
				dialog.dismiss();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				if(cancelLitener != null){
					cancelLitener.Onclick();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 加自定义的view
		return dialog;
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
	
	public void setCancelListener(ClickCallback loginLitener){
		this.cancelLitener = loginLitener;
	}
	public void setOkListener(ClickCallback registListener){
		this.okLitener = registListener;
	}
	/**
	 * dialogTitle and editContent stay null until onCreateDialog assigns them, so these accessors
	 * must not be called before the dialog is created.
	 */
	public void setDialogTitle(String title){
		dialogTitle.setText(title);
	}
	public String getDialogTitle(){
		return dialogTitle.getText().toString();
	}
	public String getEditContent(){
		return editContent.getText().toString();
	}
	private void getFocus(EditText edit){
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		//获取焦点弹出键盘
		KeyboardUtil.showKeyboard(mActivity, edit);
    }
	
}
