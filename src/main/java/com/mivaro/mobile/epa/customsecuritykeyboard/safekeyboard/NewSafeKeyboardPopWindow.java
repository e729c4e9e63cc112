/*
 * Shows a NewSafeKeyboard as a secure window pinned to the bottom of an Activity, in place of the
 * system soft keyboard, for one bound EditText. Construction inflates and measures the keyboard
 * and works out the screen y of its top edge. A tap on the field runs showPop, which hides the
 * system keyboard and posts handler messages that scroll the Activity's content clear of the
 * keyboard and then add the window. dismiss, focus loss and the keyboard's OK and back keys all
 * lead to removeShow, which undoes the scroll, cancels pending messages, removes the window and
 * can notify a dismiss listener. Digit shuffling applies only when the caller asks for it and the
 * remote switch is open.
 */
package com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.customsecuritykeyboard.R;

public class NewSafeKeyboardPopWindow {
	/**
	 * Handler message codes: MSG_SCROLL_UP carries the scroll distance in arg1, and MSG_POP_SHOW
	 * adds the keyboard window.
	 */
	private static final int MSG_SCROLL_UP = 1;
	private static final int MSG_POP_SHOW = 2;
	/**
	 * Obtained lazily by addView from mContext, which by then may be the Activity rather than the
	 * context used in init.
	 */
	private WindowManager showWindowManager;
	private Context mContext;
	private NewSafeKeyboard mNewSafeKeyboard;
	private EditText mEditText;
	private WindowManager.LayoutParams mLayoutParams;
	/**
	 * When true, the scroll-up in showPop waits 2000 ms instead of 100 ms; it is private and
	 * starts false.
	 */
	private boolean openAnimation = false;
	/**
	 * Set when showPop schedules a scroll, so that removeShow knows to scroll the content back to
	 * 0.
	 */
	private boolean isChangeLayout;

	/**
	 * screenHeight is the display height less any navigation bar, keyboardHeight is the measured
	 * or estimated keyboard height, and keyboardY is their difference: the screen y where the
	 * keyboard's top edge will sit.
	 */
	private int screenHeight;
	private int keyboardHeight;
	private int keyboardY;
	/**
	 * Set as soon as showPop runs, before the delayed add attaches the window, and cleared by
	 * removeShow; while it is set, repeated showPop calls skip the scroll and add.
	 */
	private boolean isShow = false;
	/**
	 * When true and the keyboard is showing, long presses on the field go to the EditText instead
	 * of being consumed.
	 */
	private boolean needSupportLongPress;

	/** 标识是否打开键盘乱序功能 */
	private boolean mDisSwitchFlag = false;
	/** 标识服务器获取开关真正状态 */
	private boolean mDisSwitch = false;
	/** 键盘乱序开关 */
	private KeyboardDisorderSwitch mSwitchUtil;

	/**
	 * mSwitchUtil is built before the null check so that every chained constructor can query it;
	 * init then inflates and measures the keyboard with this context.
	 */
	public NewSafeKeyboardPopWindow(Context context) {
		mSwitchUtil = new KeyboardDisorderSwitch();
		if (context == null) {
			throw new NullPointerException("context == null");
		}
		init(context);
	}

	public NewSafeKeyboardPopWindow(Application application,Activity activity, EditText editText, int type,
									NewSafeKeyboard.OnConfirmClickedListener onConfirmClickedListener) {
		// Inflation and measuring run with the Application; mContext is then swapped to the
		// Activity, which getRootView casts to Activity and from which addView gets the window
		// manager.
		this(application,editText,type, onConfirmClickedListener);
		mContext=activity;
	}
	
	public NewSafeKeyboardPopWindow(Application application,Activity activity, EditText editText, int type,
									NewSafeKeyboard.OnConfirmClickedListener onConfirmClickedListener, boolean isOpen) {
		// Same as the constructor above, with isOpen routed through the shuffling constructor
		// before mContext becomes the Activity.
		this(application,editText,type, onConfirmClickedListener, isOpen);
		mContext=activity;
	}

