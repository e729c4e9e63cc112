/*
 * Gates the liveness-detection screen behind an environment check. startFaceDetect asks
 * checkEnvironment, which is the negation of SecurityChecker.isUnsafeEnvironment. Only when that
 * check passes does it start the SDK activity for a result under the caller's request code.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Activity;
import android.content.Intent;

import com.ixlavik.intelligenceportal.utils.SecurityChecker;
import com.dormenix.livebodylibrary.DormeNixLivebodyActivity;
import com.dormenix.livebodylibrary.c.NativeLoader;

public class DormenixInterface {

    public final static String ERRORINFO_EVENVIRONMONT_CHECK = "系统监测到当前运行环境存在安全风险，无法使用该功能。";
    public final static String ERRORINFO_DETECTFAIL = "活体检测失败,请您重新尝试。";
    public final static String ERRORINFO_USERCANCELORTIMEOUT = "取消或识别超时" ;

    /**
     * 开启识别
     */
    public static boolean startFaceDetect(Activity context, int requestCode){
        // The returned boolean only tells whether a launch was attempted. On false no activity
        // starts, so the caller's onActivityResult will never see this requestCode.
        boolean available = DormenixInterface.checkEnvironment();
        if(available){
            context.getApplicationContext();
            // Called before the SDK activity starts, and its returned instance is not kept.
            NativeLoader.getInstance();
            Intent intent = new Intent(context, DormeNixLivebodyActivity.class);
            intent.putExtra("username", "YOUR_DORMENIX_USERNAME");
            intent.putExtra("password", "YOUR_DORMENIX_PASSWORD");
            context.startActivityForResult(intent, requestCode);
        }

        return available;
    }

    /**
     * 监测当前运行环境的安全性，disabled为true时请勿使用相关功能
     * @return true可以使用 false不可用
     */
    public static boolean checkEnvironment(){
        // Starts true and flips to false only when SecurityChecker reports an unsafe environment.
        boolean res = true;
        boolean disabled = SecurityChecker.isUnsafeEnvironment();
        if(disabled){
            res = false;
        }

        return res;

    }
}
