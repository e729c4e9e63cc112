/*
 * Runs a full-screen portrait barcode scanner that feeds each camera preview frame to a ZBar
 * ImageScanner and returns the first decoded non-DATABAR symbol to the caller under the
 * "BarcodeResult" extra before finishing. startTime is reset whenever preview starts, and each
 * frame is checked against it, so every scan attempt is bounded to 20 seconds; past that, preview
 * stops and a timeout dialog offers a restart. The previewing flag links the preview callback, the
 * auto-focus loop and releaseCamera, so focus requests stop once preview stops. An "isfirst"
 * preference, set true in onCreate and false in onPause, lets onResume choose between a plain
 * start and a restart that also starts auto-focus.
 */
package com.caltania.zbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtaria.webserver.R;
import com.bytedance.applog.tracker.Tracker;
import com.caltania.zbar.camera.CameraConfigurationManager;
import com.caltania.zbar.camera.FlashlightManager;
import com.caltania.zbar.view.ViewfinderView;
import com.caltania.zbar.view.Zxing_CustomDialog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

@TargetApi(5)
public class CaptureActivity extends Activity {
    /**
     * Created in onCreate, used by previewCb on every frame and destroyed in onDestroy.
     */
    ImageScanner scanner;

    /**
     * Read by doAutoFocus to decide whether to keep focusing; cleared by releaseCamera, onDestroy
     * and when a symbol is accepted.
     */
    private boolean previewing = true;
    private RelativeLayout scanLayout;
    private ImageView lightOpenOrCloseBtn;
    private Button backBtn;

    static {
        // Loaded once when the class is initialised, so it is in place before onCreate builds the
        // ImageScanner.
        System.loadLibrary("iconv");
    }

    private String phoneModel;
    private CameraConfigurationManager configManager;

    // 在二维码扫描结果，进行重新扫描打开计时器
    private long startTime = 0;
    /**
     * Set on every preview frame and compared with startTime for the 20-second timeout.
     */
    private long endTime = 0;
    // 二维码扫描结果，对话框未显示之前，计时器继续计时
    private SharedPreferences pref;
    /**
     * Dialog id shared by showDialog, onCreateDialog and removeDialog; onResume passes the literal
     * 2, which equals it.
     */
    public static final int DIALOG_ZBAR_TIMEOUT= 2;
    private Camera mCamera;
    private CameraPreview mPreview;
    ViewfinderView finderView;
    /**
     * Created on the main thread in onCreate, so the delayed doAutoFocus runs on that thread.
     */
    private Handler autoFocusHandler;

