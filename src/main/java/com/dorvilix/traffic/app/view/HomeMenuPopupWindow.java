/*
 * Builds a focusable popup menu with two tappable entries and forwards taps to a caller-supplied
 * HomeMoreEvent. The constructor inflates the layout, looks up both text views, wires their click
 * listeners, then sizes and styles the window. Pressing the menu key while the popup is open
 * closes it.
 */
package com.dorvilix.traffic.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;

/**
 * 首页菜单弹出窗口
 */
public class HomeMenuPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView tvScore;
	private TextView tvChangeLine;
	HomeMoreEvent mHomeMoreEvent;

	public HomeMenuPopupWindow(Activity activity, HomeMoreEvent homeMoreEvent) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.st_layout_home_menu, null);
		// Both focus flags let the inflated view receive key events, which the menu-key listener
		// below depends on.
		mMenuView.setFocusableInTouchMode(true);
		mMenuView.setFocusable(true);
		mHomeMoreEvent = homeMoreEvent;
		tvScore = (TextView) mMenuView.findViewById(R.id.tv_score);
		tvChangeLine = (TextView) mMenuView.findViewById(R.id.tv_change_line);
		// Must come after the two findViewById lookups, because the listeners are attached to
		// tvScore and tvChangeLine.
		setEventListeer();
		// The popup is a third of the display width plus 70 pixels: on a 1080-pixel-wide screen,
		// 1080 / 3 + 70 = 430.
		int screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// 设置菜单弹出窗体的View
		this.setContentView(mMenuView);
		// 设置菜单弹出窗体的宽
		this.setWidth(screenWidth / 3 + 70);
		// 设置菜单弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置菜单弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置菜单弹出窗体动画效果
		this.setAnimationStyle(R.style.menu_popup_style);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置菜单弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Only the menu key is handled; it dismisses an open popup.
		mMenuView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (isShowing()) {
						dismiss();
					}
				}

				// Returning false leaves every key, including the menu key, unconsumed for other
				// handlers.
				return false;
			}
		});

	}

	public void findViewById() {
	}

	public void setEventListeer() {
		tvScore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null callback, taps on this entry do nothing.
				if (mHomeMoreEvent == null)
					return;
				mHomeMoreEvent.onClickScoreEvent();
			}
		});
		tvChangeLine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHomeMoreEvent == null)
					return;
				mHomeMoreEvent.onClickChangeLineEvent();
			}
		});
	}
	
	/**
	 * Callbacks fired on the UI thread when the score or change-line entry is tapped.
	 */
	public interface  HomeMoreEvent{
		public void onClickScoreEvent();
		
		public void onClickChangeLineEvent();
		
	}

}
