package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/** Puts a picture into the device's gallery (MediaStore) under a title and description. */
public final class ImageSaver {

    private ImageSaver() {
    }

    /** The gallery address of the saved copy of the file, or null when it cannot be saved. */
    public static String saveImageToGallery(Context context, String path, String title, String description) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
    }

    /** The gallery address of the saved bitmap, or null. The format is the gallery's (JPEG). */
    public static String saveBitmap(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String title,
            String description) {
        if (bitmap == null) {
            return null;
        }
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
    }
}
