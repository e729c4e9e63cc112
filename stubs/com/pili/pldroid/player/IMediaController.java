/* Stand-in for the PLDroid player SDK (com.pili.pldroid.player), which no registry here serves: a player device stand-in, no decoder and no network. */
package com.pili.pldroid.player;

public interface IMediaController {
    interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();
    }

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void hide();

    boolean isShowing();
}
