package cn.velnonia.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A page that asks for a refresh when pulled down from its top and for more when pulled up from
 * its bottom; refreshFinish and loadmoreFinish (0 success) end the request.
 */
public class PullToRefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout layout);

        void onLoadMore(PullToRefreshLayout layout);
    }

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final int slop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
                boolean atBottom = getChildCount() == 0 || !getChildAt(getChildCount() - 1).canScrollVertically(1);
                if (dy > slop && atTop && !refreshing && listener != null) {
                    refreshing = true;
                    listener.onRefresh(this);
                } else if (-dy > slop && atBottom && !loading && listener != null) {
                    loading = true;
                    listener.onLoadMore(this);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void refreshFinish(int refreshResult) {
        refreshing = false;
    }

    public void loadmoreFinish(int refreshResult) {
        loading = false;
    }
}
