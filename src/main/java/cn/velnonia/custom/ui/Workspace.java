package cn.velnonia.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Screens side by side, one shown at a time; a horizontal swipe moves to the next or previous
 * screen, and the FlowIndicator hears of each change.
 */
public class Workspace extends FrameLayout {

    private int currentScreen;
    private float downX;
    private FlowIndicator indicator;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setWorkspace(this);
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(int screen) {
        if (screen < 0 || screen >= getChildCount()) {
            return;
        }
        currentScreen = screen;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == screen ? View.VISIBLE : View.GONE);
        }
        if (indicator != null) {
            indicator.onScreenChanged(getChildAt(screen), screen);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentScreen(currentScreen + (dx < 0 ? 1 : -1));
                downX = ev.getX();
            }
        }
        return true;
    }
}
