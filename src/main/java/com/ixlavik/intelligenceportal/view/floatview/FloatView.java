/*
 * Draggable floating button that lives in a RelativeLayout beside a content panel (floatcontent)
 * and opens or closes that panel when tapped. A touch that stays within 5 pixels of where it went
 * down is a tap, which calls the stored listener and animates the panel. A longer move drags the
 * button by rewriting its layout margins, unless the panel is expanded. After a drag, onDraw runs
 * a frame-by-frame snap that moves the button up to maxStep pixels per frame toward the left or
 * right edge, whichever half it is in. updatePosition keeps the panel's margins tied to the
 * button's, and status blocks touches while the 200 ms show and hide animations run.
 */
package com.ixlavik.intelligenceportal.view.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlavik.intelligenceportal.R;

public class FloatView extends ImageView {

    /**
     * Only horizontal snapping is on; ACTION_UP picks the snap axis from these two flags.
     */
    private boolean canMoveHorizontal = true;
    private boolean canMoveVertical = false;

    private boolean snapEnabled = true;

    /**
     * Touch point inside the button at ACTION_DOWN; subtracting it from the raw screen point gives
     * where the button's left and top edges belong.
     */
    private float offsetX;
    private float offsetY;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    /**
     * Parent's offset in the window, subtracted so screen coordinates become margins inside
     * parentLayout.
     */
    private float windowLeft;
    private float windowTop;

    private boolean isDragging;
    private boolean isMoving;
    private boolean isPressed = true;
    private int direction;
    /**
     * Panel width copied once from its layout params; it must be a fixed pixel size, since the
     * panel offsets subtract it directly.
     */
    private int contentWidth;

    /**
     * Limit on how far one onDraw frame moves the button while snapping.
     */
    private int maxStep = 50;

    private boolean isClick = false;

    private OnClickListener clickListener;

    // 子控件父容器布局参数
    private RelativeLayout.LayoutParams viewParams = null;
    private RelativeLayout.LayoutParams contentParams = null;
    private RelativeLayout.LayoutParams menuParams = null;

    // 父容器布局
    private RelativeLayout parentLayout = null;

    public static final int MOVE_HORIZONTAL = 0;
    public static final int MOVE_VERTICAL = 1;

    public static final int STATUS_PRESSED = 0;
    public static final int STATUS_SUSPEND = 1;
    public static final int STATUS_EXPLANDED = 2;
    public static final int STATUS_ANIMATIONING = 3;

    private int status = 1;

    private RelativeLayout contentView = null;
    private RelativeLayout menuContent = null;

    private boolean initialized = false;

