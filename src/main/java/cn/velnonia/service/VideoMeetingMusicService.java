package cn.velnonia.service;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Rings for an incoming or outgoing call: the ringtone repeats from "play" until the call screen
 * stops the service.
 */
public class VideoMeetingMusicService extends PlayerService {

    @Override
    protected Uri sound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.putExtra("isLooping", true);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
