package com.galnovik.android.melridex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Hands a local file to another app: opens it, installs an APK, or finds the office app.
 */
public class CallOtherOpeanFile {

    private static final String[] WPS_PACKAGES = {"cn.wps.moffice_eng", "cn.wps.moffice"};

    public String getMimeType(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name));
        String mime = ext == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return mime == null ? "*/*" : mime;
    }

    private Intent viewIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
        return intent;
    }

    /** True when some installed app views files of this name's type. */
    public boolean canOpenFile(Context context, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///" + Uri.encode(name)), getMimeType(name));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public boolean openFile(Context context, File file) {
        try {
            context.startActivity(viewIntent(file));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens an office file in the installed office app, else in any viewer. */
    public boolean openByWps(Context context, File file) {
        Intent intent = viewIntent(file);
        String wps = getWpsPackage(context);
        if (wps != null) {
            intent.setPackage(wps);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MLog.e(getClass().getSimpleName(), e);
        }
    }

    /** The installed office app's package, or null. */
    public String getWpsPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String p : WPS_PACKAGES) {
            try {
                pm.getPackageInfo(p, 0);
                return p;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return null;
    }
}
