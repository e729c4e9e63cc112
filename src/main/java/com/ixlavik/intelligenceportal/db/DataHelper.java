package com.ixlavik.intelligenceportal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixlavik.intelligenceportal.net.Cache;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * ORMLite helper of "ipOrmlite.db", where the reply cache and the entities the screens keep
 * (homes, fees, cars...) are stored. A table is made the first time its class is asked for.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

    static final String DB_NAME = "ipOrmlite.db";
    private static final int VERSION = 1;

    public DataHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            TableUtils.createTableIfNotExists(source, Cache.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
        onCreate(db, source);
    }

    @Override
    public <D extends com.j256.ormlite.dao.Dao<T, ?>, T> D getDao(Class<T> clazz) throws java.sql.SQLException {
        TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
        return super.getDao(clazz);
    }
}
