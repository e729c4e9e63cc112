package cn.velnonia.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bitmap disk cache ImageManager2 keeps its thumbnails in: an url (or url plus size) maps to a
 * PNG, kept by com.jakewharton.disklrucache under the MD5 of the key.
 */
public class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    /** Null when the directory cannot be used; ImageManager2 then loads from the network each time. */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        try {
            return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(cacheDir, 1, 1, maxByteSize));
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, Bitmap bitmap) {
        try {
            com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(MD5.Md5(key));
            if (editor == null) {
                return;
            }
            try (OutputStream out = editor.newOutputStream(0)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                editor.abort();
                throw e;
            }
            editor.commit();
        } catch (IOException e) {
            // not cached: the next display loads it again
        }
    }

    public Bitmap get(String key) {
        try {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(MD5.Md5(key));
            if (snapshot == null) {
                return null;
            }
            try (InputStream in = snapshot.getInputStream(0)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