	public NewSafeKeyboardPopWindow(Context context, EditText editText) {
		this(context);
		setBindedEditText(editText);
	}

	public NewSafeKeyboardPopWindow(Context context, EditText editText, int type) {
		this(context, editText);
		initNewSafeKeyboardType(type);
	}

	public NewSafeKeyboardPopWindow(Context context, EditText editText, int type,
									NewSafeKeyboard.OnConfirmClickedListener onConfirmClickedListener) {
		this(context,editText,type);
		setOnConfirmClickedListener(onConfirmClickedListener);
	}

	public NewSafeKeyboardPopWindow(Context context, EditText editText, int type,
									NewSafeKeyboard.OnConfirmClickedListener onConfirmClickedListener, boolean isOpen) {
		this(context,editText,type,isOpen);
		setOnConfirmClickedListener(onConfirmClickedListener);
	}

	/**
	 * 添加 boolean 值控制键盘乱序的接口，为 true 时，打开乱序；为 false 时，关闭乱序
	 * @param context
	 * @param editText
	 * @param type
	 * @param isOpen
	 */
	public NewSafeKeyboardPopWindow(Context context, EditText editText, int type, boolean isOpen) {
		this(context, editText);
		initNewSafeKeyboardType(type);
		// Both flags are stored because showPop re-applies mDisSwitchFlag && mDisSwitch on every
		// show; setting the keyboard here also covers the time before the first show.
		mDisSwitch = mSwitchUtil.isDisorderEnabled();
		mDisSwitchFlag = isOpen;
		if (mDisSwitchFlag) {
			if (mDisSwitch) {
				setDisSwitchFlag(mDisSwitchFlag);
			}
		}
	}

	/**
	 * 添加 boolean 值控制键盘乱序的接口，为 true 时，打开乱序；为 false 时，关闭乱序
	 * @param context
	 * @param editText
	 * @param isOpen
	 */
	public NewSafeKeyboardPopWindow(Context context, EditText editText, boolean isOpen) {
		this(context);
		setBindedEditText(editText);
		// Same rule as the typed constructor: shuffling is on only when isOpen and the remote
		// switch are both true.
		mDisSwitch = mSwitchUtil.isDisorderEnabled();
		mDisSwitchFlag = isOpen;
		if (mDisSwitchFlag) {
			if (mDisSwitch) {
				setDisSwitchFlag(mDisSwitchFlag);
			}
		}
	}

	public void setShowHint(boolean isShowhint) {
		if (mNewSafeKeyboard != null) {
			mNewSafeKeyboard.setShowHint(isShowhint);
		}
	}

	public void initNewSafeKeyboardType(int newSafeKeyboardType) {
		if (mNewSafeKeyboard != null) {
			mNewSafeKeyboard.initType(newSafeKeyboardType);
		}
	}

