package cn.velnonia.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.data.infos.GroupNotice;

/**
 * Group notices as the notice list delivers them: one row per notice and owner.
 */
public class GroupNoticeDao implements BaseDao {

    private static GroupNoticeDao instance;
    private final DBHelper helper;

    private GroupNoticeDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized GroupNoticeDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new GroupNoticeDao(context);
        }
        return instance;
    }

    static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "groupnotice.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists groupnotice (selfId varchar, noticeId varchar, sendPersonName varchar,"
                    + " title varchar, textContent varchar, contentType varchar, othersContent varchar, noticeTime varchar,"
                    + " unreadNum varchar)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists groupnotice");
            onCreate(db);
        }
    }

    public void saveGroupNotice(GroupNotice notice, String selfId) {
        synchronized (_writeLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("groupnotice", "selfId=? and noticeId=?", new String[]{selfId, notice.getNoticeId()});
            ContentValues v = new ContentValues();
            v.put("selfId", selfId);
            v.put("noticeId", notice.getNoticeId());
            v.put("sendPersonName", notice.getSendPersonName());
            v.put("title", notice.getTitle());
            v.put("textContent", notice.getTextContent());
            v.put("contentType", notice.getContentType());
            v.put("othersContent", notice.getOthersContent());
            v.put("noticeTime", notice.getNoticeTime());
            v.put("unreadNum", notice.getUnreadNum());
            db.insert("groupnotice", null, v);
        }
    }
}
