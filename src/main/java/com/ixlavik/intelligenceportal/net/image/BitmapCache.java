/*
 * Serves as the image cache for Volley's ImageLoader, with three tiers: an LRU memory cache
 * bounded by bytes, a soft-reference map that catches entries leaving the LRU, and a directory of
 * files named from the MD5 of each URL. getBitmap tries memory, then the soft map, then disk, and
 * moves a disk hit into the LRU. putBitmap stores in memory and writes the file on a new thread,
 * which may rewrite it as a resized encrypted PNG and then trims the directory. The directory
 * follows imageType, and setImageType and init clear isNeedEncrypt, so setNeedEncrypt must come
 * after them.
 */
package com.ixlavik.intelligenceportal.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.decodeimage.ImageEncryptor;
import com.ixlavik.intelligenceportal.utils.decodeimage.ImageFileReader;
import com.ixlavik.intelligenceportal.utils.decodeimage.ImageManager;
import com.gardetia.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BitmapCache implements ImageLoader.ImageCache {
    private static final String TAG = "BitmapCache";
    private static final boolean DEBUG = true;
    private String  imageType = "";
    private Context context;
    private boolean isNeedEncrypt;
    /**
     * Computed while the object is built, from the initial imageType, and used as the default disk
     * directory until setImageType or init recomputes path and dir together.
     */
    String path = StoragePaths.getNetImageSubDir(IpApplication.getInstance(),imageType);
    File dir = new File(path);
    
    /**
     * Only the initial capacity of the soft map; the put override below adds no removal of old
     * entries.
     */
    private static final int SOFT_CACHE_CAPACITY = 40;
    private ImageManager mBitmapManage;
    /**
     * The budget is in bytes, 20 × 1024 × 1024 = 20,971,520, and sizeOf gives each bitmap's pixel
     * bytes; a 1000×800 ARGB_8888 bitmap has 4000 row bytes × 800 = 3,200,000, so six fit before
     * eviction starts.
     */
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // LruCache calls this on eviction and also when a put replaces a key or the cache is
            // cleared, so the old bitmap stays reachable by getBitmap until the garbage collector
            // clears the soft reference.
            sSoftBitmapCache.put(key, new SoftReference<>(oldValue));
        }
    };

    /**
     * The third constructor argument true makes the map access-ordered, so each get moves that
     * entry to the end of the iteration order.
     */
    private LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_CAPACITY, 0.75f, true) {
                private static final long serialVersionUID = 1L;

                @Override
                public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
                    return super.put(key, value);
                }
            };

    public boolean isNeedEncrypt() {
        return isNeedEncrypt;
    }

    public void setNeedEncrypt(boolean isNeedEncrypt) {
        this.isNeedEncrypt = isNeedEncrypt;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        // A new ImageManager is built on every call, bound to the context passed in.
        mBitmapManage = new ImageManager(context);
    }

    public void clearCache() {
        try {
            // evictAll sends every entry through entryRemoved into the soft map, so the soft map
            // must be cleared after it; the disk files are left untouched.
            mCache.evictAll();
            sSoftBitmapCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BitmapCache() {
        // The result of mkdirs is not checked; if it fails, later listFiles calls on this
        // directory return null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    public void init(){
    	// The path is recomputed from the imageType set before this call; only then is imageType
    	// reset, so dir keeps the previous type's directory.
    	path = StoragePaths.getNetImageSubDir(IpApplication.getInstance(),imageType);
        dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.isNeedEncrypt = false;
        imageType = "";
    }
    
    public void setImageType(String imageType){
    	this.imageType = imageType;
    	path = StoragePaths.getNetImageSubDir(IpApplication.getInstance(),this.imageType);
        dir = new File(path); 
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Switching type turns encryption off, so a caller that needs encrypted files must call
        // setNeedEncrypt(true) after this.
        this.isNeedEncrypt = false;
    }

    @Override
    public Bitmap getBitmap(String url) {
        synchronized (mCache) {
            // Because DEBUG is the constant true, any LRU hit is returned at once.
            if (mCache.get(url) != null) {
                if (DEBUG)
                    return mCache.get(url);
            }
        }
        synchronized (sSoftBitmapCache) {
            SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
            // The referent may already have been collected, in which case the lookup falls through
            // to disk; a soft hit is not moved back into the LRU.
            if (bitmapReference != null) {
                final Bitmap bitmap = bitmapReference.get();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        // A disk read runs on the calling thread and lists the whole directory, so a miss here
        // costs file I/O.
        Bitmap bitmap = getLoaclImage(url);
        if (bitmap != null) {
            mCache.put(url, bitmap);
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // A 600×500 ARGB_8888 bitmap is 2400 × 500 = 1,200,000 bytes, above 1,048,576, so it
            // takes the CompressBitmap branch; the disk write always gets the bitmap as passed in.
            if (bitmap.getRowBytes() * bitmap.getHeight() > 1024 * 1024) {
                mCache.put(url, CompressBitmap(bitmap));
            } else {
                mCache.put(url, bitmap);
            }
            CacheLocalImage(url, bitmap);
        }
    }

    private String getCacheFileNameFromUrl(String url) {
        // Takes the extension, dot included, from the last path segment: ".../pic.png" gives the
        // MD5 plus ".png", while ".../pic" or ".../pic." gives the MD5 alone; a query after the
        // extension stays in the suffix.
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.contains(".") && !name.endsWith(".")) {
            name = name.substring(name.lastIndexOf("."), name.length());
        } else {
            name = "";
        }
        return Md5Util.md5(url) + name;
    }

    public int getImageChcheSize() {
        // LruCache.size() sums sizeOf results, so this is bytes held, not a count of entries.
        return mCache.size();
    }

    public void CacheLocalImage(final String url, final Bitmap bitmap) {
        // Each call starts its own thread, and isNeedEncrypt is read when the thread runs, not
        // when this method is called.
        new Thread() {
            public void run() {
                String filename = getCacheFileNameFromUrl(url);
                File file = new File(dir, filename);

                // create file if not exists
                if (!file.exists()) {
                    try {
                        // A failure here is only printed; the FileOutputStream below also creates
                        // the file or throws FileNotFoundException.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // The format comes only from the URL's ending: "png" gives PNG, anything else
                    // JPEG, both at quality 100.
                    if (url.endsWith("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }

                    fos.close();
                    if (isNeedEncrypt) {
                        Bitmap myBitmap = bitmap;
                        int height = myBitmap.getHeight();
                        int width = myBitmap.getWidth();
                        // Any side above 2000 is also above 1500, so the result is that a bitmap
                        // with width or height over 1500 is halved.
                        if (height > 2000 || width > 2000 || height > 1500 || width > 1500) {
                            // scale and center-crop to half of the original size
                            int targetWidth = myBitmap.getWidth() / 2;
                            // With integer halving, a 3000×2000 bitmap gets a target of 1500×1000.
                            int targetHeight = myBitmap.getHeight() / 2;
                            if (myBitmap != null) {
                                float scale;
                                if (myBitmap.getWidth() < myBitmap.getHeight()) {
                                    scale = (float) targetWidth / myBitmap.getWidth();
                                } else {
                                    scale = (float) targetHeight / myBitmap.getHeight();
                                }
                                Matrix matrix = new Matrix();
                                matrix.setScale(scale, scale);
                                int deltaX = myBitmap.getWidth() - targetWidth;
                                int deltaY = myBitmap.getHeight() - targetHeight;
                                if (deltaX >= 0 && deltaY >= 0) {
                                    float bitmapWidthF = myBitmap.getWidth();
                                    float bitmapHeightF = myBitmap.getHeight();
                                    float targetWidthF = targetWidth;
                                    float targetHeightF = targetHeight;
                                    // For 3000×2000 against 1500×1000 the ratios are equal, so the
                                    // else branch uses 1500/3000 = 0.5, which is outside 0.9–1.0,
                                    // and the scale becomes 0.5.
                                    if (bitmapWidthF / bitmapHeightF > targetWidthF / targetHeightF) {
                                        float ratio = targetHeightF / bitmapHeightF;
                                        // A ratio between 0.9 and 1.0 counts as close enough, so
                                        // the bitmap is not scaled and the crop below works on the
                                        // original.
                                        if (ratio < 0.9F || ratio > 1.0F) {
                                            matrix.setScale(ratio, ratio);
                                        } else {
                                            matrix = null;
                                        }
                                    } else {
                                        float ratio = targetWidthF / bitmapWidthF;
                                        if (ratio < 0.9F || ratio > 1.0F) {
                                            matrix.setScale(ratio, ratio);
                                        } else {
                                            matrix = null;
                                        }
                                    }
                                    Bitmap scaledBitmap;
                                    if (matrix != null) {
                                        scaledBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(),
                                                myBitmap.getHeight(), matrix, true);
                                    } else {
                                        scaledBitmap = myBitmap;
                                    }
                                    // Half of each excess is cut from either side, so the crop is
                                    // centred; after an exact 0.5 scale both offsets are 0.
                                    int offsetX = Math.max(0, scaledBitmap.getWidth() - targetWidth);
                                    int offsetY = Math.max(0, scaledBitmap.getHeight() - targetHeight);
                                    Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, offsetX / 2, offsetY / 2,
                                            targetWidth, targetHeight);
                                    // createBitmap may return its own source, so the intermediate
                                    // is recycled only when it is neither the original nor the
                                    // crop result.
                                    if (scaledBitmap != myBitmap && scaledBitmap != croppedBitmap) {
                                        scaledBitmap.recycle();
                                    }
                                    myBitmap = croppedBitmap;
                                } else {
                                    // Draws the centred part of the source into a new ARGB_8888
                                    // bitmap, leaving any uncovered border transparent.
                                    Bitmap paddedBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                                            Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(paddedBitmap);
                                    int left = Math.max(0, deltaX / 2);
                                    int top = Math.max(0, deltaY / 2);
                                    Rect srcRect = new Rect(left, top, Math.min(targetWidth, myBitmap.getWidth()) + left,
                                            Math.min(targetHeight, myBitmap.getHeight()) + top);
                                    int dstX = (targetWidth - srcRect.width()) / 2;
                                    int dstY = (targetHeight - srcRect.height()) / 2;
                                    canvas.drawBitmap(myBitmap, srcRect,
                                            new Rect(dstX, dstY, targetWidth - dstX, targetHeight - dstY), null);
                                    myBitmap = paddedBitmap;
                                }
                            }
                        }

                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        // Re-encoded as PNG whatever the URL's extension, then encrypted and
                        // written over the plain file at the same path; an IOException in that
                        // write is ignored without logging.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                        byte[] tempByte = ImageEncryptor.encrypt(byteStream.toByteArray(), "");
                        String targetPath = file.getPath();
                        try {
                            File targetFile = new File(targetPath);
                            FileOutputStream targetOutStream = new FileOutputStream(targetFile);
                            targetOutStream.write(tempByte);
                            targetOutStream.close();
                        } catch (IOException e) {
                        }
                    }
                    // Sets a process-wide system property just before removeCache sorts the file
                    // array with a comparator.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    // The directory is checked for trimming after every write, whether or not it
                    // was encrypted.
                    removeCache(dir);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    public Bitmap getLoaclImage(final String url) {
        String filename = "";
        Bitmap bitmap = null;
        try {
            filename = getCacheFileNameFromUrl(url);

            File file = new File(path);
            // listFiles returns null when path is not a readable directory, which skips the search
            // and returns null.
            File[] files = file.listFiles();
            int i = 0;
            if (files != null) {

                // A linear scan over the names; on a match it stops with i below files.length.
                for (; i < files.length; i++) {
                    if (filename.equals(files[i].getName())) {
                        break;
                    }
                }
                if (i < files.length) {
                    if (isNeedEncrypt) {
                        String strFilePath = path + File.separator + filename;
                        byte[] mybytes = ImageFileReader.readBytes(strFilePath);
                        // Any failure in key setup, decryption or decoding is printed and returns
                        // null.
                        try {
                            SecureRandom sr = new SecureRandom();
                            DESKeySpec dks = new DESKeySpec("".getBytes());
                            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                            SecretKey key = keyFactory.generateSecret(dks);

                            Cipher cipher = Cipher.getInstance("DES");
                            cipher.init(Cipher.DECRYPT_MODE, key, sr);
                            byte[] outBuilder = cipher.doFinal(mybytes);
                            // Empty decrypted output returns null rather than being decoded.
                            if (outBuilder.length != 0) {
                                return BitmapFactory.decodeByteArray(outBuilder, 0, outBuilder.length);
                            } else {
                                return null;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else {
                        File myCaptureFile = new File(file,filename);
                        // Touching the file marks it as recently used for removeCache and
                        // CleanExpiredCache; the encrypted branch does not do this.
                        myCaptureFile.setLastModified(System.currentTimeMillis());
                        return BitmapFactory.decodeFile(path + File.separator + filename);
                    }
                }
            }

        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
        }
        return bitmap;
    }

    public void CleanExpiredCache(Integer date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // 计算下载图片过期时间
        calendar.add(Calendar.DAY_OF_MONTH, 0 - date);
        Date downImageExpiredate = calendar.getTime();
        File file = dir;
        File cachefile[] = file.listFiles();
        for (int i = 0; i < cachefile.length; i++) {
            File cacheFile = cachefile[i];
            // Only files modified before the cutoff are deleted, and a failed delete is ignored.
            if (cacheFile.lastModified() < downImageExpiredate.getTime()) {
                cacheFile.delete();
            }
        }
    }

    private void removeCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            // The total is kept in an int, in bytes.
            dirSize += files[i].length();
        }
        float maxSize = 10.0f;
        // Trims when the directory holds over 10 MiB, or when freeSpaceOnSd reports under 100 MiB
        // free.
        if (((dirSize / 1024.0f / 1024.0f) > maxSize || 100 > freeSpaceOnSd()) && files.length != 0) {
            // 40% of the files plus one, truncated: 50 files give 21 deletions and 1 file gives 1,
            // so the count never exceeds files.length.
            int removeFactor = (int) ((0.4 * files.length) + 1);
            // Files are deleted from the front of the order that FileLastModifSort gives.
            Arrays.sort(files, new FileLastModifSort());
            for (int i = 0; i < removeFactor; i++) {
                files[i].delete();
            }
        }
    }

    private float freeSpaceOnSd() {
        File portalDir = new File(StoragePaths.getPortalDir(IpApplication.getInstance()));
        StatFs stat = new StatFs(portalDir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free megabytes on the volume holding the portal directory: with 4096-byte blocks and
        // 51,200 available, 51,200 × 0.00390625 = 200.
        return availableBlocks * (blockSize / 1024.0F / 1024.0F);
    }

    public Bitmap CompressBitmap(Bitmap bitmap) {
        // Returns its argument unchanged, so both branches in putBitmap store the same instance.
        return bitmap;
    }

}
