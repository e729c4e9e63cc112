/*
 * Uses a module's ISVERIFICATION entry in IpApplication.moduleMap to decide whether verification
 * is required. When it is, this sets RegisterPrefs.flagY, and only while RegisterPrefs.flagG is
 * set it opens PasswordVerifyActivity or GridInputActivity. The choice of activity depends on the
 * stored VerifyType and on the grid password saved for the session login name. In its other cases,
 * requestVerify sends its flag to the application's verify handler.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal_extends.PasswordVerifyActivity;

/**
 * 
 * 功能:校验方法管理类
 * 
 */
public final class VerifyManager
{
    
    private Context context;
    
    private static VerifyManager instance;
    
    private VerifyManager(Context context)
    {
        this.context = context;
    }
    
    /**
     * 方法:获取实例
     * 
     * @return 实例
     */
    public static VerifyManager getInstance(Context context)
    {
        // Every call builds a new instance bound to the given context and replaces the stored one.
        // No earlier instance is ever reused.
        instance = new VerifyManager(context);
        return instance;
    }
    
    /**
     * 方法:对模块进行校验
     * 
     * @param module
     */
    public final void verifyModule(String module)
    {
        // Only a known module whose ISVERIFICATION is exactly "0" triggers verification. A missing
        // module does nothing.
        if(IpApplication.moduleMap.get(module) != null
            && "0".equals(IpApplication.moduleMap.get(module).getISVERIFICATION()))
        {
            RegisterPrefs.flagY = true;
            if(RegisterPrefs.flagG)
            {
                startVerifyActivity();
            }
        }
    }
    
    /**
     * 方法:启动校验
     * 
     * @param module
     */
    public final void requestVerify(boolean isOrder, String module, int flag)
    {
        // For orders, any value other than "1", null included, requires verification. Otherwise
        // only "0" does. For example, "2" triggers verification when isOrder is true, but when it
        // is false the call falls through to the handler.
        if(IpApplication.moduleMap.get(module) != null
            && (isOrder && !"1".equals(IpApplication.moduleMap.get(module).getISVERIFICATION()) || (!isOrder && "0".equals(IpApplication.moduleMap.get(module).getISVERIFICATION()))))
        {
            RegisterPrefs.flagY = true;
            if(RegisterPrefs.flagG)
            {
                startVerifyActivityWithId(flag);
            }
            else
            {
                // When flagG is not set, flag goes to the handler as the message's what value,
                // just as in the branch without verification.
                IpApplication.getInstance().getVerifyHandler().sendEmptyMessage(flag);
            }
        }
        else
        {
            IpApplication.getInstance().getVerifyHandler().sendEmptyMessage(flag);
        }
    }
    
    /**
     * 方法:启动校验activity
     * 
     */
    private void startVerifyActivity()
    {
        PreferenceUtil.getValue(context, "String", "isGrid");
        // equals is called on this value below, so VerifyType must read back as a non-null String.
        String verifyType = (String)PreferenceUtil.getValue(context, "String", "VerifyType");
        // The grid password is read from a preference file whose name includes the session login
        // name.
        SharedPreferences settingConfig = context.getSharedPreferences("setting_date_"
            + IpApplication.getInstance().getSessionLoginName(), context.MODE_PRIVATE);
        // Type "0" opens password verification. Type "1", or any other type when the saved grid
        // password is blank, opens grid input. Any other type with a grid password starts nothing.
        if(verifyType.equals("0"))
        {
            Intent intent = new Intent(context, PasswordVerifyActivity.class);
            context.startActivity(intent);
        }
        else if(verifyType.equals("1")
            || GridLaunchRouter.isBlank(settingConfig.getString("gridpassword", "")))
        {
            Intent gridInput = new Intent(context, GridInputActivity.class);
            gridInput.putExtra("isBack", "1");
            gridInput.putExtra("isNeedLoginPre", "1");
            context.startActivity(gridInput);
        }
    }
    
    /**
     * 方法:启动带标志的校验activity
     * 
     * @param flag
     */
    private void startVerifyActivityWithId(int flag)
    {
        PreferenceUtil.getValue(context, "String", "isGrid");
        String verifyType = (String)PreferenceUtil.getValue(context, "String", "VerifyType");
        SharedPreferences settingConfig = context.getSharedPreferences("setting_date_"
            + IpApplication.getInstance().getSessionLoginName(), context.MODE_PRIVATE);
        // Here the tests run the other way round: type "0" or a blank grid password opens password
        // verification. Only type "1" with a grid password opens grid input, and each passes flag
        // as verifyId. Other types with a grid password start nothing.
        if(verifyType.equals("0")
            || GridLaunchRouter.isBlank(settingConfig.getString("gridpassword", "")))
        {
            Intent intent = new Intent(context, PasswordVerifyActivity.class);
            intent.putExtra("verifyId", flag);
            context.startActivity(intent);
        }
        else if(verifyType.equals("1"))
        {
            Intent gridInput = new Intent(context, GridInputActivity.class);
            gridInput.putExtra("isBack", "1");
            gridInput.putExtra("isNeedLoginPre", "1");
            gridInput.putExtra("verifyId", flag);
            context.startActivity(gridInput);
        }
    }
}
