/*
 * Paints a white mask over the whole view with a round hole in the middle. The hole is outlined by
 * a thin white ring and a thicker grey ring just outside it.
 */
package com.garneren.business.face.platform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.garneren.business.face.R;
import com.garneren.lib.base.util.DensityUtils;

public class FaceShadeView extends View {

    Rect rect = new Rect();
    Paint mPaint = new Paint();

    public FaceShadeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rect.top = 0;
        rect.left = 0;
        rect.bottom = getHeight();
        rect.right = getWidth();

        // Each layer resets the paint first so the previous layer's xfermode, stroke and style do
        // not carry over.
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(rect, mPaint);

        mPaint.reset();
        mPaint.setColor(Color.TRANSPARENT);
        // Under SRC_IN the result alpha is source alpha times destination alpha. The source here
        // has zero alpha, so pixels inside the 150dp circle are cleared instead of painted over.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The filter adds anti-aliasing and bitmap filtering to the following draws, smoothing the
        // circle edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dpToPx(150), mPaint);

        mPaint.reset();
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setStrokeWidth(DensityUtils.dpToPx(3));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.setDrawFilter(new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dpToPx(150), mPaint);

        //画一个较粗的外圈
        mPaint.reset();
        mPaint.setColor(getResources().getColor(R.color.gray_f4f4f4));
        mPaint.setStrokeWidth(DensityUtils.dpToPx(6));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.setDrawFilter(new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The 6dp stroke centred at 156dp spans 153 to 159dp. That places it just outside the
        // white 3dp stroke, which spans 148.5 to 151.5dp.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DensityUtils.dpToPx(156), mPaint);

    }
}
