/* Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry here serves: a player device stand-in, no decoder and no network. */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * The video view of the player. Starting a path with a stream scheme (rtmp, http, https, file)
 * reports the first frame (info 3); any other path reports error -1 (no such stream).
 */
public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PLMediaPlayer player = new PLMediaPlayer();
    private PLMediaPlayer.OnInfoListener onInfo;
    private PLMediaPlayer.OnErrorListener onError;
    private PLMediaPlayer.OnCompletionListener onCompletion;
    private PLMediaPlayer.OnBufferingUpdateListener onBuffering;
    private PLMediaPlayer.OnSeekCompleteListener onSeekComplete;
    private PLMediaPlayer.OnVideoSizeChangedListener onVideoSize;
    private IMediaController controller;
    private AVOptions options;
    private String path;
    private boolean playing;
    private int aspectRatio;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        setKeepScreenOn(screenOn);
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener l) {
        onVideoSize = l;
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoPath(String path) {
        this.path = path;
        playing = false;
    }

    public String getVideoPath() {
        return path;
    }

    @Override
    public void start() {
        if (playing) {
            return;
        }
        final String p = path;
        String scheme = p == null ? null : Uri.parse(p).getScheme();
        final boolean ok = scheme != null
                && (scheme.equals("rtmp") || scheme.equals("http") || scheme.equals("https") || scheme.equals("file"));
        playing = ok;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (p == null || !p.equals(path)) {
                    return;
                }
                if (ok) {
                    if (onInfo != null) {
                        onInfo.onInfo(player, 3, 0);
                    }
                } else if (onError != null) {
                    onError.onError(player, -1);
                }
            }
        });
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        playing = false;
    }
}
