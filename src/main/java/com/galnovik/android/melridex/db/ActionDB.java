/*
 * Gives the rest of the app one static entry point to the EboxDB database singleton and to the
 * Android MediaStore. Almost every method fetches EboxDB.getInstance(context) and forwards its
 * arguments. When that call throws, the method prints the stack trace and returns a neutral result
 * (false, 0, null or an empty list), so callers see failure only through the return value.
 * updateAccountToken, getAccounts, getConfigs, insertLocations and the updateBackUpMeta overloads
 * instead let database exceptions reach the caller. getConfigs copies stored settings into the
 * shared MelridexContext.mSystemInfo, which addAccounts and getThumbnail(Details) also read. The
 * thumbnail methods look up, repoint or delete MediaStore rows by file path, and an icon name such
 * as bt_jpg or bt_avi picks the media table.
 */
package com.galnovik.android.melridex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActionDB {

    /**
     * Delegates first-run setup to EboxDB.atFirst; failures are only printed, so the caller cannot
     * tell whether it ran.
     */
    public static void atFirst(Context mContext) {
        try {
            EboxDB.getInstance(mContext).atFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each reSet wrapper reports true once its EboxDB call returns without throwing; it does not
     * inspect what the reset changed.
     */
    public static boolean reSetAccounts(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).reSetAccounts();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    public static boolean reSetContacts(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).reSetContacts();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * Calls EboxDB.setFirst and returns no status, so a failure is visible only in the printed
     * stack trace.
     */
    public static void reSetDBVer(Context mContext) {
        try {
            EboxDB.getInstance(mContext).setFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean reSetCongfigs(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).reSetConfigs();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    public static boolean reSetServers(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).reSetServers();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    public static boolean reSetDetails(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).reSetDetails();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * True only if clearAllTables returns normally; any exception it throws yields false.
     */
    public static boolean clearAllTables(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).clearAllTables();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    public static boolean reSetLocations(Context mContext) {
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).reSetLocatoins();
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * Returns EboxDB.getServer's map as is, or null when that call throws.
     */
    public static HashMap<String, Object> getServers(Context mContext) {
        HashMap<String, Object> result = null;
        try {
            result = EboxDB.getInstance(mContext).getServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the reSet wrappers, the result comes from EboxDB.updateServers itself, so false can
     * mean either a thrown exception or a failure that call reported.
     */
    public static boolean updateServers(Context mContext, String server,
            String content, String param, String version, int type, int setting) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateServers(server, content, param, version, type, setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * Same EboxDB.reSetServers call as reSetServers, but the outcome is discarded.
     */
    public static void delServers(Context mContext) {
        try {
            EboxDB.getInstance(mContext).reSetServers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null userInfo or an unset MelridexContext.mSystemInfo throws inside the try and yields
     * false rather than propagating.
     */
    public static boolean addAccounts(Context mContext, DeviceInfo userInfo) {
        boolean is_ok = false;
        try {
            // Device name and device info come from MelridexContext.mSystemInfo, not from userInfo.
            is_ok = EboxDB.getInstance(mContext).addAccount(MelridexContext.mSystemInfo.getDeviceName(),
                    MelridexContext.mSystemInfo.getDeviceInfo(), userInfo.getTeamName(), userInfo.getUserName(),
                    userInfo.getPassWord(), userInfo.getNick(),
                    userInfo.getEmail(), userInfo.getToken(), userInfo.getSecret(), userInfo.getUserUuid(),
                    userInfo.getDeviceUuid(), userInfo.getObjectPath(), userInfo.getSiteID(), userInfo
                            .getCurrentSize(), userInfo.getSpaceSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * Not wrapped in try/catch: any exception from EboxDB reaches the caller, unlike most methods
     * here.
     */
    public static boolean updateAccountToken(Context mContext) {
        return EboxDB.getInstance(mContext).updateAccountToken();
    }

    /**
     * Also unwrapped, so database errors propagate to the caller.
     */
    public static HashMap<String, Object> getAccounts(Context mContext) {
        return EboxDB.getInstance(mContext).getAccount();
    }

    /**
     * Forwards nick, phone, email, used and total space and the admin flag. Credentials, tokens
     * and ids are not passed, so in this class only addAccounts writes them.
     */
    public static boolean updateUserInfos(Context mContext, DeviceInfo userInfo) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateUserInfos(userInfo.getNick(), userInfo.getPhone(), userInfo
                    .getEmail(), userInfo.getCurrentSize(), userInfo.getSpaceSize(), userInfo.getIsAdmin());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * EboxDB.updateConfigs takes ten positional arguments. This overload puts sync_contacts_time
     * in slot 1, isMobile as 1 or 0 in slot 2, 0 in slot 3 and sync_news_time in slot 10, with -1
     * in slots 4 to 6 and null in 7 to 9. The overloads below fill the same slots, so changing the
     * EboxDB signature means updating every call.
     */
    public static boolean updateConfigs(Context mContext, long sync_contacts_time, boolean isMobile, long sync_news_time) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateConfigs(sync_contacts_time, isMobile ? 1 : 0, 0, -1, -1, -1, null, null, null, sync_news_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * Puts sign in slot 9 and fills every other slot with 0, -1 or null; insertLocations uses this
     * to record a location's creation time.
     */
    public static boolean updateSignConfigs(Context mContext, String sign) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateConfigs(0, -1, -1, -1, -1, -1, null, null, sign, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * notify_info goes in slot 4; every other slot matches updateSignConfigs.
     */
    public static boolean updateNotifyInfoConfigs(Context mContext, int notify_info) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateConfigs(0, -1, -1, notify_info, -1, -1, null, null, null, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * news_time, a String, goes in slot 8, unlike the long sync_news_time that the first overload
     * puts in slot 10.
     */
    public static boolean updateNewsConfigs(Context mContext, String news_time) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateConfigs(0, -1, -1, -1, -1, -1, null, news_time, null, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * isFile takes slot 2, the same slot the isMobile overload writes, and isContacts takes slot
     * 3; both flags become 1 or 0.
     */
    public static boolean updateConfigs(Context mContext, boolean isFile, boolean isContacts) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateConfigs(0, isFile ? 1 : 0, isContacts ? 1 : 0, -1, -1, -1, null, null, null, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * isAuto must hold at least four entries, mapped in order to slots 2 to 5 as 1 or 0, with
     * update_freq in slot 6. A shorter array throws ArrayIndexOutOfBoundsException inside the try,
     * and the method returns false without writing.
     */
    public static boolean updateConfigs(Context mContext, boolean[] isAuto, int update_freq) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateConfigs(0, isAuto[0] ? 1 : 0, isAuto[1] ? 1 : 0, isAuto[2] ? 1
                    : 0, isAuto[3] ? 1 : 0, update_freq, null, null, null, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /**
     * Loads the stored configuration into MelridexContext.mSystemInfo. With no config from EboxDB,
     * it resets the config table and returns, leaving mSystemInfo untouched. Nothing here is
     * caught, so every key read below must be present with the boxed type its cast expects:
     * unboxing a missing value throws NullPointerException, and a wrong type throws
     * ClassCastException.
     */
    public static void getConfigs(Context mContext) {
        HashMap<String, Object> result;
        result = EboxDB.getInstance(mContext).getConfig();
        if (result == null) {
            MLog.d(mContext.getClass().getSimpleName(), "## db is error config is null ");
            ActionDB.reSetCongfigs(mContext);
            return;
        }
        // day_time is the Unix time in seconds one day ago. With the clock at 1,000,000 s it is
        // 1,000,000 - 86,400 = 913,600. A last_time of 950,000 is newer, so refresh is switched
        // off; a last_time of 900,000 leaves the flag as it was.
        long day_time = new Date().getTime() / 1000 - 24 * 60 * 60;
        if ((Long) (result.get("last_time")) >= day_time) {
            MelridexContext.mSystemInfo.setRefresh(false);
        }
        // Each flag moves only one way: auto-upgrade and auto-login can be turned off, offline and
        // notify turned on. When the stored value does not match, mSystemInfo keeps whatever value
        // it already had.
        if ((Integer) (result.get("auto_update")) == 0) {
            MelridexContext.mSystemInfo.setAutoUpgrade(false);
        }
        if ((Integer) (result.get("auto_login")) == 0) {
            MelridexContext.mSystemInfo.setAutoLogin(false);
        }
        if ((Integer) (result.get("offline_login")) == 1) {
            MelridexContext.mSystemInfo.setOffLine(true);
        }
        if ((Integer) (result.get("notify_info")) == 1) {
            MelridexContext.mSystemInfo.setNotify(true);
        }

        int update_freq = (Integer) (result.get("update_freq"));
        MelridexContext.mSystemInfo.setOptionRefre(update_freq);
        long sync_contacts_time = (Long) (result.get("sync_contacts_time"));
        MelridexContext.mSystemInfo.setSyncContactsTime(sync_contacts_time);
        long sync_news_time = (Long) (result.get("sync_news_time"));
        MelridexContext.mSystemInfo.setSyncNewsTime(sync_news_time);
        long sign_time = (Long) (result.get("sign_time"));
        MelridexContext.mSystemInfo.setSignTime(sign_time);
        // block_size is kept only when strictly between 0 and 4 * 1024 * 1024 = 4,194,304 bytes.
        // Zero, negative values and anything from 4,194,304 up become 4,194,304, so 1,048,576
        // stays while 8,388,608 becomes 4,194,304.
        long block_size = (Long) (result.get("block_size"));
        if (block_size > 0 && block_size < 4 * 1024 * 1024) {
            MelridexContext.mSystemInfo.setBlockSize(block_size);
        }
        else {
            MelridexContext.mSystemInfo.setBlockSize(4 * 1024 * 1024);
        }
    }

    /**
     * Overload with no filter, which always takes the parent-ID query path.
     */
    public static ArrayList<Details> getFileListByParentID(Context mContext, int index, boolean isAsc, int start,
            int limit, boolean total, String order) {
        return getFileListByParentID(mContext, index, isAsc, start, limit, total, order, null);
    }

    /**
     * A null or empty filter lists the children of the parent index; any other filter searches all
     * details and ignores index. If the chosen query throws, the empty list created here is
     * returned.
     */
    public static ArrayList<Details> getFileListByParentID(Context mContext, int index, boolean isAsc, int start,
            int limit, boolean total, String order, String filter) {
        ArrayList<Details> filelist = new ArrayList<Details>();
        if (filter == null || "".equalsIgnoreCase(filter)) {
            try {
                filelist = EboxDB.getInstance(mContext).queryDetailsByParentID(index, isAsc, start, limit, total,
                        order);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                filelist = EboxDB.getInstance(mContext).queryAllDetailsByFilter(filter, isAsc, start, limit, total,
                        order);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filelist;
    }

    /**
     * Returns an empty list when the name query throws.
     */
    public static ArrayList<Details> queryFileListByByName(Context mContext, String name, boolean isAsc, int start,
            int limit, boolean total, String order) {
        ArrayList<Details> filelist = new ArrayList<Details>();
        try {
            filelist = EboxDB.getInstance(mContext).queryDetailsByName(name, isAsc, start, limit, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filelist;
    }

    /**
     * Batch update of a list under one parent; the result is updateSomeDetail's own flag, or false
     * on exception.
     */
    public static boolean updateToDetails(Context mContext, List<Details> list, int parent) {
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateSomeDetail(list, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 文件搬移，重命名
    public static boolean moveDetails(Context mContext, Details detail, String newpath) {
        // A null detail is rejected here before the database is opened; newpath is passed through
        // unchecked.
        if (detail == null) {
            return false;
        }
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).moveDetail(detail, newpath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 将文件对象更新到 db
    public static boolean updateDetail(Context mContext, Details detail, int parent) {
        // A null detail returns false without touching EboxDB; otherwise the detail is written
        // with the given parent.
        if (detail == null) {
            return false;
        }
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateDetail(detail, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 更新thumbnail
    public static boolean updateDetailThumbnail(Context mContext, String thumbnail) {
        // Three cases by thumbnail. An empty string returns false with no database call, null
        // takes the separate updateDetailThumbnailNull path, and any other value is stored. equals
        // is called on the literal, so testing the empty string first cannot throw on null.
        boolean is_ok = false;
        try {
            if ("".equals(thumbnail)) {
                is_ok = false;
            }
            else if (thumbnail == null) {
                is_ok = EboxDB.getInstance(mContext).updateDetailThumbnailNull();
            }
            else {
                is_ok = EboxDB.getInstance(mContext).updateDetailThumbnail(thumbnail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 修改删除状态
    public static boolean updateDelDetail(Context mContext, String path, String delays, boolean isFolder) {
        // isFolder is stored as 1 or 0; delays is passed through as a string.
        if (path == null) {
            return false;
        }
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).updateDetail(path, delays, isFolder ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 添加单文件对象
    public static long addOneDetails(Context mContext, Details detail, boolean is_del) {
        // Wraps the single detail in a one-element list so the batch insertSomeDetail does the
        // work. A null detail returns 0 with no database call, and an exception also leaves 0.
        long is_ok = 0;
        if (detail == null) {
            return is_ok;
        }
        try {
            List<Details> list = new ArrayList<Details>();
            list.add(detail);
            is_ok = EboxDB.getInstance(mContext).insertSomeDetail(list, is_del);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 添加list文件
    public static long addListDetails(Context mContext, List<Details> list, boolean is_del) {
        // Same contract as addOneDetails but for a caller-built list; an empty list is still
        // forwarded.
        long result = 0;
        if (list == null) {
            return result;
        }
        try {
            result = EboxDB.getInstance(mContext).insertSomeDetail(list, is_del);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 删除文件
    public static boolean delToDetails(Context mContext, Details detail) {
        // A fileType above 0 marks a folder, as in getThumbnail(Details). The result is true
        // whenever delDetails returns without throwing, whether or not anything matched. A null
        // detail throws inside the try and gives false.
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).delDetails(detail.getPath(), detail.getFileType() > 0 ? true : false);
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 修改文件名 文件夹
    public static boolean reNameDetails(Context mContext, Details detail, boolean isLocal) {
        // isLocal is passed straight to EboxDB.reNameDetails; the result is its own flag, or false
        // on exception.
        boolean is_ok = false;
        try {
            is_ok = EboxDB.getInstance(mContext).reNameDetails(detail, isLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    // 根据目录查询文件是否存在
    public static boolean queryFileExist(Context mContext, String path) {
        // Any exception counts as not existing and, unlike the neighbouring lookups, is not
        // printed.
        EboxDB eboxdb = EboxDB.getInstance(mContext);
        try {
            return eboxdb.queryExistByPath(path);
        } catch (Exception e) {
            return false;
        }
    }

    // 根据目录查询文件信息
    public static Details queryFileByPath(Context mContext, String path) {
        // Null means either no match from EboxDB or an exception; callers cannot tell them apart.
        EboxDB eboxdb = EboxDB.getInstance(mContext);
        Details result = null;
        try {
            result = eboxdb.queryDetailsByPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 根据hash查询文件信息
    public static Details queryFileByHash(Context mContext, String hash) {
        // Lookup by content hash, with the same null result on exception.
        EboxDB eboxdb = EboxDB.getInstance(mContext);
        Details result = null;
        try {
            result = eboxdb.queryDetailsByHash(hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 查询待上传的文件
    public static ArrayList<Details> queryFileForUpload(Context mContext) {
        // Returns the list EboxDB gives for pending uploads, or the empty list when the query
        // throws.
        EboxDB eboxdb = EboxDB.getInstance(mContext);
        ArrayList<Details> result = new ArrayList<Details>();
        try {
            result = eboxdb.queryUploadMulitDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
     * 获取icon 和thunbnail return 对ogject path 赋值
     */
    public static void getThumbnail(Context mContext, Details object) {
        // Fills icon, thumbnail and objectPath on the given object in place. A positive fileType
        // means a folder: 2 or 3 get the shared-folder icon, 4 or 16 the read-only one, and any
        // other positive value the plain folder icon. A folder's path doubles as its thumbnail.
        Details objects = object;
        if (objects.getFileType() > 0) {
            if (2 == objects.getFileType() || 3 == objects.getFileType()) {
                objects.setIcon("bt_sharefolder");
            }
            else if (16 == objects.getFileType()) {
                objects.setIcon("bt_readonlyfolder");
            }
            else if (4 == objects.getFileType()) {
                objects.setIcon("bt_readonlyfolder");
            }
            else {
                objects.setIcon("bt_folder");
            }
            objects.setThumbnail(objects.getPath());
        }
        else {
            // When the hash lookup in EboxDB returns true, the method returns at once and leaves
            // icon, thumbnail and objectPath as that lookup left them.
            if (EboxDB.getInstance(mContext).getThumbnailByHash(objects)) {
                return;
            }
            objects.setIcon(Utils.getDetailsIcon(mContext, objects.getPath()));
            // Builds the local file location from the user SD path and the name before
            // Utils.getThumbnailForListFile is asked for a thumbnail; an SD path of /sdcard/box
            // and a name of a.jpg give /sdcard/box/a.jpg. If that call returns false, objectPath
            // goes back to null and the path is used as the thumbnail.
            objects.setObjectPath(MelridexContext.mSystemInfo.getUserSdPath() + "/" + objects.getName());
            if (!Utils.getThumbnailForListFile(mContext, objects)) {
                objects.setObjectPath(null);
                objects.setThumbnail(objects.getPath());
            }
        }
    }

    /*
     * 根据文件URI获取 缩略图
     * @return name path creat letitude longitude icon thumbnail size
     */
    public static HashMap<String, Object> getThumbnail(Context mContext, Uri uri) {
        // Resolves a content or file URI to a local file and returns a map with icon, path, name,
        // size (a Long) and, where found, thumbnail, latitude, longitude and createTime. It
        // returns null for a null URI or when the file is not on disk. The first icon is chosen
        // from the encoded path: image media gives bt_jpg, video media bt_avi, anything else txt.
        MLog.d(mContext.getClass().getSimpleName(), "get Thumbnails getMediaStore");
        if (uri == null) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<String, Object>();
        Cursor c = null;
        String path = null;
        String icon = null;
        String[] string = null;
        if (uri.getEncodedPath().contains("external/images/media")) {
            string = new String[] { Media._ID, Media.DATA };
            icon = "bt_jpg";
        }
        else if (uri.getEncodedPath().contains("external/video/media")) {
            string = new String[] { Media._ID, Media.DATA };
            icon = "bt_avi";
        }
        else {
            string = new String[] { Media._ID, Media.DATA };
            icon = "txt";
        }
        result.put("icon", icon);
        // Reads the DATA column of the first row as the file path. If the query yields no cursor
        // or no row, path stays null and the URI is handled as a file URI below.
        c = mContext.getContentResolver().query(uri, string, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                path = c.getString(c.getColumnIndex(string[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        String thumbnail_tmp = null;
        if (path == null) {
            path = uri.toString().replace("file://", "");
            try {
                path = URLDecoder.decode(path, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            icon = Utils.getDetailsIcon(mContext, path);
            result.put("icon", icon);
        }
        else {
            // MediaStore case: the thumbnail is the last URI segment, so
            // .../external/images/media/42 gives 42.
            thumbnail_tmp = uri.toString();
            thumbnail_tmp = thumbnail_tmp.substring(thumbnail_tmp.lastIndexOf("/") + 1);
            result.put("thumbnail", thumbnail_tmp);
        }
        File tmp_file = new File(path);
        // A missing file discards everything gathered so far and returns null.
        if (!tmp_file.exists()) {
            return null;
        }
        // Only the file URI case asks MediaStore by path for an id and location data. The
        // MediaStore case already has its id and gets no latitude, longitude or createTime.
        if (thumbnail_tmp == null) {
            HashMap<String, String> thumbnail_hs = getThumbnail(mContext, path, icon);
            for (String key : thumbnail_hs.keySet()) {
                result.put(key, thumbnail_hs.get(key));
            }
        }
        // size is the file length in bytes.
        result.put("size", tmp_file.length());
        result.put("name", tmp_file.getName());
        result.put("path", path);

        MLog.d(mContext.getClass().getSimpleName(), "get Thumbnails getMediaStore right end");
        return result;
    }

    /*
     * 根据文件目录获取缩略图
     * @return latitude longitude creatTime thumbnail
     */
    public static HashMap<String, String> getThumbnail(Context mContext, String path, String icon) {
        // Looks up the MediaStore row whose DATA equals path and returns its id as thumbnail, plus
        // any non-null latitude, longitude and date added (as createTime). Only the bt_jpg and
        // bt_avi icons are queried, against the image and video tables respectively. Other icons,
        // no row or a null id return an empty map.
        MLog.d(mContext.getClass().getSimpleName(), "get Thumbnails getMediaStore");
        Uri file = null;
        String where = null;
        String[] string = null;
        HashMap<String, String> media = new HashMap<String, String>();
        if ("bt_jpg".equals(icon)) {
            file = Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
            string = new String[] { Media._ID, Media.LATITUDE, Media.LONGITUDE, Media.DATE_ADDED };
        }
        else if ("bt_avi".equals(icon)) {
            file = Video.Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
            string = new String[] { Media._ID, Media.LATITUDE, Media.LONGITUDE, Media.DATE_ADDED };
        }
        else {
            return media;
        }
        Cursor c = null;
        c = mContext.getContentResolver().query(file, string, where, new String[] { path }, null);
        String thumid = null;
        String letitude = null;
        String longitude = null;
        String creatTime = null;
        try {
            if (c == null || c.getCount() == 0) {
                MLog.d(mContext.getClass().getSimpleName(), "out");
                return media;
            }
            c.moveToFirst();
            thumid = c.getString(c.getColumnIndex(string[0]));
            if (thumid == null) {
                MLog.d(mContext.getClass().getSimpleName(), "no MediaInfo ");
                return media;
            }
            letitude = c.getString(c.getColumnIndex(string[1]));
            longitude = c.getString(c.getColumnIndex(string[2]));
            creatTime = c.getString(c.getColumnIndex(string[3]));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Once this point is reached, thumbnail is always put, even as null if reading the cursor
        // threw.
        MLog.d(mContext.getClass().getSimpleName(), "thumbId = " + thumid);
        media.put("thumbnail", thumid);
        if (letitude != null) {
            MLog.d(mContext.getClass().getSimpleName(), "latitude = " + letitude);
            media.put("latitude", letitude);
        }
        if (longitude != null) {
            MLog.d(mContext.getClass().getSimpleName(), "longitude = " + longitude);
            media.put("longitude", longitude);
        }
        if (creatTime != null) {
            MLog.d(mContext.getClass().getSimpleName(), "createTime = " + creatTime);
            media.put("createTime", creatTime);
        }
        c.close();
        return media;
    }

    /*
     * 文件路径发生变化，则更新MediaStore
     */
    public static void updateThumbnail(Context mContext, String oldpath, String path, String icon) {
        // Points the MediaStore row for oldpath at path, for the image, video and audio icons
        // bt_jpg, bt_avi and bt_mp3; any other icon does nothing. Rows match on the exact DATA
        // string, so oldpath must be the full path MediaStore holds.
        MLog.d(mContext.getClass().getSimpleName(), "get getMediaStore oldpath " + oldpath);
        MLog.d(mContext.getClass().getSimpleName(), "get getMediaStore path " + path);
        Uri file = null;
        String where = null;
        ContentValues values = new ContentValues();
        if ("bt_jpg".equals(icon)) {
            file = Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
            values.put(Media.DATA, path);
        }
        else if ("bt_avi".equals(icon)) {
            file = Video.Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
            values.put(Media.DATA, path);
        }
        else if ("bt_mp3".equals(icon)) {
            file = Audio.Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
            values.put(Media.DATA, path);
        }
        else {
            return;
        }
        mContext.getContentResolver().update(file, values, where, new String[] { oldpath });
    }

    /*
     * 文件删除的时候 删除MediaStore 中对应数据
     */
    public static void deleteThumbnail(Context mContext, String path, String icon) {
        // Deletes the MediaStore rows whose DATA equals path for bt_jpg, bt_avi or bt_mp3; other
        // icons return without touching MediaStore. Images are also removed from
        // MelridexContext.imageCache by path, so that cache no longer holds an entry for the
        // deleted picture.
        MLog.d(mContext.getClass().getSimpleName(), "get getMediaStore path " + path);
        Uri file = null;
        String where = null;
        if ("bt_jpg".equals(icon)) {
            file = Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
            MelridexContext.imageCache.remove(path);
        }
        else if ("bt_avi".equals(icon)) {
            file = Video.Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
        }
        else if ("bt_mp3".equals(icon)) {
            file = Audio.Media.EXTERNAL_CONTENT_URI;
            where = Media.DATA + " = ?";
        }
        else {
            return;
        }
        mContext.getContentResolver().delete(file, where, new String[] { path });
    }

    /*
     * 保存 位置
     * @params 经度 纬度 地址
     * @return 是否成功
     */
    public static boolean insertLocations(Context mContext, String letitude, String longitude, String address,
            String creatTime) {
        // The location insert runs first and is not wrapped, so its exceptions reach the caller.
        // creatTime is written as the sign value only after a successful insert, and the result is
        // true only when both steps succeed.
        boolean result = EboxDB.getInstance(mContext).insertLocations(letitude, longitude, address, creatTime);
        if (result) {
            result = updateSignConfigs(mContext, creatTime);
        }
        return result;
    }

    /*
     * 更新备份元数据
     */
    public static boolean updateBackUpMeta(Context context, String origin_path, String[] orignals) {
        // True when replaceBackUpMeta returns a value above zero; exceptions propagate to the
        // caller.
        return EboxDB.getInstance(context).replaceBackUpMeta(origin_path, orignals) > 0 ? true : false;
    }

    /**
     * Single-string variant with the same rule: true only for a positive result, and exceptions
     * reach the caller.
     */
    public static boolean updateBackUpMeta(Context context, String origin_path, String orignals) {
        return EboxDB.getInstance(context).replaceBackUpMeta(origin_path, orignals) > 0 ? true : false;
    }

    /**
     * Returns what getBackupMeta gives, or null if it throws.
     */
    public static String getBackUpMeta(Context context, String origin_path) {
        EboxDB eboxdb = EboxDB.getInstance(context);
        String ret = null;
        try {
            ret = eboxdb.getBackupMeta(origin_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns EboxDB's own result, or false on exception.
     */
    public static boolean cleanBackupMeta(Context context, String origin_path) {
        EboxDB eboxdb = EboxDB.getInstance(context);
        boolean ret = false;
        try {
            ret = eboxdb.cleanBackupMeta(origin_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /*
     * 备份信息入库
     */
    public static long addBackUpListDetails(Context mContext, List<Details> list) {
        // Hands the whole list to replaceBackUpInfo in one call; returns 0 for a null list or an
        // exception.
        long is_ok = 0;
        if (list == null) {
            return is_ok;
        }
        try {
            is_ok = EboxDB.getInstance(mContext).replaceBackUpInfo(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /*
     * 单个备份信息入库
     */
    public static long updateBackUpDetails(Context mContext, Details detail) {
        // Wraps one detail in a list to reuse replaceBackUpInfo, mirroring addOneDetails.
        long is_ok = 0;
        if (detail == null) {
            return is_ok;
        }
        try {
            List<Details> list = new ArrayList<Details>();
            list.add(detail);
            is_ok = EboxDB.getInstance(mContext).replaceBackUpInfo(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /*
     * 查询文件是否存在 根据path
     */
    public static int queryAutoBackUpExist(Context mContext, String path, int isPhoto) {
        // isPhoto is forwarded to the two-argument queryBackUpExistInfo. An exception returns 0,
        // so a failure looks the same as a 0 result from EboxDB.
        int is_ok = 0;
        try {
            is_ok = EboxDB.getInstance(mContext).queryBackUpExistInfo(path, isPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /*
     * 查询文件上传文件是否存在
     */
    public static int queryBackUpExist(Context mContext, String path) {
        // Uses the one-argument queryBackUpExistInfo overload, with the same 0 result on error.
        int is_ok = 0;
        try {
            is_ok = EboxDB.getInstance(mContext).queryBackUpExistInfo(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    /*
     * 获取已上传详情
     */
    public static ArrayList<Details> getUploadedInfo(Context mContext, int start, int limit, boolean isAsc,
            String order) {
        // Limits rows with the text "show_status=" followed by MelridexConst.BACKUP_TRANSFER_SHOW,
        // built here and passed as EboxDB's filter argument.
        ArrayList<Details> list = new ArrayList<Details>();
        try {
            list = EboxDB.getInstance(mContext).queryAllBackUpExistInfo(start, limit, "show_status=" + MelridexConst.BACKUP_TRANSFER_SHOW, isAsc, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     * 按条件获取已上传详情
     */
    public static ArrayList<Details> getUploadedInfo(Context mContext, int start, int limit, String filter, boolean isAsc,
            String order) {
        // The caller's filter goes to EboxDB unchanged, so it must already be a complete condition
        // like the one the first overload builds.
        ArrayList<Details> list = new ArrayList<Details>();
        try {
            list = EboxDB.getInstance(mContext).queryAllBackUpExistInfo(start, limit, filter, isAsc, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     * 删除本地备份文件信息
     */
    public static boolean delBackUpInfo(Context mContext, Details detail) {
        // Mirrors delToDetails for backup records: a positive fileType marks a folder, and true
        // means only that no exception was thrown.
        boolean is_ok = false;
        try {
            EboxDB.getInstance(mContext).delBackUpInfo(detail.getPath(), detail.getFileType() > 0 ? true : false);
            is_ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_ok;
    }
}