	/**
	 * Runs from the MSG_POP_SHOW message; the layout params are built once and reused on every
	 * later show.
	 */
	private void addView() {
		mNewSafeKeyboard.setVisibility(View.VISIBLE);

		if (showWindowManager == null) {
			showWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		}
		if (mLayoutParams == null) {
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_SECURE keeps the keyboard's content out of screenshots and non-secure displays.
			// FLAG_NOT_TOUCH_MODAL lets touches outside the keyboard's bounds reach the windows
			// behind it, such as the Activity.
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_SECURE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			mLayoutParams.gravity = Gravity.BOTTOM;
			mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		// Any exception from addView is caught and handed to LogUtils.logException, whose body is
		// empty.
		try {
			showWindowManager.addView(mNewSafeKeyboard, mLayoutParams);
		}catch (Exception e){
			LogUtils.logException(e);
		}
	}

	/**
	 * Treats a device without a permanent menu key as having a navigation bar; below API 14 it
	 * always answers false.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion >= 14) {
			hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		return hasNavigationBar;
	}

	/**
	 * Reads the platform's navigation_bar_height dimension in pixels and falls back to 96 pixels
	 * when that resource is not found.
	 */
	private int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		int height = 96;
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId);
		}
		return height;
	}

	/**
	 * Must complete before any show: showPop relies on keyboardY and keyboardHeight computed here,
	 * and the setters rely on mNewSafeKeyboard being inflated.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		LogUtils.d("NewSafeKeyboardPopWindow","checkDeviceHasNavigationBar(context) = " + checkDeviceHasNavigationBar(context));
		LogUtils.d("NewSafeKeyboardPopWindow","getNavigationBarHeight(context) = " + getNavigationBarHeight(context));
		LogUtils.d("NewSafeKeyboardPopWindow","metrics.heightPixels = " + dm.heightPixels);
		//获取适合当前设备的屏幕高度
		if (checkDeviceHasNavigationBar(context)) {
			screenHeight = dm.heightPixels-getNavigationBarHeight(context);
		}else{
			screenHeight = dm.heightPixels;
		}

		mNewSafeKeyboard = (NewSafeKeyboard) inflater.inflate(R.layout.customsecurity_keyboard_new_layout, null);
		// The keyboard's OK and back keys both call dismiss, so each of them notifies the dismiss
		// listener.
		mNewSafeKeyboard.setOnOkClickedListener(new NewSafeKeyboard.OnOkClickedListener() {

			@Override
			public void OnOkClicked() {
				dismiss();
			}

		});

		mNewSafeKeyboard.setOnBackDownListener(new NewSafeKeyboard.OnBackDownListener() {

			@Override
			public void OnBackDowned() {
				dismiss();
			}

		});
		mNewSafeKeyboard.setVisibility(View.VISIBLE);
		mNewSafeKeyboard.measure(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		keyboardHeight = mNewSafeKeyboard.getMeasuredHeight();
		LogUtils.d("NewSafeKeyboardPopWindow","metrics.density "+ dm.density);
		// 测量失败时按 300dp 估算键盘高度
		if (keyboardHeight <= 0) {
			keyboardHeight = (int) (300*(dm.density));
		}
		LogUtils.d("NewSafeKeyboardPopWindow","screenHeight "+ screenHeight);
		// For example, heightPixels 2340 with a 126-pixel navigation bar gives screenHeight 2214.
		// A failed measure on a density 3.0 screen gives an estimate of 900, so keyboardY is 1314.
		keyboardY = screenHeight - keyboardHeight ;
		LogUtils.d("NewSafeKeyboardPopWindow","keyboardY "+ keyboardY);
	}

	/**
	 * Returns the first child of the Activity's content frame, which is the view whose scroll
	 * showPop shifts; mContext must be an Activity or the cast throws ClassCastException.
	 */
	private View getRootView() {
		if (mContext != null) {
			return ((ViewGroup) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		}
		return null;
	}

	/**
	 * The shuffle flag is applied on every call, but the rest runs only when the keyboard is not
	 * already showing. A null editText falls back to the bound mEditText, and both being null
	 * throws.
	 */
	private void showPop(EditText editText, MotionEvent e) {
		mNewSafeKeyboard.setKeyboardDis(mDisSwitchFlag && mDisSwitch);
		if (editText == null) {
			editText = mEditText;
		}

		if (!isShow) {
			isShow = true;
			
			int[] loc = new int[2];
			editText.getLocationOnScreen(loc);
			int editTextScreenY = loc[1];

			//增加在虚拟键盘滑动view内的情况判断
			View view = getRootView();
			if(view !=null){
				// Adding the content's current scroll gives the field's position as if the content
				// were unscrolled, which is what the absolute scrollTo in the handler needs.
				editTextScreenY = editTextScreenY + view.getScrollY();
				LogUtils.d("NewSafeKeyboardPopWindow","showPop ==getScrollY" + view.getScrollY());
			}
			int editHeight = editText.getHeight();
			// This is how far the field's bottom edge sits below the keyboard's top. For example,
			// top 1300, height 150 and keyboardY 1314 give 136, so the content scrolls up 136
			// pixels. A value of 5 or less, such as a field ending at 1000, means no scroll (-1),
			// and anything above keyboardHeight is clamped to it.
			int scrollY = editTextScreenY + editHeight - keyboardY;
			if (scrollY > 5) {
				scrollY = scrollY > keyboardHeight ? keyboardHeight : scrollY;
			} else {
				scrollY = -1;

			}

			if (scrollY != -1) {
				isChangeLayout = true;
				Message scrollMsg = mHandler.obtainMessage();
				scrollMsg.what = MSG_SCROLL_UP;
				scrollMsg.arg1 = scrollY;
				int delayTime = 100;
				// openAnimation stretches only the scroll delay, to 2000 ms; the window itself is
				// always added after 100 ms.
				if (openAnimation) {
					delayTime += 1900;
				}
				mHandler.sendMessageDelayed(scrollMsg, delayTime);
			}
			Message popMsg = mHandler.obtainMessage();
			popMsg.what = MSG_POP_SHOW;
			int delayPopTime = 100;
			mHandler.sendMessageDelayed(popMsg, delayPopTime);
			// Focuses the field, moves the caret to the end and hides the system keyboard right
			// away, ahead of the delayed messages.
			onTouchEvent(editText, e);
		}
	}

	public void showPop() {
		showPop(null, null);
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds this object, which must have one. scrollTo sets an absolute offset rather than
	 * adding to the current one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_POP_SHOW:
					addView();
					break;
				case MSG_SCROLL_UP:
					int scrollY = msg.arg1;
					View view = getRootView();
					if(view!=null){
						view.scrollTo(0,scrollY);
					}
					break;
			}
		}
	};

	private OnPopWindowsDismissListener mOnPopWindowsDismissListener;

	public interface OnPopWindowsDismissListener {
		void OnPopWindowsDismissed();
	}

	public void setOnPopWindowsDismissListener(
			OnPopWindowsDismissListener onPopWindowsDismissListener) {
		mOnPopWindowsDismissListener = onPopWindowsDismissListener;
	}

	/**
	 * Always notifies the dismiss listener when something was showing, unlike removeShow(false).
	 */
	public void dismiss() {
		removeShow(true);
	}

	/**
	 * Drops the dismiss listener so that later dismisses notify nobody, and has the keyboard clear
	 * its own listeners.
	 */
	public void clearListener() {
		mOnPopWindowsDismissListener = null;
		if (mNewSafeKeyboard != null) {
			mNewSafeKeyboard.clearListener();
		}
	}

	/**
	 * The scroll reset runs even when nothing is showing, while the rest runs once per show.
	 * Passing false hides the keyboard without notifying the listener.
	 */
	public void removeShow(boolean isNeedCallBackListener) {
		if (isChangeLayout) {
			isChangeLayout = false;
			View view = getRootView();
			if(view !=null){
				view.scrollTo(0,0);
			}
		}

		if (isShow) {
			isShow = false;
			// The steps run in order inside one try, so an exception in any of them skips those
			// after it, including the listener call.
			try {
				if (mHandler != null) {
					// 2 is MSG_POP_SHOW; cancelling both pending messages stops a window add or a
					// scroll that has not fired yet from happening after the hide.
					mHandler.removeMessages(2);
					mHandler.removeMessages(MSG_SCROLL_UP);
				}
				if (mNewSafeKeyboard != null) {
					mNewSafeKeyboard.dismissInputShowPop();
				}
				// A keyboard that the delayed add has not attached yet is not removed, so the
				// dismiss listener is still called.
				if (showWindowManager != null && mNewSafeKeyboard.getParent() != null) {
					showWindowManager.removeView(mNewSafeKeyboard);
				}
				if (mOnPopWindowsDismissListener != null && isNeedCallBackListener) {
					mOnPopWindowsDismissListener.OnPopWindowsDismissed();
				}
			}catch (Exception e){
				LogUtils.logException(e);
			}
		}
	}

	public void setOnDeleteClickedListener(
			NewSafeKeyboard.OnDeleteClickedListener onDeleteClickedListener) {
		if (mNewSafeKeyboard != null) {
			mNewSafeKeyboard.setOnDeleteClickedListener(onDeleteClickedListener);
		}
	}

	public void setOnConfirmClickedListener(
			NewSafeKeyboard.OnConfirmClickedListener onConfirmClickedListener) {
		if (mNewSafeKeyboard != null) {
			mNewSafeKeyboard.setOnConfirmClickedListener(onConfirmClickedListener);
		}
	}

	/**
	 * The MotionEvent is not used and the result is always true; editText must not be null.
	 */
	public boolean onTouchEvent(EditText editText, MotionEvent e) {
		editText.requestFocus();
		editText.setSelection(editText.length());
		systemKeyBoardHide(editText);
		return true;
	}

	/**
	 * Installs touch and focus listeners on the field, replacing any it already has; a null field
	 * only clears mEditText.
	 */
	public void setBindedEditText(EditText editText) {
		mEditText = editText;
		if (mNewSafeKeyboard != null) {
			if (mEditText != null) {
				mNewSafeKeyboard.setBindedEditText(editText);

				// Returning true consumes the event so that the EditText's own touch handling does
				// not run, while false hands the event back to it.
				editText.setOnTouchListener(new View.OnTouchListener() {
					private long startTime;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							startTime = SystemClock.elapsedRealtime();
							// While the keyboard is showing and long-press support is on, the down
							// event is handed back so the EditText can detect a long press.
							if (isShow && needSupportLongPress) {
								return false;
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (isShow && needSupportLongPress) {
								// While showing with long-press support, a press held longer than
								// the system long-press timeout is left to the EditText. Otherwise
								// the up event calls showPop, which only re-applies the shuffle
								// flag when the keyboard is already showing.
								if (startTime != 0
										&& SystemClock.elapsedRealtime() - startTime > ViewConfiguration
										.getLongPressTimeout()) {
									return false;
								}
							}

							showPop((EditText) v, event);
						}
						return true;
					}


				});

				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Reports the focus change to the applog Tracker, then dismisses with the
						// listener callback whenever the field loses focus.
						Tracker.onFocusChange(v, hasFocus);
						if (!v.hasFocus()) {
							dismiss();
						}
					}
				});
			}
		}
	}

	/** 用于设置键盘乱序开关状态 */
	public void setDisSwitchFlag(boolean switchFlag) {
		// showPop overwrites this with mDisSwitchFlag && mDisSwitch on each show.
		mNewSafeKeyboard.setKeyboardDis(switchFlag);
	}

	/**
	 * Binds the field for input and hides the system keyboard at once, without installing touch or
	 * focus listeners, so the caller has to call showPop itself.
	 */
	public void setNewSafeEditText(EditText editText) {
		mEditText = editText;
		if (mNewSafeKeyboard != null) {
			if (mEditText != null) {
				mNewSafeKeyboard.setBindedEditText(editText);
				systemKeyBoardHide(editText);
			}
		}
	}
	public void setNeedSupportLongPress(boolean needSupportLongPress) {
		this.needSupportLongPress = needSupportLongPress;
	}
	
	/**
	 * HIDE_NOT_ALWAYS hides the system keyboard unless it was shown with SHOW_FORCED; a null field
	 * is ignored.
	 */
	public void  systemKeyBoardHide(EditText editText){
		if (editText != null) {
			InputMethodManager inputManager = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
