/*
 * Plays one video on a full-width SurfaceView, taking its source from the "vediopath" intent
 * extra. An http path is mapped to a file name in a local cache directory: if the file is already
 * cached, playPath is set directly; otherwise DownloadFileTask fetches it in the background. A
 * local path is checked and reported to processMessage as message 4444 with the path, or 4445 when
 * missing, and 4444 stores playPath and calls play. The player is loaded from playPath whenever
 * the surface is created, resuming at the position saved in onPause. On each completion the same
 * file is loaded again.
 */
package cn.velnonia.workgroup;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.velnonia.tools.FileUtils;

import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频播放activity
 */
public class PlayVideoActivity extends RtxBaseActivity implements OnCompletionListener{

	private MediaPlayer player;
	private SurfaceView playView;
	private ProgressBar pb;
	private String dirPath = "workgroup/gp_video";

	/**
	 * Counts completions; the first replay is silent, and every later completion also shows the
	 * tap-to-exit toast.
	 */
	private int times = 0;
	private String playPath;//播放路径
	/**
	 * Milliseconds saved in onPause and consumed once by surfaceCreated, which resets it to 0.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gp_activity_play_video);
		String videoPath = getIntent().getStringExtra("vediopath");
		initViews();
		addListener();
		playVideo(videoPath);
	}

	private void initViews() {
		pb = ((ProgressBar) findViewById(R.id.gp_videoLoading));

		playView = ((SurfaceView) findViewById(R.id.play_surfaceV));
		player = new MediaPlayer();
		//按屏幕宽度设置播放区域大小
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Provisional 3:4 area until the video size is known, e.g. 1080 pixels wide gives
		// 1080*1.3333334 = 1440 high.
		playView.getHolder().setFixedSize(metrics.widthPixels, (int) (metrics.widthPixels*1.3333334f));

		playView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		playView.getHolder().addCallback(new CustomCallback());
	}

	/**
	 * 监听
	 */
	private void addListener(){
		player.setOnCompletionListener(this);
		playView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Tapping the video closes the activity.
				finish();
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(times > 0){
			Toast.makeText(PlayVideoActivity.this,"播放完成，点击退出",Toast.LENGTH_SHORT).show();
		}
		times ++;
		// Reloads the same path, so the video loops until the user taps.
		play(playPath);
	}

	private void play(String path) {

		// A null or empty path does nothing, e.g. when the surface appears before a download has
		// finished.
		if (path != null && !"".equals(path)) {
			try {
				// Returns the player to idle so setDataSource is allowed again on replays and
				// after stop.
				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(path);

				if (playView.getHolder() != null) {
					player.setDisplay(playView.getHolder());
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// A 1920x1080 video on a 1080-pixel-wide screen gives a height of
							// 1080*(1080/1920f) = 607.
							int videoWidth = mp.getVideoWidth();
							int videoHeight = mp.getVideoHeight();
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							// 按视频宽高比调整播放区域高度
							playView.getHolder().setFixedSize(metrics.widthPixels,  (int) (metrics.widthPixels*(videoHeight/(videoWidth*1.0f))));
							//开始播放
							mp.start();
						}
					});
					// Blocks until the source is ready; the listener above then starts playback,
					// and only after that is the loading bar hidden.
					player.prepare();
					pb.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Failures are only logged; the loading bar stays visible.
				e.printStackTrace();
			}
		}
	}

	private void playVideo(String inPath){
		// The cache name is the last path segment, e.g. ".../v/clip.mp4" becomes "clip.mp4".
		if (inPath.startsWith("http")) {
			StringBuffer localName = new StringBuffer();
			localName.append(inPath.substring(inPath.lastIndexOf("/")+1));
			// A URL with no dot leaves playPath unset, so nothing plays.
			if(inPath.contains(".")){
				if (FileUtils.isFileExist(localName.toString(), dirPath)) {
					if (FileUtils.hasSDCard()) {
						playPath = FileUtils.SDCardRoot + dirPath + File.separator + localName.toString();
					} else {
						playPath = FileUtils.dataRoot + dirPath + File.separator + localName.toString();
					}

				} else {
					DownloadFileTask task = new DownloadFileTask(inPath, dirPath, localName.toString());
					task.execute();
				}
			}

		} else {
			// Message 4444 carries the path to play; 4445 carries nothing and only triggers a
			// toast.
			if (FileUtils.isPicExist(inPath)) {
				Message message = Message.obtain();
				message.obj = inPath;
				message.what = 4444;
				sendMessage(message);
			} else {
				Message message = Message.obtain();
				message.what = 4445;
				sendMessage(message);
			}
		}
	}

	public class DownloadFileTask extends AsyncTask<String, Integer, File>{

		private String url;
		private String path;
		private String fileName;

		public DownloadFileTask(String url, String path, String fileName){
			this.url = url;
			this.path = path;
			this.fileName = fileName;
		}

		@Override
		protected File doInBackground(String... params) {
			return downFile(url, path, fileName);
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);

			// A null result means the old file could not be removed or the download failed.
			if(result != null){
				Message message = Message.obtain();
				message.obj = result.getPath();
				message.what = 4444;
				sendMessage(message);
			} else {
				pb.setVisibility(View.GONE);
				Toast.makeText(PlayVideoActivity.this, "视频下载失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
			case 4444:// 获取本地文件成功
				playPath = msg.obj.toString();
				play(playPath);
				break;
			case 4445:// 文件不存在
				Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		// 记录播放位置并停止播放
		if (player != null && player.isPlaying()) {
			// Saved only while playing; stop leaves the player needing the reset done in play.
			position = player.getCurrentPosition();
			player.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			// After release the player must not be used again.
			player.release();
		}
		super.onDestroy();
	}

	class CustomCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Runs on first display and when the surface is recreated after a pause, so
				// reloading and seeking resume where onPause stopped.
				play(playPath);
				player.seekTo(position);
				position = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	}

	//=====================================将url映射到文件===================================================

	public File downFile(String urlStr,String path,String fileName) {
		InputStream inputStream = null;
		try
		{
			FileUtils fileUtils = new FileUtils();
			// An existing copy is removed first; if removal reports false, nothing is downloaded
			// and null is returned.
			boolean isDelete = FileUtils.removeFile(fileName, path);
			if(isDelete)
			{
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path,
						fileName, inputStream);
				return resultFile;
			}
			return null;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					// Closed whether writing succeeded or threw.
					inputStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public InputStream getInputStreamFromUrl(String urlStr) throws Exception
	{
		URL url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// An HTTP error status makes getInputStream throw, which downFile turns into a null
		// result.
		return urlConn.getInputStream();
	}

}
