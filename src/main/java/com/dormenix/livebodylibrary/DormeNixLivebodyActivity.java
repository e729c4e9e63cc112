/*
 * Runs a camera liveness check and returns the outcome to the calling activity. After a 4-second
 * countdown sets the ready flag, the preview callback hands one frame at a time to a worker
 * thread, guarded by the volatile busy flag. The worker turns the NV21 frame into a rotated JPEG
 * saved as test.jpg in the files directory, sends it with the credentials and the current token
 * through LiveBodyClient, and updates token, guid and the pass and attempt counters. A pass, or a
 * third counted attempt without one, is posted to the main thread, which stops the preview and
 * finishes with an Intent carrying the code, guid, image path and Base64 image. A 20-second Timer
 * posts code 3 instead, which shows a timeout dialog.
 */
package com.dormenix.livebodylibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dormenix.livebodylibrary.dialog.TimeoutDialog;
import com.dormenix.livebodylibrary.b.CloudText;
import com.dormenix.livebodylibrary.b.MiniCloudResult;
import com.dormenix.livebodylibrary.c.LiveBodyClient;
import com.dormenix.livebodylibrary.c.LiveBodyUtils;
import com.dormenix.livebodylibrary.c.PreviewSizeComparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Acts as its own camera preview callback and surface callback, so camera open, configure and
 * release follow the SurfaceView lifecycle.
 */
