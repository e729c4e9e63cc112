/*
 * Helpers that run system commands through Runtime.exec. exec starts a process from a command
 * string, and ping runs ping and reads its output to the end. isPortUsed runs netstat through sh
 * -c and scans each line for an address on the port in a busy state. getAvailablePort returns the
 * fixed DEFAULT_PORT without calling isPortUsed.
 */
package com.galtaria.webserver.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public final class ShellCommands {
    private static final String TAG = "ShellCommands";
    final static String STATE_ESTABLISHED = "ESTABLISHED";
    final static String STATE_TIME_WAIT = "TIME_WAIT";
    final static String STATE_LISTEN = "LISTEN";
    final static String STATE_CLOSE_WAIT = "CLOSE_WAIT";
    final static String STATE_CLOSE = "CLOSE";

    /**
     * Runtime.exec(String) splits cmd on whitespace without a shell, so pipes and quotes are not
     * interpreted; the caller owns the returned Process.
     */
    public static Process exec(String cmd) throws IOException{
        Runtime run = Runtime.getRuntime();						//返回与当前 Java 应用程序相关的运行时对象
        Process p = run.exec(cmd);		    					// 启动另一个进程来执行命令
        return p;
    }

    public static void ping(String ipAddress)
    {
        String pingCommand = "ping " + ipAddress;
        InputStream input = null;
        try {
            Process p = exec(pingCommand);
            input = p.getInputStream();
            // 逐行读取并丢弃输出
            BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(input));
            // Blocks until ping's stdout closes; stderr is not read, and the exit status is
            // ignored.
            while (stdoutReader.readLine() != null) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(input!=null){
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过netstat命令检查该port是否被使用
     */
    public static boolean isPortUsed(int port) {
        // Runs through sh -c so the pipe to grep works. grep matches the port digits anywhere on a
        // line, so the loop checks the address columns again.
        String netstat = "netstat -pan | grep " + port;
        InputStream input = null;
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", netstat});
            input = p.getInputStream();
            // 逐行读取输入流中的数值
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            String s = null;

            while ((s = br.readLine()) != null) {

                StringTokenizer st = new StringTokenizer(s);
                // Lines with fewer than five tokens, such as headers, are skipped so the five
                // nextToken calls below can't run out.
                if (st.countTokens() < 5)
                    continue;
                st.nextToken();
                st.nextToken();
                st.nextToken();
                String remoteIp = st.nextToken();
                String remotePort = st.nextToken();
                String state = null;
                try {
                    // A line with exactly five tokens has no state column; it is treated as
                    // ESTABLISHED and therefore counts as used.
                    state = st.nextToken();
                } catch (Exception e) {
                    e.printStackTrace();
                    state = STATE_ESTABLISHED;
                }
                String portS = Integer.valueOf(port).toString().trim();

                // A line counts only if one of the two address columns ends with the port digits.
                if (!remotePort.endsWith(portS) && !remoteIp.endsWith(portS))
                    continue;
                // ESTABLISHED, TIME_WAIT and LISTEN mean the port is used; CLOSE_WAIT, CLOSE and
                // any other state let the scan continue.
                if (STATE_ESTABLISHED.equals(state) || STATE_TIME_WAIT.equals(state))
                    return true;
                if (STATE_LISTEN.equals(state))
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no line qualifies; a failure to start the command returns false in the
        // catch above.
        return false;
    }

    /**
     * 获取一个可用的base端口
     */

    public static int getAvailablePort() {
        // Returns 48080 on every call; ServerService listens on this value.
        return DEFAULT_PORT;
    }

    private final static int DEFAULT_PORT = 48080;
}
