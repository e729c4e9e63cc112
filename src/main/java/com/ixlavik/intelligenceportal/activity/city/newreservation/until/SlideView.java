/*
 * Row container that inflates a content area and a trailing holder of action icons, then scrolls
 * itself horizontally to reveal the holder. The owning list forwards touches through
 * onRequireTouchEvent: mostly horizontal drags move the scroll within 0..mHolderWidth, and a
 * release snaps it fully open or closed with a Scroller animation that computeScroll advances
 * frame by frame. An OnSlideListener is told when a press starts and whether the row ended open or
 * closed. setChange resizes the holder, chooses which icons show and resets the scroll limit.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.until;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ixlavik.intelligenceportal.R;

/**
 * 1、必须使用Scroller时,不能使用自定义类名称Scroller;<br>     
 * 2、继承LinearLayout时，必须添家构造方法，不然getContext()为空;<br>    
 *
 */

public class SlideView extends LinearLayout {
	private static final String TAG = "SlideView";
	private Context mContext;

	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;

	/**
	 * 最大滑动距离 默认200
	 */
	private int mHolderWidth = 200;

	private LinearLayout mViewContent;
	/**
	 * Last touch position, updated at the end of every event and used as the baseline for the next
	 * MOVE delta.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	private ImageView imgset;
	private ImageView imgdel;
	private LinearLayout linearLeftLine;
	private LinearLayout linearRightLine;
	private LinearLayout holder;
	/**
	 * The row reports SLIDE_STATUS_START_SCROLL on press and 2 (ON) or 0 (OFF) on release, passed
	 * as literals.
	 */
	public interface OnSlideListener {
		public static final int SLIDE_STATUS_OFF = 0;
		public static final int SLIDE_STATUS_START_SCROLL = 1;
		public static final int SLIDE_STATUS_ON = 2;

		/**
		 * @param view
		 *            current SlideView
		 * @param status
		 *            SLIDE_STATUS_ON or SLIDE_STATUS_OFF
		 */
		public void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		super(context);
		initView();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * A move is handled only when |dx| >= 2*|dy|, that is, within about 26.6 degrees of
	 * horizontal.
	 */
	private static final int TAN = 2;

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(LinearLayout.HORIZONTAL);
        // The merged layout must contain every id looked up below, or the fields stay null.
        View.inflate(mContext, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        imgset = (ImageView) findViewById(R.id.imgset);
        imgdel = (ImageView) findViewById(R.id.imgdel);
        linearLeftLine=(LinearLayout)findViewById(R.id.linearLeftLine);
        linearRightLine=(LinearLayout)findViewById(R.id.linearRightLine);
        holder=(LinearLayout)findViewById(R.id.holder);
        // Turns the default 200 dp into pixels; at density 2.0 this is 400 px.
        mHolderWidth = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
                        .getDisplayMetrics()));
	}

	/**
	 * Added inside view_content, so it sits to the left of the holder.
	 */
	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Closes with animation; no OnSlideListener callback is made.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// 当前的滚动位置
		int scrollX = getScrollX();
		StringBuilder logsb = new StringBuilder();
		logsb.append("x=").append(x).append("  y=").append(y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a running animation lets the finger take over from the current scroll
			// position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this,
						OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// 以横向为主的滑动才处理
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			// Dragging left gives a negative deltaX and opens the row further; for example,
			// scrollX 50 with deltaX -30 gives 80, then clamped to 0..mHolderWidth.
			int newScrollX = scrollX - deltaX;
			if (deltaX != 0) {
				if (newScrollX < 0) {
					newScrollX = 0;
				} else if (newScrollX > mHolderWidth) {
					newScrollX = mHolderWidth;
				}
				this.scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int newScrollX2 = 0;
			// Any scroll beyond 20 px snaps fully open; for example, 21 opens to mHolderWidth and
			// 20 closes to 0.
			if (scrollX > 20) {
				newScrollX2 = mHolderWidth;
			}
			smoothScrollTo(newScrollX2, 0);

			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, newScrollX2 == 0 ? 0 : 2);
			}
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel, so a 400 px snap takes 1200 ms; a zero distance gives a
		// zero-length animation.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each frame applies the Scroller's position and asks for another
		// redraw until the animation finishes.
		if (mScroller.computeScrollOffset()) {
			this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			this.postInvalidate();
		}
	}
	
	/**
	 * Only values 0 to 3 change anything; any other num leaves the row as it is, and the current
	 * scroll offset is not clamped to the new limit.
	 */
	public void setChange(int num){
		switch(num){
	
		case 0:
			mHolderWidth = 135;
			// The LayoutParams width is in pixels and is taken after the dp conversion below: the
			// holder and the scroll limit both become 135 dp.
			mHolderWidth = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
                            .getDisplayMetrics()));
			LinearLayout.LayoutParams params0=new LinearLayout.LayoutParams(mHolderWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.setLayoutParams(params0);
			imgdel.setVisibility(View.GONE);
			linearRightLine.setVisibility(View.GONE);
			imgset.setVisibility(View.VISIBLE);
			linearLeftLine.setVisibility(View.VISIBLE);
			break;
		// Holder of 135 dp showing only the delete icon and its divider.
		case 1://未读
			mHolderWidth = 135;
			mHolderWidth = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
                            .getDisplayMetrics()));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mHolderWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.setLayoutParams(params);
			imgset.setVisibility(View.GONE);
			linearLeftLine.setVisibility(View.GONE);
			imgdel.setVisibility(View.VISIBLE);
			linearRightLine.setVisibility(View.VISIBLE);
			break;
		// Holder of 66 dp with every icon and divider hidden.
		case 2://未订阅
			mHolderWidth = 66;
			mHolderWidth = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
                            .getDisplayMetrics()));
			LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(mHolderWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.setLayoutParams(params1);
			imgset.setVisibility(View.GONE);
			linearLeftLine.setVisibility(View.GONE);
			imgdel.setVisibility(View.GONE);
			linearRightLine.setVisibility(View.GONE);
			break;
		// Restores the 200 dp default with both icons and dividers visible.
		case 3:
			 mHolderWidth = 200;
				 mHolderWidth = Math.round(TypedValue.applyDimension(
			                TypedValue.COMPLEX_UNIT_DIP, mHolderWidth, getResources()
			                        .getDisplayMetrics()));
			 LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(mHolderWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			 holder.setLayoutParams(params2);
				 imgdel.setVisibility(View.VISIBLE);
				 linearRightLine.setVisibility(View.VISIBLE);
				 imgset.setVisibility(View.VISIBLE);
					linearLeftLine.setVisibility(View.VISIBLE);
		}
	}
}