public class DormeNixLivebodyActivity extends Activity implements
        Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Passed to Camera.open and Camera.getCameraInfo; the orientation math in surfaceChanged
     * branches on the facing that CameraInfo reports for this index.
     */
    private int cameraId = 1;
    private Camera camera;
    private SurfaceView surfaceView;
    private FrameLayout frameLayout;
    private Timer timeoutTimer;
    private int previewWidth;
    private int previewHeight;
    private float previewRatio;
    /**
     * Null for the first request, then replaced by the orderId of each parsed response so the next
     * request carries it; cleared in onDestroy.
     */
    private String token = null;
    /**
     * Stays empty until a response is parsed; returned as the "guid" extra of the result Intent.
     */
    private String guid = "";
    private int screenWidth;
    /**
     * False until the countdown finishes; it is set through uiHandler and read in the preview
     * callback, hence volatile.
     */
    private volatile boolean ready;
    private int passCount;
    private int attemptCount;
    private Handler mainHandler;
    /**
     * Set in onPreviewFrame and cleared at the end of FrameDetectTask.run or in startPreview, so
     * frames that arrive while one is being checked are dropped.
     */
    private volatile boolean busy;
    private Thread detectThread;
    /**
     * Read only once, in onPostCreate; a connection gained later is not noticed by this activity.
     */
    private boolean networkAvailable;
    private String username;
    private String password;
    private ImageButton closeButton;
    private TextView titleView, stateView, countdownView;

    /**
     * All three are requested together, but onRequestPermissionsResult only inspects the first
     * result, which belongs to CAMERA.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .WRITE_EXTERNAL_STORAGE};
    private final int permissionRequestCode = 3;
    /**
     * Its text becomes the errorMessage extra, but only when finishWithResult gets code 2.
     */
    CloudText cloudText = new CloudText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar

        setContentView(R.layout.dormenix_livebody_act);
        // Below API 23 permissions are granted at install time; above it only CAMERA is checked
        // before requesting the whole set.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
            }
        }
        stateView = (TextView) findViewById(R.id.state_tv);

        closeButton = (ImageButton) findViewById(R.id.close_lv);

        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        titleView = (TextView) findViewById(R.id.tv_title);
        //调用时需传入账号密码
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // Credentials are forwarded with every detection request; without them the activity
            // finishes, although the rest of onCreate still runs.
            finish();
        }


        surfaceView = (SurfaceView) findViewById(R.id.dormenix_surface);
        frameLayout = (FrameLayout) findViewById(R.id.dormenix_frame);
        countdownView = (TextView) findViewById(R.id.tv_counttime);

        RelativeLayout.LayoutParams fllp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

        // we determine width and height first, then adjust the preview according its ratio.
        Point screen = LiveBodyUtils.getScreenSize(this);
        fllp.width = screen.x;
        // The preview is full width with a 4:3 portrait height and is centred vertically; on a
        // 1080x1920 screen it is 1080x1440 with a top margin of (1920-1440)/2 = 240.
        fllp.height = fllp.width * 4 / 3;
        fllp.topMargin = (screen.y - fllp.height) / 2;

        surfaceView.setLayoutParams(fllp);
        fllp = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        fllp.width = LiveBodyUtils.getScreenSize(this).x;
        fllp.height = fllp.width * 4 / 3;
        // The frame layout gets the same size and margin so anything drawn in it lines up with the
        // preview.
        fllp.topMargin = (LiveBodyUtils.getScreenSize(this).y - fllp.height) / 2;
        frameLayout.setLayoutParams(fllp);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The timeout is cancelled first so the Timer cannot post handleDetectResult(3)
                // after the user has closed the screen.
                cancelTimeout();
                setResult(RESULT_CANCELED);
                finish();

            }
        });
        mainHandler = new Handler();
        countdown = new CountdownHelper();
        // Frames are ignored until this countdown finishes and sets ready.
        countdown.start();

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // NV21 matches the format that FrameDetectTask assumes when it builds a YuvImage from each
        // frame.
        holder.setFormat(ImageFormat.NV21);

        screenWidth = LiveBodyUtils.getScreenSize(this).x;

        // maximum screen brightness
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(attributes);
        timeoutTimer = new Timer();
        // Timer tasks run on the Timer's own thread, so the timeout code 3 is posted to
        // mainHandler before it touches the camera or shows a dialog.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleDetectResult(3);
                    }
                });

            }
        }, 20 * 1000);
        // check the network
        Context appContext = getApplicationContext();

        // Network state is sampled once here, and a missing active network leaves networkAvailable
        // false.
        if (appContext != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                networkAvailable = activeNetInfo.isAvailable();
            }
        }

        // Without a network, frames are still converted but no request is sent, so no attempt is
        // counted and only the timeout or the close button ends the screen.
        if (!networkAvailable) {
            Toast.makeText(this, "请连接网络后重试.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure to open the camera or attach the preview display cancels the whole
            // activity.
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(surfaceView.getHolder());

        } catch (Exception exception) {
            new StringBuilder().append("failed to open camera").append(exception.getMessage());
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        try {
            camera.stopPreview();
            Camera.Parameters parameters;
            if (camera != null) {
                parameters = camera.getParameters();
                List<Camera.Size> psList = parameters.getSupportedPreviewSizes();
                // The supported sizes are sorted before choosePreviewSize picks one; the picking
                // rule lives in LiveBodyUtils.
                Collections.sort(psList, new PreviewSizeComparator());
                new StringBuilder(" width = ").append(width).append("; height ").append(height);

                Camera.Size previewSize = LiveBodyUtils.choosePreviewSize(psList);
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
                new StringBuilder("setOptimalPreviewSize: ").append(previewWidth).append("----").append(previewHeight);
                // Relates preview height to screen width because the preview is shown rotated; for
                // example 480 / 1080 ≈ 0.44.
                previewRatio = (float) previewHeight / screenWidth;  //实际预览图尺寸/屏幕尺寸
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                List<String> focusModes = parameters.getSupportedFocusModes();

                // Continuous focus is set only when the camera lists it; otherwise the default
                // focus mode stays.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    // Autofocus mode is supported
                    // set the focus mode
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                camera.setParameters(parameters);
            }
            int degrees = 0;
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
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
            int displayOrientation;

            // compensate for camera facing and sensor orientation
            final int cameraId = this.cameraId;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            // Front cameras are mirrored, so the angle is added and then inverted: sensor
            // orientation 270 at rotation 0 gives (270+0)%360 = 270, then (360-270)%360 = 90. A
            // back camera with orientation 90 at rotation 0 gives (90-0+360)%360 = 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (info.orientation + degrees) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }

            camera.setDisplayOrientation(displayOrientation);
            // Starting the preview also registers this activity as the frame callback.
            startPreview();
        } catch (Exception exception) {
            new StringBuilder("surfaceChanged--Exception").append(exception.getMessage());
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means camera stays null until surfaceCreated runs again, so startPreview
        // from onResume does nothing before that.
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.setErrorCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame is used only after the countdown, when no other frame is in progress and data is
        // present.
        if (busy || data == null || !ready) {
            return;
        }
        // Set before the worker starts so later frames are dropped at once.
        busy = true;

        // The previous worker clears busy as its last step, so it may still be alive here; joining
        // waits for it to end before its slot is reused.
        if (detectThread != null && detectThread.isAlive()) {
            try {
                detectThread.join();
                detectThread = null;
            }

            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        detectThread = new Thread(new FrameDetectTask(data));
        detectThread.start();

    }

    /**
     * Always reports RESULT_OK; the caller tells pass, failure and error apart by the
     * detectResultCode extra (0, 1 or 2 here).
     */
    public void finishWithResult(int resultCode) {
        Intent data = new Intent();
        String errorMsg = "";
        if (resultCode == 2)
            errorMsg = cloudText.text;
        data.putExtra("errorMessage", errorMsg);
        data.putExtra("detectResultCode", resultCode);
        data.putExtra("guid", guid);
        // Points at the test.jpg written by FrameDetectTask, so it holds whichever frame was saved
        // last.
        data.putExtra("imagePath", getApplicationContext().getFilesDir().getAbsolutePath() + "/test.jpg");

        String encodeBase64 = encodeFileToBase64(getApplicationContext().getFilesDir().getAbsolutePath() + "/" +
                "test.jpg");
        data.putExtra("imageBase64", encodeBase64);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reads the whole file in one read and encodes it with Base64.DEFAULT; on any exception, such
     * as a missing file, it returns the literal text "File Exception".
     */
    private static String encodeFileToBase64(String path) {
        File file = new File(path);
        try {
            FileInputStream imageInFile = new FileInputStream(file);
            byte[] fileBytes = new byte[(int) file.length()];
            imageInFile.read(fileBytes);
            imageInFile.close();
            String encodedFile = Base64.encodeToString(fileBytes, Base64.DEFAULT);
            return encodedFile;
        } catch (Exception e) {
            e.printStackTrace();
            return "File Exception";
        }
    }

    /**
     * Runs on its own thread per frame: converts, saves, sends, then updates the counters and
     * posts a final result if one is reached.
     */
    final class FrameDetectTask implements Runnable {
        private byte[] frameData;

        public FrameDetectTask(byte[] data) {
            frameData = data;
        }

        @Override
        public void run() {
            String imagePath = "";
            try {
                YuvImage yuvImage = new YuvImage(frameData, ImageFormat.NV21, previewWidth, previewHeight, null);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Context applicationContext = getApplicationContext();
                // The full frame is compressed at quality 100 only so BitmapFactory can decode it
                // into a Bitmap.
                yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, bos);

                byte[] rawImage = bos.toByteArray();
                // Convert to Bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;  //根据自己根据项目需求来设置


                Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length,
                        options);

                // Scaled to 480x360 whatever the preview's size or aspect ratio.
                bitmap = Bitmap.createScaledBitmap(bitmap, 480, 360, true);


                Matrix m = new Matrix(); // 旋转
                m.postRotate(270);
                new StringBuilder("source bitmap ").append(previewWidth).append("---").append(previewHeight);
                // Rotating 270 degrees turns the 480x360 bitmap into a 360x480 portrait image.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, 480, 360, m, true);

                // The same file name is reused, so each frame overwrites the previous image.
                File file = new File(applicationContext.getFilesDir(), "test.jpg");

                if (!file.exists()) {
                    file.createNewFile();
                }

                OutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                outputStream.close();
                bos.close();
                imagePath = file.getAbsolutePath();
            }

            catch (IOException e) {
                // On an IOException imagePath stays empty, yet the request below is still made
                // with it.
                e.printStackTrace();

            }


            MiniCloudResult cloudResult = null;

            try {


                new StringBuilder("network ---->").append(networkAvailable);
                if (networkAvailable) {
                    String jsonResult = LiveBodyClient.requestLiveBody(imagePath, username, password, token);

                    // An empty response leaves cloudResult null, so no counter changes and no
                    // result is posted for this frame.
                    if (!TextUtils.isEmpty(jsonResult)) {
                        cloudResult = LiveBodyUtils.parseResult(jsonResult);  //解析json
                        //将服务器结果中的orderId作为下轮调用的token
                        token = cloudResult.orderId;
                        guid = cloudResult.guid;

                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }


            // process detect result
            int detectResultCode = -9;
            if (cloudResult != null) {
                // Codes -1 and 0 count as a plain attempt, 1 counts as an attempt and a pass, and
                // any other code is decremented and then incremented, so it is not counted. For
                // results 0, 5, -1, 0 attemptCount goes 1, 1, 2, 3, giving code 0.
                int cloudResultCode = Integer.parseInt(cloudResult.result);  //返回结果状态码，可作为详细业务逻辑的参考
                switch (cloudResultCode) {
                    case -1:
                    case 0:
                        break;
                    case 1:    //通过验证
                        passCount++;
                        break;
                    default:
                        attemptCount--;
                }
                attemptCount++;

                // Failure is reported only when attemptCount reaches exactly 3 with no pass; any
                // pass overrides it with 1.
                if (attemptCount == 3 && passCount <= 0)
                    detectResultCode = 0;
                if (passCount > 0)   //只要验证成功一次，即为获取结果
                    detectResultCode = 1;
                // The outcome is handled on the main thread because it touches the camera, the
                // timer and the activity result.
                if (detectResultCode != -9)
                    //显示错误或者成功信息
                    mainHandler.post(new ShowResultTask(detectResultCode));
            }



            // Clearing busy lets the next preview frame start a new worker.
            busy = false;
        }


    }

    //显示错误或者成功信息
    final class ShowResultTask implements Runnable {

        /**
         * Carries a detection outcome from the worker thread to handleDetectResult on the main
         * thread.
         */
        int showResultCode;

        public ShowResultTask(int showResultCode) {
            this.showResultCode = showResultCode;


        }

        public void run() {
            handleDetectResult(showResultCode);
        }
    }

    /**
     * Codes 0 and 1 finish with the same code, 4 finishes with code 2 and the cloudText message, 3
     * shows the timeout dialog, and other codes only stop the preview and the timer.
     */
    private void handleDetectResult(int detectResultCode) {

        if (camera != null) {
            // Stopping the preview first ends the frame callbacks, so no new worker starts while
            // the result is handled.
            camera.stopPreview();
        }
        // Cancelling the Timer here keeps a late timeout from following a real result.
        cancelTimeout();
        switch (detectResultCode) {
            //判定检测验证结果出错
            case 0:
                finishWithResult(0);
                break;
            //返回成功结果
            case 1:
                finishWithResult(1);
                break;
            //20S内未能得到检测结果超时
            case 3: {//检测超时
                final TimeoutDialog dialog = new TimeoutDialog();
                dialog.show(getFragmentManager(), "timeoutDialog");
                // The listener is attached after show; exiting the dialog cancels the activity
                // without a result Intent.
                dialog.listener = new TimeoutDialog.TimeoutDialogListener() {
                    @Override
                    public void onExit() {
                        dialog.dismiss();

                        setResult(RESULT_CANCELED);
                        finish();

                    }
                };
                break;
            }
            case 4:
                finishWithResult(2);
                break;
            default:
                break;
        }
    }

    /**
     * Safe to call more than once, because the field is nulled after the first call and later
     * calls find it null.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    private void startPreview() {
        if (camera != null) {
            // busy is reset because a stopped preview may have left it set, and a stuck flag would
            // drop every frame.
            busy = false;
            camera.startPreview();
            camera.setPreviewCallback(this);

        }
    }

    final class CountdownHelper extends CountDownTimer {

        public CountdownHelper() {
            // Runs for 4000 ms and ticks every 1000 ms.
            super(4 * 1000, 1000);
        }

        @Override
        public void onFinish() {

            Message message = new Message();
            message.what = finishMessage;
            // Tells uiHandler to hide the countdown and set ready, which opens frame handling.
            uiHandler.obtainMessage(message.what).sendToTarget();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message message = new Message();
            message.what = countdownMessage;
            // Shows whole seconds left, for example 2999 ms becomes "2".
            message.obj = String.valueOf(millisUntilFinished / 1000);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event goes to Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        token = null;
        cancelTimeout();
        // Drops pending timeout or result runnables so none runs after the activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is kept open here; onResume restarts the preview unless the activity is
        // finishing.
        if (camera != null) {
            camera.stopPreview();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager
                        .PERMISSION_GRANTED) {
                    Toast.makeText(this, "请申请相关权限", Toast.LENGTH_SHORT).show();
                    DormeNixLivebodyActivity.this.finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isFinishing()) {
            startPreview();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Message codes shared by CountdownHelper and uiHandler.
     */
    private final int countdownMessage = 0X0A;
    private final int finishMessage = 0X0B;
    CountdownHelper countdown;
    /**
     * Built while the activity is constructed, so it exists before onCreate starts the countdown
     * that sends to it.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case countdownMessage:
                    countdownView.setText((String) msg.obj);
                    break;
                case finishMessage:
                    countdownView.setVisibility(View.INVISIBLE);
                    ready = true;
                    break;
                case 8:
                    stateView.setText("识别中 请保持光线良好");
                    break;
                case 3:
                    stateView.setText("识别中 请正对取景框");
                    break;
                case 7:
                    stateView.setText("");
                    break;
            }
        }
    };

}
