package com.galnovik.android.melridex.common;

import android.provider.ContactsContract;

/**
 * Constants of the module: login sources, screen types, search modes, list filters and sorts,
 * backup preference keys, upload types, display classes and the server-info path.
 */
public class MelridexConst {

    /** True while the module runs inside the portal app (no crash reports of its own). */
    public static boolean APP_IntelligencePortal = true;

    /** Signed in on the module's own login screen. */
    public static final int LOGIN_FROM_LOGIN = 1;
    /** Opened from the portal with its session. */
    public static final int LOGIN_FROM_SMART = 2;

    public static final int ACTIVITY_CLOUD_FILE = 1;
    public static final int ACTIVITY_CLOUD_FILE_DETAIL = 2;
    public static final int ACTIVITY_CLOUD_FILE_MOVE = 3;

    public static final int SEARCH_FILENAME = 0;
    public static final int SEARCH_FULL_CONTENT = 1;

    /** Where-clauses of the list filters: all, image, document, video, music, app, archive, favourite. */
    public static final String[] FILTERS = {
            "1 = 1",
            "icon = 'bt_jpg'",
            "icon in ('bt_doc', 'bt_xls', 'bt_ppt', 'bt_pdf', 'bt_txt')",
            "icon = 'bt_avi'",
            "icon = 'bt_mp3'",
            "icon = 'bt_apk'",
            "icon = 'bt_zip'",
            "remark <> ''"};

    /** Order-by clauses: [by name, by time][ascending, descending]. */
    public static final String[][] SORTS = {
            {"path asc", "path desc"},
            {"update_time asc", "update_time desc"}};

    /** Contacts data columns: index n is DATAn, 12 the mimetype. */
    public static final String[] CONTACTS_DATA_PROJECTION = {
            ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6,
            ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9,
            ContactsContract.Data.DATA10, ContactsContract.Data.DATA11,
            ContactsContract.Data.MIMETYPE};

    public static final String AUTO_BACKUP_IMAGE = "auto_backup_image";
    public static final String AUTO_BACKUP_IMAGE_COUNT = "auto_backup_image_count";
    public static final String AUTO_BACKUP_IMAGE_ONLY_WIFY = "auto_backup_image_only_wifi";
    public static final String AUTO_BACKUP_IMAGE_TIME = "auto_backup_image_time";
    public static final String AUTO_BACKUP_VIDEO = "auto_backup_video";
    public static final String AUTO_BACKUP_VIDEO_COUNT = "auto_backup_video_count";
    public static final String AUTO_BACKUP_VIDEO_ONLY_WIFY = "auto_backup_video_only_wifi";
    public static final String AUTO_BACKUP_VIDEO_TIME = "auto_backup_video_time";
    public static final String BACKUP_CONTACT_COUNT = "backup_contact_count";
    public static final String BACKUP_SMS_COUNT = "backup_sms_count";
    public static final String BACKUP_SMS_RECENT_TIME = "backup_sms_recent_time";
    /** show_status of a backup row that the transfer list shows: the column's default, which every stored upload has. */
    public static final int BACKUP_TRANSFER_SHOW = 0;

    public static final int UPLOAD_TYPE_UPLOAD_CUSTOM = 0;
    public static final int UPLOAD_TYPE_AUTO_UPLOAD_IMAGE = 1;
    public static final int UPLOAD_TYPE_AUTO_UPLOAD_VIDEO = 2;

    /** Display classes by screen height. */
    public static final int HVGA = 1;
    public static final int PADA = 2;
    public static final int displayHeigth = 480;
    public static final int maxHeigth = 1280;

    /** The server-info path under a server address. */
    public static final String LOCAL_SERVER = "/api.php/1/info";
    public static final String USER_AGENT = "Melridex-Android/1.0";
}