    /**
     * Cleared when the ringer is not in normal mode; both initBeepSound and
     * playBeepSoundAndVibrate check it.
     */
    private boolean playBeep = true;
    private static final float BEEP_VOLUME = 0.10f;
    private MediaPlayer mediaPlayer;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Set by onCreateDialog; onResume uses it to remove a timeout dialog that is still showing.
     */
    private Zxing_CustomDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h5pay_capture_main);
        backBtn = (Button) findViewById(R.id.btn_back_tv);
        lightOpenOrCloseBtn = (ImageView) findViewById(R.id.camera_openorclose_btn);
        finderView = (ViewfinderView) findViewById(R.id.finderView);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 标记首次进入此页面


        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Written true on every creation so the first onResume takes the startCamera path; onPause
        // writes false, so later resumes use reStartCamera.
        Editor _edit = pref.edit();
        _edit.putBoolean("isfirst", true);
        _edit.commit();

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();

        // Camera.open failed, so the caller gets "ERROR" under the same result key and code that a
        // decoded barcode uses.
        if (mCamera == null) {
            Intent result = new Intent();
            result.putExtra("BarcodeResult", "ERROR");
            this.setResult(0x1feab, result);

            finish();
        }

        phoneModel = android.os.Build.MODEL;
        // Up to the first three characters of MODEL are used. A model such as
        // "XT1068" gives "xt1", which contains "xt" and so gets the camera parameter setup.
        String provider = phoneModel.substring(0, Math.min(3, phoneModel.length())).toLowerCase();
        // 实例化manager
        if (provider.equalsIgnoreCase("mot")
                || provider.contains("xt")) {
            // Only models that pass the prefix check get the manager's parameter setup; every
            // other device keeps the camera's own defaults.
            configManager = new CameraConfigurationManager(this);
            configManager.initFromCameraParameters(mCamera);
            configManager.setDesiredCameraParameters(mCamera);

        }

        // The torch button is shown only when the camera reports supported flash modes, and its
        // icon reflects the current flash mode.
        if (isLightExist()) {
            lightOpenOrCloseBtn.setVisibility(View.VISIBLE);
            if (isLightOnOrOff()) {
                lightOpenOrCloseBtn
                        .setImageResource(R.drawable.h5pay_light_enabled_btn);
            } else {
                lightOpenOrCloseBtn
                        .setImageResource(R.drawable.h5pay_light_disabled_btn);
            }
        } else {
            lightOpenOrCloseBtn.setVisibility(View.GONE);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });

        lightOpenOrCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // openCameraLight returns true only when it has just switched the torch on, so the
                // icon follows the new state.
                if (CaptureActivity.this.openCameraLight()) {
                    lightOpenOrCloseBtn
                            .setImageResource(R.drawable.h5pay_light_enabled_btn);
                } else {
                    lightOpenOrCloseBtn
                            .setImageResource(R.drawable.h5pay_light_disabled_btn);
                }
            }
        });

        // Built before onResume starts preview, because previewCb reads it on every frame.
        scanner = new ImageScanner();
        scanner.setConfig(0, 256, 3);
        scanner.setConfig(0, 257, 3);

        // The preview view gets the open camera and both callbacks and is placed inside the
        // cameraPreview frame.
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate mode the beep is disabled, but playBeepSoundAndVibrate still
        // vibrates.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
    }

    public void onPause() {
        super.onPause();

        finderView.setRun(false);// 为gone且不运行扫描线程节约资源
        // Only stops preview and keeps the camera open, so onResume can restart the same instance;
        // the camera is released only in onDestroy.
        releaseCamera();

        Editor editor = pref.edit();
        editor.putBoolean("isfirst", false);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Scanning restarts below anyway, so a timeout dialog still on screen is removed.
        if (dialog != null) {
            if (dialog.isShowing()) {
                removeDialog(2);
            }
        }

        // 开始扫描
        finderView.setRun(true);

        // A missing key counts as true, so the plain start path is used.
        if (pref.getBoolean("isfirst", true)) {
            startCamera();
        } else {
            reStartCamera();
        }

    }

    /**
     * Starts preview without an auto-focus request, and resetting startTime gives a fresh
     * 20-second window.
     */
    private void startCamera() {
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        previewing = true;

        startTime = System.currentTimeMillis();
    }

    /**
     * The autoFocus call starts the focus loop: autoFocusCB posts doAutoFocus one second later,
     * and that runs autoFocus again while previewing is true.
     */
    private void reStartCamera() {
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        previewing = true;
        mCamera.autoFocus(autoFocusCB);

        startTime = System.currentTimeMillis();
    }

    /**
     * Teardown order: stop and release the beep player, turn off the flashlight, detach the
     * preview callback before releasing the camera so no frame reaches it, then free the native
     * scanner.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();

            mediaPlayer.release();
        }

        if (mCamera != null) {
            FlashlightManager.disableFlashlight();

            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        if (this.scanner != null)
            this.scanner.destroy();

    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            // cannot get camera or does not exist
        }
        return camera;
    }

    PreviewCallback previewCb = new PreviewCallback() {
        // The default NV21 preview buffer begins with the full-size luminance plane, so a Y800
        // image of the preview size reads only that plane; a 640x480 preview scans the first
        // 307200 bytes.
        public void onPreviewFrame(byte[] data, Camera camera) {
            Size size = camera.getParameters().getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // A zero result means no symbol was found in this frame.
            int result = scanner.scanImage(barcode);

            endTime = System.currentTimeMillis();

            // The timeout is checked before the results, so a frame decoded at the limit still
            // times out; with startTime 1000 and a frame at 21000, 20000 >= 20000 shows the
            // dialog.
            if (endTime - startTime >= 20000) {
                finderView.setRun(false);
                releaseCamera();
                showDialog(DIALOG_ZBAR_TIMEOUT);
            } else {
                if (result != 0) {
                    SymbolSet syms = new SymbolSet(scanner.getResults(scanner.peer));
                    Iterator it = syms.iterator();
                    String codevalue = "";
                    while (it.hasNext()) {
                        Symbol symbol = (Symbol) it.next();
                        // 类型尚未读取时从原生对象中获取
                        if (symbol.type == Symbol.NONE) {
                            symbol.type = symbol.getType(symbol.peer);
                        }
                        // DATABAR symbols are skipped and scanning goes on. The loop does not
                        // break, so if one frame holds several symbols, the last setResult call
                        // wins.
                        if (symbol.type != Symbol.DATABAR) {

                            // Preview stops and the callback is detached, so no later frame is
                            // scanned once a symbol is taken.
                            previewing = false;
                            mCamera.setPreviewCallback(null);
                            mCamera.stopPreview();
                            playBeepSoundAndVibrate();
                            codevalue = symbol.getData();
                            Intent result2 = new Intent();
                            result2.putExtra("BarcodeResult", codevalue);
                            setResult(0x1feab, result2);
                            finish();

                        }
                    }
                }
            }

        }
    };

    // Mimic continuous auto-focusing
    AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Waits one second after each focus attempt, whether it succeeded or not.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Once preview has stopped the loop is not re-armed, which ends continuous focusing.
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * Builds the scan frame in landscape coordinates: left 20, top at one fifth of the short side,
     * right 20 short of the long side, bottom at three fifths; a 1080x1920 screen gives Rect(20,
     * 216, 1900, 648).
     */
    public Rect getFramingRect() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        Point screenResolution = new Point(display.getWidth(),
                display.getHeight());
        Point cameraResolution = new Point();
        cameraResolution.x = screenResolution.x;
        cameraResolution.y = screenResolution.y;

        // Swaps the sides so x is always the longer one, whatever the screen orientation.
        if (screenResolution.x < screenResolution.y) {
            cameraResolution.x = screenResolution.y;
            cameraResolution.y = screenResolution.x;
        }

        int width = 20;
        int height = cameraResolution.y * 1 / 5;// 显示框上边位于1/5处
        int leftOffset = width;
        int topOffset = height;

        int framewidth = cameraResolution.x - width;
        int frameheight = cameraResolution.y * 3 / 5;// 显示框下边位于3/5处
        Rect mframingRect = new Rect(leftOffset, topOffset, framewidth,
                frameheight);
        return mframingRect;
    }

    /** 释放摄像头资源 **/
    private void releaseCamera() {
        // Does nothing when no camera was opened; otherwise it stops preview without releasing the
        // camera.
        if (mCamera != null) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    /**
     * Runs only when a beep is wanted and no player exists yet; an IOException leaves mediaPlayer
     * null, so scans then just vibrate.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration does not depend on playBeep, so the user gets feedback even in silent mode.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener beepListener = new OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 判断设备是否支持闪光灯
     */
    public boolean isLightExist() {
        // True only when the camera exists and reports a non-null list of supported flash modes.
        if (mCamera == null) {
            return false;
        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters == null) {
                return false;
            }
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Check if camera flash exists
            if (flashModes == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * True only when the current flash mode is torch; any other mode, or none, counts as off.
     */
    public boolean isLightOnOrOff() {
        String flashMode = mCamera.getParameters().getFlashMode();
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles the torch. Torch off and supported: switch it on and return true. Torch on: switch
     * it off if FLASH_MODE_OFF is supported and return false. Torch off and unsupported: change
     * nothing and return false.
     */
    public boolean openCameraLight() {
        Camera.Parameters parameter = mCamera.getParameters();
        List<String> flashModes = parameter.getSupportedFlashModes();
        String flashMode = parameter.getFlashMode();
        // Torch is not on yet
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameter);
                return true;
            }
        } else {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameter);
            }
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the timeout dialog is built here; any other id returns null.
        switch (id) {
            case DIALOG_ZBAR_TIMEOUT: {
                final Zxing_CustomDialog.Builder builder = new Zxing_CustomDialog.Builder(
                        this);
                builder
                        .setTitle("")
                        .setMessage(
                                getString(R.string.h5pay_zxing_content_fail))
                        .setPositiveButton(
                                getString(R.string.h5pay_zxing_ok),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Tracker.onClick(dialog, which);
                                        // Resumes scanning with a new 20-second window, and
                                        // removes the dialog so it is built again on the next
                                        // timeout.
                                        finderView.setRun(true);
                                        reStartCamera();
                                        removeDialog(DIALOG_ZBAR_TIMEOUT);
                                    }

                                });
                dialog = builder.create();

                return dialog;
            }

        }
        return null;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is passed to Tracker before normal dispatch, and the result of normal
        // dispatch is returned unchanged.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
