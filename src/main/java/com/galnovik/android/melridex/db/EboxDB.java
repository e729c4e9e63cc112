/*
 * Keeps the app's local state in one SQLite file: the signed-in account, a single configs row, a
 * single server row, recorded locations, cached file "details" rows and backup metadata and backup
 * info rows. One shared instance comes from getInstance. Its constructor creates the tables, runs
 * ALTER steps gated by the stored user_version, and then closes the handle. Each public method
 * reopens the file by name through the static ctx, does its work and closes it again. Private
 * helpers such as addDetail, updateDetails and queryExist use whatever handle the calling public
 * method has open, so they only work between that open and close. getInstance must run before any
 * other method, because it is the only place ctx is assigned.
 */
package com.galnovik.android.melridex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every public method is synchronized on the instance, so calls made through the shared instance
 * run one at a time and never replace the db field while another method is still using it.
 */
public class EboxDB {

    /**
     * The target schema version, read once when the instance is built. The constructor compares
     * the file's stored user_version against it to decide which migration steps to run and whether
     * to clear cached details.
     */
    protected final int DATABASE_VERSION = MelridexContext.mSystemInfo.getDBVersion();

    /**
     * The file name comes from the app name. Every open in this class uses it, so all methods read
     * and write the same file.
     */
    protected final String DATABASE_NAME = MelridexContext.mSystemInfo.getAppName();

    /**
     * Public so that callers can pass it to getCount or refer to the table by name. The table
     * itself is created only when the database is fresh (see the constructor).
     */
    public static final String CONTACTS_TABLE = "contacts";

    private static final String ACCOUNTS_TABLE = "accounts";

    /**
     * Created only inside the version <= 0 branch of the constructor, so an existing database
     * whose version is already positive never gets this table from here.
     */
    private static final String CREATE_TABLE_CONTACTS =
            "create table if not exists contacts (id integer primary key autoincrement,"
                    + "  remote_id integer DEFAULT 0 NOT NULL, local_id integer, raw_id integer, first_name varchar(40), last_name varchar(40), photo varchar(500), hash varchar(255), "
                    + "version integer DEFAULT 0 NOT NULL, status integer DEFAULT 0 NOT NULL " + ");";

    /**
     * The table holds at most one row, because addAccount deletes every row before inserting. The
     * update methods pass no where clause and so change that single row. The siteid and
     * object_path columns are not part of this statement; they are added by the version < 9 ALTER
     * steps.
     */
    private static final String CREATE_TABLE_ACCOUNTS =

    "create table if not exists accounts (id integer primary key autoincrement, device_name text, device_info text, "
            + "team_name text, user_name text, password text, nick text, phone text, "
            + "email text, team_uuid text, user_uuid text, device_uuid text, "
            + "is_admin  integer DEFAULT 0 NOT NULL, current_size float DEFAULT 0.0 NOT NULL, space_size float DEFAULT 0.0 NOT NULL, token text, secret text);";

    /**
     * Table names used by the delete, query and update calls below. They must match the names
     * inside the CREATE statements.
     */
    private static final String DETAILS_TABLE = "details";

    private static final String CONFIGS_TABLE = "configs";

    private static final String SERVERS_TABLE = "servers";

    private static final String LOCATIONS_TABLE = "locations";

    private static final String BACKUP_META_TABLE = "backup_metas";

    private static final String BACKUP_INFO_TABLE = "backup_infos";

    /**
     * UNIQUE(path) allows one row per path, so inserting a second row with the same path fails.
     * insertSomeDetail avoids this by looking the path up first. The sort column is not declared
     * here; a fresh file gets it from the version < 6 ALTER step, because its stored version is 0
     * at that point.
     */
    private static final String CREATE_TABLE_DETAILS =

    "create table if not exists details (id integer primary key autoincrement, parent_id integer, "
            + "path text, root text, hash verchar(64), version verchar(11), size bigint(64), "
            + "icon integer, type integer DEFAULT 0 NOT NULL, is_delete integer DEFAULT 0 NOT NULL, "
            + "mime_type verchar(255), thumbnail verchar(255), exist integer DEFAULT 0 NOT NULL, "
            + "status integer DEFAULT 0 NOT NULL, object_path text, latitude text, "
            + "longitude text, update_time bigint(64), thumb_exists integer DEFAULT 0 NOT NULL, remark text DEFAULT \"\", UNIQUE(path));";

    /**
     * Only the single row written by INSERT_CONFIGS is used. updateConfigs and getConfig work on
     * it without a where clause.
     */
    private static final String CREATE_TABLE_CONFIGS =

    "create table if not exists configs (id integer primary key autoincrement, "
            + "last_time integer DEFAULT 0 NOT NULL, auto_update integer DEFAULT 1 NOT NULL, "
            + "auto_login integer DEFAULT 1 NOT NULL, offline_login integer DEFAULT 0 NOT NULL, "
            + "notify_info integer DEFAULT 1 NOT NULL, update_freq integer DEFAULT 0 NOT NULL, "
            + "sync_contacts_time text, sign_time text, sync_news_time text, block_size float DEFAULT 0.0 NOT NULL);";

    /**
     * A port of 80 and a status of 0 apply whenever an insert leaves those columns out.
     */
    private static final String CREATE_TABLE_SERVERS =

    "create table if not exists servers (id integer primary key autoincrement, "
            + "idd verchar(255), name verchar(255), ip verchar(255), "
            + "pc verchar(255), port integer DEFAULT 80 NOT NULL, status integer DEFAULT 0 NOT NULL);";

    /**
     * Rows only grow, through insertLocations. getLastLocation treats the highest id as the most
     * recent entry.
     */
    private static final String CREATE_TABLE_LOCATION_SOURCE =
            "create table if not exists locations (id integer primary key autoincrement,"
                    + " latitude text, longitude text, name text, create_time text);";;

    /**
     * Writes the one configs row with id 0 and update_freq 1; every other column takes its
     * default. Because id is the primary key, a second insert with id 0 would conflict, so each
     * caller deletes the table's rows first.
     */
    private static final String INSERT_CONFIGS =
            "insert into configs (id,update_freq) values (0,1)";

    /**
     * Run when the stored version is below DATABASE_VERSION, so the cached file rows are rebuilt
     * after an upgrade.
     */
    private static final String DELETE_DETAILS = "delete from details";

    private static final String ALTER_DETAILS_REMARK = "alter table details ADD remark text DEFAULT \"\"";

    private static final String ALTER_DETAILS_SORT = "alter table details add sort integer DEFAULT 0 NOT NULL";

    private static final String ALTER_DETAILS_OP = "alter table details add object_path text";

    private static final String ALTER_CONFIGS_BS = "alter table configs add block_size float DEFAULT 0.0 NOT NULL";

    private static final String ALTER_CONFIG_SIGN_TIME = "ALTER TABLE configs ADD sign_time text";

    private static final String ALTER_DETAILS_ICON = "alter table details alter icon varchar(32)";

    /**
     * The accounts CREATE statement lacks this column, so both new and old files get it only
     * through the version < 9 step. addAccount and getAccount read and write it.
     */
    private static final String ALTER_ACCOUNT_SITE_ID = "ALTER TABLE accounts ADD siteid text";

    /**
     * Added in the same version < 9 step as siteid. getAccount reads it at index 14.
     */
    private static final String ALTER_ACCOUNT_OBJECT_PATH = "ALTER TABLE accounts ADD object_path text";

    /**
     * One row per meta_key is kept by replaceBackUpMeta, which checks queryExistMeta before
     * deciding to insert or update. No unique constraint enforces this.
     */
    private static final String CREAT_TABLE_BACKUP_META = "create table if not exists backup_metas (id integer primary key autoincrement, "
            + "meta_key varchar(255), meta_value text, updated_time bigint(64), created_time bigint(64))";

