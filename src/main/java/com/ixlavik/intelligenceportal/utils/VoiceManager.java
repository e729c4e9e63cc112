/*
 * Holds process-wide voice playback state. init must run first: it stores the context, a cache
 * directory path and a fresh instance, and initializes VoicePlayer; until then getInstance returns
 * null. stop hands playback to VoicePlayer when the engine flag is set. Otherwise it cancels its
 * own task, releases its media player and resets the speaker icon. The handler is built with the
 * instance, so init must be called on a thread with a Looper, and VoiceManagerCallback applies
 * posted icon updates on that thread.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.ixlavik.intelligenceportal.R;

public final class VoiceManager {

    private MediaPlayer player;

    private AsyncTask<Object, Object, Boolean> task = null;

    private static VoiceManager instance;

    static Context context;

    /**
     * 为true时由VoicePlayer负责播放
     */
    private boolean useVoiceEngine = true;

    /**
     * 请求参数模板
     */
    public static String ssmlTemplate;

    /**
     * 参数字符串占位符
     */
    public static String contentPlaceholder;

    /*
     * 状态值
     */
    static final int MESSAGE_ADD = 0;
    static final int MESSAGE_REMOVE = 1;
    static final int MESSAGE_TOAST = 2;

    static {
        contentPlaceholder = "%content%";
        // The template ends with fixed query parameters; contentPlaceholder marks where the text
        // to speak is substituted.
        ssmlTemplate = "" + contentPlaceholder
                + "'&format=10&volume=200&speed=100&pitch=105";
    }

    private static String cacheDir = "";

    private String currentText;

    private String storageDir;

    public final String getCurrentText() {
        return currentText;
    }

    public final void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public static void init(Context ct) {
        instance = new VoiceManager();
        VoiceManager.context = ct;
        cacheDir = ct.getCacheDir() + "/tempVoice";

        VoicePlayer.init(ct);
    }

    public VoiceManager() {
        super();
        storageDir = "" + Environment.getExternalStorageDirectory();
        iconView = null;
        currentText = null;
    }

    public static VoiceManager getInstance() {
        return instance;
    }

    /**
     * 停止所有语音合成与播放
     */
    public final void stop() {
        if (useVoiceEngine) {
            VoicePlayer.getInstance().stop();
        } else {
            if (task != null) {
                task.cancel(true);
                task = null;
            }

            if (player != null) {
                player.stop();
                // release frees the native player, so the reference is nulled and the released
                // player is never touched again.
                player.release();
                player = null;
            }

            if (iconView != null) {
                iconView.setBackgroundResource(R.drawable.ico_nosound);
            }
        }
    }

    /**
     * 当前播放的小喇叭
     */
    ImageView iconView;

    private String currentPath;

    private boolean playing;

    private Handler handler = new Handler(new VoiceManagerCallback(this));
}
