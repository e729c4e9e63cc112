package cn.velnonia.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swipe back: a drag from the chosen edge (setSwipeEdge: 1 left, 2 right) across a third of the
 * screen closes the activity. The host calls onActivityCreate in onCreate and onPostCreate in
 * onPostCreate.
 */
public class SwipeHelper {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;

    private final Activity activity;
    private int edge = EDGE_LEFT;
    private float downX = -1;

    public SwipeHelper(Activity activity) {
        this.activity = activity;
    }

    public void setSwipeEdge(int edge) {
        this.edge = edge;
    }

    public void onActivityCreate() {
        activity.getWindow().getDecorView().setBackgroundColor(0xFFFFFFFF);
    }

    public void onPostCreate() {
        View content = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        if (content == null) {
            return;
        }
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int width = v.getWidth();
                float margin = width / 20f;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        boolean atEdge = edge == EDGE_LEFT ? event.getX() < margin : event.getX() > width - margin;
                        downX = atEdge ? event.getX() : -1;
                        return atEdge;
                    case MotionEvent.ACTION_UP:
                        if (downX >= 0 && Math.abs(event.getX() - downX) > width / 3f) {
                            activity.finish();
                        }
                        downX = -1;
                        return true;
                    default:
                        return downX >= 0;
                }
            }
        });
    }
}
