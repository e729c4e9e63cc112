package cn.velnonia.custom.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture that two fingers zoom (between its fitted size and four times it) and one finger drags
 * while zoomed, kept within the screen size the page sets; a tap stays a click.
 */
public class DragImageView extends ImageView {

    private Activity mActivity;
    private int screenW;
    private int screenH;
    private float scale = 1f;
    private float startDistance;
    private float startScale;
    private float lastX;
    private float lastY;
    private boolean moved;

    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setScreen_W(int screenW) {
        this.screenW = screenW;
    }

    public void setScreen_H(int screenH) {
        this.screenH = screenH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = scale;
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    scale = Math.max(1f, Math.min(4f, startScale * distance(event) / startDistance));
                    setScaleX(scale);
                    setScaleY(scale);
                    bound();
                } else if (scale > 1f && !Float.isNaN(lastX)) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    bound();
                    moved = true;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_UP:
                startDistance = 0;
                if (!moved) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps the zoomed picture covering the screen: it moves at most by the part that overflows. */
    private void bound() {
        float maxX = Math.max(0, (getWidth() * scale - (screenW > 0 ? screenW : getWidth())) / 2);
        float maxY = Math.max(0, (getHeight() * scale - (screenH > 0 ? screenH : getHeight())) / 2);
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
