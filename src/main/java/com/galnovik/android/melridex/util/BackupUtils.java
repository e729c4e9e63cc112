/*
 * Counts and records automatic backup state for images and videos, using the backup metadata in
 * ActionDB. The "album" and "video" entries hold comma-separated folder paths chosen for backup.
 * Other keys hold counters and the last backup time as strings. The *NeedBackCount methods walk
 * the files in the chosen folders and count those that ActionDB has no auto-upload record for.
 * countNotSend instead queries the MediaStore and counts media outside the chosen folders,
 * grouping them by folder through allFolder and chooseBackUpItem.
 */
package com.galnovik.android.melridex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 自动备份工具类
 */
public class BackupUtils {

    // SD卡需要备份的文件数
    public static int getImageNeedBackCount(Context context) {
        int needBackupCount = 0;
        String imagePath = ActionDB.getBackUpMeta(context, "album");
        // A missing "album" entry means no folders were chosen, so the count is 0 and the file
        // system is not touched.
        if (imagePath == null) {
            return 0;
        }
        String[] imageBackUpFolders = imagePath.split(",");
        for (String imageBackUpFolder : imageBackUpFolders) {
            ArrayList<Details> imageList = Utils.getFilesForLocal(context,
                    new File(imageBackUpFolder), "bt_jpg");
            for (Details details : imageList) {
                String filePath = details.getObjectPath();
                // A result of 0 means no auto-upload record exists for this path, so the file
                // still needs backing up. For example, three files with one recorded gives 2.
                if (ActionDB.queryAutoBackUpExist(context, filePath,
                        MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_IMAGE) == 0) {
                    needBackupCount++;
                }
            }
        }
        return needBackupCount;
    }

    // SD卡需要备份的文件数
    public static int getVideoNeedBackCount(Context context) {
        int needBackupCount = 0;
        String imagePath = ActionDB.getBackUpMeta(context, "video");
        if (imagePath == null) {
            return 0;
        }
        // Same walk as getImageNeedBackCount, but over the folders stored under "video" and with
        // the "bt_avi" filter passed to Utils.getFilesForLocal.
        String[] videoBackUpFolders = imagePath.split(",");
        for (String videoBackUpFolder : videoBackUpFolders) {
            ArrayList<Details> videoList = Utils.getFilesForLocal(context,
                    new File(videoBackUpFolder), "bt_avi");
            for (Details details : videoList) {
                String filePath = details.getObjectPath();
                if (ActionDB.queryAutoBackUpExist(context, filePath,
                        MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_IMAGE) == 0) {
                    needBackupCount++;
                }
            }
        }
        return needBackupCount;
    }

    // 获取已备份的图片数量
    public static Integer getBackupImageCount(Context context) {
        String countString = ActionDB.getBackUpMeta(context,
                MelridexConst.AUTO_BACKUP_IMAGE_COUNT);
        if (countString == null) {
            countString = "0";
        }

        // A missing key reads as "0". A stored value that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException, which is not caught.
        return Integer.valueOf(countString);
    }

    /**
     * Stores the count as its decimal string, the form that getBackupImageCount parses back.
     */
    public static void setBackupImageCount(Context context, Integer count) {
        ActionDB.updateBackUpMeta(context,
                MelridexConst.AUTO_BACKUP_IMAGE_COUNT, String.valueOf(count));
    }

    public static Integer getBackupVideoCount(Context context) {
        String countString = ActionDB.getBackUpMeta(context,
                MelridexConst.AUTO_BACKUP_VIDEO_COUNT);

        if (countString == null) {
            countString = "0";
        }

        // Same default and parsing rules as getBackupImageCount, applied to the video counter key.
        return Integer.valueOf(countString);
    }

    public static void setBackupVideoCount(Context context, Integer count) {
        ActionDB.updateBackUpMeta(context,
                MelridexConst.AUTO_BACKUP_VIDEO_COUNT, String.valueOf(count));
    }

