package com.gardetia.filechooser;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

// capturePhoto
final class FilePicker$5 implements com.yanzhenjie.permission.a_2 {
    final int val$requestCode;
    final Activity val$activity;
    final Uri val$uri;

    FilePicker$5(final Activity activity, final Uri uri) {
        this.val$activity = activity;
        this.val$uri = uri;
        // Fixed at 11101 for image capture, so results must be matched against this value, not one
        // chosen by a caller.
        this.val$requestCode = 11101;
    }

    @Override
    public final void onAction(final List<String> permissions) {
        try {
            FilePicker.launchImageCapture(this.val$activity, val$requestCode, this.val$uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
