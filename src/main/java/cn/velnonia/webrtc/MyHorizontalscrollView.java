/*
 * A HorizontalScrollView subclass with two constructors. Its onLayout only calls the base class,
 * so it behaves exactly like HorizontalScrollView.
 */
package cn.velnonia.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

@SuppressLint("NewApi")
public class MyHorizontalscrollView extends HorizontalScrollView {

	

	public MyHorizontalscrollView(Context context) {
		super(context);
	}

	public MyHorizontalscrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	
	}

}
