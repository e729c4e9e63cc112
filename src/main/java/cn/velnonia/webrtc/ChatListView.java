/*
 * A ListView that limits how far it can be pulled past its top or bottom edge. Each constructor
 * stores the context and then computes a pixel limit from the screen density. overScrollBy keeps
 * every argument it is given except the vertical maximum, which it replaces with that limit.
 */
package cn.velnonia.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class ChatListView extends ListView {
	
	private Context mContext;
	/**
	 * The limit in density-independent pixels, before scaling to the screen.
	 */
	private final static int MAX_Y_OVERSCROLL_DISTANCE = 40;

	/**
	 * The vertical overscroll limit in pixels, set once during construction.
	 */
	private int mMaxYOverscrollDistance;
	
	public ChatListView(Context context) {
		super(context);
		mContext = context;
		initBounceListView();
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBounceListView();
	}

	/**
	 * @构造方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initBounceListView();
	}
	
	private void initBounceListView() {
		
		// 得到显示的最大值
		final DisplayMetrics metrics = mContext.getResources()
				.getDisplayMetrics();
		// The cast truncates: at density 2.0 this gives 80 px, and at 2.625 it gives 105 px.
		mMaxYOverscrollDistance = (int) (metrics.density * MAX_Y_OVERSCROLL_DISTANCE);
	}

	@Override
	@SuppressLint("NewApi")
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The caller's maxOverScrollY is ignored, so the bounce depth stays fixed at
		// mMaxYOverscrollDistance.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance,
				isTouchEvent);
	}
}
