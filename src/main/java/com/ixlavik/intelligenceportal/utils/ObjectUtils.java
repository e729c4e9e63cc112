package com.ixlavik.intelligenceportal.utils;

import java.lang.reflect.Field;

/** Reflection helpers the page templates bind reply beans with. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Equal by equals, or for beans without it by the same content. */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b) || ListUtils.isSame(a, b);
    }

    /** The value at a dotted field path ("person.fundData.fundBalance") of a bean, as text; null when a step is missing. */
    public static Object getFieldValue(Object bean, String path) {
        Object value = bean;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = field(value, name);
        }
        return value == null ? null : String.valueOf(value);
    }

    private static Object field(Object bean, String name) {
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(bean);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
