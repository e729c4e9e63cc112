/*
 * Holds a single shared MediaPlayer, plus a wake lock, a listener and the playing path, as
 * package-visible fields that the recording screen fills in and drives directly. releasePlayer
 * frees the player and reports a stop. stopPlayback also clears the path. Completion is forwarded
 * to the listener as onPlayComplete.
 */
package com.gardetia.media.voice;

import android.media.MediaPlayer;
import android.os.PowerManager;

/**
 * 音频播放管理
 */
public final class AudioPlayer implements MediaPlayer.OnCompletionListener {

    private static AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    MediaPlayer mediaPlayer;
    PowerManager.WakeLock wakeLock;
    PowerManager powerManager;
    PlaybackListener listener;
    String playingPath;

    final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // This runs even when no player was held, so the current listener gets onPlayStop on every
        // call.
        if (listener != null) {
            listener.onPlayStop();
        }
    }

    public final void stopPlayback() {
        releasePlayer();
        playingPath = null;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlayComplete();
        }
    }

    public interface PlaybackListener {

        void onPlayStart();

        void onPlayStop();

        void onPlayComplete();
    }
}
