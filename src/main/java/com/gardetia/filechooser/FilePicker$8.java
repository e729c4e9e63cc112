package com.gardetia.filechooser;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

final class FilePicker$8 implements com.yanzhenjie.permission.a_2 {
    final int val$requestCode;
    final Activity val$activity;
    final Uri val$uri;

    FilePicker$8(final Activity activity, final Uri uri) {
        this.val$activity = activity;
        this.val$uri = uri;
        // Fixed at 11102 for video capture, so results must be matched against this value, not a
        // caller's.
        this.val$requestCode = 11102;
    }

    @Override
    public final void onAction(final List<String> permissions) {
        try {
            FilePicker.launchVideoCapture(this.val$activity, val$requestCode, this.val$uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
