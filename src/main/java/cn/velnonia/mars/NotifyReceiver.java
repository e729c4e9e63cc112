/*
 * Turns the broadcasts sent by MarsServiceStub into app actions, and hosts a service that queues
 * push messages and runs them through a fixed chain of handlers on its own thread. onReceive first
 * cancels any notification whose id arrives in the "type" extra, then routes by action. Restart,
 * sync, login and boot go to NotifyServiceProxy.serviceAction, while login success and net changes
 * update the app's login flag or post conversation messages. NotifyService registers itself as the
 * listener for event codes with MarsServiceProxy and queues whatever arrives through process or
 * serviceAction. A single PUSH-RECEIVER thread takes messages from that queue in order.
 */
package cn.velnonia.mars;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.velnonia.app.GpApplication;
import cn.velnonia.mars.handler.MessageHandler;
import cn.velnonia.mars.handler.NotifyHandler;
import cn.velnonia.mars.handler.StatisticHandler;

import com.tencent.mars.xlog.Log;

import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;

public class NotifyReceiver extends BroadcastReceiver {
    private static final String TAG = "NotifyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action: " + action);
        // -1 is the "no extra" default and means there is no notification to cancel.
        int type = intent.getIntExtra("type", -1);
        if (type != -1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }
        if (action.equals("gp_notification_restart")) {
            NotifyServiceProxy.serviceAction("restart");
        } else if (action.equals("gp_notification_sync")) {
            NotifyServiceProxy.serviceAction("sync");
        } else if (action.equals("gp_notification_login") || action.equals("gp_notification_boot")) {
            NotifyServiceProxy.serviceAction("login");
        } else if (action.equals("gp_notification_login_success")) {
            // Copies the stub's successful identify into the app-wide selfInfo.
            GpApplication.getInstance().selfInfo.setLogin(true);

        } else if (action.equals("gp_notification_cancelled")) {
            String session = intent.getStringExtra("sessionName");
            GpApplication.getInstance().clearNotify(session);

        } else if (action.equals("gp_notification_netChange")) {
            int status = intent.getIntExtra("status", -1);
            // Status 3 only clears login. -1, 0, 1, 2 and 5 also post a what 3015 message with
            // arg1 0, and 4 posts one with arg1 8. Any other status, including a missing extra
            // read as -1, falls into the first group or is ignored.
            switch (status) {
                case -1:
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                    if (status == 3) {
                        GpApplication.getInstance().selfInfo.setLogin(false);
                        break;
                    }
                    GpApplication.getInstance().selfInfo.setLogin(false);
                    Message disconnect = Message.obtain();
                    disconnect.arg1 = 0;
                    disconnect.what = 3015;
                    GpApplication.getInstance().sendMessageToConversation(disconnect);
                    break;
                case 4:
                    Message connect = Message.obtain();
                    connect.arg1 = 8;
                    connect.what = 3015;
                    GpApplication.getInstance().sendMessageToConversation(connect);
                    break;
            }

        }
    }


    public static class NotifyService extends Service implements PushMessageHandler {

        /**
         * Lets clients bound in the same process get the service object itself.
         */
        public class NotifyBinder extends Binder {
            public NotifyService getService() {
                return NotifyService.this;
            }
        }


        private final IBinder mBinder = new NotifyService.NotifyBinder();
        /**
         * Unbounded queue: producers offer from any thread without waiting, and only the receiver
         * thread takes.
         */
        private LinkedBlockingQueue<PushMessage> pushMessages = new LinkedBlockingQueue<>();
        /**
         * Order matters: each message goes to MessageHandler first, and the first handler that
         * returns true stops the rest.
         */
        private BusinessHandler[] handlers = new BusinessHandler[]
                {new MessageHandler(), new StatisticHandler(), new NotifyHandler()};
        private Thread recvThread;

        private final Runnable pushReceiver = new Runnable() {
            @Override
            public void run() {
                // take blocks until a message arrives. An interrupt is logged and followed by a
                // 500 ms pause, after which the thread exits.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        PushMessage pushMessage = pushMessages.take();
                        if (pushMessage != null) {
                            for (BusinessHandler handler1:handlers){
                                if (handler1 != null){
                                    if (handler1.handleRecvMessage(pushMessage)){
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                        // take clears the interrupt flag when it throws, so the flag is set again
                        // here to make the loop condition end the thread.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };

        @Override
        public void onCreate() {
            super.onCreate();
            // The guard starts at most one receiver thread per service instance.
            if (recvThread == null) {
                recvThread = new Thread(pushReceiver, "PUSH-RECEIVER");
                recvThread.start();
            }

            // Only the internal event codes are registered on create; 10001 and 10006 wait for
            // bindNotifyService or a "restart" action.
            MarsServiceProxy.setOnPushMessageListener(10004, this);
            MarsServiceProxy.setOnPushMessageListener(10003, this);
            MarsServiceProxy.setOnPushMessageListener(10002, this);
            MarsServiceProxy.setOnPushMessageListener(10005, this);

            Log.d(TAG, "notify service onCreate");
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "notify service onDestroy");
            MarsServiceProxy.setOnPushMessageListener(10004, null);
            MarsServiceProxy.setOnPushMessageListener(10003, null);
            MarsServiceProxy.setOnPushMessageListener(10002, null);
            MarsServiceProxy.setOnPushMessageListener(10005, null);
            MarsServiceProxy.setOnPushMessageListener(10001, null);
            MarsServiceProxy.setOnPushMessageListener(10006, null);
            // After the interrupt the thread exits following its 500 ms pause; messages still
            // queued are never handled.
            if (recvThread != null) {
                recvThread.interrupt();
            }
            super.onDestroy();
        }

        public void bindNotifyService(){
            Log.d(TAG, "notify service setOnPushMessageListener" );
            MarsServiceProxy.setOnPushMessageListener(10001, this);
            MarsServiceProxy.setOnPushMessageListener(10006, this);

        }

        public void unbindNotifyService(){
            Log.d(TAG, "notify service setOnPushMessageListener null" );
            MarsServiceProxy.setOnPushMessageListener(10001, null);
            MarsServiceProxy.setOnPushMessageListener(10006, null);
        }


        public void serviceAction(String action) {
            if (action.equals("restart")) {
                // Restart re-registers the 10001 and 10006 listeners before queuing the action, so
                // pushes can reach this service again.
                MarsServiceProxy.setOnPushMessageListener(10001, this);
                MarsServiceProxy.setOnPushMessageListener(10006, this);
            }
            // Each action becomes event 10007 with the UTF-8 action name as payload, and handlers
            // see it in queue order with the pushes.
            PushMessage pushMessage = new PushMessage(10007, action.getBytes(Charset.forName("UTF-8")));
            pushMessages.offer(pushMessage);
        }


        @SuppressLint("WrongConstant")
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {

            Log.d(TAG, "notify service onStartCommand");

            // The incoming flags are replaced by START_STICKY before delegating; the result is
            // whatever the base class returns.
            return super.onStartCommand(intent, START_STICKY, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return mBinder;
        }

        @Override
        public void process(PushMessage message) {
            // Only enqueues, so listener callers never wait for the handlers to run.
            pushMessages.offer(message);
        }
    } //end of class NotifyService
}
