/*
 * Keeps each logged-in user's departments in a local SQLite table, copanys, where rows are looked
 * up by the user ID selfuin plus departId. Every database method takes the shared _writeLock,
 * calls open() for a fresh helper and writable database, works inside a transaction and closes the
 * helper in finally, so no connection outlives a call. Removal is two-phase:
 * updateCompanyRemoveFlag sets Isremove to 1 on all of a user's rows, saveCompanyInfo writes each
 * current department back with Isremove 0, and getRemoveCompany and deleteRemoveCompany then read
 * or drop the rows still at 1.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Department;

import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BaseDao to use its _writeLock; holding it across open, the transaction and close
 * means calls from different threads never interleave on the helper and sqlitedb fields.
 */
public class CompanyListDao implements BaseDao {
    /**
     * Used by open(); when null, the application's context from GpApplication is used instead.
     */
    private Context context = null;

    private CompanyListDao(Context ctx) {
        this.context = ctx;
    }

    /**
     * Clears only the static reference; this object keeps working, and getDBProxy builds a new
     * instance anyway.
     */
    public void destroy() {
        instance = null;
    }

    private static CompanyListDao instance;

    /**
     * Reassigned by every open() and left referring to a closed helper after close(), so these are
     * only usable between the two calls inside one locked method.
     */
    private CompanyDBHelper helper = null;
    private SQLiteDatabase sqlitedb = null;
    private static final String TAG = "Database";

    /**
     * Creates a new instance on every call and stores it in instance, replacing the previous one.
     */
    public static CompanyListDao getDBProxy(Context context) {
        instance = new CompanyListDao(context);
        return instance;
    }

    /**
     * Opens copany.db at the schema version 28 given to super. The copanys table has no key or
     * unique constraint, and every column is text except DepartTime, so keeping one row per
     * selfuin and departId depends on saveCompanyInfo checking before it inserts.
     */
    class CompanyDBHelper extends SQLiteOpenHelper {
        private static final String DBNAME = "copany.db";
        private static final int VERSION = 1;

        public CompanyDBHelper(Context context) {
            super(context, DBNAME, null, 28);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL( " create table if not exists copanys" +
                    " (  selfuin varchar," +
                    " departId varchar, " +
                    "HeadID varchar," +
                    " Name varchar, " +
                    "DepartTime INTEGER, " +
                    " Ismanage varchar," +
                    "Isremove varchar) ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops copanys and recreates it empty, so all stored departments
            // are lost until they are saved again.
            db.execSQL(" drop table copanys ");
            db.execSQL( " create table if not exists copanys" +
                    " (  selfuin varchar," +
                    " departId varchar, " +
                    "HeadID varchar," +
                    " Name varchar, " +
                    "DepartTime INTEGER, " +
                    " Ismanage varchar," +
                    "Isremove varchar) ");
        }
    }

    /**
     * Must run before sqlitedb is touched; getWritableDatabase creates the file or runs onCreate
     * or onUpgrade as needed on first use.
     */
    private void open() {
        Context ctx = this.context == null ? GpApplication.getInstance().context : this.context;
        helper = new CompanyDBHelper(ctx);
        sqlitedb = helper.getWritableDatabase();
    }

    /**
     * Closing the helper closes its database, so callers end the transaction before calling this,
     * never after.
     */
    private void close() {
        helper.close();
    }


    /***
     *   将指定用户的所有部门标记为已移除
     * @param selfuin 个人login用户的ID
     * @return 0 成功，-1失败
     */
    public int updateCompanyRemoveFlag(String selfuin) {
        synchronized (_writeLock) {

            open();
            sqlitedb.beginTransaction();
            try {
                // Flags all of the user's rows at once; only the departments that saveCompanyInfo
                // writes afterwards get Isremove back to 0.
                sqlitedb.execSQL(" update copanys set Isremove = ? where selfuin = ? " ,
                        new Object[]{"1", selfuin});

                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                // The finally block still runs, so the transaction ends unmarked and rolls back,
                // and the helper is closed.
                return -1;
            } finally {
                sqlitedb.endTransaction();
                close();
            }
            return 0;
        }



    }



