/*
 * Draws a licence-plate viewfinder overlay on top of its content. Each onDraw sizes a frame from
 * the current canvas, darkens everything around it with a mask, marks the frame's corners and
 * edges, and prints a centred hint. It then asks for another draw 50 ms later, so the overlay
 * repaints continuously. The colours are read once in the constructor, while the width and height
 * passed in are used only to place the hint text.
 */
package com.gardetia.hhscan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.gardetia.scantest.R;

/** 识别框
 */

public final class LPRfinderView extends View {

    private final Paint maskPaint;
    private final Paint linePaint;
    private Paint textPaint;
    /**
     * Resolved from resources once per instance and reused on every frame.
     */
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private String hintText;


    /**
     * Rebuilt from the canvas size on every onDraw, so the frame follows any size change.
     */
    private Rect framingRect;
    int mPaddingLeft;
    int mPaddingRight;
    int mPaddingTop;
    int mPaddingBottom;
    boolean boo = false;
    /**
     * Constructor size; used only as the anchor for the hint text, never for the frame.
     */
    int w;
    int h;

    public LPRfinderView(Context context, int width, int height) {
        super(context);
        this.w = width;
        this.h = height;

        maskPaint = new Paint();
        linePaint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.hhscan_viewfinder_mask);
        frameColor = resources.getColor(R.color.hhscan_viewfinder_frame);
        laserColor = resources.getColor(R.color.hhscan_viewfinder_laser);

    }

    public LPRfinderView(Context context, int width, int height, boolean boo) {
        super(context);
        this.w = width;
        this.h = height;
        this.boo = boo;

        maskPaint = new Paint();
        linePaint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.hhscan_viewfinder_mask);
        frameColor = resources.getColor(R.color.hhscan_viewfinder_frame);
        laserColor = resources.getColor(R.color.hhscan_viewfinder_laser);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        /*画取景框*/
        //根据控件的大小 设置矩形的框的大小

        int framingRectPaddingTop;
        // The frame spans the middle three fifths of the canvas height.
        framingRectPaddingTop = 1 * height / 5;
        int framingRectPaddingBottom = 4 * height / 5;
        int framRectHeight = (framingRectPaddingBottom - framingRectPaddingTop);
        // Width follows an 88:58 plate ratio. For example, with a 1080x1000 canvas: top 200,
        // bottom 800, height 600, width 600*88/58 = 910, left (1080-910)/2 = 85, right 995.
        int framingRectPaddingLeft = (width - framRectHeight * 88 / 58) / 2;//根据车牌比例
        int framingRectPaddingRight = width - framingRectPaddingLeft;
        framingRect = new Rect(framingRectPaddingLeft, framingRectPaddingTop, framingRectPaddingRight,framingRectPaddingBottom);

        // The mask is four rectangles around the frame, so the frame interior stays undarkened.
        maskPaint.setColor(maskColor);
        //采用的是焦点方框 四个焦点 九宫格的布局
        //上矩形
        canvas.drawRect(0, 0, width, framingRect.top, maskPaint);
        //左矩形
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, maskPaint);
        //右
        canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, maskPaint);
        //下
        canvas.drawRect(0, framingRect.bottom + 1, width, height, maskPaint);
        /*开始画四角*/
        linePaint.setColor(frameColor);   //选框颜色
        // A 16 px stroke extends 8 px on each side of the line, so the horizontal corner arms
        // start 8 px outside the corner to cover the outer half of the vertical arms.
        linePaint.setStrokeWidth(16);
        linePaint.setAntiAlias(true);
        // This local shadows the field w. The arm length is a fifth of the frame height, e.g.
        // 600/5 = 120.
        int w = framRectHeight / 5;
        //左上角
        canvas.drawLine(framingRectPaddingLeft - 8, framingRectPaddingTop, framingRectPaddingLeft + w, framingRectPaddingTop, linePaint);
        canvas.drawLine(framingRectPaddingLeft, framingRectPaddingTop, framingRectPaddingLeft, framingRectPaddingTop + w, linePaint);
        //右上角
        canvas.drawLine(framingRectPaddingRight + 8, framingRectPaddingTop, framingRectPaddingRight - w, framingRectPaddingTop, linePaint);
        canvas.drawLine(framingRectPaddingRight, framingRectPaddingTop, framingRectPaddingRight, framingRectPaddingTop + w, linePaint);
        //左下角
        canvas.drawLine(framingRectPaddingLeft - 8, framingRectPaddingBottom, framingRectPaddingLeft + w, framingRectPaddingBottom, linePaint);
        canvas.drawLine(framingRectPaddingLeft, framingRectPaddingBottom, framingRectPaddingLeft, framingRectPaddingBottom - w, linePaint);
        //右下角
        canvas.drawLine(framingRectPaddingRight + 8, framingRectPaddingBottom, framingRectPaddingRight - w, framingRectPaddingBottom, linePaint);
        canvas.drawLine(framingRectPaddingRight, framingRectPaddingBottom, framingRectPaddingRight, framingRectPaddingBottom - w, linePaint);
        /*画线*/
        linePaint.setColor(laserColor);
        // setAlpha overrides the laser colour's alpha on the shared paint. The next frame's
        // setColor(frameColor) replaces it again before the corners are drawn.
        linePaint.setAlpha(100);
        // The thin edges run from one corner arm's end to the next, e.g. from left+w to right-w.
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);
        //左竖线
        canvas.drawLine(framingRectPaddingLeft, framingRectPaddingTop + w, framingRectPaddingLeft, framingRectPaddingBottom - w, linePaint);
        //右竖线
        canvas.drawLine(framingRectPaddingRight, framingRectPaddingTop + w, framingRectPaddingRight, framingRectPaddingBottom - w, linePaint);
        //上横线
        canvas.drawLine(framingRectPaddingLeft + w, framingRectPaddingTop, framingRectPaddingRight - w, framingRectPaddingTop, linePaint);
        //下横线
        canvas.drawLine(framingRectPaddingLeft + w, framingRectPaddingBottom, framingRectPaddingRight - w, framingRectPaddingBottom, linePaint);
        hintText = "请将车牌区域置于框内";
        // The hint paint is created anew on every frame.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(50);
        textPaint.setColor(frameColor);

        textPaint.setTextAlign(Paint.Align.CENTER);
        // this.w is needed because the local w shadows the field. With CENTER alignment the text
        // is centred on w/2, and its baseline sits at h/2.
        canvas.drawText(hintText, this.w / 2, h / 2, textPaint);
        if (framingRect == null) {
            return;
        }
        // Each draw schedules the next, so onDraw repeats about 20 times per second.
        postInvalidateDelayed(50L);
    }
}
