// Stand-in for Tencent Mars STN (native in the real SDK; no registry serves it): the called members
// only. A task's req2Buf bytes go to the server over the long link (TCP frames with Mars' 20-byte
// header {headLen, clientVersion, cmdId, seq, bodyLen}, the reply carries the task's seq) or over
// the short link (HTTP POST to the task's cgi), the reply goes into buf2Resp, then onTaskEnd runs.
// Frames with seq 0 are pushes and go to onPush. After each connect the identify buffer from
// getLongLinkIdentifyCheckBuffer is sent first and its reply goes to onLongLinkIdentifyResp.
package com.tencent.mars.stn;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StnLogic {

    public static final int ECHECK_NOW = 0;
    public static final int ECHECK_NEXT = 1;
    public static final int ECHECK_NEVER = 2;

    public static final int RESP_FAIL_HANDLE_NORMAL = 0;
    public static final int RESP_FAIL_HANDLE_DEFAULT = -1;
    public static final int RESP_FAIL_HANDLE_SESSION_TIMEOUT = -13;
    public static final int RESP_FAIL_HANDLE_TASK_END = -14;

    public static final int ectOK = 0;
    public static final int ectSocket = 4;
    public static final int ectHttp = 5;
    public static final int ectEnDecode = 7;
    public static final int ectLocal = 9;

    /** reportConnectInfo status: 4 connected, 3 disconnected. */
    public static final int NETWORK_CONNECTED = 4;
    public static final int NETWORK_DISCONNECTED = 3;

    private static final int HEARTBEAT_CMD = 6;
    private static final long TIMEOUT_MS = 15000;

    public interface ICallBack {
        boolean makesureAuthed();

        String[] onNewDns(String host);

        void onPush(int cmdid, byte[] data);

        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect);

        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);

        void trafficData(int send, int recv);

        void reportConnectInfo(int status, int longlinkstatus);

        int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID);

        boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer);

        void requestDoSync();

        String[] requestNetCheckShortLinkHosts();

        boolean isLogoned();

        void reportTaskProfile(String taskString);
    }

    public static class Task {
        public static final int EShort = 0x1;
        public static final int ELong = 0x2;
        public static final int EBoth = 0x3;

        private static final AtomicInteger ids = new AtomicInteger(0);

        public int taskID;
        public int cmdID;
        public int channelSelect;
        public String cgi;
        public ArrayList<String> shortLinkHostList;
        public boolean sendOnly;
        public boolean needAuthed;
        public Object userContext;

        public Task(int channelSelect, int cmdID, String cgi, ArrayList<String> shortLinkHostList) {
            this.taskID = ids.incrementAndGet();
            this.channelSelect = channelSelect;
            this.cmdID = cmdID;
            this.cgi = cgi;
            this.shortLinkHostList = shortLinkHostList;
            this.needAuthed = true;
        }
    }

    private static volatile ICallBack callBack;
    private static volatile String longLinkHost;
    private static volatile int[] longLinkPorts;
    private static volatile int shortLinkPort = 80;
    private static volatile int clientVersion;
    private static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static volatile LongLink link;

    public static void setCallBack(ICallBack cb) {
        callBack = cb;
    }

    public static void setLonglinkSvrAddr(String host, int[] ports) {
        longLinkHost = host;
        longLinkPorts = ports;
    }

    public static void setShortlinkSvrAddr(int port) {
        shortLinkPort = port;
    }

    public static void setClientVersion(int version) {
        clientVersion = version;
    }

    public static void startTask(final Task task) {
        tasks.put(task.taskID, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    public static void stopTask(int taskID) {
        tasks.remove(taskID);
    }

    public static boolean hasTask(int taskID) {
        return tasks.containsKey(taskID);
    }

    /** Connects the long link (and identifies) when an address is set and it is not connected. */
    public static void makesureLongLinkConnected() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    longLink();
                } catch (IOException e) {
                    // reported through reportConnectInfo; the next task tries again
                }
            }
        });
    }

    /** Closes the long link and drops the pending tasks. */
    public static void reset() {
        LongLink l = link;
        link = null;
        if (l != null) {
            l.close();
        }
        tasks.clear();
    }

    private static void runTask(Task task) {
        ICallBack cb = callBack;
        if (cb == null) {
            tasks.remove(task.taskID);
            return;
        }
        long start = System.currentTimeMillis();
        int errType = ectOK;
        int errCode = 0;
        boolean useLong = (task.channelSelect & Task.ELong) != 0 && longLinkHost != null;
        int channel = useLong ? Task.ELong : Task.EShort;
        try {
            if (useLong) {
                // a long-link task waits for the identify that follows connecting
                longLink();
            }
            if (task.needAuthed && !waitAuthed(cb, task)) {
                errType = ectLocal;
                errCode = -1;
            } else {
                ByteArrayOutputStream req = new ByteArrayOutputStream();
                int[] err = new int[1];
                if (!cb.req2Buf(task.taskID, task.userContext, req, err, channel)) {
                    errType = ectEnDecode;
                    errCode = err[0];
                } else {
                    byte[] resp = useLong ? longLink().request(task.cmdID, task.taskID, req.toByteArray(), task.sendOnly)
                            : shortLink(task, req.toByteArray());
                    cb.trafficData(req.size(), resp == null ? 0 : resp.length);
                    if (!task.sendOnly && tasks.containsKey(task.taskID)) {
                        int ret = cb.buf2Resp(task.taskID, task.userContext, resp, err, channel);
                        if (ret != RESP_FAIL_HANDLE_NORMAL) {
                            errType = ectEnDecode;
                            errCode = ret;
                        }
                    }
                }
            }
        } catch (IOException e) {
            errType = useLong ? ectSocket : ectHttp;
            errCode = -1;
        }
        if (tasks.remove(task.taskID) != null) {
            cb.onTaskEnd(task.taskID, task.userContext, errType, errCode);
            TaskProfile profile = new TaskProfile();
            profile.taskId = task.taskID;
            profile.cmdId = task.cmdID;
            profile.cgi = task.cgi;
            profile.channelSelect = channel;
            profile.startTaskTime = start;
            profile.endTaskTime = System.currentTimeMillis();
            profile.errType = errType;
            profile.errCode = errCode;
            cb.reportTaskProfile(new Gson().toJson(profile));
        }
    }

    /** Asks the app to log in (makesureAuthed) and waits for it, as STN holds a task that needs auth. */
    private static boolean waitAuthed(ICallBack cb, Task task) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end && tasks.containsKey(task.taskID)) {
            if (cb.makesureAuthed()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static byte[] shortLink(Task task, byte[] body) throws IOException {
        String host = task.shortLinkHostList != null && !task.shortLinkHostList.isEmpty()
                ? task.shortLinkHostList.get(0) : longLinkHost;
        HttpURLConnection conn = (HttpURLConnection) new URL("http", host, shortLinkPort, task.cgi).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout((int) TIMEOUT_MS);
            conn.setReadTimeout((int) TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("X-Cmd-Id", String.valueOf(task.cmdID));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != 200) {
                throw new IOException("http " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                return buf.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static synchronized LongLink longLink() throws IOException {
        LongLink l = link;
        if (l != null && !l.closed) {
            return l;
        }
        if (longLinkHost == null || longLinkPorts == null || longLinkPorts.length == 0) {
            throw new IOException("no long link address");
        }
        ICallBack cb = callBack;
        try {
            l = new LongLink(longLinkHost, longLinkPorts[0]);
        } catch (IOException e) {
            if (cb != null) {
                cb.reportConnectInfo(NETWORK_DISCONNECTED, NETWORK_DISCONNECTED);
            }
            throw e;
        }
        link = l;
        if (cb != null) {
            cb.reportConnectInfo(NETWORK_CONNECTED, NETWORK_CONNECTED);
            ByteArrayOutputStream identify = new ByteArrayOutputStream();
            ByteArrayOutputStream hash = new ByteArrayOutputStream();
            int[] cmd = new int[]{-1};
            if (cb.getLongLinkIdentifyCheckBuffer(identify, hash, cmd) == ECHECK_NOW) {
                byte[] resp = l.request(cmd[0], Task.ids.incrementAndGet(), identify.toByteArray(), false);
                cb.onLongLinkIdentifyResp(resp, hash.toByteArray());
            }
        }
        return l;
    }

    /** One TCP connection with its reader thread; replies are matched to requests by seq. */
    private static class LongLink implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private final DataInputStream in;
        private final Map<Integer, LinkedBlockingQueue<byte[]>> waiting = new ConcurrentHashMap<>();
        volatile boolean closed;

        LongLink(String host, int port) throws IOException {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), (int) TIMEOUT_MS);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(this, "stn-longlink");
            reader.setDaemon(true);
            reader.start();
        }

        byte[] request(int cmdId, int seq, byte[] body, boolean sendOnly) throws IOException {
            LinkedBlockingQueue<byte[]> reply = new LinkedBlockingQueue<>(1);
            if (!sendOnly) {
                waiting.put(seq, reply);
            }
            try {
                synchronized (out) {
                    out.writeInt(20);
                    out.writeInt(clientVersion);
                    out.writeInt(cmdId);
                    out.writeInt(seq);
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
                if (sendOnly) {
                    return null;
                }
                byte[] resp = reply.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (resp == null) {
                    throw new IOException(closed ? "long link closed" : "long link timeout");
                }
                return resp;
            } catch (InterruptedException e) {
                throw new IOException(e);
            } catch (IOException e) {
                close();
                throw e;
            } finally {
                waiting.remove(seq);
            }
        }

        @Override
        public void run() {
            try {
                while (!closed) {
                    int headLen = in.readInt();
                    in.readInt(); // client version
                    int cmdId = in.readInt();
                    int seq = in.readInt();
                    int bodyLen = in.readInt();
                    in.skipBytes(headLen - 20);
                    byte[] body = new byte[bodyLen];
                    in.readFully(body);
                    if (seq == 0) {
                        ICallBack cb = callBack;
                        if (cb != null && cmdId != HEARTBEAT_CMD) {
                            cb.onPush(cmdId, body);
                        }
                    } else {
                        LinkedBlockingQueue<byte[]> q = waiting.get(seq);
                        if (q != null) {
                            q.offer(body);
                        }
                    }
                }
            } catch (IOException e) {
                // connection lost
            }
            close();
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
            ICallBack cb = callBack;
            if (cb != null) {
                cb.reportConnectInfo(NETWORK_DISCONNECTED, NETWORK_DISCONNECTED);
            }
        }
    }
}
