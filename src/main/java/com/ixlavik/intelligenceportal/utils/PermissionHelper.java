package com.ixlavik.intelligenceportal.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/** Tells the user which permissions were refused and offers the app's settings page. */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static void showDeniedPermissions(Context context, List<String> permissions) {
        showSettingDialog(context, permissions);
    }

    public static void showSettingDialog(final Context context, List<String> permissions) {
        if (context == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        if (permissions != null) {
            for (String p : permissions) {
                if (names.length() > 0) {
                    names.append("\n");
                }
                names.append(p.substring(p.lastIndexOf('.') + 1));
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("权限被拒绝")
                .setMessage("请在设置中允许以下权限：\n" + names)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
