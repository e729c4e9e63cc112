/*
 * A LinearLayout whose background is drawn by a RoundViewDelegate read from the same XML
 * attributes, giving rounded corners, a stroke and pressed colors. onMeasure can force a square
 * based on the larger current side. onLayout rebuilds the background after every layout pass, so a
 * half-height radius follows the view's real height.
 */
package com.garneren.business.widget.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    private RoundViewDelegate delegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delegate is created after super returns, and the delegate sets the view's background
        // itself.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the size from the previous layout. On the first pass width and height are 0, so the
        // parent's specs apply. Later, for example, 80×120 is remeasured as exactly 120×120.
        if (delegate.widthHeightEqual) {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                int max = Math.max(width, height);
                super.onMeasure(MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY));
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With radiusHalfHeight, half the current height goes through setCornerRadiusDp, which
        // also redraws. Otherwise the background is rebuilt with the radii it already holds.
        if (delegate.radiusHalfHeight) {
            delegate.setCornerRadiusDp(getHeight() / 2);
        } else {
            delegate.updateBackground();
        }
    }
}
