package com.ixlavik.intelligenceportal.components.taptwo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlavik.intelligenceportal.R;

/**
 * Row of dots under a ViewFlow, one per item, the shown item's dot filled. Colours, radius and
 * spacing come from the CircleFlowIndicator attributes.
 */
public class CircleFlowIndicator extends View {
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 4f;
    private float spacing = 12f;
    private ViewFlow viewFlow;
    private int current;

    public CircleFlowIndicator(Context context) {
        super(context);
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x44FFFFFF);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, Color.WHITE));
        inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
        radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, radius);
        spacing = a.getDimension(R.styleable.CircleFlowIndicator_circleSpacing, radius * 3);
        a.recycle();
    }

    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        requestLayout();
        invalidate();
    }

    /** Called by the ViewFlow each time it shows another item. */
    public void onSwitched(View view, int position) {
        current = position;
        invalidate();
    }


    private int count() {
        return viewFlow != null ? viewFlow.getViewsCount() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        float start = (getWidth() - (count - 1) * spacing) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * spacing, getPaddingTop() + radius, radius,
                    i == current ? activePaint : inactivePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * (spacing - 2 * radius) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
