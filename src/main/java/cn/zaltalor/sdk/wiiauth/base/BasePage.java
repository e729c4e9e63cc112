package cn.zaltalor.sdk.wiiauth.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** One page of a BasePageActivity: inflates getInflateView() into itself, then initViews(). */
public abstract class BasePage extends FrameLayout {
    public BasePage(Context context) {
        this(context, null);
    }

    public BasePage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getInflateView(), this, true);
        initViews();
    }

    public abstract int getInflateView();

    public void initViews() {
    }
}
