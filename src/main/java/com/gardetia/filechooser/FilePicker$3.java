package com.gardetia.filechooser;

import android.app.Activity;

import java.util.List;

final class FilePicker$3 implements com.yanzhenjie.permission.a_2 {
    final int val$requestCode;
    final Activity val$activity;

    FilePicker$3(final Activity activity, final int requestCode) {
        this.val$activity = activity;
        this.val$requestCode = requestCode;
    }

    /**
     * Opens the file chooser with the captured request code; exceptions are printed and not
     * rethrown.
     */
    @Override
    public final void onAction(final List<String> permissions) {
        try {
            FilePicker.openFileChooser(this.val$activity, val$requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
