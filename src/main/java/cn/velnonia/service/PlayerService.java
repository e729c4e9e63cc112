package cn.velnonia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

/**
 * Rings when a chat message arrives: extra "play" starts the notification sound (again), false
 * stops it; "isLooping" repeats it until stopped.
 */
public class PlayerService extends Service {

    private MediaPlayer player;

    protected Uri sound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean play = intent != null && intent.getBooleanExtra("play", false);
        boolean looping = intent != null && intent.getBooleanExtra("isLooping", false);
        stop();
        if (play) {
            Uri uri = sound();
            player = uri == null ? null : MediaPlayer.create(this, uri);
            if (player != null) {
                player.setLooping(looping);
                player.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
