package com.galnovik.android.melridex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.widget.Toast;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers of the module: messages, network and storage checks, sizes and dates, file icons and
 * thumbnails, local file moves, hashes and the device description.
 */
public class Utils {

    private static final String[] IMAGE_ENDS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_ENDS = {"mp4", "avi", "3gp", "mkv", "mov", "wmv", "rmvb", "flv"};
    private static final String[] AUDIO_ENDS = {"mp3", "wav", "amr", "aac", "ogg", "wma", "m4a"};
    private static final String[] ARCHIVE_ENDS = {"zip", "rar", "7z", "tar", "gz"};

    private Utils() {
    }

    // ---- messages ----

    public static void MessageBox(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Puts values in place of the %s marks of a text, in order. */
    public static String replace(String text, Object... values) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object v : values) {
            int at = text.indexOf("%s", from);
            if (at < 0) {
                break;
            }
            sb.append(text, from, at).append(v);
            from = at + 2;
        }
        sb.append(text.substring(from));
        return sb.toString();
    }

    // ---- network ----

    /** 0 no network, 1 wifi, 2 mobile. */
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean hasNetwork(Context context) {
        return checkNetworkType(context) != 0;
    }

    public static boolean isWify(Context context) {
        return checkNetworkType(context) == 1;
    }

    /** True (and says so) when there is no network. */
    public static boolean hasNoNet(Context context) {
        if (hasNetwork(context)) {
            return false;
        }
        MessageBox(context, context.getString(R.string.ls_nonet));
        return true;
    }

    // ---- storage ----

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The root of the storage the module keeps its files under. */
    public static String getSystemStorePath3() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null && MelridexContext.cxt != null) {
            dir = MelridexContext.cxt.getFilesDir();
        }
        return dir == null ? "" : dir.getPath();
    }

    /** True (and says so) when there is no storage card. */
    public static boolean hasNoSdcard(Context context) {
        if (checkSDCard()) {
            return false;
        }
        MessageBox(context, context.getString(R.string.ls_getfile_error));
        return true;
    }

    /** True (and says so) when the storage card has less than 10 MB free. */
    public static boolean hasNoSdcardSpace(Context context) {
        return hasNoSdcard(context, 10L * 1024 * 1024);
    }

    /** True (and says so) when there is no storage card or it has less than needed bytes free. */
    public static boolean hasNoSdcard(Context context, long needed) {
        if (hasNoSdcard(context)) {
            return true;
        }
        StatFs fs = new StatFs(getSystemStorePath3());
        if (fs.getAvailableBytes() < needed) {
            MessageBox(context, context.getString(R.string.ls_getfile_error));
            return true;
        }
        return false;
    }

    /** The user's folder and its temporary folder; both end with a separator. */
    public static void setUserPath(String path) {
        String user = path.endsWith(File.separator) ? path : path + File.separator;
        new File(user + ".tmp").mkdirs();
        MelridexContext.mSystemInfo.setUserSdPath(user);
        MelridexContext.mSystemInfo.setTmpFilePath(user + ".tmp" + File.separator);
    }

    // ---- sizes, numbers and dates ----

    public static String getSize(long size) {
        return getSize(size, 2, 2);
    }

    public static String getSize(int size) {
        return getSize((long) size);
    }

    public static String getSize(Long size) {
        return getSize(size == null ? 0L : size.longValue());
    }

    /** A size with at most maxDigits decimals (minDigits at least), e.g. 1.5 MB. */
    public static String getSize(long size, int maxDigits, int minDigits) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = size;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(u == 0 ? 0 : maxDigits);
        df.setMinimumFractionDigits(u == 0 ? 0 : Math.min(minDigits, maxDigits));
        df.setGroupingUsed(false);
        return df.format(v) + " " + units[u];
    }

    /** The bytes a file or folder holds. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                total += getSize(c);
            }
        }
        return total;
    }

    /** A value cut to the given number of decimals. */
    public static float catFloatValue(float value, int digits) {
        float f = (float) Math.pow(10, digits);
        return (int) (value * f) / f;
    }

    public static String toDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** A file name made from a time, e.g. 20240102_030405. */
    public static String toDateName(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(time));
    }

    /** A time as a chat shows it: the clock today, otherwise the date. */
    public static String toChatDate(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(then.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(then.getTime());
    }

    /** True when the offered version is newer than the current one (dotted numbers). */
    public static boolean checkVersion(String current, String offered) {
        if (current == null || offered == null) {
            return false;
        }
        String[] a = current.split("\\.");
        String[] b = offered.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** How many times a part occurs in a text. */
    public static int strCount(String text, String part) {
        if (text == null || part == null || part.length() == 0) {
            return 0;
        }
        int count = 0;
        int at = text.indexOf(part);
        while (at >= 0) {
            count++;
            at = text.indexOf(part, at + part.length());
        }
        return count;
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
    }

    // ---- hashes ----

    public static String getMd5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /** The first 12 characters of a text. */
    public static String get12Char(String text) {
        return text == null || text.length() <= 12 ? text : text.substring(0, 12);
    }

    /** The content signature the server keeps as a file's hash. */
    public static String getSignature(String path) {
        return com.melridex.client.common.Utils.getSignature(path);
    }

    public static String getSignature(byte[] data) {
        return com.melridex.client.common.Utils.getSignature(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The number of devices the account's licence allows. The licence text is signed by the
     * licence issuer, whose key does not ship with the app, so no licence text is accepted here:
     * it always throws, and callers keep their default.
     */
    public static int encryptRSA(String licenseInfo) throws Exception {
        throw new java.security.GeneralSecurityException("no licence key available");
    }

    // ---- file names, icons and thumbnails ----

    public static String getFileSuffix(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileNameNoSuffix(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static boolean checkEndsWithInStringArray(String name, String[] ends) {
        if (name == null || ends == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String e : ends) {
            if (lower.endsWith(e.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static boolean in(String ext, String[] list) {
        for (String s : list) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The icon tag of a file by its name (bt_jpg, bt_avi, bt_mp3, bt_doc...). */
    public static String getDetailsIcon(Context context, String fileName) {
        String ext = getFileSuffix(fileName);
        if (in(ext, IMAGE_ENDS)) {
            return "bt_jpg";
        } else if (in(ext, VIDEO_ENDS)) {
            return "bt_avi";
        } else if (in(ext, AUDIO_ENDS)) {
            return "bt_mp3";
        } else if (in(ext, ARCHIVE_ENDS)) {
            return "bt_zip";
        } else if (ext.equals("doc") || ext.equals("docx")) {
            return "bt_doc";
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            return "bt_xls";
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return "bt_ppt";
        } else if (ext.equals("pdf")) {
            return "bt_pdf";
        } else if (ext.equals("txt")) {
            return "bt_txt";
        } else if (ext.equals("apk")) {
            return "bt_apk";
        }
        return "bt_file";
    }

    /** The picture a row shows for an entry (its type icon). */
    public static int getDetailsIcon(Context context, Details details) {
        return getResItByFileName(context, details.getFileType(), details.getName());
    }

    /** The picture a list row shows for an entry. */
    public static int getResItByFileName(Context context, long fileType, String name) {
        if (fileType > 0) {
            return R.drawable.ls_img_default3;
        }
        String icon = getDetailsIcon(context, name);
        if ("bt_jpg".equals(icon)) {
            return R.drawable.ls_jpg;
        } else if ("bt_pdf".equals(icon)) {
            return R.drawable.ls_adobe_acrobat_reader;
        } else if ("bt_doc".equals(icon) || "bt_xls".equals(icon) || "bt_ppt".equals(icon)
                || "bt_txt".equals(icon)) {
            return R.drawable.ls_wps;
        }
        return R.drawable.ls_img_default;
    }

    /** A local thumbnail file as a bitmap; null when there is none. */
    public static Bitmap getThumbnail(Context context, String thumbnail, String icon) {
        if (thumbnail == null || thumbnail.length() == 0 || "-1".equals(thumbnail)
                || !new File(thumbnail).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(thumbnail);
    }

    /** A MediaStore thumbnail of a local image or video by its id. */
    public static Bitmap getThumbnailByID(Context context, String icon, long mediaId) {
        try {
            if ("bt_avi".equals(icon)) {
                return android.provider.MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                        mediaId, android.provider.MediaStore.Video.Thumbnails.MICRO_KIND, null);
            }
            return android.provider.MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    mediaId, android.provider.MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the entry's thumbnail is already saved locally. */
    public static boolean getThumbnailForListFile(Context context, Details details) {
        return details.getThumbnail() != null && new File(details.getThumbnail()).isFile();
    }

    /** The entries of a local folder (folders first), for the local file browser. */
    public static ArrayList<Details> getThumbnailForLocal(Context context, File dir) {
        ArrayList<Details> list = new ArrayList<Details>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        ArrayList<Details> plain = new ArrayList<Details>();
        for (File f : files) {
            if (f.isHidden()) {
                continue;
            }
            Details d = localDetails(context, f);
            (f.isDirectory() ? list : plain).add(d);
        }
        list.addAll(plain);
        return list;
    }

    /**
     * The files of a local folder with the given icon tag, for the backups: each one's path is the
     * folder's name, under which the backup puts it in the cloud; its object path is the file.
     */
    public static ArrayList<Details> getFilesForLocal(Context context, File dir, String icon) {
        ArrayList<Details> list = new ArrayList<Details>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            if (f.isFile() && icon.equals(getDetailsIcon(context, f.getName()))) {
                Details d = localDetails(context, f);
                d.setPath(dir.getName());
                list.add(d);
            }
        }
        return list;
    }

    private static Details localDetails(Context context, File f) {
        Details d = new Details(f.getPath(), f.getPath());
        d.setObjectPath(f.getPath());
        d.setName(f.getName());
        d.setFileType(f.isDirectory() ? 1 : 0);
        d.setSize(f.isFile() ? f.length() : 0);
        d.setModifyTime(f.lastModified());
        d.setIcon(f.isDirectory() ? "bt_folder" : getDetailsIcon(context, f.getName()));
        return d;
    }

    /** A video thumbnail with the play mark over it. */
    public static Drawable makeBmp(Context context, Bitmap bitmap, int markRes) {
        Drawable base = new BitmapDrawable(context.getResources(), bitmap);
        Drawable mark = context.getResources().getDrawable(markRes);
        return new LayerDrawable(new Drawable[]{base, mark});
    }

    public static Bitmap getResizeImage(Bitmap bitmap) {
        return getResizeImage(bitmap, 120, 120);
    }

    public static Bitmap getResizeImage(Bitmap bitmap, float width, float height) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** Opens a local file in an app that views its type. */
    public static void onSubmitOpen(Context context, String path, String icon) {
        new CallOtherOpeanFile().openFile(context, new File(path));
    }

    // ---- local files ----

    /** Makes the parent folder of a file; true when it exists afterwards. */
    public static boolean isExitParent(String path) {
        return path != null && isExitParent(new File(path));
    }

    public static boolean isExitParent(File file) {
        File parent = file.getParentFile();
        return parent == null || parent.exists() || parent.mkdirs();
    }

    public static boolean toDelFile(String path) {
        File f = path == null ? null : new File(path);
        return f != null && f.exists() && f.delete();
    }

    /** Deletes a file and tells the media store. */
    public static boolean toDelSysFile(String path) {
        boolean ok = toDelFile(path);
        if (ok && MelridexContext.cxt != null) {
            MediaScannerConnection.scanFile(MelridexContext.cxt, new String[]{path}, null, null);
        }
        return ok;
    }

    /** Copies a downloaded file to the user's folder under a name. */
    public static boolean toCopy(Context context, String from, String name) {
        File to = new File(getDownloadDir(), name);
        isExitParent(to);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Moves a downloaded file to the user's folder under a name. */
    public static boolean toMove(Context context, String from, String name) {
        File to = new File(getDownloadDir(), name);
        isExitParent(to);
        if (new File(from).renameTo(to)) {
            return true;
        }
        return toCopy(context, from, name) && new File(from).delete();
    }

    /** The user's folder, where the download screens look for a file by its name. */
    private static File getDownloadDir() {
        String user = MelridexContext.mSystemInfo.getUserSdPath();
        return new File(user != null ? user : getSystemStorePath3());
    }

    /** Normalises a path: one slash between parts. */
    public static String formatPath(String path) {
        return path == null ? null : path.replaceAll("/+", "/");
    }

    public static void mediaStoreFileScan(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    // ---- device and app ----

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String phoneModel() {
        return Build.MODEL;
    }

    /** Puts the device name and description into the system info. */
    public static void getDeviceInfo(Context context) {
        MelridexContext.mSystemInfo.setDeviceName(Build.MODEL);
        MelridexContext.mSystemInfo.setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + " Android "
                + Build.VERSION.RELEASE);
        MelridexContext.mSystemInfo.setSdkVer(String.valueOf(Build.VERSION.SDK_INT));
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /** Leaves the module from its home screen. */
    public static void exitApp(Activity activity) {
        activity.finish();
    }

    /** Leaves the module after a sign-out: ends the service and every open screen. */
    public static void exitAppEnd(Activity activity) {
        if (MelridexContext.application != null) {
            MelridexContext.application.stopServiceNow();
            for (Activity a : new ArrayList<Activity>(MelridexContext.application.getActivities())) {
                a.finish();
            }
            MelridexContext.application.getActivities().clear();
        }
        MelridexContext.SystemInitialized = false;
        activity.finish();
    }

    /** The source file name of the caller, for log lines. */
    public static String getFile() {
        StackTraceElement e = new Throwable().getStackTrace()[1];
        return e.getFileName();
    }

    /** The source line of the caller, for log lines. */
    public static int getLine() {
        StackTraceElement e = new Throwable().getStackTrace()[1];
        return e.getLineNumber();
    }
}
