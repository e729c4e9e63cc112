/*
 * Rationale callback for the gallery storage request. It shows no explanation and calls execute,
 * so the permission request continues at once.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.content.Context;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

final class PickVideoPhotoRationale implements Rationale {
    final PickVideoPopup popup;

    PickVideoPhotoRationale(PickVideoPopup popup) {
        this.popup = popup;
    }

    @Override
    public void showRationale(Context ctx, List<String> data, final RequestExecutor e) {
        e.execute();
    }
}
