/*
 * Builds each full server key by joining the half that KeyDecoder decodes from a resource with the
 * half it decodes from ZnmhEncryptTools, with the resource part first.
 */
package com.gardetia.device;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A collection of get*Key methods.
 */
public final class ServerKeys {
    public static String getNetKey(@NonNull Context context) {
        return KeyDecoder.getNetKeyFromResources(context) + KeyDecoder.getNetKey();
    }

    public static String getAuthKey(@NonNull Context context) {
        return KeyDecoder.getAuthKeyFromResources(context) + KeyDecoder.getAuthKey();
    }
}
