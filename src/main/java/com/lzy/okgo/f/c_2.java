/*
 * Prints stack traces only while flag b is true; the no-argument method does nothing.
 */
package com.lzy.okgo.f;

public final class c_2 {

    public static String a = "OkGo";
    private static boolean b = true;

    /**
     * 是否打印展示错误栈
     *
     * @param t {@link Throwable}
     */
    public static void a(Throwable t) {
        if (b) {
            t.printStackTrace();
        }
    }

    public static void a() {
    }
}
