/*
 * Denial callback attached to both recording options in PickVideoPopup. It reads the popup's
 * activity at call time and passes the denied permissions to AndPermission and PermissionHelper.
 */
package com.ixlavik.intelligenceportal.cropimg;

import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

final class PickVideoAlbumDeniedHandler implements Action {
    final PickVideoPopup popup;

    PickVideoAlbumDeniedHandler(PickVideoPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAction(List<String> permissions) {
        AndPermission.hasAlwaysDeniedPermission(popup.activity, permissions);
        PermissionHelper.showDeniedPermissions(popup.activity, permissions);
    }
}
