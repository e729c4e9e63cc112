/*
 * Reaches an optional class, loaded by name through ClazzLoaderUtils, by reflection. The singleton
 * is built when the class loads, and its constructor runs init, which loads that class and keeps
 * the result of its getInstance method in obj. addActivity and removeActivity look up the matching
 * one-Activity method on every call and invoke it on obj. They do nothing when obj is null or the
 * method is not found.
 */
package com.common.app.spport.intelligenceportal;

import android.app.Activity;

import com.galnovik.android.melridex.util.ClazzLoaderUtils;

import java.lang.reflect.Method;

public class IntelligencePortal {
    private static IntelligencePortal instance = new IntelligencePortal();
    public final static String packageStr = "com.ixlavik.intelligenceportal";
    public static final String ipclazzStr = packageStr + ".IpApplication";
    public static final String gridclazzStr = packageStr + ".utils.gird.GridInputActivity";
    private Object obj = null;
    private Class clazz = null;
    private boolean isBack = false;
    public Object getObj() {
        return obj;
    }
    public static IntelligencePortal getInstance() {
        return instance;
    }
    private IntelligencePortal() {
        init();
    }

    public void init(){
        clazz = ClazzLoaderUtils.loadClass(ipclazzStr);
        if(clazz == null)
            return;
        Method method = ClazzLoaderUtils.getMethod(clazz, "getInstance");
        obj = ClazzLoaderUtils.invoke(method);
    }

    public void addActivity(Activity activity){
        if( obj == null)
            return;
        Method method = null;
        Class par[] = {Activity.class};
        method = ClazzLoaderUtils.getMethod(clazz,"addActivity",par);
        if(method == null)
            return;
        ClazzLoaderUtils.invoke(method,obj,activity);
    };

    public void removeActivity(Activity activity){
        if( obj == null)
            return;
        Method method = null;
        Class par[] = {Activity.class};
        method = ClazzLoaderUtils.getMethod(clazz,"removeActivity",par);
        if(method == null)
            return;
        ClazzLoaderUtils.invoke(method,obj,activity);
    };

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed.
     */
    public void setIsBack(Boolean isback){
        this.isBack = isback;
    };

    public Boolean isBack(){
        return isBack;
    }
}
