/*
 * Picks the screen to open after login from the stored "isGrid" preference, the caller's flags,
 * the per-user saved gesture password and the application's real-name state. resolveLaunchIntent
 * may first persist a default "isGrid" and then runs an ordered chain of checks where the first
 * match wins. isBlank decides whether a saved gesture password counts as set.
 */
package com.ixlavik.intelligenceportal.utils.gird;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.VerifyTypeActivity;

/**
 * 描述: 登录后跳转目标的路由策略。
 */
public final class GridLaunchRouter {

    /**
     * 计算登录成功后应跳转的目标 Intent。
     *
     * @param context    当前 Activity 的 Context（用于创建 Intent + SharedPreferences）
     * @param bindStatus 为 "2" 时不写入默认的手势开关
     * @param dressLock  是否检查本地保存的手势密码
     * @param isRegister 是否为注册流程
     * @return 跳转目标 Intent
     */
    public static Intent resolveLaunchIntent(Context context, String bindStatus,
                                             boolean dressLock, boolean isRegister) {
        String isGrid = (String) PreferenceUtil.getValue(context, "String", "isGrid");
        // Persisting the default here means later logins also read "1". With bindStatus "2", an
        // unset value is left untouched.
        if (!"2".equals(bindStatus) && PreferenceUtil.isEmpty(isGrid)) {
            PreferenceUtil.putValue(context, "isGrid", "1");
            isGrid = "1";
        }

        final Intent out;
        // Order matters: registration wins over every other flag, and an isGrid other than "1"
        // skips the gesture and real-name checks. Example: bindStatus "1", no stored isGrid, not
        // registering, dressLock true and no saved password gives isGrid "1" and then
        // GridInputActivity.
        if (isRegister) {
            IpApplication.isRegister = true;
            out = new Intent(context, NewMainActivity.class);
            out.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!isGrid.equals("1")) {
            out = new Intent(context, NewMainActivity.class);
        } else if (dressLock) {
            // Gesture passwords are stored per login name, so each account has its own
            // "setting_date_" preference file.
            final SharedPreferences sp = context.getSharedPreferences(
                    "setting_date_" + IpApplication.getInstance().getSessionLoginName(), 0);
            final String mPassWord = sp.getString("gridpassword", "");
            if (isBlank(mPassWord)) {
                out = new Intent(context, GridInputActivity.class);
            } else {
                out = new Intent(context, NewMainActivity.class);
                out.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            if (IpApplication.getInstance().getRealNameState().equals("2")) {
                out = new Intent(context, NewMainActivity.class);
                out.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                out = new Intent(context, VerifyTypeActivity.class);
            }
        }
        return out;
    }

    /**
     * True for null, empty or whitespace-only text such as "  ".
     */
    public static boolean isBlank(String value) {
        return value == null || "".equals(value.trim());
    }
}
