package com.galnovik.android.melridex.http.base;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.Toast;

import com.galnovik.android.melridex.common.MelridexContext;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The module's request runner: a thread pool that runs each {@link AbstractOperation}, and the
 * background service the module keeps running while it is open. It is made with new, so it works
 * through {@link MelridexContext#cxt}, not through its own base context.
 */
public class HttpOperationApplication extends Application {

    protected Activity curActivity;
    private int corePoolSize = 2;
    private int maxPoolSize = 4;
    private ThreadPoolExecutor executor;
    private Class<? extends Service> operationServiceClass;
    private WeakReference<Service> operationService = new WeakReference<Service>(null);

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    private synchronized ThreadPoolExecutor executor() {
        if (executor == null || executor.isShutdown()) {
            int poolSize = Math.max(corePoolSize, maxPoolSize);
            executor = new ThreadPoolExecutor(poolSize, poolSize, 30,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    /** Runs an operation on the pool. */
    public void request(Runnable operation) {
        if (operation != null) {
            executor().execute(operation);
        }
    }

    public void setOperationService(Class<? extends Service> serviceClass) {
        this.operationServiceClass = serviceClass;
    }

    public WeakReference<Service> getOperationService() {
        return operationService;
    }

    /** Called once the bound service is up. */
    public void onServiceStarted(Service service) {
        operationService = new WeakReference<Service>(service);
    }

    /** Starts the background service before the first screen binds it. */
    public void startSeviceFirst() {
        if (operationServiceClass != null && MelridexContext.cxt != null) {
            MelridexContext.cxt.startService(new Intent(MelridexContext.cxt, operationServiceClass));
        }
    }

    /** Stops the background service and the pending requests. */
    public void stopServiceNow() {
        if (operationServiceClass != null && MelridexContext.cxt != null) {
            MelridexContext.cxt.stopService(new Intent(MelridexContext.cxt, operationServiceClass));
        }
        operationService = new WeakReference<Service>(null);
        synchronized (this) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    /** Tells the user that the session has to be completed (the account needs more details). */
    public void showFalseIcon() {
        if (MelridexContext.cxt != null) {
            Toast.makeText(MelridexContext.cxt, MelridexContext.cxt.getString(
                    com.galnovik.android.melridex.R.string.ls_error_info_required), Toast.LENGTH_SHORT).show();
        }
    }

    /** Tells the user that the chosen files were queued for upload. */
    public void showSuccessIcon() {
        if (MelridexContext.cxt != null) {
            Toast.makeText(MelridexContext.cxt, "\u5df2\u52a0\u5165\u4e0a\u4f20\u961f\u5217",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
