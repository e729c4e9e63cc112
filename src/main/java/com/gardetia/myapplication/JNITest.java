/*
 * Loads native library jnitest-lib and declares two native string methods.
 */
package com.gardetia.myapplication;

public class JNITest {
    static {
        System.loadLibrary("jnitest-lib");
    }
    public native String testJNI();
    public native String encryptTest(String str,String seed);
}
