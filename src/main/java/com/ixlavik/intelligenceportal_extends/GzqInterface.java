/*
 * Passes the host app's lifecycle and main-activity events to the GpApplication singleton module.
 * The module is started by gzqApplicationOnCreate with the host IpApplication, the main activity
 * class name and a "1" or "0" flag taken from isGaoChun. Module login and logout happen only when
 * the host's real-name state is "0". Unread counts reported by the module are written back into
 * the host's tab badges on the UI thread.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.data.var.UnReadNum;
import cn.velnonia.scroll.content.Conversation;
import cn.velnonia.workgroup.GroupCircleActivity;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;


public class GzqInterface {


    public static void gzqApplicationOnLowMemory(){
        GpApplication.getInstance().onLowMemory();
    }

    public static void gzqApplicationOnTrimMemory(int level){
        GpApplication.getInstance().onTrimMemory(level);
    }

    public static void gzqApplicationOnTerminate(){
        GpApplication.getInstance().onTerminate();
    }


    public static void gzqApplicationOnCreate(){
        String isGX = "0";
        if(IpApplication.getInstance().isGaoChun()){
            isGX ="1";
        }
        GpApplication.getInstance().onCreate(IpApplication.getInstance(),NewMainActivity.class.getName(),isGX);
    }

    /**
     * Logs into the module first, then registers a listener that copies each new unread count into
     * the host under the key cs_gzq and refreshes the tab badge.
     */
    public static void gzqMainActivityOnCreate(){
        gzqMainActivityAfterLogin();
        UnReadNum.getInstance().setBroadListener(new BroadListener() {
            @Override
            public void onSuccess() {
                // Captured as final so the runnable posted below uses the count read in this
                // callback.
                final int num = UnReadNum.getInstance().getVar();
                Runnable runnable_1 = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IpApplication.getInstance().setUnreadCount("cs_gzq", ""+num);
                            IpApplication.getInstance().updateTabUnreadCount();
                            new StringBuilder("--UnReadNum-run---").append(num);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                try {
                    // Badge updates touch views, so they are posted to NewMainActivity's UI
                    // thread; if that call fails, the exception is caught and this update is
                    // dropped.
                    NewMainActivity.getInstance().runOnUiThread(runnable_1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public static Fragment gzqMainActivityGetFragment(){
        return new Conversation();
    }


    public static void gzqMainActivityAfterLogin(){
        // Only for real-name state "0": the host's user id, device id and its stored verifyToken
        // value are passed to LogOn, and neither callback acts on the result.
        if("0".equals(IpApplication.getInstance().getRealNameState())){
            String userId = IpApplication.getInstance().getUserId_2();
            String DeviceId = IpApplication.getInstance().getDeviceId_2();
            final String spData = IpApplication.getInstance().getSPData("verifyToken");
            GpApplication.getInstance().LogOn(userId, "YOUR_PASSWORD", DeviceId,spData, new BroadListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        }

    }

    public static void gzqMainActivityOnDestroy(){
        GpApplication.getInstance().mainActivityOnDestroy();
    }

    public static void gzqMainActivityOnPause(){
        GpApplication.getInstance().mainActivityOnPause();
    }

    /**
     * runnable_1 runs on the given activity's UI thread only when the module reports success for
     * this intent; failure does nothing.
     */
    public static void gzqMainActivityOnNewIntent(Intent intent,Activity activity,Runnable runnable_1){
        BroadListener broadListener = new BroadListener() {
            @Override
            public void onSuccess() {
                try {
                    activity.runOnUiThread(runnable_1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure() {

            }
        };
        GpApplication.getInstance().mainActivityonNewIntent(intent,broadListener);

    }

    public static void gzqMainActivityOnResume(){
        GpApplication.getInstance().mainActivityOnResume();
    }


    public static void gzqMainActivitySwitchTab(boolean flag){
        if (flag){
            GpApplication.getInstance().switchToConversationFragment(true);
        }else {
            GpApplication.getInstance().switchToConversationFragment(false);
        }
    }

    public static void gzqMainActivtyOnkeyDown(BaseActivity baseActivity){
        // Sends the host task to the background without finishing the activity, then tells the
        // module it moved to the back.
        baseActivity.moveTaskToBack(true);
        GpApplication.getInstance().moveToBack();
    }

    /**
     * Same real-name state "0" check as the login, so logout reaches the module only for users
     * that were logged in there.
     */
    public static void gzqLogOut(){
        if("0".equals(IpApplication.getInstance().getRealNameState())){
            GpApplication.getInstance().LogOut();
        }
    }


    public static void gzqHomeKeydown(){
        GpApplication.getInstance().moveToBack();
    }

    public static void openFile(Context context,String url){
        try {
            Intent intent = new Intent(context, GroupCircleActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context; errors while
            // starting are caught and printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void openGroupChat(String groupJid,String userId){
        try {
            // Exceptions from the module are caught and printed, so a failed open does not reach
            // the caller.
            GpApplication.getInstance().OpenGroupChat(groupJid, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
