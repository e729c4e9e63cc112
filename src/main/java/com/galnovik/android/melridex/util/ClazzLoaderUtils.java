package com.galnovik.android.melridex.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers that turn every lookup or call failure into null, or into a silent no-op for
 * setters. Callers cannot tell a missing member from a call that really returned null.
 */
public class ClazzLoaderUtils {
    public static Class loadClass(String qualifiedClassName) {
        Class localClass = null;
        try {
            // Class.forName also initializes the class, so its static initializers run here.
            localClass = Class.forName(qualifiedClassName);
        } catch (ClassNotFoundException localException1) {
            // Class not found!
            localClass = null;
        }
        return localClass;
    }

    public static Method getMethod(Class localClass, String paramString) {
        if (localClass == null) {
            return null;
        }

        Method localMethod = null;
        try {
            // Only public methods are found, inherited ones included.
            localMethod = localClass.getMethod(paramString, new Class[0]);
        } catch (NoSuchMethodException localException1) {
            // Method does not exist.
            localMethod = null;
        }

        return localMethod;
    }

    public static Method getMethod(Class localClass, String paramString,
            Class[] paramArrayOfClass) {
        if (localClass == null) {
            return null;
        }

        Method localMethod = null;
        try {
            localMethod = localClass.getMethod(paramString, paramArrayOfClass);
        } catch (NoSuchMethodException localException1) {
            // Method does not exist.
            localMethod = null;
        }

        return localMethod;
    }

    public static Object invoke(Method localMethod,
            Object localObject, Object... paramArrayOfObject) {
        if (localMethod == null) {
            return null;
        }

        Object response = null; // The response
        try {
            // Exceptions thrown inside the target arrive wrapped in InvocationTargetException and
            // are swallowed. A NullPointerException from a null receiver on an instance method is
            // not caught and still propagates.
            response = localMethod.invoke(localObject, paramArrayOfObject);
        } catch (IllegalArgumentException localException1) {
            response = null;
        } catch (IllegalAccessException localException2) {
            response = null;
        } catch (InvocationTargetException localException3) {
            response = null;
        }
        return response;
    }

    // 调用无参静态方法
    public static Object invoke(Method paramMethod) {
        if (paramMethod == null) {
            return null;
        }
        Object localObject = null; // The response
        try {
            // Only works for static methods. An instance method throws NullPointerException here,
            // which is not caught.
            localObject = paramMethod.invoke(null, (Object[]) null);
        } catch (IllegalArgumentException localException1) {
            localObject = null;
        } catch (IllegalAccessException localException2) {
            localObject = null;
        } catch (InvocationTargetException localException3) {
            localObject = null;
        }

        return localObject;
    }

    public static void setFieldValue(Object localObject,
            Field localField, Object paramObject) {
        if (localField == null) {
            return;
        }
        try {
            // Setting a final field, or a value of the wrong type, is silently ignored.
            localField.set(localObject, paramObject);
        } catch (IllegalArgumentException localException1) {
            // 设置失败时忽略
        } catch (IllegalAccessException localException2) {
            // 设置失败时忽略
        }
        return;
    }

    public static Object getFieldValue(Object localObject, Field localField) {
        if (localField == null) {
            return null;
        }
        Object localObjectValue = null;
        try {
            localObjectValue = localField.get(localObject);
        } catch (IllegalArgumentException localException1) {
            localObjectValue = null;
        } catch (IllegalAccessException localException2) {
            localObjectValue = null;
        }
        return localObjectValue;
    }

    public static Field getField(Class localClass, String paramString) {
        Field localField = null;
        try {
            // localClass must not be null here, unlike in the method helpers. Only public fields
            // are found.
            localField = localClass.getField(paramString);
        } catch (NoSuchFieldException localException1) {
            // Field does not exist.
            localField = null;
        }
        return localField;
    }

    public static void setFieldValue(Class localClass, Object localObject,
            String paramString, Object paramObject) {
        Field localField = getField(localClass, paramString);
        setFieldValue(localObject, localField, paramObject);
    }

    public static Object getFieldValue(Class localClass, Object localObject,
            String paramString) {
        Field localField = getField(localClass, paramString);
        Object localObjectValue = getFieldValue(localObject, localField);
        return localObjectValue;
    }

    /**
     * Calls a static method by class name and method name. paramArrayOfClass must match the
     * declared parameter types exactly. Any failing step gives null.
     */
    public static Object invoke(String paramString1, String paramString2,
            Object[] paramArrayOfObject, Class[] paramArrayOfClass) {
        Class localClass = loadClass(paramString1);
        if (localClass == null) {
            return null;
        }
        Method localMethod = getMethod(localClass, paramString2, paramArrayOfClass);
        if (localMethod == null) {
            return null;
        }
        Object localObject = null;
        try {
            localObject = localMethod.invoke(null, paramArrayOfObject);
        } catch (IllegalArgumentException localException1) {
            localObject = null;
        } catch (IllegalAccessException localException2) {
            localObject = null;
        } catch (InvocationTargetException localException3) {
            localObject = null;
        }
        return localObject;
    }
}
