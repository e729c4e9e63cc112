/*
 * Records a short video with the legacy Camera API and MediaRecorder, lets the user review it on a
 * preview screen, and returns the file path to the calling activity. Creating the preview surface
 * opens the camera through initCamera and openCamera, and destroying the surface releases it. The
 * record button switches between startRecording, where prepareRecorder unlocks the camera into a
 * new MediaRecorder, and stopRecording, which stops, launches the preview activity and hands the
 * camera back. A non-null mMediaRecorder is the only recording flag these methods share. The miss
 * counter counts chronometer ticks and ends recording once it passes limit.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.videorecord;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.CameraHelper;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.File;

public class VideoRecordAcitivity extends BaseActivity implements 
SurfaceHolder.Callback, View.OnClickListener, VideoRecordPlayerView.OnFinishListener {
	
	/**
	 * Request code for the preview activity; onActivityResult ignores results with any other code.
	 */
	public static final int REQUEST_PREVIEW = 1234;
	
	/**
	 * Quality that getProfile tries first; if getting it throws or yields null, getProfile builds
	 * a 640x480 fallback instead.
	 */
	public static final int RECORD_RPOFILE = CamcorderProfile.QUALITY_QVGA;
	
	private TextView videorecord_cancel;
	private ImageButton videorecord_record;
	private Button videorecord_change;
	private ImageView videorecord_flash;
	
	private SurfaceView videorecord_surfaceview;
	private Chronometer videorecord_recordtime;
	
	private RelativeLayout videorecord_tipcontent;
	private TextView videorecord_tipinfo;
	
	private ImageView videorecord_reddot;
	
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private Camera.Parameters mParameters;
	private MediaRecorder mMediaRecorder;
	
	/**
	 * Chronometer ticks since the current recording started, used as elapsed seconds for both the
	 * display and the limit check; start, stop and a failed start all reset it to 0.
	 */
	private int miss = 0;
	private String tipInfo = "";
	
	/**
	 * Facing constant passed straight to Camera.open as the camera index; openCamera sets it to -1
	 * when opening or previewing fails.
	 */
	private int currentCameraId;
	/**
	 * Set by prepareRecorder to the fixed recording path and read by startPreview and
	 * finishRecord.
	 */
	private String currentVideoFilePath;
	private String isFront;
	/**
	 * Maximum length measured in chronometer ticks, which are seconds.
	 */
	private int limit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.videorecord);
		
		videorecord_record = (ImageButton) findViewById(R.id.videorecord_record);
		videorecord_change = (Button) findViewById(R.id.videorecord_change);
		videorecord_cancel = (TextView) findViewById(R.id.videorecord_cancel);
		
		videorecord_recordtime = (Chronometer) findViewById(R.id.videorecord_recordtime);
		videorecord_flash = (ImageView) findViewById(R.id.videorecord_flash);
		videorecord_surfaceview = (SurfaceView) findViewById(R.id.videorecord_surfaceview);
		videorecord_tipcontent = (RelativeLayout) findViewById(R.id.videorecord_tipcontent);
		videorecord_tipinfo = (TextView) findViewById(R.id.videorecord_tipinfo);
		videorecord_reddot = (ImageView) findViewById(R.id.videorecord_reddot);
		
		// The surface callback drives the camera: nothing is opened here, and surfaceCreated opens
		// the camera once the surface exists.
		mSurfaceHolder = videorecord_surfaceview.getHolder();
		mSurfaceHolder.addCallback(this);
		
		// 录制
		videorecord_record.setOnClickListener(this);
		videorecord_change.setOnClickListener(this);
		videorecord_cancel.setOnClickListener(this);
		videorecord_flash.setOnClickListener(this);
		videorecord_surfaceview.setOnClickListener(this);
		
		tipInfo = getIntent().getStringExtra("tipinfo");
		isFront = getIntent().getStringExtra("isfront");
		
		// isfront 为 "1" 且有前置摄像头时打开前置摄像头，否则打开后置摄像头
		if (isFront != null && isFront.equals("1")) {
			if (Camera.getNumberOfCameras() >= 2) {
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}
		} else {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		
		//视频限制时间，默认30s
		limit = getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		
		// The tip panel shows only when a non-empty tipinfo extra was passed.
		if (tipInfo != null && !tipInfo.equals("")) {
			videorecord_tipcontent.setVisibility(View.VISIBLE);
			videorecord_tipinfo.setText(tipInfo);
		} else {
			videorecord_tipcontent.setVisibility(View.GONE);
			videorecord_tipinfo.setText("");
		}
		
		// Only sets the initial text; the chronometer starts counting when a recording starts.
		videorecord_recordtime.setText("00:00:00");
		
	}
	
	/**
	 * Called on every chronometer tick, so the dot shows on one tick and hides on the next,
	 * blinking once every two seconds.
	 */
	private void updateRedDot() {
		if (videorecord_reddot.getVisibility() == View.VISIBLE) {
			videorecord_reddot.setVisibility(View.INVISIBLE);
		} else {
			videorecord_reddot.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	/**
	 * A recording that is still running is stopped on pause; stopRecording then also opens the
	 * preview screen with the file.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if (isRecording()) {
			stopRecording();
			videorecord_change.setVisibility(View.VISIBLE);
	        videorecord_cancel.setVisibility(View.VISIBLE);
	        videorecord_record.setBackgroundResource(R.drawable.videorecord_stop);
		}
	}
	
	/**
	 * Callback from the player view: a confirm returns the file to the caller, and a cancel leaves
	 * this screen open for another take.
	 */
	@Override
	public void onFinish(boolean isCancel) {
		if (!isCancel) {
			finishRecord();
		}
	}
	
	/**
	 * Passes the recorded path to the player activity, whose result comes back through
	 * onActivityResult with REQUEST_PREVIEW.
	 */
	private void startPreview() {
		Intent intent = new Intent(VideoRecordAcitivity.this, VideoRecordPlayerActivity.class);
		intent.putExtra("videofilepath", currentVideoFilePath);
		startActivityForResult(intent, REQUEST_PREVIEW);
		//切换动画关闭
		overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An accepted preview ends this activity with the file; a cancelled preview keeps the
		// recorder open so the user can record again.
		if (requestCode == REQUEST_PREVIEW) {
			switch (resultCode) {
			case RESULT_OK:
				finishRecord();
				break;
			case RESULT_CANCELED:
				break;
			}
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Reports the click to the applog tracker before handling it.
		Tracker.onClick(v);
		switch (v.getId()) {
		//录制
		case R.id.videorecord_record:
			if (isRecording()) {
				stopRecording();
				videorecord_change.setVisibility(View.VISIBLE);
		        videorecord_cancel.setVisibility(View.VISIBLE);
		        videorecord_record.setBackgroundResource(R.drawable.videorecord_stop);
			} else {
				// A failed start has already released the recorder and reset the chronometer, so
				// only the buttons need restoring here.
				boolean isSucces = startRecording();
				if (isSucces) {
			        videorecord_change.setVisibility(View.INVISIBLE);
			        videorecord_cancel.setVisibility(View.INVISIBLE);
			        videorecord_recordtime.setVisibility(View.VISIBLE);
			        
			        videorecord_recordtime.setText("00:00:00");
			        // The listener is replaced on every start, and time is counted by ticks rather
			        // than from the chronometer base.
			        videorecord_recordtime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
						
						@Override
						public void onChronometerTick(Chronometer chronometer) {
							// The counter is increased before it is shown, so the first tick
							// displays 00:00:01.
							miss++;
							chronometer.setText(getFormatStirng(miss));
							updateRedDot();
							
							// With the default limit of 30, the 31st tick stops recording, which
							// also opens the preview and resets the counter.
							if (miss > limit && isRecording()) {
								stopRecording();
							}
						}
					});
			        // The base is reset and miss zeroed just before start so each take counts from
			        // zero.
			        videorecord_recordtime.setBase(SystemClock.elapsedRealtime());
			        miss = 0;
			        videorecord_recordtime.start();
			        videorecord_record.setBackgroundResource(R.drawable.videorecord_recording);
				} else {
					videorecord_change.setVisibility(View.VISIBLE);
			        videorecord_cancel.setVisibility(View.VISIBLE);
			        videorecord_record.setBackgroundResource(R.drawable.videorecord_stop);
				}
			}
			break;
			
		case R.id.videorecord_change:
			// Switching works only with exactly two cameras. The -1 state left by a failed open
			// returns to the back camera, and otherwise the facing flips.
			if (Camera.getNumberOfCameras() == 2) {
				if (currentCameraId == -1) {
					currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
					openCamera(currentCameraId);
				} else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
					openCamera(currentCameraId);
				} else {
					currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
					openCamera(currentCameraId);
				}
			}
			// The flash icon is set to off whether or not a switch took place.
			videorecord_flash.setBackgroundResource(R.drawable.idcphoto_flash_off);
			break;
			
		case R.id.videorecord_cancel:
			cancelRecord();
			break;
		case R.id.videorecord_flash:
			changeFlashStatus();
			break;
		case R.id.videorecord_surfaceview:
			// A tap on the preview asks for a single autofocus. The result is ignored, and any
			// exception is only logged.
			if (mCamera != null) {
				try {
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
				        
				        @Override
				        public void onAutoFocus(boolean success, Camera camera) {
				        }
				    });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

	}
	
	/**
	 * Turns a seconds count into zero-padded HH:MM:SS. For example, 3725 gives 3725/3600 = 1 hour,
	 * (3725%3600)/60 = 125/60 = 2 minutes and 125%60 = 5 seconds, which becomes 01:02:05. An hour
	 * count above 99 simply prints more digits.
	 */
	private String getFormatStirng(int miss){	
		String minByStr;	
		String byHours;	
		String bySeconds;	
		int Hours = miss/3600;	
		if (Hours > 9){		
			byHours = String.valueOf(Hours);	
		} else {		
			byHours = "0"+Hours;	
		}	
		int min = (miss % 3600)/60;	
		if( min > 9){		
			minByStr = String.valueOf(min);	
		} else {		
			minByStr = "0"+min;	
		}	
		int seconds = ( miss % 3600 ) % 60;	
		if ( seconds > 9 ){		
			bySeconds = String.valueOf(seconds);	
		} else {		
			bySeconds = "0"+seconds;	
		}	
		return byHours + ":" + minByStr + ":" + bySeconds;
	} 
	
	/**
	 * Back runs the same path as the cancel button, so the caller receives RESULT_CANCELED and no
	 * file path.
	 */
	@Override
	public void onBackPressed() {
		cancelRecord();
	}
	
	/**
	 * A running recording is released directly without MediaRecorder.stop, so no preview is
	 * opened; the result carries an empty intent.
	 */
	private void cancelRecord() {
		if (isRecording()) {
			releaseRecorder();
		} 
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	/**
	 * Returns the path under the same videofilepath key that the preview screen receives.
	 */
	private void finishRecord() {
		Intent intent = new Intent();
		intent.putExtra("videofilepath", currentVideoFilePath + "");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	
	/**
	 * Anything other than the front facing, including the -1 failure state, opens the back camera.
	 */
	private void initCamera() {
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		} else {
			openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
	}
	
	/**
	 * Any open camera is released first, because Camera.open cannot take a camera that is still
	 * held. The 90 degree display rotation shows the landscape sensor image upright in portrait.
	 */
	private void openCamera (int cameraId) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			mCamera = Camera.open(cameraId);
			mCamera.setDisplayOrientation(90);
			
			//预览大小
			try {
				CamcorderProfile mProfile = getProfile();
				if (mProfile != null) {
					WindowManager wm = (WindowManager) this.getSystemService(
	            			Context.WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics(); 
					wm.getDefaultDisplay().getMetrics(dm);
					int dw = dm.widthPixels;
					// The view height comes from the screen width scaled by the profile's aspect
					// ratio, with the multiplication done before the division to keep precision.
					// For example, a 1080 px wide screen with QVGA 320x240 gives 1080*320/240 =
					// 1440, and the 640x480 fallback gives the same 1440.
					int defaultWidth = dw;
					//高宽比
					int defaultHeight = defaultWidth * mProfile.videoFrameWidth / mProfile.videoFrameHeight;
					
					if (defaultWidth > 0) {
						RelativeLayout.LayoutParams cameraViewLayoutParams = (RelativeLayout.LayoutParams) videorecord_surfaceview.getLayoutParams(); 
						cameraViewLayoutParams.width = defaultWidth;
						cameraViewLayoutParams.height = defaultHeight;
						videorecord_surfaceview.setLayoutParams(cameraViewLayoutParams);
						
						mParameters = mCamera.getParameters();
						// The size is requested as height, then width, the reverse of the rotated
						// view's dimensions.
						Camera.Size size = CameraHelper.findBestPreviewSize(
								mParameters.getSupportedPreviewSizes(), defaultHeight, defaultWidth);
						mSurfaceHolder = videorecord_surfaceview.getHolder();
						mSurfaceHolder.addCallback(this);
						mSurfaceHolder.setFixedSize(size.width, size.height);
						mParameters.setPreviewSize(size.width, size.height);
						mCamera.setParameters(mParameters);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//设置自动聚焦
			try {
				// Sizing, focus mode and preview display each sit in their own try block, so a
				// failure in one does not stop the preview from starting.
				mParameters = mCamera.getParameters();
				mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				mCamera.setParameters(mParameters);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				mSurfaceHolder = videorecord_surfaceview.getHolder();
				mSurfaceHolder.addCallback(this);
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mCamera.startPreview();
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
		        
		        @Override
		        public void onAutoFocus(boolean success, Camera camera) {
		        }
		    });
			// The id is recorded only after the preview has started; the outer catch marks failure
			// as -1.
			currentCameraId = cameraId;
			
			mCamera.getParameters().getPreviewSize();
		} catch (Exception e) {
			e.printStackTrace();
			currentCameraId = -1;
		}
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initCamera();
	}
 	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	
	/**
	 * The camera is released whenever the surface goes away and reopened by surfaceCreated when it
	 * returns, and the flash icon is reset to match.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		videorecord_flash.setBackgroundResource(R.drawable.idcphoto_flash_off);
	}
	
	
	private boolean isRecording() {
		return mMediaRecorder != null;
	}
	
	/**
	 * On any failure the recorder is released, which relocks the camera, the chronometer is
	 * stopped and hidden, and false is returned.
	 */
	private boolean startRecording() {
		try {
			if (prepareRecorder()) {
				mMediaRecorder.start();
				return true;
			} else {
				releaseRecorder();
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
		}
		videorecord_recordtime.stop();
        videorecord_recordtime.setText("00:00:00");
        miss = 0;
        videorecord_recordtime.setVisibility(View.INVISIBLE);
        
		return false;
	}

	
	/**
	 * The preview opens only when stop succeeds; MediaRecorder.stop throws if no valid data was
	 * recorded, for example right after starting. The recorder is released and the UI reset in
	 * either case.
	 */
	private void stopRecording() {
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		releaseRecorder();
		videorecord_recordtime.stop();
		miss = 0;
		videorecord_recordtime.setText("00:00:00");
		videorecord_cancel.setVisibility(View.VISIBLE);
		videorecord_change.setVisibility(View.VISIBLE);
		videorecord_reddot.setVisibility(View.INVISIBLE);
        videorecord_record.setBackgroundResource(R.drawable.videorecord_stop);
	}
	
	
	/**
	 * reset comes before release, and lock then takes the camera back from the recorder that
	 * prepareRecorder unlocked it for. Nothing happens when no recorder exists.
	 */
	private void releaseRecorder() {
		try {
			if (mMediaRecorder != null) {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mCamera.lock();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * MediaRecorder needs this order: an unlocked camera, then the audio and video sources, then
	 * the profile, then the output file, and prepare last.
	 */
	private boolean prepareRecorder() {
		try {
			if (mCamera == null) {
				return false;
			}
			mMediaRecorder = new MediaRecorder();
			
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			
			//声音来源                audiosource
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			//视频来源                videosource
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); 
			
			CamcorderProfile cpHigh = getProfile();
			if (cpHigh != null) {
				mMediaRecorder.setProfile(cpHigh);
			}
			
			// The orientation hint tags the file so players rotate it: 90 for the back camera, 270
			// for the front, because the front image is mirrored.
			if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mMediaRecorder.setOrientationHint(90);
			} else {
				mMediaRecorder.setOrientationHint(270);
			}
			
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			
			//输出地址
			File videoFile = new File(AppFileUtils.videoRecordFile);
			File dir = new File(AppFileUtils.videoRecordDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (videoFile.exists()) {
				videoFile.delete();
				videoFile = new File(AppFileUtils.videoRecordFile);
			}
			currentVideoFilePath = videoFile.getAbsolutePath();
			mMediaRecorder.setOutputFile(currentVideoFilePath);
			
			mMediaRecorder.prepare();
			return true;
		} catch (Exception e) {
			// A failure partway through releases the half-built recorder and relocks the camera,
			// leaving isRecording false.
			releaseRecorder();
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Supplies the profile for both the preview sizing and the recorder settings. The fallback
	 * starts from QUALITY_HIGH and overrides it to 640x480 at 15 fps with H.264, AAC and MP4.
	 */
	private CamcorderProfile getProfile() {
		CamcorderProfile mProfile = null;
		try {
			mProfile = CamcorderProfile.get(RECORD_RPOFILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mProfile == null) {
			mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			mProfile.videoFrameWidth = 640;
			mProfile.videoFrameHeight = 480;
			mProfile.videoFrameRate = 15;
			mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
			mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		}
		
		return mProfile;
		
	}
	
	/**
	 * Returns true only when the torch has just been turned on. A device without the camera flash
	 * feature gets a toast and no parameter change.
	 */
	public boolean changeFlashStatus() {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		boolean hasFeature = false;
		//判断是否有闪光灯
		for(FeatureInfo featureInfo : getPackageManager().getSystemAvailableFeatures()) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {
				hasFeature = true;
				break;
			}
		}
		if (!hasFeature) {
			Toast.makeText(this, "闪光灯打开失败，请检查您的摄像头设置", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		try {
			// A null flash mode, reported by cameras without flash support, throws here and ends
			// up in the catch that shows the toast.
			if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				// The preview is restarted after each flash parameter change.
				mCamera.startPreview();
				videorecord_flash.setBackgroundResource(R.drawable.idcphoto_flash_off);
				return false;
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
				videorecord_flash.setBackgroundResource(R.drawable.idcphoto_flash_on);
				return true;
			}
			
		} catch (Exception e) {
			Toast.makeText(this, "闪光灯打开失败，请检查您的摄像头设置", Toast.LENGTH_SHORT).show();
			videorecord_flash.setBackgroundResource(R.drawable.idcphoto_flash_off);			
		}
		return false;
	}

}
