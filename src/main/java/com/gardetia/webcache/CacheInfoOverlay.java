/*
 * Keeps one process-wide floating text panel that shows disk cache info above other apps.
 * getOrCreateInstance makes the single instance and calls initView. initView stores the context
 * and stops there unless enabled is set; otherwise it checks the overlay permission, builds a
 * RelativeLayout holding a right-aligned TextView, and adds it through WindowManager.
 * setEnabled(false) calls destroy, which removes that layout; enabling does not build the panel by
 * itself.
 */
package com.gardetia.webcache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;

public class CacheInfoOverlay {
    /**
     * Starts false, so the initView run by the first getOrCreateInstance call returns right after
     * saving the context.
     */
    boolean enabled = false;

    // single
    //-----------------------------------------------------------------------------------------------
    private static CacheInfoOverlay instance;

    /**
     * Only the first call creates the instance and runs initView; later calls return it without
     * using the new context.
     */
    public static CacheInfoOverlay getOrCreateInstance(Context context) {
        if (instance == null) {
            instance = new CacheInfoOverlay();
            instance.initView(context);
        }
        return instance;
    }

    /**
     * Returns null until getOrCreateInstance has run.
     */
    public static CacheInfoOverlay getInstance() {
        return instance;
    }

    private boolean inited = false;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            destroy();
        }
    }

    /**
     * Limits the permission settings screen and its toast to one launch per instance, even across
     * repeated denied checks.
     */
    private boolean permissionRequested = false;

    final boolean canDrawOverlay(Context context) {
        // Overlay permission is granted at runtime only from API 23, so older versions are treated
        // as allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean result = Settings.canDrawOverlays(context);
            if (result) {
                return true;
            } else {
                if (!permissionRequested) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The flag is needed because the stored context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Toast.makeText(context, "需要取得权限以使用悬浮窗", Toast.LENGTH_SHORT).show();
                    context.startActivity(intent);
                    permissionRequested = true;
                }
                return false;
            }
        }
        return true;
    }

    final void initView(Context context) {
        this.context = context;
        if (!enabled) {
            return;
        }
        try {
            boolean canDrawOverlay = canDrawOverlay(context);
            if (!canDrawOverlay) {
                return;
            }
            WebCacheLog.logDebug(CacheInfoOverlay.class.getSimpleName(), "initView" + layout);
            // An earlier panel is removed first, so a repeated initView does not stack two
            // windows.
            if (layout != null) {
                destroy();
            }
            layout = new RelativeLayout(context);
            infoView = new TextView(context);
            infoView.setBackgroundColor(Color.parseColor("#aaffffff"));
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            infoView.setText("disk cache info \n inited \n");
            infoView.setPadding(20, 20, 20, 20);
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    WebCacheLog.logDebug(CacheInfoOverlay.class.getSimpleName(), "displayClicked");
                    Toast.makeText(CacheInfoOverlay.this.context, "displayClicked", Toast.LENGTH_SHORT).show();
                }
            });
            layout.addView(infoView, infoParams);
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = 1;
            layoutParams.flags = 56;
            layoutParams.width = -1;
            layoutParams.height = -1;
            // API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
            // older versions use TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= 26) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            windowManager.addView(layout, layoutParams);
            inited = true;
        } catch (Exception e) {
            WebCacheLog.logError(CacheInfoOverlay.class.getSimpleName(), "initView", e);
            e.printStackTrace();
        }
    }

    private void destroy() {
        // Checking both fields lets destroy run before initView or twice in a row, and clearing
        // layout makes the next call skip removal.
        if (windowManager != null && layout != null) {
            windowManager.removeView(layout);
            layout = null;
        }
        WebCacheLog.logDebug(CacheInfoOverlay.class.getSimpleName(), "destroy");
    }

    WindowManager windowManager;
    TextView infoView;
    RelativeLayout layout;
    WindowManager.LayoutParams layoutParams;

    Context context;

}