    public List<String> getRemoveCompany(String selfuin) {
        synchronized (_writeLock) {
            open();
            Cursor cursor = null;
            List<String> list = new ArrayList<>();
            String value = null;

            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery("select * from copanys  where selfuin = ? and Isremove = ?", new String[]{selfuin,"1"});
                // Collects only departId of flagged rows; on an SQLException the error is logged
                // and whatever was read so far is returned, an empty list if nothing.
                while (cursor.moveToNext()) {

                   value = cursor.getString(cursor.getColumnIndex("departId"));

                    list.add(value);

                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error getRemoveCompany " + selfuin, e);
            } finally {

                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();

            }
            return list;

        }
    }




    public void deleteRemoveCompany(String selfuin){

        synchronized (_writeLock) {

            open();
            try {
                sqlitedb.beginTransaction();
                // Drops exactly the rows still at Isremove 1: right after updateCompanyRemoveFlag
                // that is every department of the user, while after the save pass it is only those
                // no longer present.
                sqlitedb.execSQL("delete from copanys  where selfuin = ? and Isremove = ?" ,
                        new Object[]{selfuin, "1"});
                sqlitedb.setTransactionSuccessful();

            } catch (SQLException e) {
                // Failures are only printed; the caller gets no result and the rollback leaves the
                // rows in place.
                e.printStackTrace();
            } finally {
                sqlitedb.endTransaction();
                close();

            }

        }

    }


    /*****
     * 插入或更新一条部门信息
     *
     * @param info 部门实体类
     * @param  selfuin 个人login用户的ID
     * @return  0 成功，-1失败
     */
    public long saveCompanyInfo(Department info , String selfuin) {
        synchronized (_writeLock) {

            open();
            Cursor cursor = null;
            try {
                sqlitedb.beginTransaction();
                // Decides between insert and update by looking for an existing selfuin and
                // departId pair; both branches write Isremove as "0", which takes the department
                // off the removal list.
                cursor = sqlitedb.rawQuery("select * from copanys where selfuin = ? and departId=? " ,
                        new String[]{selfuin,info.getId()});


                if (!cursor.moveToFirst()) {
                    // Ismanage is concatenated with an empty string so it is stored as text, e.g.
                    // 1 becomes "1", which is what the finders compare against.
                    sqlitedb.execSQL(" insert into copanys(selfuin,departId,HeadID,Name,DepartTime,Ismanage,Isremove)  values (?,?,?,?,?,?,?)",
                            new Object[]{selfuin, info.getId(), info.getHeadID(), info.getName(), info.getDepartTime(),info.getIsmanage()+"","0"});

                } else {
                    // selfuin and departId are set to the same values as in the WHERE clause, so
                    // only HeadID, Name, DepartTime, Ismanage and Isremove change; any duplicate
                    // rows with that pair are all updated.
                    sqlitedb.execSQL(" update copanys set selfuin = ?, departId = ?,HeadID=?,Name = ?,DepartTime = ?,Ismanage = ?,Isremove = ? " +
                                    "where selfuin=? and departId=?",
                            new Object[]{selfuin, info.getId(), info.getHeadID(),
                                    info.getName(), info.getDepartTime(), info.getIsmanage()+"","0",selfuin,info.getId()});

                }


                sqlitedb.setTransactionSuccessful();

            } catch (SQLException e) {
                e.printStackTrace();
                return -1;

            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();

            }
            return 0;
        }
    }

    /***
     * 查询指定ID下的部门
     * @param selfuin
     * @return Map<String/ 部门ID, 部门信息对象>
     */
    public Map<String, Department> findCompanyList(String selfuin) {
        synchronized (_writeLock) {

            open();
            Cursor cursor = null;
            Map<String, Department> mapdata = new HashMap<String, Department>();

            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery("select * from copanys where selfuin = ?", new String[]{selfuin});
                // Maps each row to a Department; an Ismanage of "1" becomes 1 and any other text
                // becomes 0.
                while(cursor.moveToNext()){
                    Department info = new Department();
                    info.setId(cursor.getString(cursor.getColumnIndex("departId")));
                    info.setHeadID(cursor.getString(cursor.getColumnIndex("HeadID")));
                    info.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    info.setDepartTime(cursor.getInt(cursor.getColumnIndex("DepartTime")));
                    if (cursor.getString(cursor.getColumnIndex("Ismanage")).equals("1")) {
                        info.setIsmanage(1);
                    } else {
                        info.setIsmanage(0);
                    }
                    // Where rows repeat a departId, the first one read is kept.
                    if (!mapdata.containsKey(info.getId())) {
                        mapdata.put(info.getId(), info);
                    }
                }
                sqlitedb.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + selfuin, e);
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            // An empty map means no rows for this user or a failed query, which is only logged.
            return mapdata;
        }






    }




