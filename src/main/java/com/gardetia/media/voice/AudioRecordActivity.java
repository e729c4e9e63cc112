/*
 * Records microphone audio as AMR into a file path given by the caller, then lets the user play it
 * back and confirm or cancel. onCreate asks for permissions. Once they are granted, it builds the
 * view, recreates the file, sets up the shared AudioRecordManager and AudioPlayer singletons, and
 * starts a 100 ms timer that posts updateRunnable to the UI thread. While recording, that runnable
 * feeds amplitude and elapsed time to the wave view; afterwards it shows playback progress.
 * Tapping the progress view stops recording or toggles playback, and the confirm and cancel
 * layouts hand a result back through setResult and finish.
 */
package com.gardetia.media.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.media.R;
import com.gardetia.media.voice.view.LineWaveView;
import com.gardetia.media.voice.view.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordActivity extends Activity implements View.OnClickListener {

    ProgressView progressView;
    LineWaveView waveView;
    private RelativeLayout confirmLayout;
    private RelativeLayout cancelLayout;
    private LinearLayout bottomLayout;
    /**
     * This timer fires on its own background thread and is cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Wall-clock milliseconds when recording began; checkRecordLimit measures elapsed time from
     * this value.
     */
    private long startTime;
    public static final String TAG = "AudioRecordActivity";
    /**
     * Recording limit in milliseconds, or -1 for no limit. onCreate overwrites it from the
     * "maxduring" extra, which is given in seconds, so 60 becomes 60000. Because it is static, the
     * last value carries over to later instances.
     */
    public static int MAX_RECORDTIME = 1200000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage permissions are requested along with the microphone only below API 29.
        String[] strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // Android 10 及以上只申请录音权限
        if (Build.VERSION.SDK_INT >= 29) {
            strings = new String[]{Manifest.permission.RECORD_AUDIO};
        }

        // The UI is built only inside the grant callback. If permissions are denied, the activity
        // finishes without ever calling setContentView.
        AndPermission.with(this)
                .permission(strings)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // Continues the request straight away instead of showing an explanation
                        // first.
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // This outer catch only logs failures from setContentView and the view
                        // lookups, and leaves the activity open.
                        try {
                            setContentView(R.layout.gardetia_layout_audiorecord);
                            progressView = findViewById(R.id.progressView);
                            waveView = findViewById(R.id.lineWaveView);
                            confirmLayout = findViewById(R.id.layoutConfirm);
                            cancelLayout = findViewById(R.id.layoutCancel);
                            bottomLayout = findViewById(R.id.layoutBottom);
                            // The confirm/cancel bar stays hidden until stopRecordingUi shows it.
                            bottomLayout.setVisibility(View.INVISIBLE);

                            confirmLayout.setOnClickListener(AudioRecordActivity.this);
                            cancelLayout.setOnClickListener(AudioRecordActivity.this);
                            progressView.setOnClickListener(AudioRecordActivity.this);

                            // The caller must supply the output path. A missing extra makes new
                            // File throw NullPointerException, which the inner catch turns into a
                            // cancelled result with a retry message.
                            String filePath = getIntent().getStringExtra("filepath");

                            try {
                                File file = new File(filePath);
                                File p = file.getParentFile();
                                // Missing parent directories are created. Then any earlier file at
                                // the path is deleted and an empty one created, so each recording
                                // starts fresh.
                                if(!p.exists()){
                                    p.mkdirs();
                                }
                                file.delete();
                                file.createNewFile();
                                int maxDuring = getIntent().getIntExtra("maxduring", -1);
                                // -1 passes through unchanged so that later checks treat it as
                                // unlimited; 30 gives 30000 ms.
                                MAX_RECORDTIME = maxDuring == -1 ? -1 : maxDuring * 1000;

                                AudioPlayer player = AudioPlayer.getInstance();
                                player.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                player.wakeLock = player.powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SCREEN_ON");
                                // Because the lock is not reference-counted, a single release
                                // undoes any number of acquires.
                                player.wakeLock.setReferenceCounted(false);

                                AudioRecordManager manager = AudioRecordManager.getInstance();
                                manager.filePath = filePath;
                                // READY is the only status from which the block below creates and
                                // starts a recorder.
                                manager.status = AudioRecordManager.RecordStatus.READY;

                                // When the limit passed to setMaxDuration is hit, MediaRecorder
                                // reports MAX_DURATION_REACHED and the screen switches to the
                                // stopped state.
                                MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
                                    @Override
                                    public void onInfo(MediaRecorder mr, int what, int extra) {
                                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                            stopRecordingUi();
                                        }
                                    }
                                };

                                AudioRecordManager recordManager = AudioRecordManager.getInstance();
                                int maxDuration = MAX_RECORDTIME;
                                if (recordManager.status == AudioRecordManager.RecordStatus.READY) {
                                    recordManager.recorder = new MediaRecorder();
                                    recordManager.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                    // MediaRecorder requires this order: source, then format, then
                                    // encoder, output file and limit, and only then prepare.
                                    recordManager.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                                    recordManager.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                                    recordManager.recorder.setOutputFile(recordManager.filePath);
                                    if (maxDuration != -1) {
                                        recordManager.recorder.setMaxDuration(maxDuration);
                                    }
                                    try {
                                        // A failed prepare is only logged. start then throws
                                        // IllegalStateException, which lands in the catch below
                                        // and cancels the activity.
                                        recordManager.recorder.prepare();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    recordManager.recorder.start();
                                    recordManager.recorder.setOnInfoListener(infoListener);
                                    recordManager.status = AudioRecordManager.RecordStatus.START;
                                }

                                // The progress view shows as running only if the recorder actually
                                // reached START.
                                progressView.setStoped(!(AudioRecordManager.getInstance().status == AudioRecordManager.RecordStatus.START));
                                progressView.setProgress(0);
                                progressView.setRecording(true);
                                startTime = System.currentTimeMillis();

                                waveView.startRecord();
                                // Shows 0:00 immediately, before the first timer tick.
                                checkRecordLimit();
                                updateRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // While recording, the peak amplitude since the last call
                                        // is clamped to 20000 and scaled to 0..1. For example,
                                        // 5000 gives 0.25 and 30000 gives 1.0. A status other than
                                        // START, such as READY, draws a flat 0.
                                        if (!AudioRecordManager.getInstance().isStopped()) {
                                            AudioRecordManager recorderManager = AudioRecordManager.getInstance();
                                            float level;
                                            if (recorderManager.status == AudioRecordManager.RecordStatus.START) {
                                                int maxAmplitude = recorderManager.recorder.getMaxAmplitude();
                                                level = (maxAmplitude > 20000 ? 20000 : maxAmplitude) * 1.0f / 20000.0f;
                                            } else {
                                                level = 0.0f;
                                            }
                                            waveView.refreshElement(level);
                                            // The return value is not used here; stopping at the
                                            // limit is left to the recorder's info listener.
                                            checkRecordLimit();
                                        } else {
                                            // After recording ends, the same tick shows the
                                            // playback position as a percentage and in whole
                                            // seconds. For example, 4500 ms of 9000 gives 50 and
                                            // 4.
                                            MediaPlayer mediaPlayer = AudioPlayer.getInstance().mediaPlayer;
                                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                                int duration = mediaPlayer.getDuration();
                                                int currentPosition = mediaPlayer.getCurrentPosition();
                                                int progress = currentPosition * 100 / duration;
                                                progressView.setProgress(progress);
                                                int t = currentPosition / 1000;
                                                updateTime(t);
                                            }
                                        }
                                    }
                                };
                                // First tick after 100 ms, then every 100 ms. The work is posted
                                // to the UI thread because views can't be touched from the timer
                                // thread.
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(updateRunnable);
                                    }
                                }, 100, 100);

                            } catch (Exception e) {
                                // Any setup failure, including a recorder that fails to start,
                                // returns RESULT_CANCELED with a message and closes the screen.
                                e.printStackTrace();
                                Intent intent = new Intent();
                                intent.putExtra("msg", "录音初始化失败，请重试");
                                setResult(RESULT_CANCELED, intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 权限被用户拒绝的回调。
                        AndPermission.hasAlwaysDeniedPermission(AudioRecordActivity.this, permissions);
                        // Turns the denied permissions into readable names and joins them with the
                        // list separator for the toast. For example, two names A and B become
                        // "A、B".
                        List<String> permissionNames = Permission.transformText(AudioRecordActivity.this, permissions);
                        String message = "";
                        for (int i = 0; i < permissionNames.size(); i++) {
                            message += permissionNames.get(i);
                            if (i < permissionNames.size() - 1) {
                                message += "、";
                            }
                        }
                        Toast.makeText(AudioRecordActivity.this, "请开启" + message + "权限后重试", Toast.LENGTH_SHORT).show();
                        // The caller receives RESULT_CANCELED with a denial message in the "msg"
                        // extra.
                        Intent intent = new Intent();
                        intent.putExtra("msg", "用户拒绝授权");
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }).start();
    }

    /**
     * Set in onCreate after the grant and null until then; the timer that runs it is created at
     * the same moment.
     */
    Runnable updateRunnable;

    /**
     * Computes the milliseconds elapsed since startTime and shows them in whole seconds. Once a
     * set limit is passed, it shows the limit instead: with a limit of 60000 and 61234 ms elapsed,
     * it reports over-time and displays 60. With a limit of -1 it never reports over-time.
     */
    final boolean checkRecordLimit() {
        long during = System.currentTimeMillis() - startTime;
        long r = MAX_RECORDTIME - during;
        boolean isOverTime = MAX_RECORDTIME != -1 && r < 0;
        int t = (int) (isOverTime ? MAX_RECORDTIME / 1000 : during / 1000);
        updateTime(t);
        return isOverTime;
    }

    /**
     * Formats seconds as minutes:seconds with padding spaces and a leading zero on single-digit
     * seconds. For example, 75 gives " 1:15 " and 65 gives " 1:05 ". Minutes are not capped, so
     * 3700 gives " 61:40 ".
     */
    final void updateTime(int t) {
        int m = t / 60;
        int s = t % 60;
        String text = s < 10 ? " " + m + ":" + "0" + s + " " : " " + m + ":" + s + " ";
        waveView.setText(text);
    }

    /**
     * Shows confirm/cancel, stops the recorder through the manager (a no-op unless its status is
     * START), and switches the views to the stopped, playable state. It is called by the info
     * listener when the limit is reached and by a tap while recording.
     */
    final void stopRecordingUi() {
        bottomLayout.setVisibility(View.VISIBLE);
        AudioRecordManager.getInstance().stopRecording();

        progressView.setRecording(false);
        waveView.setPlaying(true);
        waveView.stopRecord();
        progressView.setStoped(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the player and recorder held by the singletons so they don't outlive this
            // screen. Cancelling the timer stops further runnables from being posted.
            AudioPlayer.getInstance().stopPlayback();
            AudioRecordManager.getInstance().stopRecording();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracker before handling it.
        Tracker.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.layoutConfirm) {
            // Returns the recorded path. A recorder still running is not stopped here; onDestroy
            // stops it.
            String path = AudioRecordManager.getInstance().filePath;
            Intent intent = new Intent();
            intent.putExtra("filepath", path);
            setResult(RESULT_OK, intent);
            finish();
        } else if (viewId == R.id.layoutCancel) {
            AudioRecordManager manager = AudioRecordManager.getInstance();
            // Only a recording in progress is stopped and its file deleted; a file from an already
            // stopped recording stays on disk.
            if (manager.status == AudioRecordManager.RecordStatus.START) {
                String path = manager.filePath;
                manager.stopRecording();
                new File(path).delete();
            }
            Intent intent = new Intent();
            intent.putExtra("msg", "用户取消");
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (viewId == R.id.progressView) {
            // A tap while recording stops it; every later tap toggles playback of the recorded
            // file.
            if (!AudioRecordManager.getInstance().isStopped()) {
                stopRecordingUi();
            } else {
                String filePath = AudioRecordManager.getInstance().filePath;
                progressView.setRecording(false);
                //如果正在播放,则停止播放
                MediaPlayer mediaPlayer = AudioPlayer.getInstance().mediaPlayer;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    //刷新时间
                    if (mediaPlayer != null) {
                        // Before stopping, the time label is reset to the full clip length in
                        // whole seconds; a 9500 ms clip shows 0:09.
                        int t = mediaPlayer.getDuration() / 1000;
                        updateTime(t);
                    }
                    AudioPlayer.getInstance().stopPlayback();
                } else {
                    //如果没有正在播放,则开始当前播放
                    final AudioPlayer player = AudioPlayer.getInstance();
                    // Listener that keeps the progress view and time label in step with the shared
                    // player; onPlayStart is called directly below and the other two come from
                    // AudioPlayer.
                    AudioPlayer.PlaybackListener playbackListener = new AudioPlayer.PlaybackListener() {
                        @Override
                        public void onPlayStart() {
                            waveView.setPlaying(true);
                            progressView.setStoped(false);
                        }

                        @Override
                        public void onPlayStop() {
                            progressView.setStoped(true);
                            progressView.setProgress(0);
                            //刷新时间
                            MediaPlayer mediaPlayer = AudioPlayer.getInstance().mediaPlayer;
                            if (mediaPlayer != null) {
                                int t = mediaPlayer.getDuration() / 1000;
                                updateTime(t);
                            }
                        }

                        @Override
                        public void onPlayComplete() {
                            progressView.setStoped(true);
                            progressView.setProgress(0);
                            //刷新时间
                            MediaPlayer mediaPlayer = AudioPlayer.getInstance().mediaPlayer;
                            if (mediaPlayer != null) {
                                int t = mediaPlayer.getDuration() / 1000;
                                updateTime(t);
                            }
                        }
                    };
                    // Releasing first frees any previous player and sends onPlayStop to the
                    // previous listener before the new one is installed.
                    player.releasePlayer();
                    player.listener = playbackListener;
                    player.playingPath = filePath;
                    String path = player.playingPath;
                    player.mediaPlayer = new MediaPlayer();
                    // The player singleton handles completion itself and forwards it to
                    // onPlayComplete.
                    player.mediaPlayer.setOnCompletionListener(player);
                    // Playback begins only after asynchronous preparation finishes.
                    player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            player.mediaPlayer.start();
                        }
                    });
                    try {
                        player.mediaPlayer.reset();
                        player.mediaPlayer.setDataSource(path);
                        // prepareAsync returns at once, so onPlayStart updates the views before
                        // any audio plays. An IOException from setDataSource returns early and
                        // skips onPlayStart.
                        player.mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    playbackListener.onPlayStart();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is passed to the tracker before normal dispatch.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

}
