/*
 * An Android bound service that runs the request server on a background thread and is controlled
 * through a ServerBinder. Binding takes the port from ShellCommands and starts a MainServerThread.
 * That thread opens a ServerSocket on the local host address and starts one HttpRequestHandlerImp
 * thread per accepted client, giving each the current token. Start, stop and restart go through
 * startServer and stopThread, which share the static serverThread and serverSocket; startServer
 * creates a thread only when none is registered. Status and errors are posted to mHandler, which
 * shows them as Toasts.
 */
package com.galtaria.webserver.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.UUID;

public class ServerService extends Service {
    private static final String TAG = "ServerService";
    /**
     * Set to System.currentTimeMillis() each time getToken issues a token.
     */
    public static long start;
    /**
     * 默认的port号
     */
    public static final int DEFAULT_PORT = 48080;

    public static final String EXTRAS_SERVER_PORT = "server_port";

    // 系统允许最大Port连接数
    private static final int DEFAULT_MAX_CLIENT = 10;

    //消息id
    private static final int MESSAGE_START_SERVER = 0x101;
    private static final int MESSAGE_STOP_SERVER = 0x102;
    private static final int MESSAGE_RESTART_SERVER = 0x103;
    private static final int MESSAGE_ERROR = 0x104;

    // ServerService端的Socket
    private static ServerSocket serverSocket;

    /**
     * Port chosen in onBind and reused by the binder's start and restart.
     */
    private int mPort;

    //主服务线程
    private static MainServerThread serverThread;

    private Handler mHandler;

    // 生成的uuid
    private String token;



    /**
     * Each bind starts the server if no thread is registered and returns a new binder object tied
     * to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {

        //初始化服务的端口
        mPort = ShellCommands.getAvailablePort();

        //启动服务
        startServer(mPort);

        return new ServerBinder() {
            @Override
            public void stopServer() {
                if(null!=serverThread){
                    serverThread.stopThread();
                    mHandler.sendEmptyMessage(MESSAGE_STOP_SERVER);
                }
            }

            @Override
            public void startServer() {
                // The start Toast is shown even when startServer returned false because a thread
                // was already running.
                ServerService.this.startServer(mPort);
                mHandler.sendEmptyMessage(MESSAGE_START_SERVER);
            }

            @Override
            public void restartServer() {
                // stopThread clears serverThread before returning, so the following startServer
                // creates a new thread. The old thread ends once the socket close interrupts its
                // accept.
                if(null!=serverThread){
                    serverThread.stopThread();
                }
                ServerService.this.startServer(mPort);
                mHandler.sendEmptyMessage(MESSAGE_RESTART_SERVER);
            }

            @Override
            public int getServerPort() {
                return mPort;
            }

            @Override
            public String getToken() {
                // Each call replaces the token with a new random UUID. Handlers already started
                // keep the token they were given.
                token = UUID.randomUUID().toString();
                start = System.currentTimeMillis();
                return token;
            }
        };
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The no-argument Handler binds to the looper of the thread running onCreate, so messages
        // posted from the server threads are handled on that thread.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                String message = null;
                // Unknown what values leave message null, and no Toast is shown.
                switch (msg.what) {
                    case MESSAGE_START_SERVER:
                        message = "启动服务";
                        break;
                    case MESSAGE_STOP_SERVER:
                        message = "停止服务";
                        break;
                    case MESSAGE_RESTART_SERVER:
                        message="重启服务";
                        break;
                    case MESSAGE_ERROR:
                        message = msg.obj.toString();
                        break;
                }
                if(message!=null){
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }

        };
    }

    @Override
    public void onDestroy() {
        // Stops only the accept loop; handler threads that were already started run on until they
        // finish.
        if(serverThread!=null){
            serverThread.stopThread();
        }
        super.onDestroy();
    }

    /**
     * Returns false and does nothing when a thread is already registered, so repeated binds or
     * start calls don't open a second socket.
     */
    private boolean startServer(int mPort){
        if(serverThread==null){
            serverThread = new MainServerThread(mPort);
            serverThread.start();
            return true;
        }else{
            return false;
        }
    }

    /**
     * 发送错误消息，用于弹出Toast
     * */

    private void sendMessage(String message){
        Message msg = Message.obtain();
        msg.what =  MESSAGE_ERROR;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }


    class MainServerThread extends Thread{

        /**
         * Volatile so the accept loop sees the write made by stopThread on another thread.
         */
        private volatile boolean mRun = true;
        private int mPort;
        /**
         * Used only to name the handler threads Request0, Request1, and so on.
         */
        private int id = 0;

        public MainServerThread(int port) {
            super("WebServer");
            mPort = port;
        }


        /**
         * Returns early if the thread is already stopped or none is registered. Closing
         * serverSocket makes a blocked accept throw SocketException, which ends run. Synchronized
         * on the same monitor as the error path in run.
         */
        public synchronized void stopThread() {

            if(!mRun){
                return;
            }

            if(serverThread==null){
                return;
            }

            mRun = false;

            serverThread = null;

            try {
                // 如果serverSocket处于accept状态，则中断
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            Socket client = null;
            try {
                InetAddress ia = InetAddress.getLocalHost();
                // Binds to the address from getLocalHost, with a backlog of DEFAULT_MAX_CLIENT
                // pending connections.
                serverSocket = new ServerSocket(mPort,DEFAULT_MAX_CLIENT,ia);
                ShellCommands.getAvailablePort();
            } catch (IOException e) {
                e.printStackTrace();
                // The thread unregisters itself only if it is still the registered thread, so a
                // newer thread started in the meantime is not cleared.
                synchronized (this) {
                    mRun = false;
                    if (serverThread == this) {
                        serverThread = null;
                    }
                }
                sendMessage("Error create server socket");
                return ;
            }


            while(mRun){
                try {
                    client = serverSocket.accept();

                } catch (SocketException e) {
                    // when the serverSocket.close() execute
                    return ;
                } catch (IOException e) {
                    sendMessage("Error accept client");
                    e.printStackTrace();
                    return ;
                }

                try {
                    HttpRequestHandler c = new HttpRequestHandlerImp();
                    c.setSocket(client);
                    // Passes the token current at accept time; later getToken calls don't change
                    // it for this handler.
                    c.setToken(token);
                    new Thread(c, "Request" + (id++)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage("exception:" + e.getMessage());
                }

            }

            // Reached only when the loop ends because mRun turned false, not through the returns
            // above.
            Message msg = Message.obtain();
            msg.what =  MESSAGE_ERROR;
            msg.obj = "Socket Service closed";
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Control interface handed to bound clients; onBind supplies an anonymous implementation.
     */
    public abstract static class ServerBinder extends Binder{
        public abstract void stopServer();
        public abstract void startServer();
        public abstract void restartServer();
        public abstract int getServerPort();
        public abstract String getToken();
    }
}
