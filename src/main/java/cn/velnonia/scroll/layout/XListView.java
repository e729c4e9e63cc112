package cn.velnonia.scroll.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top and loads more when scrolled to its end (or
 * its footer is tapped); the listener is told, and stopRefresh / stopLoadMore end each request.
 * Its refresh header is row 0, so the callers' item positions are one above their data's index.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;
    private TextView footer;
    private TextView header;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("正在刷新...");
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
        footer = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setText("点击加载更多");
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        if (getFooterViewsCount() == 0) {
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("点击加载更多");
    }

    private void loadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                if (pullRefresh && !refreshing && listener != null && getFirstVisiblePosition() == 0
                        && pulled > 60 * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
