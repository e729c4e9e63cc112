/*
 * Draws a filled centre circle, a wide white halo around it, and a progress ring whose arc grows
 * clockwise from the bottom and is coloured by a sweep gradient. Sizes and colours are read once
 * from XML attributes in the constructor. onDraw recomputes the centre from the current view size
 * on every pass. setProgress and setCenterColor change state and call postInvalidate, so the view
 * redraws on its next frame.
 */
package com.garneren.business.face.platform.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.garneren.business.face.R;
import com.garneren.lib.userbase.UserBaseConfig;

/**
 * 人脸比对圆圈，可设置比例进度圆环，可设置渐变色
 */
public class FaceCircleProcessView extends View {

    private float radius;//中心圆半径
    private float strokeWidth;//圆环进度条大小
    private float glowRadius;
    private int glowWidth = 500;
    private int startColor;//渐变开始颜色
    private int endColor;
    private int circleColor;//圆心颜色
    private int ringColor;//圆环颜色
    private int ringBgColor;//圆环背景色
    private Paint centerPaint;
    private Paint glowPaint;
    private int progress;//进度，以百分比做单位
    private int maxProgress = 100;
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private boolean animate = true;
    private float ringRadius;
    private Paint ringPaint;//圆环画笔
    private Paint ringBgPaint;//圆环背景画笔
    private int centerX, centerY;
    RectF oval;

    public FaceCircleProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取自定义的大小
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FaceCircleProcessView, 0, 0);

        // When the attributes are absent, the radius defaults to 80 and the stroke to 10.
        radius = ta.getDimension(R.styleable.FaceCircleProcessView_fcpv_radius, 80);
        strokeWidth = ta.getDimension(R.styleable.FaceCircleProcessView_fcpv_stroke_width, 10);
        circleColor = ta.getColor(R.styleable.FaceCircleProcessView_fcpv_circle_color, Color.WHITE);
        ringColor = ta.getColor(R.styleable.FaceCircleProcessView_fcpv_ring_color, Color.WHITE);
        ringBgColor = ta.getColor(R.styleable.FaceCircleProcessView_fcpv_ring_bg_color, Color.WHITE);
        startColor = ta.getColor(R.styleable.FaceCircleProcessView_fcpv_start_color, 0x330000FF);
        endColor = ta.getColor(R.styleable.FaceCircleProcessView_fcpv_end_color, 0x990000EE);
        // Puts the stroke's inner edge 10 outside the centre circle: the defaults give 80 + 5 + 10
        // = 95, with the inner edge at 90.
        ringRadius = radius + strokeWidth / 2 + 10;
        // glowWidth / 2 is integer division, so the defaults give 80 + 250 = 330. With the
        // 500-wide stroke centred there, the halo runs from exactly the centre circle's edge out
        // to 580.
        glowRadius = radius + glowWidth / 2;
        // The theme colour replaces whatever end colour the attributes supplied.
        endColor = Color.parseColor(UserBaseConfig.themeColor);
        // Center circle
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(circleColor);
        centerPaint.setStyle(Paint.Style.FILL);
        ringBgPaint = new Paint();
        ringBgPaint.setAntiAlias(true);
        ringBgPaint.setColor(ringBgColor);
        ringBgPaint.setStyle(Paint.Style.STROKE);
        ringBgPaint.setStrokeWidth(strokeWidth);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        oval = new RectF();

        // 光圈
        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(glowWidth);

    }

    /**
     * Layers are painted centre, halo, ring background, then progress, so the halo never covers
     * the ring drawn after it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        //圆心颜色
        canvas.drawCircle(centerX, centerY, radius, centerPaint);

        RectF ovalGlow = new RectF();
        ovalGlow.left = centerX - glowRadius;
        ovalGlow.top = centerY - glowRadius;
        ovalGlow.right = glowRadius * 2 + (centerX - glowRadius);
        ovalGlow.bottom = glowRadius * 2 + (centerY - glowRadius);
        canvas.drawArc(ovalGlow, 0, 360, false, glowPaint);

        RectF ovalRing = new RectF();
        ovalRing.left = centerX - ringRadius;
        ovalRing.top = centerY - ringRadius;
        ovalRing.right = ringRadius * 2 + (centerX - ringRadius);
        ovalRing.bottom = ringRadius * 2 + (centerY - ringRadius);
        //圆环背景颜色
        canvas.drawArc(ovalRing, 0, 360, false, ringBgPaint);
        //画渐变圈
        Matrix matrix = new Matrix();
        // Rotating the gradient 86 degrees puts its start colour just before the arc's 90-degree
        // start at the bottom. With no position array, the two colours spread evenly round the
        // full circle.
        matrix.setRotate(86, centerX, centerY);
        SweepGradient gradient = new SweepGradient(centerX, centerY, new int[]{startColor, endColor}, null);
        gradient.setLocalMatrix(matrix);
        ringPaint.setShader(gradient);
        oval.left = centerX - ringRadius;
        oval.top = centerY - ringRadius;
        oval.right = ringRadius * 2 + (centerX - ringRadius);
        oval.bottom = ringRadius * 2 + (centerY - ringRadius);
        // The sweep is progress over maxProgress times 360, in float. For example, 25 gives 90
        // degrees, a quarter ring from the bottom round to the left. Values of 100 or more draw a
        // full circle.
        canvas.drawArc(oval, 90, (float) progress / maxProgress * 360, false, ringPaint);
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
        postInvalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setCenterColor(String color) {
        setCenterColor(Color.parseColor(color));
    }

    /**
     * The value is stored as given, with no clamping, and used at the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

}
