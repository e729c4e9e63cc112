/*
 * Handler that, whatever message it receives, ends the load-more state of the given
 * PullToRefreshLayout by calling loadmoreFinish(0). The message contents and the stored activity
 * are not read.
 */
package cn.velnonia.workgroup;

import android.os.Handler;
import android.os.Message;

import cn.velnonia.custom.ui.PullToRefreshLayout;

class LoadMoreHandler extends Handler {
    final FriendCircleActivity activity;
    final PullToRefreshLayout pullToRefreshLayout;
    LoadMoreHandler(FriendCircleActivity activity,PullToRefreshLayout pullToRefreshLayout) {
        super();
        this.activity = activity;
        this.pullToRefreshLayout = pullToRefreshLayout;
    }

    @Override
    public void handleMessage(Message msg) {
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
