package com.ixlavik.intelligenceportal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.lang.reflect.Method;

/**
 * 监听用户屏幕开关状态
 */
public final class ScreenStateMonitor {
    private static String TAG = "ScreenObserver";

    public interface ScreenOffListener
    {
        public void onScreenOff();
    }
    public ScreenReceiver receiver;
    public Context context;
    public ScreenOffListener listener;

    /*
     * 通过反射机制获取PowerManager.isScreenOn方法
     */
    public ScreenStateMonitor(Context context){
        this.context = context;
        receiver = new ScreenReceiver();
        try
        {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        }
        catch (NoSuchMethodException nsme)
        {
            // API < 7 时不存在该方法
        }
    }

    /*
     * 检测是不是屏幕开着的
     */
    public static boolean isScreenOn(PowerManager pm)
    {
        boolean isOn = false;
        try
        {
            isOn = (Boolean) isScreenOnMethod.invoke(pm);
        }
        catch (Exception ie)
        {

        }
        return isOn;
    }
    private static Method isScreenOnMethod;
    /**
     * 内部类，用来监听屏幕的开关状态
     */
    public final class ScreenReceiver extends BroadcastReceiver
    {
        private String action = null;

        /**
         * 接收屏幕开关广播，屏幕关闭时通知监听者
         */

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action))
            {
                // 屏幕打开时不做处理
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action))
            {
                listener.onScreenOff();
            }
        }
    }

}
