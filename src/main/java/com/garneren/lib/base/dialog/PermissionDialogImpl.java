/*
 * A permission prompt dialog that shows an icon, a title, a hint, a settings button and a close
 * icon. Both buttons forward to the current PermissionDialogListener and pass this dialog, so the
 * listener decides whether to dismiss it. Each setter skips its "no value" input (0, null), so the
 * layout's own content stays in place.
 */
package com.garneren.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garneren.lib.base.R;
import com.garneren.lib.base.listener.PermissionDialogListener;

/**
 * Description：权限dialog实现类
 */
public final class PermissionDialogImpl extends Dialog implements PermissionDialog {
    private ImageView iconView;
    private TextView titleView;
    private TextView hintView;
    private Button settingButton;
    private ImageView closeButton;

    /**
     * Starts as the listener's DEFAULT instance and is never set to null, so a click before
     * setCallback still has a target.
     */
    private PermissionDialogListener callback = PermissionDialogListener.DEFAULT;

    public PermissionDialogImpl(@NonNull Context context) {
        super(context, R.style.common_loading_dialog);
        setContentView(R.layout.base_layout_permission_dialog);
        // Touching outside does not close the prompt, so it closes only through the listener or
        // the back key.
        setCanceledOnTouchOutside(false);
        iconView = (ImageView) findViewById(R.id.base_per_icon);
        titleView = (TextView) findViewById(R.id.tv_per_title);
        hintView = (TextView) findViewById(R.id.tv_per_hint);
        settingButton = (Button) findViewById(R.id.btn_setting);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // Both handlers read the callback field when clicked, so a listener set after construction
        // still receives the clicks.
        settingButton.setOnClickListener(v -> onSettingClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View v) {
        this.callback.onClose(this);
    }

    private void onSettingClick(View v) {
        this.callback.onSetting(this);
    }

    @Override
    public final void setIconRes(@DrawableRes int iconRes) {
        // A resource id of 0 means no resource, so the icon from the layout is kept.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
    }

    @Override
    public final void setCallback(@NonNull PermissionDialogListener callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }

    @Override
    public final void setTitle(String title) {
        // A null title leaves the current text; an empty string clears it.
        if (title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public final void setHint(String hint) {
        if (hint != null) {
            hintView.setText(hint);
        }
    }
}
