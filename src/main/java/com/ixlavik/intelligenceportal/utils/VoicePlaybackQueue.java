package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ixlavik.intelligenceportal.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoicePlaybackQueue {
	static VoicePlaybackQueue instance;
	
	static Context context;

	static String cacheDir;

	List<VoiceClip> clips;

	private int timeoutSeconds = 30;

	/**
	 * 记录当前语音Id
	 * */
	String currentId;

	/**
	 * 播放状态，2 表示已停止
	 * */
	int playState;

	private ImageView icon;

	private AsyncTask<Object, Object, Boolean> loadTask = null;

	private MediaPlayer player = null;

	private Map<String, String> textCache;

	int index = 0;

	private Handler handler;

	public VoicePlaybackQueue() {
		this.textCache = new HashMap<String, String>();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					VoiceClip v = clips.get(index);
					playClip(v);
					break;
				case 3:
					if (index < clips.size()) {
						VoiceClip vc = clips.get(index);
						playClip(vc);
					} else {
						stopPlayback();
					}
					break;
				}
				return false;
			}
		});
	}

	public static void clearCache() {
		File cacheFile = new File(cacheDir);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		File[] files = cacheFile.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public void playClip(final VoiceClip clip) {
		if (!clip.id.equals(currentId)) {
			return;
		}
		if (clip.shouldPlay && playState == 1) {
			playState = 0;
			String path1 = clip.path;
			Uri play1 = Uri.fromFile(new File(path1));
			player = MediaPlayer.create(context, play1);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (clip.id.equals(currentId)) {
							index++;
							if (index < clips.size()) {
								VoiceClip v = clips.get(index);
								if (v.shouldPlay && playState == 0) {
									playState = 1;
									playClip(v);
								}
							} else {
								stopPlayback();
							}
						}
					}
				});
				player.start();
			}
		}
	}

	public void stopPlayback() {
		if (icon != null) {
			icon.setBackgroundResource(R.drawable.ico_nosound);
		}
		playState = 2;
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (player != null) {
			player.stop();
		}
	}
}
