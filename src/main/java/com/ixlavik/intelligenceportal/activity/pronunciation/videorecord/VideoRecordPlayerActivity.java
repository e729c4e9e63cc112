/*
 * Plays back a recorded video whose path comes from the "videofilepath" intent extra, with a
 * play/pause button, a thumbnail seek bar and cancel/confirm buttons that finish the activity with
 * a result. onCreate binds the views, hands the VideoView to the seek bar so it can seek on drag,
 * and loads the path, which sets a cover frame and starts thumbnail generation in the seek bar. It
 * then starts a background loop that every 500 ms posts runnableProgress to push the duration and
 * position into the seek bar. Confirm returns the path with RESULT_OK; cancel returns result code
 * 0 with an empty intent.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.videorecord;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

public class VideoRecordPlayerActivity extends BaseActivity implements android.view.View.OnClickListener, Runnable {


    private VideoView videoplay_playerview;
    private TextView videoplay_cancel;
    private TextView videoplay_confirm;
    private ImageView videoplay_palybutton;
    private VideoRecordPlayerView.OnFinishListener mOnFinishListener;
    private String mVideoFilePath;
    private VideoRecordPlayerSeekBar videoplay_seekbar;
    private MediaPlayer.OnCompletionListener listener;
    private ImageView videoplay_mask;
    private RelativeLayout videoplay_content;

    String videoFilePath = null;

    private Thread mThread;

    /**
     * Written on the UI thread and read by the ticker thread; volatile makes the false set in
     * onDestroy visible so the loop exits.
     */
    private volatile boolean running;
    /**
     * Stays false until the play button is first tapped, so no progress is pushed before then; the
     * seek bar keeps maxDuring at 0 and drawProgress draws no handle.
     */
    private boolean inited = false;

    Runnable runnableProgress = new Runnable() {

        @Override
        public void run() {
            // Reads duration and position in milliseconds, e.g. 10000 and 2500, and the seek bar
            // turns them into a handle x.
            if (inited) {
                int md = videoplay_playerview.getDuration();
                int p = videoplay_playerview.getCurrentPosition();
                videoplay_seekbar.setProgress(md, p);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videorecord_play);
        mVideoFilePath = getIntent().getStringExtra("videofilepath");
        videoplay_cancel = (TextView) findViewById(R.id.videoplay_cancel);
        videoplay_palybutton = (ImageView) findViewById(R.id.videoplay_palybutton);
        videoplay_playerview = (VideoView) findViewById(R.id.videoplay_playerview);
        videoplay_seekbar = (VideoRecordPlayerSeekBar) findViewById(R.id.videoplay_seekbar);
        videoplay_seekbar.setmVideoRecordPlayerView(videoplay_playerview);
        videoplay_confirm = (TextView) findViewById(R.id.videoplay_confirm);
        videoplay_mask = (ImageView) findViewById(R.id.videoplay_mask);
        videoplay_content = (RelativeLayout) findViewById(R.id.videoplay_content);
        videoplay_palybutton.setOnClickListener(this);
        videoplay_cancel.setOnClickListener(this);
        videoplay_confirm.setOnClickListener(this);


        setVideoFilePath(mVideoFilePath);
        running = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    /**
     * 每500ms在主线程刷新一次进度条
     */
    @Override
    public void run() {
        while (running) {
            try {
                // Removing before posting keeps at most one refresh queued, even when the handler
                // falls behind the 500 ms tick.
                mHandler.removeCallbacks(runnableProgress);
                mHandler.post(runnableProgress);
                Thread.sleep(500L);
            } catch (Exception ex) {
                // Any exception, including an interrupt during the sleep, is only printed; the
                // loop continues while running is true.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.videoplay_palybutton:
                // Set before toggling so the ticker starts feeding the seek bar from this tap on.
                inited = true;
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
                break;
            case R.id.videoplay_cancel:
                // stop only swaps the button icon; finish in cancel or confirm ends the activity.
                stop();
                cancel();
                break;
            case R.id.videoplay_confirm:
                stop();
                confirm();
                break;
        }
    }


    /**
     * 取消录制
     */
    private void cancel() {
        // 0 is the value of RESULT_CANCELED, so the caller sees a cancel and gets no path.
        setResult(0, new Intent());
        finish();
    }

    /**
     * 返回
     */
    private void confirm() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("videofilepath", mVideoFilePath);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public VideoRecordPlayerView.OnFinishListener getmOnFinishListener() {
        return mOnFinishListener;
    }

    public void setmOnFinishListener(VideoRecordPlayerView.OnFinishListener mOnFinishListener) {
        this.mOnFinishListener = mOnFinishListener;
    }


    public boolean isPlaying() {
        return videoplay_playerview.isPlaying();
    }


    public void setVideoFilePath(String videoPath) {
        videoplay_playerview.setVideoPath(videoPath); /*设置视频路径*/
        // Routes completion through mOnCompletionListener, which resets the icon before forwarding
        // to any listener set with setOnCompletionListener.
        videoplay_playerview.setOnCompletionListener(mOnCompletionListener);
        // Also starts the seek bar's thumbnail thread for this path.
        videoplay_seekbar.setVideoFilePath(videoPath);
        Bitmap bitmap = VideoRecordUtils.getVideoScreenShot(videoPath);
        // With no frame there is no cover and no prepared listener, so the content area keeps its
        // layout size.
        if (bitmap != null) {
            videoplay_mask.setBackgroundDrawable(new BitmapDrawable(bitmap));
            videoplay_mask.setVisibility(View.VISIBLE);
            videoplay_playerview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) videoplay_content.getLayoutParams();
                    layoutparams.width = videoplay_content.getWidth();
                    // Keeps the frame's aspect at full width: width 1080 and a 720x1280 frame give
                    // 1080 * 1280 / 720 = 1920; multiplying before dividing avoids integer
                    // truncation of the ratio.
                    layoutparams.height = videoplay_content.getWidth() * bitmap.getHeight() / bitmap.getWidth();
                    videoplay_content.setLayoutParams(layoutparams);

                }
            });
        }
    }


    public void start() {
        videoplay_playerview.start();
        // Hides the cover frame so the playing video shows through.
        videoplay_mask.setVisibility(View.INVISIBLE);
        videoplay_palybutton.setBackgroundResource(R.drawable.videorecord_player_pause);
    }

    public void pause() {
        videoplay_playerview.pause();
        videoplay_palybutton.setBackgroundResource(R.drawable.videorecord_palyer_stop);
    }

    public void stop() {
        videoplay_palybutton.setBackgroundResource(R.drawable.videorecord_palyer_stop);
    }

    public void resume() {
        videoplay_playerview.resume();
    }

    public void seekTo(int progress) {
        videoplay_playerview.seekTo(progress);
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            videoplay_palybutton.setBackgroundResource(R.drawable.videorecord_palyer_stop);
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    };

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }


    interface OnFinishListener {
        public void onFinish(boolean isOK);
    }
}
