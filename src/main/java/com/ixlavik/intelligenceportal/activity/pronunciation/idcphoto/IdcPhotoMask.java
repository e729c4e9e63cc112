/*
 * Draws a translucent overlay above the camera preview: a face-outline bitmap and a centred tip
 * text, laid out in a fixed 1080x1920 reference space that a matrix maps onto the real surface.
 * IdcPhotoPanel forwards each preview frame through updatePreview. It also calls
 * updateSurfaceSize(w, h), so this surface's buffer takes the preview size. The surfaceChanged
 * that follows records that size, which then serves both as the buffer scale in the matrix and as
 * the frame size for YUV conversion. surfaceCreated starts an IdcPhotoThread handed this view.
 * updateCanvas locks the canvas, runs doDraw and posts the result, and getClipBitmap cuts the
 * region under the mask out of a frame for saving.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixlavik.intelligenceportal.R;

public class IdcPhotoMask extends SurfaceView implements SurfaceHolder.Callback {

    private static String TAG = "IdcPhotoMask";

    /**
     * Reference layout size; the mask rectangle, the tip text position and both matrices are
     * expressed in this 1080x1920 portrait space.
     */
    private int mInitWidth = 1080;

    private int mInitHeight = 1920;

    /**
     * Surface buffer size from surfaceChanged; once the panel has called updateSurfaceSize(w, h)
     * this is the preview size, and it is also passed to the YUV conversion as the frame size.
     */
    private int mWdith;

    private int mHeight;

    private IdcPhotoPanel mIdcPhotoPanel;

    private SurfaceHolder mSurfaceHolder;

    private Paint mPaint;

    private IdcPhotoThread mThread;

    /**
     * Reference-to-buffer transform built by updateSurfaceSize and applied in doDraw; volatile so
     * a replacement made in a surface callback is seen by whichever thread runs doDraw. Until the
     * first update it is null, which setMatrix treats as identity.
     */
    private volatile Matrix mMaxtrix;

    private byte[] mData;

    private boolean mIsFront;

    /**
     * Mask rectangle in reference coordinates, 776 wide and 962 tall; clipMask gives its output
     * bitmap this same size.
     */
    private int mMaskLeft = 157;

    private int mMaskTop = 447;

    private int mMaskRight = 933;

    private int mMaskBottom = 1409;

    private Bitmap bitMask;

    /**
     * Offset from the mask top: the tip baseline sits at 447 - 81 = 366 in reference space, above
     * the outline.
     */
    private int mTipTextMargin = -81;

    public IdcPhotoMask(Context context) {
        super(context);
        init();
    }

    public IdcPhotoMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdcPhotoMask(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 设置在显示层之上
        setZOrderMediaOverlay(true);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);

        // A translucent format combined with the full clear in doDraw lets the preview underneath
        // show through everywhere except the drawn outline and text.
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        // This thread is not started here; surfaceCreated replaces it with a fresh one, since a
        // Java Thread can only be started once.
        mThread = new IdcPhotoThread(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(51f);

        // Decoded once and reused by every doDraw call.
        bitMask = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.idcphoto_mask);

        System.out.println("----" + TAG + "---init-----" + mThread.isAlive());
    }

    public IdcPhotoPanel getmIdcPhotoPanel() {
        return mIdcPhotoPanel;
    }

    /**
     * Links the two views both ways; the equality check ends the mutual setter calls once each
     * side points at the other.
     */
    public void setmIdcPhotoPanel(IdcPhotoPanel mIdcPhotoPanel) {
        this.mIdcPhotoPanel = mIdcPhotoPanel;

        if (!this.equals(mIdcPhotoPanel.getmIdcPhotoMask())) {
            mIdcPhotoPanel.setmIdcPhotoMask(this);
        }
    }

    /**
     * Only stores the latest frame and facing flag; clipping reads them later, so it always works
     * on whatever frame arrived last.
     */
    public void updatePreview(byte[] data, int w, int h, boolean isFrontCamera) {
        this.mData = data;
        this.mIsFront = isFrontCamera;
    }

    private boolean mPreviewEnabled = false;

    long lastTime = System.currentTimeMillis();

    /**
     * Sets the matrix first, so all drawing below uses reference coordinates, then clears
     * everything to transparent so nothing from the previous frame remains; lastTime only feeds
     * the logged duration.
     */
    public void doDraw(long elapsedTime, Canvas canvas) {
        long current = System.currentTimeMillis();
        long duration = current - lastTime;

        System.out.println("----" + TAG + "---doDraw-----" + duration);

        canvas.setMatrix(mMaxtrix);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (mPreviewEnabled) {
            Bitmap bitmap = clipFrameBitmap(mData);

            if (bitmap != null) {
                Bitmap clipMaskBitmap = clipMask(bitmap);

                Rect rectBit = new Rect(0, 0, clipMaskBitmap.getWidth() / 3,
                        clipMaskBitmap.getHeight() / 3);

                canvas.drawRect(rectBit, mPaint);
                System.out.println("-----" + TAG + "---drawBitmap------||w:"
                        + bitmap.getWidth() + "||h:" + bitmap.getHeight()
                        + "||bitW:" + rectBit.width() + "||bitH:"
                        + rectBit.height());

                canvas.drawBitmap(
                        clipMaskBitmap,
                        new Rect(0, 0, clipMaskBitmap.getWidth(),
                                clipMaskBitmap.getHeight()), rectBit, mPaint);
            }
        }

        canvas.drawBitmap(bitMask, new Rect(0, 0, bitMask.getWidth(),
                bitMask.getHeight()), new Rect(mMaskLeft, mMaskTop,
                mMaskRight, mMaskBottom), mPaint);

        String text = "请按轮廓线摆放头像";
        float textWidth = mPaint.measureText(text);
        // Centres the text in the 1080-wide reference space, e.g. a 460-pixel-wide string starts
        // at x = 310.
        canvas.drawText(text, (mInitWidth - textWidth) / 2, mMaskTop + mTipTextMargin, mPaint);

        lastTime = System.currentTimeMillis();
    }

    /**
     * Returns null when there is no frame; otherwise converts the YUV data using the recorded
     * surface size as the frame dimensions.
     */
    private Bitmap clipFrameBitmap(byte[] data) {
        Bitmap frameBitmap = null;

        if (data != null) {
            frameBitmap = IdcPhotoUtils.convertYuvData(data, mWdith, mHeight,
                    mIsFront);
        }

        return frameBitmap;
    }

    /**
     * Copies the part of srcBitmap under the mask rectangle into a new 776x962 RGB_565 bitmap;
     * srcBitmap must not be null, because its size is read at once.
     */
    private Bitmap clipMask(Bitmap srcBitmap) {
        int w = mMaskRight - mMaskLeft;
        int h = mMaskBottom - mMaskTop;

        Bitmap bitClip = Bitmap.createBitmap(w, h, Config.RGB_565);

        System.out.println("----" + TAG + "--clipMask-bitmap-" + "w:"
                + srcBitmap.getWidth() + "||h:" + srcBitmap.getHeight()
                + "||w1:" + mWdith + "||h2:" + mHeight);

        System.out.println("----" + TAG + "--clipMask------||w:" + w + "||h:"
                + h + "||l:" + mMaskLeft + "||t:" + mMaskTop + "||r:"
                + mMaskRight + "||b:" + mMaskBottom);

        Canvas clipCanvas = new Canvas();
        clipCanvas.setBitmap(bitClip);

        Paint paint = new Paint();

        Rect clipRect = new Rect(mMaskLeft, mMaskTop, mMaskRight, mMaskBottom);
        RectF clipRectF = new RectF(mMaskLeft, mMaskTop, mMaskRight, mMaskBottom);

        Matrix matrix = new Matrix();
        int bw = srcBitmap.getWidth();
        int bh = srcBitmap.getHeight();

        float initRadio = (float) mInitWidth / (float) mInitHeight;

        float s = 1;
        int tx = 0;
        int ty = 0;

        // Map the mask rectangle from the 1080x1920 reference layout onto the frame
        if (initRadio * bh >= bw) {
            // Frame at least as tall as 9:16: fit the width and centre the spare height, e.g. a
            // 720x1440 frame gives s = 720/1080 ≈ 0.667 and ty = 1440 - 1280 = 160, a shift of 80.
            s = (float) bw / mInitWidth;
            ty = (int) ((bh - bw / initRadio));
        } else if (initRadio * bh <= bw) {
            // Frame wider than 9:16: fit the height and centre the spare width instead.
            s = (float) bh / mInitHeight;
            tx = (int) ((bw - bh * initRadio));
        }

        matrix.postScale(s, s);
        matrix.postTranslate(tx / 2, ty / 2);
        System.out.println("----" + TAG + "-----clipMask------s;" + s
                + "|tx:" + tx / 2 + "|ty:" + ty / 2);

        // Maps the mask rectangle into frame pixels; for a 720x1280 frame it becomes about (104,
        // 298, 622, 939) after truncation, and that region is stretched over the whole output
        // bitmap.
        matrix.mapRect(clipRectF);
        clipCanvas.drawBitmap(srcBitmap, new Rect((int) (clipRectF.left),
                (int) (clipRectF.top), (int) (clipRectF.right),
                (int) (clipRectF.bottom)), new Rect(0, 0, w, h), paint);

        return bitClip;
    }

    /**
     * Starts a new drawing thread when the previous one is not alive, because surfaceDestroyed
     * only clears its running flag and a finished Thread cannot be restarted.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("----" + TAG + "---surfaceCreated-----"
                + mThread.isAlive());

        // 开启线程
        if (!mThread.isAlive()) {
            mThread = new IdcPhotoThread(this);
            mThread.setRunning(true);
            mThread.start();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Buffer dimensions, which differ from the view size once setFixedSize has been applied.
        mWdith = width;
        mHeight = height;

        updateSurfaceSize();

        System.out.println("----" + TAG + "---surfaceChanged--w:" + mWdith
                + "||h:" + mHeight);
    }

    /**
     * Fits the reference space into the view, centred on the spare axis, then rescales from view
     * pixels to buffer pixels, because canvas coordinates follow the buffer size. Example: a
     * 1080x2160 view is taller than 9:16, so s = 1 and ty = 240 (shift 120); with a 720x1440
     * buffer, stx = sty ≈ 0.667.
     */
    public void updateSurfaceSize() {
        int w = getWidth();
        int h = getHeight();

        int tx = 0;
        int ty = 0;
        float s = 1;

        float radicRate = (float) w / (float) h;

        if (mInitHeight * radicRate >= mInitWidth) {
            s = (float) h / mInitHeight;
            tx = (int) (w - (float) mInitWidth / mInitHeight * h);
        } else if (mInitHeight * radicRate <= mInitWidth) {
            s = (float) w / mInitWidth;
            ty = (int) (h - w / ((float) mInitWidth / mInitHeight));
        }

        float stx = (float) mWdith / w;
        float sty = (float) mHeight / h;

        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        matrix.postTranslate(tx / 2, ty / 2);
        matrix.postScale(stx, sty);
        mMaxtrix = matrix;

        System.out.println("----" + TAG + "---updateSurfaceSize--------tx:" + tx / 2 + "ty:" + ty / 2 + "s:" + s
                + "sx2:" + stx + "sy2:" + sty);
        System.out.println("----" + TAG + "---updateSurfaceSize-----" + "||w:" + mWdith + "||h:" + mHeight + "||sx:"
                + stx + "||sy:" + sty + "||w:" + getWidth() + "||h:"
                + getHeight() + "sx:" + "1.0" + "sy:" + "1.0");
    }

    /**
     * When lockCanvas gives null nothing is drawn; every canvas that was locked is posted after
     * doDraw.
     */
    public void updateCanvas(long elapsedTime) {
        // 取得更新锁定
        Canvas mCanvas = mSurfaceHolder.lockCanvas();
        System.out.println("----" + TAG + "-------run()--" + mCanvas);

        if (mCanvas != null) {
            doDraw(elapsedTime, mCanvas);
            // 绘制结束后解锁显示在屏幕上
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("----" + TAG + "---surfaceDestroyed-----"
                + mThread.isAlive());

        if (mThread.isAlive()) {
            mThread.setRunning(false);
        }
    }

    /**
     * Fixes this surface's buffer to the given size and rebuilds the matrix with the sizes known
     * so far; surfaceChanged rebuilds it again once the new buffer size is reported.
     */
    public void updateSurfaceSize(int w, int h) {
        System.out.println("----" + TAG + "---updateSurfaceSize-----w:" + w
                + "h:" + h);

        mSurfaceHolder.setFixedSize(w, h);

        updateSurfaceSize();
    }

    /**
     * Used by the panel when saving; data must be non-null, since clipMask reads the converted
     * bitmap's size.
     */
    public Bitmap getClipBitmap(byte[] data) {
        Bitmap baseBitmap = clipFrameBitmap(data);
        Bitmap clipBitmap = clipMask(baseBitmap);
        return clipBitmap;
    }
}
