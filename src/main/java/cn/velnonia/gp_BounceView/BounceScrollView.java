package cn.velnonia.gp_BounceView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the group admin screen: a ScrollView whose content may be pulled a little past
 * either end and springs back.
 */
public class BounceScrollView extends ScrollView {

    private static final int MAX_OVERSCROLL_DP = 60;

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int max = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? max : 0, isTouchEvent);
    }
}
