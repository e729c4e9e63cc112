package cn.velnonia.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a picture before it is sent: at most 1280 pixels on the long side, JPEG quality 80,
 * written to the target file (which may be the source).
 */
public class BitmapCompressHelper {

    private static final int MAX_SIDE = 1280;

    public static File doCompress(String sourcePath, File target) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, opts);
        if (bitmap == null) {
            throw new IOException("not a picture: " + sourcePath);
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return target;
    }
}
