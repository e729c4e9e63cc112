package cn.velnonia.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.text.DecimalFormat;

/**
 * The module's files: paths under the shared storage root (SDCardRoot, for the module's
 * "workgroup/..." folders) or under the data root when there is no shared storage.
 */
public class FileUtils {

    public static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static String dataRoot = Environment.getDataDirectory().getAbsolutePath() + File.separator;

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSDCard() {
        return hasSdcard();
    }

    private static File file(String root, String dir, String fileName) {
        return new File(root + dir + File.separator + fileName);
    }

    public static File createSDDirs(String dirPath) {
        File dir = new File(SDCardRoot + dirPath);
        dir.mkdirs();
        return dir;
    }

    public static File createDDir(String dirPath) {
        File dir = new File(dataRoot + dirPath);
        dir.mkdirs();
        return dir;
    }

    public static boolean isDirExist(String dirPath) {
        return new File(SDCardRoot + dirPath).isDirectory();
    }

    public static boolean isFileExist(String fileName, String dirPath) {
        return file(SDCardRoot, dirPath, fileName).exists();
    }

    public static boolean isDataFileExist(String fileName, String dirPath) {
        return file(dataRoot, dirPath, fileName).exists();
    }

    public static boolean isPicExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the file in the folder under the shared root (the folder too). */
    public static File createSDFile(String fileName, String dirPath) throws IOException {
        File f = file(SDCardRoot, dirPath, fileName);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** Creates the file in the folder under the data root (the folder too). */
    public static File createFile(String fileName, String dirPath) throws IOException {
        File f = file(dataRoot, dirPath, fileName);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** A new file in the folder under the shared root, named by the user and the time. */
    public static File createFile(String dirPath, String userId, String extension) {
        File dir = createSDDirs(dirPath);
        return new File(dir, userId + "_" + System.currentTimeMillis() + extension);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean removeFile(String fileName, String dirPath) {
        File f = file(SDCardRoot, dirPath, fileName);
        return !f.exists() || f.delete();
    }

    /** The size of a file, or of a folder with all it holds, as "12.3KB". */
    public static String getAutoFileOrFilesSize(String path) {
        long size = size(new File(path));
        DecimalFormat df = new DecimalFormat("#.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    private static long size(File f) {
        if (f.isDirectory()) {
            long sum = 0;
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    sum += size(c);
                }
            }
            return sum;
        }
        return f.length();
    }

    /** Opens the file with the app the system picks for its type. */
    public static void openFileByPath(Context context, File file) {
        String name = file.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.makeTextShort(context, "没有可以打开该文件的应用");
        }
    }

    /** Saves the picture as JPEG under the given path; null when it cannot be written. */
    public static File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the downloaded chunks, in order, to the file (a full path). */
    public boolean saveImg(List<byte[]> chunks, String fileName) {
        File f = new File(fileName);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f)) {
            for (byte[] chunk : chunks) {
                out.write(chunk);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the stream to the file in the folder under the shared root; null when it fails. */
    public File write2SDFromInput(String dirPath, String fileName, InputStream in) {
        try {
            File f = createSDFile(fileName, dirPath);
            try (OutputStream out = new FileOutputStream(f)) {
                copy(in, out);
            }
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
