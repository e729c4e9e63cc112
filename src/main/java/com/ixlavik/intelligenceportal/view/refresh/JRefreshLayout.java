package com.ixlavik.intelligenceportal.view.refresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around one content view: pulled down (while the content is at its top) past the
 * header's refreshHeight and let go, it refreshes (header and listener told) until refreshComplete,
 * which shows the result for the header's retention time and puts the content back.
 */
public class JRefreshLayout extends FrameLayout {

    public interface JRefreshListener {
        void onRefresh();
    }

    /** Pull stages passed to the header's onScroll. */
    public static final int STATE_PULL = 1;
    public static final int STATE_REFRESHING = 2;

    private final int touchSlop;
    private final Handler main = new Handler(Looper.getMainLooper());
    private View headerView;
    private RefreshHeader header;
    private JRefreshListener listener;
    private boolean refreshEnable = true;
    private boolean refreshing;
    private boolean dragged;
    private float downY;
    private int offset;

    public JRefreshLayout(Context context) {
        this(context, null);
    }

    public JRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHeaderView(new ClassicalHeader(context));
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        header = (RefreshHeader) view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setJRefreshListener(JRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** True while a finger pulls the content down. */
    public boolean isDragged() {
        return dragged;
    }

    /** The refresh is over: the header shows the result, then the content goes back up. */
    public void refreshComplete(boolean success) {
        if (!refreshing) {
            return;
        }
        header.onComplete(this, success);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                moveTo(0);
                header.onReset(JRefreshLayout.this);
            }
        }, success ? header.succeedRetention() : header.failingRetention());
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPull() {
        View content = content();
        return isEnabled() && refreshEnable && !refreshing && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            header.onPrepare(this);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
            dragged = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull() && !dragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            dragged = true;
            moveTo((int) Math.max(0, Math.min(header.maxOffsetHeight(), (ev.getY() - downY) / 2)));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragged = false;
            if (offset >= header.refreshHeight() && header.refreshHeight() > 0) {
                refreshing = true;
                moveTo(header.refreshHeight());
                header.onRefresh(this);
                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                moveTo(0);
                header.onReset(this);
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }

    private void moveTo(int y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        headerView.setTranslationY(y - headerView.getHeight());
        int height = header.refreshHeight();
        header.onScroll(this, refreshing ? STATE_REFRESHING : STATE_PULL, height > 0 ? (float) y / height : 0, refreshing);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        headerView.setTranslationY(offset - headerView.getHeight());
    }
}
