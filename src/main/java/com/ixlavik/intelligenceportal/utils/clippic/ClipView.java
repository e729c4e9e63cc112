/*
 * Draws a translucent black mask over the whole view except a centered square window, then
 * outlines that window in white. The window side is the view width minus BORDERDISTANCE on each
 * side, and the window sits midway vertically.
 */
package com.ixlavik.intelligenceportal.utils.clippic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义裁剪的框 在拍照 或者 是剪切相册的时候使用
 *
 */
public class ClipView extends View {

	/** 四周距离控件四边的距离 */
	public static final int BORDERDISTANCE = 50;
	
    /**
     * A single Paint is reused for the mask and the outline; onDraw sets its color and stroke
     * width on each pass.
     */
    private final Paint paint;

    

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    /**
     * 覆写onDraw方法，设置绘制的内容。
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        /**
         * 控件宽度减去两边的距离 作为裁剪框的边长
         */
        int clipLengthWidth = width - 2 * BORDERDISTANCE ;

        paint.setColor(0xAA000000);

        // The four rectangles cover the bands above, below, left and right of the window. With
        // width 1080 and height 1920 the side is 980, and the window spans y 470 to 1450.
        canvas.drawRect(0, 0, width, (height - clipLengthWidth)/2, paint);
        canvas.drawRect(0, (height+clipLengthWidth)/2, width, height, paint);
        canvas.drawRect(0, (height - clipLengthWidth)/2, BORDERDISTANCE, (height+clipLengthWidth)/2, paint);
        canvas.drawRect(BORDERDISTANCE + clipLengthWidth, (height - clipLengthWidth)/2, width, (height+clipLengthWidth)/2, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0f);
        canvas.drawLine(BORDERDISTANCE, (height - clipLengthWidth)/2, width - BORDERDISTANCE, (height - clipLengthWidth)/2, paint);
        canvas.drawLine(BORDERDISTANCE, (height+clipLengthWidth)/2, width - BORDERDISTANCE, (height+clipLengthWidth)/2, paint);
        canvas.drawLine(BORDERDISTANCE, (height - clipLengthWidth)/2, BORDERDISTANCE, (height+clipLengthWidth)/2, paint);
        canvas.drawLine(width - BORDERDISTANCE, (height - clipLengthWidth)/2, width - BORDERDISTANCE, (height+clipLengthWidth)/2, paint);
    }
}
