/*
 * Holds one lazily created, process-wide recorder with its output path and a READY/START/STOP
 * status that the recording screen sets and reads directly. stopRecording ends a recording,
 * releases the recorder and does nothing unless the status is START.
 */
package com.gardetia.media.voice;

import android.media.MediaRecorder;

/**
 * 录音管理工具
 */
public class AudioRecordManager {

    private volatile static AudioRecordManager instance;

    private AudioRecordManager() {
    }

    public static AudioRecordManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecordManager.class) {
                if (instance == null) {
                    instance = new AudioRecordManager();
                }
            }
        }
        return instance;
    }

    public enum RecordStatus {
        READY,
        START,
        STOP
    }

    /**
     * Starts as STOP, so isStopped stays true until the activity marks the manager READY.
     */
    RecordStatus status = RecordStatus.STOP;
    MediaRecorder recorder;
    String filePath;

    public final boolean isStopped() {
        return status == RecordStatus.STOP;
    }

    public final void stopRecording() {
        if (status == RecordStatus.START) {
            recorder.stop();
            recorder.release();
            recorder = null;
            status = RecordStatus.STOP;
        }
    }

}
