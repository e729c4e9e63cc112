package cn.velnonia.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.data.infos.Department;

/**
 * The departments of the user's organisation: one row per department and owner.
 */
public class DepartmentDao implements BaseDao {

    private static DepartmentDao instance;
    private final DBHelper helper;

    private DepartmentDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized DepartmentDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new DepartmentDao(context);
        }
        return instance;
    }

    static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "department.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists department (selfId varchar, id varchar, name varchar, headID varchar, parentId varchar)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists department");
            onCreate(db);
        }
    }

    public void save(Department info, String selfId) {
        synchronized (_writeLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("department", "selfId=? and id=?", new String[]{selfId, info.getId()});
            ContentValues v = new ContentValues();
            v.put("selfId", selfId);
            v.put("id", info.getId());
            v.put("name", info.getName());
            v.put("headID", info.getHeadID());
            v.put("parentId", info.getParentId());
            db.insert("department", null, v);
        }
    }
}
