/*
 * Records microphone audio to a raw PCM file, plays it back, uploads it and lets the user pick a
 * video. Views and the PCM file are set up only after the runtime permissions are granted; a
 * denial closes the screen. Recording and playback each run in a fresh AsyncTask whose background
 * loop polls a boolean flag that the stop or finish button clears, while the pre- and post-execute
 * hooks toggle buttons on the UI thread. Both tasks read the same format fields and pcmFile, so a
 * recording is played back with the settings it was made with.
 */
package com.gardetia.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.media.net.UploadTask;
import com.gardetia.media.net.VideoFileUtils;
import com.gardetia.media.voice.AudioRecordActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyAudioRecord extends FragmentActivity implements View.OnClickListener {
    private TextView stateTextview;
    private TextView uploadStateTextview;
    private Button startButton;
    private Button stopButton;
    private Button playButton;
    private Button finishButton;
    private Button uploadButton;
    private Button recordAudioButton;
    private Button captureVideoButton;
    private Button getVideoButton;
    private RecordTask recordTask;
    private PlaybackTask playbackTask;

    /**
     * Raw PCM target shared by recording, playback and upload; it stays null until permissions are
     * granted and the temp file is created, and each recording overwrites it from the start.
     */
    private File pcmFile;
    /**
     * Written on the UI thread by the stop button and read by the recording loop on a worker
     * thread, hence volatile; recordAudio sets it back to true at the start of each run.
     */
    private volatile boolean isRecording = true;
    /**
     * Playback loop flag: playAudio sets it true and the finish button clears it, which ends
     * playback after the chunk being written.
     */
    private boolean isPlaying = false;
    /**
     * Mono, 16-bit, 44100 Hz are used both to record and to play; the PCM file has no header, so
     * these fields alone define how its bytes are read.
     */
    private int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int frequency = 44100;


    static public final int REQUEST_VIDEO_CAMERA = 1;
    static public final int REQUEST_VIDEO_ALBUM = 2;


    public String currentVideoFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_audio_record);
        // The rationale callback continues the request at once, with no extra explanation step;
        // all setup below waits for the grant.
        com.yanzhenjie.permission.AndPermission.with(this).permission(Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.RECORD_AUDIO
                , Manifest.permission.CAMERA).rationale(new Rationale() {
            @Override
            public void showRationale(Context context, List<String> list, RequestExecutor rationale) {
                rationale.execute();
            }
        }).onGranted(new com.yanzhenjie.permission.Action() {
            @Override
            public void onAction(List<String> list) {
                // Views are looked up only here, so until permission is granted none of the
                // buttons has a listener.
                stateTextview = (TextView) findViewById(R.id.view_state);
                uploadStateTextview = (TextView) findViewById(R.id.view_uploadstate);
                stateTextview.setText("准备开始");
                startButton = (Button) findViewById(R.id.btn_start);
                stopButton = (Button) findViewById(R.id.btn_stop);
                playButton = (Button) findViewById(R.id.btn_play);
                finishButton = (Button) findViewById(R.id.btn_finish);
                uploadButton = (Button) findViewById(R.id.btn_upload);
                recordAudioButton = (Button) findViewById(R.id.btn_recordaudio);
                captureVideoButton = (Button) findViewById(R.id.btn_capturevideo_camera);
                getVideoButton = (Button) findViewById(R.id.btn_capturevideo_album);
                // Initially only start, upload and the three navigation buttons are enabled; stop,
                // play and finish are switched on by the task hooks.
                finishButton.setText("停止播放");
                stopButton.setEnabled(false);
                playButton.setEnabled(false);
                finishButton.setEnabled(false);
                startButton.setOnClickListener(MyAudioRecord.this);
                stopButton.setOnClickListener(MyAudioRecord.this);
                playButton.setOnClickListener(MyAudioRecord.this);
                finishButton.setOnClickListener(MyAudioRecord.this);
                uploadButton.setOnClickListener(MyAudioRecord.this);
                recordAudioButton.setOnClickListener(MyAudioRecord.this);
                captureVideoButton.setOnClickListener(MyAudioRecord.this);
                getVideoButton.setOnClickListener(MyAudioRecord.this);
                // Directory under the app's external files dir; mkdirs creates any missing levels.
                File sampleDir = new File(getExternalFilesDir("dediarecord") + "/data/files/");
                sampleDir.mkdirs();
                try {
                    // createTempFile inserts a unique part between the prefix and the suffix, so
                    // each grant makes a new recording*.pcm file; if it throws, pcmFile stays
                    // null.
                    pcmFile = File.createTempFile("recording", ".pcm", sampleDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).onDenied(new com.yanzhenjie.permission.Action() {
            @Override
            public void onAction(List<String> list) {
                Toast.makeText(MyAudioRecord.this, "init failed ", Toast.LENGTH_SHORT).show();
                finish();
            }
        }).start();

    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        switch (v.getId()) {
            case R.id.btn_start:
                // A new task per tap, because an AsyncTask instance can be executed only once.
                recordTask = new RecordTask();
                recordTask.execute();

                break;
            case R.id.btn_stop:
                // Only clears the flag; the recording loop sees it after its current read, and
                // RecordTask.onPostExecute then resets the buttons.
                isRecording = false;
                break;
            case R.id.btn_play:
                playbackTask = new PlaybackTask();
                playbackTask.execute();
                break;
            case R.id.btn_finish:
                isPlaying = false;
                break;
            case R.id.btn_upload:
                Toast.makeText(this, "start upload", Toast.LENGTH_SHORT).show();
                // Passes the path with a null Uri, so UploadTask skips its copy-to-cache step;
                // progress and outcome go to UploadTask's own handler, not to this screen.
                UploadTask uploadTask = new UploadTask(this, "http://203.0.113.35:8080/upload/file/upload.action", pcmFile.getAbsolutePath(), null);
                uploadTask.execute();
                break;
            case R.id.btn_capturevideo_camera:
                break;
            case R.id.btn_capturevideo_album:
                VideoFileUtils.startVideoPick(this, REQUEST_VIDEO_ALBUM);
                break;
            case R.id.btn_recordaudio:
                startActivity(new Intent(this, AudioRecordActivity.class));
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAMERA) {
            if (resultCode == RESULT_OK) {
                File videoFile = new File(currentVideoFilePath);
                Toast.makeText(this, "capture video success" + currentVideoFilePath + "|" + videoFile.length(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "capture video fail", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_VIDEO_ALBUM) {
            if (resultCode == RESULT_OK) {

                Uri uri = data.getData();

                // The returned content Uri is queried for its DATA column to get a file system
                // path, which is then shown in a toast.
                String[] filePathColumn = {MediaStore.Video.Media.DATA};

                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String videoFilePath = cursor.getString(columnIndex);
                cursor.close();
                Toast.makeText(this, videoFilePath, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "get video from album fail", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Records on a worker thread until isRecording is cleared, publishing the sound level of each
     * read.
     */
    final class RecordTask extends AsyncTask {
        protected Object doInBackground(Object[] params) {
            return recordAudio();
        }

        /**
         * Puts the screen into recording mode: only stop is enabled, so no second recording or
         * playback can start on the same file.
         */
        protected void onPreExecute() {
            startButton.setEnabled(false);
            playButton.setEnabled(false);
            finishButton.setEnabled(false);
            stopButton.setEnabled(true);
            uploadButton.setEnabled(false);

        }

        /**
         * Runs on the UI thread after recordAudio returns, also after a caught error; upload is
         * enabled only if the file holds at least one byte.
         */
        protected void onPostExecute(Object result) {
            stopButton.setEnabled(false);
            startButton.setEnabled(true);
            playButton.setEnabled(true);
            finishButton.setEnabled(false);
            if (pcmFile.exists() && pcmFile.length() > 0) {
                uploadButton.setEnabled(true);
            } else {
                uploadButton.setEnabled(false);
            }
        }


        protected void onProgressUpdate(Object[] values) {
            // Index 0 is the read counter r and index 1 the level in decibels; only the level is
            // shown.
            Integer[] progresses = (Integer[]) values;
            stateTextview.setText(progresses[1].toString());
        }

        private Void recordAudio() {
            isRecording = true;
            DataOutputStream dos = null;
            AudioRecord audioRecord = null;
            try {
                dos = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(pcmFile)));
                // getMinBufferSize returns a size in bytes; the short array below gets that many
                // elements, so each read asks for up to that many 16-bit samples.
                int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        frequency, channelConfiguration, audioEncoding,
                        bufferSize);
                short[] buffer = new short[bufferSize];
                audioRecord.startRecording();
                int r = 0;
                while (isRecording) {
                    // read returns how many shorts were filled, which bounds both the file write
                    // and the level sum.
                    int bufferReadResult = audioRecord.read(buffer, 0,
                            bufferSize);
                    for (int i = 0; i < bufferReadResult; i++) {
                        // DataOutputStream writes each sample big-endian, two bytes per sample;
                        // playAudio reads them back with readShort in the same order.
                        dos.writeShort(buffer[i]);
                    }
                    long v = 0;
                    // Mean of squared samples, then 10 times log10, gives a level in decibels
                    // relative to a sample value of 1. Example: samples all ±100 give a mean
                    // square of 10000, log10 of 4, level 40; full scale ±32767 gives about 90.
                    // Each square is at most 2^30 and fits in int, while the sum is kept in long.
                    for (int i = 0; i < bufferReadResult; i++) {
                        v += buffer[i] * buffer[i];
                    }
                    double tem = v;
                    tem = Math.log10(tem / bufferReadResult) * 10;
                    publishProgress(new Integer[]{r, (int) tem});
                    r++;
                }
                audioRecord.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Release and close run whether the loop ended normally or threw, freeing the
                // microphone and the file handle; errors are only printed.
                if (audioRecord != null) {
                    audioRecord.release();
                }
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    final class PlaybackTask extends AsyncTask {
        protected Object doInBackground(Object[] params) {
            return playAudio();
        }

        private Void playAudio() {
            isPlaying = true;
            int bufferSize = AudioTrack.getMinBufferSize(frequency,
                    channelConfiguration, audioEncoding);
            // bufferSize is in bytes, so bufferSize / 4 shorts fill half the track buffer; for
            // example 4096 bytes gives 1024 samples, 2048 bytes per write.
            short[] buffer = new short[bufferSize / 4];
            AudioTrack audioTrack = null;
            try {
                DataInputStream dis = new DataInputStream(
                        new BufferedInputStream(new FileInputStream(pcmFile)));
                audioTrack = new AudioTrack(
                        AudioManager.STREAM_MUSIC, frequency,
                        channelConfiguration, audioEncoding, bufferSize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
                // available() on the file stream serves as the end test; checking isPlaying here
                // lets the finish button stop playback between chunks.
                while (isPlaying && dis.available() > 0) {
                    int i = 0;
                    // Fills the buffer up to its length or to the end of the file; the last chunk
                    // may be partial, so write is given only the i samples read.
                    while (dis.available() > 0 && i < buffer.length) {
                        buffer[i] = dis.readShort();
                        i++;
                    }
                    audioTrack.write(buffer, 0, i);
                }
                audioTrack.stop();
                dis.close();
            } catch (Exception e) {
                // playback errors are ignored
            } finally {
                if (audioTrack != null) {
                    audioTrack.release();
                }
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            playButton.setEnabled(true);
            finishButton.setEnabled(false);
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            if (pcmFile.exists() && pcmFile.length() > 0) {
                uploadButton.setEnabled(true);
            } else {
                uploadButton.setEnabled(false);
            }
        }

        /**
         * During playback only finish is enabled among the record and play controls; upload still
         * depends on whether the file has data.
         */
        protected void onPreExecute() {
            startButton.setEnabled(false);
            stopButton.setEnabled(false);
            playButton.setEnabled(false);
            finishButton.setEnabled(true);
            if (pcmFile.exists() && pcmFile.length() > 0) {
                uploadButton.setEnabled(true);
            } else {
                uploadButton.setEnabled(false);
            }
        }
    }
}
