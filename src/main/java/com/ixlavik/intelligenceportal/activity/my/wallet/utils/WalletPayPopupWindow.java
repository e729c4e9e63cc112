/*
 * Builds the wallet's popup windows: keypad popups that collect a six-digit payment password, with
 * or without an amount shown, and text popups that collect a login password. Results go back
 * through the Handler given at construction: what 1 carries the six joined digits, what 11 the
 * login text, what 0 a tap on textForPas and what 10 a tap on btnForget. The keypad popups share
 * the pasStr and imgView arrays, filled by showPas, changed by the showKey listener and reset by
 * clearResetInfo, so only the most recently built keypad is tracked. Likewise editPassword belongs
 * to the latest login popup and backs the get, set and clear helpers.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.wallet.adapter.KeyBoardAdapter;

public class WalletPayPopupWindow {

	private Context mContext;
	private Handler MHandler;
	/**
	 * Holds only the instance from the latest getInstance call.
	 */
	private static WalletPayPopupWindow walletPayPopupWindow;
	/**
	 * Number of password digits; both arrays below are sized from it when the object is built, so
	 * changing it later does not resize them.
	 */
	int num = 6;
	/**
	 * Each slot is the empty string or one digit's string; slots fill from index 0 without gaps,
	 * so a non-empty last slot means the password is complete.
	 */
	private String[] pasStr = new String[num];
	/**
	 * Dot views parallel to pasStr; dot i is shown while slot i is filled. Entries are null until
	 * showPas runs.
	 */
	private ImageView[] imgView = new ImageView[num];
	/**
	 * Set by each getPopupLogin call to that popup's field; null until the first one.
	 */
	private EditText editPassword;

	public WalletPayPopupWindow(Context context, Handler handler) {
		this.mContext = context;
		this.MHandler = handler;
	}

	/**
	 * Creates a new instance on every call rather than reusing one.
	 */
	public static WalletPayPopupWindow getInstance(Context context,
			Handler handler) {

		walletPayPopupWindow = new WalletPayPopupWindow(context, handler);
		return walletPayPopupWindow;
	}

	/**
	 * Builds the payment keypad popup with the amount after a yen sign and returns it unshown; for
	 * money "12.50" the text reads "¥12.50".
	 */
	public PopupWindow showWindow(String money) {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.wallet_pasandkey, null);
		LinearLayout linearLayout = (LinearLayout) contentView
				.findViewById(R.id.linearPas);

		TextView textMoney = (TextView) contentView
				.findViewById(R.id.textMoney);
		textMoney.setText("\u00a5" + String.valueOf(money));

		GridView gridView = (GridView) contentView
				.findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		showPas(linearLayout);
		showKey(gridView);
		// The MATCH_PARENT height passed here is overridden to WRAP_CONTENT below, so the window
		// is only as tall as its content.
		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setContentView(contentView);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		window.setAnimationStyle(R.style.mystyle);
		// Translucent black backdrop behind the content.
		ColorDrawable drawable = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(drawable);

		// Dismisses on a release above the top of pop_layout, in contentView's coordinates: with
		// pop_layout's top at 800 px, a release at y 300 closes the window and one at y 900 does
		// not. Returning true consumes every touch on contentView.
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
					}

				}
				return true;
			}

		});
		ImageView imgClose = (ImageView) contentView
				.findViewById(R.id.imgClose);
		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
			}
		});
		TextView textView = (TextView) contentView
				.findViewById(R.id.textForPas);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Only reports the tap; the window stays open.
				MHandler.sendEmptyMessage(0);
			}
		});

		return window;
	}

	/**
	 * Inflates num dot views into linearLayout and resets pasStr, replacing any dots recorded for
	 * an earlier popup from this instance.
	 */
	private void showPas(LinearLayout linearLayout) {

		ImageView img = null;
		for (int i = 0; i < num; i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.wallet_pasview, null);
			img = (ImageView) view.findViewById(R.id.imgDot);
			pasStr[i] = "";
			imgView[i] = img;
			linearLayout.addView(view);
		}
	}

	/**
	 * Each tap looks its key up in a new KeyUtils.getList() result, so positions line up with the
	 * adapter's list only while that method returns keys in the same order.
	 */
	private void showKey(GridView gridView) {

		gridView.setAdapter(new KeyBoardAdapter(mContext, KeyUtils.getList()));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);

				// first empty position, -1 when all are filled
				int temp = -1;
				for (int i = 0; i < num; i++) {
					if ("".equals(pasStr[i])) {
						temp = i;
						break;
					}
				}

				switch (KeyUtils.getList().get(position).getId()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					// Digits fill the first empty slot and are ignored once all six are set.
					// Example: with slots "1" and "2" filled and four empty, tapping 7 fills slot
					// 2 and shows dot 2.
					if (!"".equals(pasStr[num - 1])) {
						return;
					}
					if (temp != -1) {
						pasStr[temp] = KeyUtils.getList().get(position)
								.getStr();
						imgView[temp].setVisibility(View.VISIBLE);
					}
					break;
				case 10:
					// Delete clears the last filled slot: slot num - 1 when all are full,
					// otherwise the slot before the first empty one; with nothing entered (temp 0)
					// it does nothing. Example: temp 3 clears slot 2.
					if (temp == -1) {
						pasStr[num - 1] = "";
						imgView[num - 1].setVisibility(View.GONE);
					} else {
						if (temp != 0) {
							pasStr[temp - 1] = "";
							imgView[temp - 1].setVisibility(View.GONE);
						}
					}
					break;
				// Other ids, such as the empty cell, change nothing but still reach the completion
				// check below.
				default:
					break;
				}

				// Runs after every tap, so a complete password is sent as what 1 with the six
				// digits joined in order, such as "123456". A later tap on a non-digit, non-delete
				// key with all slots still full sends the same string again, while a digit tap
				// returns early and a delete empties the last slot first.
				if (!"".equals(pasStr[num - 1])) {
					String str = "";
					for (int i = 0; i < num; i++) {
						str = str + pasStr[i];
					}
					Message msg = MHandler.obtainMessage();
					msg.obj = str;
					msg.what = 1;
					msg.sendToTarget();
				}
			}

		});
	}

	/**
	 * Keypad popup without an amount, built on the same dots and keypad as showWindow; btnCancel
	 * only dismisses, while btnForget dismisses and sends what 10.
	 */
	public PopupWindow getPopuReset() {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.wallet_popwindow_reset, null);
		LinearLayout linearLayout = (LinearLayout) contentView
				.findViewById(R.id.linearPas);
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		showPas(linearLayout);
		showKey(gridView);
		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setContentView(contentView);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		window.setAnimationStyle(R.style.mystyle);
		ColorDrawable drawable = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(drawable);
		// Lets the window resize when a soft keyboard appears.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
					}

				}
				return true;
			}

		});

		Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		Button btnForget = (Button) contentView.findViewById(R.id.btnForget);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
			}
		});
		btnForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
				MHandler.sendEmptyMessage(10);
			}
		});
		return window;
	}

	/**
	 * Same popup as getPopuReset(), except that when popwindow is true, closing it by an outside
	 * tap or btnCancel finishes the host Activity, which requires mContext to be an Activity.
	 */
	public PopupWindow getPopuReset(final boolean popwindow) {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.wallet_popwindow_reset, null);
		LinearLayout linearLayout = (LinearLayout) contentView
				.findViewById(R.id.linearPas);
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		showPas(linearLayout);
		showKey(gridView);
		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setContentView(contentView);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		window.setAnimationStyle(R.style.mystyle);
		ColorDrawable drawable = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(drawable);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
						if (popwindow) {
							((Activity) mContext).finish();
						}
					}

				}
				return true;
			}

		});

		Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		Button btnForget = (Button) contentView.findViewById(R.id.btnForget);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
				if (popwindow) {
					((Activity) mContext).finish();
				}
			}
		});
		btnForget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Made non-focusable before dismissing so the dismiss listener below skips
				// finish(). Every other dismissal leaves the window focusable, so it ends the
				// Activity when popwindow is true.
				window.setFocusable(false);
				window.dismiss();
				MHandler.sendEmptyMessage(10);
			}
		});

		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				// This cast runs on a focusable dismissal when popwindow is true, so mContext must
				// be an Activity in that case.
				if (popwindow && window.isFocusable()) {
					((Activity) mContext).finish();
				}

			}
		});
		return window;
	}

	/**
	 * Login password popup: btnOk sends the entered text as what 11, while btnCancel and outside
	 * taps dismiss, and when popwindow is true those dismissals also finish the host Activity. The
	 * soft keyboard is requested for editPassword half a second after this call.
	 */
	public PopupWindow getPopupLogin(final boolean popwindow) {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.wallet_popwindow_loginpas, null);
		editPassword = (EditText) contentView
				.findViewById(R.id.editPassword);
		Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		Button btnOk = (Button) contentView.findViewById(R.id.btnOk);

		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setContentView(contentView);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		window.setAnimationStyle(R.style.mystyle);
		ColorDrawable drawable = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(drawable);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showSoft(editPassword);
		editPassword.setFocusable(true);

		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
						if (popwindow) {
							((Activity) mContext).finish();
						}
					}

				}
				return true;
			}

		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
				if (popwindow) {
					((Activity) mContext).finish();
				}
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// An empty field only shows the login_password_notnull toast; a non-empty one is
				// sent, and the window is not dismissed here.
				if (editPassword.getText() == null
						|| "".equals(editPassword.getText().toString())) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.login_password_notnull),
							Toast.LENGTH_LONG).show();
				} else {
					Message msg = MHandler.obtainMessage();
					msg.obj = editPassword.getText().toString();
					msg.what = 11;
					msg.sendToTarget();
				}
			}
		});

		// As in the keypad variant, when popwindow is true any dismissal while the window is still
		// focusable finishes the Activity.
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				if (popwindow && window.isFocusable()) {
					((Activity) mContext).finish();
				}

			}
		});

		return window;
	}

	/**
	 * Same login popup without the popwindow behaviour: dismissals never finish the Activity and
	 * no dismiss listener is set.
	 */
	public PopupWindow getPopupLogin() {

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.wallet_popwindow_loginpas, null);
		editPassword = (EditText) contentView
				.findViewById(R.id.editPassword);
		Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
		Button btnOk = (Button) contentView.findViewById(R.id.btnOk);

		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setContentView(contentView);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.MATCH_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);

		window.setFocusable(true);
		window.setAnimationStyle(R.style.mystyle);
		ColorDrawable drawable = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(drawable);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showSoft(editPassword);
		editPassword.setFocusable(true);

		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						window.dismiss();
					}

				}
				return true;
			}

		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				window.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				if (editPassword.getText() == null
						|| "".equals(editPassword.getText().toString())) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.login_password_notnull),
							Toast.LENGTH_LONG).show();
				} else {
					Message msg = MHandler.obtainMessage();
					msg.obj = editPassword.getText().toString();
					msg.what = 11;
					msg.sendToTarget();
					
				}
			}
		});

		return window;
	}

	/**
	 * Requests the soft keyboard for view 500 ms later, on a Handler bound to the calling thread's
	 * Looper, because the builders call this before their popup is shown.
	 */
	private void showSoft(final View view) {

		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {

			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}

		}, 500);
	}

	/**
	 * These three helpers act on the field of the most recent login popup and do nothing, or
	 * return the empty string, before one exists.
	 */
	public void clearLoginEditText() {

		if (editPassword != null) {

			editPassword.setText(null);
		}
	}

	public String getLoginEditText() {

		if (editPassword != null) {

			return editPassword.getText().toString();
		}
		return "";
	}

	public void setLoginEditText(String str) {

		if (editPassword != null) {
			editPassword.setText(str);
			// Puts the cursor after the text; for "abc" the selection is 3.
			editPassword.setSelection(str.length());
		}
	}
	
	/**
	 * Empties every slot and hides every dot so a new password can be typed on the same keypad.
	 * The imgView entries stay null until a keypad popup has been built, so call this only after
	 * showWindow or a getPopuReset variant.
	 */
	public void clearResetInfo() {
		
		for (int i = 0; i < num; i++) {
			
			pasStr[i] = "";
			imgView[i].setVisibility(View.GONE);		
		}
	}

}
