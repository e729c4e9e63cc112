package com.ixlavik.intelligenceportal.components.taptwo;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Horizontal picture carousel: shows one adapter item at a time, moves on a horizontal swipe and,
 * once startAutoFlowTimer() ran, every few seconds, wrapping after the last item; the attached
 * CircleFlowIndicator marks the shown item.
 */
public class ViewFlow extends AdapterView<Adapter> {
    private static final long FLOW_INTERVAL = 4000;

    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private int sideBuffer = 3;
    private int current;
    private float downX;
    private boolean autoFlow;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable flowStep = new Runnable() {
        @Override
        public void run() {
            if (autoFlow && getViewsCount() > 1) {
                setSelection((current + 1) % getViewsCount());
                handler.postDelayed(this, FLOW_INTERVAL);
            }
        }
    };
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setSelection(Math.min(current, Math.max(getViewsCount() - 1, 0)));
        }
    };

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How many items the carousel cycles through (the callers pass the picture count). */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public int getViewsCount() {
        if (adapter == null) {
            return 0;
        }
        return Math.min(sideBuffer, adapter.getCount());
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        setSelection(0);
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
    }

    @Override
    public View getSelectedView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    @Override
    public void setSelection(int position) {
        current = position;
        View old = getSelectedView();
        removeAllViewsInLayout();
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            View child = adapter.getView(position, old, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, 0, params, true);
        }
        if (indicator != null) {
            indicator.onSwitched(getSelectedView(), position);
        }
        requestLayout();
        invalidate();
    }

    public void startAutoFlowTimer() {
        autoFlow = true;
        handler.removeCallbacks(flowStep);
        handler.postDelayed(flowStep, FLOW_INTERVAL);
    }

    public void stopAutoFlowTimer() {
        autoFlow = false;
        handler.removeCallbacks(flowStep);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSelection(current);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(flowStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getSelectedView();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getSelectedView();
        if (child != null) {
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                int count = getViewsCount();
                float dx = ev.getX() - downX;
                if (count > 1 && Math.abs(dx) > getWidth() / 8f) {
                    setSelection(((dx < 0 ? current + 1 : current - 1) + count) % count);
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
