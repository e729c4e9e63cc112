package cn.velnonia.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a file to the module's upload service as multipart/form-data (part "file", and for voice
 * the form field "param"), reporting progress; the answer is the service's reply text (JSON with
 * uploadFile_response.result and file_id), "" when the upload failed.
 */
public class HttpUploader {

    public interface ProgressListener {
        void currentLength(long current, long total);
    }

    private static final String BOUNDARY = "----gpUploadBoundary";

    private final ProgressListener listener;

    public HttpUploader(ProgressListener listener) {
        this.listener = listener;
    }

    public String uploadPic(String url, String path) {
        return upload(url, null, path, listener);
    }

    public String uploadVideo(String url, String path) {
        return upload(url, null, path, listener);
    }

    public static String uploadVoice(String url, String param, String filePath) {
        return upload(url, param, filePath, null);
    }

    private static String upload(String url, String param, String path, ProgressListener listener) {
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            StringBuilder head = new StringBuilder();
            if (param != null) {
                head.append("--").append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"param\"\r\n\r\n").append(param).append("\r\n");
            }
            head.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n");
            byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
            long total = file.length();
            conn.setFixedLengthStreamingMode(head.toString().getBytes(StandardCharsets.UTF_8).length + total + tail.length);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                 InputStream in = new FileInputStream(file)) {
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (listener != null) {
                        listener.currentLength(sent, total);
                    }
                }
                out.write(tail);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    reply.write(buf, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
