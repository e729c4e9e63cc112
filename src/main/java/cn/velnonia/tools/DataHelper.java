/*
 * Stores and reads settings as key/value pairs in one SharedPreferences file named by dbName,
 * through a single shared instance. Every method reopens the file with the same mode rule:
 * MODE_MULTI_PROCESS when SDK_INT is above 8, otherwise MODE_PRIVATE. Writers go through an Editor
 * and call commit(), ignoring its boolean result, while readers return the supplied default when
 * the key is absent. getInstance must be called with a Context before any put or get, and the
 * first Context given is the one used from then on.
 */
package cn.velnonia.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class DataHelper {

    /**
     * Name of the preferences file shared by all getters and putters, so a key holds one value
     * across types: a key written with putInt and read with getString throws ClassCastException.
     */
    private final String dbName = "ALIM";
    private Context context;


    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataHelper instance;

    /**
     * 私有构造方法
     *
     * @param context
     */
    @SuppressWarnings("deprecation")
	private DataHelper(Context context) {
        this.context = context;
    }


    public static DataHelper getInstance(Context context) {
        // Later calls ignore their context argument and return the instance built from the first
        // one.
        if (instance == null) {
            instance = new DataHelper(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // SDK 8 and below get MODE_PRIVATE; newer versions request MODE_MULTI_PROCESS, which makes
        // getSharedPreferences check the file on disk for changes made by another process.
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes to disk before returning, so the call blocks the calling thread until
        // the write is done.
        editor.commit();

    }

    public void putInt(String key, int value) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public void putLong(String key, long value) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public long getLong(String key,long defValue){
		int sdkVersion=Build.VERSION.SDK_INT;
		@SuppressWarnings("deprecation")
		SharedPreferences sp=context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);
	}

    public void putList(String key, String value) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // Appends instead of replacing: oldValue defaults to empty, so putList("k","a") followed
        // by putList("k","b") leaves ",a,b" stored, with a leading comma.
        String oldValue = sp.getString(key, "");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, oldValue + "," + value);
        editor.commit();

    }

    public String getString(String key, String defValue) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }


    public void putBoolean(String key, boolean value) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        int sdkVersion = Build.VERSION.SDK_INT;
        @SuppressWarnings("deprecation")
		SharedPreferences sp = context.getSharedPreferences(dbName, sdkVersion > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }
}
