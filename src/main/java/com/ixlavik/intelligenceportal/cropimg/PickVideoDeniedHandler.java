/*
 * Denial callback for the gallery options in PickVideoPopup below Android 10. It passes the denied
 * permissions, with the popup's activity, to AndPermission and PermissionHelper.
 */
package com.ixlavik.intelligenceportal.cropimg;

import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

final class PickVideoDeniedHandler implements Action {
    final PickVideoPopup popup;

    PickVideoDeniedHandler(PickVideoPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onAction(List<String> data) {
        AndPermission.hasAlwaysDeniedPermission(popup.activity, data);
        PermissionHelper.showDeniedPermissions(popup.activity, data);
    }
}
