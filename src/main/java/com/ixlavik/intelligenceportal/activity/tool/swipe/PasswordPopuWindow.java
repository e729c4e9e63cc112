/*
 * Builds the password popup for the swipe screen and keeps the password the user typed. The shared
 * instance from getInstance builds a fresh PopupWindow on each PasPopuWindow call. That call wires
 * up cancel, outside-tap dismissal and a text watcher, and gives the OK button to the caller's
 * listener. The watcher stores a password on the shared instance only when the field holds exactly
 * six characters, and the caller reads it back through getPassword when OK is pressed.
 */
package com.ixlavik.intelligenceportal.activity.tool.swipe;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

public class PasswordPopuWindow extends PopupWindow{

	/**
	 * Created lazily on the first getInstance call, so every caller gets the same object and
	 * therefore the same stored password.
	 */
	private static PasswordPopuWindow window;
	private String[] strPas;
	private int i;
	private String password;
	private String strOne;
	private String strTwo;
	private String strThree;
	private String strFour;
	private String strFive;
	private String strSix;
	public PasswordPopuWindow(){
		super();
	}
	public static PasswordPopuWindow getInstance(){
		if(window==null){
			window = new PasswordPopuWindow();
		}
		return window;
	}
	public PopupWindow PasPopuWindow(Activity activity,View.OnClickListener lister){
		
		View contentView = LayoutInflater.from(activity).inflate(R.layout.swipe_account_password, null);
		// This local window shadows the static field. The -1, -1 sizes are MATCH_PARENT, and the
		// true flag makes the popup focusable so the EditText can take keyboard input.
		final PopupWindow window = new PopupWindow(contentView,-1,-1,true);
		window.setContentView(contentView);
		final EditText editPassword = (EditText) contentView.findViewById(R.id.editPassword);//editView监听
		Button button = (Button) contentView.findViewById(R.id.btnCancel);
		final Button btnOk = (Button) contentView.findViewById(R.id.btnOk);
		editOper(contentView);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
			}
		});
		editPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				String strEdit = editPassword.getText().toString();
				// OK is enabled only at exactly six characters, so typing a seventh disables it
				// again. The stored password is not cleared when the text gets shorter, but OK
				// stays disabled then.
				if(strEdit.length()==6){
					password= strEdit;
					btnOk.setEnabled(true);
				}else{
					btnOk.setEnabled(false);
				}
			}
		});
		// The caller's listener handles OK, and nothing in this class dismisses the popup when OK
		// is pressed.
		btnOk.setOnClickListener(lister);
		
		window.setContentView(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		// The height is narrowed to WRAP_CONTENT after the full-screen size given in the
		// constructor, while the width stays MATCH_PARENT.
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// An alpha of 0xb0 over black gives a semi-transparent dim behind the content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		window.setBackgroundDrawable(dw);
		
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the top edge of pop_layout counts as an outside tap and
				// dismisses the popup. Every touch is consumed by returning true.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						window.dismiss();
					}
				}
				return true;
			}
		});
		return window;
	}
	private void editOper(View contentView) {
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
}
