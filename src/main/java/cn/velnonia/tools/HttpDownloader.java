package cn.velnonia.tools;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder under the shared storage root: -1 when it failed, 0 when it was
 * downloaded, 1 when it was there already.
 */
public class HttpDownloader {

    public int downFile(String url, String path, String fileName) {
        if (FileUtils.isFileExist(fileName, path)) {
            return 1;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            try (InputStream in = conn.getInputStream()) {
                File f = new FileUtils().write2SDFromInput(path, fileName, in);
                return f == null ? -1 : 0;
            }
        } catch (Exception e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
