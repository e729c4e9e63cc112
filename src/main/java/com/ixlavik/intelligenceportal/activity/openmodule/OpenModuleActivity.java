/*
 * Handles a deep link whose scheme depends on the app variant, and opens the requested module when
 * the caller is on an allowed list. onCreate reads the key and callBackSchme query values and
 * checks callBackSchme against the '|'-separated list stored under authLoginKey. It then stores
 * the remaining query as encoded extras for that module key and routes through openModule. The
 * activity finishes itself at the end of onCreate, so it never shows a screen of its own.
 */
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

public class OpenModuleActivity extends BaseActivity {

    /**
     * Set once at class load from the variant flags on the application instance, so IpApplication
     * must already exist when this class is first used.
     */
    private static String SCHEMA_MYNJMODULE;

    static {
        if (IpApplication.getInstance().isGaoChun()) {
            SCHEMA_MYNJMODULE = "mygcModule";
        } else if (IpApplication.getInstance().isPuKou()) {
            SCHEMA_MYNJMODULE = "mypkModule";
        } else {
            SCHEMA_MYNJMODULE = "mynjModule";
        }
    }

    private String scheme = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();

        // Any other scheme goes straight to finish; errors while parsing are logged and also end
        // in finish.
        if (SCHEMA_MYNJMODULE.equals(scheme)) {
            try {
                // 解析模块ID
                String moduleKey = getIntent().getData().getQueryParameter("key");
                // 解析回调协议校验
                String callBackSchme = getIntent().getData().getQueryParameter("callBackSchme");

                // An unlisted caller gets no navigation at all.
                if (checkSchemeAuthority(callBackSchme)) {
                    // 解析所有参数--拼接成字符串 key1=&key2=..
                    String extraParams = getExtraParams(getIntent().getData());
                    // 保存模块参数
                    IpApplication.getInstance().setOpenModuleExtraParams(moduleKey,
                            extraParams);
                    openModule(moduleKey);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    /**
     * 解析所有参数
     *
     * @param uri
     * @return
     */
    private String getExtraParams(Uri uri) {
        // Joins each query parameter except key and callBackSchme as name=value with the value
        // URL-encoded in UTF-8, e.g. ?key=a&callBackSchme=b&id=5&name=li li yields
        // id=5&name=li+li.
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
        // A null or empty callBackSchme is rejected, and so is an empty stored list.
        if (s == null || s.equals("")) {
            return false;
        }

        String localAuthority = PreferenceStore.getInstance(this).getString(
                "authLoginKey");
        if (localAuthority == null || localAuthority.equals(""))
            return false;
        // The pipe is escaped because split takes a regex; matching is exact and case-sensitive,
        // so with "appA|appB" stored, "appB" passes and "app" fails.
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
        // Walks the app's activity list from the newest entry; the first live NewMainActivity or
        // LoginActivity decides, and only a main page sets isMainOpened.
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
        // Three routes: with the main page open, the module navigator opens the module on the
        // found activity; with only the login page, login is brought up, the other activities are
        // closed and the module key is kept for after login; otherwise LeaderLoginPreActivity
        // starts with module_id.
        if (isMainOpened) {
            ModuleNavigator.getInstance().openModuleForMessage(
                    (BaseActivity) foregroundActivity, moduleKey);
        } else if (foregroundActivity != null) {
            // 重新打开登录页，关闭其他activities
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(loginIntent);
            IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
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
}
