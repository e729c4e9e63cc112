/* Stand-in for the Baidu speech-synthesis SDK (vendor SDK). Its engine needs a licence bound to an app id and key that
 * cannot be had here, so initTts always refuses (the SDK's licence check stays in force) and nothing is spoken. */
package com.baidu.tts.client;

import android.content.Context;

public final class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    /** initTts: no valid licence for this app id and key. */
    public static final int ERROR_LICENCE = -1;
    /** speak: the engine is not initialised. */
    public static final int ERROR_NOT_INIT = -2;

    private static SpeechSynthesizer instance;
    private boolean inited;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        inited = false;
        return ERROR_LICENCE;
    }

    public int speak(String text) {
        return inited ? 0 : ERROR_NOT_INIT;
    }

    public int release() {
        inited = false;
        return 0;
    }
}
