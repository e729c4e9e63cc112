/*
 * Handler that ends the pull-to-refresh layout's refresh state with status 0 whenever any message
 * arrives, regardless of contents.
 */
package cn.velnonia.workgroup;

import android.os.Handler;
import android.os.Message;

import cn.velnonia.custom.ui.PullToRefreshLayout;

class SearchRefreshHandler extends Handler {
    final SearchActivity activity;
    final PullToRefreshLayout pullToRefreshLayout;

    SearchRefreshHandler(SearchActivity activity, PullToRefreshLayout pullToRefreshLayout) {
        this.activity = activity;
        this.pullToRefreshLayout = pullToRefreshLayout;
    }

    @Override
    public void handleMessage(Message msg) {
        // 千万别忘了告诉控件刷新完毕了哦！
        this.pullToRefreshLayout.refreshFinish(0);
    }
}
