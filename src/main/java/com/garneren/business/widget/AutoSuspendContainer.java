/*
 * Lays out exactly two children, a list and a bottom view. When the list is short, the bottom view
 * sits 30dp below it. When the list, that gap and the bottom view together would fill the
 * container, the bottom view is pinned to the container's bottom and the list is cut off 30dp
 * above it.
 */
package com.garneren.business.widget;

import com.garneren.lib.base.util.DensityUtils;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 当内容高度超过容器高度时，底部的按钮悬浮在底部
 */
public class AutoSuspendContainer extends FrameLayout {
    private View bottomChild;
    private View listChild;

    public AutoSuspendContainer(@NonNull Context context) {
        super(context);
    }

    public AutoSuspendContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSuspendContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are fixed at inflation, so the layout must declare exactly two; views added
        // later are never placed by onLayout.
        if (getChildCount() != 2) {
            throw new RuntimeException("this container only use in one list and one butter child");
        }
        listChild = getChildAt(0);
        bottomChild = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childWidth = listChild.getMeasuredWidth();
        int childHeight = listChild.getMeasuredHeight();
        int bottomMeasuredWidth = bottomChild.getMeasuredWidth();
        int bottomMeasuredHeight = bottomChild.getMeasuredHeight();
        // Take 30dp as 90px, a bottom view 100px tall and a container 1000px tall. A 900px list
        // gives 1090 >= 1000, so the list ends at 810 and the bottom view fills 900 to 1000. A
        // 500px list ends at top padding + 500, with the bottom view from +590 to +690.
        if (childHeight + bottomMeasuredHeight + DensityUtils.dpToPx(30.0F) >= getMeasuredHeight()) {
            listChild.layout(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    getMeasuredHeight() - bottomMeasuredHeight - DensityUtils.dpToPx(30.0F));
            bottomChild.layout(getPaddingLeft(), getMeasuredHeight() - bottomMeasuredHeight,
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight());
        } else {
            listChild.layout(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    getPaddingTop() + childHeight);
            bottomChild.layout(getPaddingLeft(), getPaddingTop() + DensityUtils.dpToPx(30.0F) + childHeight,
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                    getPaddingTop() + DensityUtils.dpToPx(30.0F) + childHeight + bottomMeasuredHeight);
        }
    }
}
