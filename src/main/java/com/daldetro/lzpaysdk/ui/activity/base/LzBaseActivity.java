/*
 * Base activity for the SDK's screens: after the normal onCreate it lays content out behind a
 * transparent status bar with dark status icons. Subclasses get this only if they call
 * super.onCreate; the light-status-bar flag takes effect on Android 6.0 and later.
 */
package com.daldetro.lzpaysdk.ui.activity.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class LzBaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //内容延伸到状态栏下方，状态栏使用深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //设置状态栏颜色为透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

}
