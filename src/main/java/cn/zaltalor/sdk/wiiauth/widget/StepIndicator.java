package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/** One numbered mark per page of a ViewPager; the marks up to the current page are lit. */
public class StepIndicator extends LinearLayout {
    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setupWithViewPager(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView mark = new TextView(getContext());
            mark.setText(String.valueOf(i + 1));
            mark.setGravity(Gravity.CENTER);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            addView(mark, lp);
        }
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView mark = (TextView) getChildAt(i);
            mark.setTextColor(getResources().getColor(i <= position ? R.color.wa_blue : R.color.wa_gray));
            mark.setSelected(i == position);
        }
    }
}
