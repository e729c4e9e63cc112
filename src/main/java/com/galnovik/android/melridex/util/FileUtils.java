/*
 * File-system helpers for recursive delete and size, listing files under a folder, building
 * Details records sorted newest first, validating names, and writing strings to files. Listing
 * goes through the static fileList. listFile appends matches to it and returns that same list, so
 * the list keeps earlier results until it is cleared, and every caller shares it.
 * getFileListByUpdated clears the list, lists recursively, copies the paths out, clears it again,
 * and sorts with CompratorByLastModified before filling in the Details.
 */
package com.galnovik.android.melridex.util;

import android.content.Context;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String TAG = FileUtils.class.getName();
    /**
     * Shared accumulator for listFile and getListFiles; they return this list itself rather than a
     * new one.
     */
    public static List<String> fileList = new ArrayList<String>();

    /**
     * @param delFile 递归删除文件或文件夹
     */
    public static void recursionDelete(final File delFile) {
        // File.delete fails on a non-empty directory, so children are removed depth-first before
        // their parent. Failed deletes are ignored, and a path that does not exist is left alone.
        if (delFile.isFile()) {
            delFile.delete();
        } else if (delFile.isDirectory()) {
            // listFiles returns null when the directory cannot be read; in that case only the
            // directory itself is tried.
            File[] files = delFile.listFiles();
            if (null == files || 0 == files.length) {
                delFile.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                recursionDelete(files[i]);
            }
            delFile.delete();
        }
    }

    /**
     * @param file 获取文件大小
     * @return
     */
    public static long getSize(final File file) {
        long size = 0;
        if (file.exists()) {
            if (file.isFile()) {
                size = file.length();
            } else {
                // A directory's size is the sum of its files at any depth. An unreadable directory
                // adds 0.
                File[] children = file.listFiles();
                if (children != null)
                for (File f : children) {
                    size += getSize(f);
                }
            }
        }
        return size;
    }

    /**
     * @param path 获取文件信息列表
     * @return
     */
    public static ArrayList<Details> getFileListByUpdated(final Context context,
            final File path) {
        ArrayList<Details> detailsList = new ArrayList<Details>();
        if (!path.exists()) {
            return detailsList;
        }
        if (null != fileList) {
            // Cleared first so results from earlier listings do not mix into this one.
            fileList.clear();
        }
        // files is the shared fileList itself, so its paths must be copied into fs before the
        // clear below.
        List<String> files = getListFiles(path.getPath(), null, true);
        File[] fs = new File[files.size()];

        for (int j = 0; j < fs.length; j++) {
            fs[j] = new File(files.get(j));
        }
        if (fs != null) {
            // With the paths now held in fs, the shared list is emptied again.
            fileList.clear();
        }
        // Sorts newest first. Files with equal times keep their order, since Arrays.sort on
        // objects is stable.
        Arrays.sort(fs, new CompratorByLastModified());
        for (int i = 0; i < fs.length; i++) {
            final File file = fs[i];
            // listFile reports hidden directories as entries, and isFile drops them here.
            if (file.isFile()) {
                final String filePath = file.getAbsolutePath();
                Details details = new Details();
                details.setFileType(0L);
                String fileName = file.getName();
                details.setName(fileName);
                // Files under the user SD path get a path relative to it; for example, "/sdcard"
                // and "/sdcard/a/b.jpg" give "/a/b.jpg". Other files leave the path unset.
                if (filePath
                        .startsWith(MelridexContext.mSystemInfo.getUserSdPath())) {
                    details.setPath(filePath.substring(MelridexContext.mSystemInfo
                            .getUserSdPath().length()));
                }
                details.setObjectPath(filePath);
                details.setSize(file.length());
                details.setIcon(Utils.getDetailsIcon(context, fileName));

                // A thumbId of -1 means there is no thumbnail, and thumbExists records that.
                int thumbId = ThumbnailUtil.getImageThumbnailId(context,
                        context.getContentResolver(), filePath);
                details.setThumbnail(String.valueOf(thumbId));
                details.setSuccess(true);
                details.setThumbExists(thumbId != -1);
                details.setModifyTime(file.lastModified());
                detailsList.add(details);

            }
        }

        return detailsList;
    }

    /**
     * @param path
     * @param extension 扩展名
     * @param iscurdir 是否枚举子目录
     * @return 给定的路径下、所有文件/目录名（包括子目录路径）
     */
    public static List<String> getListFiles(final String path,
            final String extension, final boolean iscurdir) {
        return listFile(new File(path), extension, iscurdir);
    }

    // 递归算法
    public static List<String> listFile(final File file, final String extension,
            final boolean iscurdir) {
        // Recurses only when iscurdir is true and the directory is not hidden. Otherwise the file,
        // or the directory itself, is treated as a single entry.
        if (file.isDirectory() && iscurdir && !file.isHidden()) {
            File[] t = file.listFiles();
            for (int i = 0; t != null && i < t.length; i++) {
                listFile(t[i], extension, iscurdir);
            }
        } else {
            String filePath = file.getAbsolutePath();
            if (null != extension) {
                int begIndex = filePath.lastIndexOf(".");
                String strEnd = "";
                if (begIndex != (-1)) {
                    strEnd = filePath.substring(begIndex + 1, filePath.length());
                }
                // The extension match is exact and case-sensitive, so "jpg" skips "a.JPG". A path
                // without a dot gives "" and never matches a non-empty extension.
                if (strEnd.equals(extension)) {
                    fileList.add(filePath);
                }
            } else {
                fileList.add(filePath);
            }
        }
        return fileList;
    }

    /**
     * @param str
     * @return 是否是合法文件名
     */
    public static boolean isValidFileName(final String str) {
        // Accepts 1 to 255 characters, none of which is \ / : * ? " < > or |. For example, "a:b"
        // fails and "" fails. A null str throws NullPointerException from matcher.
        Pattern p = Pattern
                .compile("^[^\\\\\\/\\:\\*\\?\\\"\\<\\>\\|\\\"]{1,255}$");
        Matcher m = p.matcher(str);
        if (!m.matches()) { // 检查特殊字符
            return false;
        }
        return true;
    }

    /**
     * 将字符串str写入file文件中 将字符串以覆盖的方式写入
     * 
     * @param file
     *            要写入的文件
     * @param str
     *            要写入的字符串
     * @return 如果写入成功返回true，否则返回false
     * 
     */
    public static boolean writeToFile(String file, String str) {
        try {
            File f = new File(file);
            BufferedOutputStream bw = new BufferedOutputStream(
                    new FileOutputStream(f));
            try {
                // getBytes uses the platform default charset.
                bw.write(str.getBytes());
            } finally {
                bw.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 将string写入指定文件的最后
     * 
     * @param file
     * @param futureStr
     * @return
     */
    public static boolean writeToFileEnd(String file, String futureStr) {
        boolean result = false;
        File f = new File(file);

        try {

            if (!f.getParentFile().exists()) {
                // Parents are created first, since RandomAccessFile does not create missing
                // directories.
                f.getParentFile().mkdirs();
            }

            // "rws" writes content and metadata through to storage on every write. The string
            // is encoded with the platform default charset.
            RandomAccessFile raf = new RandomAccessFile(f, "rws");
            try {
                long fileLength = raf.length();
                // Seeking to the current length makes the write an append; "rws" creates the file
                // if it is absent.
                raf.seek(fileLength);

                raf.write(futureStr.getBytes());
            } finally {
                raf.close();
            }

            result = true;
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();

        } catch (IOException e) {
            result = false;
            e.printStackTrace();

        }

        return result;
    }

    // 按最后修改时间倒序排序
    static class CompratorByLastModified implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            // Comparing the sign of the long difference avoids narrowing it to int. A
            // later-modified file1 sorts before file2; for example, 2000 against 1000 gives -1.
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        public boolean equals(Object obj) {
            return true;
        }

    }
}
