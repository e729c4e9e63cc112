/*
 * Plays a list of voice clips one after another from files, keyed by a current id. state gates
 * playback: play starts a clip only when state is 1 and then sets it to 0. The completion listener
 * sets it back to 1 before the next clip, and stop sets it to 2, which ends the chain. init must
 * run before getInstance and empties the cache directory.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.ixlavik.intelligenceportal.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoicePlayer {

	List<VoiceItem> items;

	int state;

	String currentId;

	private AsyncTask<Object, Object, Boolean> task = null;

	private MediaPlayer player = null;
	private static Context context;

	/**
	 * 小喇叭图标
	 */
	private ImageView iconView;

	private Map<String, String> cache = new HashMap<String, String>();

	private static VoicePlayer instance;

	public static VoicePlayer getInstance() {
		return instance;

	}

	public static void init(Context ct) {
		context = ct;
		instance = new VoicePlayer();
		cacheDir = ct.getCacheDir() + "/intelligencetempvoice";
		clearCache();
	}

	private Handler handler = new Handler(new VoicePlayerCallback(this));

	private static String cacheDir;

	private int defaultInterval = 30;

	int index = 0;

	private static void clearCache() {
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public VoicePlayer() {
		super();
	}

	/**
	 * 播放语音
	 * 
	 * @param r
	 *            语音项
	 */
	public final void play(VoiceItem r) {
		// All three must hold: the item matches currentId, it is marked played, and state is 1.
		// For example, after stop sets state to 2, a late call does nothing.
		if (r.getId().equals(currentId)
				&& ((VoiceItem) r).getPlayed() && state == 1) {
			state = 0;
			String path = r.getPath();

			Uri uri = Uri.fromFile(new File(path));
			// MediaPlayer.create returns null when the file cannot be prepared; then no clip
			// starts and the chain halts.
			player = MediaPlayer.create(context, uri);
			if (player != null) {
				player.setOnCompletionListener(new PlaybackCompletionListener(this, r));
				player.start();
			}
		}
	}

	/**
	 * 停止播放
	 */
	public final void stop() {
		if (iconView != null) {
			iconView.setBackgroundResource(R.drawable.ico_nosound);
		}

		state = 2;
		if (task != null) {
			task.cancel(true);
		}
		if (player != null) {
			player.stop();
		}
	}
}
