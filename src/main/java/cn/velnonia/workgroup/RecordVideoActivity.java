/*
 * Records a short video while the record button is held and returns the clip and a 250x250
 * thumbnail to the calling activity. On touch down, the camera is configured, a MediaRecorder is
 * started and a one-second Timer runs. Release, the timer limit or a cancel gesture calls stop(),
 * which tears down the recorder and camera, then posts message 0. processMessage then either
 * builds the thumbnail and finishes with RESULT_OK, or deletes the file and reopens the preview.
 * State is shared between the UI thread and the Timer thread through the hasrecordstopped, nostop
 * and mIsCancel flags.
 */
package cn.velnonia.workgroup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import cn.velnonia.custom.ui.LineView;
import cn.velnonia.data.sort.ResolutionSort;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.MD5;

import com.bytedance.applog.tracker.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own recorder error listener, back-button click listener and record-button touch
 * listener.
 */
public class RecordVideoActivity extends RtxBaseActivity implements
		MediaRecorder.OnErrorListener, View.OnClickListener, View.OnTouchListener {

	// 是否取消了本次录制
	private boolean mIsCancel = false;
	/**
	 * Touch Y threshold in the button's own coordinates: a move above 0, past the button's top
	 * edge, marks the take as cancelled.
	 */
	private int mYpositon = 0;
	// 完成录制接口
	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	// 拍摄视频缺省分辨率大小设定
	private int previewWidth = 640;
	private int previewHeight = 480;

	/**
	 * When true, the surface callbacks open and free the camera, and record() does not reopen it.
	 */
	private boolean isOpenCamera = true;
	/**
	 * Set false when the camera reports no preview sizes; initRecord then falls back to 640x480.
	 */
	private boolean isVideoSizeSupport = true;
	/**
	 * With the Timer firing at 0s, 1s, 2s and so on, mTimeCount reaches 8 (7 + 1) at about 7s,
	 * matching the 7000 ms progress animation.
	 */
	private int mRecordMaxTime = 7; // 一次拍摄录像的时长默认为7s

	private int mPosition;
	private int mTimeCount;
	private Timer mTimer;

	private int width;
	private int screenWidth;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private Button mStartBtn;
	private LineView lineView;

	// 照相机
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File mVecordFile = null;
	private OnRecordFinishListener mOnRecordFinishListener;
	private static String videoPath = "video";
	/**
	 * -1 means no index is chosen, so initCamera uses Camera.open() instead of Camera.open(int).
	 */
	private int currentCameraIndex = -1;
	private ProgressDialog progressDialog = null;
	private int WIDTH;

	private View back;
	private String videoName;
	private TextView send0;
	private TextView canel0;
	private MD5 md5;
	private String userId;

	private String thumbnailPath; // 视频截屏

	/**
	 * Cleared when MediaRecorder.stop() throws; message 0 then treats the take as too short and
	 * discards the file.
	 */
	private boolean nostop = true;
	/**
	 * Set by the Timer when it hits the limit, so a later touch release does not stop the
	 * recording a second time.
	 */
	private boolean hasrecordstopped;
	/**
	 * Static list of open instances: each instance is added once in onCreate and removed in
	 * finish().
	 */
	private static LinkedList<RecordVideoActivity> queues = new LinkedList<RecordVideoActivity>();

	private Animator animator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gp_activity_record_video);
		initViews();
		addListener();
		userId = getIntent().getStringExtra("userId");
		if (!queues.contains(this)) {
			queues.add(this);
		}
	}

	private void addListener() {
		mStartBtn.setOnTouchListener(this);
		back.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		send0=(TextView)findViewById(R.id.send0);
		canel0=(TextView)findViewById(R.id.canel0);
		md5 = new MD5();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		WIDTH = screenWidth;
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		lineView = (LineView) findViewById(R.id.lineview);

		// Shrinks the line view's width from the full screen width to 0 over the 7-second
		// recording limit.
		animator = ObjectAnimator.ofInt(lineView, "layoutWidth", WIDTH, 0);
			animator.setDuration(7000);
			animator.setInterpolator(new LinearInterpolator());
		mStartBtn = (Button) findViewById(R.id.start_btn);
		back = findViewById(R.id.gp_back_to_chat);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new CustomCallBack());
	}

	/**
	 * 默认情况下，优先打开前置摄像头
	 */
	private void defaultIndex() {
		if (checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
			currentCameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			if (checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)) {
				currentCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
			} else {
				currentCameraIndex = -1;
			}
		}
	}

	@SuppressLint("NewApi")
	private boolean checkCameraFacing(final int facing) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}
		final Camera.CameraInfo info = new Camera.CameraInfo();
		final int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}

	private void freeCameraResource() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			// Re-locks the camera that initCamera unlocked for MediaRecorder, before it is
			// released.
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	@SuppressLint("NewApi")
	private void initCamera(int ii) throws IOException {
		if (mCamera != null) {
			freeCameraResource();
		}
		try {
			if (ii != -1) {
				mCamera = Camera.open(ii);
			} else {
				mCamera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Camera.open failures are only logged, so a null camera here just skips setup and leaves
		// no preview.
		if (mCamera == null)
			return;

		setCameraParams();
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewDisplay(mSurfaceHolder);
		mCamera.startPreview();
		// Unlocking lets MediaRecorder.setCamera take this camera in initRecord; it must follow
		// startPreview.
		mCamera.unlock();
	}

	private void setCameraParams() {
		if (mCamera != null) {
			Camera.Parameters param;
			param = mCamera.getParameters();
			param.setRotation(90);
			// 设置持续聚焦
			List<String> focusModes = param.getSupportedFocusModes();
			if (focusModes.contains("continuous-video")) {
				param.setFocusMode("continuous-video");
			}

			// 设置预览拍照尺寸（必须要设置，不然出现拉伸）
			List<Camera.Size> sizeList = param.getSupportedPreviewSizes();
			if (sizeList != null && sizeList.size() > 0) {
				try {
					// Sort failures are ignored, so the middle-size fallback below may pick from
					// an unsorted list.
					Collections.sort(sizeList, new ResolutionSort());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Camera.Size size = null;
				boolean flag = false;
				for (int i = 0; i < sizeList.size(); i++) {
					Camera.Size size1 = sizeList.get(i);
					if (size1 != null && size1.width == 640
							&& size1.height == 480) {
						size = size1;
						flag = true;
						break;
					}
				}
				// Without an exact 640x480 match, the middle entry is used: for example, 5 sizes
				// give index 5/2 = 2.
				if (!flag) {
					int half = sizeList.size() / 2;
					if (half >= sizeList.size()) {
						half = sizeList.size() - 1;
					}
					size = sizeList.get(half);
				}
				if (size != null) {
					previewWidth = size.width;
					previewHeight = size.height;
					param.setPreviewSize(previewWidth, previewHeight);
					// The preview is rotated 90 degrees, so height is derived as width times
					// ratio: 640x480 on a 1080-pixel screen gives 1080 * 1.333 = 1440.
					float ratio = previewWidth / (previewHeight * 1.0f);
					mSurfaceHolder.setFixedSize(screenWidth,
							(int) (screenWidth * ratio));
				}
			} else {
				isVideoSizeSupport = false;
			}
			mCamera.setParameters(param);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gp_record_video, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.gp_back_to_chat:
			finish();
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case 0: // 视频停止录制，去截屏
			// Message 0 follows every stop, whether it was a release, a timeout or a cancel. Only
			// a clean stop that was not cancelled goes on to build the thumbnail.
			if (nostop && !mIsCancel) {
				if (getFileName() != null && !"".equals(getFileName())) {
					videoName = getFileName();
				}
				Message message = Message.obtain();
				message.what = 109; // 视频第一帧截屏
				sendMessage(message);
			} else {
				if (!nostop) {
					makeTextShort("录制时间过短");
				}
				// A failed or cancelled take deletes the file named fileName and reopens the
				// camera, because stop() released it.
				try {
					if (fileName != null && !"".equals(fileName)) {
						FileUtils.deleteFile(fileName);
					}
					initCamera(currentCameraIndex);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 109: // 生成视频缩略图
			if (videoName != null && !"".equals(videoName)) {
				// Takes a frame as a MINI_KIND thumbnail, crops it to 250x250 and recycles the
				// source bitmap. It is then saved under fileName and returned with the video path.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoName,
						MediaStore.Images.Thumbnails.MINI_KIND);
				Bitmap ThumbnailBitmap = ThumbnailUtils.extractThumbnail(
						bitmap, 250, 250, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				File fffff = FileUtils.saveBitmapToFile(ThumbnailBitmap,
						fileName);
				if (fffff != null && fffff.exists()) {
					thumbnailPath = fffff.getAbsolutePath();
					dismissWaitting();
					Intent intent = new Intent();
					intent.putExtra("pictureName", thumbnailPath);
					intent.putExtra("videoName", videoName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}

	}

	@Override
	protected void dismissWaitting() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void showWaitting() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.gp_process_bar);
		}
	}

	private void record(String userId,
			OnRecordFinishListener onRecordFinishListener) {
		this.mOnRecordFinishListener = onRecordFinishListener;
		// The userId parameter here receives the fileName built in onTouch, so each take gets its
		// own .mp4 file.
		mVecordFile = FileUtils.createFile(videoPath, userId, ".mp4");
		try {
			if (!isOpenCamera) {
				initCamera(currentCameraIndex);
			}
			initRecord();
			mTimeCount = 0;
			mTimer = new Timer();
			// Runs on the Timer thread: the first tick comes immediately, then one per second
			// until stopRecord cancels it.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTimeCount++;
					if (mTimeCount == mRecordMaxTime + 1) {
						hasrecordstopped = true;

						// stop() is synchronized because this Timer thread and the touch-release
						// path can both reach it.
						stop();
						if (mOnRecordFinishListener != null) {
							mOnRecordFinishListener.onRecordFinish();
						}
					}
				}
			}, 0, 1000);
		} catch (IOException e) {
			e.printStackTrace();
			hasrecordstopped = true;
			releaseRecord();
			makeTextShort("录制失败");
		}
	}

	private synchronized void stop() {
		stopRecord();
		releaseRecord();
		freeCameraResource();
	}

	private void stopRecord() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mMediaRecorder != null) {
			// 设置后不会崩
			mMediaRecorder.setOnErrorListener(null);
			mMediaRecorder.setPreviewDisplay(null);
			try {
				// MediaRecorder.stop() throws a RuntimeException when no valid data was recorded,
				// for example on a very short press.
				mMediaRecorder.stop();
			} catch (IllegalStateException e) {
				nostop = false;
				e.printStackTrace();
			} catch (RuntimeException e) {
				nostop = false;
				e.printStackTrace();
			} catch (Exception e) {
				nostop = false;
				e.printStackTrace();
			}
		}
	}

	private void releaseRecord() {
		if (mMediaRecorder != null) {
			// 设置后不会崩
			mMediaRecorder.setOnErrorListener(null);
			try {
				mMediaRecorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Nulled even after a failed release, so a second stop() call finds no recorder and does
		// nothing.
		mMediaRecorder = null;
	}

	@SuppressLint("NewApi")
	private void initRecord() throws IOException {
		try {
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.reset();
			if (mCamera != null)
				mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			// MediaRecorder needs this order: sources, then output format, then encoders and size,
			// then output file, prepare and start. Reordering these calls makes them throw
			// IllegalStateException.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder
					.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder
					.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (isVideoSizeSupport) {
				mMediaRecorder.setVideoSize(previewWidth, previewHeight);
			} else {
				mMediaRecorder.setVideoSize(640, 480);
			}
			// 设置视频编码比特率，然后就清晰了
			mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
			// Camera index 1 gets a 270-degree hint; every other index, including -1, gets 90.
			if(currentCameraIndex==1){
				//设置前置摄像头
				mMediaRecorder.setOrientationHint(270);
			}else{
				//设置后置摄像头
				mMediaRecorder.setOrientationHint(90);
			}
			
			mMediaRecorder.setOutputFile(getFileName());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// Every failure is rethrown as IOException, so record() handles all of them in one
			// catch, which releases the recorder and shows a failure toast.
			throw new IOException(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw new IOException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Only valid after record() has created mVecordFile.
	 */
	public String getFileName() {
		return mVecordFile.getAbsolutePath();
	}

	/**
	 * Set on each touch down as the current time in milliseconds plus "_" plus
	 * md5.getMD5Name(userId). It names the take, its thumbnail and the file deleted on failure.
	 */
	String fileName = null;

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null) {
			try {
				// Resetting returns the recorder to its idle state; a later stop() on it then
				// throws and clears nostop.
				mr.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			// The camera opens when the surface appears, because setPreviewDisplay needs a live
			// holder.
			if (!isOpenCamera)
				return;
			try {
				initCamera(currentCameraIndex);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			if (!isOpenCamera)
				return;
			freeCameraResource();
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Removes this instance from the static list so the list does not keep finished
		// activities.
		if (queues.size() > 0) {
			// Removes this instance's entry.
			queues.remove(this);
		}
	}

	@SuppressLint("NewApi") 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			send0.setVisibility(View.VISIBLE);
			canel0.setVisibility(View.GONE);
			hasrecordstopped = false;
			mIsCancel = false;
			// A new name on every press keeps one take from overwriting another.
			fileName = System.currentTimeMillis() + "_" + md5.getMD5Name(userId);
			lineView.setVisibility(View.VISIBLE);
			animator.start();
			nostop = true;
			// The listener posts message 0 so the result is handled through processMessage rather
			// than on the Timer thread.
			record(fileName, new OnRecordFinishListener() {
				@Override
				public void onRecordFinish() {
					sendEmptyMessage(0);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
			send0.setVisibility(View.GONE);
			canel0.setVisibility(View.GONE);
			// Both paths call stop() and the finish listener. Only the non-cancel path skips
			// stop() when the recording already stopped or failed to start.
			if (!mIsCancel) {
				// If the Timer already stopped at the limit, its own listener call has already
				// posted message 0.
				if (!hasrecordstopped) {
					stop();
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onRecordFinish();
					}
				}
				animator.end();
			} else {
				lineView.setVisibility(View.GONE);
				try{
					stop();
					if (mOnRecordFinishListener != null) {
						mOnRecordFinishListener.onRecordFinish();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			mStartBtn.setText("按住拍");
			break;
		case MotionEvent.ACTION_MOVE:
			// getY() is relative to the button, so a negative value means the finger has slid
			// above it.
			if (event.getY() < mYpositon) {
				send0.setVisibility(View.GONE);
				canel0.setVisibility(View.VISIBLE);
				mIsCancel = true;
			} else {
				send0.setVisibility(View.VISIBLE);
				canel0.setVisibility(View.GONE);
				mIsCancel = false;
			}
			break;
		}
		// Consuming every event keeps the button receiving MOVE and UP events for the whole
		// gesture.
		return true;
	}
}
