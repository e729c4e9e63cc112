package cn.velnonia.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Opens or folds a panel (the group notices over the chat) with a height animation to the given
 * height in dp; the toggle text says what a tap does next.
 */
public class HiddenAnimUtils {

    private final View hideView;
    private final View toggle;
    private final int height;

    private HiddenAnimUtils(Context context, View hideView, View toggle, int heightDp) {
        this.hideView = hideView;
        this.toggle = toggle;
        this.height = (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static HiddenAnimUtils newInstance(Context context, View hideView, View toggle, int heightDp) {
        return new HiddenAnimUtils(context, hideView, toggle, heightDp);
    }

    public void toggle() {
        final boolean open = hideView.getVisibility() != View.VISIBLE;
        if (open) {
            hideView.setVisibility(View.VISIBLE);
        }
        ValueAnimator animator = open ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(hideView.getHeight(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ViewGroup.LayoutParams lp = hideView.getLayoutParams();
                lp.height = (Integer) a.getAnimatedValue();
                hideView.setLayoutParams(lp);
                if (!open && lp.height == 0) {
                    hideView.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
        if (toggle instanceof TextView) {
            ((TextView) toggle).setText(open ? "收起" : "展开");
        }
    }
}
