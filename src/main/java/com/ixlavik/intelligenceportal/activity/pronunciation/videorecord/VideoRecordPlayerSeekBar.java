/*
 * Draws a strip of video frame thumbnails inside a black bordered band, plus a handle bitmap at
 * the playback position, and lets a drag on the handle seek an attached VideoView.
 * setVideoFilePath starts a background generator that waits for layout, reads duration and size
 * through MediaMetadataRetriever, works out how many thumbnails cover the band and fills them one
 * by one, redrawing after each. setProgress stores a duration and position given by the caller and
 * redraws. lock guards running, the replacement of mThread and the publishing of thumbBitmaps, so
 * only the newest generator writes thumbnails.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.ixlavik.intelligenceportal.R;

public class VideoRecordPlayerSeekBar extends View {

    private int topPadding;
    private int bottomPadding;
    private int leftPadding;
    private int rightPadding;
    private int border;

    private Bitmap mBitmapBar;
    private Paint mPaint;
    private VideoView mVideoRecordPlayerView;


    private boolean isDestroyed = false;

    private Object lock = new Object();


    private Bitmap[] thumbBitmaps = null;

    private boolean running;

    private boolean isPlaying = false;

    /**
     * Gates seeking on ACTION_MOVE; set by an ACTION_DOWN near the handle and cleared on ACTION_UP
     * or ACTION_CANCEL.
     */
    private boolean isDragging = true;

    private boolean showSeekBar = false;


    /**
     * The current generator; each generator compares it with Thread.currentThread() to learn
     * whether it has been replaced.
     */
    private volatile Thread mThread;

    private String mVideoFilePath;

    /**
     * Milliseconds from setProgress; 0 until the first call, which suppresses the handle.
     */
    private int maxDuring;
    private int currentPosition;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    public VideoRecordPlayerSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoRecordPlayerSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoRecordPlayerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // Padding and border come from dimension resources in pixels and frame the band that holds
        // thumbnails and handle.
        leftPadding = getResources().getDimensionPixelSize(R.dimen.videorecord_paddingleft);
        rightPadding = getResources().getDimensionPixelSize(R.dimen.videorecord_paddingright);
        topPadding = getResources().getDimensionPixelSize(R.dimen.videorecord_paddingtop);
        bottomPadding = getResources().getDimensionPixelSize(R.dimen.videorecord_paddingbottom);
        border = getResources().getDimensionPixelSize(R.dimen.videorecord_border);
        mBitmapBar = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.videorecord_player_progressbutton);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }


    /**
     * Replaces any generator already in flight. The interrupt ends the old one promptly while it
     * sleeps in the layout wait; otherwise it stops at its next check once it is no longer mThread.
     */
    private void crateThumbs() {
        if (mThread != null) {
            try {
                mThread.interrupt();
                mThread = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Created under lock so a generator's identity check cannot see a half-set mThread.
        synchronized (lock) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    setRunning(true);
                    srartCreateThumbs();
                }
            });
        }
        mThread.start();

    }

    private void srartCreateThumbs() {
        MediaMetadataRetriever mmr = null;
        try {
            int w = 0;
            int h = 0;
            // 等待控件完成布局
            while (isRunning() && (w == 0 || h == 0)) {
                w = getWidth();
                h = getHeight();
                Thread.sleep(200l);
            }
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(mVideoFilePath);
            String timeStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //时长
            // Duration in milliseconds; a missing value makes parseLong throw, leaving no
            // thumbnails.
            long duration = Long.parseLong(timeStr);
            String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); //宽
            String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); //高
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION); //角度宽高对调

            w = getWidth();
            h = getHeight();


            int vw;
            int vh;
            // For a quarter-turn rotation width and height swap so the aspect matches what is
            // shown: 1920x1080 at 90 gives vw 1080, vh 1920.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                vw = Integer.parseInt(videoHeight);
                vh = Integer.parseInt(videoWidth);
            } else {
                vw = Integer.parseInt(videoWidth);
                vh = Integer.parseInt(videoHeight);
            }

            int targetHeight = h - topPadding - bottomPadding - border * 2;
            int targetWidth = targetHeight * vw / vh;

            // Example: height 100, top and bottom padding 10, border 2 give targetHeight 76; vw
            // 1080, vh 1920 give targetWidth 76 * 1080 / 1920 = 42; width 500 with side padding 20
            // gives a band of 456, so n = 10, and 420 < 456 raises n to 11; drawThumbs clips the
            // overhang. A targetWidth of 0 throws ArithmeticException into the catch.
            int n = (w - leftPadding - rightPadding - border * 2) / targetWidth;

            if ((n * targetWidth) < (w - leftPadding - rightPadding - border * 2)) {
                n++;
            }

            Bitmap bitmap = null;
            Bitmap[] thumbs = new Bitmap[n];
            synchronized (lock) {
                // A replaced generator returns here and never swaps in its array.
                if (mThread != Thread.currentThread()) return;
                thumbBitmaps = thumbs;
            }
            for (int i = 0; i < n; i++) {
                if (!isRunning() || mThread != Thread.currentThread()) return;
                // getFrameAtTime takes microseconds, hence the 1000; with 10000 ms and n 11, frame
                // 3 is asked at 30000000 / 11 = 2727272 µs, snapped to the nearest sync frame.
                bitmap = mmr.getFrameAtTime((duration * 1000 * i) / n, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Scales and center-crops the frame to the thumbnail size and recycles the source
                // frame.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, targetWidth, targetHeight,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                thumbs[i] = bitmap;
                // postInvalidate because this runs off the UI thread; the strip fills in as
                // thumbnails arrive, and null slots are skipped by drawThumbs.
                postInvalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mmr != null) try {
                mmr.release();
            } catch (Exception ex) {

            }
            synchronized (lock) {
                // Clears mThread only if no newer generator has already replaced it.
                if (mThread == Thread.currentThread()) mThread = null;
            }
        }

    }


    public VideoView getmVideoRecordPlayerView() {
        return mVideoRecordPlayerView;
    }

    public void setmVideoRecordPlayerView(VideoView mVideoRecordPlayerView) {
        this.mVideoRecordPlayerView = mVideoRecordPlayerView;
    }

    private boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    public void setRunning(boolean running) {
        synchronized (lock) {
            this.running = running;
        }
    }


    public void setProgress(int maxDuring, int currentPosition) {
        this.maxDuring = maxDuring;
        this.currentPosition = currentPosition;
        // postInvalidate lets this be called from any thread.
        this.postInvalidate();
    }

    /**
     * Left x of the handle from the last drawProgress; ACTION_DOWN hit-tests against it.
     */
    float currentviewPostionX;

    public void setVideoFilePath(String videoPath) {
        this.mVideoFilePath = videoPath;
        crateThumbs();
        showSeekBar = false;
    }

    public boolean isShowSeekBar() {
        return showSeekBar;
    }

    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void destory() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no player to seek, touches are not handled.
        if (mVideoRecordPlayerView == null) {
            return false;
        }

        float x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                // Hits from leftPadding left of the handle's left edge to rightPadding right of
                // it; returning true claims the gesture so MOVE events follow.
                if (x > (currentviewPostionX - leftPadding) && x < (currentviewPostionX + rightPadding)) {
                    startDrag();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    return false;
                }
                x = event.getX();
                // Turns the touch x into milliseconds and seeks the player straight away, without
                // waiting for setProgress.
                int progress = (int) viewPostion2VideoPostion(x);
                mVideoRecordPlayerView.seekTo(progress);
                return true;
        }
        return false;
    }

    private void startDrag() {
        isDragging = true;
    }

    private void endDrag() {
        isDragging = false;
    }


    float startX = -1;
    float startY = -2;

    @Override
    public void draw(Canvas canvas) {
        drawThumbs(canvas);
        drawProgress(canvas);
        // Thumbnails and handle are painted first, so the view's own background and content draw
        // over them.
        super.draw(canvas);
    }

    private void drawThumbs(Canvas canvas) {
        if (thumbBitmaps == null) return;
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        // The black rectangle shows as a frame of width border around the clipped thumbnails.
        canvas.drawRect(leftPadding, topPadding, w - rightPadding, h - bottomPadding, mPaint);

        canvas.save();
        canvas.clipRect(leftPadding + border, topPadding + border, w - rightPadding - border, h - bottomPadding - border);
        Rect dstRect;
        for (int i = 0; i < thumbBitmaps.length; i++) {
            if (thumbBitmaps[i] != null) {
                // Thumbnail i starts at i times its own width inside the border; the destination
                // spans the full band height.
                dstRect = new Rect(leftPadding + border + thumbBitmaps[i].getWidth() * i,
                        topPadding + border, leftPadding + border + (i + 1) * thumbBitmaps[i].getWidth(), h - bottomPadding - border);
                canvas.drawBitmap(thumbBitmaps[i],
                        new Rect(0, 0, thumbBitmaps[i].getWidth(), thumbBitmaps[i].getHeight()),
                        dstRect, mPaint);
            }
        }
        canvas.restore();
    }


    private void drawProgress(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || maxDuring == 0) {
            return;
        }
        if (mVideoRecordPlayerView == null) return;


        float startY = topPadding, endY = getHeight() - bottomPadding;

        // Uses the last values from setProgress.
        currentviewPostionX = videoPostion2VidewPositin(currentPosition, maxDuring);

        // The handle keeps its bitmap width and is stretched over the band between top and bottom
        // padding.
        final RectF oval = new RectF(currentviewPostionX, startY, currentviewPostionX + mBitmapBar.getWidth(), endY);
        canvas.drawBitmap(mBitmapBar, new Rect(0, 0, mBitmapBar.getWidth(), mBitmapBar.getHeight()), oval, mPaint);
    }


    private float videoPostion2VidewPositin(int videoPostion, int videoMax) {
        int w = getWidth();
        float startx = leftPadding, endx = w - rightPadding;
        // Example: width 500 with padding 20 gives 20 to 480; position 5000 of 10000 gives 20 +
        // 460 * 0.5 = 250, minus half a 20 px handle, 10, is 240, centering the handle on the
        // position.
        return startx + (endx - startx) * videoPostion / videoMax - mBitmapBar.getWidth() / 2;
    }

    private float viewPostion2VideoPostion(float viewPostionX) {
        int w = getWidth();
        float startx = leftPadding, endx = w - rightPadding;
        // Example: width 500, padding 20, handle 20, maxDuring 10000 and x 250 give 10000 * (250 -
        // 10 - 20) / 460 = 4782.6, cast to 4782 by the caller; x 30 maps to 0.
        return maxDuring * (viewPostionX - mBitmapBar.getWidth() / 2 - startx) / (endx - startx);
    }
}
