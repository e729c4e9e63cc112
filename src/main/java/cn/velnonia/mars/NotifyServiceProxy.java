/*
 * Forwards typed task requests to a local bound service from one background thread. Callers
 * enqueue NotifyTask entries through the static methods, which need init to have created the
 * shared instance first. The Worker thread polls every 100 ms. While no service is connected, it
 * starts and binds the configured component. Once the ServiceConnection callback stores the
 * binder's service, each pass takes one queued task and dispatches it by type.
 */
package cn.velnonia.mars;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import cn.velnonia.mars.handler.NotifyTask;

import com.tencent.mars.xlog.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class NotifyServiceProxy implements ServiceConnection {

    public static final String SERVICE_DEFUALT_CLASSNAME = "cn.velnonia.mars.NotifyReceiver$NotifyService";
    /**
     * Single shared instance, created once by init. The static enqueue methods dereference it, so
     * calling them before init throws a NullPointerException.
     */
    public static NotifyServiceProxy inst;
    public static String TAG = "Mars.Sample.NotifyServiceProxy";

    private static String gPackageName;
    private static String gClassName;
    private static Context gContext;

    /**
     * Loops forever. Until init assigns inst, every pass is skipped, so the thread started in the
     * constructor just waits.
     */
    static class Worker extends Thread {
        @Override
        public void run() {
            while(true) {
                if(inst != null)
                    inst.continueProcessTaskWrappers();
                try{
                    Thread.sleep(100);
                } catch(InterruptedException e) {
                }
            }
        }
    }
    /**
     * Written by the connection callbacks and read by the worker thread, hence volatile. Null
     * means not yet connected, or disconnected.
     */
    private volatile NotifyReceiver.NotifyService service = null;
    /**
     * Unbounded, so offer always succeeds and take blocks the worker until a task arrives.
     */
    private LinkedBlockingQueue<NotifyTask> queue = new LinkedBlockingQueue<NotifyTask>();
    private Worker worker = new Worker();

    private NotifyServiceProxy(){
        worker.start();
    }

    /**
     * A second call returns at once, so the first context and class name stay in effect.
     */
    public static void init(Context context, Looper looper, String className) {
        if (inst != null)
            return;
        gContext = context.getApplicationContext();
        gPackageName = context.getPackageName();

        gClassName = (className == null) ? SERVICE_DEFUALT_CLASSNAME : className;

        inst = new NotifyServiceProxy();
    }

    public static void serviceAction(String taskType) {
        NotifyTask task = new NotifyTask(taskType, null);
        inst.queue.offer(task);
    }

    public static void bindNotifyService() {
        NotifyTask task = new NotifyTask(NotifyTask.NotifyTask_BindService, null);
        inst.queue.offer(task);
    }

    public static void unbindNotifyService() {
        NotifyTask task = new NotifyTask(NotifyTask.NotifyTask_UnbindService, null);
        inst.queue.offer(task);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "notify service connected");
        try {
            this.service = ((NotifyReceiver.NotifyService.NotifyBinder)service).getService();
        } catch(Exception e) {
            this.service = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
        Log.d(TAG, "notify service disconnected");
    }

    /**
     * The field is copied to a local once, so a disconnect during the pass cannot null it between
     * the check and the calls.
     */
    private void continueProcessTaskWrappers() {
        try {
            NotifyReceiver.NotifyService current = service;
            if (current == null) {
                Log.d(TAG, "try to bind local notify service, packageName: %s, className: %s", gPackageName, gClassName);
                // Until onServiceConnected stores the service, every pass repeats the start and
                // bind. A failed bind ends the pass, and the next one 100 ms later tries again.
                Intent intent = new Intent().setClassName(gPackageName, gClassName);
                gContext.startService(intent);
                if(gContext.bindService(
                        intent,
                        inst, Context.BIND_AUTO_CREATE) == false){
                    Log.e(TAG, "local notify service bind failed");
                    return;
                }
            }else{
                NotifyTask task = queue.take();
                if (task == null)
                    return;
                try{
                    // The bind and unbind types map to their own service calls. Any other type
                    // string is passed unchanged to serviceAction.
                    if(task.getTaskType().equals(NotifyTask.NotifyTask_BindService)){
                        current.bindNotifyService();
                        return;
                    }
                    if(task.getTaskType().equals(NotifyTask.NotifyTask_UnbindService)){
                        current.unbindNotifyService();
                        return;
                    }
                    current.serviceAction(task.getTaskType());
                } catch (Exception e) {
                    Log.e(TAG, "call local notify service function error");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "local notify service continueProcessTaskWrappers error");
        }
    }



}
