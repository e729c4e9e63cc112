/*
 * Looks for another process using the same package name, and records any hit in the shared
 * volatile matched flag. startDetection clears the flag, then runs three steps on a background
 * thread. First it tries to bind a local server socket named after the package, and a failed bind
 * counts as a match. Next it probes each loopback TCP port listed in /proc/net/tcp6 with the MD5
 * hex of the package name and expects the same digest back. Only on the first run does it then
 * start a random-port listener that flags any client sending that digest. Matches arrive
 * asynchronously, so getMatched can turn true after startDetection returns.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.content.Context;
import android.net.LocalServerSocket;
import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.util.c.ShellUtil;
import com.mivaro.mobile.epaencryption.Md5Encrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;

public class LocalSocketDetector {
    /**
     * Set to true by any detection thread; cleared only at the start of startDetection.
     */
    private static volatile boolean matched = false;

    /**
     * Kept once bound and never closed here, so later tryBindServerSocket calls return false at
     * once.
     */
    private static volatile LocalServerSocket serverSocket;
    /**
     * Set by the first thread to claim the listener and never reset, so at most one listener loop
     * runs per process.
     */
    private static volatile boolean          started;
    /**
     * Port of the random loopback listener, 0 until bound; scanTcp6Ports skips it so the process
     * does not probe itself.
     */
    private static          int              boundPort;
    public static boolean getMatched(){
        return matched;
    }

    /**
     * A null context still clears matched but starts no thread. Each call starts a new thread, so
     * repeated calls repeat the bind attempt and the port probe.
     */
    public static synchronized void startDetection(final Context context, final String packageName) {
        matched = false;

        if (context == null) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                String socketName = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
                // Only ever sets the flag, so a match a listener thread may already have recorded is kept.
                if (tryBindServerSocket(socketName)) {
                    matched = true;
                }

                // This digest is both the token the probes send and the one accepted from peers,
                // so a match needs the same package name on both sides.
                String packageMd5 = Md5Encrypt.getMD5HexStr(context.getPackageName());
                probeLocalPorts(packageMd5);
                boolean shouldListen;
                // The test-and-set runs under the class lock, so concurrent detection threads
                // start at most one listener.
                synchronized (LocalSocketDetector.class) {
                    shouldListen = !started;
                    started = true;
                }
                if (shouldListen) {
                    // Blocks this thread for as long as the listener runs, which is why it is the
                    // last step.
                    listenOnRandomPort(packageMd5);
                }
            }
        }).start();
    }

    /**
     * Returns true only when the bind fails, which the caller treats as a match. Returns false
     * when this process now holds the name or already held it.
     */
    private static boolean tryBindServerSocket(String socketName) {
        if (serverSocket != null) {
            return false;
        }

        boolean result = true;
        try {
            serverSocket = new LocalServerSocket(socketName);
            result = false;
        } catch (IOException e) {
            LogUtils.logException(e);
        }

        return result;
    }

    public static void probeLocalPorts(final String packageMd5) {
        scanTcp6Ports(packageMd5);
    }

    private static void listenOnRandomPort(String packageMd5) {

        while (true) {
            SecureRandom sr = new SecureRandom();
            ServerSocket serverSocket = null;
            try {
                // nextInt(55534) yields 0 to 55533, so the port falls between 10000 and 65533.
                int port = sr.nextInt(55534) + 10000;
                serverSocket = new ServerSocket();
                serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
                boundPort = port;
                while (true) {
                    Socket socket = serverSocket.accept();
                    SocketListenerThread clientThread = new SocketListenerThread(packageMd5, socket);
                    clientThread.start();
                }
            } catch (BindException ignore) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            } catch (IOException e) {
                LogUtils.logException(e);
                // Any other I/O failure ends the listener for good, and since started stays true,
                // no later call restarts it.
                return;
            }
        }
    }

    private static void scanTcp6Ports(String packageMd5) {
        String tcp6Result = ShellUtil.runShellCommand("cat /proc/net/tcp6");
        // A null or blank shell result means no port is probed.
        if (tcp6Result == null || "".equals(tcp6Result.trim())) {
            return;
        }

        String[] tcp6Items = tcp6Result.split("\n");
        ArrayList<Integer> ports = new ArrayList<Integer>();
        for (int i = 0, len = tcp6Items.length; i < len; ++i) {
            // Lines containing 0100007F: are taken to hold the loopback address in the kernel's
            // reversed hex form. indexOf uses the first occurrence in the line, whichever address
            // column that is.
            int index = tcp6Items[i].indexOf("0100007F:");
            if (index < 0) {
                continue;
            }

            int itemLen = tcp6Items[i].length();
            // Skips the 9 characters of "0100007F:" and takes up to 4 hex digits: "0100007F:1F90"
            // gives "1F90", parsed as 8080.
            int start = index + 9;
            int end = index + 13;
            if (itemLen > start) {
                String item = tcp6Items[i].substring(start, itemLen < end ? itemLen : end);
                if (!"".equals(item.trim())) {
                    Integer port = Integer.parseInt(item, 16);
                    // 这里不向自己建立的进程发包
                    if(boundPort > 0 && port.intValue() == boundPort && started){
                        continue;
                    }

                    // A port named on several lines is added once per line, which gives one probe
                    // thread per occurrence.
                    ports.add(port);
                }
            }
        }

        if (ports.isEmpty()) {
            return;
        }

        for (Integer port : ports) {
            ClientThread clientThread = new ClientThread(packageMd5, port.intValue());
            clientThread.start();
        }
    }

    /**
     * Serves one accepted connection. It reads until the peer closes and flags a match when any
     * single read, trimmed, equals the digest. A token split across two reads does not match, and
     * nothing is written back.
     */
    static class SocketListenerThread extends Thread {
        private final String packageMd5;
        private final Socket socket;

        private SocketListenerThread(String packageMd5, Socket socket) {
            this.packageMd5 = packageMd5;
            this.socket = socket;
        }

        @Override
        public void run() {
            if (socket == null) {
                return;
            }

            InputStream in = null;
            try {
                in = socket.getInputStream();
                byte[] buff = new byte[4096];
                int len = 0;
                while ((len = in.read(buff)) != -1) {
                	String msg = new String(buff, 0, len);
                    if (msg.trim().equals(packageMd5)) {
                        matched = true;
                    }
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Probes one loopback port: it sends the digest and a newline, then reads replies until the
     * peer closes.
     */
    static class ClientThread extends Thread {
        String message;
        int    port;

        private ClientThread(String message, int p) {
            this.message = message;
            this.port = p;
        }

        @Override
        public void run() {
            super.run();
            Socket socket = null;
            OutputStream out = null;
            InputStream in = null;
            BufferedReader bufferedReader = null;
            try {
                socket = new Socket("127.0.0.1", port);
                // Bounds each blocking read to 2000 ms; a timeout raises an IOException that is
                // caught below, ending the probe without a match.
                socket.setSoTimeout(2000);
                out = socket.getOutputStream();
                out.write((message + "\n").getBytes("utf-8"));
                out.flush();

                // Half-closing the output marks the message as complete, which ends a read loop
                // such as SocketListenerThread's while the reply can still be read.
                socket.shutdownOutput();

                in = socket.getInputStream();
                int bufferSize = 512000;
                bufferedReader = new BufferedReader(new InputStreamReader(in), bufferSize);
                final char[] buffer = new char[bufferSize];

                int count;
                while ((count = bufferedReader.read(buffer, 0, bufferSize)) > 0) {
                    StringBuilder clientBuff = new StringBuilder();
                    clientBuff.append("ClientThread: ").append((Object) buffer);
                    // Each chunk is compared to the sent digest on its own after trimming.
                    if (new String(buffer, 0, count).trim().equals(message)) {
                        matched = true;
                    }
                }

            } catch (ConnectException e) {
                new StringBuilder().append(port).append(" port refused");
            } catch (SocketException e) {
            } catch (UnknownHostException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } finally {
                // Connection and I/O errors above end here without logging. Each close is guarded
                // separately, so one failed close does not skip the others.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                }

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }
    }
}
