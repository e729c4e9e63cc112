/*
 * Sets up and tears down a login session. saveLoginStatus takes the login reply, closes the
 * caller's dialog and every open activity, and copies the reply's fields into the IpApplication
 * singleton and two SharedPreferences files. It then sets RegisterPrefs.flagX, starts the config
 * query and uploads the push registration ID. loginIntent undoes the session: it clears flagX,
 * records a logout flag in the same "spName" file, stops the push service and returns the user to
 * LoginActivity.
 */
package com.ixlavik.intelligenceportal.model.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;

import org.json.JSONObject;

public class LoginUtils {

    /**
     * Reloaded from the "spName" key of the same name on each saveLoginStatus call, and set to 1
     * when that key is absent.
     */
    private static int blnRemindPas;

    public static void saveLoginStatus(Context context, Object result) {
        // the caller's loading dialog
        if (context instanceof BaseActivity && ((BaseActivity) context).mPopupDialog != null) {
            ((BaseActivity) context).mPopupDialog.dismiss();
        }
        // 关闭其他所有的Activity
        IpApplication.getInstance().removeALLActivity();
        SharedPreferences setting = context.getSharedPreferences("spName",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        blnRemindPas = setting.getInt("blnRemindPas", 1);
        // result must be a JSONObject, or this cast throws ClassCastException. optString yields ""
        // for any missing key, so absent fields are stored as empty strings rather than failing.
        JSONObject body = (JSONObject) result;
        IpApplication.getInstance()
                .setUserId(body.optString("userId"));
        IpApplication.getInstance().setIsRoleAuth(body.optString("isRoleAuth"));
        editor.putString("username", body.optString("mobile"));
        IpApplication.getInstance()
                .setTelPhone(body.optString("mobile"));
        IpApplication.getInstance().setIdNumber(body.optString("idNumber"));
        editor.commit();


        IpApplication.getInstance().setUserIdStr(IpApplication.getInstance().getUserId_2());
        IpApplication.getInstance().setSessionToken(
                body.optString("sessionToken"));
        IpApplication.getInstance().setSessionRandom(
                body.optString("sessionRandom"));
        IpApplication.getInstance().setSessionLoginName(
                body.optString("loginName"));
        IpApplication.getInstance().setRealNameState(
                body.optString("realNameState"));
        IpApplication.getInstance().setHasLianTong(
                body.optString("hasLianTong"));
        IpApplication.getInstance().setDevelopFlag(
                body.optString("developFlag"));
        IpApplication.getInstance().setCurTokenStatus(
                IpApplication.TokenStatus_NO);
        IpApplication.getInstance().setSPData("verifyToken",
                body.optString("token"));
        IpApplication.getInstance().setSqured(body
                .optString("squred"));
        AppConstants.currentUserId = IpApplication.getInstance()
                .getUserId_2();
        RegisterPrefs.flagX = true;
        IpApplication.MY_NICKNAME = body.optString(
                "userName");
        IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
        IpApplication.getInstance().setSqured(body.optString("squred"));
        // The file name includes the login name, so this must run after setSessionLoginName above.
        // With loginName "abc" it opens "setting_date_abc" and saves the squred value there under
        // "gridpassword".
        SharedPreferences settingDate = context.getSharedPreferences("setting_date_" +
                IpApplication.getInstance().getSessionLoginName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor dateEditor = settingDate.edit();
        dateEditor.putString("gridpassword", IpApplication.getInstance().getSqured());
        dateEditor.commit();

        // Both sync calls run last, after every session field above is in place.
        DataSyncManager.getInstance().queryConfig();

        DataSyncManager.getInstance().uploadChannelId(
                JPushInterface.getRegistrationID(IpApplication
                        .getInstance()));
    }

    public static void loginIntent(BaseActivity activity) {
        RegisterPrefs.flagX = false;
        // finish only schedules the close, so this activity can still launch the login screen
        // below.
        activity.finish();
        // Goes through the application context to the same "spName" file that saveLoginStatus
        // reads, and commits loginout=1 before the login screen starts.
        activity.getApplication().getSharedPreferences("spName", Context.MODE_PRIVATE).edit().putInt("loginout", 1).commit();
        // 停止推送服务
        IpApplication.getInstance().stopXmppService();
        IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
