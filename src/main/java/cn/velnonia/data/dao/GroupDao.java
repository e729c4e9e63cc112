/*
 * Stores chat groups and their members in a local SQLite file with two tables: rtx_group holds
 * group rows and rtx_group_mem holds member rows, and every row written carries the owning
 * account's selfuin. Each data method takes the _writeLock monitor and calls open() to build a
 * fresh helper and writable database. It runs its statements inside a transaction, then in a
 * finally block ends the transaction, closes its cursors and releases the database, so no
 * connection outlives a call. Reads map cursor rows into Group and UserInfo objects, and most of
 * them turn head IDs that start with IMAGE into an empty string. Writes check with a select before
 * inserting or updating, because the tables declare no keys, and most of them return 0 on success
 * and -1 on failure.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no cached rows, only the helper and database handle of the call currently running.
 * _writeLock is not declared here, so it is a constant inherited from the BaseDao interface and is
 * shared by every GroupDao instance. That keeps two proxies from running statements at the same
 * time.
 */
public class GroupDao implements BaseDao {

    /**
     * Context used to build the helper. The constructor leaves it null; the first open() fills it
     * from GpApplication and later calls reuse it.
     */
    private Context context;
    /**
     * Replaced by every open() and closed by close(), so between calls it refers to a helper that
     * has already been released.
     */
    private GroupDBHelper helper;
    /**
     * Writable database of the current call, reassigned by every open(). Methods that copy it into
     * a local do so right after open() while holding _writeLock, so the copy is always the handle
     * of their own call.
     */
    private SQLiteDatabase sqlitedb;
    /**
     * Last proxy returned by getDBProxy. destroy() clears it, and getDBProxy overwrites it on each
     * call.
     */
    private static GroupDao instance;
    private static final String TAG = "Database";

    /**
     * The Context argument is not kept: all three fields start null and are only set inside
     * open().
     */
    private GroupDao(Context context) {
        this.context = null;
        helper = null;
        sqlitedb = null;
    }

    /**
     * Closing the helper also closes the database it opened, so sqlitedb must not be touched again
     * until the next open(). Callers run it last in their finally blocks, after the transaction
     * has ended and the cursors are closed.
     */
    private void close() {
        synchronized (_writeLock) {
            helper.close();
        }

    }

    /**
     * Only drops the static reference. No database is held between calls, so there is nothing else
     * to release.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Creates a new GroupDao on every call rather than reusing instance. Because the lock is the
     * shared interface constant, calls made through different proxies are still serialized.
     */
    public static GroupDao getDBProxy(Context c) {
        instance = new GroupDao(c);
        return instance;
    }

    /**
     * Must run inside _writeLock before sqlitedb is used, and every data method calls it first. A
     * new helper is built each time, so the schema version check happens on every call.
     */
    private void open() {
        synchronized (_writeLock) {
            // Uses the application-wide context held by GpApplication when no context has been
            // stored yet.
            context = context == null ? GpApplication.getInstance().context : context;
            if (context == null)
                context = GpApplication.getInstance().context;
            helper = new GroupDBHelper(context);
            // getWritableDatabase creates the tables through onCreate on first use, and runs
            // onUpgrade when the file's stored version is lower than the one the helper passes.
            sqlitedb = helper.getWritableDatabase();
        }

    }

    //查找临时群
    public List<Group> findGroup1(String selfuin) {
        // Returns only the account's temporary groups, meaning rows whose _temp reads as 1. They
        // are built with the four-field Group constructor, so head ID, type, time and member count
        // stay unset, and an empty list comes back when nothing matches.
        synchronized (_writeLock) {
            List<Group> l = new ArrayList();
            open();
            Cursor cursor = null;
            // If the loop throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the transaction back. The exception still reaches the caller after the
            // cursor and helper are closed.
            sqlitedb.beginTransaction();
            try {
                // _temp is a varchar column, but the temp flag is written as a bound Boolean. That
                // makes 1 the stored form for temporary groups.
                cursor = sqlitedb.rawQuery(" select * from rtx_group where selfuin = ? and  _temp=1", new String[]{selfuin});

                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("_name"));
                    String info = cursor.getString(cursor.getColumnIndex("_info"));
                    String notice = cursor.getString(cursor.getColumnIndex("_notice"));
                    Group g = new Group(id, name, notice, info);
                    l.add(g);

                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }
    }


