package com.ixlavik.intelligenceportal.utils.tts.baidu;

import com.baidu.tts.client.TtsMode;

import java.util.Map;

/** What the synthesizer is started with: the account, the mode, the voice and the parameters. */
public class InitConfig {
	final String appId;
	final String appKey;
	final String secretKey;
	final TtsMode ttsMode;
	final String offlineVoice;
	final Map<String, String> params;
	final UiMessageListener listener;

	public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode, String offlineVoice,
			Map<String, String> params, UiMessageListener listener) {
		this.appId = appId;
		this.appKey = appKey;
		this.secretKey = secretKey;
		this.ttsMode = ttsMode;
		this.offlineVoice = offlineVoice;
		this.params = params;
		this.listener = listener;
	}
}
