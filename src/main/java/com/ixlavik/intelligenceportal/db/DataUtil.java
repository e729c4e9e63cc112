package com.ixlavik.intelligenceportal.db;

import android.content.Context;

import com.ixlavik.intelligenceportal.model.family.HomeEntity;
import com.ixlavik.intelligenceportal.model.my.traffic.CarNum;
import com.ixlavik.intelligenceportal.net.Cache;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/** Hands out the DAOs of the ORMLite database (one DataHelper for the whole app). */
public final class DataUtil {

    private static DataUtil instance;
    private DataHelper helper;

    private DataUtil() {
    }

    public static synchronized DataUtil GetInstance() {
        if (instance == null) {
            instance = new DataUtil();
        }
        return instance;
    }

    public synchronized DataHelper getHelper(Context context) {
        if (helper == null) {
            helper = new DataHelper(context.getApplicationContext());
        }
        return helper;
    }

    public <T> Dao<T, String> getDao(Context context, Class<T> clazz) throws SQLException {
        return getHelper(context).getDao(clazz);
    }

    public Dao<HomeEntity, String> getHomeDao(Context context) throws SQLException {
        return getDao(context, HomeEntity.class);
    }

    public Dao<CarNum, String> getTrafficDao(Context context) throws SQLException {
        return getDao(context, CarNum.class);
    }

    /** Empties the reply cache. */
    public void delCache(Context context) throws SQLException {
        TableUtils.clearTable(getHelper(context).getConnectionSource(), Cache.class);
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
