/*
 * Runs a timed redraw loop for an IdcPhotoMask on its own thread. Each pass calls updateCanvas
 * with the milliseconds since the previous pass began, then sleeps so that a pass lasts at least
 * mMinFrameTime. The loop keeps going until setRunning(false) is called from another thread, and
 * it must be set true before start() or it exits at once.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto;

import android.os.Handler;
import android.view.SurfaceHolder;

public class IdcPhotoThread extends Thread {
    private IdcPhotoMask mIdcPhotoMask;
    private SurfaceHolder mHolder;
    private Handler mHandler;
    private long mStartTime;
    private long mElapsed;
    private String TAG = "IdcPhotoThread";
    private int mMinFrameTime = 500;
    /**
     * Volatile so that a false written by another thread is seen by the loop in run() and stops it
     * after the current pass.
     */
    private volatile boolean mRun = false;
    public IdcPhotoThread(IdcPhotoMask idcPhotoMask){
        this.mIdcPhotoMask=idcPhotoMask;
        this.mHolder=this.mIdcPhotoMask.getHolder();
    }


    public void setRunning(boolean run){
        mRun=run;
    }
    @Override
    public void run() {
        mStartTime=System.currentTimeMillis();
        while(mRun){
            // After the first pass, this figure includes the previous pass's sleep, so it is
            // roughly one full frame interval.
            mElapsed=System.currentTimeMillis()-mStartTime;
                 mIdcPhotoMask.updateCanvas(mElapsed);
                mElapsed=System.currentTimeMillis()-mStartTime;
                // Example: if updateCanvas takes 120 ms, the loop sleeps 500 - 120 = 380 ms. If it
                // takes 600 ms, there is no sleep and the next pass starts at once.
                if(mElapsed>=mMinFrameTime){
                }else{
                    try {
                        Thread.sleep(mMinFrameTime-mElapsed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            mStartTime=System.currentTimeMillis();
        }
    }
}
