// Stand-in for the native key library (libznmhtools, JNI; not shipped with the project). It gives
// no key: every part is empty, so the keys decoded from it are empty too.
package com.gardetia.znmhutils.encryptkeytools;

public class ZnmhEncryptTools {

    public static String getEccryptSeed() {
        return "";
    }

    public static String getNetKey() {
        return "";
    }

    public static String getAuthKey() {
        return "";
    }
}