    /**
     * Finds the name of a group that contains member uin by linking each member row to its
     * rtx_group row through group_id. The WHERE on rtx_group.selfuin drops member rows that have
     * no matching group, and limit 0,1 keeps one row. A member of several groups therefore yields
     * a single name, and an empty string comes back when there is none.
     */
    public String findGroupName(String selfuin, String uin) {
        synchronized (_writeLock) {
            open();
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            String name = "";
            // Only rtx_group has a _name column (the member table uses name), so the unqualified
            // _name resolves to the group's name.
            String sql = " select _name from rtx_group_mem left outer join rtx_group on rtx_group_mem.group_id = rtx_group._id where rtx_group.selfuin = ? and  rtx_group_mem.uin=? limit 0,1";
            try {
                cursor = sqlitedb.rawQuery(sql, new String[]{selfuin, uin});
                while (cursor.moveToNext()) {
                    name = cursor.getString(0);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return name;
        }
    }

    /**
     * The result stays an empty string when no group with this id exists for the account. It can
     * be null when the stored _name is null.
     */
    public String findGpName(String selfuin, String id) { //通过组id查找组名
        synchronized (_writeLock) {
            open();
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            String name = "";
            try {
                cursor = sqlitedb.rawQuery(" select _name from rtx_group where _id = ?" + " and selfuin = ? ", new String[]{id, selfuin});
                // Only the first matching row is read. Duplicate rows for the same id and account
                // would not change the result.
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return name;
        }
    }
    /**
     * Loads every group of the account with the fields a list view needs. Each Group gets
     * setType(10), the temp flag, and g_type and _time copied as strings. The group id and time of
     * each row are also written to the debug log.
     */
    public  List<Group> findGroup0(String selfuin) {
        synchronized (_writeLock) {
            List<Group> l = new ArrayList<>();
            open();
            Cursor cursor = null;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group where selfuin = ?", new String[]{selfuin});

                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("_name"));
                    String info = cursor.getString(cursor.getColumnIndex("_info"));
                    String notice = cursor.getString(cursor.getColumnIndex("_notice"));
                    String headID = cursor.getString(cursor.getColumnIndex("_headID"));
                    // Both a null head ID and one starting with IMAGE become an empty string here,
                    // so this method never returns a null head ID. The other group finders mask
                    // only the IMAGE case and let null through.
                    if (headID == null || headID.startsWith("IMAGE")) {
                        headID = "";
                    }
                    String type = cursor.getString(cursor.getColumnIndex("g_type"));
                    // The temp flag is stored from a bound Boolean, which Android binds as 1 or 0.
                    // Only a value reading as 1 counts as temporary.
                    boolean temp = cursor.getInt(cursor.getColumnIndex("_temp")) == 1 ? true : false;
                    String time = cursor.getString(cursor.getColumnIndex("_time"));
                    Group g = new Group(id, name, notice, info, headID);
                    g.setType(10);
                    g.setTemp(temp);
                    g.setG_type(type);
                    g.setSysTime(time);
                    Log.d(TAG,"group id："+id+",time:"+time);
                    l.add(g);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }
    }

    //判断群表中是否有数据
    public boolean havaData() {
        // Reports whether rtx_group holds at least one row for any account, with no selfuin
        // filter. moveToFirst is true only when the query returned a row, and any exception inside
        // the try yields false.
        synchronized (_writeLock) {
            boolean have = false;
            open();
            Cursor cursor = null;
            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery(" select * from rtx_group", null);
                have = cursor.moveToFirst();
                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                have = false;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return have;
        }
    }

    //保存群，返回0成功 -1失败
    public long saveGroup(Group g, String selfuin) {
        // Saves one group, identified by _id and selfuin: the select decides between insert and
        // update. Both steps run in one transaction under _writeLock, so two saves of the same
        // group cannot both insert. Any exception is logged, leaves the transaction unmarked so it
        // rolls back, and makes the method return -1; otherwise it returns 0.
        synchronized (_writeLock) {
            open();
            Cursor cursor = null;
            int result = 0;

            try {
                sqlitedb.beginTransaction();
                // This existence check is the only thing that prevents duplicate group rows, since
                // rtx_group has no key or unique constraint.
                cursor = sqlitedb.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", new String[]{g.getId(), selfuin});
                if (!cursor.moveToFirst()) {
                    // The eleven values must stay in the order of the column list in the insert
                    // below. The temp flag goes in as a Boolean so later reads can test it with
                    // getInt == 1.
                    Object args[] = new Object[]{selfuin, g.getId(), g.getName(), g.getNotice(), g.getInfo(), Boolean.valueOf(g.isTemp()), g.getSysTime(), g.getG_type(), g.getHeadID(), g.getInviteCode(), g.getMemberNum()};
                    sqlitedb.execSQL(" insert into rtx_group(selfuin, _id, _name, _notice, _info, _temp, _time, g_type,_headID,invitecode,memberNum)  values (?, ?, ?, ?, ?, ?, ?, ?,?,?,?) ", args);

                } else {
                    // Thirteen values: eleven for the SET list, in the order selfuin, _id,
                    // invitecode, _name, _notice, _info, _temp, _time, _headID, memberNum, g_type,
                    // then selfuin and _id again for the WHERE clause. Changing the order in
                    // either the array or the SQL shifts every later column.
                    Object args[] = new Object[]{selfuin, g.getId(), g.getInviteCode(), g.getName(), g.getNotice(), g.getInfo(), Boolean.valueOf(g.isTemp()), g.getSysTime(), g.getHeadID(), g.getMemberNum(), g.getG_type(), selfuin, g.getId()};
                    sqlitedb.execSQL(" update rtx_group set selfuin = ?, _id = ?, invitecode = ?,  _name = ?,  _notice = ? , _info = ?, _temp = ?, _time = ? ,_headID = ?,memberNum = ?,g_type = ? where selfuin = ? and _id = ? ", args);
                }
                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                // Catches any Exception, not only SQLException, so a failing getter on the Group
                // also ends up as -1 here.
                Log.e(TAG, "Error inserting " + selfuin, e);
                result = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return result;
        }
    }

    //更新组信息
    public long updateGroup(Group g, String selfuin) {
        // Updates an existing group only; unlike saveGroup it never inserts, and it does not touch
        // g_type or invitecode. It returns -1 when the group is missing or an exception occurs,
        // and 0 otherwise.
        synchronized (_writeLock) {
            open();
            Cursor cursor = null;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery("select * from rtx_group where _id = ? and selfuin = ? ", new String[]{g.getId(), selfuin});
                if (cursor.moveToFirst()) {
                    sqlitedb.execSQL(" update rtx_group set selfuin = ?, _id = ?,  _name = ?,  _notice = ? , _info = ?, _temp = ?, _time=? ,_headID =?,memberNum = ? where selfuin = ? and _id = ? ", new Object[]{selfuin, g.getId(), g.getName(), g.getNotice(), g.getInfo(), Boolean.valueOf(g.isTemp()), g.getSysTime(), g.getHeadID(), g.getMemberNum(), selfuin, g.getId()});
                } else {
                    // The missing-row path marks the transaction successful and then returns -1.
                    // The finally block still ends the transaction and closes the cursor and
                    // helper before the value reaches the caller. Example: updating a group id
                    // that was never saved for this account returns -1 and writes nothing.
                    sqlitedb.setTransactionSuccessful();
                    return -1;
                }

                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Error updating " + selfuin, e);
                // Returning from the catch leaves the transaction unmarked, so endTransaction in
                // finally discards any partial update.
                return -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return 0;
        }
    }

    //更新群头像
    public void updateGroupheadId(String selfuin, String uin, String headID) {
        // Sets _headID of one group without first checking that the group exists, and zero
        // matching rows is not treated as an error. Exceptions are printed and swallowed, so the
        // caller gets no result.
        synchronized (_writeLock) {
            open();
            // A local copy of the handle opened just above. The finally block closes this database
            // directly instead of going through close().
            SQLiteDatabase sqlitedb = this.sqlitedb;
            try {
                sqlitedb.beginTransaction();
                String sql = "update rtx_group set _headID = ?  where selfuin =? and  _id=?";
                Object[] args = {headID, selfuin, uin};
                sqlitedb.execSQL(sql, args);
                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqlitedb.endTransaction();
                if (sqlitedb != null) {
                    sqlitedb.close();
                }
            }
        }
    }


    //更新组群时间
    public long updateGroupTime(Group g, String selfuin) {
        // Writes only the _time of an existing group. code starts at -1 and becomes 0 only after
        // the update runs, so both a missing row and a logged exception return -1.
        synchronized (_writeLock) {
            long code = -1;
            open();
            Cursor cursor = null;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", new String[]{g.getId(), selfuin});
                if (cursor.moveToFirst()) {
                    // _time is bound from getSysTime and stored in a varchar column. findMaxTime
                    // later parses that stored text as a long.
                    sqlitedb.execSQL(" update rtx_group set _time = ?  where selfuin = ? and _id = ? ", new Object[]{g.getSysTime(), selfuin, g.getId()});
                    code = 0;
                }
                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Error Time updating " + selfuin, e);
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    /**
     * Works like updateGroupTime but also stores the member count. It returns -1 for a missing
     * group or a failure and 0 when the update ran.
     */
    public long updateGroupMemNum(Group g, String selfuin) {
        synchronized (_writeLock) {
            long code = -1;
            open();
            Cursor cursor = null;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", new String[]{g.getId(), selfuin});
                if (cursor.moveToFirst()) {
                    // memberNum and _time are written together, so a member-count change also
                    // moves the group's time.
                    sqlitedb.execSQL(" update rtx_group set memberNum = ?,_time = ?  where selfuin = ? and _id = ? ", new Object[]{g.getMemberNum(), g.getSysTime(), selfuin, g.getId()});
                    code = 0;
                }
                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Error Time updating " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    //删除组会话
    public long delGroup(String selfuin, String id) {
        // Removes a group and its members for the account in one transaction. Members go first,
        // then the group row, and an SQLException in either statement rolls both back. Deleting a
        // group that does not exist still returns 0.
        synchronized (_writeLock) {
            long code = 0;
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            try {
                sqlitedb.beginTransaction();
                sqlitedb.execSQL(" delete from rtx_group_mem where group_id = ? and selfuin = ? ", new String[]{id, selfuin});
                // Logs the group id and account of each delete request, with a tag of its own
                // rather than TAG.
                Log.i("_id: selfuin: ", id + " " + selfuin);
                sqlitedb.execSQL(" delete from rtx_group where _id = ? and selfuin = ? ", new String[]{id, selfuin});
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error deleting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                close();
            }
            return code;
        }
    }

    //删除临时组会话
    public long delTempGroup(String selfuin) {
        // Deletes every temporary group of the account by comparing _temp with a bound true, the
        // same form saveGroup writes. Only rtx_group rows are removed here; the rtx_group_mem rows
        // of those groups stay as they are.
        synchronized (_writeLock) {
            long code = 0;
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            try {
                sqlitedb.beginTransaction();
                sqlitedb.execSQL(" delete from rtx_group where _temp = ? and selfuin = ? ", new Object[]{Boolean.valueOf(true), selfuin});
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error deleting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                close();
            }
            return code;
        }
    }


    //查找组
    public Group findGroup(String selfuin, String id) {
        // Returns the one group that matches id and account, with every stored field, or null when
        // there is none. Unlike findGroup0, a null head ID stays null; only values starting with
        // IMAGE become empty.
        synchronized (_writeLock) {
            open();
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            Group g = null;
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", new String[]{id, selfuin});
                String time;
                if (cursor.moveToFirst()) {
                    // The id parameter is overwritten with the stored value, which equals the
                    // value that was searched for.
                    id = cursor.getString(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("_name"));
                    String info = cursor.getString(cursor.getColumnIndex("_info"));
                    String notice = cursor.getString(cursor.getColumnIndex("_notice"));
                    String headID = cursor.getString(cursor.getColumnIndex("_headID"));
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    boolean temp = cursor.getInt(cursor.getColumnIndex("_temp")) == 1 ? true : false;
                    String type = cursor.getString(cursor.getColumnIndex("g_type"));
                    String inviteCode = cursor.getString(cursor.getColumnIndex("invitecode"));
                    String memNum = cursor.getString(cursor.getColumnIndex("memberNum"));
                    time = cursor.getString(cursor.getColumnIndex("_time"));
                    // Uses the constructor that takes the temp flag and head ID. Type, invite
                    // code, member count and time are set afterwards from the same row.
                    g = new Group(id, name, notice, info, temp, headID);
                    g.setG_type(type);
                    g.setInviteCode(inviteCode);
                    g.setMemberNum(memNum);
                    g.setSysTime(time);
                }
                sqlitedb.setTransactionSuccessful();

            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return g;
        }
    }

    /**
     * Lists all groups of the account with temp flag, masked head ID and member count, but without
     * type, invite code or time. findGroup0 fills type and time as well.
     */
    public List<Group> findGroup(String selfuin) {
        synchronized (_writeLock) {
            List<Group> l = new ArrayList<Group>();
            open();
            Cursor cursor = null;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group where selfuin = ? ", new String[]{selfuin});
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("_name"));
                    String info = cursor.getString(cursor.getColumnIndex("_info"));
                    String notice = cursor.getString(cursor.getColumnIndex("_notice"));
                    String headID = cursor.getString(cursor.getColumnIndex("_headID"));
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    String memberNum = cursor.getString(cursor.getColumnIndex("memberNum"));
                    boolean temp = cursor.getInt(cursor.getColumnIndex("_temp")) == 1 ? true : false;
                    Group g = new Group(id, name, notice, info, temp, headID);
                    g.setMemberNum(memberNum);
                    l.add(g);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }
    }

    //保存群成员
    public long saveGroupMem(Group group, String selfuin, UserInfo ui) {
        // Saves one member, identified by account, group id and member uin. Both paths write null
        // to birthdate, nation, ophone and mail, so a phone stored earlier through the String
        // overload is cleared here. Returns 0, or -1 after a logged SQLException; any other
        // exception is not caught here.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            long code = 0;
            try {
                sqlitedb.beginTransaction();
                // This check is what keeps a member unique within a group, since rtx_group_mem
                // declares no key. It does not check that the group itself exists.
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and uin = ? ", new String[]{selfuin, group.getId(), ui.getId()});
                if (!cursor.moveToFirst()) {
                    // Seventeen values in the insert's column order. The nulls fill birthdate,
                    // nation, ophone and mail, getWorkaddress goes to comName, and getGroupState
                    // goes to state.
                    sqlitedb.execSQL(" insert into rtx_group_mem(selfuin, group_id, uin, name,  mood, headid, sex, birthdate, nation, deptId, ophone,  mphone, mail, online, role,comName ,state)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ", new Object[]{selfuin, group.getId(), ui.getId(), ui.getName(), ui.getMood(), ui.getHeadID(), ui.getSex(), null, null, ui.getDeptId(), null, ui.getMobile(), null, Boolean.valueOf(ui.isOnline()), ui.getRole(), ui.getWorkaddress(), ui.getGroupState()});
                } else {

                    // Fourteen SET values, then selfuin, group id and uin for the WHERE clause,
                    // matching the update below in order.
                    Object args[] = new Object[]{ui.getName(), ui.getMood(), ui.getHeadID(), ui.getSex(), null, null, ui.getDeptId(), null, ui.getMobile(), null, Boolean.valueOf(ui.isOnline()), ui.getRole(), ui.getWorkaddress(), ui.getGroupState(), selfuin, group.getId(), ui.getId()};
                    sqlitedb.execSQL(" update rtx_group_mem set name = ?, mood = ?, headid = ?,  sex = ?, birthdate = ?, nation = ? , deptId = ?, ophone = ?,  mphone = ?, mail = ?, online = ?, role = ? ,comName = ?,state = ? where selfuin = ? and group_id = ? and uin = ? ", args);
                }

                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    /**
     * Saves one member like the Group overload, but first requires the group row to exist for this
     * account. When it does not, nothing is written and 0 is still returned. This overload stores
     * getPhone in ophone instead of null.
     */
    public long saveGroupMem(String group_id, String selfuin, UserInfo ui) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            long code = 0;
            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery(" select * from rtx_group where _id = ? and selfuin = ? ", new String[]{group_id, selfuin});
                if (cursor.moveToFirst()) {
                    // The group cursor is closed before the variable is reused; otherwise finally
                    // would close only the member cursor.
                    cursor.close();
                    cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and uin=? ", new String[]{selfuin, group_id,ui.getId()});
                    if (cursor.moveToFirst()) {
                        // Same column order as the update text: fourteen SET values, then selfuin,
                        // group_id and uin for the WHERE clause.
                        Object args[] = new Object[]{ui.getName(), ui.getMood(), ui.getHeadID(), ui.getSex(), null, null, ui.getDeptId(), ui.getPhone(), ui.getMobile(), null, Boolean.valueOf(ui.isOnline()),ui.getRole(), ui.getWorkaddress(),ui.getGroupState(), selfuin, group_id, ui.getId()};
                        sqlitedb.execSQL(" update rtx_group_mem set name = ?, mood = ?, headid = ?,  sex = ?, birthdate = ?, nation = ? , deptId = ?, ophone = ?,  mphone = ?, mail = ?, online = ?, role = ? , comName = ? , state = ? where selfuin = ? and group_id = ? and uin = ? ", args);

                    } else {
                        Object args[] = new Object[]{selfuin, group_id, ui.getId(), ui.getName(), ui.getMood(), ui.getHeadID(), ui.getSex(), null, null, ui.getDeptId(), ui.getPhone(), ui.getMobile(), null, Boolean.valueOf(ui.isOnline()), ui.getRole(), ui.getWorkaddress(), ui.getGroupState()};

                        sqlitedb.execSQL(" insert into rtx_group_mem(selfuin, group_id, uin, name,  mood, headid, sex, birthdate, nation, deptId, ophone,  mphone, mail, online, role,comName ,state)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?) ", args);
                    }
                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    //更新讨论组成员
    public long updateDiscussionMem(UserInfo ui, String selfuin) {
        // Refreshes a user's profile in every group of the account whose id starts with D. The
        // existence check matches the uin in any group, so the update can run and change zero rows
        // when the user only belongs to other groups. comName and state are not written here.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            long code = 0;
            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem where uin = ? and selfuin = ? ", new String[]{ui.getId(), selfuin});
                if (cursor.moveToFirst()) {
                    // Binds fourteen values: twelve for the SET list, then selfuin and uin. The
                    // group filter is written into the SQL text as a LIKE pattern and is not
                    // bound.
                    sqlitedb.execSQL(" update rtx_group_mem set name = ?, mood = ?, headid = ?,  sex = ?, birthdate = ?, nation = ? , deptId = ?, ophone = ?,  mphone = ?, mail = ?, online = ?, role = ?  where selfuin = ? and uin = ? and group_id like 'D%'", new Object[]{ui.getName(), ui.getMood(), ui.getHeadID(), ui.getSex(), null, null, ui.getDeptId(), ui.getPhone(), ui.getMobile(), null, Boolean.valueOf(ui.isOnline()), ui.getRole(), selfuin, ui.getId()});
                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    //更新群成员
    public long updateGroupMem(String groupID, String selfuin, UserInfo ui) {
        // Updates an existing member of one group with the full profile, including phone, comName
        // and state. A missing member is skipped and the method still returns 0.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            long code = 0;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and uin = ? ", new String[]{selfuin, groupID, ui.getId()});
                if (cursor.moveToFirst()) {
                    sqlitedb.execSQL(" update rtx_group_mem set name = ?, mood = ?, headid = ?,  sex = ?, birthdate = ?, nation = ? , deptId = ?, ophone = ?,  mphone = ?, mail = ?, online = ?, role = ? ,comName = ?,state = ?  where selfuin = ? and group_id = ? and uin = ? ", new Object[]{ui.getName(), ui.getMood(), ui.getHeadID(), ui.getSex(), null, null, ui.getDeptId(), ui.getPhone(), ui.getMobile(), null, Boolean.valueOf(ui.isOnline()), ui.getRole(), ui.getWorkaddress(), ui.getGroupState(), selfuin, groupID, ui.getId()});
                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error updating " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    //更新用户状态
    public long updateGpmsState(String groupID, String selfuin, UserInfo ui) {
        // Changes only the online flag of one member, bound as a Boolean like the other writes. A
        // missing member leaves everything unchanged and still returns 0.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            long code = 0;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and uin = ? ", new String[]{selfuin, groupID, ui.getId()});
                if (cursor.moveToFirst()) {
                    sqlitedb.execSQL(" update rtx_group_mem set online = ?  where selfuin = ? and group_id = ? and uin = ? ", new Object[]{Boolean.valueOf(ui.isOnline()), selfuin, groupID, ui.getId()});
                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error updating " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    //更新群成员名字
    public void updateGpmsNearName(String gpId, String uin, String name) {
        // Renames a member of a group for every account, since the WHERE clause has no selfuin.
        // Errors are only printed. The finally block ends the transaction and closes the database
        // itself rather than going through close().
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = null;
            try {
                db = sqlitedb;
                db.beginTransaction();
                db.execSQL(" update rtx_group_mem set name = ?  where group_id = ? and uin = ? ", new Object[]{name, gpId, uin});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Sets the head ID of a user in every group of the account at once, keyed by selfuin and uin
     * rather than by group. Failures are printed and not reported to the caller.
     */
    public void updateGpmHead(String selfuin, String uin, String headid) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = null;
            try {
                db = sqlitedb;
                db.beginTransaction();
                db.execSQL(" update rtx_group_mem set headid = ? where selfuin = ? and uin = ? ", new Object[]{headid, selfuin, uin});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Changes a member's role in one group across all accounts, because the WHERE clause leaves
     * out selfuin. Failures are printed only.
     */
    public void updateGpmsRole(String gpId, String uin, String role) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase db = null;
            try {
                db = sqlitedb;
                db.beginTransaction();
                db.execSQL(" update rtx_group_mem set role = ?  where group_id = ? and uin = ? ", new Object[]{role, gpId, uin});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    //更新用户状态为下线
    public long delAllGpmsState(String selfuin) {
        // Marks every member row of the account as offline, except rows for the account's own uin.
        // The select only decides whether the update is needed; with no other members nothing runs
        // and 0 is returned.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            long code = 0;
            sqlitedb.beginTransaction();
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and uin != ?", new String[]{selfuin, selfuin});
                if (cursor.moveToFirst()) {
                    // Writes the integer 0 to online, which the finders read back as false because
                    // they test for 1.
                    sqlitedb.execSQL(" update rtx_group_mem set online = ?  where selfuin = ? and uin != ? ", new Object[]{0, selfuin, selfuin});
                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error updating " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return code;
        }
    }

    //删除某一个群的某一个群成员
    public long delGroupMem(String id, String selfuin, String uin) {
        // Deletes one member from one group of the account. It returns 0 whether or not a row
        // matched, and -1 only on SQLException.
        synchronized (_writeLock) {
            long code = 0;
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            try {
                sqlitedb.execSQL(" delete from rtx_group_mem where group_id = ? and selfuin = ? and uin = ? ", new String[]{id, selfuin, uin});
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error deleting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                close();
            }
            return code;
        }
    }

    /**
     * Same as delGroupMem, but the row is removed only when its state is the text 2. Members in
     * any other state are kept.
     */
    public long delGroupMemInvite(String id, String selfuin, String uin) {
        synchronized (_writeLock) {
            long code = 0;
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            try {
                sqlitedb.execSQL(" delete from rtx_group_mem where group_id = ? and selfuin = ? and uin = ? and state = ?", new String[]{id, selfuin, uin,"2"});
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error deleting " + selfuin, e);
                code = -1;
            } finally {
                sqlitedb.endTransaction();
                close();
            }
            return code;
        }
    }

    //查找群的时间
    public String findGroupTime(String id, String selfuin) {
        // Returns the stored _time text of a group, or the string 0 when the group is absent. If
        // several rows matched, the loop keeps the last one read, and a null column gives null.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            String time = "0";
            try {
                cursor = sqlitedb.rawQuery(" select _time from rtx_group where _id = ? and selfuin = ? ", new String[]{id, selfuin});
                String row_time;
                while (cursor.moveToNext()) {
                    row_time = cursor.getString(cursor.getColumnIndex("_time"));
                    time = row_time;

                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return time;
        }
    }

    //查找群最大的时间
    public long findMaxTime(String selfuin) {
        // Returns the largest _time of the account's groups as a long: it sorts descending on the
        // stored column and reads at most one row. When that top row holds an empty string or 0,
        // the loop skips it and 0 is returned without looking at any other row.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            long time = 0;
            try {
                cursor = sqlitedb.rawQuery(" select _time from rtx_group where selfuin = ? order by _time desc limit 0,1", new String[]{selfuin});
                String row_time;
                while (cursor.moveToNext()) {
                    if("".equals(cursor.getString(cursor.getColumnIndex("_time"))) || "0".equals(cursor.getString(cursor.getColumnIndex("_time")))){
                        continue;
                    }
                    row_time = cursor.getString(cursor.getColumnIndex("_time"));
                    // Long.parseLong throws NumberFormatException for null or non-numeric text.
                    // Nothing here catches it, so it propagates after finally has ended the
                    // transaction, closed the cursor and released the helper.
                    time = Long.parseLong(row_time);

                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return time;
        }

    }

    //查找群成员
    public List<UserInfo> findGroupMem(String id, String selfuin) {
        // Maps every member row of one group into a UserInfo. comName becomes workaddress, state
        // becomes the group state, and online is true only when the stored value reads as 1. An
        // empty list means the group has no stored members.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            List<UserInfo> l = new ArrayList<UserInfo>();
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? ", new String[]{selfuin, id});
                String uin;
                String name;
                String mood;
                String sex;
                Boolean online;
                String deptId;
                String mphone;
                String role;
                String ophone;
                String headID;
                String state;
                while (cursor.moveToNext()) {
                    uin = cursor.getString(cursor.getColumnIndex("uin"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mood = cursor.getString(cursor.getColumnIndex("mood"));
                    sex = cursor.getString(cursor.getColumnIndex("sex"));
                    headID = cursor.getString(cursor.getColumnIndex("headid"));
                    // Only IMAGE-prefixed head IDs are masked here; a null column stays null on
                    // the UserInfo.
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
                    deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    mphone = cursor.getString(cursor.getColumnIndex("mphone"));
                    role = cursor.getString(cursor.getColumnIndex("role"));
                    ophone = cursor.getString(cursor.getColumnIndex("ophone"));
                    String comName = cursor.getString(cursor.getColumnIndex("comName"));
                    state = cursor.getString(cursor.getColumnIndex("state"));
                    UserInfo u = new UserInfo();
                    u.setId(uin);
                    u.setName(name);
                    u.setMood(mood);
                    u.setSex(sex);
                    u.setDeptId(deptId);
                    u.setMobile(mphone);
                    u.setOnline(online);
                    u.setRole(role);
                    u.setPhone(ophone);
                    u.setHeadID(headID);
                    u.setWorkaddress(comName);
                    u.setGroupState(state);
                    l.add(u);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }

    }

    //查找群里state不为2且不是自己的成员
    public List<UserInfo> findGroupMemActive(String id, String selfuin) {
        // Uses the same row mapping as findGroupMem, limited to members whose state is not 2 and
        // whose uin differs from the logged-in user's id.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            List<UserInfo> l = new ArrayList<UserInfo>();
            Cursor cursor = null;
            try {
                // The self id is read from GpApplication.selfInfo on every call and appended to
                // the SQL text, while selfuin and the group id are bound as parameters.
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and state != '2'and uin !=" + GpApplication.getInstance().selfInfo.getId(), new String[]{selfuin, id});
                String uin;
                String name;
                String mood;
                String sex;
                Boolean online;
                String deptId;
                String mphone;
                String role;
                String ophone;
                String headID;
                String state;
                while (cursor.moveToNext()) {
                    uin = cursor.getString(cursor.getColumnIndex("uin"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mood = cursor.getString(cursor.getColumnIndex("mood"));
                    sex = cursor.getString(cursor.getColumnIndex("sex"));
                    headID = cursor.getString(cursor.getColumnIndex("headid"));
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
                    deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    mphone = cursor.getString(cursor.getColumnIndex("mphone"));
                    role = cursor.getString(cursor.getColumnIndex("role"));
                    ophone = cursor.getString(cursor.getColumnIndex("ophone"));
                    String comName = cursor.getString(cursor.getColumnIndex("comName"));
                    state = cursor.getString(cursor.getColumnIndex("state"));
                    UserInfo u = new UserInfo();
                    u.setId(uin);
                    u.setName(name);
                    u.setMood(mood);
                    u.setSex(sex);
                    u.setDeptId(deptId);
                    u.setMobile(mphone);
                    u.setOnline(online);
                    u.setRole(role);
                    u.setPhone(ophone);
                    u.setHeadID(headID);
                    u.setWorkaddress(comName);
                    u.setGroupState(state);
                    l.add(u);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }

    }

    //按状态查找群成员
    public List<UserInfo> findGroupMemwithstate(String id, String selfuin, String s) {
        // Uses the same mapping as findGroupMem, keeping only rows whose state equals s as text.
        // For example, s set to 1 returns the same members whose ids findGroupMemId lists.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            List<UserInfo> l = new ArrayList<UserInfo>();
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and state = ?", new String[]{selfuin, id, s});
                String uin;
                String name;
                String mood;
                String sex;
                Boolean online;
                String deptId;
                String mphone;
                String role;
                String ophone;
                String headID;
                String state;
                while (cursor.moveToNext()) {
                    uin = cursor.getString(cursor.getColumnIndex("uin"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mood = cursor.getString(cursor.getColumnIndex("mood"));
                    sex = cursor.getString(cursor.getColumnIndex("sex"));
                    headID = cursor.getString(cursor.getColumnIndex("headid"));
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
                    deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    mphone = cursor.getString(cursor.getColumnIndex("mphone"));
                    role = cursor.getString(cursor.getColumnIndex("role"));
                    ophone = cursor.getString(cursor.getColumnIndex("ophone"));
                    String comName = cursor.getString(cursor.getColumnIndex("comName"));
                    state = cursor.getString(cursor.getColumnIndex("state"));
                    UserInfo u = new UserInfo();
                    u.setId(uin);
                    u.setName(name);
                    u.setMood(mood);
                    u.setSex(sex);
                    u.setDeptId(deptId);
                    u.setMobile(mphone);
                    u.setOnline(online);
                    u.setRole(role);
                    u.setPhone(ophone);
                    u.setHeadID(headID);
                    u.setWorkaddress(comName);
                    u.setGroupState(state);
                    l.add(u);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }


    }

    //查找群成员id
    public List<String> findGroupMemId(String id, String selfuin) {
        // Collects the uin of every member of the group whose state is 1, in the order the query
        // returns them. Members in any other state are left out.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            List<String> lis = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select uin from rtx_group_mem  where selfuin = ? and group_id = ? and state = '1' ", new String[]{selfuin, id});
                while (cursor.moveToNext()) {
                    lis.add(cursor.getString(cursor.getColumnIndex("uin")));
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return lis;
        }

    }

    //查找所有用户
    public List<UserInfo> findAllUser(String selfuin) {
        // Maps all member rows of the account across every group. A user who belongs to two groups
        // appears twice, once for each row.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            List<UserInfo> l = new ArrayList<UserInfo>();
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? ", new String[]{selfuin});
                String uin;
                String name;
                String mood;
                String sex;
                Boolean online;
                String deptId;
                String mphone;
                String role;
                String ophone;
                String headID;
                String cName;
                String state;
                while (cursor.moveToNext()) {
                    uin = cursor.getString(cursor.getColumnIndex("uin"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mood = cursor.getString(cursor.getColumnIndex("mood"));
                    sex = cursor.getString(cursor.getColumnIndex("sex"));
                    headID = cursor.getString(cursor.getColumnIndex("headid"));
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
                    deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    mphone = cursor.getString(cursor.getColumnIndex("mphone"));
                    role = cursor.getString(cursor.getColumnIndex("role"));
                    ophone = cursor.getString(cursor.getColumnIndex("ophone"));
                    cName = cursor.getString(cursor.getColumnIndex("comName"));
                    state = cursor.getString(cursor.getColumnIndex("state"));
                    UserInfo u = new UserInfo();
                    u.setId(uin);
                    u.setName(name);
                    u.setMood(mood);
                    u.setSex(sex);
                    u.setDeptId(deptId);
                    u.setMobile(mphone);
                    u.setOnline(online);
                    u.setRole(role);
                    u.setPhone(ophone);
                    u.setHeadID(headID);
                    u.setWorkaddress(cName);
                    u.setGroupState(state);
                    l.add(u);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return l;
        }

    }

    //按角色查找群成员（如群主）
    public UserInfo findOwner(String group_id, String role) {
        // Returns the first member of the group with the given role, or null. The query has no
        // selfuin filter, so rows saved by any account count. Head IDs are not masked for IMAGE,
        // and comName and state are not read.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            UserInfo userInfo = null;
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where group_id = ? and role = ? ", new String[]{group_id, role});
                if (cursor.moveToFirst()) {
                    String uin = cursor.getString(cursor.getColumnIndex("uin"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String mood = cursor.getString(cursor.getColumnIndex("mood"));
                    String sex = cursor.getString(cursor.getColumnIndex("sex"));
                    String headID = cursor.getString(cursor.getColumnIndex("headid"));
                    Boolean online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
                    String deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    String mphone = cursor.getString(cursor.getColumnIndex("mphone"));
                    String role1 = cursor.getString(cursor.getColumnIndex("role"));
                    String ophone = cursor.getString(cursor.getColumnIndex("ophone"));
                    userInfo = new UserInfo();
                    userInfo.setId(uin);
                    userInfo.setName(name);
                    userInfo.setMood(mood);
                    userInfo.setSex(sex);
                    userInfo.setDeptId(deptId);
                    userInfo.setMobile(mphone);
                    userInfo.setOnline(online);
                    userInfo.setRole(role1);
                    userInfo.setPhone(ophone);
                    // If the String setter throws, the numeric overload is called with 0, so a bad
                    // head ID does not stop the lookup.
                    try {
                        userInfo.setHeadID(headID);
                    }catch (Exception e){
                        userInfo.setHeadID(0);
                    }

                }

                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return userInfo;
        }

    }

    /**
     * Returns one member of one group of the account, or null. An empty or missing role becomes 0
     * and a null head ID becomes an empty string, so neither field is null on the result.
     */
    public UserInfo findGroupMem(String id, String selfuin, String uin) {
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            UserInfo u = null;
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select * from rtx_group_mem  where selfuin = ? and group_id = ? and uin = ? ", new String[]{selfuin, id, uin});
                String uid;
                String name;
                String mood;
                String sex;
                Boolean online;
                String deptId;
                String mphone;
                String role;
                String ophone;
                String headID;
                String wordspace;
                String state;
                if (cursor.moveToFirst()) {
                    uid = cursor.getString(cursor.getColumnIndex("uin"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    mood = cursor.getString(cursor.getColumnIndex("mood"));
                    sex = cursor.getString(cursor.getColumnIndex("sex"));
                    headID = cursor.getString(cursor.getColumnIndex("headid"));
                    if (headID != null && headID.startsWith("IMAGE"))
                        headID = "";
                    online = cursor.getInt(cursor.getColumnIndex("online")) == 1 ? true : false;
                    deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    mphone = cursor.getString(cursor.getColumnIndex("mphone"));
                    role = cursor.getString(cursor.getColumnIndex("role"));
                    ophone = cursor.getString(cursor.getColumnIndex("ophone"));
                    wordspace = cursor.getString(cursor.getColumnIndex("comName"));
                    state = cursor.getString(cursor.getColumnIndex("state"));
                    u = new UserInfo();
                    u.setId(uid);
                    u.setName(name);
                    u.setMood(mood);
                    u.setSex(sex);
                    u.setDeptId(deptId);
                    u.setMobile(mphone);
                    u.setOnline(online);
                    Log.d(TAG, role);
                    // Example: a member row whose role column is empty yields a UserInfo with role
                    // 0, the same as a row that stores 0.
                    if (role == null || role.isEmpty()) {
                        u.setRole("0");
                    } else {
                        u.setRole(role);
                    }
                    u.setPhone(ophone);
                    u.setWorkaddress(wordspace);
                    u.setGroupState(state);
                    if (headID == null) {
                        u.setHeadID("");
                    } else {
                        u.setHeadID(headID);
                    }
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return u;
        }
    }

    //查找某个群头像序列
    public ArrayList<String> findGroupMemHead(String id, String selfuin) {
        // Collects the head IDs of the group's members that start with http, ordered by uin
        // descending. SQLite's LIKE ignores ASCII case, so values that begin with HTTP match too.
        // Members without such an ID are left out, so the list can be shorter than the member
        // list.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            ArrayList<String> sbs = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select headid from rtx_group_mem  where headid like ? and  selfuin = ? and group_id = ? order by uin desc", new String[]{"http%", selfuin, id});
                while (cursor.moveToNext()) {
                    String headid = cursor.getString(cursor.getColumnIndex("headid"));

                    sbs.add(headid);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return sbs;
        }

    }

    //查找某个群状态为1的成员头像序列
    public ArrayList<String> findActMemHead(String id, String selfuin) {
        // Works like findGroupMemHead but only for members whose state is 1.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            ArrayList<String> sbs = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery(" select headid from rtx_group_mem  where headid like ? and  selfuin = ?  and group_id = ? and state = '1' order by uin desc", new String[]{"http%", selfuin, id});
                while (cursor.moveToNext()) {
                    String headid = cursor.getString(cursor.getColumnIndex("headid"));
                    if (headid != null && headid.startsWith("IMAGE")) {
                        headid = "";
                    }
                    sbs.add(headid);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return sbs;
        }

    }

    //关键字搜索-按群名与群成员名称查询群
    public List<Group> findRecordByGroup(String keyword, String selfuin) {
        // Searches the account's groups by keyword in two ways and joins the results with UNION
        // ALL: groups with a member whose name contains the keyword, and groups whose own name
        // contains it. A group that matches both ways appears twice. Each hit becomes a Group
        // whose session name is G followed by the id, plus a comma-separated list of the matching
        // member names.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            List<Group> l = new ArrayList<>();
            Cursor cursor = null;
            Cursor cursor1 = null;

            try {
                // The keyword is wrapped in % on both sides, so any % or _ inside it also acts as
                // a LIKE wildcard. Column positions 0 to 3 are name, head ID, id and type in both
                // halves of the union.
                cursor1 = sqlitedb.rawQuery("select distinct b._name,b._headID,b._id,b.g_type from rtx_group_mem a,rtx_group b where a.name like ? and a.group_id = b._id and b.selfuin = ? group by b._id union all select _name,_headID,_id,g_type from rtx_group where _name like ? and selfuin = ? ",
                        new String[]{"%" + keyword + "%", selfuin, "%" + keyword + "%", selfuin});
                if (cursor1.moveToFirst()) {
                    do {
                        Group group = new Group();
                        group.setId(cursor1.getString(2));
                        group.setSessionName("G" + cursor1.getString(2));
                        group.setHeadID(cursor1.getString(1));
                        if (group.getHeadID() != null && group.getHeadID().startsWith("IMAGE")) {
                            group.setHeadID("");
                        }
                        group.setName(cursor1.getString(0));
                        group.setG_type(cursor1.getString(3));
                        // The previous group's member cursor is closed before a new one is opened,
                        // and the last one is closed in finally.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Fetches the names of this group's members that contain the keyword.
                        // Example: members Ann and Anna with keyword An give Ann,Anna once the
                        // trailing comma is removed. When no member name matches, memlist stays
                        // unset.
                        cursor = sqlitedb.rawQuery("select name from rtx_group_mem  where name like ? and group_id = ?and selfuin = ? ", new String[]{"%" + keyword + "%", cursor1.getString(2), selfuin});
                        if (cursor.moveToFirst()) {
                            StringBuffer sb = new StringBuffer();
                            do {
                                sb.append(cursor.getString(0) + ",");
                            } while (cursor.moveToNext());
                            // The buffer always holds at least one name and comma at this point,
                            // so this check always passes and removes the final comma.
                            if (sb.length() != 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            group.setMemlist(sb.toString());
                        }
                        l.add(group);

                    } while (cursor1.moveToNext());
                }

                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor1 != null) {
                    cursor1.close();
                }
                if (cursor != null) {
                    cursor.close();
                }

                close();
            }
            return l;
        }
    }

    //查找群个人名字
    public String findNickName(String gid, String selfuin, String uin) {
        // Returns the name stored for a member within one group of the account, or null when the
        // member row is absent.
        synchronized (_writeLock) {
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            String name = null;
            Cursor cursor = null;
            String sql = " select name from rtx_group_mem  where selfuin = ? and group_id = ? and uin = ? ";
            try {
                cursor = sqlitedb.rawQuery(sql, new String[]{selfuin, gid, uin});
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return name;
        }
    }

    /**
     * SQLiteOpenHelper for the group.db file. GroupDao builds it directly in open(), while the
     * static getInstance offers one lazily created shared instance. Neither table declares a key,
     * so the uniqueness of groups and members depends on the select-before-insert checks in
     * GroupDao.
     */
    static class GroupDBHelper extends SQLiteOpenHelper {

        private static GroupDBHelper mInstance = null;
        private static final int VERSION = 20;
        private static final String DBNAME = "group.db";

        /**
         * Synchronized on the class so concurrent first calls create only one helper. The first
         * caller's context is the one kept.
         */
        public static synchronized GroupDBHelper getInstance(Context context) {
            if (mInstance == null)
                mInstance = new GroupDBHelper(context);
            return mInstance;
        }

        public GroupDBHelper(Context context) {
            // Version 28 is what SQLiteOpenHelper compares with the version stored in the file.
            // Raising it makes the next open call onUpgrade.
            super(context, DBNAME, null, 28);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column is varchar except seq, so numbers and flags written by GroupDao are
            // stored as text and parsed again on read.
            db.execSQL(" create table if not exists rtx_group (  selfuin varchar, _id varchar, _name varchar,  _info varchar, _notice varchar, _temp varchar, _time varchar, g_type varchar,_headID varchar,seq INTEGER" +
                    " ,invitecode varchar,memberNum varchar) ");
            db.execSQL(" create table if not exists rtx_group_mem (  selfuin varchar, group_id varchar, uin varchar, name varchar,  mood varchar, headid varchar, sex varchar, birthdate varchar,  nation varchar, deptId varchar, ophone varchar, mphone varchar,  mail varchar, online varchar, role varchar,comName varchar,state varchar  ) ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade drops both tables and recreates them empty. No data is migrated, so
            // every stored group and member is lost and has to be saved again.
            if (oldVersion != newVersion) {
                db.execSQL(" DROP TABLE rtx_group ");
                db.execSQL(" DROP TABLE rtx_group_mem ");
                db.execSQL(" create table if not exists rtx_group (  selfuin varchar, _id varchar, _name varchar,  _info varchar, _notice varchar, _temp varchar, _time varchar, g_type varchar,_headID varchar,seq INTEGER" +
                        ",invitecode varchar,memberNum varchar) ");
                db.execSQL(" create table if not exists rtx_group_mem (  selfuin varchar, group_id varchar, uin varchar, name varchar,  mood varchar, headid varchar, sex varchar, birthdate varchar,  nation varchar, deptId varchar, ophone varchar, mphone varchar,  mail varchar, online varchar, role varchar,comName varchar,state varchar ) ");
            }
        }

    }
}
