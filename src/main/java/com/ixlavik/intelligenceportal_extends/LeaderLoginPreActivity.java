package com.ixlavik.intelligenceportal_extends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 启动页(应用入口)：首次运行或新版本进入引导页；否则按保存的登录信息自动登录(37)，
 * 无网络或未开启自动登录时用本地保存的会话或游客身份进入，
 * 再经 GridLaunchRouter 进入首页、手势密码或验证方式页面。
 * 外部带入的 module_id 交给 IpApplication.setAdModuleKey，首页据此打开模块。
 */
public class LeaderLoginPreActivity extends BaseActivity {

    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String moduleId = getIntent().getStringExtra("module_id");
        if (!TextUtils.isEmpty(moduleId)) {
            IpApplication.getInstance().setAdModuleKey(moduleId);
        }
        String savedVersion = getSharedPreferences("first_pref", MODE_PRIVATE).getString("versionCode", "");
        if (TextUtils.isEmpty(savedVersion)) {
            // 首次运行：引导页(清理本地数据后展示)
            startActivity(new Intent(this, LeaderGuideActivity.class));
            finish();
            return;
        }
        String updateFlag = getSharedPreferences("guide", MODE_PRIVATE).getString("IS_UPDATE_FIRST", "");
        if (!savedVersion.equals(IpApplication.versionCode + "") && !"IS_UPDATE_FIRST_1".equals(updateFlag)) {
            // 新版本第一次启动：新功能引导
            startActivity(new Intent(this, LeaderGuideNewActivity.class));
            finish();
            return;
        }
        sp = getSharedPreferences("spName", Context.MODE_PRIVATE);
        String loginName = sp.getString("username", "");
        String password = CipherUtil.decrypt(sp.getString(AppConstants.sessionLoginKey, ""), AppConstants.defaultKey);
        // blnAutoLogin 0: 自动登录已勾选; loginout 1: 上次主动退出
        if (sp.getInt("blnAutoLogin", 1) == 0 && sp.getInt("loginout", 0) == 0
                && !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
            Map<String, String> params = new HashMap<String, String>();
            IpApplication.getInstance().setLoginName(loginName);
            params.put("loginName", loginName);
            params.put("password", password);
            params.put("loginType", "6"); // 保存的密码摘要登录，同 TokenOper 的重新登录
            new RequestSender(this, mHandler, this).sendEncryptedRequest(37, params);
        } else {
            loadLocal();
            new RequestSender(this, mHandler, this).sendEncryptedRequest(544, null);
        }
    }

    @Override
    public void onPostHandle(int what, Object message, boolean fromNet, int flag) {
        super.onPostHandle(what, message, fromNet, flag);
        if (what == 544) {
            if (fromNet) {
                JSONObject version = (JSONObject) message;
                double curVersion = version.optDouble("curVersion");
                IpApplication.serverVersionCode = curVersion;
                if (IpApplication.versionCode < curVersion) {
                    Intent intent = new Intent(this, UpdDialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("remark", version.optString("remark"));
                    intent.putExtra("url", version.optString("downloadpath"));
                    intent.putExtra("upgradeFlag", version.optString("upgradeFlag"));
                    intent.putExtra("versionName", version.optString("versionName"));
                    startActivity(intent);
                }
            }
            finish();
            return;
        }
        if (what != 37) {
            return;
        }
        JSONObject result = fromNet ? (JSONObject) message : null;
        if (result == null) {
            // 无网络应答：本地会话或游客
            loadLocal();
        } else if (result.optInt("resultFlag") == 1) {
            sp.edit().putString("realNameState", result.optString("realNameState")).commit();
            IpApplication.getInstance().setIsRoleAuth(result.optString("isRoleAuth"));
            IpApplication.getInstance().setRealNameState(result.optString("realNameState"));
            IpApplication.getInstance().setHasLianTong(result.optString("hasLianTong"));
            IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_NO);
            NetEncryptUtil.setToken2(result.optString("token"), result.optString("encryptToken"));
            IpApplication.getInstance().setSqured(result.optString("squred"));
            getSharedPreferences("setting_date_" + IpApplication.getInstance().getSessionLoginName(), 0)
                    .edit().putString("gridpassword", IpApplication.getInstance().getSqured()).commit();
            IpApplication.MY_NICKNAME = result.optString("userName");
            IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
            enterHome();
        } else {
            String retMessage = result.optString("retMessage");
            Toast.makeText(this, TextUtils.isEmpty(retMessage) ? "登录失败" : retMessage, Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginActivity.class));
        }
        // 升级检查
        new RequestSender(this, mHandler, this).sendEncryptedRequest(544, null);
    }

    /**
     * 使用本地保存的登录信息(或游客信息)进入
     */
    private void loadLocal() {
        if (!sp.getString("loginName", "").equals("")) {
            IpApplication.getInstance().setSessionToken(sp.getString("sessionToken", ""));
            IpApplication.getInstance().setSessionRandom(sp.getString("sessionRandom", ""));
            IpApplication.getInstance().setSessionLoginName(sp.getString("loginName", ""));
            IpApplication.getInstance().setRealNameState(sp.getString("realNameState", ""));
            IpApplication.MY_NICKNAME = sp.getString("loginName", "");
            IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
        } else {
            IpApplication.getInstance().setSessionToken("YOUR_GUEST_SESSION_TOKEN");
            IpApplication.getInstance().setSessionRandom("YOUR_GUEST_SESSION_RANDOM");
            IpApplication.getInstance().setSessionLoginName("0000");
            IpApplication.getInstance().setRealNameState("2");
            IpApplication.getInstance().setUserId("0000");
        }
        enterHome();
    }

    private void enterHome() {
        Intent intent = GridLaunchRouter.resolveLaunchIntent(getApplicationContext(),
                IpApplication.getInstance().getRealNameState(), false, false);
        RegisterPrefs.flagX = true;
        RegisterPrefs.typeQ = RegisterPrefs.typeR;
        startActivity(intent);
        DataSyncManager.getInstance().reloadAll();
        IpApplication.getInstance().startXmppService();
    }
}
