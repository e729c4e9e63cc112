/*
 * Turns push message JSON into navigation. buildPushPayload copies chosen fields from a raw
 * message into a normalized object. routeMessage reads such an object and acts by messageType: it
 * opens the main screen and then a web page or module, sends the user to a login screen, or shows
 * the message in PushMsgActivity. For types "3" and "0", isRealNameAllowed runs first. The app's
 * own activity list and the system task list then decide whether the user counts as logged in.
 * Routing ends with a launcher badge refresh unless the audience check returned early or an
 * exception escaped.
 */
package com.ixlavik.intelligenceportal.utils.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.message.PushMsgActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 推送消息路由
 */
public final class PushRouter {
    private static PushRouter instance;
    /** The id of the last push notification posted (JpushReceiver counts it up). */
    public int notifyId;

    public static PushRouter getInstance() {
        if (instance == null) {
            instance = new PushRouter();
        }
        return instance;
    }

    /*
     * <p>
     * 构建推送的json
     * </p>
     */
    public static JSONObject buildPushPayload(String content, String mType) {
        JSONObject pushJson = new JSONObject();
        // If content is not valid JSON the constructor throws and the still-empty pushJson is
        // returned, so callers get an object rather than an exception.
        try {
            JSONObject contentJson = new JSONObject(content);

            pushJson.put("messageType", contentJson.optString(""));
            pushJson.put("title", contentJson.optString(""));
            pushJson.put("createTime", contentJson.optString(""));
            pushJson.put("htmlTitle", contentJson.optString(""));
            pushJson.put("htmlUrl", contentJson.optString(""));
            pushJson.put("moduleId", contentJson.optString(""));
            pushJson.put("tabId", contentJson.optString(""));
            pushJson.put("userId", contentJson.optString(""));
            pushJson.put("msgId", contentJson.optString("msgId"));
            pushJson.put("msgUserType", contentJson.optString(""));
            pushJson.put("msgOpenType", contentJson.optString(""));

            // Any mType other than the empty string replaces the message's own content field.
            if (!"".equals(mType)) {
                pushJson.put("content", mType);
            } else {
                pushJson.put("content", contentJson.optString("content"));
            }
            return pushJson;
        } catch (Exception e) {
            return pushJson;
        }
    }

