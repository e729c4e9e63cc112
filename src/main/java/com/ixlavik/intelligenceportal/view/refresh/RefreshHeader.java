package com.ixlavik.intelligenceportal.view.refresh;

/** The header a JRefreshLayout pulls down: its sizes, how long results stay, and the pull's stages. */
public interface RefreshHeader {

    /** How far (px) the header must be pulled to refresh. */
    int refreshHeight();

    /** How far (px) it can be pulled at most. */
    int maxOffsetHeight();

    long failingRetention();

    long succeedRetention();

    void onReset(JRefreshLayout layout);

    void onPrepare(JRefreshLayout layout);

    void onRefresh(JRefreshLayout layout);

    void onComplete(JRefreshLayout layout, boolean isSuccess);

    /** {@code offset}: the pull as a share of refreshHeight (1 = far enough to refresh). */
    void onScroll(JRefreshLayout layout, int state, float offset, boolean isRefreshing);
}
