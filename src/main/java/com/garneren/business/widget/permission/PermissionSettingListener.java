/*
 * Handles confirmation in a PermissionDialogFragment by opening a screen where this app's
 * permissions can be changed, then dismissing the dialog. It first tries the launch intent of a
 * fixed package name. If that package is not installed, it falls back to the system's per-app
 * settings screen.
 */
package com.garneren.business.widget.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.garneren.business.widget.dialog.OnConfirmListener;
import com.garneren.business.widget.dialog.common.PermissionDialogFragment;

// 跳转权限开启界面
final class PermissionSettingListener extends OnConfirmListener {
    final FragmentActivity activity;

    PermissionSettingListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm(DialogFragment dialog) {
        // The cast throws ClassCastException if any other DialogFragment is passed in.
        PermissionDialogFragment permissionDialog = (PermissionDialogFragment) dialog;
        Context context = activity;
        // getLaunchIntentForPackage returns null when the named package is not installed, which
        // selects the fallback below.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.meizu.safe");
        if (intent == null) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 9, the app-details settings action takes a package: URI built from this
            // app's name. Older versions open the legacy InstalledAppDetails activity and pass the
            // package name as an extra.
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (android.os.Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
        }
        context.startActivity(intent);
        // Dismissed only after startActivity returns, so a failed start leaves the dialog open.
        permissionDialog.dismiss();
    }
}