    public FloatView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.floatview_normal);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.floatview_normal);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.floatview_normal);
    }

    /**
     * initParams runs on every layout but does its work only once, and the initialized flag
     * applies the default placement on the first layout only, so later layouts keep the dragged
     * position.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initParams();

        if (!initialized) {
            initWindowPosition();
            setVisibility(View.VISIBLE);
            initialized = true;
        }

    }

    /**
     * Guarded by parentLayout, so it runs once; the parent must be a RelativeLayout holding
     * floatcontent and floatmenucontent, or the casts and lookups fail. It ends by hiding the
     * button, and onLayout's first-time branch then places it again and shows it.
     */
    public void initParams() {

        if (parentLayout == null) {

            viewParams = (RelativeLayout.LayoutParams) getLayoutParams();
            parentLayout = (RelativeLayout) getParent();
            contentView = (RelativeLayout) parentLayout.findViewById(R.id.floatcontent);
            menuContent = (RelativeLayout) parentLayout.findViewById(R.id.floatmenucontent);
            menuParams = (RelativeLayout.LayoutParams) menuContent.getLayoutParams();
            contentParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            contentWidth = contentParams.width;

            initWindowPosition();
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The default spot is the right edge with the button's center at 60% of the screen height,
     * from screen metrics rather than the parent's size; on a 1080x1920 screen with a 150-pixel
     * button, x = 930 and y = 1152 - 75 = 1077.
     */
    private void initWindowPosition() {
        int[] location = new int[2];
        parentLayout.getLocationInWindow(location);
        windowLeft = location[0];
        windowTop = location[1];

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        int view = this.getContext().getResources().getDimensionPixelSize(R.dimen.floatview_width);

        updatePosition((screenWidth - view), (int) (screenHeight * 0.6 - view / 2));
        setVisibility(View.VISIBLE);
    }

    /**
     * The listener is kept here and not handed to View, so the framework never fires it;
     * onTouchEvent calls it on a tap.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Drives the snap animation: while isMoving, each frame moves the button one step toward an
     * edge and posts another invalidate, until a frame computes a step of zero.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initParams();
        // 自动靠边
        if (isMoving) {
            int step = 0;
            switch (direction) {
                case MOVE_HORIZONTAL:
                    // Left of the midpoint the target is 0, otherwise the right limit. Example:
                    // parent 1080, button 150, left 300 is below 465, so step = -300; rawX drops
                    // by 50 for six frames, and the seventh frame sees step 0 and stops.
                    int left = (int) (rawX - offsetX - windowLeft);

                    if (left < (parentLayout.getWidth() - getWidth()) / 2) {
                        step = 0 - left;
                    } else if (left < parentLayout.getWidth() - getWidth()) {
                        step = parentLayout.getWidth() - getWidth() - left;
                    } else {
                        step = 0;
                    }
                    if (step > 0) {
                        if (step > maxStep) {
                            rawX += maxStep;
                        } else {
                            rawX += step;
                        }
                    } else if (step < 0) {
                        if (step < (0 - maxStep)) {
                            rawX += (0 - maxStep);
                        } else {
                            rawX += step;
                        }
                    }

                    break;
                case MOVE_VERTICAL:
                    int top = (int) (rawY - offsetY - windowTop);

                    if (top < (parentLayout.getHeight() - getHeight()) / 2) {
                        step = 0 - top;
                    } else if (top < parentLayout.getHeight() - getHeight()) {
                        step = parentLayout.getHeight() - getHeight() - top;
                    } else {
                        step = 0;
                    }
                    if (step > 0) {
                        if (step > maxStep) {
                            rawY += maxStep;
                        } else if (step < maxStep) {
                            rawY += step;
                        }
                    } else if (step < 0) {
                        if (step < (0 - maxStep)) {
                            rawY += (0 - maxStep);
                        } else {
                            rawY += step;
                        }
                    }
                    break;
            }

            updatePosition((int) (rawX - offsetX - windowLeft), (int) (rawY - offsetY - windowTop));
            // A zero step means the edge is reached; the normal background replaces the pressed
            // one set on ACTION_DOWN.
            if (step == 0) {
                isMoving = false;
                setBackgroundResource(R.drawable.floatview_normal);
            }
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, but events are ignored while snapping, during a show or hide
        // animation, or with more than one finger.
        if (isMoving || event.getPointerCount() > 1) {
            return true;
        }

        if (status == STATUS_ANIMATIONING) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawX = event.getRawX();
                rawY = event.getRawY();

                if (status == STATUS_SUSPEND) {
                    setBackgroundResource(R.drawable.floatview_pressed);
                }

                offsetX = event.getX();
                offsetY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                isPressed = true;
                isClick = true;
                
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Moving more than 5 pixels on either axis from the down point turns a tap into a
                // move; going from (100, 200) to (106, 200) cancels the click. While expanded the
                // move still cancels the click but starts no drag, so the button and open panel
                // stay put.
                if (Math.abs(rawX - downRawX) > 5 || Math.abs(rawY - downRawY) > 5) {
                    isClick = false;
                    if (status != STATUS_EXPLANDED){
                        isDragging = true;
                    }

                }

                if (isDragging) {
                    updatePosition((int) (rawX - offsetX - windowLeft), (int) (rawY - offsetY - windowTop));
                }

                break;
            case MotionEvent.ACTION_UP:
                // A tap calls the stored listener, then toggles the panel by its current
                // visibility.
                if (isClick) {
                    rawX = offsetX;
                    rawY = offsetY;
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }

                    if (contentView.getVisibility() == View.VISIBLE) {
                        onHideFloatContent();
                    } else {
                        onShowFloatContent();
                    }
                }

                isPressed = false;
                // After a drag, oHori and oVer are the signed distances to the nearer edge on each
                // axis and matter only when both axes are enabled. With the flags as set, the
                // horizontal branch runs, so direction becomes MOVE_HORIZONTAL and the
                // postInvalidate below starts onDraw's snap loop.
                if (snapEnabled && isDragging) {
                    isDragging = false;

                    final int winLeft = (int) (rawX - offsetX - windowLeft);
                    final int winTop = (int) (rawY - offsetY - windowTop);

                    int oHori = 0;
                    if (winLeft < (parentLayout.getWidth() - getWidth()) / 2) {
                        oHori = 0 - winLeft;
                    } else {
                        oHori = parentLayout.getWidth() - getWidth() - winLeft;
                    }
                    int oVer = 0;
                    if (winTop < (parentLayout.getHeight() - getHeight()) / 2) {
                        oVer = 0 - winTop;
                    } else {
                        oVer = parentLayout.getHeight() - getHeight() - winTop;
                    }

                    if (canMoveHorizontal && canMoveVertical) {
                        if (Math.abs(oHori) > Math.abs(oVer)) {
                            direction = 1;
                        } else {
                            direction = 0;
                        }
                        isMoving = true;
                    } else if (canMoveHorizontal) {
                        direction = 0;
                        isMoving = true;
                    } else if (canMoveVertical) {
                        direction = 1;
                        isMoving = true;
                    } else {
                        isMoving = false;
                    }

                    postInvalidate();
                }

                break;
        }
        return true;
    }

    /**
     * y is applied only when strictly between 0 and the parent height minus the button height;
     * otherwise the old top stays.
     */
    private void updatePosition(int x, int y) {
        if (y > 0 && y < parentLayout.getHeight() - getHeight()) {
            viewParams.topMargin = y;
            contentParams.topMargin = y;
        }
        // In the left half the panel shares the button's left; further right the panel shifts so
        // its right edge meets the button's; past the right limit both clamp to the edge. Example:
        // parent 1080, button 150, panel 600, x = 700 gives panel left 700 - 600 + 150 = 250,
        // ending at 850 like the button.
        if (x < parentLayout.getWidth() / 2) {
            viewParams.leftMargin = x;
            contentParams.leftMargin = x;
        } else if (x < parentLayout.getWidth() - getWidth()) {
            viewParams.leftMargin = x;
            contentParams.leftMargin = x - contentWidth + getWidth();
        } else {
            viewParams.leftMargin = parentLayout.getWidth() - getWidth();
            contentParams.leftMargin = parentLayout.getWidth() - contentWidth;
        }
        applyLayout();
    }

    /**
     * Updating only viewParams would leave the panel at its old margins, so both views are updated
     * here.
     */
    private void applyLayout() {
        parentLayout.updateViewLayout(this, viewParams);
        parentLayout.updateViewLayout(contentView, contentParams);
    }

    /**
     * Collapses the panel by scaling its width to zero over 200 ms, pivoting on the side next to
     * the button. The button counts as on the left when its left margin is under half its own
     * width, as after snapping to 0.
     */
    public void onHideFloatContent() {
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation sa;
        Animation alpha;
        if (viewParams.leftMargin < getWidth() / 2) {
            sa = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            alpha = AnimationUtils.loadAnimation(getContext(), R.anim.floatcontentleft_out);
        } else {
            sa = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 1);
            alpha = AnimationUtils.loadAnimation(getContext(), R.anim.floatcontentright_out);
        }
        sa.setDuration(200);

        animSet.addAnimation(sa);
        contentView.startAnimation(animSet);

        status = STATUS_ANIMATIONING;
        
        // This 200 ms timer, matching the animation length, sets the final state rather than the
        // listener: the panel is hidden and status returns to STATUS_SUSPEND, which lets touches
        // through again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.setVisibility(View.INVISIBLE);
            	setBackgroundResource(R.drawable.floatview_normal);
                status = STATUS_SUSPEND;
                postInvalidate();
            }
        }, 200);
        
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Places the panel beside the button and grows it from zero width over 200 ms from that side;
     * status stays STATUS_ANIMATIONING, blocking touches, until onAnimationEnd sets
     * STATUS_EXPLANDED.
     */
    public void onShowFloatContent() {
        status = STATUS_EXPLANDED;
        contentView.setVisibility(View.VISIBLE);
        AnimationSet animSet = new AnimationSet(true);
        ScaleAnimation sa;
        if (viewParams.leftMargin < getWidth() / 2) {
            contentView.setBackgroundResource(R.drawable.floatview_background_left);
            contentParams.leftMargin = getWidth();

            contentParams.rightMargin = 0;

            setBackgroundResource(R.drawable.floatview_explandedleft);
            parentLayout.updateViewLayout(contentView, contentParams);

            sa = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
        } else {
            contentView.setBackgroundResource(R.drawable.floatview_background_right);
            // On the right the panel ends where the button starts: parent 1080, panel 600 and
            // button 150 give a left margin of 1080 - 750 = 330.
            contentParams.leftMargin = parentLayout.getWidth() - (contentWidth + getWidth());
            contentParams.rightMargin = getWidth();
            setBackgroundResource(R.drawable.floatview_explandedright);
            parentLayout.updateViewLayout(contentView, contentParams);

            sa = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 1);
        }
        sa.setDuration(200);

        animSet.addAnimation(sa);
        contentView.startAnimation(animSet);
        status = STATUS_ANIMATIONING;
        
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (viewParams.leftMargin < getWidth() / 2) {
                    setBackgroundResource(R.drawable.floatview_explandedleft);
                } else {
                    setBackgroundResource(R.drawable.floatview_explandedright);
                }
                status = STATUS_EXPLANDED;
            }
        });

    }

    /**
     * Switches to the expanded look and status without animating or making the panel visible;
     * ignored during an animation.
     */
    public void showContent() {
        if (status != STATUS_ANIMATIONING) {
            if (viewParams.leftMargin < getWidth() / 2) {
                setBackgroundResource(R.drawable.floatview_explandedleft);
            } else {
                setBackgroundResource(R.drawable.floatview_explandedright);
            }
            status = STATUS_EXPLANDED;
        }
    }

    /**
     * Collapses at once without animation; ignored during an animation, like showContent.
     */
    public void hideContent() {
        if (status != STATUS_ANIMATIONING) {
            contentView.setVisibility(INVISIBLE);
            setBackgroundResource(R.drawable.floatview_normal);
            status = STATUS_SUSPEND;
            postInvalidate();
        }
    }
}
