/*
 * A TextView that draws its content 10 pixels lower than usual while keeping the size TextView
 * itself measures.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScanTextView extends TextView {

	public ScanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shift must come before super.onDraw to move everything TextView draws; the offset is
		// in raw canvas pixels, not scaled for screen density.
		canvas.translate(0, 10f);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
