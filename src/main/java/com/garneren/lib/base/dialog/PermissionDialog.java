package com.garneren.lib.base.dialog;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.garneren.lib.base.listener.PermissionDialogListener;

/**
 * Description：权限引导dialog
 */
public interface PermissionDialog {
    /**
     * 设置权限dialog的icon
     */
    void setIconRes(@DrawableRes int iconRes);

    /**
     * 设置权限dialog的回调
     */
    void setCallback(@NonNull PermissionDialogListener callback);

    /**
     * 权限dialog的title
     */
    void setTitle(String title);

    /**
     * 权限dialog的提示文字
     */
    void setHint(String hint);

    /**
     * 消除dialog
     */
    void dismiss();

    /**
     * 判断dialog是否已经显示
     */
    boolean isShowing();

    /**
     * 显示dialog
     */
    void show();
}