    /***
     * 查询指定ID下部门ID最小的部门
     * @param selfuin
     * @return 部门信息对象，没有时为null
     */

    public Department findDepartment(String selfuin) {
        synchronized (_writeLock) {

            open();
            Cursor cursor = null;
            Department info = null;

            try {
                sqlitedb.beginTransaction();

                // departId is text, so the order is by characters: "10" comes before "9". limit
                // 0,1 returns at most one row, so the loop runs once or not at all and info stays
                // null for a user with no departments.
                cursor = sqlitedb.rawQuery("select * from copanys where selfuin = ? order by departId asc limit 0,1 ",
                        new String[]{selfuin});

                while(cursor.moveToNext()){
                    info = new Department();
                    info.setId(cursor.getString(cursor.getColumnIndex("departId")));
                    info.setHeadID(cursor.getString(cursor.getColumnIndex("HeadID")));
                    info.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    info.setDepartTime(cursor.getInt(cursor.getColumnIndex("DepartTime")));
                    if (cursor.getString(cursor.getColumnIndex("Ismanage")).equals("1")) {
                        info.setIsmanage(1);
                    } else {
                        info.setIsmanage(0);
                    }
                    sqlitedb.setTransactionSuccessful();

                }

            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + selfuin, e);
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return info;
        }
    }



    public Department findDepartment(String selfuin ,String departId) {
        synchronized (_writeLock) {

            open();
            Cursor cursor = null;
            Department info = null;

            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery("select * from copanys where selfuin = ? and departId = ?",
                        new String[]{selfuin,departId});

                // Several matching rows would each overwrite info, leaving the last one read; null
                // is returned when none match or the query fails.
                while(cursor.moveToNext()){
                    info = new Department();
                    info.setId(cursor.getString(cursor.getColumnIndex("departId")));
                    info.setHeadID(cursor.getString(cursor.getColumnIndex("HeadID")));
                    info.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    info.setDepartTime(cursor.getInt(cursor.getColumnIndex("DepartTime")));
                    if (cursor.getString(cursor.getColumnIndex("Ismanage")).equals("1")) {
                        info.setIsmanage(1);
                    } else {
                        info.setIsmanage(0);
                    }
                    sqlitedb.setTransactionSuccessful();

                }

            } catch (SQLException e) {
                Log.e(TAG, "Error inserting " + selfuin, e);
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                close();
            }
            return info;
        }
    }

    public long updatenoread(String compantid ,String selfuin ,String moduleId  ,String num) {
        synchronized (_writeLock) {
            open();
            sqlitedb.beginTransaction();
            try {
                // Updates the workmodules table, not copanys, which this helper's onCreate does
                // not create; the row is matched on selfuin, modulesId and companyId, and num is
                // written as given.
                sqlitedb.execSQL(" update workmodules set noReadNum = ?  where selfuin = ? and modulesId = ? and companyId = ?" ,
                        new Object[]{num , selfuin , moduleId , compantid});
                sqlitedb.setTransactionSuccessful();

            } catch (Exception e) {
                return -1;

            } finally {
                sqlitedb.endTransaction();
                close();

            }
            return -1;
        }
    }


    public long updatezero(String selfuin) {
        synchronized (_writeLock) {
            open();
            sqlitedb.beginTransaction();
            try {
                // Sets column other3 to "0" on every workmodules row of this user.
                sqlitedb.execSQL(" update workmodules set other3 = ? where selfuin = ? " ,
                        new Object[]{"0", selfuin});
                sqlitedb.setTransactionSuccessful();

            } catch (Exception e) {
                return -1;

            } finally {
                sqlitedb.endTransaction();
                close();

            }
            return -1;
        }
    }

    public void deletebyzero(String selfuin){

        synchronized (_writeLock) {

            open();

            try {
                sqlitedb.beginTransaction();
                // Deletes every row of the user whatever its Isremove value, unlike
                // deleteRemoveCompany.
                sqlitedb.execSQL("delete from copanys  where selfuin = ? "  , new Object[]{selfuin} );

                sqlitedb.setTransactionSuccessful();

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                sqlitedb.endTransaction();
                close();

            }

        }

    }


}
