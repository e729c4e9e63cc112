/*
 * Shows a drawable through an image matrix so the user can pan it, pinch-zoom it and double-tap
 * zoom it, then crops a centered square of the view into a bitmap. onGlobalLayout builds
 * baseMatrix, which scales the image so its shorter side fills the view width and centers it.
 * Every gesture edits suppMatrix, and getDisplayMatrix combines the two matrices before each
 * setImageMatrix call. After each pan or scale step, the same clamp shifts suppMatrix so that no
 * image edge lies inside the square window. A confirmed single tap opens a popup that offers the
 * camera or the gallery; both are started for a result on the hosting Activity.
 */
package com.ixlavik.intelligenceportal.utils.clippic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.TakePhotoActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 使用矩阵 自定义图片切剪 裁剪
 *
 */
public class ClipImageView extends ImageView implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /** 最小、最大、中间缩放比例 */
    private final float minScale = DEFAULT_MIN_SCALE;
    private final float midScale = DEFAULT_MID_SCALE;
    private final float maxScale = DEFAULT_MAX_SCALE;
    /**
     * Double tap moves the scale through these levels: below mid it goes to mid, from mid up to
     * max it goes to max, and at max it returns to min. All scales are relative to baseMatrix, so
     * 1.0 is the fitted size.
     */
    public static final float DEFAULT_MID_SCALE = 2.0f;
    public static final float DEFAULT_MAX_SCALE = 4.0f;
    public static final float DEFAULT_MIN_SCALE = 1.0f;

    /**
     * Side in pixels of the square crop window centered in the view. onGlobalLayout sets it to the
     * view width, and it stays 0 until a layout pass runs with a drawable set.
     */
    private int clipSize;

    private boolean layoutDone;

    /**
     * Transform that fits and centers the drawable in the view; it is rebuilt on every global
     * layout pass.
     */
    private final Matrix baseMatrix;

    /**
     * Scratch matrix holding baseMatrix followed by suppMatrix. getDisplayMatrix overwrites and
     * returns this same instance on each call, so a caller must use the result before calling
     * again.
     */
    private final Matrix drawMatrix;

    /**
     * User zoom and pan, applied after baseMatrix. Only postScale and postTranslate change it, so
     * its MSCALE_X entry is the current uniform zoom.
     */
    private final Matrix suppMatrix;

    /**
     * Reused buffer for the image bounds mapped into view coordinates during each clamp.
     */
    private final RectF displayRect;

    private final float[] matrixValues;

    private final GestureHandler gestureHelper;
    /**
     * Must be an Activity, because getPhoto, showPopup and the permission callbacks cast it to
     * Activity. Each constructor delegates to the three-argument one, which already sets it.
     */
    Context context;
    public ClipImageView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        baseMatrix = new Matrix();
        drawMatrix = new Matrix();
        suppMatrix = new Matrix();
        displayRect = new RectF();
        matrixValues = new float[9];

        // The MATRIX scale type is required for setImageMatrix to position the image, and the view
        // handles its own touches.
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);

        gestureHelper = new GestureHandler(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector sees each event first. When it reports the event handled, for
        // example on the second tap of a double tap, the scale detector and the drag code skip
        // that event.
        GestureHandler helper = gestureHelper;
        if (helper.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        helper.scaleDetector.onTouchEvent(event);

        // The focus is the average of all pointer positions, so one finger drags directly and two
        // fingers drag by their midpoint.
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;

        // Adding or lifting a finger makes the midpoint jump. Resetting the stored focus here, and
        // requiring the slop again, stops that jump from moving the image.
        if (pointerCount != helper.lastPointerCount) {
            helper.dragging = false;
            if (helper.velocityTracker != null) {
                helper.velocityTracker.clear();
            }
            helper.lastFocusX = x;
            helper.lastFocusY = y;
        }
        helper.lastPointerCount = pointerCount;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture reuses the existing tracker if there is one, otherwise it obtains
                // a new one.
                if (helper.velocityTracker == null) {
                    helper.velocityTracker = VelocityTracker.obtain();
                } else {
                    helper.velocityTracker.clear();
                }
                helper.velocityTracker.addMovement(event);
                helper.lastFocusX = x;
                helper.lastFocusY = y;
                helper.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:

                float dx = x - helper.lastFocusX;
                float dy = y - helper.lastFocusY;
                if (pointerCount == 2) {
                    helper.mode = 2;
                }
                // A drag starts only once the focus is at least touchSlop from the stored focus,
                // which stays at the down point until dragging begins. Example: with a slop of 24,
                // dx 15 and dy 20 give a distance of 25, so the drag starts.
                if (!helper.dragging) {
                    helper.dragging = Math.sqrt(dx * dx + dy * dy) >= helper.touchSlop;

                }
                if (helper.dragging) {
                    if (getDrawable() != null) {
                        // The image first follows the finger delta, then the clamp below pulls it
                        // back to cover the window.
                        suppMatrix.postTranslate(dx, dy);
                        Matrix matrix = getDisplayMatrix();
                        Drawable d = getDrawable();
                        RectF rect = null;
                        if (d != null) {
                            displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            matrix.mapRect(displayRect);
                            rect = displayRect;
                        }
                        if (rect != null) {
                            // Clamp against the window, which spans (height - clipSize) / 2 to
                            // (height + clipSize) / 2 vertically and the same horizontally. A gap
                            // at the top or left pulls the image back. The bottom or right check
                            // runs later and wins when the image is smaller than the window on
                            // that axis. Example: height 1920 and clipSize 1080 give a window from
                            // 420 to 1500, so an image top at 450 yields deltaTop -30.
                            float deltaX = 0;
                            float deltaTop = 0;
                            float width = getWidth();
                            float height = getHeight();
                            if (rect.top > (height - clipSize) / 2) {
                                deltaTop = (height - clipSize) / 2 - rect.top;
                            }
                            if (rect.bottom < (height + clipSize) / 2) {
                                deltaTop = (height + clipSize) / 2 - rect.bottom;
                            }
                            if (rect.left > (width - clipSize) / 2) {
                                deltaX = (width - clipSize) / 2 - rect.left;
                            }
                            if (rect.right < (width + clipSize) / 2) {
                                deltaX = (width + clipSize) / 2 - rect.right;
                            }
                            // The correction is composed into suppMatrix after the finger
                            // translation, so the next frame starts from the clamped position.
                            suppMatrix.postTranslate(deltaX, deltaTop);
                        }
                        setImageMatrix(getDisplayMatrix());
                    }
                    // The focus is stored only while dragging, so the next move is measured from
                    // this event.
                    helper.lastFocusX = x;
                    helper.lastFocusY = y;
                    if (helper.velocityTracker != null) {
                        helper.velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The source chooser opens from onSingleTapConfirmed, so a double tap or a
                // cancelled gesture does not open it.
                // Resetting lastPointerCount makes the next event look like a pointer-count
                // change.
                helper.mode = 0;
                helper.lastPointerCount = 0;
                if (helper.velocityTracker != null) {
                    helper.velocityTracker.recycle();
                    helper.velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers zeroes the count, so the next event resets the
                // focus for the remaining pointers. The tracker is dropped and is not obtained
                // again until the next ACTION_DOWN.
                helper.lastPointerCount = 0;
                if (helper.velocityTracker != null) {
                    helper.velocityTracker.recycle();
                    helper.velocityTracker = null;
                }
                break;
        }

        return true;
    }

    /**
     * Returns the zoom relative to the base fit, for example 2.0 after one double tap from the
     * fitted state. Reading only the X scale is enough because every scale step is uniform.
     */
    public final float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Layout passes drive onGlobalLayout, which derives the base matrix and clipSize from the
        // current size and drawable. The listener is removed again on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }


    protected Matrix getDisplayMatrix() {
        // Order matters: the base fit is applied first, so the user's scale and translation act in
        // view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Renders the view, with its current image matrix, into a view-sized bitmap and cuts out the
     * centered clipSize square. It needs a laid-out view with clipSize set and a height at least
     * equal to the width, because clipSize equals the width and Bitmap.createBitmap rejects a zero
     * size or a negative y offset. With width 1080 and height 1920 the crop starts at (0, 420) and
     * is 1080 pixels square.
     */
    public Bitmap clip() {

        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        draw(canvas);
        return Bitmap.createBitmap(bmp, (getWidth() - clipSize) / 2,
                (getHeight() - clipSize) / 2, clipSize,
                clipSize);

    }

    /**
     * Sets RegisterPrefs.flagB, then opens the system picker for any image type. The result
     * returns to the hosting Activity's onActivityResult with request code 1.
     */
    final void getPhoto() {
        RegisterPrefs.flagB = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity)context).startActivityForResult(intent, 1);
    }

    @Override
    public void onGlobalLayout() {
        // Keeps the MATRIX type on every pass. Without a drawable it returns early and leaves
        // clipSize and the matrices unchanged.
        super.setScaleType(ScaleType.MATRIX);
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        clipSize = (int) viewWidth;

        float scale;
        // The scale makes the shorter drawable side equal clipSize, so the image covers the square
        // window on both axes. Example: a 1080x1920 view and an 800x1200 drawable give scale 1080
        // / 800 = 1.35, a 1080x1620 image, dx 0 and dy (1920 - 1620) / 2 = 150.
        if (drawableWidth <= drawableHeight) {

            baseMatrix.reset();
            scale = clipSize / (float) drawableWidth;
            baseMatrix.postScale(scale, scale);
        } else {

            baseMatrix.reset();
            scale = clipSize / (float) drawableHeight;
            baseMatrix.postScale(scale, scale);
        }

        float dx = (viewWidth - drawableWidth * scale) / 2;
        float dy = (viewHeight - drawableHeight * scale) / 2;

        baseMatrix.postTranslate(dx, dy);

        // Every layout pass discards the user's zoom and pan and shows the plain base fit again.
        if (suppMatrix != null) {
            suppMatrix.reset();
            setImageMatrix(getDisplayMatrix());
        }
        layoutDone = true;
    }

    /**
     * Animates suppMatrix toward a target zoom around a fixed point by reposting itself once per
     * frame, and clamps the image to the window after every step.
     */
    final class ScaleAnimator implements Runnable {
        private final float targetScale;

        private final float focalX;

        private final float focalY;

        private final float stepFactor;

        public ScaleAnimator(float currentScale, float targetScale, float focalX,
                             float focalY) {
            this.targetScale = targetScale;
            this.focalX = focalX;
            this.focalY = focalY;
            // Each frame multiplies the scale by 1.07 to grow or by 0.93 to shrink. Going from 1.0
            // to 2.0 therefore takes 11 frames, since 1.07^10 is about 1.967 and 1.07^11 is about
            // 2.105.
            if (currentScale < targetScale) {
                stepFactor = 1.07f;
            } else {
                stepFactor = 0.93f;
            }
        }

        public final void run() {
            suppMatrix.postScale(stepFactor, stepFactor, focalX, focalY);
            Matrix matrix = getDisplayMatrix();
            Drawable d = getDrawable();
            RectF rect = null;
            if (d != null) {
                displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                matrix.mapRect(displayRect);
                rect = displayRect;
            }
            if (rect != null) {
                float deltaX = 0;
                float deltaTop = 0;
                float width = getWidth();
                float height = getHeight();
                if (rect.top > (height - clipSize) / 2) {
                    deltaTop = (height - clipSize) / 2 - rect.top;
                }
                if (rect.bottom < (height + clipSize) / 2) {
                    deltaTop = (height + clipSize) / 2 - rect.bottom;
                }
                if (rect.left > (width - clipSize) / 2) {
                    deltaX = (width - clipSize) / 2 - rect.left;
                }
                if (rect.right < (width + clipSize) / 2) {
                    deltaX = (width + clipSize) / 2 - rect.right;
                }
                suppMatrix.postTranslate(deltaX, deltaTop);
            }
            setImageMatrix(getDisplayMatrix());
            float currentScale = getScale();
            // Stepping continues until the target is reached or passed. On API 16 and later,
            // postOnAnimation runs the next step with the next frame; below that, a 16 ms delay is
            // used, which is about one frame at 60 fps.
            if ((stepFactor > 1f && currentScale < targetScale)
                    || (stepFactor < 1f && targetScale < currentScale)) {
                if (Build.VERSION.SDK_INT >= 16) {
                    ClipImageView.this.postOnAnimation(this);
                } else {
                    ClipImageView.this.postDelayed(this, 16L);
                }
            } else {
                // One exact factor undoes the overshoot. From 2.105 toward 2.0 the factor is 2.0 /
                // 2.105, about 0.950, which leaves the scale at the target, and the clamp then
                // runs once more.
                float factor = targetScale / currentScale;
                suppMatrix.postScale(factor, factor, focalX, focalY);
                matrix = getDisplayMatrix();
                d = getDrawable();
                rect = null;
                if (d != null) {
                    displayRect
                            .set(0, 0, d.getIntrinsicWidth(),
                                    d.getIntrinsicHeight());
                    matrix.mapRect(displayRect);
                    rect = displayRect;
                }
                if (rect != null) {
                    float deltaX = 0;
                    float deltaTop = 0;
                    float width = getWidth();
                    float height = getHeight();
                    if (rect.top > (height - clipSize) / 2) {
                        deltaTop = (height - clipSize) / 2 - rect.top;
                    }
                    if (rect.bottom < (height + clipSize) / 2) {
                        deltaTop = (height + clipSize) / 2 - rect.bottom;
                    }
                    if (rect.left > (width - clipSize) / 2) {
                        deltaX = (width - clipSize) / 2 - rect.left;
                    }
                    if (rect.right < (width + clipSize) / 2) {
                        deltaX = (width + clipSize) / 2 - rect.right;
                    }
                    suppMatrix.postTranslate(deltaX, deltaTop);
                }
                setImageMatrix(getDisplayMatrix());
            }
        }
    }

    /**
     * Holds the detectors and the per-gesture state that onTouch reads and writes, and answers the
     * pinch, single tap and double tap callbacks.
     */
    final class GestureHandler extends GestureDetector.SimpleOnGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {
        final ScaleGestureDetector scaleDetector;

        final GestureDetector gestureDetector;

        /**
         * Recycled on up, cancel and pointer up, and null between gestures.
         */
        VelocityTracker velocityTracker;

        boolean dragging;

        int mode;

        /**
         * Focus point of the last event that reset or moved the drag; onTouch measures drag deltas
         * from it.
         */
        float lastFocusX;

        float lastFocusY;

        /**
         * Minimum movement in pixels before a drag begins, taken from the platform's scaled touch
         * slop.
         */
        final float touchSlop;

        /**
         * Pointer count of the previous event. A value of 0 makes onTouch treat the next event as
         * a new set of pointers.
         */
        float lastPointerCount;

        public GestureHandler(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            // Registers the double tap callbacks, so onDoubleTap and onSingleTapConfirmed are
            // delivered to this handler.
            gestureDetector.setOnDoubleTapListener(this);
            ViewConfiguration config = ViewConfiguration.get(context);
            touchSlop = config.getScaledTouchSlop();
        }

        public final boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            if (getDrawable() != null) {
                // Scaling happens only when zooming in below maxScale or out above minScale, and
                // the factor is capped so the result lands inside that range. Example: at 3.8, a
                // factor of 1.1 would give 4.18, so it becomes 4.0 / 3.8, about 1.053. The pivot
                // is the view center, not the fingers' focus.
                if ((scale < maxScale && scaleFactor > 1.0f)
                        || (scale > minScale && scaleFactor < 1.0f)) {
                    if (scaleFactor * scale < minScale) {
                        scaleFactor = minScale / scale;
                    }
                    if (scaleFactor * scale > maxScale) {
                        scaleFactor = maxScale / scale;
                    }
                    suppMatrix.postScale(scaleFactor, scaleFactor,
                            getWidth() / 2,
                            getHeight() / 2);
                    Matrix matrix = getDisplayMatrix();
                    Drawable d = getDrawable();
                    RectF rect = null;
                    if (d != null) {
                        displayRect
                                .set(0, 0, d.getIntrinsicWidth(),
                                        d.getIntrinsicHeight());
                        matrix.mapRect(displayRect);
                        rect = displayRect;
                    }
                    if (rect != null) {
                        float deltaX = 0;
                        float deltaTop = 0;
                        float width = getWidth();
                        float height = getHeight();
                        if (rect.top > (height - clipSize) / 2) {
                            deltaTop = (height - clipSize) / 2 - rect.top;
                        }
                        if (rect.bottom < (height + clipSize) / 2) {
                            deltaTop = (height + clipSize) / 2 - rect.bottom;
                        }
                        if (rect.left > (width - clipSize) / 2) {
                            deltaX = (width - clipSize) / 2 - rect.left;
                        }
                        if (rect.right < (width + clipSize) / 2) {
                            deltaX = (width + clipSize) / 2 - rect.right;
                        }
                        suppMatrix.postTranslate(deltaX, deltaTop);
                    }
                    setImageMatrix(getDisplayMatrix());
                }
            }
            return true;
        }

        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public final void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap that is confirmed as not part of a double tap opens the camera and gallery
            // chooser.
            showPopup();
            return true;
        }

        public final boolean onDoubleTap(MotionEvent e) {
            try {
                float scale = getScale();
                float x = getWidth()/2;
                float y = getHeight()/2;
                // Example: from 1.0 the animation goes to 2.0, from 2.0 to 4.0, and from 4.0 back
                // to 1.0. Any exception is swallowed, leaving the scale as it is.
                if (scale < midScale) {
                    post(new ScaleAnimator(scale, midScale, x, y));
                } else if (scale >= midScale && scale < maxScale) {
                    post(new ScaleAnimator(scale, maxScale, x, y));
                } else {
                    post(new ScaleAnimator(scale, minScale, x, y));
                }
            } catch (Exception e2) {
            }
            return true;
        }
    }

    //弹出选择拍照或相册的窗口
    private void showPopup() {
        // Builds a focusable popup with a close button, a camera option and a gallery option. It
        // is anchored at the bottom of the Activity view with id linear, which the hosting
        // Activity must contain.
        View customView =  LayoutInflater.from(context).inflate(R.layout.popuwindow_pic, null);
        // The MATCH_PARENT height given here is replaced by WRAP_CONTENT before the popup is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(customView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);

        popupWindow.setContentView(customView);
        View img_close = customView.findViewById(R.id.img_close);
        LinearLayout linear_photograph = (LinearLayout) customView.findViewById(R.id.linear_photograph);
        LinearLayout linear_album = (LinearLayout) customView.findViewById(R.id.linear_album);

        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Tracker.onClick(arg0);
                popupWindow.dismiss();
            }
        });
        linear_photograph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Tracker.onClick(arg0);
                popupWindow.dismiss();

                String[] permissions;
                // From API 29 only the camera permission is requested; older versions also request
                // external storage read and write.
                if (Build.VERSION.SDK_INT >= 29) {
                    permissions = new String[]{Manifest.permission.CAMERA};
                } else {
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                // The rationale continues the request without showing anything. When permission is
                // granted, "isGrid" is stored as "0" and TakePhotoActivity starts for a result
                // with request code 4. When it is denied, PermissionHelper shows the denied
                // permissions.
                AndPermission.with(context).permission(permissions).rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        executor.execute();
                    }
                }).onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            PreferenceUtil.putValue(context, "isGrid", "0");
                            Intent i = new Intent(context, TakePhotoActivity.class);
                            ((Activity)context).startActivityForResult(i, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AndPermission.hasAlwaysDeniedPermission(context, permissions);
                        PermissionHelper.showDeniedPermissions(context, permissions);
                    }
                }).start();
            }
        });
        linear_album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Tracker.onClick(arg0);
                popupWindow.dismiss();

                // From API 29 the gallery opens with no permission request; older versions ask for
                // storage access first and open it only when access is granted.
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        PreferenceUtil.putValue(context, "isGrid", "0");
                        getPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AndPermission.with(context).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE).rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                            executor.execute();
                        }
                    }).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            try {
                                PreferenceUtil.putValue(context, "isGrid", "0");
                                getPhoto();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            AndPermission.hasAlwaysDeniedPermission(context, permissions);
                            PermissionHelper.showDeniedPermissions(context, permissions);
                        }
                    }).start();
                }
            }
        });
        // 设置PopupWindow的View
        popupWindow.setContentView(customView);
        // 设置PopupWindow弹出窗体的宽
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.mystyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // 点击弹出框内容区域上方时关闭PopupWindow
        customView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch on the popup root is consumed. A release above the top edge of
                // pop_layout, as reported by getTop, dismisses the popup.
                int height = customView.findViewById(R.id.pop_layout).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // The popup is shown at the bottom, centered horizontally, with no offset.
        popupWindow.showAtLocation((View) ((Activity)context).findViewById(R.id.linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
    }
}
