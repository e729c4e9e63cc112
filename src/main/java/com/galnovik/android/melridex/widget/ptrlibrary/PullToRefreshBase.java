package com.galnovik.android.melridex.widget.ptrlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list that reloads when pulled down from its top: the pull moves through the states and,
 * released far enough, calls the refresh listener until {@link #onRefreshComplete()}. The
 * header row of the list shows the state and the last-updated label.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The header's texts. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);

        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    private final T refreshableView;
    protected final TextView headerView;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullEventListener<T> onPullEventListener;
    private CharSequence pullLabel = "\u4e0b\u62c9\u5237\u65b0";
    private CharSequence releaseLabel = "\u677e\u5f00\u5237\u65b0";
    private CharSequence refreshingLabel = "\u6b63\u5728\u5237\u65b0\u2026";
    private CharSequence lastUpdated = "";
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new TextView(context);
        headerView.setPadding(0, 8, 0, 8);
        headerView.setGravity(android.view.Gravity.CENTER);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateHeader();
    }

    /** Makes the view the user scrolls; the header row goes into it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row from the top. */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        updateHeader();
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        this.onPullEventListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdated = label == null ? "" : label;
                updateHeader();
            }

            public void setPullLabel(CharSequence label) {
                pullLabel = label;
                updateHeader();
            }

            public void setRefreshingLabel(CharSequence label) {
                refreshingLabel = label;
                updateHeader();
            }

            public void setReleaseLabel(CharSequence label) {
                releaseLabel = label;
                updateHeader();
            }
        };
    }

    /** Starts a refresh as if the user had pulled. */
    public void setRefreshing() {
        setState(State.MANUAL_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Ends the refresh the listener was doing. */
    public void onRefreshComplete() {
        setState(State.RESET);
    }

    private void setState(State newState) {
        state = newState;
        updateHeader();
        if (onPullEventListener != null && newState != State.RESET) {
            onPullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
        }
    }

    private void updateHeader() {
        if (mode == null || !mode.canPullDown()) {
            headerView.setVisibility(GONE);
            return;
        }
        headerView.setVisibility(state == State.RESET ? GONE : VISIBLE);
        CharSequence text = state == State.RELEASE_TO_REFRESH ? releaseLabel
                : isRefreshing() ? refreshingLabel : pullLabel;
        headerView.setText(lastUpdated.length() == 0 ? text : text + "\n" + lastUpdated);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mode.canPullDown() || isRefreshing()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && isReadyForPullStart()) {
                    dragging = true;
                    setState(State.PULL_TO_REFRESH);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                State next = ev.getY() - downY > getHeight() / 6f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (next != state) {
                    setState(next);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return true;
        }
    }
}
