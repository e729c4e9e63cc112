package cn.velnonia.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.data.infos.UserInfo;

import java.util.ArrayList;

/**
 * The notices ("告示") that came with a user's data: one row per user and owner.
 */
public class TzTgDao implements BaseDao {

    private static TzTgDao instance;
    private final DBHelper helper;

    private TzTgDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized TzTgDao getInstance(Context context) {
        if (instance == null) {
            instance = new TzTgDao(context);
        }
        return instance;
    }

    static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "tztg.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists tztg (selfId varchar, id varchar, name varchar, headID varchar, mobile varchar, type varchar)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists tztg");
            onCreate(db);
        }
    }

    public void save(UserInfo info, String selfId) {
        synchronized (_writeLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("tztg", "selfId=? and id=?", new String[]{selfId, info.getId()});
            ContentValues v = new ContentValues();
            v.put("selfId", selfId);
            v.put("id", info.getId());
            v.put("name", info.getName());
            v.put("headID", info.getHeadID());
            v.put("mobile", info.getMobile());
            v.put("type", info.getRole());
            db.insert("tztg", null, v);
        }
    }

    /** The rows of one kind ("0" 团长, "1" 铁杆, "2" 团粉) the user has; null when there are none. */
    public ArrayList<UserInfo> findTzTgList(String selfId, String type) {
        synchronized (_writeLock) {
            ArrayList<UserInfo> list = new ArrayList<UserInfo>();
            Cursor c = helper.getReadableDatabase().rawQuery("select id, name, headID from tztg where selfId=? and type=?",
                    new String[]{selfId, type});
            while (c.moveToNext()) {
                UserInfo u = new UserInfo();
                u.setId(c.getString(0));
                u.setName(c.getString(1));
                u.setHeadID(c.getString(2));
                list.add(u);
            }
            c.close();
            return list.isEmpty() ? null : list;
        }
    }
}
