package com.mivaro.mobile.epa.kits.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.utils.StringUtil;

import java.io.File;

public class EpaKitsFileProvider extends FileProvider {

    /**
     * Appended to the package name to form the default authority, for example "com.example.app"
     * gives "com.example.app.kits.fileprovider". The manifest's provider entry must declare that
     * authority.
     */
    private static final String AUTH_PATH=".kits.fileprovider";

    /**
     * 7.0以上使用FileProvider
     * @param context
     * @param file
     * @return
     */
    public static Uri getUriForFileAdaptAll(Context context,@NonNull File file){
        // A null context is replaced by the application instance. A null result is returned only
        // when both are unavailable on 7.0 and later.
        Context mContext = context;
        Uri uri;
        if (null == mContext) {
            mContext = EpaKitsApplication.getInstance();
        }
        if (null == file) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null == mContext) {
                return null;
            }
            uri = getUriForFileAdaptAll(mContext, mContext.getPackageName() + AUTH_PATH, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 7.0以上适配
     * @param context
     * @param authority 需保持和mainfest中Provider的authorities一致
     * @param file
     * @return
     */
    public static Uri getUriForFileAdaptAll(Context context,String authority,@NonNull File file){
        Context mContext = context;
        Uri uri;
        if (null == mContext) {
            mContext = EpaKitsApplication.getInstance();
        }
        if (null == file) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (null == mContext) {
                return null;
            }
            // A null or empty authority falls back to the default package-based authority.
            uri = getUriForFile(mContext, StringUtil.isEmptyOrNull(authority)?mContext.getPackageName() + AUTH_PATH:authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * intent增加uri及type
     * @param context
     * @param intent
     * @param type  uri type
     * @param file
     */
    public static void setIntentDataAndTypeAdaptAll(Context context,@NonNull Intent intent,@NonNull String type,@NonNull File file,boolean needWrite){
        // Invalid input leaves the intent untouched and returns silently.
        if (null == intent || null == file || StringUtil.isEmptyOrNull(type)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(EpaKitsFileProvider.getUriForFileAdaptAll(context, file), type);
            // Grants the receiving app temporary access to the content Uri. Write access is added
            // only when needWrite is true.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (needWrite) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }

    /**
     * intent增加uri及type 适配,需保持和mainfest中Provider的authorities一致
     * @param context
     * @param intent
     * @param type  uri type
     * @param authority
     * @param file
     */
    public static void setIntentDataAndTypeAdaptAll(Context context,@NonNull Intent intent,@NonNull String type,@NonNull String authority,File file,boolean needWrite){
        // The authority is not checked here, because the Uri overload already substitutes the
        // default when it is empty.
        if (null == intent || null == file || StringUtil.isEmptyOrNull(type)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(EpaKitsFileProvider.getUriForFileAdaptAll(context, authority, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (needWrite) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
