/*
 * Serves one accepted socket as a minimal HTTP endpoint. run reads the request line, checks that
 * the path after the leading slash equals the configured service name, and sends POST to doPost;
 * GET does nothing. doPost skips the headers while noting Content-Length, reads that many body
 * bytes through readBody, URL-decodes them into a JSON object, and compares its token field with
 * the token set by setToken. On a match it passes service, action and args to the plugin manager
 * and writes the result after a bare 200 status line. setSocket and setToken must be called before
 * run; encode and convert are a separate static percent-encoder.
 */
package com.galtaria.webserver.server;

import com.galtaria.webserver.plugin.PluginManager;
import com.galtaria.webserver.plugin.PluginNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class HttpRequestHandlerImp implements HttpRequestHandler {
    private Socket socket;
    private DataInputStream mBr;
    private DataOutputStream mOutput;
    /**
     * Starts as SERVER_NAME; setServerName replaces it only with a non-null value, and run drops
     * any request whose path differs from it.
     */
    private String serverName = SERVER_NAME;
    private static final String SERVER_NAME = "Bestpay";
    /**
     * Secret that verifyRequest compares with the body's token field; while it is null, every
     * request is rejected.
     */
    private String token;
    /**
     * 阻塞式Socket通信，因此Server端必须为每个Client另开一个线程，负责数据的接收
     */
    @Override
    public void run() {

        /**
         * 获取Socket的输出流，用来向Client端发送数据
         */
        try {
            // The streams are opened here rather than in setSocket, so run needs setSocket first.
            // If opening fails, the error is only printed; the read below then throws into the
            // catch, and the finally closes the socket.
            mOutput = new DataOutputStream(socket.getOutputStream());
            mBr = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            //得到请求的服务名
            String tmp = mBr.readLine();
            // A null line means the client closed before sending a request line; the finally block
            // still closes the socket.
            if (tmp == null) {
                return;
            }
            StringTokenizer st = new StringTokenizer(tmp);
            String meth = st.nextToken();
            // For the request line "POST /svc HTTP/1.1", meth is POST and req is svc, because
            // substring(1) drops the leading slash. A query string or a longer path makes the
            // comparison fail.
            String req = st.nextToken().substring(1);
            //服务名不匹配，中断
            if (!serverName.equals(req)) {
                return;
            }
            // Any other method falls through, and the connection is simply closed.
            if ("POST".equals(meth)) {
                doPost();
            } else if ("GET".equals(meth)) {
                doGet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so each connection is closed after
            // its single request.
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void setServerName(String name) {
        if (name != null) {
            serverName = name;
        }
    }

    @Override
    public void doPost() throws Exception {
        String tmp = "";
        int len = 0;
        boolean isMatch=false;
        // Reads header lines up to the blank line that ends them. Only Content-Length is kept;
        // without it len stays 0 and no body is read.
        while (tmp != null) {
            tmp = mBr.readLine();
            if ("".equals(tmp)) {
                break;
            }
            int cl = tmp.indexOf("Content-Length");
            if (cl != -1) {
                // Skips the header name plus two characters for the colon and space, so
                // "Content-Length: 42" gives 42.
                len = Integer.parseInt(tmp.substring(cl + "Content-Length".length() + 2));
            }
        }

        String request = null;
        JSONObject j = null;
        // readBody returns null for a length of zero or less, or for a body cut short, which
        // leaves request and j null.
        byte[] bs = readBody(len);
        if (bs != null) {
            // The body is URL-decoded before parsing, so the JSON may arrive plain or
            // percent-encoded; either way a '+' becomes a space.
            request = URLDecoder.decode(new String(bs), "utf-8");
            j = new JSONObject(request);
        }

        // org.json getString throws when the token field is absent; run catches that and closes
        // the socket.
        isMatch = verifyRequest(j.getString("token"));
        if (isMatch) {
            String res = null;
            // The status line is followed directly by the blank line, with no headers, so the
            // client reads the body until the socket closes.
            String rs = "HTTP/1.1 200 OK\r\n\r\n";
            try {
                // args is a JSON string nested inside the body and is parsed a second time here,
                // e.g. {"service":"s","action":"a","args":"{\"k\":1}"}.
                res = PluginManager.getInstance().exec(j.getString("service"),
                    j.getString("action"),
                    new JSONObject(j.getString("args")));
            } catch (PluginNotFoundException e) {
                e.printStackTrace();
                // An unknown plugin is reported to the client as the exception text under the same
                // 200 status.
                res = e.getMessage();
            }
            if (null != res) {
                rs += res;
            }
            // writeBytes writes one byte per char, keeping only the low eight bits.
            mOutput.writeBytes(rs);
            mOutput.flush();
        } else {//非法请求，直接不再响应
            // Because the socket is closed here, the finally block in run sees isClosed and skips
            // a second close.
            socket.close();
            return;
        }
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192, because one read may return fewer bytes
     * than asked. For len 10000 the buffer holds 8192; the first read takes up to 8192 and later
     * reads take the remaining 1808. Returns null if len is zero or less or the stream ends early.
     */
    private byte[] readBody(int len) throws IOException {
        if (len <= 0) {
            return null;
        }
        byte[] buf = new byte[Math.min(len, 8192)];
        ByteArrayOutputStream body = new ByteArrayOutputStream(buf.length);
        int remaining = len;
        while (remaining > 0) {
            // Never asks for more than remaining, so bytes past the declared length stay unread in
            // the stream.
            int n = mBr.read(buf, 0, Math.min(buf.length, remaining));
            if (n == -1) {
                return null;
            }
            body.write(buf, 0, n);
            remaining -= n;
        }
        return body.toByteArray();
    }

    @Override
    public void doGet() {
        // GET请求不做处理
    }

    /**
     * Returns false whenever no token was set, so a null token never matches, not even a null s.
     */
    @Override
    public boolean verifyRequest(String s) {
        if (token != null && token.equals(s)) {
            return true;
        }
        return false;
    }


    /**
     * Upper-case hex digits, indexed by nibble value in convert.
     */
    final static String digits = "0123456789ABCDEF";

    /**
     * Letters, digits, space and the listed punctuation are copied unchanged. Each maximal run of
     * other characters is converted as one substring, so a surrogate pair is encoded as a whole. j
     * marks the start of the pending run and is -1 when none is pending. For example, "aéb" in
     * UTF-8 becomes "a%C3%A9b".
     */
    public static String encode(String s, String charset ) throws UnsupportedEncodingException
    {
        if (s == null) {
            throw new NullPointerException();
        }
        if ( charset == null ) {
            throw new NullPointerException();
        }
        // 校验字符集是否受支持
        "".getBytes(charset);
        StringBuilder out = new StringBuilder(s.length() + 16);
        int j = -1;
        for (int k = 0; k < s.length(); ++k) {
            char ch = s.charAt(k);
            if (ch >= 'a' && ch <= 'z') {
                if (j >= 0) {
                    convert(s.substring(j, k), out, charset);
                    j = -1;
                }
                out.append(ch);
            } else if (('A' <= ch && ch <= 'Z') || ('0' <= ch && ch <= '9')
                    || " .-*_'(),<>=?@[]{}:~\"\\/;!".indexOf(ch) >= 0) {
                if (j >= 0) {
                    convert(s.substring(j, k), out, charset);
                    j = -1;
                }
                if (ch == ' ') {
                    out.append(' ');
                }else{
                    out.append(ch);
                }
            } else if (j < 0) {
                j = k;
            }
        }

        // 结尾处理
        if (j >= 0) {
            convert(s.substring(j, s.length()), out, charset);
        }
        return (out.toString());

    }

    /**
     * Writes each byte of s in charset as %XY. Masking with 0xFF makes (byte)0xC3 give 12 ('C')
     * for the high nibble instead of a negative index; the low nibble 3 gives '3'.
     */
    private static void convert(String s, StringBuilder buf, String charset)
            throws UnsupportedEncodingException
    {
        byte[] bytes = s.getBytes(charset);
        for (int j = 0; j < bytes.length; ++j) {
            buf.append('%');
            buf.append(digits.charAt((bytes[j] & 0xFF) >> 4));
            buf.append(digits.charAt(bytes[j] & 0xF));
        }
    }
}
