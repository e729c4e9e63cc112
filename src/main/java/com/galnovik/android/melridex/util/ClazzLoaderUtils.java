/*
 * Reflection helpers that load a class by name, look up public methods and fields, and invoke them
 * or read and write them. Each checked reflection failure becomes a null result or an ignored
 * write. The lookups feed the invokers: loadClass supplies the Class for getMethod or getField,
 * and their results go to invoke, setFieldValue or getFieldValue, with a null passed straight
 * through at each step. The string-based invoke chains all three for a static call. Callers cannot
 * tell a failed call from a method that returns null or void.
 */
package com.galnovik.android.melridex.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ClazzLoaderUtils {
    public static Class loadClass(String qualifiedClassName) {
        Class clazz = null;
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first load.
            clazz = Class.forName(qualifiedClassName);
        } catch (ClassNotFoundException e) {
            // Class not found!
            clazz = null;
        }
        return clazz;
    }

    public static Method getMethod(Class clazz, String methodName) {
        if (clazz == null) {
            return null;
        }

        Method method = null;
        try {
            // Class.getMethod finds only public methods, including inherited ones. An empty type
            // array selects the no-argument overload.
            method = clazz.getMethod(methodName, new Class[0]);
        } catch (NoSuchMethodException e) {
            // Method does not exist.
            method = null;
        }

        return method;
    }

    public static Method getMethod(Class clazz, String methodName,
            Class[] parameterTypes) {
        if (clazz == null) {
            return null;
        }

        Method method = null;
        try {
            // parameterTypes must match the declared types exactly. A primitive parameter needs,
            // for example, int.class, not Integer.class.
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // Method does not exist.
            method = null;
        }

        return method;
    }

    public static Object invoke(Method method,
            Object receiver, Object... args) {
        if (method == null) {
            return null;
        }

        Object response = null; // The response
        try {
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException and becomes null here. A null receiver on an instance
            // method raises NullPointerException, which is not caught.
            response = method.invoke(receiver, args);
        } catch (IllegalArgumentException e) {
            response = null;
        } catch (IllegalAccessException e) {
            response = null;
        } catch (InvocationTargetException e) {
            response = null;
        }
        return response;
    }

    // 调用无参静态方法
    public static Object invoke(Method method) {
        if (method == null) {
            return null;
        }
        Object response = null; // The response
        try {
            // A null receiver works only for static methods. Method.invoke treats the null
            // argument array as an empty argument list.
            response = method.invoke(null, (Object[]) null);
        } catch (IllegalArgumentException e) {
            response = null;
        } catch (IllegalAccessException e) {
            response = null;
        } catch (InvocationTargetException e) {
            response = null;
        }

        return response;
    }

    public static void setFieldValue(Object target,
            Field field, Object value) {
        if (field == null) {
            return;
        }
        try {
            // A wrong-typed value or an inaccessible final field fails here, leaving the field
            // unchanged with no signal to the caller.
            field.set(target, value);
        } catch (IllegalArgumentException e) {
            // 设置失败时忽略
        } catch (IllegalAccessException e) {
            // 设置失败时忽略
        }
        return;
    }

    public static Object getFieldValue(Object target, Field field) {
        if (field == null) {
            return null;
        }
        Object value = null;
        try {
            // Primitive field values come back boxed; for example, an int field returns an
            // Integer.
            value = field.get(target);
        } catch (IllegalArgumentException e) {
            value = null;
        } catch (IllegalAccessException e) {
            value = null;
        }
        return value;
    }

    public static Field getField(Class clazz, String fieldName) {
        Field field = null;
        try {
            // clazz must not be null here, unlike in the method helpers. Only public fields
            // are found.
            field = clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            // Field does not exist.
            field = null;
        }
        return field;
    }

    public static void setFieldValue(Class clazz, Object target,
            String fieldName, Object value) {
        // Looks the public field up by name and then writes it. A missing field becomes a no-op
        // because setFieldValue ignores a null field.
        Field field = getField(clazz, fieldName);
        setFieldValue(target, field, value);
    }

    public static Object getFieldValue(Class clazz, Object target,
            String fieldName) {
        Field field = getField(clazz, fieldName);
        return getFieldValue(target, field);
    }

    /**
     * Calls a static method by class name and method name. parameterTypes must match the
     * declared parameter types exactly. Any failing step gives null.
     */
    public static Object invoke(String className, String methodName,
            Object[] args, Class[] parameterTypes) {
        Class clazz = loadClass(className);
        if (clazz == null) {
            return null;
        }
        Method method = getMethod(clazz, methodName, parameterTypes);
        if (method == null) {
            return null;
        }
        Object response = null;
        try {
            // The receiver is null, so only static methods can succeed here.
            response = method.invoke(null, args);
        } catch (IllegalArgumentException e) {
            response = null;
        } catch (IllegalAccessException e) {
            response = null;
        } catch (InvocationTargetException e) {
            response = null;
        }
        return response;
    }
}
