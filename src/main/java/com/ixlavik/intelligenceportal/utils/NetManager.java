package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.os.Handler;

import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;

/**
 * 
 * 功能:网络管理
 * 
 */
public final class NetManager
{
    
    private static NetManager instance;
    
    /**
     * 方法:获取NetManager实例
     * 
     * @return NetManager
     */
    public static NetManager getInstance()
    {
        // Created lazily on the first call.
        if(instance == null)
        {
            instance = new NetManager();
        }
        return instance;
    }
    
    /** Drops the instance, so the next user starts with a new one (at login). */
    public static void reset()
    {
        instance = null;
    }

    /**
     * 方法:网络层初始化
     * 
     * @param context
     * @param notifyHandler
     */
    public static void initNetwork(Context context, Handler notifyHandler)
    {
        // No reference is kept, so whatever the sender sets up must happen in its constructor.
        new RequestSender(context, notifyHandler);
        new HashMap<String, Object>();
    }
}
