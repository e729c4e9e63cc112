/*
 * Draws a horizontal row of small circles, one per position, painting each with the active paint
 * unless its entry in the states array is the string "0". The radius, spacing, and the colours and
 * styles of both paints come from styled attributes, or from defaults when the plain constructor
 * is used. setComplete swaps in a new states array and redraws. onMeasure sizes the view for the
 * same number of circles that onDraw paints: the attached ViewFlow's view count when one is set,
 * and three otherwise.
 */
package com.ixlavik.intelligenceportal.utils.gird;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.components.taptwo.ViewFlow;

public class CircleView extends View {

    private float radius = 4.0f;
    /**
     * Centre-to-centre distance of three radii, so the default radius 4 gives 12: an 8-pixel
     * diameter plus a 4-pixel gap.
     */
    private float spacing = radius * 2 + radius;
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow viewFlow;
    private String[] states;

    public CircleView(Context context) {
        super(context);
        setupPaints(Color.WHITE, Color.WHITE, 1, 0);

        // Three "0" entries leave every circle inactive until setComplete is called; onDraw
        // indexes this array by circle position, so it needs at least as many entries as circles
        // drawn.
        this.states = new String[]{"0", "0", "0"};
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.states = new String[]{"0", "0", "0"};
        // Attributes are read by index, and each call's second argument is the value used when
        // that attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        int fillColor = a.getInt(2, 1);
        int fillColorId = a.getColor(0, Color.WHITE);
        int strokeColor = a.getInt(7, 0);
        int strokeColorId = a.getColor(6, 1157627903);
        radius = a.getDimension(8, 8f);
        // The spacing default is recomputed from the attribute radius, so radius 8 with no spacing
        // attribute gives 24.
        spacing = a.getDimension(4, radius * 2 + radius);
        a.recycle();

        setupPaints(fillColorId, strokeColorId, fillColor, strokeColor);
    }

    /**
     * The inactive paint fills only when the fourth argument is exactly 1 and strokes otherwise;
     * the active paint fills whenever the third argument is non-zero. The plain constructor passes
     * 1 and 0, giving a filled active circle and a stroked inactive one, both white.
     */
    private void setupPaints(int fillColor, int strokeColor, int fillColor2, int strokeColor2) {
        if (strokeColor2 != 1) {
            inactivePaint.setStyle(Paint.Style.STROKE);
        } else {
            inactivePaint.setStyle(Paint.Style.FILL);
        }
        inactivePaint.setColor(strokeColor);

        if (fillColor2 != 0) {
            activePaint.setStyle(Paint.Style.FILL);
        } else {
            activePaint.setStyle(Paint.Style.STROKE);
        }
        activePaint.setColor(fillColor);
    }

    public void setComplete(String[] states) {
        this.states = states;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = viewFlow != null ? viewFlow.getViewsCount() : 3;
        int paddingLeft = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            Paint paint = "0".equals(states[i]) ? inactivePaint : activePaint;
            // Centre x is left padding + radius + i × spacing; with padding 0, radius 4 and
            // spacing 12, circle 2 sits at 28. Centre y is top padding + radius, so every circle's
            // top edge touches the padding.
            canvas.drawCircle(paddingLeft + radius + (i * spacing) + 0, getPaddingTop() + radius, radius, paint);
        }
    }

    /**
     * Only redraws; the states array is left as it is.
     */
    public void setResetView() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            int count = viewFlow != null ? viewFlow.getViewsCount() : 3;
            // Example with 3 circles, radius 4, spacing 12 and no padding: the gap is 4, and the
            // width is 24 + 8 + 1 = 33. The extra 1 offsets the truncation of the int cast.
            float spacerWidth = spacing - (radius * 2);
            widthSize = (int) (getPaddingLeft() + getPaddingRight() +
                    (count * 2 * radius) + ((count - 1) * spacerWidth) + 0 + 1);

            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(widthSize, MeasureSpec.getSize(widthMeasureSpec));
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY) {
            // Height is the padding plus one diameter plus 1. AT_MOST clamps this to the parent's
            // limit, and EXACTLY keeps the given size untouched.
            heightSize = (int) (getPaddingTop() + getPaddingBottom() + (2 * radius) + 1);

            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(heightSize, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Recolours the circles whose state is not "0", then redraws.
     */
    public void setFillColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    /**
     * Recolours the circles whose state is "0", then redraws.
     */
    public void setStrokeColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }
}