    // 设置最近一次备份时间
    public static void setBackupRecentTime(Context context, String key) {

        // Formats the current time as "yyyy-MM-dd HH:mm:ss", and getBackupMetaKeyRecentTime relies
        // on the first ten characters being the date. If formatting fails, DateUtils returns ""
        // and that empty string is stored.
        String formatDateString = DateUtils.formateDate(
                System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

        ActionDB.updateBackUpMeta(context, key, formatDateString);
    }

    // 设置备份数量
    public static void setBackupCount(Context context, String key,
            Integer backupCount) {
        // The key is chosen by the caller, so the same key must be used when reading the value
        // back with getBackupMetaKeyCount.
        ActionDB.updateBackUpMeta(context, key, String.valueOf(backupCount));
    }

    // 获取备份的时间或数量
    public static String getBackupMetaKey(Context context, String key) {
        return ActionDB.getBackUpMeta(context, key);
    }

    /**
     * Returns "0" rather than null for a missing key, so callers can show or parse the value
     * directly.
     */
    public static String getBackupMetaKeyCount(Context context, String key) {
        String value = ActionDB.getBackUpMeta(context, key);
        if (value == null) {
            return "0";
        }
        return value;
    }

    public static String getBackupMetaKeyRecentTime(Context context, String key) {
        String value = ActionDB.getBackUpMeta(context, key);
        if (value == null) {
            return null;
        }
        // Keeps the first ten characters, the yyyy-MM-dd part of a value written by
        // setBackupRecentTime. A stored value shorter than ten characters, such as the "" from a
        // failed format, throws StringIndexOutOfBoundsException.
        return value.substring(0, 10);
    }

    public static String getBackupMetaKeyRecentTimeComplete(Context context,
            String key) {
        // Returns the full stored time string unchanged, or null when the key is absent.
        String value = ActionDB.getBackUpMeta(context, key);
        if (value == null) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * 返回未备份的图片或者视频数量
     * 
     * @param context
     * @param isImage
     *            true为图片，false为视频
     * @return
     */
    public static Integer countNotSend(Context context, boolean isImage) {
        // A null context counts as nothing left to back up.
        if (context == null) return 0;

        Integer result = 0;

        Uri uri = null;
        String folderString = null;

        if (isImage) {
            folderString = "album";
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            folderString = "video";
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        String allpath = ActionDB.getBackUpMeta(context, folderString);
        if (allpath == null) {
            // With no stored folders, "".split(",") gives one empty string, so no media folder is
            // treated as chosen.
            allpath = "";
        }
        String[] folders = allpath.split(",");

        Cursor cursor = null;
        try {// 获取手机图库所有图片的cursor
            // Queries all columns of every external image or video row. A null cursor fails inside
            // allFolder with a NullPointerException; the catch below swallows it and the result
            // stays 0.
            cursor = context.getContentResolver().query(uri, null, null,
                    null, null);
            // 统计未选择文件夹中的文件数
            Map<String, Integer> all = allFolder(
                    cursor, folders, isImage);

            // 计算选择图片夹以外所有文件夹下图片总数
            ArrayList<String> keyList = new ArrayList<String>(
                    all.keySet());
            
            // Keys are "displayName|bucketId" strings, so this only drops a key exactly equal to a
            // stored folder path. Files in chosen folders were already left out by allFolder.
            keyList.removeAll(Arrays.asList(folders));
            for (String s : keyList) {

                // Sums the per-folder counts. For example, {"Camera|1": 3, "Screenshots|2": 2}
                // gives 5.
                result += all.get(s);
            }

        } catch (Exception e) {
            // Any failure during the query or the counting is printed, and the total gathered so
            // far is returned.
            e.printStackTrace();

        } finally {
            if (null != cursor) {
                // Closing in finally releases the cursor on every path, including after an
                // exception.
                cursor.close();
                cursor = null;
            }
        }

        return result;
    }

    /**
     * Builds a map from "bucketDisplayName|bucketId" to the number of existing files in that
     * bucket that lie outside the chosen folders. The cursor must carry the DATA,
     * BUCKET_DISPLAY_NAME and BUCKET_ID columns; the image column names are used for video rows as
     * well.
     */
    public static Map<String, Integer> allFolder(
            Cursor cursor, String[] folders, boolean isImage) {

        // 返回值
        Map<String, Integer> all = new HashMap<String, Integer>();

        // An empty cursor gives an empty map.
        if (cursor.moveToFirst()) {// 游标定位到第一行
            String path = null;
            String folder = null;
            String bucketId = null;
            File file = null;
            StringBuilder sb = null;
            do {
                // 以下语句可以获取该图片的各种信息，如_id,_size,_display_name,mime_type,bucket_id
                // (包含该图片的文件名，去掉文件名)，bucket_display_name(包含该图片的文件夹名)，date_modified,date_added等
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                folder = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                if (path != null) {
                    file = new File(path);
                    // Media rows whose file no longer exists on disk are not counted.
                    if (file.exists()) {

                        if (!chooseBackUpItem(path, folders)) {
                            // 如果上传列表中没有，则是未上传
                            sb = new StringBuilder();
                            // Joining the name with the bucket id keeps two same-named folders in
                            // different places apart. A null display name is appended as "null".
                            sb.append(folder).append("|").append(bucketId);
                            folder = sb.toString();

                            // 判断该文件夹是否已经记录
                            if (all.containsKey(folder)) {// 已经标记过,更改其计数值
                                // remove returns the old count, so the entry is replaced with that
                                // count plus one; for example, 2 becomes 3.
                                all.put(folder, all.remove(folder) + 1);
                            } else {// 该文件夹没有被标记过，加入hashMap中

                                all.put(folder, 1);
                            }

                        }
    
                    }

                }
            } while (cursor.moveToNext());
        }
        return all;
    }

    /**
     * 判断文件夹名是否被选择
     * 
     * @param path
     * @return
     */
    public static boolean chooseBackUpItem(String path, String[] bucketPath) {
        // Compares the file's parent directory with each chosen folder, ignoring case. For
        // example, "/sdcard/DCIM/a.jpg" matches "/sdcard/dcim". A null bucketPath means no folder
        // is chosen.
        String dir = PathUtils.getParentPath(path);

        if (null != bucketPath) {
            for (String bucket : bucketPath) {
                if (dir.equalsIgnoreCase(bucket))
                    return true;
            }
        }

        return false;
    }
}
