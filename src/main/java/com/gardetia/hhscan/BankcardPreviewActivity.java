/*
 * Full-screen portrait camera screen that finds a bank card in preview frames and returns the
 * recognition result to the caller. The one-shot preview callback hands each frame to a worker
 * thread through a one-slot queue. The worker asks the engine for the card's corners inside a
 * guide rectangle and updates the overlay and tip text. Once at least three corners line up and
 * the last autofocus succeeded, it runs recognition, saves optional images, sets the result and
 * finishes. The worker re-arms the callback after each frame, a handler-driven autofocus loop sets
 * the shared isFocus flag, and onPause nulls the camera field before release.
 */
package com.gardetia.hhscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.pelrofen.ccrengine.CCREngine;
import com.gardetia.scantest.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class BankcardPreviewActivity extends Activity implements Camera.PreviewCallback{

	/**
	 * Intent extra holding the key that InitTask passes to the engine's init.
	 */
	public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
	final class DetectionThread extends Thread {

		/**
		 * Capacity one: setFrame drops any frame not yet taken, so the worker always gets the
		 * newest frame.
		 */
		private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
		/**
		 * Sensor (landscape) size of the queued frame, set by setFrame just before the frame is
		 * added.
		 */
		private int frameWidth;
		private int frameHeight;

		@Override
		public final void run() {
			try {			
				while (true) {
					byte[] frameData = frameQueue.take(); // blocks until a frame arrives

					// a one-byte frame asks the thread to stop
					if (frameData.length == 1)
						return;

					// The guide is defined in portrait coordinates, so the frame's height is
					// passed as the width; a 1280x720 frame gives left 45, right 675, top 200 and
					// bottom about 589.
					Map<String, Float> pos = getPositionWithArea(frameHeight, frameWidth, 1, 1);
					float left = pos.get("left"), right = pos.get("right"),
						top = pos.get("top"), bottom = pos.get("bottom");

					// Converts the guide back to sensor orientation: portrait y runs along sensor
					// x, and portrait x becomes frameHeight minus sensor y, so right 675 maps to
					// 720 - 675 = 45.
					int[] points = ccrEngine.detectBorder(frameData, frameWidth, frameHeight, 
						(int) top, (int) (frameHeight - right), (int)bottom, (int) (frameHeight - left));
						
					if (points != null) {
						
							{ // check if card border in the view rectangle.
								// Keeps the corners in sensor coordinates for ProcessImage,
								// because points is rotated in place below.
								int tmpPoints[] = new int[8];
								
								for (int idx = 0; idx < 8; ++idx)
									tmpPoints[idx] = points[idx];
								// Rotates each corner into portrait coordinates: the new x is
								// frameHeight minus the old y, and the new y is the old x.
								for (int idx = 0; idx < 4; ++idx) {
									int px = points[idx*2 + 0];
									points[idx*2 + 0] = frameHeight - points[idx*2+1];
									points[idx*2+1] = px;
								}
								int leftX = (int) left, rightX = (int) right, topY = (int) top, bottomY = (int) bottom;
								// A corner counts when each axis is off by 1 to 29 px one way or 1
								// to 119 px the other, and an exact match does not count.
								// Vertically the wider allowance points into the guide;
								// horizontally it points right for the top corners and left for
								// the bottom ones.
								int inCount = 0;
								{ // top-left corner
									// With guide left 45 and top 200, corners at (60, 210) and
									// (30, 195) count, but (10, 210) does not, being 35 px
									// outside.
									if (((leftX - points[6] > 0 && leftX - points[6] < 30) || (points[6] - leftX > 0 && points[6] - leftX < 120))
											&& ((topY - points[7] > 0 && topY - points[7] < 30) || (points[7] - topY > 0 && points[7] - topY < 120)))
									inCount++;
								}
								{ // top-right corner
									if (((rightX - points[0] > 0 && rightX - points[0] < 30) || (points[0] - rightX > 0 && points[0] - rightX < 120))
											&& ((topY - points[1] > 0 && topY - points[1] < 30) || (points[1] - topY > 0 && points[1] - topY < 120)))
									inCount++;
								}
								{ // bottom-right corner
									if (((rightX - points[2] > 0 && rightX - points[2] < 120) || (points[2] - rightX > 0 && points[2] - rightX < 30))
											&& ((bottomY - points[3] > 0 && bottomY - points[3] < 120) || (points[3] - bottomY > 0 && points[3] - bottomY < 30)))
										inCount++;
								}
								{ // bottom-left corner
									if (((leftX - points[4] > 0 && leftX - points[4] < 120) || (points[4] - leftX > 0 && points[4] - leftX < 30))
											&& ((bottomY - points[5] > 0 && bottomY - points[5] < 120) || (points[5] - bottomY > 0 && points[5] - bottomY < 30)))
									inCount++;
								}

								// corners lying well inside the frame, and corners lying outside it
								int insideCount = 0, outsideCount = 0;
								// A corner is inside when it lies more than 15 px into the guide
								// on either axis. Otherwise it is outside only if it overshoots
								// the side edge horizontally, so a corner can be neither.
								if (points[6] - leftX <= 15 && points[7] - topY <= 15) {
									if (leftX - points[6] > 0)
										outsideCount++;
								} else {
									insideCount++;
								}
								if (rightX - points[0] <= 15 && points[1] - topY <= 15) {
									if (points[0] - rightX > 0)
										outsideCount++;
								} else {
									insideCount++;
								}
								if (rightX - points[2] <= 15 && bottomY - points[3] <= 15) {
									if (points[2] - rightX > 0)
										outsideCount++;
								} else {
									insideCount++;
								}
								if (points[4] - leftX <= 15 && bottomY - points[5] <= 15) {
									if (leftX - points[4] > 0)
										outsideCount++;
								} else {
									insideCount++;
								}

								boolean _stable_det;
								// Three or four aligned corners make the frame stable; stableCount
								// is then at least 1, so one aligned frame is enough.
								if(inCount > 2)
								{
										stableCount++;
										String scan_to_close = "请不要晃动，正在尝试识别";
										commentTipsString = scan_to_close;
										_stable_det = stableCount > 0;
									}
								else
								{
									// Unless these x values sit exactly on the guide edges, six
									// misaligned frames add to the sums. The seventh picks a
									// distance tip and restarts sampling without adding its own
									// counts.
									if (points[6] != leftX || points[0] != rightX
										|| points[2] != rightX) {
										if (sampleCount > 5) {
											// Move-closer tip when this frame has at least two
											// inside corners and the sample saw more inside than
											// outside corners; otherwise move-away. Each counter
											// is positive right after its increment, so every
											// decision replaces the tip.
											if (insideCount >= 2 && leftSum > rightSum) {												
												continue_match_time_bigger = 0; 
												continue_match_time_smaller++;
												if (continue_match_time_smaller>0)
												{
													String scan_to_near = "距离稍远，请尝试靠近";
													commentTipsString=scan_to_near;
												}													
											} else {
												continue_match_time_smaller = 0; 
												continue_match_time_bigger++;
												if(continue_match_time_bigger>0)
												{
													String scan_to_furthure = "距离稍近，请尝试远点";
													commentTipsString=scan_to_furthure;
												}											
											}
											leftSum = rightSum = 0;
											sampleCount = 0;
										} else {
											sampleCount++;
											leftSum += insideCount;
											rightSum += outsideCount;
										}
									}
									// Any misaligned frame restarts the stable streak and turns
									// the overlay highlight off.
									stableCount = 0;
									_stable_det = false;
								}

								// Hands the portrait corners and the stable flag to the overlay,
								// which redraws through postInvalidate.
								previewLayout.setBorderPoints(points, _stable_det);

								// Recognition runs only on a stable frame while the last autofocus
								// succeeded.
								if (_stable_det && isFocus)
								{
									CCREngine.ResultData result = ccrEngine.recognize(frameData,
											frameWidth, frameHeight);

									// Only a positive code is treated as success; anything else
									// falls through to the tip update and the next frame.
									if (result != null && result.getCode() > 0) {
										
										// The full frame is saved as JPEG at quality 80 only when
										// the caller gave a path; a write failure is printed and
										// the result is still returned.
										if (!TextUtils.isEmpty(originalImagePath)) {
											try {
												YuvImage kImg = new YuvImage(frameData, ImageFormat.NV21, frameWidth, frameHeight, null);
												
												FileOutputStream original_img = new FileOutputStream(originalImagePath);																														
												kImg.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 80, original_img);
												original_img.close();
											} catch (Exception msg) {
												msg.printStackTrace();
											}
										}

										if (!TextUtils.isEmpty(trimmedImagePath)) {
											try {	
												// Cropping uses the unrotated corners in tmpPoints
												// because ProcessImage receives the raw sensor
												// frame.
												Bitmap bm_image = ccrEngine.ProcessImage(frameData, frameWidth, frameHeight, tmpPoints, result.getRotateAngle());														
												if (bm_image != null) {																
													FileOutputStream trim_img = new FileOutputStream(trimmedImagePath);
													bm_image.compress(Bitmap.CompressFormat.JPEG, 80, trim_img);
													trim_img.close();
													bm_image.recycle();
												}
											} catch (Exception msg) {
												msg.printStackTrace();
											}
										}

										Bitmap bm_number = null;

										// Without the request flag the returned extra carries a
										// null bitmap.
										if (needNumberImage) {									
											bm_number =ccrEngine.ProcessImage(frameData, frameWidth, frameHeight,result.getCardNumPos(), result.getRotateAngle());												
										}														

										// After finishing, the return ends this thread before the
										// callback is re-armed, so no further frames are
										// processed.
										Intent intentData = new Intent();
										intentData.putExtra("EXTRA_KEY_RESULT",result);												
										intentData.putExtra(EXTRA_KEY_GET_NUMBER_IMG,bm_number);

										setResult(Activity.RESULT_OK, intentData);														
										BankcardPreviewActivity.this.finish();																										
										return;
									}
								}

								// Views may only be changed on the main thread, so the tip is
								// shown through a posted TipsRunnable.
								runOnUiThread(new TipsRunnable(BankcardPreviewActivity.this));
								
							}

						}
					else
					{
						previewLayout.setBorderPoints(null, false);
					}

					// Reads the field once because onPause may null it on the main thread.
					// Re-arming here requests the next frame only after this one is done.
					Camera c = camera;
					if (c != null) {
						try {
							c.setOneShotPreviewCallback(BankcardPreviewActivity.this);
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				// Any exception ends the worker; frames queued afterwards are never taken.
				e.printStackTrace();
				return;
			}
		}
		/**
		 * Count of consecutive aligned frames, reset by each misaligned one.
		 */
		int stableCount = 0;
		/**
		 * Distance-tip sampling: leftSum adds inside corners and rightSum adds outside corners
		 * over sampleCount frames.
		 */
		int rightSum = 0, leftSum = 0, sampleCount = 0;
		/**
		 * Called on the main thread by onPreviewFrame and onDestroy. A waiting frame is dropped
		 * first, and the sizes are set before the add, so they belong to the frame taken next.
		 */
		public void setFrame(byte[] frame, int width, int height) {
			if (frameQueue.size() == 1)
				frameQueue.clear();
			frameWidth = width;
			frameHeight = height;
			frameQueue.add(frame);
		}
	}

	/**
	 * Read as the boolean request extra in onCreate and reused as the key of the returned number
	 * bitmap.
	 */
	private static final String EXTRA_KEY_GET_NUMBER_IMG = "EXTRA_KEY_GET_NUMBER_IMG";
	private static final String EXTRA_KEY_GET_TRIMED_IMG = "EXTRA_KEY_GET_TRIMED_IMG";
	private static final String EXTRA_KEY_GET_ORIGINAL_IMG = "EXTRA_KEY_GET_ORIGINAL_IMG";
	/**
	 * Message code for the autofocus loop in focusHandler.
	 */
	private static final int CAMERA_FOCUS_FLAG = 100;

	private DetectionThread detectionThread = null;
	private PreviewLayout previewLayout = null;
	private Camera camera = null;
	private float density = 2.0f;
	private int cameraCount;
	/**
	 * Index of the last back-facing camera found in onCreate, or 0 if none; onResume opens it.
	 */
	private int frontCameraId;

	/**
	 * Created in onCreate, initialised by InitTask in the background, used by the worker and
	 * released in onDestroy.
	 */
	CCREngine ccrEngine = null;

	private boolean needNumberImage = false;
	private String trimmedImagePath = null;
	private String originalImagePath = null;
	private String saveDir = "/sdcard/idcardscan/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	


		density = getResources().getDisplayMetrics().density;		
		// The worker's frame rotation and the guide geometry both assume portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Must come before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN);		
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		previewLayout = new PreviewLayout(this);		
		float screenDensity = getResources().getDisplayMetrics().density;
		RelativeLayout panelView = new RelativeLayout(this);		
		panelView.setBackgroundColor(0xaa666666);
		LayoutParams panelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		panelView.addView(previewLayout, panelLayoutParams);

		setContentView(panelView);
		rootView = panelView;

		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();

		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				frontCameraId = i;
			}
		}

		// A tap starts one focus without a callback; returning false leaves the event unconsumed.
		previewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (camera != null)
					camera.autoFocus(null);				
				return false;
			}
		});

		// 初始化引擎.		
		ccrEngine = new CCREngine();
		// The caller chooses whether a number bitmap is returned and where, if anywhere, the
		// cropped and full images are saved.
		Intent intent = getIntent();
		needNumberImage = intent.getBooleanExtra(
				BankcardPreviewActivity.EXTRA_KEY_GET_NUMBER_IMG, false);
		trimmedImagePath = intent.getStringExtra(EXTRA_KEY_GET_TRIMED_IMG);
		originalImagePath = intent.getStringExtra(EXTRA_KEY_GET_ORIGINAL_IMG);
		String appKey = intent.getStringExtra(EXTRA_KEY_APP_KEY);
		// Nothing here waits for init to finish before frames can reach the worker.
		new InitTask(this, appKey).execute();	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		
		try {
			// Open the camera
			camera = Camera.open(frontCameraId);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setMessage(R.string.hhscan_fail_to_contect_camcard).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new CameraErrorClickListener(this))
					.create().show();
			return;
		}

		previewLayout.setCamera(camera);

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(frontCameraId, cameraInfo);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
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
		// Display rotation for a back-facing camera: sensor orientation 90 with display rotation 0
		// gives 90, which turns the landscape image upright.
		int result = (cameraInfo.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(result);

		try {
			// Arms the first frame; the worker requests each later one.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// On the first resume the system's surface callbacks bind and start the camera. On later
		// resumes they are called here for the newly opened camera, and the focus loop is
		// restarted.
		if (mNeedInitCameraInResume) {			
			//should called manually.
			previewLayout.surfaceCreated(previewLayout.surfaceHolder);
			previewLayout.surfaceChanged(previewLayout.surfaceHolder, 0, previewLayout.surfaceView.getWidth(), previewLayout.surfaceView.getHeight());				
			
			focusHandler.sendEmptyMessageDelayed(CAMERA_FOCUS_FLAG, 100);
		}
		
		mNeedInitCameraInResume = true;			
		
	}
	boolean mNeedInitCameraInResume = false;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {				
		super.onPause();
		


		// The field is cleared before release so the worker and focus handler, which null-check
		// it, stop using the camera.
		if (camera != null) {			
			Camera t = camera;
			camera = null;			
			t.setOneShotPreviewCallback(null);			
			previewLayout.setCamera(null);
			t.release();
		}		
		

	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();

		if (detectionThread != null) {			
			// A one-byte frame is the stop signal, and join ensures the engine is released only
			// after the worker is done with it.
			detectionThread.setFrame(new byte[]{0}, -1, -1);
			try {
				detectionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (ccrEngine != null) {
			ccrEngine.release();
		}
		// 100 equals CAMERA_FOCUS_FLAG, so pending focus requests are dropped.
		focusHandler.removeMessages(100);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// Read per frame so the size matches what surfaceChanged set.
		Camera.Size size = camera.getParameters().getPreviewSize();	

		// The worker and the focus loop start on the first frame; later frames only replace the
		// queued one.
		if (detectionThread == null) {			
			detectionThread = new DetectionThread();			
			detectionThread.start();			
			focusHandler.sendEmptyMessageDelayed(CAMERA_FOCUS_FLAG, 100);			
		}
		
		detectionThread.setFrame(data, size.width, size.height);
	}

	public boolean isSupported(String value, List<String> supported) {
		// A null list counts as unsupported.
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	/**
	 * Hosts the camera surface, the guide overlay and two labels. Child order matters: onLayout
	 * treats child 0 as the surface and child 1 as the debug text.
	 */
	final class PreviewLayout extends ViewGroup implements
			SurfaceHolder.Callback {
		private final String tag = "Preview";

		private SurfaceView surfaceView = null;
		private SurfaceHolder surfaceHolder = null;
		private Camera.Size previewSize = null;
		private List<Camera.Size> supportedSizes = null;
		private Camera camera = null;
		private CardBorderView borderView = null;
		private TextView debugText = null;
		private TextView copyrightText = null;

		public PreviewLayout(Context ctx) {
			super(ctx);
				
			surfaceView = new SurfaceView(ctx);
			addView(surfaceView);

			debugText = new TextView(ctx);
			addView(debugText);

			borderView = new CardBorderView(ctx);
				
			addView(borderView);

			copyrightText = new TextView(BankcardPreviewActivity.this);
			copyrightText.setGravity(Gravity.CENTER);
			
			copyrightText.setText(R.string.hhscan_pelrofen_copyright);
			addView(copyrightText);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
		}

		/**
		 * A non-null camera triggers layout so that onMeasure picks a preview size from its
		 * supported sizes.
		 */
		public final void setCamera(Camera camera) {
			this.camera = camera;
			if (this.camera != null) {
				supportedSizes = this.camera.getParameters()
						.getSupportedPreviewSizes();
				requestLayout();
			}
		}	

		@Override
		protected final void onMeasure(int widthMs, int heightMs) {	
			int width = resolveSize(getSuggestedMinimumWidth(), widthMs), height = resolveSize(
					getSuggestedMinimumHeight(), heightMs);
			setMeasuredDimension(width, height);
			if (supportedSizes != null) {
				// Target preview height is the view width when it lies in 721..1080, else 720.
				int target_height = (width > 720 && width <= 1080) ? width : 720;
				double h = height, w = width;
				final double ASPECT_TOLERANCE = 0.2;
				// Sensor sizes are landscape, so width/height is compared with the portrait view's
				// height/width. A 1080x1920 view gives target 1080 and ratio 1.78, so 1920x1080
				// matches exactly.
				double targetRatio = h / w;
				Camera.Size optimalSize = null;
				if (supportedSizes != null) {
					double minDiff = Double.MAX_VALUE;
					for (Camera.Size size : supportedSizes) {
						double ratio = 1.0 * size.width / size.height;
						if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
							continue;

						if (Math.abs(size.height - target_height) < minDiff) {
							optimalSize = size;
							minDiff = Math.abs(size.height - target_height);
						}
					}
					// If no size is within 0.2 of the ratio, the height nearest the target wins
					// regardless of shape.
					if (optimalSize == null) {
						minDiff = Double.MAX_VALUE;
						for (Camera.Size size : supportedSizes) {
							if (Math.abs(size.height - target_height) < minDiff) {
								optimalSize = size;
								minDiff = Math.abs(size.height - target_height);
							}
						}
					}
				}
				previewSize = optimalSize;
			}
		}

		@Override
		protected final void onLayout(boolean expand, int l, int t, int r, int b) {
			if (expand && getChildCount() > 0) {
				View childView = getChildAt(0);
				final int width = r - l;
				final int height = b - t;
				int previewWidth = width;
				int previewHeight = height;

				// previewWidth and previewHeight start at the layout size, so both products are
				// equal and the second branch lays the surface and border over the whole layout.
				if (previewWidth * height > width * previewHeight) {
					previewWidth = previewHeight * width / height;
					childView.layout((width - previewWidth) / 2, 0,
							(width + previewWidth) / 2, height);
					borderView.layout((width - previewWidth) / 2, 0,
							(width + previewWidth) / 2, height);
				} else {
					previewHeight = previewWidth * height / width;
					childView.layout(0, (height - previewHeight) / 2, width,
							(height + previewHeight) / 2);
					borderView.layout(0, (height - previewHeight) / 2, width,
							(height + previewHeight) / 2);
				}

				getChildAt(1).layout(l, t, r, b);

				copyrightText.layout(l, (int) (b - 48* density), (int) (r - 8
						* density), b);
			}
		}

		@Override
		public final void surfaceCreated(SurfaceHolder holder) {						
			try {
				if (camera != null) {	
					camera.setPreviewDisplay(holder);
				}
			} catch (IOException exception) {
				exception.printStackTrace();
				
			}
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			// 在被销毁的过程中，停止预览
			if (camera != null) {
				camera.stopPreview();
			}
		}

		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				// previewSize must already have been chosen by onMeasure. NV21 matches the
				// YuvImage encoding in the worker.
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				parameters.setPreviewFormat(ImageFormat.NV21);				
				requestLayout();
				// The overlay is portrait, so the sensor's width and height are swapped.
				borderView.previewHeight = previewSize.width;
				borderView.previewWidth = previewSize.height;
				debugText.setText("preview：" + previewSize.width + ","
						+ previewSize.height);
				camera.setParameters(parameters);
				camera.startPreview();
				
			}
		}

		public final void setBorderPoints(int[] ptAry, boolean isStable) {
			borderView.setBorderState(ptAry, isStable);
		}
	}

	/**
	 * Golden-ratio guide box. In portrait the sides are 1/16 of the width in and the top is
	 * 200*scaleY, so width 720 gives 45..675 across and 200..589.34 down. In landscape the sides
	 * are 1/8 in and the box is centred vertically.
	 */
	public Map<String, Float> getPositionWithArea(int width, int height,
			float scaleX, float scaleY) {
		Map<String, Float> pos = new HashMap<String, Float>();
		float left = 0, right = 0, top = 0, bottom = 0;

		if (isVertical) {
			// 以竖屏为例	
			left = width * 0.0625f;
			right = width - left;
			top = 200 * scaleY;					
			bottom = (right - left) * 0.618f + top;
		} else {
			left = width * 0.125f;
			right = width - left;
			top = (height - (right - left) / 0.618f) / 2;
			bottom = height - top;
		}

		pos.put("left", left);
		pos.put("right", right);
		pos.put("top", top);
		pos.put("bottom", bottom);
		return pos;
	}

	/**
	 * Main-thread autofocus loop: each CAMERA_FOCUS_FLAG message starts a focus whose callback
	 * schedules the next one.
	 */
	Handler focusHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case CAMERA_FOCUS_FLAG:
				// With no camera nothing is rescheduled, so the loop stops until onResume or the
				// first frame restarts it.
				if (null != camera) {
					
					{
						try {
							camera.autoFocus(focusCallback);
						} catch (Exception e) { // ignore all exception..
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Written by the focus callback on the main thread and read by the worker before recognition.
	 */
	boolean isFocus = false;
	Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera focusCamera)
		{
			// Success refocuses after 2 s; failure clears the flag and retries at once. A null
			// camera schedules nothing.
			if (success && focusCamera != null) {
				isFocus = true;
				
				focusHandler.sendEmptyMessageDelayed(CAMERA_FOCUS_FLAG,2000);
			} else if (focusCamera != null) {
				isFocus = false;
				focusHandler.sendEmptyMessage(CAMERA_FOCUS_FLAG);						
			}
		}
	};

	/**
	 * Overlay that dims everything outside the guide and draws corner brackets, white while the
	 * worker reports a stable frame and green otherwise.
	 */
	final class CardBorderView extends View {
		private Paint paint = null;
		private int[] borderPoints = null;
		private String label = null;
		private boolean highlighted = false;
		private int normalColor = 0xff00ff00;
		private int highlightColor = 0xffffffff;
		int previewWidth, previewHeight;

		Path roundPath = new Path();
		RectF cardRect = new RectF();
		float cornerRadius = 12.0f, cornerArmLength = 30.0f, strokeWidth = 8.0f;
		int inset = 9;

		public CardBorderView(Context context) {
			super(context);
			paint = new Paint();
			paint.setColor(0xffff0000);
		}
		
		/**
		 * Called from the worker thread, hence postInvalidate.
		 */
		public final void setBorderState(int[] ptAry, boolean isHighlight) {	
			borderPoints = ptAry;
			highlighted = isHighlight;
			postInvalidate();
		}

		/**
		 * The guide path is built on the first draw only, once the view has a size; later size
		 * changes do not rebuild it.
		 */
		boolean needLayout = true;

		@Override
		public final void onDraw(Canvas canvas) {
			final float
				previewScaleX = ((float)getWidth()) /previewWidth, previewScaleY = ((float)getHeight()) /previewHeight;			
			
			if (needLayout) {
				needLayout = false;
				final float d = getResources().getDisplayMetrics().density;

				cornerRadius = 0.0f;
				inset = (int) (9.0f * d);
				
				if (Build.VERSION.SDK_INT > 11) {
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				strokeWidth = 8.0f * d;

				// scaleY turns the 200 px top offset from frame units into view pixels to match
				// the worker's guide; the sides come straight from the view width.
				Map<String, Float> pos = BankcardPreviewActivity.this.getPositionWithArea(getWidth(), getHeight(),
											previewScaleX, previewScaleY);

				float left = pos.get("left"), right = pos.get("right"), top = pos.get("top"), bottom = pos
						.get("bottom");

				roundPath.reset();

				cardRect.set(left, top, right, bottom);

				roundPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CW);
			}
			
			canvas.save();

			// Clipping out the guide keeps the dim fill outside it and leaves the card area clear.
			canvas.clipPath(roundPath, Region.Op.DIFFERENCE);

			// 裁切后再画覆盖区域
			canvas.drawColor(0xaa666666);//半透明色
			canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
			
			canvas.restore();

			if (highlighted)
				paint.setColor(highlightColor);
			else
				paint.setColor(normalColor);
			
			// Each corner gets two arms of cornerArmLength px; the horizontal arms reach half a
			// stroke past the corner so the strokes meet squarely.
			float delta = cornerArmLength;
			paint.setStrokeWidth(strokeWidth);

	        canvas.drawLine(cardRect.left-strokeWidth/2, cardRect.top, cardRect.left + delta, cardRect.top, paint);
	        canvas.drawLine(cardRect.left, cardRect.top, cardRect.left, cardRect.top+delta, paint);
	        canvas.drawLine(cardRect.right-delta, cardRect.top, cardRect.right+strokeWidth/2, cardRect.top, paint);
	        canvas.drawLine(cardRect.right, cardRect.top, cardRect.right, cardRect.top+delta, paint);
	        canvas.drawLine(cardRect.right-delta, cardRect.bottom, cardRect.right+strokeWidth/2, cardRect.bottom, paint);
	        canvas.drawLine(cardRect.right, cardRect.bottom-delta, cardRect.right, cardRect.bottom, paint);
	        canvas.drawLine(cardRect.left-strokeWidth/2, cardRect.bottom, cardRect.left+delta, cardRect.bottom, paint);
	        canvas.drawLine(cardRect.left, cardRect.bottom-delta, cardRect.left, cardRect.bottom, paint);
		}
	}

	void addTipsView(String tips) {
		changeTipsView(tips);
	}

	int topMarginValue = 0;
	TextView tips = null;		
	boolean mHasAddTips = false;

	/**
	 * Main thread only: the first call creates the label and adds it to rootView, and later calls
	 * just change its text.
	 */
	void changeTipsView(String scan_to_furthure) {	
			if(mHasAddTips == true)
			{
				tips.setText(scan_to_furthure);
				return;
			}

			tips = new TextView(this);		
			tips.setTextSize(16.0f);
			tips.setTextColor(Color.WHITE);
			tips.setText(scan_to_furthure);			

			LayoutParams tipsLayoutParams = null;
			
			if (isVertical)
			{
				tipsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tips.setGravity(Gravity.CENTER_HORIZONTAL);
				tipsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// topMarginValue is 0, so the margin is -32dp.
				tipsLayoutParams.topMargin = (int) (topMarginValue - 32f * density);
			}
			else
			{
				//rotation only after API 11
				if (Build.VERSION.SDK_INT >= 11)
				{
					int widthPixels = getResources().getDisplayMetrics().widthPixels;				
					float smallDensity = getResources().getDisplayMetrics().density;				
					tipsLayoutParams = new LayoutParams(widthPixels, LayoutParams.WRAP_CONTENT);	
					// The rotated label is screen-width long, and this margin puts its centre 20dp
					// from the right edge; width 1080 at density 3 gives 60 - 540 = -480.
					tipsLayoutParams.rightMargin = (int)(20f*smallDensity) - (widthPixels/2);		
					tips.setRotation(90.0f);
					tips.setGravity(Gravity.CENTER);				
					tipsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
					tipsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				}
				else
				{
					tipsLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					tips.setGravity(Gravity.CENTER_HORIZONTAL);
					tipsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tipsLayoutParams.topMargin = (int)(topMarginValue - 32f*density);
				}
			}			
			
			rootView.addView(tips, tipsLayoutParams);		
			mHasAddTips = true;
		
	}
	
	boolean isVertical = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is reported to the Tracker before normal dispatch.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	long voiceStart = 0;
	long voiceEnd = 0;
	int continue_match_time = 0;
	int continue_match_time_smaller = 0;
	int continue_match_time_bigger = 0;	
	/**
	 * Written by the worker and read on the UI thread by TipsRunnable; it starts as the prompt to
	 * place the card.
	 */
	String commentTipsString = "请将证件放入预览框";

	RelativeLayout rootView;
}