    /**
     * Mirrors the details columns and adds upload_type and show_status. Because the backup queries
     * project 23 columns, setDetail also fills those two fields. cleanBackupMeta deletes rows by
     * upload_type.
     */
    private static final String CREAT_TABLE_BACKUP_INFO = "create table if not exists backup_infos (id integer primary key autoincrement, "
            + "parent_id integer, path text, root text, hash verchar(64), version verchar(11), "
            + "size bigint(64), icon varchar(32), type integer DEFAULT 0 NOT NULL, is_delete integer DEFAULT 0 NOT NULL, "
            + "mime_type verchar(255), thumbnail verchar(255), exist integer DEFAULT 0 NOT NULL, "
            + "status integer DEFAULT 0 NOT NULL, object_path text, latitude text, "
            + "longitude text, update_time bigint(64), thumb_exists integer DEFAULT 0 NOT NULL, sort integer DEFAULT 0 NOT NULL, "
            + "remark text DEFAULT \"\", upload_type integer DEFAULT 0 NOT NULL, show_status integer DEFAULT 0 NOT NULL, UNIQUE(path))";

    /**
     * Assigned only on the first getInstance call. Every public method opens the database through
     * it, so it must be set before those methods are used.
     */
    public static Context ctx;

    /**
     * Created lazily by getInstance. Later calls return it whatever context they pass.
     */
    protected static EboxDB sInstance;

    /**
     * Reassigned on every public call. The private helpers read it without opening it, so they
     * depend on the handle their public caller just opened.
     */
    protected SQLiteDatabase db;

