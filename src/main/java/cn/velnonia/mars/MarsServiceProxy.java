package cn.velnonia.mars;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import cn.velnonia.workgroup.MarsPushMessageFilter;
import cn.velnonia.workgroup.MarsService;
import cn.velnonia.workgroup.MarsTaskWrapper;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's side of the Mars host service (CoreService): queues tasks until the service is bound
 * and hands each one to it with its TaskProperty settings, pointed at the IM server that
 * MarsServiceProfile names. Pushes and local events (10001-10007) come back through the filter
 * and go to the PushMessageHandler registered for their id.
 */
public class MarsServiceProxy implements ServiceConnection {

    private static final String TAG = "MarsServiceProxy";
    public static final String SERVICE_DEFAULT_CLASSNAME = "cn.velnonia.mars.CoreService";

    public static MarsServiceProxy inst;

    /** Session id from the login reply; every request carries it. */
    public String sessionId = "";

    private static final Map<Integer, PushMessageHandler> pushMessageHandlers = new ConcurrentHashMap<>();
    private static final Map<Integer, List<byte[]>> held = new HashMap<>();

    private final Context context;
    private final String packageName;
    private final MarsServiceProfile profile;
    private final LinkedBlockingQueue<MarsTaskWrapper> queue = new LinkedBlockingQueue<>();
    private volatile MarsService service;
    private volatile boolean binding;

    private final MarsPushMessageFilter filter = new MarsPushMessageFilter.Stub() {
        @Override
        public boolean onRecv(int cmdId, byte[] buffer) {
            return deliver(cmdId, buffer, false);
        }
    };

    private MarsServiceProxy(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        this.profile = new MarsServiceProfile(context);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        continueProcessTaskWrappers();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "MARS-PROXY");
        worker.setDaemon(true);
        worker.start();
    }

    /** Only the first call counts; packageName null means the app's own package. */
    public static void init(Context context, Looper looper, String packageName) {
        if (inst != null) {
            return;
        }
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        inst = new MarsServiceProxy(app, packageName == null ? app.getPackageName() : packageName);
    }

    public static void send(MarsTaskWrapper wrapper) {
        inst.queue.offer(wrapper);
    }

    public static synchronized void setOnPushMessageListener(int cmdId, PushMessageHandler handler) {
        List<byte[]> waiting = held.remove(cmdId);
        if (handler == null) {
            pushMessageHandlers.remove(cmdId);
        } else {
            pushMessageHandlers.put(cmdId, handler);
            for (int i = 0; waiting != null && i < waiting.size(); i++) {
                handler.process(new PushMessage(cmdId, waiting.get(i)));
            }
        }
    }

    /**
     * Delivers a task's answer (a Sync's messages, 10006) to its listener. One that comes before the
     * listener registers (the notify service registers after the log on's answer, while the log on's
     * Sync runs) waits for it; unregistering drops what waits.
     */
    public static boolean onRecv(int cmdId, byte[] buffer) {
        return deliver(cmdId, buffer, true);
    }

    /** Delivers a push or local event to its listener; false when none listens to cmdId. */
    private static synchronized boolean deliver(int cmdId, byte[] buffer, boolean hold) {
        PushMessageHandler handler = pushMessageHandlers.get(cmdId);
        if (handler == null) {
            if (hold) {
                held.computeIfAbsent(cmdId, k -> new ArrayList<>()).add(buffer);
            }
            return false;
        }
        handler.process(new PushMessage(cmdId, buffer));
        return true;
    }

    public static void setAccountInfo(long uin, String userName, String pwd, String deviceId, String token) {
        MarsService s = inst.service;
        if (s == null) {
            inst.pendingAccount = new Object[]{uin, userName, pwd, deviceId, token};
            return;
        }
        try {
            s.setAccountInfo(uin, userName, pwd, deviceId, token);
        } catch (RemoteException e) {
            Log.printErrStackTrace(TAG, e, "setAccountInfo");
        }
    }

    private volatile Object[] pendingAccount;
    private volatile Boolean pendingForeground;

    public void setForeground(boolean isForeground) {
        MarsService s = service;
        if (s == null) {
            pendingForeground = isForeground;
            return;
        }
        try {
            s.setForeground(isForeground ? 1 : 0);
        } catch (RemoteException e) {
            Log.printErrStackTrace(TAG, e, "setForeground");
        }
    }

    private void continueProcessTaskWrappers() throws InterruptedException {
        if (service == null) {
            if (!binding) {
                binding = true;
                Intent intent = new Intent().setClassName(packageName, SERVICE_DEFAULT_CLASSNAME);
                context.startService(intent);
                if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    binding = false;
                    Log.e(TAG, "mars service bind failed");
                }
            }
            Thread.sleep(100);
            return;
        }
        MarsTaskWrapper wrapper = queue.poll(1, TimeUnit.SECONDS);
        if (wrapper == null) {
            return;
        }
        try {
            Bundle settings = new Bundle(wrapper.getProperties());
            // the hosts in the tasks' TaskProperty are not dialled: the profile names the server
            settings.putString("host", profile.longLinkHost());
            service.send(wrapper, settings);
        } catch (Exception e) {
            Log.printErrStackTrace(TAG, e, "send task failed");
            try {
                wrapper.onTaskEnd(9, -1);
            } catch (RemoteException ignored) {
                // local object
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MarsService s = MarsService.Stub.asInterface(binder);
        if (s == null) {
            // no service answered the bind (a null binding): the worker binds again
            binding = false;
            return;
        }
        try {
            s.registerPushMessageFilter(filter);
            Object[] account = pendingAccount;
            if (account != null) {
                s.setAccountInfo((Long) account[0], (String) account[1], (String) account[2], (String) account[3], (String) account[4]);
                pendingAccount = null;
            }
            if (pendingForeground != null) {
                s.setForeground(pendingForeground ? 1 : 0);
                pendingForeground = null;
            }
        } catch (RemoteException e) {
            Log.printErrStackTrace(TAG, e, "register filter");
        }
        service = s;
        binding = false;
        Log.d(TAG, "mars service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        binding = false;
        Log.d(TAG, "mars service disconnected");
    }
}