    /**
     * 根据推送消息类型跳转到对应页面
     */
    public static void routeMessage(Context context, String payload)
            throws Exception {
        // Unlike buildPushPayload, a malformed payload throws here and reaches the caller.
        JSONObject jo = new JSONObject(payload);
        // optString gives "" for a missing key, so a payload without messageType falls through to
        // the PushMsgActivity branch.
        String msgType = jo.optString("messageType");
        String msgTitle = jo.optString("title");
        String msgContent = jo.optString("content");
        String msgModuleId = jo.optString("moduleId");
        String sendTime = jo.optString("sendTime");
        String msgCreateTime = jo.optString("createTime");

        String remindFlag = jo.optString("remindFlag");
        String msgHtmlTitle = jo.optString("htmlTitle");
        String msgHtmlUrl = jo.optString("htmlUrl");
        String tabId = jo.optString("tabId");
        String userId = jo.optString("userId");
        String pushId = jo.optString("msgId");
        String msgUserType = jo.optString("msgUserType");
        String openType = jo.optString("msgOpenType");
        // Type "3" opens a web page built from htmlTitle, htmlUrl and moduleId, or a module when
        // isOpenH5Message accepts openType.
        if ("3".equals(msgType)) {
            // Messages not meant for the current user are dropped silently, before any activity
            // starts or the badge is refreshed.
            if (isRealNameAllowed(msgUserType, userId)) {
            } else {
                return;
            }

            // 上层的Activity
            Object lastTopActivity = null;
            // 栈顶是MainActivity？1：也可能是LoginActivity？false
            boolean isLoggin = false;
            // Scans the app's activity list from the newest entry back and stops at the first live
            // NewMainActivity (logged in) or LoginActivity (not logged in), skipping finishing
            // ones. For example, the list [NewMainActivity, LoginActivity] stops at LoginActivity
            // and leaves isLoggin false. The activity found is later used to start the target.
            LOOP: for (int i = IpApplication.getInstance().getActivityList()
                    .size() - 1; i >= 0; i--) {
                Activity activity = IpApplication.getInstance()
                        .getActivityList().get(i);
                if (activity instanceof NewMainActivity
                        && !activity.isFinishing()) {
                    isLoggin = true;
                    lastTopActivity = activity;
                    break LOOP;
                } else if (activity instanceof LoginActivity
                        && !activity.isFinishing()) {
                    isLoggin = false;
                    lastTopActivity = activity;
                    break LOOP;
                }
            }
            ActivityManager am = (ActivityManager) IpApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The system task list is checked in order and stops at the first task whose top is
            // the login or main screen. Only a main screen changes anything: it sets isLoggin
            // true. It never clears a flag set by the loop above.
            List<ActivityManager.RunningTaskInfo> infos = am
                    .getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < infos.size(); i++) {
                ComponentName componentName = am
                        .getRunningTasks(Integer.MAX_VALUE).get(i).topActivity;
                if (componentName.getClassName().equals(
                        LoginActivity.class.getName())) {
                    break;
                }
                if (componentName.getClassName().equals(
                        NewMainActivity.class.getName())) {
                    isLoggin = true;
                    break;
                }
            }

            // Logged in: bring the main screen forward on the requested tab, then open the target
            // above it.
            if (isLoggin) {
                Intent intent = new Intent(context, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("tabid", tabId);
                context.startActivity(intent);
                // 直接走出去的目标功能
                try {
                    // Failures while opening the target are only printed, so the main screen stays
                    // opened and the badge is still refreshed.
                    if (IpApplication.getInstance().isOpenH5Message(openType)) {
                        final BaseActivity activity = (BaseActivity) lastTopActivity;
                        ModuleNavigator.getInstance();
                        ModuleNavigator.openModuleForMessage(activity, "");
                    } else {
                        final JSONObject jsonObject = new JSONObject(payload);
                        String htmlTitle = jsonObject
                                .optString("htmlTitle");
                        String url = jsonObject
                                .optString("htmlUrl");
                        String pKey = jsonObject
                                .optString("moduleId");
                        final BaseActivity activity = (BaseActivity) lastTopActivity;
                        final Intent intent1 = new Intent(
                                context.getApplicationContext(),
                                MoudleWebActivity.class);
                        intent1.putExtra("title", htmlTitle);
                        intent1.putExtra("url", url);
                        intent1.putExtra("key", pKey);
                        intent1.putExtra("", true);
                        // Without a tracked activity the page starts from the given context, which
                        // needs FLAG_ACTIVITY_NEW_TASK when that context is not an activity.
                        if (activity != null) {
                            activity.startActivity(intent1);
                        } else {
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Not logged in but a live screen was found: bring up LoginActivity and pass
                // LoginActivity.getInstance() to killOtherActivities.
                if (lastTopActivity != null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                    IpApplication
                            .getInstance()
                            .killOtherActivities(LoginActivity.getInstance());
                } else {
                    // No live main or login screen was found in the activity list, so a pre-login
                    // screen starts with the module id. The whole payload is also stored under the
                    // "html_msg" preference key.
                    Intent intent = new Intent(context.getApplicationContext(),
                            LeaderLoginPreActivity.class);
                    // When isOpenH5Message accepts openType, the message's moduleId is not passed
                    // on.
                    if (IpApplication.getInstance().isOpenH5Message(openType)) {
                        intent.putExtra("module_id", "");
                    } else {
                        intent.putExtra("module_id", msgModuleId);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                    PreferenceStore.from(context).put("html_msg", payload);
                }

            }
        } else if ("0".equals(msgType)) {
            if (isRealNameAllowed(msgUserType, userId)) {
            } else {
                return;
            }

            // 上层的Activity
            Object lastTopActivity = null;
            // 栈顶是MainActivity？1：也可能是LoginActivity？false
            boolean isLoggin = false;
            LOOP: for (int i = IpApplication.getInstance().getActivityList()
                    .size() - 1; i >= 0; i--) {
                Activity activity = IpApplication.getInstance()
                        .getActivityList().get(i);
                if (activity instanceof NewMainActivity
                        && !activity.isFinishing()) {
                    isLoggin = true;
                    lastTopActivity = activity;
                    break LOOP;
                } else if (activity instanceof LoginActivity
                        && !activity.isFinishing()) {
                    isLoggin = false;
                    lastTopActivity = activity;
                    break LOOP;
                }
            }
            ActivityManager am = (ActivityManager) IpApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> infos = am
                    .getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < infos.size(); i++) {
                ComponentName componentName = am
                        .getRunningTasks(Integer.MAX_VALUE).get(i).topActivity;
                if (componentName.getClassName().equals(
                        LoginActivity.class.getName())) {
                    break;
                }
                if (componentName.getClassName().equals(
                        NewMainActivity.class.getName())) {
                    isLoggin = true;
                    break;
                }
            }

            // Requiring a tracked activity means that when the task list alone reported the main
            // screen, the pre-login screen opens instead.
            if (isLoggin && lastTopActivity != null) {
                Intent intent = new Intent(context, NewMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("tabid", tabId);
                context.startActivity(intent);
                // 直接走出去的目标功能
                if (IpApplication.getInstance().isOpenH5Message(openType)) {
                    final BaseActivity activity = (BaseActivity) lastTopActivity;
                    ModuleNavigator.getInstance();
                    ModuleNavigator.openModuleForMessage(activity, "");
                } else {
                    final BaseActivity activity = (BaseActivity) lastTopActivity;
                    ModuleNavigator.getInstance();
                    // openModuleForMessage still dispatches a module id missing from the module
                    // table, with verification off.
                    ModuleNavigator.openModuleForMessage(activity, msgModuleId);
                }
            } else {
                if (lastTopActivity != null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                    IpApplication
                            .getInstance()
                            .killOtherActivities(LoginActivity.getInstance());
                } else {
                    Intent intent = new Intent(context.getApplicationContext(),
                            LeaderLoginPreActivity.class);
                    if (IpApplication.getInstance().isOpenH5Message(openType)) {
                        intent.putExtra("module_id", "");
                    } else {
                        intent.putExtra("module_id", msgModuleId);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                }
            }
        } else {
            // Any other type, a missing one included, shows the message text in PushMsgActivity
            // without an audience check.
            Intent intent = new Intent(context.getApplicationContext(),
                    PushMsgActivity.class);
            intent.putExtra("msg_type", msgType);
            intent.putExtra("module_id", msgModuleId);
            intent.putExtra("msg_content", msgContent);
            intent.putExtra("msg_title", msgTitle);
            intent.putExtra("msg_createtime", msgCreateTime);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // 刷新主屏角标
        IpApplication.getInstance().updateBadge();

    }

    /**
     * 跳转公共方法的判断
     *
     * @param msgUserType
     * @param userId
     * @return
     */
    private static boolean isRealNameAllowed(String msgUserType, String userId) {
        // msgUserType "0" needs real-name state "2". Type "1" needs state "0" and a userId equal
        // to the MD5 of getUserId_2(). For example, type "1" with state "2" is rejected before any
        // hashing.
        if ("0".equals(msgUserType)) {// 实名认证用户
            if ("2".equals(IpApplication.getInstance().getRealNameState())) {// 实名认证用户，可以跳转

            } else {// 非实名认证用户，静默处理
                return false;
            }
        } else if ("1".equals(msgUserType)) {// 普通用户
            if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                // The message's userId is compared with the hash of the local id, not with the raw
                // id.
                if (Md5Util.md5(IpApplication.getInstance().getUserId_2()).equals(userId)) {

                } else {
                    return false;
                }
            } else {// 静默处理
                return false;
            }
        } else if ("2".equals(msgUserType)) {// 全体用户

        }
        // Type "2" and any unknown or missing msgUserType reach here as well, so they are allowed.
        return true;
    }
}
