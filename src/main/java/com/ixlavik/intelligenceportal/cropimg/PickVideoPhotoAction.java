/*
 * Grant callback for the gallery storage request; once storage is allowed, it opens the video
 * picker through the popup's pickVideo.
 */
package com.ixlavik.intelligenceportal.cropimg;

import com.yanzhenjie.permission.Action;

import java.util.List;

final class PickVideoPhotoAction implements Action {
    final PickVideoPopup popup;

    PickVideoPhotoAction(PickVideoPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAction(List<String> permissions) {
        popup.pickVideo(popup.activity);
    }
}
