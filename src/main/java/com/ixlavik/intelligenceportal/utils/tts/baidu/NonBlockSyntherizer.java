package com.ixlavik.intelligenceportal.utils.tts.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * Runs the Baidu synthesizer on its own thread, so neither its start nor its speaking blocks the
 * caller. INIT_SUCCESS goes to the main handler once the engine has started; a refusal is reported
 * as PRINT and leaves the engine unstarted.
 */
public class NonBlockSyntherizer implements MainHandlerConstant {
	private final HandlerThread thread = new HandlerThread("NonBlockSyntherizer");
	private final Handler handler;
	private final SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();

	public NonBlockSyntherizer(final Context context, final InitConfig config, final Handler mainHandler) {
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(new Runnable() {
			public void run() {
				synthesizer.setContext(context);
				synthesizer.setAppId(config.appId);
				synthesizer.setApiKey(config.appKey, config.secretKey);
				for (Map.Entry<String, String> e : config.params.entrySet()) {
					synthesizer.setParam(e.getKey(), e.getValue());
				}
				int result = synthesizer.initTts(config.ttsMode);
				if (result == 0) {
					mainHandler.sendEmptyMessage(INIT_SUCCESS);
				} else if (config.listener != null) {
					config.listener.send(PRINT, "tts init failed: " + result);
				}
			}
		});
	}

	public void speak(final String text) {
		handler.post(new Runnable() {
			public void run() {
				synthesizer.speak(text);
			}
		});
	}

	public void release() {
		handler.post(new Runnable() {
			public void run() {
				synthesizer.release();
			}
		});
		thread.quitSafely();
	}
}
