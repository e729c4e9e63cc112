/*
 * Saves an image into an app-named folder under the portal directory and reports the outcome to
 * the popup's messageHandler: what 0 with the file path on success, what 1 on failure. A data URL
 * is Base64-decoded and written directly. Any other URL is fetched with an HTTP GET into a
 * temporary file, which is then moved or copied to the target. Both branches name the file img
 * plus the current time in milliseconds, and both check that the resolved path stays inside the
 * folder. Android rejects network access on the main thread, so run this on a worker thread.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Base64Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class SaveImageTask implements Runnable {
    final ImageSavePopup popup;
    final String url;

    public SaveImageTask(ImageSavePopup pop, String saveUrl) {
        popup = pop;
        url = saveUrl;
    }

    public final void run() {
        if (url.startsWith("data")) {
            String fileUrl = "";
            FileOutputStream fos = null;
            boolean success = false;
            // For "data:image/png;base64,AAAA" the type is "png", the text between "image/" and
            // the first semicolon, and the payload is everything after the first comma. If the
            // semicolon is missing, substring throws and the failure message is sent.
            try {
                // get image type
                String type = url.substring(url.indexOf("image/") + 6, url.indexOf(";"));

                // get image content
                String imageData = url.substring(url.indexOf(",") + 1, url.length());

                byte[] im = Base64Util.decode(imageData);
                String fileName = "img" + System.currentTimeMillis() + "." + type;

                File savePath = new File(AppFileUtils.getPortalDir(), IpApplication.getInstance().getAppName());
                if (!savePath.exists()) {
                    // mkdir creates only the last level, so the portal directory itself must
                    // already exist for the write to succeed.
                    savePath.mkdir();
                }
                fileUrl = savePath.getAbsolutePath() + File.separator + fileName;

                // write
                File saveFile = new File(fileUrl);
                // type comes from the URL text, so a name that resolves outside savePath is
                // rejected with an IOException, which ends in the failure message.
                ensureInsideDir(savePath, saveFile);
                fos = new FileOutputStream(saveFile);
                fos.write(im, 0, im.length);
                fos.flush();
                fos.close();

                success = true;
            } catch (Exception e) {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
            // fileUrl is sent only on success; the handler then copies that file into the gallery.
            if (success) {
                Message message = new Message();
                message.what = 0;
                message.obj = fileUrl;
                popup.messageHandler.sendMessage(message);
                return;
            } else {
                Message message = new Message();
                message.what = 1;
                popup.messageHandler.sendMessage(message);
                return;
            }
        }

        InputStream is = null;
        // The extension comes from getFileExtension, which falls back to jpg.
        String fileName = "img" + System.currentTimeMillis() + "." + ImageSavePopup.getFileExtension(url);
        File savePath = new File(AppFileUtils.getPortalDir(), IpApplication.getInstance().getAppName());
        if (!savePath.exists()) {
            savePath.mkdir();
        }
        String fileUrl = savePath.getAbsolutePath() + File.separator + fileName;

        String loadUrl = url;
        HttpURLConnection conn = null;
        String cachePath = null;
        File cacheFileTemp = null;
        FileOutputStream cachefos = null;

        boolean success = false;
        try {
            File saveFile = new File(fileUrl);
            ensureInsideDir(savePath, saveFile);
            // A file with the same name from an earlier save is removed before the download.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            // Open a connection to that URL.

            URL urlNew = new URL(loadUrl);

            conn = (HttpURLConnection) urlNew.openConnection();

            conn.setDoOutput(false);

            conn.setDoInput(true);

            conn.setRequestMethod("GET");

            conn.setUseCaches(false);

            // Connecting gives up after 10 seconds; no read timeout is set.
            conn.setConnectTimeout(10000);

            conn.connect();

            // The status code is not checked here. For error statuses, HttpURLConnection's
            // getInputStream throws an IOException, which leads to the failure message.
            conn.getResponseCode();

            is = conn.getInputStream();
            conn.getContentType();
            // download into a temporary file first, then move it into place
            cachePath = AppConstants.getFilePath(fileName + ".tmp");
            File dir = new File(AppFileUtils.adImageDir);
            if (!dir.exists())
                dir.mkdirs();
            cacheFileTemp = new File(cachePath);
            if (cacheFileTemp.exists()) {
                cacheFileTemp.delete();
            }
            cachefos = new FileOutputStream(cacheFileTemp);

            // The body is copied 1024 bytes at a time into the temporary file.
            byte[] byte_buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(byte_buffer, 0, byte_buffer.length)) != -1) {
                cachefos.write(byte_buffer, 0, len);
            }
            cachefos.flush();
            cachefos.close();

            // renameTo can fail, for example across file systems, so the temporary file is then
            // copied instead; copy errors are IOExceptions and end in failure.
            if (!cacheFileTemp.renameTo(saveFile)) {
                copyFile(cacheFileTemp, saveFile);
            }
            success = true;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cachefos != null) {
                try {
                    cachefos.flush();
                    cachefos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After a successful rename the temporary file no longer exists; after a copy or a
            // failure it is deleted here.
            if (cacheFileTemp != null && cacheFileTemp.exists()) {
                cacheFileTemp.delete();
            }
        }

        if (success) {
            Message message = new Message();
            message.what = 0;
            message.obj = fileUrl;
            popup.messageHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 1;
            popup.messageHandler.sendMessage(message);
        }
    }

    /**
     * The nested finally blocks close the output and then the input even when a read or write
     * throws, and the exception still reaches the caller.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, so file must lie inside
     * dir. The appended separator keeps a sibling such as dir2 from matching dir.
     */
    private static void ensureInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + file.getName());
        }
    }
}
