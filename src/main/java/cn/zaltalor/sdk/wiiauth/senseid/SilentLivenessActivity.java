/*
 * Runs a silent liveness check on a camera preview through SilentLivenessApi. onCreate checks
 * permissions, builds the layout and starts a countdown animation. It then copies the license and
 * model assets into app storage, initialises the API with the listener and plays a start sound.
 * Finally it sets a 5000 ms detection timeout and starts the camera one second later. The listener
 * shows a hint for each frame result; on the final result it plays an end sound and queues work on
 * a single-thread executor. onPause tears all of this down, sets RESULT_CANCELED and finishes, and
 * the shared paused flag makes late callbacks return early.
 */
package cn.zaltalor.sdk.wiiauth.senseid;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

import com.sensetime.senseid.sdk.liveness.silent.LivenessActivity;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ImageData;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.common.util.DeviceUtil;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SilentLivenessActivity extends LivenessActivity {
    /**
     * Sub-directory under getFilesDir(). The trailing slash is needed because file names are
     * appended straight after it.
     */
    private static final String SENSE_DIR = "sensetime/";
    private MediaPlayer startPlayer;
    MediaPlayer overPlayer;
    Size screenSize = null;

    /**
     * Starts true so callbacks that arrive before setup completes are ignored. onCreate clears it
     * as its last step, and onPause sets it as its first.
     */
    boolean paused = true;
    private AnimationDrawable countdownAnim = null;
    /**
     * Created with the activity on the main thread, so the delayed camera start runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    CameraPreviewView cameraPreview = null;
    /**
     * Single thread, so result tasks run one at a time in order. onPause shuts it down and sets it
     * to null, and runResultTask recreates it on demand.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without camera and storage permission, the activity reports result code 2 and finishes.
        // The return stops the rest of setup from running on a finishing activity.
        if (!checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            setResult(2);
            finish();
            return;
        }

        setContentView(R.layout.wa_activity_liveness_silent);

        screenSize = new Size(DeviceUtil.getScreenSize(this).getWidth(), DeviceUtil.getScreenSize(SilentLivenessActivity.this).getHeight());
        initCameraView(R.id.camera_preview, true, new Size(640, 480),
                DeviceUtil.getScreenSize(SilentLivenessActivity.this));

        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置动画
        ImageView countDown = (ImageView) findViewById(R.id.iv_countdown);
        // The cast requires the layout's countdown image to hold an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        countdownAnim = (AnimationDrawable) countDown.getDrawable();
        countdownAnim.start();
        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
        // For example, this resolves to the app files path followed by "/sensetime/", and the two
        // asset names are appended to it.
        String senseDir = getFilesDir().getPath() + "/" + SENSE_DIR;
        File dir = new File(senseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The API takes file paths, not assets, so the license and model are copied out before
        // init. The copy runs on every onCreate.
        FileUtil.copyAssetsToFile(SilentLivenessActivity.this, "SenseID_Liveness.lic",
                senseDir + "SenseID_Liveness.lic");
        FileUtil.copyAssetsToFile(SilentLivenessActivity.this, "SenseID_Silent_Liveness.model",
                senseDir + "SenseID_Silent_Liveness.model");

        // Init must succeed before the camera starts. On failure, convertResultCode turns the code
        // into the activity result and setup stops.
        ResultCode code = SilentLivenessApi.init(this, senseDir + "SenseID_Liveness.lic",
                senseDir + "SenseID_Silent_Liveness.model", livenessListener);
        if (code != ResultCode.OK) {
            setResult(convertResultCode(code));
            finish();
            return;
        }
        if (startPlayer == null) {
            startPlayer = MediaPlayer.create(this, R.raw.wa_detect_start);
        }
        startPlayer.start();
        SilentLivenessApi.setDetectTimeout(5000L);
        // Camera start is delayed 1000 ms. onPause removes all pending posts, so an activity
        // paused within that second never opens the camera.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SilentLivenessApi.startCamera(SilentLivenessActivity.this, cameraPreview);
            }
        }, 1000L);

        paused = false;
    }

    @Override
    protected void onPause() {
        // Set first, so that listener callbacks arriving during teardown return before touching
        // views or released players.
        paused = true;
        SilentLivenessApi.cancel();
        if (startPlayer != null) {
            startPlayer.stop();
            startPlayer.release();
            startPlayer = null;
        }
        if (overPlayer != null) {
            overPlayer.stop();
            overPlayer.release();
            overPlayer = null;
        }
        if (countdownAnim != null) {
            countdownAnim.stop();
            countdownAnim = null;
        }

        // A null token removes every pending callback and message, including the delayed
        // startCamera.
        handler.removeCallbacksAndMessages(null);

        if (executor != null) {
            executor.shutdown();

            try {
                // Waits at most 100 ms. If a result task is still running after that, it keeps
                // going while the reference is dropped below.
                executor.awaitTermination(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            executor = null;
        }
        setResult(RESULT_CANCELED);
        // Leaving through pause always ends the activity, so a resumed check always starts from a
        // fresh onCreate.
        if (!isFinishing()) {
            finish();
        }
        super.onPause();
    }

    // 懒加载检测结束提示音
    MediaPlayer getOverPlayer() {
        // Created on first use. Because onPause releases it and sets it to null, the next call
        // after a pause builds a new player.
        if (overPlayer == null) {
            overPlayer = MediaPlayer.create(this, R.raw.wa_detect_over);
        }
        return overPlayer;
    }

    // 在后台线程处理检测结果，执行器已关闭时重新创建
    void runResultTask() {
        // onPause may have shut down and cleared the executor, so a result arriving afterwards
        // needs a fresh one.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 获取活体数据
                getLivenessResult();
            }
        });
    }

    private OnLivenessListener livenessListener = new OnLivenessListener() {

        @Override
        public void onLivenessResult(ResultCode resultCode, ImageData image, String nonce) {
            // Results that arrive after onPause are dropped, which keeps released players and a
            // finishing activity from being used.
            if (paused) {
                return;
            }
            // 播放检测结束提示音
            getOverPlayer().start();
            runResultTask();
        }

        @Override
        public void onPictureTaken(ResultCode resultCode, ImageData image, long interval) {
            // 显示提示文字
            if (paused) {
                // Paused check comes first because the hint update below looks up a view on an
                // activity that may be finishing.
                return;
            }
            ((TextView) SilentLivenessActivity.this.findViewById(R.id.tv_hint)).setText(ResultHelper.getTipResId(
                    resultCode));
        }
    };
}
