package cn.velnonia.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.data.infos.ModulesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The work modules of the user's companies (InitUpdate "M" rows). A refresh marks every row
 * stale (updatezero), saves what the server sends (live again) and drops what stayed stale
 * (deletebyzero).
 */
public class WorkModulesDao implements BaseDao {

    private static WorkModulesDao instance;
    private final DBHelper helper;

    private WorkModulesDao(Context context) {
        helper = new DBHelper(context);
    }

    public static synchronized WorkModulesDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new WorkModulesDao(context);
        }
        return instance;
    }

    static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, "workmodules.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists modules (selfId varchar, companyId varchar, modulesGroup varchar,"
                    + " modulesId varchar, deadLine varchar, sort varchar, modulesType varchar, name varchar,"
                    + " modulesIcon varchar, modulesURL varchar, modulesName varchar, remindType varchar,"
                    + " noReadNum varchar, live integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists modules");
            onCreate(db);
        }
    }

    public void updatezero(String selfId) {
        synchronized (_writeLock) {
            helper.getWritableDatabase().execSQL("update modules set live=0 where selfId=?", new Object[]{selfId});
        }
    }

    public void deletebyzero(String selfId) {
        synchronized (_writeLock) {
            helper.getWritableDatabase().delete("modules", "selfId=? and live=0", new String[]{selfId});
        }
    }

    public void saveModuleInfo(ModulesInfo info, String selfId) {
        synchronized (_writeLock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("modules", "selfId=? and companyId=? and modulesId=?",
                    new String[]{selfId, info.getCompanyId(), info.getModulesId()});
            ContentValues v = new ContentValues();
            v.put("selfId", selfId);
            v.put("companyId", info.getCompanyId());
            v.put("modulesGroup", info.getModulesGroup());
            v.put("modulesId", info.getModulesId());
            v.put("deadLine", info.getDeadLine());
            v.put("sort", info.getSort());
            v.put("modulesType", info.getModulesType());
            v.put("name", info.getName());
            v.put("modulesIcon", info.getModulesIcon());
            v.put("modulesURL", info.getModulesURL());
            v.put("modulesName", info.getModulesName());
            v.put("remindType", info.getRemindType());
            v.put("noReadNum", info.getNoReadNum());
            v.put("live", 1);
            db.insert("modules", null, v);
        }
    }

    public List<ModulesInfo> findModuleList(String selfId, String companyId) {
        List<ModulesInfo> list = new ArrayList<>();
        synchronized (_writeLock) {
            Cursor c = helper.getReadableDatabase().rawQuery("select * from modules where selfId=? and companyId=?"
                    + " order by cast(sort as integer)", new String[]{selfId, companyId});
            try {
                while (c.moveToNext()) {
                    ModulesInfo info = new ModulesInfo();
                    info.setCompanyId(c.getString(c.getColumnIndexOrThrow("companyId")));
                    info.setModulesGroup(c.getString(c.getColumnIndexOrThrow("modulesGroup")));
                    info.setModulesId(c.getString(c.getColumnIndexOrThrow("modulesId")));
                    info.setDeadLine(c.getString(c.getColumnIndexOrThrow("deadLine")));
                    info.setSort(c.getString(c.getColumnIndexOrThrow("sort")));
                    info.setModulesType(c.getString(c.getColumnIndexOrThrow("modulesType")));
                    info.setName(c.getString(c.getColumnIndexOrThrow("name")));
                    info.setModulesIcon(c.getString(c.getColumnIndexOrThrow("modulesIcon")));
                    info.setModulesURL(c.getString(c.getColumnIndexOrThrow("modulesURL")));
                    info.setModulesName(c.getString(c.getColumnIndexOrThrow("modulesName")));
                    info.setRemindType(c.getString(c.getColumnIndexOrThrow("remindType")));
                    info.setNoReadNum(c.getString(c.getColumnIndexOrThrow("noReadNum")));
                    list.add(info);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    public void updatenoread(String companyId, String selfId, String modulesId, String noReadNum) {
        synchronized (_writeLock) {
            helper.getWritableDatabase().execSQL("update modules set noReadNum=? where selfId=? and companyId=? and modulesId=?",
                    new Object[]{noReadNum, selfId, companyId, modulesId});
        }
    }
}
