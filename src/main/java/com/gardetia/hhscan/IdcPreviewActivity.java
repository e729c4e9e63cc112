/*
 * Runs a full-screen portrait camera preview that finds an ID card inside a guide frame and reads
 * it with the scan SDK. Frames go from onPreviewFrame into FrameDetector's one-slot queue. On its
 * own thread, that detector maps the guide rectangle from getPositionWithArea into frame
 * coordinates and asks the SDK for the card border. It calls recognize only when at least three
 * corners match and the last autofocus succeeded. PreviewContainer sizes the SurfaceView to the
 * chosen preview size, and PreviewOverlay draws the dimmed mask, guide image and corner marks. The
 * camera field is shared by the main thread, the focus Handler and the detector, and pause and the
 * detector's re-arm both lock on the activity.
 */
package com.gardetia.hhscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.pelrofen.idcardscan.sdk.CommonUtil;
import com.pelrofen.idcardscan.sdk.IDCardScanSDK;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.gardetia.scantest.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Preview frames reach onPreviewFrame one at a time through a one-shot callback. The detector
 * thread re-arms that callback after each frame (after a recognition, the result dialog does it
 * once closed), and a separate Handler loop keeps autofocus running.
 */
public class IdcPreviewActivity extends Activity implements
		Camera.PreviewCallback, View.OnClickListener {
	/**
	 * Created lazily by the first onPreviewFrame call; stays null until the camera delivers a
	 * frame.
	 */
	private FrameDetector frameDetector = null;
	private PreviewContainer previewContainer = null;
	ScanUtils.ResultView resultView = null;
	/**
	 * Volatile because the detector thread and the focus callbacks read it while the main thread
	 * swaps it; pause sets it to null before releasing the old camera so other users see null
	 * rather than a released object.
	 */
	private volatile Camera camera = null;
	/**
	 * Replaced by the real display density in onCreate; getPositionWithArea multiplies it into the
	 * guide frame's top offset.
	 */
	private float screenDensity = 2.0f;
	public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
	IDCardScanSDK scanSdk = null;
	/**
	 * Replaced by the app's internal files directory in onCreate and handed to recognize as its
	 * output folder.
	 */
	private String savePath = "/sdcard/idcardscan/";
	/**
	 * Read from the "cardtype" extra. In the UI runnable, 3 collects both sides and waits for
	 * Finish, 1 and 2 return at once under their own extra keys, and any other value returns under
	 * "cameracardresult".
	 */
	int cardType = 0;
	/**
	 * Picks which result slot a type-3 recognition fills and which guide image the overlay shows.
	 */
	boolean isFrontSide = true;
	ResultData frontResult = null;
	ResultData backResult = null;
	RelativeLayout rootView;
	/**
	 * Overlay's top inside its parent, saved at the end of each onDraw and added to the preview
	 * rectangle handed to resultView.
	 */
	private int overlayTop = 0;
	/**
	 * False only until the first resume finishes. Later resumes rebuild the surface and restart
	 * focusing themselves, and setCardSide uses the flag to reopen a released camera.
	 */
	boolean mNeedInitCameraInResume = false;

	/**
	 * Corner decorations drawn around the guide frame by PreviewOverlay.onDraw, which uses them
	 * without a null check, so they are decoded before any view exists.
	 */
	private Bitmap maskTopLeft;
	private Bitmap maskTopRight;
	private Bitmap maskBottomLeft;
	private Bitmap maskBottomRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maskTopLeft = BitmapFactory.decodeResource(getResources(),
				R.drawable.hhscan_camera_mask_lt);
		maskTopRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.hhscan_camera_mask_rt);
		maskBottomLeft = BitmapFactory.decodeResource(getResources(),
				R.drawable.hhscan_camera_mask_lb);
		maskBottomRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.hhscan_camera_mask_rb);
		// The guide geometry and the coordinate swap in FrameDetector assume a portrait screen
		// over a landscape sensor.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features must be requested before setContentView further down, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenDensity = dm.density;
		savePath = getFilesDir().getPath();
		File fileSavePath = new File(savePath);
		if (!fileSavePath.exists()) {
			fileSavePath.mkdirs();
		}
		previewContainer = new PreviewContainer(this);
		float screenDensity = getResources().getDisplayMetrics().density;
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(0xaa666666);
		RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(previewContainer, contentViewParams);
		RelativeLayout.LayoutParams cuttingLineParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cuttingLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		cuttingLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		cuttingLineParams.bottomMargin = (int) (screenDensity * 50);

		// resultView sits above the preview and provides the flash, close, side and finish
		// controls wired at the end of onCreate.
		resultView = new ScanUtils.ResultView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addView(resultView, layoutParams);

		setContentView(layout);
		rootView = layout;
		// Stores the index of the first camera reporting CAMERA_FACING_BACK in frontCameraId; if
		// none does, the field keeps its default of 0, and an index whose info lookup throws is
		// skipped.
		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			try {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					frontCameraId = camIdx;
					break;
				}
			} catch (Exception e) {
			}
		}
		previewContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This focus pass uses the loop's callback, which schedules the next pass.
				if (camera != null) {
					// Dropping the pending focus message keeps the tap from starting a second
					// focus chain beside the Handler loop; returning false lets the touch continue
					// to other handlers.
					handler.removeMessages(100);
					camera.autoFocus(focusCallback);
				}
				return false;
			}
		});
		scanSdk = new IDCardScanSDK();
		final String appKey = getIntent().getStringExtra(EXTRA_KEY_APP_KEY);
		// SDK initialisation runs off the main thread. A return code of 0 is success, and any
		// other code shows a non-cancelable dialog whose OK closes the activity, skipped if the
		// activity is already finishing.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				int ret_code = scanSdk.initIDCardScan(IdcPreviewActivity.this,
						appKey);
				return ret_code;
			}

			@Override
			protected void onPostExecute(Integer result) {
				int ret_code = result;

				if (ret_code != 0) {
					try {
						if (!isFinishing()) {
							new AlertDialog.Builder(IdcPreviewActivity.this)
									.setMessage(
											"Error："
													+ ret_code
													+ "\nMsg:"
													+ CommonUtil
															.commentMsg(ret_code))
									.setNegativeButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Tracker.onClick(dialog, which);
													finish();
												}
											}).setCancelable(false).create()
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
		// With cardtype 1 the back-side guide is shown first; every other value starts on the
		// front-side guide.
		cardType = getIntent().getIntExtra("cardtype", 0);
		if (cardType == 1) {
			setCardSide(false);
		} else {
			setCardSide(true);
		}
		resultView.getLayoutFlash().setOnClickListener(this);
		resultView.getLayoutClose().setOnClickListener(this);
		resultView.getBtnBack().setOnClickListener(this);
		resultView.getBtnFinish().setOnClickListener(this);
		resultView.getBtnFront().setOnClickListener(this);
	}

	/**
	 * Flash support is checked through the system feature list before touching parameters, and
	 * otherwise the torch is flipped against the current flash mode. startPreview follows each
	 * setParameters call. Any exception, including a null flash mode on cameras without flash
	 * modes, lands in the catch, which shows the toast and sets the off icon.
	 */
	private void toggleFlash() {
		if (camera == null) {
			return;
		}

		Camera.Parameters parameters = camera.getParameters();
		boolean isflashlightOn = false;
		for (FeatureInfo feature : getPackageManager()
				.getSystemAvailableFeatures()) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
				isflashlightOn = true;
				break;
			}
		}

		if (!isflashlightOn) {
			Toast.makeText(this, "闪光灯打开失败，请检查您的摄像头设置",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.startPreview();
				resultView.getImgFlash().setBackgroundResource(
						R.drawable.hhscan_camera_flash_off);
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				camera.startPreview();
				resultView.getImgFlash().setBackgroundResource(
						R.drawable.hhscan_camera_flash_on);
			}
		} catch (Exception e) {
			Toast.makeText(this, "闪光灯打开失败，请检查您的摄像头设置",
					android.widget.Toast.LENGTH_SHORT).show();
			resultView.getImgFlash().setBackgroundResource(
					R.drawable.hhscan_camera_flash_off);
		}

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int viewId = v.getId();
		// Close returns RESULT_CANCELED with no data.
		if (viewId == R.id.hhscan_scanresult_close) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (viewId == R.id.hhscan_scanresult_front) {
			setCardSide(true);
		} else if (viewId == R.id.hhscan_scanresult_back) {
			setCardSide(false);
		} else if (viewId == R.id.hhscan_scanresult_finish) {

			// For type 3, Finish is refused with a toast until both sides have a result; other
			// types may finish with one or no result.
			if (cardType == 3) {
				if (frontResult == null) {
					Toast.makeText(this, "正面信息还没有扫描", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (backResult == null) {
					Toast.makeText(this, "背面信息还没有扫描", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent data = new Intent();
			ResultData front = frontResult;
			ResultData back = backResult;
			ScanUtils.ScanInfo info = new ScanUtils.ScanInfo();
			// Front fields are copied only when the stored result reports isFront, back fields
			// only when it does not; getAngel goes into sourceWidth for the front and sourceHeight
			// for the back.
			if (front != null && front.isFront()) {
				info.front = true;
				info.name = front.getName();
				info.sex = front.getSex();
				info.birthday = front.getBirthday();
				info.address = front.getAddress();
				info.national = front.getNational();
				info.idNumber = front.getId();
				info.avatarPath = front.getAvatarPath();
				info.idShotsPath = front.getIdShotsPath();
				info.frontTrimImagePath = front.getTrimImagePath();
				info.sourceWidth = front.getAngel();
				info.frontCaptured = front.isColorImage();
			}
			if (back != null && !back.isFront()) {
				info.front = false;
				info.validity = back.getValidity();
				info.issueAuthority = back.getIssueauthority();
				info.backTrimImagePath = back.getTrimImagePath();
				info.sourceHeight = back.getAngel();
				info.backCaptured = back.isColorImage();
			}

			// Type counts the stored results: 2 for both, 1 for one, 0 for none. With both present
			// the back block runs last, so info.front ends false. With neither, every text field
			// is set to "" and numbers to 0 before serialising.
			if (front != null && back != null) {
				info.type = 2;
			} else if (front != null) {
				info.type = 1;
			} else if (back != null) {
				info.type = 1;
			} else if (front == null && back == null) {
				info.type = 0;
				info.name = "";
				info.sex = "";
				info.birthday = "";
				info.address = "";
				info.idNumber = "";
				info.avatarPath = "";
				info.idShotsPath = "";
				info.frontTrimImagePath = "";
				info.sourceWidth = 0;
				info.frontCaptured = false;

				info.validity = "";
				info.issueAuthority = "";
				info.backTrimImagePath = "";
				info.sourceHeight = 0;
				info.backCaptured = false;
			}

			// The whole ScanInfo travels as its toString form under "scanresult".
			data.putExtra("scanresult", info.toString());
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (viewId == R.id.hhscan_scanresult_flash) {
			toggleFlash();
		}

	}

	int cameraCount = 0;
	private int frontCameraId;

	/**
	 * Swaps the guide image and, after the first resume, reopens the camera if pause has released
	 * it.
	 */
	final void setCardSide(boolean front) {
		if (front) {
			isFrontSide = front;
			previewContainer.setOverlayBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.hhscan_idmask_front));
			if (mNeedInitCameraInResume && camera == null) {
				resume();
			}
		} else {
			isFrontSide = front;
			previewContainer.setOverlayBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.hhscan_idmask_back));
			if (mNeedInitCameraInResume && camera == null) {
				resume();
			}
		}
	}

	/**
	 * Any exception from resume is printed so a camera failure does not crash onResume.
	 */
	protected void onResume() {
		super.onResume();
		try {
			resume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the camera chosen in onCreate, sets its display orientation and arms the first frame
	 * callback. If open fails, a non-cancelable dialog closes the activity and nothing else runs.
	 * On the first call the SurfaceHolder callbacks attach the preview and onPreviewFrame starts
	 * the focus loop. Later calls do both here.
	 */
	protected void resume() {
		int camIdx = frontCameraId;
		try {
			camera = Camera.open(camIdx);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(IdcPreviewActivity.this)
					.setMessage(R.string.hhscan_fail_to_contect_camcard)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tracker.onClick(dialog, which);
									finish();
								}
							}).create().show();
			return;
		}
		previewContainer.setCamera(camera);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camIdx, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// Back-camera display orientation. For example, a sensor mounted at 90 with the screen at
		// ROTATION_0 gives (90 - 0 + 360) % 360 = 90.
		int result = (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(result);

		try {
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mNeedInitCameraInResume) {
			// Feeds the existing holder and the SurfaceView's current size straight into the
			// surface callbacks so the new camera gets a display and preview size, then restarts
			// focusing after 100 ms.
			previewContainer.surfaceCreated(previewContainer.surfaceHolder);
			previewContainer.surfaceChanged(previewContainer.surfaceHolder, 0,
					previewContainer.surfaceView.getWidth(),
					previewContainer.surfaceView.getHeight());
			handler.sendEmptyMessageDelayed(100, 100);
		}
		mNeedInitCameraInResume = true;
	}

	/**
	 * Used by the result dialog's OK and cancel handlers; it does nothing once the activity is
	 * finishing or the camera is gone.
	 */
	private void requestNextFrame() {
		if (camera != null && !isFinishing()) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	protected void onPause() {
		super.onPause();
		pause();
	}

	/**
	 * Runs under the same lock as the detector's re-arm, so the detector never sets a callback on
	 * a camera being released. The field is cleared first, then the callback, then the container's
	 * reference, and release comes last.
	 */
	protected void pause() {
		synchronized (this) {
			if (camera != null) {
				Camera oldCamera = camera;
				camera = null;
				oldCamera.setOneShotPreviewCallback(null);
				previewContainer.setCamera(null);
				oldCamera.release();

			}
		}
		// The flash icon is set back to off along with the camera release.
		resultView.getImgFlash().setBackgroundResource(
				R.drawable.hhscan_camera_flash_off);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (scanSdk != null) {
			scanSdk.release();
		}
		// a one-byte frame tells the detector thread to stop
		if (frameDetector != null) {
			frameDetector.offerFrame(new byte[] { 0 }, -1, -1);
		}
		// Pending focus messages are removed so the Handler stops calling into a camera after
		// destroy.
		handler.removeMessages(100);
	}

	/**
	 * The preview size is read from the camera on every frame and handed over with the bytes. The
	 * first frame starts the detector thread and the 100 ms focus kick-off.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera2) {

		Camera.Size sz = camera2.getParameters().getPreviewSize();
		if (frameDetector == null) {
			frameDetector = new FrameDetector();
			frameDetector.start();
			handler.sendEmptyMessageDelayed(100, 100);
		}
		frameDetector.offerFrame(data, sz.width, sz.height);
	}

	/**
	 * Consumes frames from a one-slot queue and exits when it takes a frame of length 1.
	 */
	final class FrameDetector extends Thread {
		private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(
				1);
		private int frameWidth;
		private int frameHeight;
		int frameCounter = 0;
		int sampleCounter = 0;
		int detectCounter = 0;

		@Override
		public void run() {
			try {
				for (;;) {
					// Blocks until offerFrame supplies a frame; an interrupt here ends the thread
					// through the outer catch.
					byte[] frame = frameQueue.take();
					if (frame.length == 1) {
						return;
					}
					try {

					final int width = frameWidth;
					final int height = frameHeight;

					// Width and height are swapped because the guide is defined on the portrait
					// screen while the frame is landscape; scales of 1 keep the result in frame
					// pixels.
					Map<String, Float> map = getPositionWithArea(height, width,
							1.0f, 1.0f);
					float left, top, right, bottom;
					left = map.get("left");
					right = map.get("right");
					top = map.get("top");
					bottom = map.get("bottom");
					// The portrait guide rotated into the frame's landscape axes: x runs from top
					// to bottom and y from frameHeight-right to frameHeight-left. For a 1280x720
					// frame at density 3 the guide is left 36, right 684, top 150, bottom 550,
					// giving x 150..550 and y 36..684.
					int[] borders = scanSdk.detectBorder(frame, frameWidth, frameHeight,
							(int) top, (int) (frameHeight - right),
							(int) bottom, (int) (frameHeight - left));
					if (borders != null) {
						// 进行角度调整 相机逆转90°,需转换坐标系
						for (int i = 0; i < 4; i++) {
							int x = borders[i * 2 + 0];
							borders[i * 2 + 0] = frameHeight - borders[i * 2 + 1];
							borders[i * 2 + 1] = x;
						}

						// Pairs rotated corners with guide corners: 6/7 top-left, 0/1 top-right,
						// 2/3 bottom-right, 4/5 bottom-left. A corner counts when both axes are
						// within 120 px, so (620, 200) matches a guide corner at (684, 150).
						int matchCount = 0;

						int sensitivity = 120;
						if (Math.abs(((int) left) - borders[6]) < sensitivity
								&& Math.abs(((int) top) - borders[7]) < sensitivity) {
							++matchCount;
						}

						if (Math.abs(((int) right) - borders[0]) < sensitivity
								&& Math.abs(((int) top) - borders[1]) < sensitivity) {
							++matchCount;
						}

						if (Math.abs(((int) right) - borders[2]) < sensitivity
								&& Math.abs(((int) bottom) - borders[3]) < sensitivity) {
							++matchCount;
						}

						if (Math.abs(((int) left) - borders[4]) < sensitivity
								&& Math.abs(((int) bottom) - borders[5]) < sensitivity) {
							++matchCount;
						}
						// 判断扫描角是否在预览框内
						boolean insideBox = false;
						// Three matching corners out of four are enough; any frame with fewer
						// resets the consecutive counter.
						if (matchCount >= 3) {
							continue_match_time++;
							if (continue_match_time > 0) {
								insideBox = true;
							}
						} else {
							continue_match_time = 0;
						}

						if (isFocus && insideBox) {
							// 对准焦距后，如果 border 连续匹配次数高于阈值，则进行识别

							final ResultData ret = scanSdk.recognize(frame,
									frameWidth, frameHeight, savePath);

							// A non-null result moves to the UI thread. continue skips the re-arm
							// block at the loop's end, so the detector waits in take until the
							// dialog re-arms the callback.
							if (ret != null) {

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										voiceEnd = System.currentTimeMillis();
										// Clears the drawn border, removes the tip text and marks
										// the overlay locked before the result dialog is built.
										previewContainer.overlay.cornerPoints = null;
										previewContainer.overlay.postInvalidate();
										// 隐藏屏幕下方的文字
										rootView.removeView(tips);
										mHasAddTips = false;
										previewContainer.overlay.isLocked = true;
										previewContainer.overlay.postInvalidate();
										ImageView show = new ImageView(
												IdcPreviewActivity.this);
										show.setBackgroundColor(0xddffffff);

										String headImagePath = ret
												.getAvatarPath();
										// With an avatar path, the avatar is drawn over the card
										// image. The card bitmap is copied as mutable because
										// Canvas cannot draw into an immutable bitmap. At density
										// 3 the margin is 30 px, and a 100x120 avatar fills
										// 30..230 by 30..270.
										if (!"".equals(headImagePath)) {
											Bitmap head = BitmapFactory
													.decodeFile(headImagePath);
											Bitmap card = BitmapFactory
													.decodeFile(ret
															.getIdShotsPath());
											Bitmap bmp = card.copy(
													Bitmap.Config.ARGB_8888,
													true);
											Canvas canvas = new Canvas(bmp);
											int margin = (int) (10 * screenDensity);
											Rect headrect = new Rect(
													margin,
													margin,
													margin
															+ (int) (head
																	.getWidth()
																	* screenDensity / 1.5),
													margin
															+ (int) (head
																	.getHeight()
																	* screenDensity / 1.5));
											canvas.drawBitmap(head, null,
													headrect, null);
											show.setImageBitmap(bmp);

										} else {
											Bitmap card = BitmapFactory
													.decodeFile(ret
															.getIdShotsPath());
											show.setImageBitmap(card);
										}

										(new AlertDialog.Builder(
												IdcPreviewActivity.this))
												.setView(show)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																requestNextFrame();
															}
														})
												.setOnCancelListener(
														new DialogInterface.OnCancelListener() {

															@Override
															public void onCancel(
																	DialogInterface dialog) {
																requestNextFrame();
															}
														}).create().show();
										// Type 3 enables the button for the side just read and
										// enables Finish once both slots are filled. Types 1, 2
										// and the rest set the result and finish right after
										// showing the dialog.
										if (cardType == 3) {
											if (isFrontSide) {
												frontResult = ret;
												resultView.getBtnFront()
														.setEnabled(true);

											} else {
												backResult = ret;
												resultView.getBtnBack()
														.setEnabled(true);
											}
											if (frontResult != null
													&& backResult != null) {
												resultView.getBtnFinish()
														.setEnabled(true);
											}
										} else if (cardType == 1) {
											frontResult = ret;
											setResult(Activity.RESULT_OK,
													new Intent().putExtra(
															"frontscanresult",
															ret.toString()));
											finish();
										} else if (cardType == 2) {
											backResult = ret;
											setResult(Activity.RESULT_OK,
													new Intent().putExtra(
															"backscanresult",
															ret.toString()));
											finish();
										} else {
											setResult(
													Activity.RESULT_OK,
													new Intent()
															.putExtra(
																	"cameracardresult",
																	ret.toString()));
											finish();
										}

									}
								});
								continue;
							}
						}
					} else {
						// No border found: the overlay's corners and detected state are cleared so
						// stale marks disappear.
						previewContainer.overlay.cornerPoints = null;
						previewContainer.overlay.isDetected = false;
						previewContainer.overlay.postInvalidate();
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Shares the activity lock with pause, so the callback is set only on a camera
					// that is not being released.
					synchronized (IdcPreviewActivity.this) {
						if (camera != null) {
							camera.setOneShotPreviewCallback(IdcPreviewActivity.this);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the main thread. Emptying a full slot first means add never meets a full
		 * ArrayBlockingQueue, which would throw, and only the newest frame is kept.
		 */
		public void offerFrame(byte[] frame, int width, int height) {
			if (frameQueue.size() == 1) {
				frameQueue.clear();
			}
			frameWidth = width;
			frameHeight = height;
			frameQueue.add(frame);
		}
	}

	/**
	 * Message 100 starts one autofocus pass. The focus callback then schedules the next pass, so
	 * the chain keeps itself going until the messages are removed or the camera is null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (camera != null) {
					try {
						camera.autoFocus(focusCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Set by the focus callback on the main thread and read by the detector thread before
	 * recognizing.
	 */
	boolean isFocus = false;
	/**
	 * A successful focus marks isFocus and checks again after 2000 ms. A failed one clears isFocus
	 * and retries at once. The parameter camera hides the field of the same name.
	 */
	Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				if (camera != null) {
					isFocus = true;
					handler.sendEmptyMessageDelayed(100, 2000);
				}
			} else {
				if (camera != null) {
					isFocus = false;
					handler.sendEmptyMessage(100);
				}
			}
		}
	};

	/**
	 * Lays out three children in order: the SurfaceView (index 0), a placeholder TextView (index
	 * 1) and the overlay (index 2). It picks the preview size from the camera's supported list.
	 */
	final class PreviewContainer extends ViewGroup implements
			SurfaceHolder.Callback {
		private final String tag = "Preview";
		private SurfaceView surfaceView = null;
		private SurfaceHolder surfaceHolder = null;
		private Camera.Size previewSize = null;
		private List<Camera.Size> supportedSizes = null;
		private Camera camera = null;
		PreviewOverlay overlay = null;
		private TextView placeholder = null;
		private TextView debugText = null;

		public PreviewContainer(Context context) {
			super(context);
			surfaceView = new SurfaceView(context);
			addView(surfaceView);
			placeholder = new TextView(context);
			addView(placeholder);
			overlay = new PreviewOverlay(context);
			addView(overlay);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);

		}

		/**
		 * A non-null camera loads its supported preview sizes and requests layout so onMeasure
		 * chooses a preview size. Null only drops the reference.
		 */
		public final void setCamera(Camera camera) {
			this.camera = camera;
			if (this.camera != null) {
				Camera.Parameters cameraParameters = this.camera.getParameters();
				supportedSizes = cameraParameters.getSupportedPreviewSizes();
				requestLayout();
			}
		}

		protected final void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			final int width = resolveSize(getSuggestedMinimumWidth(),
					widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(),
					heightMeasureSpec);
			setMeasuredDimension(width, height);
			// The target height is the view width when it lies in 721..1080, otherwise 720. A
			// 1080x2340 view targets height 1080 at ratio 2340/1080 ≈ 2.17.
			if (supportedSizes != null) {
				int minVal = 720;
				if (width > 720 && width <= 1080) {
					minVal = width;
				}
				previewSize = chooseOptimalSize(supportedSizes, width, height,
						minVal);
			}
		}

		public final void setOverlayBitmap(Bitmap bitmap) {
			overlay.cardImage = bitmap;
		}

		protected final void onLayout(boolean changed, int l, int t, int r,
				int b) {
			if (changed && getChildCount() > 0) {
				View v = getChildAt(0);

				final int width = r - l;
				final int height = b - t;

				// The preview size is swapped because the portrait view shows a landscape sensor
				// image.
				int previewWidth = width;
				int previewHeight = height;
				if (previewSize != null) {
					previewWidth = previewSize.height;
					previewHeight = previewSize.width;
				}

				// Center the child SurfaceView within the parent.
				if (width * previewHeight > height * previewWidth) {
					final int scaledChildWidth = previewWidth * height
							/ previewHeight;
					v.layout((width - scaledChildWidth) / 2, 0,
							(width + scaledChildWidth) / 2, height);
					overlay.layout((width - scaledChildWidth) / 2, 0,
							(width + scaledChildWidth) / 2, height);
				} else {
					final int scaledChildHeight = previewHeight * width
							/ previewWidth;
					v.layout(0, (height - scaledChildHeight) / 2, width,
							(height + scaledChildHeight) / 2);
					overlay.layout(0, (height - scaledChildHeight) / 2, width,
							(height + scaledChildHeight) / 2);
				}
				v = getChildAt(1);
				v.layout(l, t, r, b);
			}
		}

		@Override
		public final void surfaceCreated(SurfaceHolder surfaceholder) {
			try {
				if (camera != null) {
					camera.setPreviewDisplay(surfaceholder);
				}
			} catch (IOException exception) {
			}
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
			if (camera != null) {
				camera.stopPreview();
			}
		}

		/**
		 * Sizes are landscape, so width/height is compared with the view's height/width within
		 * 0.2. Among those, the height closest to minval wins, and if none fits the ratio, the
		 * closest height overall. With target 2.17, 1920x1080 (1.78) is skipped and 2400x1080
		 * (2.22) is taken.
		 */
		private Camera.Size chooseOptimalSize(List<Camera.Size> sizes,
				int width, int height, int minval) {
			final double ASPECT_TOLERANCE = 0.2;
			double targetRatio = (double) height / width;
			if (sizes == null) {
				return null;
			}

			Camera.Size optimalSize = null;
			double minDiff = Double.MAX_VALUE;

			// Try to find an size match aspect ratio and size
			for (Camera.Size size : sizes) {
				double ratio = (double) size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
					continue;
				if (Math.abs(size.height - minval) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - minval);
				}
			}

			// Cannot find the one match the aspect ratio, ignore the
			// requirement
			if (optimalSize == null) {
				minDiff = Double.MAX_VALUE;
				for (Camera.Size size : sizes) {
					if (Math.abs(size.height - minval) < minDiff) {
						optimalSize = size;
						minDiff = Math.abs(size.height - minval);
					}
				}
			}
			return optimalSize;
		}

		@Override
		public final void surfaceChanged(SurfaceHolder surfaceholder, int i,
				int j, int k) {
			try {
				if (camera != null) {
					Camera.Parameters cameraParameters = camera.getParameters();
					cameraParameters.setPreviewSize(previewSize.width,
							previewSize.height);
					cameraParameters.setPreviewFormat(ImageFormat.NV21);
					requestLayout();
					PreviewOverlay previewoverlay = overlay;
					int temp = previewSize.height;
					previewoverlay.previewHeight = previewSize.width;
					previewoverlay.previewWidth = temp;
					camera.setParameters(cameraParameters);
					camera.startPreview();
				}
			} catch (Exception exception) {
			}
		}

	}

	/**
	 * Default tip text for the guide frame.
	 */
	String commentTipsString="请将证件放入预览框";
	/**
	 * Guide frame top in overlay pixels, written by onDraw and used by changeTipsView to place the
	 * tip above the frame.
	 */
	int topMarginValue = 0;

	/**
	 * Draws the dimmed surround, the guide image, the corner decorations and any detected border
	 * on top of the preview.
	 */
	final class PreviewOverlay extends View {
		private Paint paint = null;
		int previewWidth;
		int previewHeight;
		Bitmap cardImage;
		int[] cornerPoints = null;
		private String hint = null;
		boolean isDetected = false;
		private int idleColor = 0xFF00FF00;
		private int detectedColor = 0xFFFFFFFF;
		Path maskPath = new Path();
		RectF frameRect = new RectF();
		float cornerRadius = 12;
		int cornerSize = 9;
		float markLength = 30;
		float strokeWidth = 8;
		boolean showGuide = true;
		boolean isLocked = false;

		public PreviewOverlay(Context context) {
			super(context);
			paint = new Paint();

			paint.setColor(0xFFFF0000);
		}

		protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		public final void onDraw(Canvas canvas) {

			// Scale from preview pixels, already swapped to portrait by surfaceChanged, to view
			// pixels. scaleY stretches the guide's fixed top offset.
			final float scaleX = (float) getWidth() / previewWidth;
			final float scaleY = (float) getHeight() / previewHeight;
			float screenDensity = getResources().getDisplayMetrics().density;
			Map<String, Float> map;
			float left, top, right, bottom;
			cornerRadius = 0;
			cornerSize = (int) (9 * screenDensity);
			// Software layering, so clipPath with a region op also works on API levels where
			// hardware acceleration does not support it.
			if (android.os.Build.VERSION.SDK_INT > 11)
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			strokeWidth = 8 * screenDensity;

			map = getPositionWithArea(getWidth(), getHeight(), scaleX, scaleY);

			left = map.get("left");
			right = map.get("right");
			top = map.get("top");
			bottom = map.get("bottom");

			topMarginValue = (int) top;

			maskPath.reset();
			frameRect.set(left, top, right, bottom);
			maskPath.addRoundRect(frameRect, cornerRadius, cornerRadius,
					Path.Direction.CW);
			// The guide rectangle moved into parent coordinates for resultView. It uses the
			// overlayTop saved at the end of the previous draw, so the first draw adds 0.
			RectF previewRefMetrix = new RectF(frameRect);
			previewRefMetrix.offset(0, overlayTop);
			resultView.setPreviewRect(previewRefMetrix);
			canvas.save();
			// Clipping to everything outside the guide makes drawColor dim only the surround and
			// keeps the frame's interior clear.
			canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
			canvas.drawColor(0xaa666666);
			canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, paint);
			canvas.restore();
			if (isDetected) {
				paint.setColor(detectedColor);

			} else {
				paint.setColor(idleColor);
			}
			float currentStrokeWidth = strokeWidth;
			if (cardImage != null) {

				Rect rectFrom = new Rect(0, 0, cardImage.getWidth(),
						cardImage.getHeight());
				canvas.drawBitmap(cardImage, rectFrom, frameRect, paint);
			}

			paint.setStrokeWidth(currentStrokeWidth);

			// Each corner image is drawn so one fifth of it sticks out past the frame edge. A 100
			// px image sits at left-20 and top-20 on the top-left and at right-80 on the right
			// side.
			canvas.drawBitmap(maskTopLeft, frameRect.left-maskTopLeft.getWidth()/5.0f,
					frameRect.top-maskTopLeft.getHeight()/5.0f, paint);
			canvas.drawBitmap(maskTopRight, frameRect.right-maskTopLeft.getWidth()*4.0f/5.0f,
					frameRect.top-maskTopLeft.getHeight()/5.0f, paint);
			canvas.drawBitmap(maskBottomLeft, frameRect.left-maskTopLeft.getWidth()*1.0f/5.0f,
					frameRect.bottom-maskTopLeft.getWidth()*4.0f/5.0f, paint);
			canvas.drawBitmap(maskBottomRight, frameRect.right-maskTopLeft.getWidth()*4.0f/5.0f,
					frameRect.bottom-maskTopLeft.getWidth()*4.0f/5.0f, paint);
			
			// Joins the four corner points in order as a closed quadrilateral, scaled from preview
			// pixels to view pixels.
			if (cornerPoints != null) {
				paint.setStrokeWidth(2);
				final float scaleXBorder = (float) getWidth() / previewWidth;
				final float scaleYBorder = (float) this.getWidth()
						/ previewWidth;
				canvas.drawLine(cornerPoints[0] * scaleXBorder, cornerPoints[1]
						* scaleYBorder, cornerPoints[2] * scaleXBorder,
						cornerPoints[3] * scaleYBorder, paint);
				canvas.drawLine(cornerPoints[2] * scaleXBorder, cornerPoints[3]
						* scaleYBorder, cornerPoints[4] * scaleXBorder,
						cornerPoints[5] * scaleYBorder, paint);
				canvas.drawLine(cornerPoints[4] * scaleXBorder, cornerPoints[5]
						* scaleYBorder, cornerPoints[6] * scaleXBorder,
						cornerPoints[7] * scaleYBorder, paint);
				canvas.drawLine(cornerPoints[6] * scaleXBorder, cornerPoints[7]
						* scaleYBorder, cornerPoints[0] * scaleXBorder,
						cornerPoints[1] * scaleYBorder, paint);
			}
			overlayTop = getTop();

		}

	}

	/**
	 * A null list counts as unsupported; otherwise membership is tested with equals through
	 * indexOf.
	 */
	public boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/**
	 * Returns the guide rectangle as a map with keys left, right, top and bottom. In portrait it
	 * has 5% side margins, a top of 50 dp times scaleY, and a height of 0.618 of its width. At
	 * width 1080, density 3 and scale 1 that gives left 54, right 1026, top 150, bottom ≈ 750.7.
	 * The landscape branch uses 12.5% margins and centres a height of width/0.618.
	 */
	public Map<String, Float> getPositionWithArea(int width, int height,
			float scaleX, float scaleY) {
		Map<String, Float> map = new HashMap<String, Float>();
		float left, top, right, bottom;
		if (isVertical) {
			left = 0.05f * width;// 屏幕框的左边离屏幕距离
			right = width - left;// 屏幕框的右边离屏幕距离
			top = 50 * screenDensity * scaleY;
			// 竖屏下，根据证件比例，保持预览区域宽高比
			bottom = top + (right - left) * 0.618f;
		} else {
			left = 0.125f * width;// 屏幕框的左边离屏幕距离
			right = width - left;// 屏幕框的右边离屏幕距离
			top = (height - (right - left) / 0.618f) / 2.0f;
			bottom = height - top;
		}
		map.put("left", left);
		map.put("right", right);
		map.put("top", top);
		map.put("bottom", bottom);
		return map;
	}

	int ivalue = 0;
	/**
	 * Selects the portrait branch in getPositionWithArea and changeTipsView.
	 */
	boolean isVertical = true;

	long voiceStart = 0, voiceEnd = 0;

	/**
	 * Counts consecutive frames with at least three matching corners and falls back to 0 on any
	 * weaker frame.
	 */
	int continue_match_time = 0;
	int continue_match_time_smaller = 0;
	int continue_match_time_bigger = 0;

	TextView tips = null;

	void addTipsView(String tipText) {
		changeTipsView(tipText);
	}

	/**
	 * True while tips is attached to rootView; the recognition runnable clears it after removing
	 * the view.
	 */
	boolean mHasAddTips = false;

	/**
	 * When the tip is already attached, only its text changes. Otherwise a new TextView is built
	 * and added. In portrait it spans the width with a top margin 32 dp above the guide, so a top
	 * of 150 at density 3 gives 54. In landscape it is rotated 90 degrees, screen-wide, with a
	 * right margin of 20 dp minus half the width, which is 60 - 540 = -480 at width 1080.
	 */
	void changeTipsView(String tipText) {

		int curTopMargin = topMarginValue;
		if (mHasAddTips) {
			tips.setText(tipText);
			return;
		} else {
			tips = new TextView(this);
		}
		tips.setTextSize(16);
		tips.setTextColor(Color.WHITE);
		tips.setText(tipText);
		RelativeLayout.LayoutParams textLayoutParams;
		int width = getResources().getDisplayMetrics().widthPixels;
		if (isVertical || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tips.setGravity(Gravity.CENTER_HORIZONTAL);
			textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			curTopMargin -= getResources().getDisplayMetrics().density * 32;
			textLayoutParams.topMargin = curTopMargin;
		} else {
			float scaleDensity = getResources().getDisplayMetrics().density;
			textLayoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int rightMgnValue = (int) (20 * scaleDensity) - (width / 2);
			tips.setRotation(90f);
			tips.setGravity(Gravity.CENTER);
			textLayoutParams.rightMargin = rightMgnValue;
			textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		}
		rootView.addView(tips, textLayoutParams);
		mHasAddTips = true;

	}

	/**
	 * Every touch is reported to Tracker before normal dispatch, so tracking sees events that
	 * child views consume.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
