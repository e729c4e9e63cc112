/*
 * Forwards each touch event to the SlideView of the row pressed at ACTION_DOWN, so that row can
 * slide sideways while the list still scrolls normally. It also records on each release whether
 * the gesture counts as a tap.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.until;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewCompat extends ListView {
	private static final String TAG = "ListViewCompat";

	/**
	 * Set on ACTION_DOWN over a row; a press that lands on no row leaves the previous value in
	 * place.
	 */
	private SlideView mFocusedItemView;
	private int startX=0;
	private int startY=0;
	private int endX;
    private int endY;
	private boolean isClick=false;
	public boolean isClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * position is an index among the visible child views, not an adapter position; a child that is
	 * not a SlideView makes the cast fail and the exception is only printed.
	 */
	public void shrinkListItem(int position) {
		View item = getChildAt(position);

		if (item != null) {
			try {
				((SlideView) item).shrink();
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			 startX = (int) ev.getX();
			 startY = (int) ev.getY();
			 // pointToPosition returns -1 when no row lies under the point.
			 int touchItemId = pointToPosition(startX, startY);
			if (touchItemId != -1) {
				// The adapter's items must be MessageItem objects, otherwise this cast throws.
				MessageItem item=(MessageItem) getItemAtPosition(touchItemId);
				mFocusedItemView = item.getSlideView();
				new StringBuilder("FocusedItemView=").append(mFocusedItemView);
			}
			break;
		case MotionEvent.ACTION_UP:
			
			 endX = (int) ev.getX();
		     endY = (int) ev.getY();
			// 按下与抬起的距离小于10视为点击
			if(Math.sqrt((startX-endX)*(startX-endX)+(startY-endY)*(startY-endY))<10){
				isClick=true;
			}else{
				isClick=false;
			}
			
			break;
		}

		// Every action, MOVE included, reaches the row before the ListView's own handling, so the
		// row and the list both see the gesture.
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(ev);
		}

		return super.onTouchEvent(ev);
	}
}
