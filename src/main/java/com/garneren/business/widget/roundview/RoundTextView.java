/*
 * A TextView that draws its background and pressed text color through a RoundViewDelegate built
 * from its XML attributes. onMeasure can make the view square using the larger side from its last
 * layout. onLayout refreshes the background on every pass, so a radius tied to half the height
 * follows size changes.
 */
package com.garneren.business.widget.roundview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RoundTextView extends AppCompatTextView {

    private RoundViewDelegate delegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate reads the same AttributeSet. defStyleAttr is used only by the superclass,
        // not by the delegate.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The square case needs a prior layout: with a width or height of 0, for example on the
        // first pass, normal measuring applies. A 60×40 view becomes exactly 60×60.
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
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // setCornerRadiusDp converts half the height and redraws; the else branch only redraws
        // with the current radii.
        if (delegate.radiusHalfHeight) {
            delegate.setCornerRadiusDp(getHeight() / 2);
        } else {
            delegate.updateBackground();
        }
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }
}
