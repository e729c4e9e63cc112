package com.gardetia.filechooser;

import android.app.Activity;

import java.util.List;

final class FilePicker$11 implements com.yanzhenjie.permission.a_2 {
    final int val$requestCode;
    final Activity val$activity;
    final String val$type;

    FilePicker$11(final Activity activity, final String type, final int requestCode) {
        this.val$activity = activity;
        this.val$type = type;
        this.val$requestCode = requestCode;
    }

    /**
     * Opens the album with the captured type and request code; anything thrown is printed, not
     * passed back.
     */
    @Override
    public final void onAction(final List<String> permissions) {
        try {
            FilePicker.openAlbum(this.val$activity, this.val$type, val$requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
