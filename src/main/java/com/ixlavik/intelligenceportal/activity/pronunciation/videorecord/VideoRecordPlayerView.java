/*
 * Wraps a VideoView with a play/pause button, cancel and confirm buttons, a preview mask and a
 * custom seek bar, all inflated from one layout. A background thread posts a progress runnable to
 * the UI-thread Handler every 200 ms. That runnable pushes the duration and current position into
 * the seek bar. setVideoFilePath has to be called before playing: it sets the source, hooks up the
 * completion listener and shows the first frame as a mask until start hides it. Cancel and confirm
 * report to an OnFinishListener with true or false.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.View.OnClickListener;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;

public class VideoRecordPlayerView extends RelativeLayout implements
        OnClickListener, Runnable {

    private TextView videoplay_cancel;
    private ImageView videoplay_palybutton;
    private VideoView videoplay_playerview;
    private TextView videoplay_confirm;
    private VideoRecordPlayerSeekBar videoplay_seekbar;
    private ImageView videoplay_mask;
    /**
     * Runs on the Handler's thread. A duration of -1 means the VideoView has no known duration
     * yet, so the seek bar is left alone until one is available.
     */
    Runnable runnableProgress = new Runnable() {
        public void run() {
            int md = videoplay_playerview.getDuration();
            int p = videoplay_playerview.getCurrentPosition();
            if (md != -1) {
                videoplay_seekbar.setProgress(md, p);
            }
        }
    };
    /**
     * The Handler binds to the Looper of the thread that builds the view, normally the UI thread.
     * Progress updates posted from the worker thread therefore run where the views live.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * These fields are volatile so the worker loop sees writes made on the UI thread. A thread
     * whose reference is no longer in mThread stops looping, even while running is true.
     */
    private volatile boolean running;
    private volatile Thread mThread;

    public VideoRecordPlayerView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoRecordPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoRecordPlayerView(Context context) {
        super(context);
        init();
    }

    /**
     * Adds the inflated layout at full size inside this view and passes the VideoView to the seek
     * bar. It starts polling right away, before the view is attached to a window.
     */
    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.videorecord_play, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(v, lp);
        videoplay_cancel = (TextView) v.findViewById(R.id.videoplay_cancel);
        videoplay_palybutton = (ImageView) v
                .findViewById(R.id.videoplay_palybutton);
        videoplay_playerview = (VideoView) v
                .findViewById(R.id.videoplay_playerview);
        videoplay_confirm = (TextView) v.findViewById(R.id.videoplay_confirm);
        videoplay_mask = (ImageView) v.findViewById(R.id.videoplay_mask);
        videoplay_seekbar = (VideoRecordPlayerSeekBar) v
                .findViewById(R.id.videoplay_seekbar);
        videoplay_seekbar.setmVideoRecordPlayerView(videoplay_playerview);
        videoplay_palybutton.setOnClickListener(this);
        videoplay_cancel.setOnClickListener(this);
        videoplay_confirm.setOnClickListener(this);
        // running must be true before start, or the new thread's first loop check fails and it
        // exits at once.
        running = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            // Cancel and confirm differ only in the flag they pass: cancel reports isCancel as
            // true and confirm reports false.
            case R.id.videoplay_cancel: {
                stop();
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish(true);
                }
                break;
            }
            case R.id.videoplay_confirm: {
                stop();
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish(false);
                }
                break;
            }
            case R.id.videoplay_palybutton: {
                // The toggle reads the VideoView's live state, so the button still acts correctly
                // if playback ended on its own.
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void run() {
        // Each pass posts one progress update and then sleeps 200 ms, which gives about five
        // updates per second.
        while (running && mThread == Thread.currentThread()) {
            try {
                // Removing any queued copy before posting keeps at most one update waiting when
                // the UI thread falls behind.
                mHandler.removeCallbacks(runnableProgress);
                mHandler.post(runnableProgress);
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach, running is already true from init, so no second thread starts. A
        // thread is only restarted after a detach has stopped the old one.
        if (!running) {
            running = true;
            mThread = new Thread(this);
            mThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing running ends the loop after its current sleep. Removing callbacks drops any
        // update still queued for the detached views.
        running = false;
        mHandler.removeCallbacks(runnableProgress);
        super.onDetachedFromWindow();
    }

    private OnFinishListener mOnFinishListener;

    /**
     * Callers receive isCancel as true from the cancel button and false from the confirm button.
     */
    interface OnFinishListener {
        void onFinish(boolean isCancel);
    }

    public OnFinishListener getmOnFinishListener() {
        return mOnFinishListener;
    }

    public void setmOnFinishListener(OnFinishListener finishListener) {
        this.mOnFinishListener = finishListener;
    }

    public boolean isPlaying() {
        return videoplay_playerview.isPlaying();
    }

    public void setVideoFilePath(String videoFilePath) {
        videoplay_playerview.setVideoPath(videoFilePath);
        videoplay_playerview.setOnCompletionListener(mOnCompletionListener);
        videoplay_seekbar.setVideoFilePath(videoFilePath);
        // The mask is shown only when a frame could be extracted. Otherwise its visibility stays
        // as it was.
        Bitmap bit = VideoRecordUtils.getVideoScreenShot(videoFilePath);
        if (bit != null) {
            videoplay_mask.setBackgroundDrawable(new BitmapDrawable(bit));
            videoplay_mask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the mask so video frames show through, and switches the button to the pause icon.
     */
    public void start() {
        videoplay_playerview.start();
        videoplay_mask.setVisibility(View.INVISIBLE);
        videoplay_palybutton
                .setBackgroundResource(R.drawable.videorecord_player_pause);
    }

    public void pause() {
        videoplay_playerview.pause();
        videoplay_palybutton
                .setBackgroundResource(R.drawable.videorecord_palyer_stop);
    }

    public void stop() {
        videoplay_palybutton
                .setBackgroundResource(R.drawable.videorecord_palyer_stop);
    }

    public void resume() {
        videoplay_playerview.resume();
    }

    public void seekTo(int msec) {
        videoplay_playerview.seekTo(msec);
    }

    /**
     * Resets the button icon first, then forwards the event to the caller's listener, if any.
     * Callers therefore add behaviour without replacing the icon reset.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            videoplay_palybutton
                    .setBackgroundResource(R.drawable.videorecord_palyer_stop);
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    };
    private MediaPlayer.OnCompletionListener listener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }
}
