package com.galnovik.android.melridex.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galnovik.android.melridex.R;

/**
 * A list whose rows open to the side: a row has a front view (R.id.lw_list_item_cloud_front)
 * over a back view with its buttons (R.id.lw_list_item_cloud_back). Swiping a row to the left
 * (swipe mode other than 0) or a long press (when set) slides the front away; scrolling or
 * {@link #closeOpenedItems()} closes it.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    private int swipeMode = SWIPE_MODE_LEFT;
    private boolean openOnLongPress;
    private long animationTime = 200;
    private BaseSwipeListViewListener listener;
    private View openedFront;
    private int openedPosition = -1;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (openOnLongPress && swipeMode != SWIPE_MODE_NONE) {
                    openRow(view, position);
                    return true;
                }
                return false;
            }
        });
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
        if (swipeMode == SWIPE_MODE_NONE) {
            closeOpenedItems();
        }
    }

    public int getSwipeMode() {
        return swipeMode;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /** Closes the opened row on scrolling. */
    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    public void closeOpenedItems() {
        if (openedFront != null) {
            openedFront.animate().translationX(0).setDuration(animationTime);
            if (listener != null) {
                listener.onClosed(openedPosition, false);
            }
        }
        openedFront = null;
        openedPosition = -1;
    }

    /** A row is being reused for a position: it starts closed. */
    public void recycle(View convertView, int position) {
        View front = convertView.findViewById(R.id.lw_list_item_cloud_front);
        if (front != null && front != openedFront) {
            front.setTranslationX(0);
        }
    }

    private void openRow(View row, int position) {
        View front = row.findViewById(R.id.lw_list_item_cloud_front);
        View back = row.findViewById(R.id.lw_list_item_cloud_back);
        if (front == null || back == null || back.getVisibility() != VISIBLE) {
            return;
        }
        closeOpenedItems();
        int width = back.getWidth() > 0 ? back.getWidth() : row.getWidth() / 2;
        front.animate().translationX(-width).setDuration(animationTime);
        openedFront = front;
        openedPosition = position;
        if (listener != null) {
            listener.onOpened(position, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeMode != SWIPE_MODE_NONE) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    downPosition = pointToPosition((int) downX, (int) downY);
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    if (downPosition != INVALID_POSITION && -dx > touchSlop * 3
                            && Math.abs(ev.getY() - downY) < touchSlop) {
                        View row = getChildAt(downPosition - getFirstVisiblePosition());
                        if (row != null) {
                            openRow(row, downPosition);
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
