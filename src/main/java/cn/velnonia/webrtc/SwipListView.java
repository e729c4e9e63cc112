/*
 * ListView that lets a row slide left to reveal its right-hand panel, as built by SwipAdapter, and
 * caps the top and bottom overscroll distance. onInterceptTouchEvent records the down point and
 * the touched row. onTouchEvent decides whether the gesture is horizontal, drags the row with
 * scrollTo, and on release opens or closes it. showRight and hiddenRight post a message to a
 * MoveHandler, which animates the scroll in 10 ms steps. mIsShown and the previous and current row
 * views are shared across these calls so an open row is closed before another is used.
 */
package cn.velnonia.webrtc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 
 * Class: SwipListView <br/>
 * Description: listView侧滑删除 实现了Android中ListView上item左右滑动删除的功能
 * 
 */
public class SwipListView extends ListView {
    private float mFirstX;
    private float mFirstY;
    /**
     * Three states: null means the direction of the current gesture is not decided yet, true means
     * horizontal, false means vertical. Reset on each ACTION_DOWN.
     */
    private Boolean mIsHorizontal;

    private View mPreItemView;
    private View mCurrentItemView;
    private boolean mIsShown = false;
    /**
     * Width of the right panel, measured lazily from the first row touched. It stays 0 until then,
     * so swipes do nothing before the first down event on a row.
     */
    private int mRightViewWidth = 0;

    /**
     * Animation length; with the 10 ms step below, a slide takes about ten steps.
     */
    private final int mDuration = 100;
    private final int mDurationStep = 10;
    private int mMaxYOverscrollDistance;
    private Context mContext;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 40; // 弹性滑动的最大距离
    private boolean mIsDebug = false;

