package com.ixlavik.intelligenceportal.activity.openmodule;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OpenModuleNavigationActivity extends BaseActivity {

    /**
     * Set once at class load from the variant flags, so IpApplication must already exist when this
     * class is first loaded.
     */
    private static String SCHEMA_MYNJMODULE_NAVIGATION;

    static {
        if (IpApplication.getInstance().isGaoChun()) {
            SCHEMA_MYNJMODULE_NAVIGATION = "mygcapp";
        } else if (IpApplication.getInstance().isPuKou()) {
            SCHEMA_MYNJMODULE_NAVIGATION = "mypkapp";
        } else {
            SCHEMA_MYNJMODULE_NAVIGATION = "mynjapp";
        }
    }

    private String scheme = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scheme = getIntent().getScheme();
        //mygcapp://module?key=moduleKey&authkey=authkey&arg=xxxx
        if (SCHEMA_MYNJMODULE_NAVIGATION.equals(scheme)
                && "module".equals(getIntent().getData().getHost())) {
            try {
                // 解析模块ID
                String moduleKey = getIntent().getData().getQueryParameter("key");
                // 解析回调协议校验
                String callBackSchme = getIntent().getData().getQueryParameter("authkey");
                // arg is stored as given, without the per-parameter encoding OpenModuleActivity
                // applies, and it is null when the link has no arg.
                String extraParams = getIntent().getData().getQueryParameter("arg");

                // Same list check as OpenModuleActivity, but against authOpenKey, so the two entry
                // points keep separate allowed lists.
                if (checkSchemeAuthority(callBackSchme)) {
                    // 保存模块参数
                    IpApplication.getInstance().setOpenModuleExtraParams(moduleKey, extraParams);
                    openModule(moduleKey);
                } else {
                    // A missing or unlisted authkey still brings the user into the app, just
                    // without opening a module.
                    openMain();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 解析所有参数
     *
     * @param uri
     * @return
     */
    private String getExtraParams(Uri uri) {
        String extraParams = "";
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        Iterator<String> parameters = queryParameterNames.iterator();
        while (parameters.hasNext()) {
            String paraKey = parameters.next();
            String paraValue = uri.getQueryParameter(paraKey);

            if (paraKey == null || paraKey.equals("") || paraKey.equals("key")
                    || paraKey.equals("callBackSchme")) {
                continue;
            }
            try {
                extraParams = extraParams + paraKey + "="
                        + URLEncoder.encode(String.valueOf(paraValue), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (parameters.hasNext()) {
                extraParams = extraParams + "&";
            }
        }

        return extraParams;
    }

    /**
     * URL协议安全认证
     */
    private boolean checkSchemeAuthority(String s) {
        // Null or empty input, or an empty stored list, gives false; otherwise the value must
        // equal one '|'-separated entry exactly, e.g. stored "appA|appB" accepts "appA" and
        // rejects "appa".
        if (s == null || s.equals("")) {
            return false;
        }

        String localAuthority = PreferenceStore.getInstance(this).getString(
                "authOpenKey");
        if (localAuthority == null || localAuthority.equals(""))
            return false;
        String[] authorityList = localAuthority.split("\\|");
        Boolean hasAuthority = false;
        for (int i = 0; i < authorityList.length; i++) {
            if (s.equals(authorityList[i])) {
                hasAuthority = true;
                break;
            }
        }

        return hasAuthority;
    }

    /**
     * 跳转模块
     *
     * @param moduleKey
     */
    private void openModule(String moduleKey) {
        // Walks the activity list from the newest entry; the first live NewMainActivity or
        // LoginActivity wins, and only a main page sets isMainOpened.
        Activity foregroundActivity = null;
        boolean isMainOpened = false;
        // 从栈顶遍历activities，查找未结束的首页或登录页
        for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
            Activity activity = IpApplication.getInstance().getActivityList().get(i);
            if (activity instanceof NewMainActivity && !activity.isFinishing()) {
                foregroundActivity = activity;
                isMainOpened = true;
                break;
            }

            if (activity instanceof LoginActivity && !activity.isFinishing()) {
                foregroundActivity = activity;
                break;
            }
        }
        ActivityManager am = (ActivityManager) IpApplication
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        // 任务栈顶为首页时也视为首页已打开
        for (int j = 0; j < taskInfo.size(); j++) {
            RunningTaskInfo mRunningActivity = am
                    .getRunningTasks(Integer.MAX_VALUE).get(j);
            ComponentName cn = mRunningActivity.topActivity;
            if (cn.getClassName().equals(LoginActivity.class.getName())) {
                break;
            } else if (cn.getClassName().equals(NewMainActivity.class.getName())) {
                isMainOpened = true;
                break;
            }
        }
        // With the main page open, the navigator opens the module on the found activity; with only
        // the login page live, login is restarted and the module key saved; with neither,
        // LeaderLoginPreActivity starts with module_id.
        if (isMainOpened) {
            ModuleNavigator.getInstance().openModuleForMessage(
                    (BaseActivity) foregroundActivity, moduleKey);
        } else if (foregroundActivity != null) {
            // 重新打开登录页，关闭所有activities
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(loginIntent);
            // Unlike OpenModuleActivity, which keeps LoginActivity.getInstance(), this clears the
            // whole tracked activity list after the login intent is started.
            IpApplication.getInstance().removeALLActivity();
            // 保存点击参数信息
            IpApplication.getInstance().setAdModuleKey(moduleKey);
        } else {
            // 应用未打开，带模块ID进入LeaderLoginPreActivity
            Intent it = new Intent(getApplicationContext(),
                    LeaderLoginPreActivity.class);
            it.putExtra("module_id", moduleKey);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(it);
        }

    }

    /**
     * 直接打开首页
     */
    private void openMain() {
        // An open main page is brought up directly; otherwise the app starts from
        // LeaderLoginPreActivity, and in both cases this activity finishes.
        if (isAppOpened()) {
            //打开首页
            Intent it = new Intent(OpenModuleNavigationActivity.this, NewMainActivity.class);
            startActivity(it);
            finish();
        } else {
            Intent mIntent = new Intent(this, LeaderLoginPreActivity.class);
            startActivity(mIntent);
            finish();
        }
    }

    /**
     * 判断应用是否打开
     *
     * @return
     */
    private boolean isAppOpened() {
        // Runs the same two scans as openModule without keeping the activity found: with the list
        // [Login, Main], where Main is newest, the result is true; with [Main, Login], the first
        // scan stops at Login and only a task topped by the main page can still make it true.
        boolean isMainOpened = false;
        // 从栈顶遍历activities，先遇到未结束的首页则视为已打开
        for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
            Activity activity = IpApplication.getInstance().getActivityList().get(i);
            if (activity instanceof NewMainActivity && !activity.isFinishing()) {
                isMainOpened = true;
                break;
            }

            if (activity instanceof LoginActivity && !activity.isFinishing()) {
                break;
            }
        }

        ActivityManager am = (ActivityManager) IpApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        // 任务栈顶为首页时也视为已打开
        for (int j = 0; j < taskInfo.size(); j++) {
            RunningTaskInfo mRunningActivity = am
                    .getRunningTasks(Integer.MAX_VALUE).get(j);
            ComponentName cn = mRunningActivity.topActivity;
            if (cn.getClassName().equals(LoginActivity.class.getName())) {
                break;
            } else if (cn.getClassName().equals(NewMainActivity.class.getName())) {
                isMainOpened = true;
                break;
            }
        }

        // False means neither scan found a live main page ahead of the login page.
        return isMainOpened;

    }
}
