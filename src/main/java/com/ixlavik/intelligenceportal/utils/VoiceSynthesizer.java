package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

/**
 * 语音合成与播放
 */
public final class VoiceSynthesizer {

	public static String PLACEHOLDER = "%content%";

	public static String requestUrlTemplate = "" + VoiceSynthesizer.PLACEHOLDER
			+ "'&format=10&volume=200&speed=100&pitch=105";

	private static VoiceSynthesizer instance;

	private static Context context;

	private static String cacheFile = "";

	/**
	 * download local path
	 */
	private String deviceFolder = "" + com.gardetia.storage.StoragePaths
			.getPortalDir(IpApplication.getInstance());
	private AsyncTask<Object, Object, Boolean> task = null;

	private String text = null;

	private MediaPlayer player = null;

	private ImageView icon = null;

	public String currentText = null;

	private boolean useLocalPlayer = true;

	private boolean busy = false;

	public static void init(Context context) {
		VoiceSynthesizer.instance = new VoiceSynthesizer();
		VoiceSynthesizer.context = context;
		cacheFile = context.getCacheDir() + "/tempVoice";
		VoicePlaybackQueue.context = context;
		VoicePlaybackQueue.instance = new VoicePlaybackQueue();
		VoicePlaybackQueue.cacheDir = context.getCacheDir()
				+ "/intelligencetempvoice";
		VoicePlaybackQueue.clearCache();
	}

	public static VoiceSynthesizer getInstance() {
		return VoiceSynthesizer.instance;
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				if (icon != null) {
					icon.setBackgroundResource(R.drawable.ico_sound);
				}
				break;
			case 1:
				if (icon != null) {
					icon.setBackgroundResource(R.drawable.ico_nosound);
					icon = null;
				}
				break;
			case 2:
				String errorMessage = (String) msg.obj;
				if (icon != null) {
					icon.setBackgroundResource(R.drawable.ico_nosound);
				}
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			return false;
		}
	});

	public void stop() {
		if (useLocalPlayer) {
			VoicePlaybackQueue.instance.stopPlayback();
			return;
		}
		if (this.task != null) {
			this.task.cancel(true);
			this.task = null;
		}
		if (this.player != null) {
			this.player.stop();
			this.player.release();
			this.player = null;
		}
		if (icon != null) {
			icon.setBackgroundResource(R.drawable.ico_nosound);
		}
	}

}
