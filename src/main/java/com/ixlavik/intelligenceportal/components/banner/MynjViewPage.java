/*
 * A ViewPager that reports page clicks by position to one registered listener. The banner
 * adapter's page click handler calls performItemClick, which forwards to the listener if one is
 * set. Errors while restoring saved state are swallowed, and a static helper redraws the page
 * indicator dots.
 */
package com.ixlavik.intelligenceportal.components.banner;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlavik.intelligenceportal.R;

public class MynjViewPage extends ViewPager {
    private MynjViewPage.OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int postion);
    }

    public MynjViewPage(Context context) {
        super(context);
    }

    public MynjViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        try {
            // An exception while restoring saved state is ignored, so the pager keeps its default
            // state instead of crashing.
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Called from the adapter with the clicked page's index; without a listener the click is
     * dropped.
     */
    public void performItemClick(int postion) {
        new StringBuilder("-------MynjViewPage-----performItemClick----").append(this.listener);
        if(this.listener != null) {
            this.listener.onClick(postion);
        }
    }

    public void setOnItemClickListener(MynjViewPage.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the indicator row from scratch with one dot per page, the dot at position using the
     * selected shape; a position outside 0 to size-1 leaves every dot unselected, and size 0
     * leaves the row empty.
     */
    public static void showLinearDot(LinearLayout ly, int size, int position) {
        ly.removeAllViews();

        for(int i = 0; i < size; ++i) {
            ImageView view = new ImageView(ly.getContext());
            if(position == i) {
                view.setBackgroundResource(R.drawable.shape_bannor_icon_selected);
            } else {
                view.setBackgroundResource(R.drawable.shape_bannor_icon_unselected);
            }

            // -2 is WRAP_CONTENT for both dimensions; the same margin on the left and right spaces
            // the dots evenly.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.setMargins(ly.getContext().getResources().getDimensionPixelSize(R.dimen.mynj_banner_icon_margin), 0, ly.getContext().getResources().getDimensionPixelSize(R.dimen.mynj_banner_icon_margin), 0);
            ly.addView(view, layoutParams);
        }

    }
}
