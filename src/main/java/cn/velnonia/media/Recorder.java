package cn.velnonia.media;

import android.media.MediaRecorder;

import cn.velnonia.tools.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message (AMR) into the module's voice folder under the shared storage root:
 * setFile names it, onRecord(true) starts and onRecord(false) stops, getVolumn gives the loudness
 * (0 silent or idle, up to 7) for the volume display.
 */
public class Recorder {

    public static final String dirPath = "workgroup" + File.separator + "voice";

    private MediaRecorder recorder;
    private String mFileName;

    public void setFile(String name) {
        FileUtils.createSDDirs(dirPath);
        mFileName = FileUtils.SDCardRoot + dirPath + File.separator + name;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        stopRecording();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(mFileName);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken
            }
            recorder.release();
            recorder = null;
        }
    }

    public int getVolumn() {
        if (recorder == null) {
            return 0;
        }
        int amplitude = recorder.getMaxAmplitude();
        return amplitude == 0 ? 0 : 1 + Math.min(6, amplitude * 6 / 32767);
    }

    public void release() {
        stopRecording();
    }
}
