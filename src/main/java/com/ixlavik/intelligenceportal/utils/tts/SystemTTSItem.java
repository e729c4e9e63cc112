/*
 * Speaks text through the platform TextToSpeech engine, which is created on the first
 * playVoiceSystem call with this item's context, so init must run first. The engine, its ready
 * flag and the pending text are static and shared by every instance. Until onInit reports success,
 * only the latest text is kept, overwriting any earlier one, and it is spoken once the engine is
 * ready. Null or empty text is replaced by the elapsed-time string.
 */
package com.ixlavik.intelligenceportal.utils.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

public class SystemTTSItem extends TTSItem {
	private static TextToSpeech tts;
	private static boolean ttsReady;
	private static String pendingText;
    private Context mContext;
	//通过系统的TTS引擎播报
	public void playVoiceSystem(String tmp){
		if (tts == null) {
			tts = new TextToSpeech(mContext, initListener);
		}
		if (!ttsReady) {
			pendingText = tmp;
			return;
		}
		speakSystem(tmp);
	}

	private static void speakSystem(String tmp) {
		tts.setLanguage(Locale.CHINESE);
		tts.setSpeechRate(1.0f);
		tts.setPitch(1.0f);
		// QUEUE_FLUSH drops whatever is still being spoken or queued, so each call replaces the
		// previous utterance.
		tts.speak(tmp, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	TextToSpeech.OnInitListener initListener =new TextToSpeech.OnInitListener(){
			@Override
			public void onInit(int status){ // 参数status就是状态
			 
			  if(status==TextToSpeech.ERROR){// 初始化失败
			  	  Toast.makeText(mContext, "初始化失败"+status, Toast.LENGTH_SHORT).show();
			  }
			  else if(status!=TextToSpeech.SUCCESS){// 其它非成功状态
			  	  Toast.makeText(mContext, "初始化失败"+status, Toast.LENGTH_SHORT).show();
			  }
			  else {
				  ttsReady = true;
				  if (pendingText != null) {
					  speakSystem(pendingText);
					  pendingText = null;
				  }
			  }
		  }
		};
	
	@Override
	public void init(Context context) {
		mContext = context;
		super.init(context);
	}
	@Override
	public void playVoice(Context context, String text) {
		String tmp = "";
		if (text != null && !text.equals(""))
			tmp = text;
		else
			tmp = super.getTimeString();
		playVoiceSystem(tmp);
		writeLog(TAG, tmp);
		super.playVoice(context, text);
	}
}
