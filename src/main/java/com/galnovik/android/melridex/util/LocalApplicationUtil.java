package com.galnovik.android.melridex.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Uses a downloaded picture on the device: shows it in the gallery or sets it as wallpaper.
 */
public class LocalApplicationUtil {

    private LocalApplicationUtil() {
    }

    public static void imageView(Context context, String path) {
        new CallOtherOpeanFile().openFile(context, new File(path));
    }

    public static boolean setWallpaper(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
