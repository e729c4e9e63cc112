/*
 * Builds a label of the form SimpleClass:method() line(n):msg from a frame of the current thread's
 * stack trace, and falls back to a default tag when none is given. verbose, debug and info do this
 * only while the static enabled flag is true, and as a boolean field it starts out false. warn and
 * error do it every time they are called.
 */
package com.ixlavik.intelligenceportal.utils;

/**
 * 
 * 功能:Android中调试信息辅助类，方便级别调整和统一管理
 * 
 * 
 */
public final class LogUtil
{
    
    /** 标志位 当为false时 不处理verbose/debug/info级别的信息 */
    private static boolean enabled;
    
    /**
     * Default tag, substituted when a caller passes null or an empty string.
     */
    private static String TAG = "LogUtil";
    
    public static void verbose(String Tag, String msg)
    {
        if(enabled)
        {
            // 通过stackTrace确定调用的代码块名字
            String stackName = null;
            // The empty catch absorbs any failure here, such as a trace shorter than four frames,
            // and leaves stackName null or at the last value assigned.
            try
            {
                // Frame index 3 supplies the class, method and line number. The trace is fetched
                // again for each of the three parts.
                stackName = Thread.currentThread().getStackTrace()[3].getClassName();
                // Strips the package: in "com.a.Foo" the last dot is at index 5, so substring(6)
                // gives "Foo". A name with no dot gives -1 + 1 = 0 and stays whole.
                stackName = stackName.substring(stackName.lastIndexOf(".") + 1);
                stackName +=
                    ":" + Thread.currentThread().getStackTrace()[3].getMethodName() + "() line("
                        + Thread.currentThread().getStackTrace()[3].getLineNumber() + "):" + msg;
                
            }
            catch(Exception e)
            {
            }
            if(Tag == null || Tag.equals(""))
            {
                // Reassigning the parameter changes only this method's local copy, never the
                // caller's argument.
                Tag = TAG;
            }
        }
    }
    
    public static void debug(String Tag, String msg)
    {
        // Same steps as verbose, likewise gated by enabled.
        if(enabled)
        {
            String stackName = null;
            try
            {
                // 通过stackTrace确定调用的代码块名字
                stackName = Thread.currentThread().getStackTrace()[3].getClassName();
                stackName = stackName.substring(stackName.lastIndexOf(".") + 1);
                stackName +=
                    ":" + Thread.currentThread().getStackTrace()[3].getMethodName() + "() line("
                        + Thread.currentThread().getStackTrace()[3].getLineNumber() + "):" + msg;
            }
            catch(Exception e)
            {
            }
            if(Tag == null || "".equals(Tag))
            {
                Tag = TAG;
            }
        }
    }
    
    public static void info(String Tag, String msg)
    {
        // Same steps as verbose, likewise gated by enabled.
        if(enabled)
        {
            String stackName = null;
            try
            {
                // 通过stackTrace确定调用的代码块名字
                stackName = Thread.currentThread().getStackTrace()[3].getClassName();
                stackName = stackName.substring(stackName.lastIndexOf(".") + 1);
                stackName +=
                    ":" + Thread.currentThread().getStackTrace()[3].getMethodName() + "() line("
                        + Thread.currentThread().getStackTrace()[3].getLineNumber() + "):" + msg;
            }
            catch(Exception e)
            {
            }
            if(Tag == null || "".equals(Tag))
            {
                Tag = TAG;
            }
            
        }
    }
    
    public static void warn(String Tag, String msg)
    {
        // Unlike verbose, debug and info, this runs without checking enabled.
        String stackName = null;
        try
        {
            // 通过stackTrace确定调用的代码块名字
            stackName = Thread.currentThread().getStackTrace()[3].getClassName();
            stackName = stackName.substring(stackName.lastIndexOf(".") + 1);
            stackName +=
                ":" + Thread.currentThread().getStackTrace()[3].getMethodName() + "() line("
                    + Thread.currentThread().getStackTrace()[3].getLineNumber() + "):" + msg;
        }
        catch(Exception e)
        {
        }
        if(Tag == null || "".equals(Tag))
        {
            Tag = TAG;
        }
    }
    
    public static void error(String Tag, String msg)
    {
        // Also runs without checking enabled.
        String stackName = null;
        try
        {
            // 通过stackTrace确定调用的代码块名字
            stackName = Thread.currentThread().getStackTrace()[3].getClassName();
            stackName = stackName.substring(stackName.lastIndexOf(".") + 1);
            stackName +=
                ":" + Thread.currentThread().getStackTrace()[3].getMethodName() + "() line("
                    + Thread.currentThread().getStackTrace()[3].getLineNumber() + "):" + msg;
        }
        catch(Exception e)
        {
        }
        if(Tag == null || "".equals(Tag))
        {
            Tag = TAG;
        }
    }
}