    /**
     * Only the first call builds the instance and stores its context. The constructor uses its own
     * parameter, not ctx, which is assigned just afterwards.
     */
    public static EboxDB getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EboxDB(context);
            ctx = context;
        }
        return sInstance;
    }

    /**
     * Order matters here. The base tables are created first, then the fresh-database setup runs,
     * then each versioned ALTER step, and only then is the new version stamped. Every step reads
     * getVersion, which stays at the old value until the end, so an old file runs every step above
     * its version in one pass.
     */
    public EboxDB(Context context) {
        db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // "if not exists" makes these statements harmless on every launch; they only create tables
        // that are missing.
        db.execSQL(CREATE_TABLE_ACCOUNTS);
        db.execSQL(CREATE_TABLE_DETAILS);
        db.execSQL(CREATE_TABLE_CONFIGS);
        db.execSQL(CREATE_TABLE_SERVERS);
        db.execSQL(CREATE_TABLE_LOCATION_SOURCE);
        // Version 0 means a brand-new file, or one reset by setFirst. This branch raises the
        // first-run flag, rebuilds the single configs row and creates the contacts table.
        if (db.getVersion() <= 0) {
            MelridexContext.mSystemInfo.setFirst(true);
            db.delete(CONFIGS_TABLE, null, null);
            db.execSQL(INSERT_CONFIGS);
            db.execSQL(CREATE_TABLE_CONTACTS);
        }
        // Each block runs while the stored version is below its threshold. Errors are swallowed,
        // so an ALTER that adds a column the table already has does not stop startup. A fresh file
        // at version 0 passes through every block.
        if (db.getVersion() < 4) {
            try {
                // Both statements share one try. If the first throws, for example because
                // block_size already exists from the CREATE statement, the second is skipped.
                db.execSQL(ALTER_CONFIGS_BS);
                db.execSQL(ALTER_DETAILS_OP);
            } catch (Exception e) {
            }
        }
        if (db.getVersion() < 6) {
            try {
                // setDetail reads sort at index 19 and every details projection names it, so those
                // queries depend on this column existing.
                db.execSQL(ALTER_DETAILS_SORT);
            } catch (Exception e) {
            }
        }
        if (db.getVersion() < 9) {
            try {
                // If siteid already exists, the throw also skips object_path, because both
                // statements are in the same try.
                db.execSQL(ALTER_ACCOUNT_SITE_ID);
                db.execSQL(ALTER_ACCOUNT_OBJECT_PATH);
            } catch (Exception e) {
            }
        }
        if (db.getVersion() < 10) {
            try {
                db.execSQL(ALTER_DETAILS_ICON);
            } catch (Exception e) {
            }
        }
        if (db.getVersion() < 12) {
            try {
                // Both statements use "if not exists", so running them again on a file that
                // already has the tables changes nothing.
                db.execSQL(CREAT_TABLE_BACKUP_META);
                db.execSQL(CREAT_TABLE_BACKUP_INFO);
            } catch (Exception e) {
            }
        }
        // Runs last, on every construction. Example: a stored version of 11 with a higher
        // DATABASE_VERSION raises the update flag, deletes all details rows and stamps the new
        // version. A fresh file also reaches this point, so its next launch no longer counts as
        // first.
        if (db.getVersion() < DATABASE_VERSION) {
            MelridexContext.mSystemInfo.setUpdate(true);
            db.execSQL(DELETE_DETAILS);
            db.setVersion(DATABASE_VERSION);
        }
        // The handle is not kept open; every method reopens the file by DATABASE_NAME.
        db.close();
    }

    /**
     * Setting the version to 0 makes the next construction treat the file as fresh. It then raises
     * the first flag, resets configs and reruns every migration step. The singleton is built only
     * once per process, so this has no effect until a new instance is constructed.
     */
    public synchronized void setFirst() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.setVersion(0);
        db.close();
    }

    /**
     * Clears the first-run flag and stamps the current version, so a later construction skips both
     * the fresh-file branch and the upgrade branch.
     */
    public synchronized void atFirst() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        MelridexContext.mSystemInfo.setFirst(false);
        db.setVersion(DATABASE_VERSION);
        db.close();
    }

    /**
     * Replaces the whole account. All rows are deleted first, so the table holds at most this one
     * row. phone, team_uuid and is_admin are not set here and take NULL or their column defaults.
     * Returns true only if insert reports a positive row id; insert returns -1 on failure.
     */
    public synchronized boolean addAccount(String deviceName, String deviceInfo, String teamName,
            String userName, String password, String nick, String email, String token,
            String secrety, String userUuid, String deviceUuid, String objectPath, String siteId,
            double currentSize, double spaceSize) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(ACCOUNTS_TABLE, null, null);
        ContentValues values = new ContentValues();
        values.put("device_name", deviceName);
        values.put("device_info", deviceInfo);
        values.put("team_name", teamName);
        values.put("user_name", userName);
        values.put("password", password);
        values.put("nick", nick);
        values.put("email", email);
        values.put("token", token);
        values.put("secret", secrety);
        values.put("user_uuid", userUuid);
        values.put("current_size", currentSize);
        values.put("space_size", spaceSize);
        values.put("device_uuid", deviceUuid);
        values.put("object_path", objectPath);
        values.put("siteid", siteId);
        boolean flag = false;
        // An autoincrement id starts at 1, so any successful insert makes this test true.
        if (db.insert(ACCOUNTS_TABLE, null, values) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Builds a map from the first account row. The map keys are camelCase and differ from the
     * column names ("passWord", "siteID", "isAdmin"), so callers must use these exact spellings.
     * Returns null when there is no row, when id is null, or when reading throws; in every case
     * the cursor and handle are closed in finally.
     */
    public synchronized HashMap<String, Object> getAccount() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.query(ACCOUNTS_TABLE, new String[] {
                "id", "team_name", "user_name", "password", "device_name", "device_info", "nick",
                "email", "token", "secret", "current_size", "space_size", "is_admin", "user_uuid",
                "object_path", "siteid"
        }, null, null, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // id is read only to test that a row was found. It is not put into the returned
                // map.
                String id = cursor.getString(0);
                String teamName = cursor.getString(1);
                String userName = cursor.getString(2);
                String passWord = cursor.getString(3);
                String deviceName = cursor.getString(4);
                String deviceInfo = cursor.getString(5);
                String nick = cursor.getString(6);
                String email = cursor.getString(7);
                String token = cursor.getString(8);
                String secret = cursor.getString(9);
                // The size columns are floats and is_admin is an integer flag, so they go into the
                // map as a Double and an Integer, not as strings.
                double currentSize = cursor.getDouble(10);
                double spaceSize = cursor.getDouble(11);
                int isAdmin = cursor.getInt(12);
                String userUuid = cursor.getString(13);
                String objectPath = cursor.getString(14);
                String siteID = cursor.getString(15);
                if (id != null) {
                    HashMap<String, Object> account = new HashMap<String, Object>();
                    account.put("teamName", teamName);
                    account.put("userName", userName);
                    account.put("passWord", passWord);
                    account.put("deviceName", deviceName);
                    account.put("deviceInfo", deviceInfo);
                    account.put("nick", nick);
                    account.put("email", email);
                    account.put("token", token);
                    account.put("secret", secret);
                    account.put("userUuid", userUuid);
                    account.put("currentSize", currentSize);
                    account.put("spaceSize", spaceSize);
                    account.put("isAdmin", isAdmin);
                    account.put("objectPath", objectPath);
                    account.put("siteID", siteID);
                    return account;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return null;
    }

    /**
     * Sets token and secret to NULL on every account row. Returns false when the table is empty,
     * because the update then reports zero changed rows.
     */
    public synchronized boolean updateAccountToken() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();;
        values.putNull("token");
        values.putNull("secret");
        // The handle is closed on both the true and false paths before returning.
        if (db.update(ACCOUNTS_TABLE, values, null, null) > 0) {
            db.close();
            return true;
        }
        db.close();
        return false;
    }

    /**
     * Overwrites the profile and quota fields of every account row, which in practice is the
     * single row addAccount left behind. phone is written only by this method.
     */
    public synchronized boolean updateUserInfos(String nick, String phone, String email,
            double currentSize, double spaceSize, int isAdmin) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("nick", nick);
        values.put("phone", phone);
        values.put("email", email);
        values.put("current_size", currentSize);
        values.put("space_size", spaceSize);
        values.put("is_admin", isAdmin);
        if (db.update(ACCOUNTS_TABLE, values, null, null) > 0) {
            db.close();
            return true;
        }
        db.close();
        return false;
    }

    /**
     * Deletes the account row. getAccount then returns null until addAccount is called again.
     */
    public synchronized void reSetAccounts() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(ACCOUNTS_TABLE, null, null);
        db.close();
    }

    /**
     * Empties the cached file table. The next sync has to insert every row again through
     * insertSomeDetail.
     */
    public synchronized void reSetDetails() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(DETAILS_TABLE, null, null);
        db.close();
    }

    /**
     * Empties the user data tables but leaves servers and locations untouched. configs ends up
     * with no rows, so updateConfigs changes nothing and getConfig returns null until reSetConfigs
     * inserts the row again.
     */
    public synchronized void clearAllTables() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(ACCOUNTS_TABLE, null, null);
        db.delete(CONTACTS_TABLE, null, null);
        db.delete(DETAILS_TABLE, null, null);
        db.delete(CONFIGS_TABLE, null, null);
        db.delete(BACKUP_META_TABLE, null, null);
        db.delete(BACKUP_INFO_TABLE, null, null);
        db.close();
    }

    /**
     * Precondition: the cursor has at least one row, because the do-while reads before it tests.
     * Every caller checks getCount first. Rows that isSpecialID recognises as top-level special
     * folders are left out of the list, but their ids are still recorded in system info.
     */
    private void setDetails(ArrayList<Details> files, Cursor cursor, boolean isSpecial) {
        cursor.moveToFirst();
        do {
            Details file = setDetail(cursor);
            file.setSpecial(isSpecial);
            if (!isSpecialID(file, file.getID())) {
                files.add(file);
            }
        } while (cursor.moveToNext());
    }

    /**
     * Maps a row by column position, not by name, so every projection passed here must list the
     * same first 21 columns in the same order. status is copied into both status and oldStatus,
     * which lets later code compare a changed status with the value loaded from the database.
     */
    private Details setDetail(Cursor cursor) {
        Details file = new Details();
        file.setID(cursor.getInt(0));
        file.setParentID(cursor.getInt(1));
        file.setPath(cursor.getString(2));
        file.setRoot(cursor.getString(3));
        file.setHash(cursor.getString(4));
        file.setVersion(cursor.getString(5));
        file.setSize(cursor.getLong(6));
        file.setIcon(cursor.getString(7));
        file.setFileType(cursor.getInt(8));
        // Only the stored integer 1 maps to true; 0, NULL and any other value map to false. The
        // same rule applies to exist and thumb_exists below.
        file.setDelete(cursor.getInt(9) == 1 ? true : false);
        file.setMimeType(cursor.getString(10));
        file.setThumbnail(cursor.getString(11));
        file.setSuccess(cursor.getInt(12) == 1 ? true : false);
        file.setStatus(cursor.getInt(13));
        file.setOldStatus(cursor.getInt(13));
        file.setObjectPath(cursor.getString(14));
        file.setLatitude(cursor.getString(15));
        file.setLongitude(cursor.getString(16));
        file.setModifyTime(cursor.getLong(17));
        file.setThumbExists(cursor.getInt(18) == 1 ? true : false);
        // Must come after setPath, because the name is derived from the path.
        file.setNameByPath();
        file.setSort(cursor.getInt(19));
        file.setRemark(cursor.getString(20));
        // Only the backup projections have 22 or 23 columns, so upload_type and show_status are
        // filled only for backup_infos rows. Details rows keep whatever defaults the object has.
        if (cursor.getColumnCount()>=22){
            file.setUploadType(cursor.getInt(21));
        }
        if (cursor.getColumnCount()>=23){
            file.setShowStatus(cursor.getInt(22));
        }
        return file;
    }

    /**
     * Matches the keyword in two stages. SQL LIKE first matches it anywhere in the path, then the
     * Java check keeps only rows whose name contains it. Because LIMIT applies before the Java
     * check, a page can hold fewer than limit items even when more matches exist further on.
     * Unlike setDetails, this method keeps special folders in the result.
     */
    public synchronized ArrayList<Details> queryDetailsByName(String keywords, boolean isSpecial,
            int start, int limit, String sortByType) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> files = new ArrayList<Details>();
        // SQLite reads "start,limit" as offset and count. For example, start 20 and limit 10
        // return result rows 21 to 30.
        String l = start + "," + limit;
        String typeSort;
        // With no sort given, the newest rows come first. Otherwise rows are sorted by type
        // descending and then by the caller's clause, which is appended to the order text exactly
        // as passed.
        if (null == sortByType) {
            typeSort = "update_time desc" ;
        } else {
            typeSort = "type desc" + "," + sortByType;

        }
        Cursor cursor = db
                .query(DETAILS_TABLE,
                        new String[] {
                                "id", "parent_id", "path", "root", "hash", "version", "size",
                                "icon", "type", "is_delete", "mime_type", "thumbnail", "exist",
                                "status", "object_path", "latitude", "longitude", "update_time",
                                "thumb_exists", "sort", "remark"
                        }, "path like ?", new String[] {
                                "%" + keywords + "%"
                        }, null, null, typeSort, l);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Details file = setDetail(cursor);
                    // In a do-while, continue jumps to the moveToNext test, so a skipped row does
                    // not end the loop.
                    if (file.getName().indexOf(keywords) < 0) {
                        continue;
                    }
                    file.setSpecial(isSpecial);
                    // The return value is ignored, so a recognised special folder stays in the
                    // list. The call still records its id and sets its special flag.
                    isSpecialID(file, file.getID());
                    files.add(file);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return files;
    }

    /**
     * Lists the children of one folder whose status is above 0, one page at a time. Ordering
     * starts with type descending. When isUsedByTeam is true, the order becomes "type desc, sort
     * asc, " followed by sortByType, replacing the plain form built just before.
     */
    public synchronized ArrayList<Details> queryDetailsByParentID(int parentID, boolean isSpecial,
            int start, int limit, boolean isUsedByTeam, String sortByType) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> files = new ArrayList<Details>();
        String l = start + "," + limit;
        String selection = "parent_id=? and status>0";
        String[] selectionArgs = new String[] {
            Integer.toString(parentID)
        };
        String orderBy = "type desc";
        if(null !=sortByType){
             orderBy = "type desc" + "," + sortByType;
        }
        if (isUsedByTeam) {
            orderBy = "type desc, sort asc, " + sortByType;
        }
        Cursor cursor = db
                .query(DETAILS_TABLE,
                        new String[] {
                                "id", "parent_id", "path", "root", "hash", "version", "size",
                                "icon", "type", "is_delete", "mime_type", "thumbnail", "exist",
                                "status", "object_path", "latitude", "longitude", "update_time",
                                "thumb_exists", "sort", "remark"
                        }, selection, selectionArgs, null, null, orderBy.toString(), l);
        try {
            if (cursor.getCount() > 0) {
                // setDetails drops top-level special folders from the page, so the returned list
                // can be shorter than the row count.
                setDetails(files, cursor, isSpecial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return files;
    }

    /**
     * Lists type-0 rows with status above 0 that also satisfy the caller's filter. The filter is
     * appended as raw SQL after "and", so it must be a complete condition such as a column
     * comparison. No selection arguments are bound, so any values have to be written into the
     * filter text itself.
     */
    public synchronized ArrayList<Details> queryAllDetailsByFilter(String filter,
            boolean isSpecial, int start, int limit, boolean isUsedByTeam, String sortByType) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> files = new ArrayList<Details>();
        String l = start + "," + limit;
        // Example: a filter of "mime_type like 'image/%'" yields "type = 0 and status > 0 and
        // mime_type like 'image/%'".
        String selection = "type = 0 and status > 0 and " + filter;
        String orderBy = "type desc";
        if(null !=sortByType){
            orderBy = "type desc" + "," + sortByType;
        }
        if (isUsedByTeam) {
            orderBy = "type desc, sort asc, " + sortByType;
        }
        Cursor cursor = db
                .query(DETAILS_TABLE,
                        new String[] {
                                "id", "parent_id", "path", "root", "hash", "version", "size",
                                "icon", "type", "is_delete", "mime_type", "thumbnail", "exist",
                                "status", "object_path", "latitude", "longitude", "update_time",
                                "thumb_exists", "sort", "remark"
                        }, selection, null, null, null, orderBy.toString(), l);
        try {
            if (cursor.getCount() > 0) {
                setDetails(files, cursor, isSpecial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return files;
    }

    /**
     * Updates type, status and sort for each file's row, matched by path, all on one open handle.
     * The result reflects only the last file. An empty list returns false.
     */
    public synchronized boolean updateSomeDetail(List<Details> files, int success) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean flag = false;
        for (Details d : files) {
            // sort is narrowed to int before it is written. The same success value becomes the
            // status of every file in the list.
            flag = updateMoreDetails(d.getPath(), d.getFileType(), (int)d.getSort(), success);
        }
        db.close();
        return flag;
    }

    /**
     * Opens the handle for moveDetails and closes it afterwards. The result is true only when a
     * row matching the object's current path was changed.
     */
    public synchronized boolean moveDetail(Details d, String oldName) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.isDbLockedByOtherThreads();
        boolean flag = moveDetails(d, oldName);
        db.close();
        return flag;
    }

    /**
     * Wraps updateDetails with an open and close of the handle. way 0 matches the row by path; any
     * other value matches by hash, or by id when the hash is null.
     */
    public synchronized boolean updateDetail(Details d, int way) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.isDbLockedByOtherThreads();
        boolean flag = updateDetails(d, way);
        db.close();
        return flag;
    }

    /**
     * Runs three updates with the same values: exist set, thumbnail and object_path cleared. They
     * hit the row whose path equals the first argument, rows whose object_path equals the second
     * argument (skipped when the first is empty), and every row under the first argument as a
     * folder. Only the third update decides the return value, so a match on just the exact row
     * still returns false.
     */
    public synchronized boolean updateDetail(String thumbnail, String path, int exist) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean flag = false;

        ContentValues values = new ContentValues();
        values.put("exist", exist);
        values.putNull("thumbnail");
        values.putNull("object_path");
        db.update(DETAILS_TABLE, values, "path=?", new String[] {
            thumbnail
        });
        if (!("".equals(thumbnail))) {
            db.update(DETAILS_TABLE, values, "object_path=?", new String[] {
                path
            });
        }
        // Example: a first argument of "/a" builds the pattern "/a/%", which matches "/a/b.txt"
        // but not "/a" itself or "/ab".
        if (db.update(DETAILS_TABLE, values, "path like ?", new String[] {
                thumbnail + "/%"
        }) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Sets the thumbnail of the row at this path to the path string itself. Returns false when no
     * row has that path.
     */
    public synchronized boolean updateDetailThumbnail(String path) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean flag = false;

        ContentValues values = new ContentValues();
        values.put("thumbnail", path);
        if (db.update(DETAILS_TABLE, values, "path=?", new String[] {
            path
        }) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Clears every thumbnail whose value begins with "/", across all rows, while leaving other
     * thumbnail values as they are. Returns whether at least one row changed.
     */
    public synchronized boolean updateDetailThumbnailNull() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean flag = false;

        ContentValues values = new ContentValues();
        values.putNull("thumbnail");
        if (db.update(DETAILS_TABLE, values, "thumbnail like \"/%\"", null) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Copies the icon, thumbnail, location, time and object path of the first stored row with the
     * same hash and exist=1 into the given object, and marks it as successful. Returns whether a
     * row was found; the object is left unchanged when none matches. String.valueOf turns a null
     * hash into the text "null" before it is bound.
     */
    public synchronized boolean getThumbnailByHash(Details file) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        boolean exist = false;
        Cursor cursor = db
                .query(DETAILS_TABLE,
                        new String[] {
                                "icon", "thumbnail", "latitude", "longitude", "update_time",
                                "object_path"
                        }, "hash=? and exist=1", new String[] {
                                String.valueOf(file.getHash())
                        }, null,
                        null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                exist = true;
                file.setIcon(cursor.getString(0));
                file.setThumbnail(cursor.getString(1));
                file.setLatitude(cursor.getString(2));
                file.setLongitude(cursor.getString(3));
                file.setModifyTime(cursor.getLong(4));
                file.setObjectPath(cursor.getString(5));
                file.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return exist;
    }

    /**
     * Requires an open handle from the caller. Returns the new row id, or -1 if insert fails, for
     * example when a row with the same path already exists because of UNIQUE(path). remark is
     * written as given here, while the update paths replace a null remark with an empty string.
     */
    private synchronized long addDetail(Details d) {
        ContentValues values = new ContentValues();
        values.put("parent_id", d.getParentID());
        values.put("path", d.getPath());
        values.put("root", d.getRoot());
        values.put("hash", d.getHash());
        values.put("icon", d.getIcon());
        values.put("version", d.getVersion());
        values.put("size", d.getSize());
        values.put("type", d.getFileType());
        values.put("is_delete", d.isDelete() ? 1 : 0);
        values.put("mime_type", d.getMimeType());
        values.put("exist", d.hasSuccess() ? 1 : 0);
        values.put("thumb_exists", d.isThumbExists() ? 1 : 0);
        values.put("thumbnail", d.getThumbnail());
        values.put("latitude", d.getLatitude());
        values.put("longitude", d.getLongitude());
        values.put("update_time", d.getModifyTime());
        values.put("status", d.getStatus());
        values.put("object_path", d.getObjectPath());
        values.put("sort", d.getSort());
        values.put("remark", d.getRemark());
        return db.insert(DETAILS_TABLE, null, values);
    }

    /**
     * Requires an open handle. Changes only type, status and sort on the row at the given path,
     * and reports whether such a row existed.
     */
    private synchronized boolean updateMoreDetails(String path, long type, int sort, int status) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("status", status);
        values.put("sort", sort);
        if (db.update(DETAILS_TABLE, values, "path=?", new String[] {
            path
        }) > 0) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Finds the row by the object's current path and writes the oldPath argument into the path
     * column, so the second argument becomes the row's new path. Example: an object at "/a/x" with
     * oldPath "/b/x" moves that row to "/b/x". Every other column is overwritten from the object,
     * and a null remark is stored as an empty string.
     */
    private synchronized boolean moveDetails(Details d, String oldPath) {
        ContentValues values = new ContentValues();
        values.put("parent_id", d.getParentID());
        values.put("path", oldPath);
        values.put("sort", d.getSort());
        String remark = d.getRemark() == null ? "" : d.getRemark();

        values.put("root", d.getRoot());
        values.put("hash", d.getHash());
        values.put("version", d.getVersion());
        values.put("size", d.getSize());
        values.put("icon", d.getIcon());
        values.put("type", d.getFileType());
        values.put("is_delete", d.isDelete() ? 1 : 0);
        values.put("mime_type", d.getMimeType());
        values.put("exist", d.hasSuccess() ? 1 : 0);
        values.put("thumbnail", d.getThumbnail());
        values.put("latitude", d.getLatitude());
        values.put("longitude", d.getLongitude());
        values.put("update_time", d.getModifyTime());
        values.put("status", d.getStatus());
        values.put("object_path", d.getObjectPath());
        values.put("thumb_exists", d.isThumbExists() ? 1 : 0);
        values.put("remark", remark);
        if (db.update(DETAILS_TABLE, values, "path=?", new String[] {
            d.getPath()
        }) > 0) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * way 0 matches by path and also rewrites parent_id, path and sort. Any other way matches by
     * id when the hash is null, or by hash otherwise. A hash match updates every row sharing that
     * hash, and in that branch sort and parent_id are left as they are. The remaining columns are
     * always overwritten from the object.
     */
    private synchronized boolean updateDetails(Details d, int way) {
        ContentValues values = new ContentValues();

        String[] selectionArgs;
        String selection;

        if (way == 0) {
            values.put("parent_id", d.getParentID());
            values.put("path", d.getPath());
            values.put("sort", d.getSort());

            selection = "path=?";
            selectionArgs = new String[] {
                d.getPath()
            };
        } else {
            if (d.getHash() == null) {
                selection = "id=?";
                selectionArgs = new String[] {
                    String.valueOf(d.getID())
                };
            } else {
                selection = "hash=?";
                selectionArgs = new String[] {
                    d.getHash()
                };
            }
        }
        // A null remark is stored as an empty string, matching the column's empty default.
        String remark = d.getRemark() == null ? "" : d.getRemark();

        values.put("root", d.getRoot());
        values.put("hash", d.getHash());
        values.put("version", d.getVersion());
        values.put("size", d.getSize());
        values.put("icon", d.getIcon());
        values.put("type", d.getFileType());
        values.put("is_delete", d.isDelete() ? 1 : 0);
        values.put("mime_type", d.getMimeType());
        values.put("exist", d.hasSuccess() ? 1 : 0);
        values.put("thumbnail", d.getThumbnail());
        values.put("latitude", d.getLatitude());
        values.put("longitude", d.getLongitude());
        values.put("update_time", d.getModifyTime());
        values.put("status", d.getStatus());
        values.put("object_path", d.getObjectPath());
        values.put("thumb_exists", d.isThumbExists() ? 1 : 0);
        values.put("remark", remark);

        if (db.update(DETAILS_TABLE, values, selection, selectionArgs) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts or updates each file by path. For a path already stored, the object receives the
     * existing id; files (type 0) are then updated with way 1, by hash or id, and folders with way
     * 0, by path. Returns the id of the last item: the existing id, the new row id, or -1 if its
     * insert failed. An empty list returns 0.
     */
    public synchronized long insertSomeDetail(List<Details> files, boolean isSpecial) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        long id = 0;
        for (Details d : files) {
            int existID = queryExist(d.getPath());
            id = existID;
            if (existID == 0) {
                id = addDetail(d);
            } else {
                d.setID(existID);
                if (d.getFileType() == 0) {
                    updateDetails(d, 1);
                } else {
                    updateDetails(d, 0);
                }
            }
            d.setSpecial(isSpecial);
            // Passes the row id so that a recognised top-level special folder has its id stored in
            // system info and copied onto the object.
            isSpecialID(d, id);
        }
        db.close();
        return id;
    }

    /**
     * With children, deletes the exact path and then every row under "path/". Without children,
     * first clears object_path, thumbnail and exist on rows whose object_path equals the path,
     * then deletes the exact path row. Returns false only for a null or empty path; otherwise it
     * returns true whether or not any row matched.
     */
    public synchronized boolean delDetails(String path, boolean isContainChild) {
        if (path == null || path.equals("")) {
            return false;
        } else {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String selection = "path=?";
            String[] sel = new String[] {
                path
            };
            if (isContainChild) {
                // The exact row has to go before the selection is switched to the child pattern,
                // because the final delete below then uses only the "path/%" pattern.
                db.delete(DETAILS_TABLE, selection, sel);
                selection = "path like ?";
                sel = new String[] {
                    path + "/%"
                };
            } else {
                ContentValues values = new ContentValues();
                values.putNull("object_path");
                values.putNull("thumbnail");
                values.put("exist", 0);
                // Other rows that point at this path through object_path keep their own rows but
                // lose that link and their thumbnail.
                db.update(DETAILS_TABLE, values, "object_path=?", sel);
            }

            db.delete(DETAILS_TABLE, selection, sel);
            db.close();
            return true;
        }
    }

    /**
     * Renames the row at details.getMsg() to details.getPath() and sets its status to 1, its
     * update time and a thumbnail. For folders (type above 0) it also rewrites every descendant's
     * path and object_path. For files renamed at the root, it repoints other rows that share the
     * hash and the old object path. The return value reflects only the main row's update.
     */
    public synchronized boolean reNameDetails(Details details, boolean isReNameRoot) {
        String oldPath = details.getMsg();
        String newPath = details.getPath();
        long type = details.getFileType();
        long time = details.getModifyTime();
        String hash = details.getHash();
        String prehaps = details.getThumbnail();
        String objectPath = details.getObjectPath();
        // Keeps the existing thumbnail unless it is null or starts with "/"; in those cases the
        // new path is used instead.
        String picPath = (null == prehaps || prehaps.startsWith("/")) ? newPath : prehaps;
        if (oldPath == null || oldPath.equals("")) {
            return false;
        } else {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            boolean flag = false;
            ContentValues values = new ContentValues();
            values.put("path", newPath);
            // 修改了名字,object_path 变了,需要及时的改过来
            if (isReNameRoot) {
                values.put("object_path", MelridexContext.mSystemInfo.getUserSdPath() + newPath);
            }
            values.put("status", 1);
            values.put("thumbnail", picPath);
            values.put("update_time", time);
            if (db.update(DETAILS_TABLE, values, "path=?", new String[] {
                oldPath
            }) > 0) {
                flag = true;
            }

            if (type > 0) {
                // Loads the descendants through the handle opened above. Each child is then
                // updated by its own old path.
                ArrayList<Details> files = queryAllByPath(oldPath);
                ContentValues vls = new ContentValues();
                for (Details d : files) {
                    vls.clear();

                    String tempPath = d.getPath();
                    // Keeps the part of the path after the old prefix. Example: old "/a", new
                    // "/b", child "/a/c/d.txt" becomes "/b/c/d.txt".
                    String childPath = newPath + tempPath.substring(oldPath.length());
                    String objPath = d.getObjectPath();
                    if (objPath != null) {
                        // Handles an object_path that is relative to the renamed folder, such as
                        // "/a/c" becoming "/b/c".
                        if (objPath.startsWith(oldPath)) {
                            objPath = details.getPath() + objPath.substring(oldPath.length());
                        } else if (objPath.startsWith(MelridexContext.mSystemInfo.getUserSdPath()
                                + oldPath)) {
                            // Handles an object_path that begins with the user SD path. Example
                            // with SD path S: "S/a/x" gives oldDir "/a/x", and the new value is
                            // "S/b/x".
                            String oldDir = objPath.substring((MelridexContext.mSystemInfo
                                    .getUserSdPath()).length());
                            objPath = MelridexContext.mSystemInfo.getUserSdPath()
                                    + details.getPath()
                                    + oldDir.substring(oldPath.length());
                        } else {
                            // A child whose object_path matches neither prefix skips this update
                            // completely, so its path also stays under the old folder name.
                            continue;
                        }
                        vls.put("object_path", objPath);
                    }

                    vls.put("path", childPath);
                    db.update(DETAILS_TABLE, vls, "path=?", new String[] {
                        d.getPath()
                    });
                }
            } else {
                if (isReNameRoot) {
                    ContentValues vls = new ContentValues();
                    vls.put("thumbnail", picPath);
                    vls.put("object_path", MelridexContext.mSystemInfo.getUserSdPath() + newPath);
                    // Excludes the renamed row itself through path!=?. Only rows with the same
                    // hash and the old object_path receive the new thumbnail and SD-based
                    // object_path.
                    db.update(DETAILS_TABLE, vls, "path!=? and hash=? and object_path=?",
                            new String[] {
                                    oldPath, hash, objectPath
                            });
                }

            }

            db.close();
            return flag;
        }
    }

    /**
     * Opens the handle for queryExist and closes it before testing the result. A returned id of 0
     * means no row has this path.
     */
    public synchronized boolean queryExistByPath(String path) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        int flag = queryExist(path);
        db.close();
        if (flag != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires an open handle. Returns the id of the first row with this path, or 0 when none
     * exists. Autoincrement ids start at 1, so 0 cannot be mistaken for a real row. Also returns 0
     * if reading the cursor throws.
     */
    private int queryExist(String path) {
        String selection = "path=\"" + path + "\"";
        Cursor cursor = db.query(DETAILS_TABLE, new String[] {
            "id"
        }, "path=?", new String[] {
            path
        }, null, null, null);
        int i = 0;
        try {
            i = cursor.getCount();
            if (i > 0) {
                cursor.moveToFirst();
                int existID = cursor.getInt(0);
                return existID;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return i;
    }

    /**
     * Returns the first row with this hash and exist=1, or null. The early return inside the try
     * still runs the finally block, so the cursor and handle are closed.
     */
    public synchronized Details queryDetailsByHash(String hash) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Details file = null;
        Cursor cursor = db.query(DETAILS_TABLE, new String[] {
                "id", "parent_id", "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status", "object_path",
                "latitude", "longitude", "update_time", "thumb_exists", "sort", "remark"
        }, "hash=? and exist=1", new String[] {
            hash
        }, null, null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            file = setDetail(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return file;
    }

    /**
     * Exactly one matching row returns it. More than one makes the method delete every row with
     * that path and return null, so the next sync can insert the row again. No match returns null.
     */
    public synchronized Details queryDetailsByPath(String path) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Details file = null;
        String selection = "path=\"" + path + "\"";

        Cursor cursor = db.query(DETAILS_TABLE, new String[] {
                "id", "parent_id", "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status", "object_path",
                "latitude", "longitude", "update_time", "thumb_exists", "sort", "remark"
        }, "path=?", new String[] {
                path
        }, null, null, null);
        try {
            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                file = setDetail(cursor);
            } else if (count > 1) {
                db.delete(DETAILS_TABLE, "path=?", new String[] {
                    path
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return file;
    }

    /**
     * Requires an open handle. Returns only the rows under "path/", not the row at path itself.
     * Because the list is built through setDetails, top-level special folders are left out.
     */
    private ArrayList<Details> queryAllByPath(String path) {
        ArrayList<Details> files = new ArrayList<Details>();
        Cursor cursor = db.query(DETAILS_TABLE, new String[] {
                "id", "parent_id", "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status", "object_path",
                "latitude", "longitude", "update_time", "thumb_exists", "sort", "remark"
        }, "path like ?", new String[] {
                path + "/%"
        }, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                setDetails(files, cursor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return files;
    }

    /**
     * Collects rows whose status is negative but not -2, highest sort first, with no paging.
     * setDetails drops top-level special folders from the result.
     */
    public synchronized ArrayList<Details> queryUploadMulitDetails() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> files = new ArrayList<Details>();
        Cursor cursor = db.query(DETAILS_TABLE, new String[] {
                "id", "parent_id", "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status", "object_path",
                "latitude", "longitude", "update_time", "thumb_exists", "sort", "remark"
        }, "status < 0 and status != -2", null, null, null, "sort desc");
        try {
            if (cursor.getCount() > 0) {
                setDetails(files, cursor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return files;
    }

    /**
     * Deletes before inserting, because INSERT_CONFIGS writes the fixed id 0 and a leftover row
     * would clash with it.
     */
    public synchronized void reSetConfigs() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(CONFIGS_TABLE, null, null);
        db.execSQL(INSERT_CONFIGS);
        db.close();
    }

    /**
     * Partial update of the single configs row. A time of 0, -1 for any int or for blockSize, and
     * null for any string all mean the value is left unchanged. Returns false when no configs row
     * exists, for example after clearAllTables.
     */
    public synchronized boolean updateConfigs(long time, int autoLogin, int offlineLogin,
            int notifyInfo, int autoUpgrade, int updateFreq, String syncContactsTime,
            String syncNewsTime, String signtime, long blockSize) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();

        // Example: time 0 and autoLogin 1 with all other arguments at their sentinels writes only
        // auto_login.
        if (time != 0) {
            values.put("last_time", time);
        }

        if (autoUpgrade != -1) {
            values.put("auto_update", autoUpgrade);
        }

        if (autoLogin != -1) {
            values.put("auto_login", autoLogin);
        }

        if (offlineLogin != -1) {
            values.put("offline_login", offlineLogin);
        }

        if (notifyInfo != -1) {
            values.put("notify_info", notifyInfo);
        }

        if (updateFreq != -1) {
            values.put("update_freq", updateFreq);
        }

        if (syncContactsTime != null) {
            values.put("sync_contacts_time", syncContactsTime);
        }

        if (signtime != null) {
            values.put("sign_time", signtime);
        }

        if (syncNewsTime != null) {
            values.put("sync_news_time", syncNewsTime);
        }

        if (blockSize != -1) {
            values.put("block_size", blockSize);
        }

        boolean flag = false;
        if (db.update(CONFIGS_TABLE, values, null, null) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Reads the first configs row into a map keyed by column name, or returns null when the table
     * is empty. The time columns are declared as text and block_size as float, but all of them are
     * read with getLong, so a fractional block size loses its fraction; for example 2.5 comes back
     * as 2.
     */
    public synchronized HashMap<String, Object> getConfig() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.query(CONFIGS_TABLE, new String[] {
                "last_time", "auto_update", "auto_login", "offline_login", "notify_info",
                "update_freq", "sync_contacts_time", "sync_news_time", "sign_time", "block_size"
        }, null, null, null, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long time = cursor.getLong(0);
                int autoUpgrade = cursor.getInt(1);
                int autoLogin = cursor.getInt(2);
                int offlineLogin = cursor.getInt(3);
                int notifyInfo = cursor.getInt(4);
                int updateFreq = cursor.getInt(5);
                long sync_contacts_time = cursor.getLong(6);
                long sync_news_time = cursor.getLong(7);
                long sign_time = cursor.getLong(8);
                long block_size = cursor.getLong(9);
                HashMap<String, Object> configs = new HashMap<String, Object>();
                configs.put("last_time", time);
                configs.put("auto_update", autoUpgrade);
                configs.put("auto_login", autoLogin);
                configs.put("offline_login", offlineLogin);
                configs.put("notify_info", notifyInfo);
                configs.put("update_freq", updateFreq);
                configs.put("sync_contacts_time", sync_contacts_time);
                configs.put("sync_news_time", sync_news_time);
                configs.put("sign_time", sign_time);
                configs.put("block_size", block_size);
                return configs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return null;
    }

    public synchronized void reSetServers() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(SERVERS_TABLE, null, null);
        db.close();
    }

    /**
     * Keeps a single server row by deleting all rows before inserting. The id argument is stored
     * in the idd column, not in the autoincrement id. Returns whether insert produced a positive
     * row id.
     */
    public synchronized boolean updateServers(String id, String serverName, String serverIP,
            String serverPC, int servPort, int serverStatus) {
        boolean flag = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(SERVERS_TABLE, null, null);
        ContentValues values = new ContentValues();
        values.put("name", serverName);
        values.put("ip", serverIP);
        values.put("pc", serverPC);
        values.put("port", servPort);
        values.put("status", serverStatus);
        values.put("idd", id);
        if (db.insert(SERVERS_TABLE, null, values) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Reads the first server row. The idd column is returned under the map key "id". Returns null
     * when no server has been stored.
     */
    public synchronized HashMap<String, Object> getServer() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.query(SERVERS_TABLE, new String[] {
                "idd", "name", "ip", "pc", "port", "status"
        }, null, null, null, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String id = cursor.getString(0);
                String serverName = cursor.getString(1);
                String serverIP = cursor.getString(2);
                String serverPC = cursor.getString(3);
                int servPort = cursor.getInt(4);
                int serverStatus = cursor.getInt(5);
                HashMap<String, Object> servers = new HashMap<String, Object>();
                servers.put("id", id);
                servers.put("name", serverName);
                servers.put("ip", serverIP);
                servers.put("pc", serverPC);
                servers.put("port", servPort);
                servers.put("status", serverStatus);
                return servers;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return null;
    }

    public synchronized void reSetContacts() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(CONTACTS_TABLE, null, null);
        db.close();
    }

    /**
     * The table name is concatenated into the SQL text, so it must be one of the table-name
     * constants or another valid table name. count(*) always returns one row, so reading index 0
     * after moveToFirst gives the count. Returns 0 if the query throws.
     */
    public synchronized int getCount(String tableName) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String sql = "select count(*) from " + tableName;
        Cursor cursor = db.rawQuery(sql, null);
        try {

            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return 0;
    }

    /**
     * Null arguments are left out of the values and their columns stay NULL. Returns whether
     * insert produced a positive row id.
     */
    public synchronized boolean insertLocations(String latitude, String longitude, String name,
            String createTime) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        if (latitude != null) {
            values.put("latitude", latitude);
        }
        if (longitude != null) {
            values.put("longitude", longitude);
        }
        if (name != null) {
            values.put("name", name);
        }
        if (createTime != null) {
            values.put("create_time", createTime);
        }
        boolean flag = false;
        if (db.insert(LOCATIONS_TABLE, null, values) > 0) {
            flag = true;
        } else {
            flag = false;
        }
        db.close();
        return flag;
    }

    /**
     * Orders by id descending so the first row is the most recent insert. The creation time is
     * returned under the key "create_tome", and callers must use that exact key. Returns null when
     * no location exists.
     */
    public synchronized HashMap<String, String> getLastLocation() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.query(LOCATIONS_TABLE, new String[] {
                "id", "latitude", "longitude", "name", "create_time"
        }, null, null, null, null, "id desc");
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                String latitude = cursor.getString(1);
                String longitude = cursor.getString(2);
                String name = cursor.getString(3);
                String createTime = cursor.getString(4);
                HashMap<String, String> server = new HashMap<String, String>();
                server.put("latitude", latitude);
                server.put("longitude", longitude);
                server.put("name", name);
                server.put("create_tome", createTime);
                return server;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return null;
    }

    public synchronized void reSetLocatoins() {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db.delete(LOCATIONS_TABLE, null, null);
        db.close();
    }

    /**
     * Only top-level rows (parent id 0 or less) of type 16 whose name equals one of the three
     * localized tab strings count as special. For such a row it stores the id in system info,
     * marks the object special, sets its id and returns true. Rows whose parent is neither top
     * level nor the stored department id have their special flag cleared. All other cases keep the
     * caller's flag and return false.
     */
    private boolean isSpecialID(Details file, long id) {
        if (file.getParentID() <= 0) {
            if ((file.getFileType() == 16)
                    && (ctx.getString(R.string.ls_project_tab).equals(file.getName()))) {
                // The id is narrowed from long to int, both for system info and for the object.
                MelridexContext.mSystemInfo.setProjectID((int)id);
                file.setSpecial(true);
                file.setID((int)id);
                return true;
            } else if ((file.getFileType() == 16)
                    && (ctx.getString(R.string.ls_department_tab).equals(file.getName()))) {
                MelridexContext.mSystemInfo.setDepartmentID((int)id);
                file.setSpecial(true);
                file.setID((int)id);
                return true;
            } else if ((file.getFileType() == 16)
                    && (ctx.getString(R.string.ls_company_tab).equals(file.getName()))) {
                MelridexContext.mSystemInfo.setCompanyID((int)id);
                file.setSpecial(true);
                file.setID((int)id);
                return true;
            }
        } else if (file.getParentID() != MelridexContext.mSystemInfo.getDepartmentID()) {
            file.setSpecial(false);
        }
        return false;
    }

    /**
     * Joins the strings with commas and stores them under the key, inserting or updating as
     * needed. Example: {"a","b"} builds ",a,b" and stores "a,b"; an empty array stores "". Returns
     * the new row id after an insert, but the number of changed rows after an update.
     */
    public synchronized long replaceBackUpMeta(String key, String[] strs) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String value = new String();
        for (String str : strs) {
            value = value + "," + str;
        }
        ContentValues values = new ContentValues();
        values.put("meta_key", key);
        // Drops the leading comma added by the first loop pass. The length test leaves an empty
        // result empty.
        values.put("meta_value", value.length() > 0 ? value.substring(1) : value);
        long result;
        if (queryExistMeta(key) == 0) {
            result = db.insert(BACKUP_META_TABLE, null, values);
        } else {
            result = db.update(BACKUP_META_TABLE, values, "meta_key=?", new String[] {
                key
            });
        }
        db.close();
        return result;
    }

    /**
     * Same insert-or-update as the array form, with the value stored unchanged. The return value
     * means a row id or a changed-row count, as above.
     */
    public synchronized long replaceBackUpMeta(String key, String str) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("meta_key", key);
        values.put("meta_value", str);
        long result;
        if (queryExistMeta(key) == 0) {
            result = db.insert(BACKUP_META_TABLE, null, values);
        } else {
            result = db.update(BACKUP_META_TABLE, values, "meta_key=?", new String[] {
                key
            });
        }
        db.close();
        return result;
    }

    /**
     * Requires an open handle. Returns the id of the first meta row with this key, or 0 when there
     * is none. 0 can stand for "absent" because autoincrement ids start at 1.
     */
    private synchronized int queryExistMeta(String key) {
        Cursor cursor = db.query(BACKUP_META_TABLE, new String[] {
            "id"
        }, "meta_key=?", new String[] {
            key
        }, null, null, null);
        int i = 0;
        try {
            i = cursor.getCount();
            if (i > 0) {
                cursor.moveToFirst();
                int existID = cursor.getInt(0);
                return existID;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return i;
    }

    /**
     * Upserts backup rows by path like insertSomeDetail, but with no special-folder handling.
     * Files (type 0) update by hash or id and folders by path. Returns the id of the last item, or
     * 0 for an empty list.
     */
    public synchronized long replaceBackUpInfo(List<Details> files) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        long id = 0;
        for (Details d : files) {
            int existID = queryExistInfo(d.getPath());
            id = existID;
            if (existID == 0) {
                id = addBackUpInfo(d);
            } else {
                d.setID(existID);
                updateBackUp(d, d.getFileType() == 0 ? 1 : 0);
            }
        }
        db.close();
        return id;
    }

    /**
     * Requires an open handle. Returns the new row id, or -1 if insert fails, for example on a
     * duplicate path under UNIQUE(path). remark is not written, so it keeps its empty default.
     */
    private synchronized long addBackUpInfo(Details d) {
        ContentValues values = new ContentValues();
        values.put("parent_id", d.getParentID());
        values.put("path", d.getPath());
        values.put("root", d.getRoot());
        values.put("hash", d.getHash());
        values.put("icon", d.getIcon());
        values.put("version", d.getVersion());
        values.put("size", d.getSize());
        values.put("type", d.getFileType());
        values.put("is_delete", d.isDelete() ? 1 : 0);
        values.put("mime_type", d.getMimeType());
        values.put("exist", d.hasSuccess() ? 1 : 0);
        values.put("thumb_exists", d.isThumbExists() ? 1 : 0);
        values.put("thumbnail", d.getThumbnail());
        values.put("latitude", d.getLatitude());
        values.put("longitude", d.getLongitude());
        values.put("update_time", d.getModifyTime());
        values.put("status", d.getStatus());
        values.put("object_path", d.getObjectPath());
        values.put("sort", d.getSort());
        values.put("upload_type", d.getUploadType());
        values.put("show_status", d.getShowStatus());
        return db.insert(BACKUP_INFO_TABLE, null, values);
    }

    /**
     * Uses the same matching rules as updateDetails, but always writes status 1 whatever the
     * object holds, and never touches remark.
     */
    private synchronized boolean updateBackUp(Details d, int way) {
        ContentValues values = new ContentValues();

        String[] selectionArgs;
        String selection;

        if (way == 0) {
            values.put("parent_id", d.getParentID());
            values.put("path", d.getPath());
            values.put("sort", d.getSort());

            selection = "path=?";
            selectionArgs = new String[] {
                d.getPath()
            };
        } else {
            if (d.getHash() == null) {
                selection = "id=?";
                selectionArgs = new String[] {
                    String.valueOf(d.getID())
                };
            } else {
                selection = "hash=?";
                selectionArgs = new String[] {
                    d.getHash()
                };
            }
        }
        values.put("root", d.getRoot());
        values.put("hash", d.getHash());
        values.put("version", d.getVersion());
        values.put("size", d.getSize());
        values.put("icon", d.getIcon());
        values.put("type", d.getFileType());
        values.put("is_delete", d.isDelete() ? 1 : 0);
        values.put("mime_type", d.getMimeType());
        values.put("exist", d.hasSuccess() ? 1 : 0);
        values.put("thumbnail", d.getThumbnail());
        values.put("latitude", d.getLatitude());
        values.put("longitude", d.getLongitude());
        values.put("update_time", d.getModifyTime());
        values.put("status", 1);
        values.put("object_path", d.getObjectPath());
        values.put("thumb_exists", d.isThumbExists() ? 1 : 0);
        values.put("upload_type", d.getUploadType());
        values.put("show_status", d.getShowStatus());

        if (db.update(BACKUP_INFO_TABLE, values, selection, selectionArgs) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same delete rules as delDetails, applied to backup_infos. Returns true for any non-empty
     * path, even when nothing matched.
     */
    public synchronized boolean delBackUpInfo(String path, boolean isContainChild) {
        if (path == null || path.equals("")) {
            return false;
        } else {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String selection = "path=?";
            String[] sel = new String[] {
                path
            };
            if (isContainChild) {
                db.delete(BACKUP_INFO_TABLE, selection, sel);
                selection = "path like ?";
                sel = new String[] {
                    path + "/%"
                };
            } else {
                ContentValues values = new ContentValues();
                values.putNull("object_path");
                values.putNull("thumbnail");
                values.put("exist", 0);
                db.update(BACKUP_INFO_TABLE, values, "object_path=?", sel);
            }

            db.delete(BACKUP_INFO_TABLE, selection, sel);
            db.close();
            return true;
        }
    }

    /**
     * Requires an open handle. Returns the id of the first backup row with this path, or 0 when
     * none exists.
     */
    private synchronized int queryExistInfo(String path) {
        String selection = "path=\"" + path + "\"";
        Cursor cursor = db.query(BACKUP_INFO_TABLE, new String[] {
            "id"
        }, "path=?", new String[] {
            path
        }, null, null, null);
        int i = 0;
        try {
            i = cursor.getCount();
            if (i > 0) {
                cursor.moveToFirst();
                int existID = cursor.getInt(0);
                return existID;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return i;
    }

    /**
     * Pages through all backup rows with no filter. The projection has 23 columns, so setDetail
     * also fills upload_type and show_status. Ordering follows the same type/sort rules as the
     * details listings.
     */
    public synchronized ArrayList<Details> queryAllBackUpExistInfo(int start, int limit,
            boolean isUsedByTeam, String sortByType) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> files = new ArrayList<Details>();
        String l = start + "," + limit;
        String orderBy = "type desc";
        if (null != sortByType) {
            orderBy = "type desc" + "," + sortByType;
        }
        if (isUsedByTeam) {
            orderBy = "type desc, sort asc, " + sortByType;
        }
        Cursor cursor = db
                .query(BACKUP_INFO_TABLE,
                        new String[] {
                                "id", "parent_id", "path", "root", "hash", "version", "size",
                                "icon", "type", "is_delete", "mime_type", "thumbnail", "exist",
                                "status", "object_path", "latitude", "longitude", "update_time",
                                "thumb_exists", "sort", "remark", "upload_type", "show_status"
                        }, null, null, null, null, orderBy.toString(), l);
        try {
            if (cursor.getCount() > 0) {
                setDetails(files, cursor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return files;
    }

    /**
     * Same as the unfiltered overload, but the filter is passed raw as the where clause, with no
     * bound arguments. A null filter selects all rows.
     */
    public synchronized ArrayList<Details> queryAllBackUpExistInfo(int start, int limit,
            String filter, boolean isUsedByTeam, String sortByType) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<Details> files = new ArrayList<Details>();
        String l = start + "," + limit;
        String orderBy = "type desc";
        if (null != sortByType) {
            orderBy = "type desc" + "," + sortByType;
        }
        if (isUsedByTeam) {
            orderBy = "type desc, sort asc, " + sortByType;
        }
        Cursor cursor = db.query(BACKUP_INFO_TABLE, new String[] {
                "id", "parent_id", "path", "root", "hash", "version", "size", "icon", "type",
                "is_delete", "mime_type", "thumbnail", "exist", "status", "object_path",
                "latitude", "longitude", "update_time", "thumb_exists", "sort", "remark",
                "upload_type", "show_status"
        }, filter, null, null, null, orderBy, l);
        try {
            if (cursor.getCount() > 0) {
                setDetails(files, cursor, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return files;
    }

    /**
     * Returns the id of the first backup row whose object_path equals the argument, or 0 when none
     * matches. Also returns 0 when reading the cursor throws.
     */
    public synchronized int queryBackUpExistInfo(String obj) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        int i = 0;
        String selection = "object_path=?";
        Cursor cursor = db.query(BACKUP_INFO_TABLE, new String[] {
            "id"
        }, selection, new String[] {
            String.valueOf(obj)
        }, null, null, null);
        try {
            i = cursor.getCount();
            if (i > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return i;
    }

    /**
     * Like the single-argument form, but also requires upload_type to equal type. The int is
     * concatenated into the selection text, while the object path is bound as an argument.
     */
    public synchronized int queryBackUpExistInfo(String obj, int type) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        int i = 0;
        String selection = "object_path=?" + " and upload_type=" + type;
        Cursor cursor = db.query(BACKUP_INFO_TABLE, new String[] {
            "id"
        }, selection, new String[] {
            String.valueOf(obj)
        }, null, null, null);
        try {
            i = cursor.getCount();
            if (i > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return i;
    }
    
    /**
     * Returns the stored meta_value for the key, or null when the key is absent or reading fails.
     */
    public synchronized String getBackupMeta(String key) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String result = null;
        Cursor cursor = db.query(
                BACKUP_META_TABLE,
                new String[] { "meta_value" }, "meta_key = ?",
                new String[] { key }, null, null, null);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return result;
    }

    public synchronized boolean cleanBackupMeta(String key) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        //clean the meta item
        String[] filter = new String[] { key };
        db.delete(BACKUP_META_TABLE, "meta_key = ?", filter);
        //clean the backup info records of the matching upload type
        filter = "album".equals(key) ? new String[] { "1" } : new String[] { "2" };
        db.delete(BACKUP_INFO_TABLE, "upload_type = ?", filter);
        db.close();
        return true;
    }
}
