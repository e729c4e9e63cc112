package cn.velnonia.webrtc;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A looper thread that runs each executed task after a fixed delay (TimeOutObserver's timeout);
 * cancelExecute drops a task that has not run yet.
 */
public class CustomLooperExecutor {
    private final long delayMs;
    private HandlerThread thread;
    private Handler handler;

    public CustomLooperExecutor(int delayMs) {
        this.delayMs = delayMs;
    }

    public synchronized boolean checkRunning() {
        return thread != null;
    }

    public synchronized void requestStart() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("CustomLooperExecutor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public synchronized void requestStop() {
        if (thread == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        thread.quit();
        thread = null;
        handler = null;
    }

    public synchronized void execute(Runnable runnable) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMs);
        }
    }

    public synchronized void cancelExecute(Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
