/*
 * Base activity for plugin pages that handles title and log messages from its handler, ties the
 * page to the shared LoginManager, and runs a login that needs the phone-state permission.
 * onCreate registers a logout listener on the LoginManager singleton that finishes this page, and
 * onDestroy removes it only if it is still this page's. requestLogin queues a callback on
 * LoginManager and calls checkPermissionAndLogin. On Android 6.0+ that asks for the permission
 * first and runs again from onRequestPermissionsResult after a grant. startLogin then shows a
 * progress dialog and calls LoginManager.login when the app reports a logged-in user.
 */
package com.mivaro.epafusion.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;

import com.mivaro.epafusion.AppActions;
import com.mivaro.epafusion.AppGlobals;
import com.mivaro.epafusion.cookie.ActivityUtil;
import com.mivaro.epafusion.cookie.LogBuffer;
import com.mivaro.epafusion.cookie.RiskInfoHelper;
import com.mivaro.epafusion.cookie.RiskInfoUtil;
import com.mivaro.epafusion.login.LoginManager;
import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;

public abstract class EPAPluginBaseActivity extends EPAPluginRootActivity {
    protected final String phonePermission = "android.permission.READ_PHONE_STATE";
    protected final int permissionRequestCode = 1;
    public String pageTitle = null;

    /**
     * Receives every text sent with message code 9998; its tag follows the page title set through
     * code 9999.
     */
    public LogBuffer logger = new LogBuffer();

    /**
     * Kept so onDestroy can tell whether the singleton still holds this page's listener.
     */
    private LoginManager.LogoutListener ownLogoutListener;

    @Override
    public void dispatchMessage(Message msg) {
        // Codes 9998 and 9999 turn obj into a String before use; every message, handled or not, is
        // then passed on to the parent.
        switch (msg.what) {
            case 9998:
                appendLog(msg.obj.toString());
                break;
            case 9999:
                setPageTitle(msg.obj.toString());
                break;
        }
        super.dispatchMessage(msg);
    }

    public void setPageTitle(String title) {
        pageTitle = title;
        logger.setTag(title);
    }

    public void appendLog(String log) {
        logger.addLog(log);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The singleton has one listener slot, so the page created last replaces any earlier
        // page's listener.
        LoginManager.getInstance().logoutListener = ownLogoutListener = new LoginManager.LogoutListener() {
            @Override
            public void onLogout() {
                // Skips finish when hostActivity is null or already finishing.
                if (ActivityUtil.isActivityFinished(hostActivity)) {
                    return;
                }
                finish();
            }
        };

        // Both kits get the application context taken from hostActivity.
        NetKitApplication.getInstance().setmContext(hostActivity.getApplication());
        EpaKitsApplication.setmContext(hostActivity.getApplication());
        RiskInfoHelper.refreshRiskTokenIfExpired();
    }

    public void checkPermissionAndLogin() {
        // 执行单点登陆
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否有授权过READ_PHONE_STATE这个权限
            int permission = checkSelfPermission(phonePermission);
            // When the permission is missing, login waits for onRequestPermissionsResult, which
            // calls this method again after a grant. A denial leaves login unstarted and the
            // callbacks queued by requestLogin unanswered.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没授权，执行申请权限
                requestPermissions(new String[]{phonePermission}, permissionRequestCode);
                return;
            }
            startLogin();
        } else {
            // 低于Android 6.0，不需要动态申请权限
            startLogin();
        }
    }

    /**
     * loginInProgress is set before login is called, so a second call before the result shows no
     * second dialog. LoginManager clears the flag in notifyListeners or on result 3.
     */
    private void startLogin() {
        LoginManager.loggedIn = false;
        if (RiskInfoUtil.isLoggedIn()) {
            if (!LoginManager.loginInProgress && !LoginManager.loggedIn) {
                LoginManager.loginInProgress = true;
                ProgressViewDialog.getInstance().showProgressDialog(hostActivity);
                LoginManager.getInstance().login(hostActivity);
            }
        } else {
            AppGlobals.getAppActions().registerListener(new AppActions.AppActionListener() {
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one back-stack entry, popBackStack(null, 0) pops only the top entry. With
        // one or none the page finishes, so back never pops the first fragment.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack(null, 0);
        } else {
            finish();
        }
    }

    public void requestLogin(LoginManager.LoginResultListener callback) {
        // When already logged in, the callback is answered at once with no queuing and no login.
        // Otherwise it waits in LoginManager's pending list; addListener drops it if a
        // notification is running.
        if (LoginManager.loggedIn) {
            callback.onResult(true);
            return;
        }
        LoginManager.getInstance().addListener(callback);
        checkPermissionAndLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 如果没有用户处理授权提示的结果，不需要检查这些内容
        if (grantResults.length <= 0) {
            return;
        }
        // 参数判断是否是本次请求授权的处理结果，grantResults[0]判断用户是否授权用了该权限
        if (requestCode == permissionRequestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //保存Fragment不让恢复
        if (outState != null) {
            // The flag is written into the bundle before super saves the rest of the state.
            outState.putBoolean("UnRestoreFragmentsState", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //release the listener
        if (LoginManager.getInstance().logoutListener == ownLogoutListener) {
            LoginManager.getInstance().logoutListener = null;
        }
    }


}