    public SwipListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public SwipListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    public SwipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    private void initBounceListView() {
        // 需要根据分辨率来算出Y轴的最大滑动距离
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;
        // Converts the 40 dp cap to pixels. For example, density 2.0 gives 80 px.
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // 这里是用于控制顶部下拉最大距离和底部上拉最大距离的，第八个参数替换为mMaxYOverscrollDistance
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxYOverscrollDistance, isTouchEvent);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {

            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHorizontal = null;
                log("onInterceptTouchEvent" + "============ACTION_DOWN");
                mFirstX = x;
                mFirstY = y;
                // pointToPosition returns a negative value when the touch is not on a row, so the
                // row views are left unchanged in that case.
                int motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
                if (motionPosition >= 0) {
                    // Converts the adapter position to a child index, because getChildAt only
                    // counts visible children.
                    View currentItemView = getChildAt(motionPosition - getFirstVisiblePosition());
                    // Keeps the previously touched row so a panel left open there can be closed
                    // later.
                    mPreItemView = mCurrentItemView;
                    mCurrentItemView = currentItemView;

                    if (0 == mRightViewWidth) {
                        if (mCurrentItemView instanceof LinearLayout) {
                            ViewGroup vg = (ViewGroup) mCurrentItemView;
                            // Assumes the SwipAdapter row shape, where child 1 is the right panel.
                            // Measured once; the value is reused for all rows.
                            mRightViewWidth = vg.getChildAt(1).getWidth();
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                // Once the finger has moved at least 5 px on both axes, the list takes over the
                // gesture so onTouchEvent gets the following moves instead of the row's children.
                if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                log("onInterceptTouchEvent" + "============ACTION_UP");
                if (mIsShown) {
                    // With a panel open, a release on another row or on the left part of the same
                    // row closes the open panel.
                    if (mPreItemView != mCurrentItemView || isHitCurItemLeft(x)) {
                        hiddenRight(mPreItemView);
                        break;
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断当前点击位置是否在item的左边
     * 
     * @param x
     *            - x坐标
     * @return 是否击中item的左边
     */
    private boolean isHitCurItemLeft(float x) {
        // For example, list width 1080 and panel width 240 count any x below 840 as the left part.
        return x < (this.getWidth() - mRightViewWidth);
    }

    /**
     * 根据手势的滚动距离来判断是横向滚动还是竖向滚动
     * 
     * @param dx
     *            - 横向位移
     * @param dy
     *            - 纵向位移
     * @return 是否判断出横向或纵向
     */
    private boolean judgeScrollDirection(float dx, float dy) {
        boolean catchIt = false;
        // A direction is chosen only after 30 px of travel with that axis at least twice the
        // other. For example, dx=40, dy=15 is horizontal. dx=40, dy=25 stays undecided because
        // 25×2 exceeds 40.
        if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy) * 2) {
            catchIt = true;
            mIsHorizontal = true;
        } else if (Math.abs(dy) > 30 && Math.abs(dy) > Math.abs(dx) * 2) {
            catchIt = true;
            mIsHorizontal = false;
        }

        return catchIt;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {

            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                log("============ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                if (null == mIsHorizontal) {
                    // While still undecided, the move falls through to the normal ListView
                    // handling.
                    if (!judgeScrollDirection(dx, dy)) {
                        break;
                    }
                }

                if (mIsHorizontal) {
                    if (mIsShown && mPreItemView != mCurrentItemView) {
                        hiddenRight(mPreItemView);
                    }

                    // When dragging the row that is already open, the drag is offset by the panel
                    // width so it continues from the open position. For example, width 200 and a
                    // 50 px drag right give dx=-150, so the row scrolls to 150.
                    if (mIsShown && mPreItemView == mCurrentItemView) {
                        dx = dx - mRightViewWidth;
                        log("======dx " + dx);

                    }

                    // Scrolls only while the offset is strictly between closed and fully open, so
                    // the row never moves right of its rest position or past the panel.
                    if (dx < 0 && dx > -mRightViewWidth) {
                        mCurrentItemView.scrollTo((int) -dx, 0);
                    }
                    // Consuming horizontal moves keeps the list itself from scrolling vertically
                    // during a swipe.
                    return true;
                } else if (mIsShown) {
                    hiddenRight(mPreItemView);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                log("============ACTION_UP");
                clearPressedState(); // 清除mCurrentItemView的按下状态
                // Closes the earlier open panel unless this was a horizontal swipe on that same
                // row, which the code below settles instead.
                if (mIsShown && !(mPreItemView == mCurrentItemView && null != mIsHorizontal && mIsHorizontal)) {
                    hiddenRight(mPreItemView);
                }

                if (null != mIsHorizontal && mIsHorizontal) {
                    // Opens when the finger ended more than half the panel width left of where it
                    // went down. For example, width 200 needs more than 100 px; otherwise the row
                    // springs back.
                    if (mFirstX - x > mRightViewWidth / 2) {
                        showRight(mCurrentItemView);
                    } else {
                        hiddenRight(mCurrentItemView);
                    }
                    return true;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 点击ListVie，必须执行这里，否则mCurrentItemView会有item的点击样式
     */
    private void clearPressedState() {
        try {

            // 首先，设置mCurrentItemView背景
            mCurrentItemView.setPressed(false);
            // 接着，重置listview的pressed状态
            setPressed(false);
            // 最后，刷新绘制状态
            refreshDrawableState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示右边布局
     * 
     * @param view
     *            - 要显示的View
     */
    private void showRight(View view) {
        // The message carries the view, its current scroll x as the start and the panel width as
        // the target. mIsShown turns true at once, before the animation ends.
        MoveHandler moveHandler = new MoveHandler();
        Message tMessage = moveHandler.obtainMessage();
        // 弹出
        tMessage.obj = view;
        tMessage.arg1 = view.getScrollX();
        tMessage.arg2 = mRightViewWidth;
        tMessage.sendToTarget();
        mIsShown = true;
    }

    /**
     * 隐藏右边布局
     * 
     * @param view
     *            - 要隐藏的View
     */
    private void hiddenRight(View view) {
        // Nothing to close before any row has been touched.
        if (null == mCurrentItemView) {
            return;
        }

        MoveHandler moveHandler = new MoveHandler();
        Message tMessage = moveHandler.obtainMessage();
        // 弹回
        tMessage.obj = view;
        tMessage.arg1 = view.getScrollX();
        tMessage.arg2 = 0;
        tMessage.sendToTarget();
        mIsShown = false;
    }

    class MoveHandler extends Handler {
        /**
         * Per-step scroll distance. A value of 0 means no animation is in progress and the next
         * message starts a new one.
         */
        int stepX = 0;
        private boolean mIsInAnimation = false;

        View view;
        int fromX;
        int toX;

        private void animatioOver() {
            mIsInAnimation = false;
            stepX = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a first message sets up a run; the delayed empty messages sent below reach here
            // with stepX non-zero and just advance one step. A new request that arrives while a
            // run is set up but stepX is still 0 is ignored.
            if (stepX == 0) {
                if (mIsInAnimation) {
                    return;
                }
                mIsInAnimation = true;
                view = (View) msg.obj;
                fromX = msg.arg1;
                toX = msg.arg2;
                int dx = toX - fromX;
                // 每隔mDurationStep毫秒移动一次
                stepX = (int) (dx * mDurationStep * 1.0 / mDuration);

                if (stepX < 0 && stepX >= 0) {
                    stepX = -1;
                } else if (stepX > 0 && stepX <= 0) {
                    stepX = 1;
                }

                // Under 10 px the step would truncate to 0 and never reach the target, so the view
                // jumps straight there.
                if (Math.abs(toX - fromX) < 10) {
                    // 当每次移动的距离太小，就直接移动了
                    view.scrollTo(toX, 0);
                    animatioOver();
                    return;
                }
            }

            boolean isLastStep = false;
            fromX += stepX;
            // On overshoot the position is clamped to toX, and this becomes the last step.
            if (stepX > 0 && fromX > toX || stepX < 0 && fromX < toX) {
                isLastStep = true;
            }

            if (isLastStep) {
                fromX = toX;
            }

            view.scrollTo(fromX, 0);
            invalidate();

            if (!isLastStep) {
                // Schedules the next step on this handler after 10 ms; the empty message reuses
                // the view and targets stored in the fields.
                this.sendEmptyMessageDelayed(0, mDurationStep);
            } else {
                animatioOver();
            }
        }
    }

    private void log(String str) {
        if (mIsDebug) {
            System.out.println(str);
        }
    }
}
