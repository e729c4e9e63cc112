/*
 * Contract between JPageRefreshLayout and its header or footer views. It covers size queries that
 * bound the drag, retention values for showing a result, callbacks for each refresh phase, and a
 * finished flag.
 */
package com.ixlavik.intelligenceportal.view.refresh.page;

public interface RefreshPageListener {
    
    int refreshHeight();
    
    int maxOffsetHeight();
    
    long succeedRetention();
    
    long failingRetention();
    
    void onReset(JPageRefreshLayout view);
    
    void onPrepare(JPageRefreshLayout view);
    
    void onRefresh(JPageRefreshLayout view);
    
    void onComplete(JPageRefreshLayout view, boolean isSucceed);
    
    void onScroll(JPageRefreshLayout view, int scrollY, float percent, boolean autoRefresh);
    
    void setFinised(boolean finished);
    
    boolean isFinished();
}
