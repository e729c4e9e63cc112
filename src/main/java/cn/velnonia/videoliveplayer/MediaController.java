package cn.velnonia.videoliveplayer;

import android.content.Context;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;

/**
 * The player's controls, handed to the video view: it keeps the player it controls. A live stream
 * (isLiveStreaming) has no seek bar, so useFastForward is false for it.
 */
public class MediaController extends FrameLayout implements IMediaController {
    private final boolean useFastForward;
    private final boolean isLiveStreaming;
    private MediaPlayerControl player;
    private boolean showing;

    public MediaController(Context context, boolean useFastForward, boolean isLiveStreaming) {
        super(context);
        this.useFastForward = useFastForward;
        this.isLiveStreaming = isLiveStreaming;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    @Override
    public void show() {
        showing = true;
    }

    @Override
    public void hide() {
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
