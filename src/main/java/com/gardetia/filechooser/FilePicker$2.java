package com.gardetia.filechooser;

import android.app.Activity;

import com.ixlavik.intelligenceportal.utils.PermissionHelper;

import java.util.List;

final class FilePicker$2 implements com.yanzhenjie.permission.a_2 {
    final Activity val$activity;

    FilePicker$2(final Activity activity) {
        this.val$activity = activity;
    }

    /**
     * Passes the activity and the given list to b_2.a, then to
     * PermissionHelper.showDeniedPermissions.
     */
    @Override
    public final void onAction(final List<String> deniedPermissions) {
        com.yanzhenjie.permission.b_2.a(this.val$activity, deniedPermissions);
        PermissionHelper.showDeniedPermissions(this.val$activity, deniedPermissions);
    }
}
