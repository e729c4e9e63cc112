/*
 * Copies the content behind a Uri into one fixed JPEG file under the app's external files
 * directory, and reads a JPEG's EXIF orientation as degrees. saveUriToTempFile opens the stream
 * through the application's content resolver and passes it to writeStreamToTempFile, which closes
 * it. Every call writes the same path, so each copy replaces the previous one.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.media.ExifInterface;
import android.net.Uri;

import com.ixlavik.intelligenceportal.IpApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageFileUtils {
    public static String saveUriToTempFile(Uri pathUri) {
        String targetPath = null;
        InputStream inputStream = null;
        try {
            inputStream = IpApplication.getInstance().getContentResolver().openInputStream(pathUri);
            targetPath = ImageFileUtils.writeStreamToTempFile(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when opening or copying failed.
        return targetPath;
    }
    private static String writeStreamToTempFile(InputStream inputStream) {
        String targetPath = IpApplication.getInstance().getExternalFilesDir("image_temp") + File.separator + "tempimage.jpg";
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[2048];
            int length;
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            outputStream = new FileOutputStream(targetFile);
            // Copies at most 2048 bytes per read until read returns -1 at end of stream.
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // Any failure makes the result null, though a partly written file may stay on disk.
            targetPath = null;
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targetPath;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: rotate 90, 180 and 270 give those
     * values. A missing tag, a normal tag, any mirrored value, or a read IOException gives 0.
     */
    public static int getExifRotation(File imageFile) {
        try {
            final ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
