/*
 * Static helpers for choosing a video and for turning a content Uri into a local file path.
 * startVideoPick opens a picker whose result returns to the calling Activity's onActivityResult
 * with the given request code; copyVideoToCache copies the Uri's bytes into the app's external
 * cache so they can be uploaded from a file path.
 */
package com.gardetia.media.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class VideoFileUtils {

    //选取本地或其他App视频
    public static void startVideoPick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        activity.startActivityForResult(intent, requestCode);
    }


    //Android 10 Uri --> 本地路径
    public static String copyVideoToCache(Context context, Uri uri) {

        String videoFilePath = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            String videoFolderPath = context.getExternalCacheDir() + File.separator + "videouploadtemp";
            // The target name is fixed, so each call replaces the previous copy, and it is named
            // video.mp4 whatever the source format.
            videoFilePath = videoFolderPath + File.separator + "video.mp4";

            File folder = new File(videoFolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File videoCacheFile = new File(videoFilePath);
            if (videoCacheFile.exists()) {
                videoCacheFile.delete();
            }
            fileOutputStream = new FileOutputStream(videoCacheFile);
            byte data[] = new byte[4096];
            int c = -1;
            while ((c = inputStream.read(data, 0, 4096)) != -1) {
                fileOutputStream.write(data, 0, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoFilePath = null;
        } finally {
            // Streams are flushed and closed even after a failure; errors while closing are only
            // printed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return videoFilePath;
    }

}
