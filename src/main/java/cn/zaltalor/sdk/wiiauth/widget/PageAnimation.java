package cn.zaltalor.sdk.wiiauth.widget;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.zaltalor.sdk.wiiauth.widget.anim.PageAnimationListener;

/** Slides the current page out upwards in 400 ms and tells its listener when it is gone. */
public class PageAnimation extends TranslateAnimation {
    private PageAnimationListener listener;

    public PageAnimation() {
        super(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        setDuration(400);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setListener(PageAnimationListener listener) {
        this.listener = listener;
    }
}
