/*
 * Counts timeouts and reports two events to a TimeOutEvents listener. startObserve hands runnable
 * to a CustomLooperExecutor built with a 10 s timeout. Each run of runnable increments times and
 * calls onTimeOut. Separately, a one-shot Timer fires after 50 s and calls onNeverSuccess if at
 * least three timeouts were counted by then. times is guarded by this object's lock, and
 * releaseTimer resets it whenever the timer is cancelled.
 */
package cn.velnonia.webrtc;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutObserver {
 
    private TimeOutEvents events;
	private CustomLooperExecutor executor;
 
    private static final int TIMEOUT = 10000;
 
 
    public interface TimeOutEvents {
    	//超时
        void onTimeOut();
        //从未呼通
        void onNeverSuccess();
    }
 
    public TimeOutObserver(TimeOutEvents events) {
        this.events = events;
        executor = new CustomLooperExecutor(TIMEOUT);
    }
 
    /**
     * Timeout count since the last releaseTimer; incremented and reset under the object lock.
     */
    private volatile int times = 0;
 
    private Timer timer;
    private TimerTask timerTask;
    //计时器启动状态
    private boolean isTaskRunning = false;
 
    // create the timer and schedule the never-success check
    private void initTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // For example, three or more timeouts within the 50 s window count as never having
                // connected. With fewer, the timer just ends without calling the listener.
                if (times >= 3) {
                    //======通知从未呼通======
                    events.onNeverSuccess();
                }
                isTaskRunning = false;
            }
        };
        isTaskRunning = true;
        // One-shot: TIMEOUT×5 = 50 000 ms after scheduling.
        timer.schedule(timerTask, TIMEOUT*5);
    }
 
    private void releaseTimer() {
        synchronized (this) {
            times = 0 ;
        }
        isTaskRunning = false;
        if (null != timer) {
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }
 
    public void startObserve() {
        // A pending timer is kept as is, so repeated calls do not push the 50 s check further
        // back; a finished timer is replaced.
        if (!isTaskRunning) {
            if (null != timer) {
                releaseTimer();
            }
            initTimer();
        }
        if (!executor.checkRunning()) {
            executor.requestStart();
        }
        executor.execute(runnable);
    }
 
    public void stopObserve() {
        releaseTimer();
        executor.cancelExecute(runnable);
        if (executor.checkRunning()) {
            executor.requestStop();
        }
    }
 
    /**
     * Unlike startObserve, this always replaces the timer and clears the count, without touching
     * the executor.
     */
    public void restartObserve() {
        if (null != timer) {
            releaseTimer();
        }
        initTimer();
    }
 
    public void release() {
        releaseTimer();
        executor.cancelExecute(runnable);
        if (executor.checkRunning()) {
            executor.requestStop();
        }
        // The executor is dropped, so no other method of this object may be called after release.
        executor = null;
    }
 
    //run by the executor; counts each timeout
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TimeOutObserver.this) {
                times++;
            }
            //======通知超时======
            events.onTimeOut();
        }
    };
}
