/*
 * Builds full-width modal tip popups from three layouts: a two-button prompt, a screen-capture
 * prompt with two tappable areas, and a one-button prompt. Each builder inflates its layout, fills
 * in the tip text and labels, attaches the caller's click listeners and returns the window without
 * showing it, so the caller must show it. A touch released above the pop_layout area closes the
 * window. The shared instance from getInstance holds no state the builders read, so every call
 * returns a separate new PopupWindow.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

/**
 * Tip页面管理类<br>     
 * 功能描述:统一自定义Tip页面<br>    
 *
 */
public class TipPopuWindow extends PopupWindow{

	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static TipPopuWindow tipPopuWindow;

	/**
	 * 单例模式<br>
	 * @return TipPopuWindow
	 */
	public static TipPopuWindow getInstance(){
		// Only the first call creates the instance; every later call returns the same object.
		if(tipPopuWindow==null){
			tipPopuWindow=new TipPopuWindow();
		}
		return tipPopuWindow;
	}
	/**
	 * Popuwindow弹出框(两个需要响应点击事件) <br>
	 * 
	 * @param activity
	 * @param tipContentView
	 * @param btnKey1
	 * @param btnKey2
	 * @param okOnClickListener
	 * @param cancelOnClickListener
	 * @return PopupWindow
	 */
	public PopupWindow TipTwoPopuWindow(final Activity activity, String tipContentView, String btnKey1,String btnKey2,
		 android.view.View.OnClickListener okOnClickListener,android.view.View.OnClickListener cancelOnClickListener
					) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		final View contentView = layoutInflater.inflate(R.layout.res_tip_dialog_two, null);
		// Passing true makes the popup focusable; the height given here is replaced by
		// WRAP_CONTENT further down.
		final PopupWindow window = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		window.setContentView(contentView);
		
		TextView tipTextView=(TextView)contentView.findViewById(R.id.textTips);
		Button btnCancel=(Button)contentView.findViewById(R.id.btnCancel);
		Button btnOk=(Button)contentView.findViewById(R.id.btnOk);

		// btnKey1 labels the OK button and btnKey2 the cancel button, the reverse of the order in
		// which the buttons are looked up.
		btnCancel.setText(btnKey2);
		btnOk.setText(btnKey1);
		tipTextView.setText(tipContentView);

		// The caller's listeners are attached as given and nothing here dismisses the window on a
		// click, so a listener that should close the popup must call dismiss on the returned
		// window itself.
		btnCancel.setOnClickListener(cancelOnClickListener);
		btnOk.setOnClickListener(okOnClickListener);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.FILL_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// The ARGB value 0xb0000000 is black at about 69% opacity (176 of 255), drawn behind the
		// popup content.
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Only touches that reach the root view itself arrive here, because the buttons consume
		// their own taps first; returning true swallows the rest.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 点击弹出框上方区域时关闭
				View pop_layout = contentView
						.findViewById(R.id.pop_layout);
				// Both values are in contentView's coordinates, so y < top means the finger was
				// released above the dialog body.
				int top = pop_layout.getTop();
				int y = (int) event.getY();
				// The test runs only on ACTION_UP; for example, with top at 800, releasing at
				// y=300 dismisses and releasing at y=900 does not.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						window.dismiss();
					}
				}
				return true;
			}
		});
		return window;
	}

	/**
	 * 截屏Popuwindow弹出框(两个图片点击事件) <br>
	 * 
	 * @param activity
	 * @param tipContentView
	 * @param btnKey1
	 * @param btnKey2
	 * @param okOnClickListener
	 * @param cancelOnClickListener
	 * @return PopupWindow
	 */
	public PopupWindow captureScreenPopuWindow(final Activity activity, String tipContentView, String btnKey1,String btnKey2,
		 android.view.View.OnClickListener okOnClickListener,android.view.View.OnClickListener cancelOnClickListener
					) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		final View contentView = layoutInflater.inflate(R.layout.captureimage_tip_window, null);
		final PopupWindow window = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		window.setContentView(contentView);
		
		TextView tipTextView=(TextView)contentView.findViewById(R.id.textTips);
		// The tappable areas are RelativeLayouts, so each listener fires on a tap anywhere in its
		// area, not only on a button.
		RelativeLayout okRelativeLayout=(RelativeLayout)contentView.findViewById(R.id.relateOk);
		RelativeLayout cancelRelativeLayout=(RelativeLayout)contentView.findViewById(R.id.relateCancel);
		

		tipTextView.setText(tipContentView);

		okRelativeLayout.setOnClickListener(okOnClickListener);
		cancelRelativeLayout.setOnClickListener(cancelOnClickListener);
		window.setContentView(contentView);
		window.setWidth(LayoutParams.FILL_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Same release-above-the-body dismissal as the two-button popup.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 点击弹出框上方区域时关闭
				View pop_layout = contentView
						.findViewById(R.id.pop_layout);
				int top = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						window.dismiss();
					}
				}
				return true;
			}
		});
		return window;
	}


	/**
	 * Popuwindow弹出框(只有一个响应点击事件) <br>
	 * 
	 * @param activity
	 * @param tipContentView
	 * @param btnKey1
	 * @param okOnClickListener
	 * @return PopupWindow
	 */
	public PopupWindow TipOnePopuWindow(Activity activity, String tipContentView, String btnKey1,
		 android.view.View.OnClickListener okOnClickListener
					) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		final View contentView = layoutInflater.inflate(R.layout.res_tip_dialog_one, null);
		final PopupWindow window = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		window.setContentView(contentView);
		
		TextView tipTextView=(TextView)contentView.findViewById(R.id.textTips);
		Button btnOk=(Button)contentView.findViewById(R.id.btnOk);

		btnOk.setText(btnKey1);
		tipTextView.setText(tipContentView);

		// A non-null listener fully replaces the default, so it must dismiss the window itself if
		// the popup should close.
		if(okOnClickListener!=null)
		{
			btnOk.setOnClickListener(okOnClickListener);
		}else
		{
			
			// The default reports the click to Tracker and then closes the popup; window is final
			// so this inner class can capture it.
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					window.dismiss();
				}
			});
		}
		window.setContentView(contentView);
		window.setWidth(LayoutParams.FILL_PARENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Same release-above-the-body dismissal as the other two builders.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 点击弹出框上方区域时关闭
				View pop_layout = contentView
						.findViewById(R.id.pop_layout);
				int top = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						window.dismiss();
					}
				}
				return true;
			}
		});
		return window;
	}

}
