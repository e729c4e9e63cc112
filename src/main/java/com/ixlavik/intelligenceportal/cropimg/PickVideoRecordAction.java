/*
 * Grant callback for the camera and audio request. It starts VideoRecordAcitivity for a result
 * with request code 1001, passing the popup's duration limit, video quality 0, tip text and
 * front-camera value, then dismisses the popup.
 */
package com.ixlavik.intelligenceportal.cropimg;

import android.content.Intent;
import android.provider.MediaStore;

import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.activity.pronunciation.videorecord.VideoRecordAcitivity;
import com.yanzhenjie.permission.Action;

import java.util.List;

final class PickVideoRecordAction implements Action {
    final PickVideoPopup popup;

    PickVideoRecordAction(PickVideoPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAction(List<String> permissions) {
        // Makes the same state changes as pickVideo: active becomes false and flagB true before
        // the launch.
        popup.active = false;
        RegisterPrefs.flagB = true;
        Intent intent = new Intent(popup.activity,
                VideoRecordAcitivity.class);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, popup.durationLimit);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        intent.putExtra("tipinfo", popup.tipInfo);
        intent.putExtra("isfront", popup.frontCamera);
        popup.activity.startActivityForResult(intent, 1001);
        popup.dismiss();
    }
}
