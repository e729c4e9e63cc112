/*
 * Wraps a non-blocking speech synthesizer as a TTSItem. init stores the context and builds the
 * synthesizer with fixed parameters and a listener that reports engine events to mainHandler.
 * handle reacts to message code 3 by marking the engine ready and speaking the texts cached before
 * then. playVoice routes text through speak, which caches while not ready and synthesizes directly
 * afterwards. close releases the synthesizer and clears the ready flag, so init must run again
 * before text is spoken rather than cached.
 */
package com.ixlavik.intelligenceportal.utils.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.ixlavik.intelligenceportal.utils.tts.baidu.InitConfig;
import com.ixlavik.intelligenceportal.utils.tts.baidu.MainHandlerConstant;
import com.ixlavik.intelligenceportal.utils.tts.baidu.NonBlockSyntherizer;
import com.ixlavik.intelligenceportal.utils.tts.baidu.UiMessageListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduTTSItem extends TTSItem implements MainHandlerConstant{
	
	protected String appId = "YOUR_APP_ID";

    protected String appKey = "YOUR_APP_KEY";

    protected String secretKey = "YOUR_SECRET_KEY";

    protected TtsMode ttsMode = TtsMode.MIX;

    protected String offlineVoice = "F";
    private NonBlockSyntherizer synthesizer;
    private Context mContext;
	private List<String> speakCache = new ArrayList<String>();
	private boolean isInited = false;
	
	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that
	 * constructs this object. initialTts gives this handler to both the listener and the
	 * synthesizer, and each message it receives is passed to handle on that thread.
	 */
	Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handle(msg);
        }

    };

    protected void handle(Message msg) {
        int what = msg.what;
        switch (what) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        case 3:
            // 引擎初始化完成，播报初始化前缓存的文本
        	try {
            	// The flag is set before replaying so each speak call below goes to the
            	// synthesizer instead of being added back to speakCache.
            	isInited = true;
            	for(int i = 0; i < speakCache.size(); i ++) {
            		this.speak(speakCache.get(i));
            	}
            	speakCache.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
        default:
            break;
        }
    }
    
	private void copyFromAssetsToSdcard(boolean isCover, String source,
			String dest) {
		File file = new File(dest);
		if (isCover || (!isCover && !file.exists())) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = mContext.getResources().getAssets().open(source);
				String path = dest;
				fos = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				int size = 0;
				while ((size = is.read(buffer, 0, 1024)) >= 0) {
					fos.write(buffer, 0, size);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
        	file.mkdirs();
        }
    }
    private void initialEnv() {
    }
    
    /**
     * Every value is passed as a string, and initialTts bundles the map into InitConfig.
     */
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0"); 
        // 设置合成的音量
        params.put(SpeechSynthesizer.PARAM_VOLUME, "5");
        // 设置合成的语速
        params.put(SpeechSynthesizer.PARAM_SPEED, "5");
        // 设置合成的语调
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");

        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        
        return params;
    }

	/**
	 * 引擎未初始化完成时缓存待播报文本（最多保留最近几条），否则直接合成播报
	 * 
	 * @param text
	 */
	private void speak(String text) {
		String tmp = text;
		try {
			if (!isInited) {
				// The loop trims the cache to 3 before adding, so at most 4 texts wait: with 4
				// cached, the oldest is dropped and the new one becomes the fourth.
				while(speakCache.size() > 3) {
					speakCache.remove(0);
				}
				speakCache.add(tmp);
				return;
			}
			synthesizer.speak(tmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void init(Context context) {
		// mContext must be set before initialTts, which hands it to the synthesizer constructor.
		mContext = context;
	    initialEnv();
		initialTts();
	    super.init(mContext);
	}

	  /**
     * 初始化引擎，需要的参数均在InitConfig类里
     */
    private void initialTts() {
        UiMessageListener listener = new UiMessageListener(mainHandler);

        Map<String, String> params = getParams();

        InitConfig initConfig = new InitConfig(appId, appKey, secretKey, ttsMode, offlineVoice, params, listener);
        
        // A synthesizer is built only when none exists, so repeated init calls reuse it. close
        // sets it back to null, so the next init builds a new one.
        if (synthesizer == null) {
            synthesizer = new NonBlockSyntherizer(mContext, initConfig, mainHandler);
        }
    }
	@Override
	public void playVoice(Context context, String text) {
		// Null or empty text becomes an empty string and is still passed to speak; unlike the
		// system item, no time string is substituted here.
		String tmp = "";
		if (text != null && !text.equals(""))
			tmp = text;
		speak(tmp);
		writeLog(TAG, tmp);
		super.playVoice(context, text);
	}
	
	@Override
	public void close() {
		try {
			synthesizer.release();
			synthesizer = null;
			// Clearing the flag makes later speak calls cache again. If synthesizer is already
			// null, the NullPointerException is caught and printed, and super.close still runs.
			isInited = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.close();
	}
}
