/*
 * A round voice-playback button: it fills its bounds with a background, draws a full-circle track
 * and a clockwise progress arc from twelve o'clock, and centres a play or stop icon. Touches keep
 * a pressed flag that switches the icon to its pressed image, and a release that is still pressed
 * becomes a click through callOnClick. Callers drive the view with setProgress, setStoped and
 * setRecording. onDraw reads those fields, and one shared Paint is given a new colour, style and
 * stroke before each drawing step.
 */
package com.gardetia.media.voice.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardetia.media.R;

public class ProgressView extends View {

    //最大进度
    public static final int MAX_PROGRESS = 100;

    private int progress = 0;                    //当前进度

    /**
     * When true onDraw shows the play icon; when false it shows the stop icon.
     */
    private boolean stoped = false;                //语音播放是否暂停

    private boolean finished = false;

    /**
     * Set on ACTION_DOWN. Cleared when the gesture ends, leaves the view, is cancelled or gains a
     * second pointer. onDraw reads it to pick the pressed icon images.
     */
    private boolean pressed = false;            //是否按下/点击

    /**
     * While true the track is drawn in recordingTrackColor with one third of strokeWidth.
     */
    private boolean recording = false;            //是否在录音中

    private float strokeWidth;                    //进度条的宽度

    private Paint paint;                            //画笔

    private int backgroundColor;                    //背景填充颜色

    private int recordingTrackColor;                //录音中的轨迹颜色

    private int trackColor;                        //轨迹颜色

    private int progressColor;                    //进度条颜色

    private Bitmap playNormalIcon;                //播放图标（默认）

    private Bitmap playPressedIcon;                //播放图标（按下）

    private Bitmap stopNormalIcon;                //暂停图标（默认）

    private Bitmap stopPressedIcon;                //暂停图标（按下）


    public ProgressView(Context context) {
        super(context);
        initResources();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initResources();
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // A second pointer drops the press and declines the event, so a multi-finger gesture never
        // produces a click.
        if (event.getPointerCount() > 1) {
            pressed = false;
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // Only a release that still counts as pressed fires the click; a press already
                // dropped by moving out, ACTION_OUTSIDE or cancel does nothing.
                if (pressed) {
                    onClick();
                    handled = true;
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    // Coordinates are view-local and the bounds are exclusive, so a finger exactly
                    // on the edge counts as outside and drops the press.
                    if (event.getX() > 0 && event.getX() < this.getWidth() &&
                            event.getY() > 0 && event.getY() < this.getHeight()) {
                        handled = true;
                    } else {
                        pressed = false;
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                postInvalidate();
                break;
            default:
                break;
        }

        // A redraw lets onDraw switch between the normal and pressed icon.
        if (handled) {
            this.invalidate();
        }
        return handled;
    }

    private void onClick() {
        // Hands the click to whatever OnClickListener is attached to this view.
        this.callOnClick();
    }

    private void initResources() {

        Resources resources = getContext().getResources();

        playNormalIcon = BitmapFactory.decodeResource(resources, R.drawable.zjsy_record_play_nor);
        playPressedIcon = BitmapFactory.decodeResource(resources, R.drawable.zjsy_record_play_press);
        stopNormalIcon = BitmapFactory.decodeResource(resources, R.drawable.zjsy_record_stop_nor);
        stopPressedIcon = BitmapFactory.decodeResource(resources, R.drawable.zjsy_record_stop_press);

        // Read as whole pixels for the current display density.
        strokeWidth = (float) resources.getDimensionPixelSize(R.dimen.voice_progressstrokewidth);

        backgroundColor = Color.parseColor("#ffffffff");            //白色
        recordingTrackColor = Color.parseColor("#EAEAEA");
        trackColor = Color.parseColor("#ffdbdcde");        //浅灰色
        progressColor = Color.parseColor("#ff18b4ed");    //蓝色

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        //画背景
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        Rect bkg = new Rect(0, 0, width, height);
        canvas.drawRect(bkg, paint);

        //setStrokeWidth
        float stokeWidth = recording ? strokeWidth / 3 : strokeWidth;
        paint.setStrokeWidth(stokeWidth);


        //画轨迹
        paint.setStyle(Paint.Style.STROKE);
        if (recording) {
            paint.setColor(recordingTrackColor);
        } else {
            paint.setColor(trackColor);
        }

        RectF oval = new RectF();
        // Insetting the oval by half the stroke keeps the whole stroke inside the view; with a 12
        // px stroke on a 100 px view the oval spans 6 to 94.
        float wd = stokeWidth / 2;
        oval.left = wd;
        oval.top = wd;
        oval.right = width - wd;
        oval.bottom = height - wd;
        canvas.drawArc(oval, 0, 360, false, paint);

        //画进度条
        paint.setColor(progressColor);
        // Integer arithmetic: progress 25 gives 25*360/100 = 90 degrees, and 33 gives 11880/100 =
        // 118, truncated. Starting at -90 puts the arc's start at the top.
        canvas.drawArc(oval, -90, progress * 360 / MAX_PROGRESS, false, paint);    //根据进度画圆弧

        //画播放/暂停图标
        if (stoped) {
            if (pressed) {
                drawCenteredBitmap(playPressedIcon, canvas, width, height);
            } else {
                drawCenteredBitmap(playNormalIcon, canvas, width, height);
            }
        } else {
            if (pressed) {
                drawCenteredBitmap(stopPressedIcon, canvas, width, height);
            } else {
                drawCenteredBitmap(stopNormalIcon, canvas, width, height);
            }
        }
    }


    public boolean isRecording() {
        return recording;
    }

    /**
     * No redraw is requested here, unlike setStoped and setProgress, so the new track style
     * appears on the next draw.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isStoped() {
        return stoped;
    }

    public void setStoped(boolean stoped) {
        // postInvalidate queues the redraw on the UI thread, so this setter can be called from
        // another thread.
        this.stoped = stoped;
        this.postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Also uses postInvalidate, so progress updates may come from a playback thread.
        this.progress = progress;
        this.postInvalidate();
    }

    private void drawCenteredBitmap(Bitmap bitmap, Canvas canvas, int width, int height) {
        // Integer halving centres the icon: a 100 px view and a 40 px icon give left = 30. An icon
        // larger than the view gets a negative offset and is clipped.
        int left = (width - bitmap.getWidth()) / 2;
        int top = (height - bitmap.getHeight()) / 2;
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());

        canvas.drawBitmap(bitmap, src, dest, paint);
    }
}
