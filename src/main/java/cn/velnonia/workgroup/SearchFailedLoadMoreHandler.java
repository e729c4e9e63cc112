/*
 * Handler that ends the pull-to-refresh layout's load-more state with status 0 whenever any
 * message arrives; the message contents are not read.
 */
package cn.velnonia.workgroup;

import android.os.Handler;
import android.os.Message;

import cn.velnonia.custom.ui.PullToRefreshLayout;

class SearchFailedLoadMoreHandler extends Handler {
    final SearchActivity activity;
    final PullToRefreshLayout pullToRefreshLayout;

    SearchFailedLoadMoreHandler(SearchActivity activity, PullToRefreshLayout pullToRefreshLayout) {
        this.activity = activity;
        this.pullToRefreshLayout = pullToRefreshLayout;
    }

    @Override
    public void handleMessage(Message msg) {
        this.pullToRefreshLayout.loadmoreFinish(0);
    }
}
