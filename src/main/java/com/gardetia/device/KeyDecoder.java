/*
 * Turns hex-encoded key text into plain strings by undoing a byte-wise XOR with a seed. The net
 * key and the auth key each come in two parts: one is read from a string resource and decoded
 * once, and the other is supplied by ZnmhEncryptTools and decoded twice. The seed bytes are
 * computed once, when the class loads, and every decode shares them.
 */
package com.gardetia.device;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.tess.R;
import com.gardetia.znmhutils.encryptkeytools.ZnmhEncryptTools;

import java.nio.charset.Charset;

/**
 * The class decode a hard-coded encoded string.
 */
public final class KeyDecoder {

    private static final Charset utf8 = Charset.forName("UTF-8");
    /**
     * These fields are read once at class initialization, and seedBytes below depends on
     * eccryptSeed, so the initializers must stay in this order.
     */
    private static String eccryptSeed = ZnmhEncryptTools.getEccryptSeed();
    private static String netKey = ZnmhEncryptTools.getNetKey();
    private static String authKey = ZnmhEncryptTools.getAuthKey();
    private static byte[] seedBytes = eccryptSeed.getBytes(utf8);

    /**
     * Decodes a hex string and XORs each byte with every byte of the seed.
     * Returns null for a string of odd length.
     */
    @Nullable
    private static String hexXorDecode(String hexEncodedString) {
        // Two hex digits make one byte, so a string of odd length cannot be split evenly.
        if (hexEncodedString.length() % 2 == 1)
            return null;
        final int bufferSize = hexEncodedString.length() / 2;
        byte[] buffer = new byte[bufferSize];
        for (int i = 0; i != bufferSize; i++) {
            String by = hexEncodedString.substring(i * 2, i * 2 + 2);
            // parseInt gives 0 to 255, and the cast wraps values above 127, so "ff" becomes -1.
            buffer[i] = (byte) Integer.parseInt(by, 16);
        }
        for (int i = 0; i < buffer.length; i++) {
            // XOR with each seed byte in turn equals one XOR with all the seed bytes combined, so
            // the order of the seed bytes does not change the result.
            for (byte b2 : seedBytes) {
                buffer[i] = (byte) (b2 ^ buffer[i]);
            }
        }
        return new String(buffer);
    }

    @Nullable
    public static String getNetKeyFromResources(@NonNull Context context) {
        return hexXorDecode(context.getResources().getString(R.string.plan2_netkey1));
    }

    public static String getNetKey() {
        String string = netKey;
        // The pass runs twice: the text decoded by the first pass is itself hex, and the second
        // pass decodes it again.
        for (int i = 0; i < 2; i++) {
            string = hexXorDecode(string);
        }
        return string;
    }

    @Nullable
    public static String getAuthKeyFromResources(@NonNull Context context) {
        return hexXorDecode(context.getResources().getString(R.string.plan2_authkey1));
    }

    public static String getAuthKey() {
        String string = authKey;
        for (int i = 0; i < 2; i++) {
            string = hexXorDecode(string);
        }
        return string;
    }

}
