/*
 * Produces a local device id stored in the "riskInfo.xml" preferences under "localId". On first
 * use, or when the stored value parses as a UUID, it derives a UUID from build fields and a
 * serial. It then hashes that UUID to uppercase MD5 hex, prefixes a millisecond timestamp and
 * saves the result, so later calls return the saved value.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.kits.utils.PreferencesUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DeviceIdHelper {

    public static String getDeviceId(Context context) {
        if (context == null)
            return "";
        String localId = PreferencesUtils.getString(context, "riskInfo.xml", "localId", "");
        // an empty id or one stored in plain UUID format is regenerated
        if (TextUtils.isEmpty(localId) || isValidUuid(localId)) {
            String uuid = buildUuid();
            uuid = md5Hex(uuid);
            // The result is 17 timestamp digits followed by 32 hex characters, 49 in all, which
            // does not parse as a UUID, so it is kept on later calls.
            localId = currentTimestamp() + uuid;
            // If hashing yielded "", the bare timestamp is returned but not saved, so the next
            // call generates a new id.
            if (!TextUtils.isEmpty(uuid))
                PreferencesUtils.putString(context, "riskInfo.xml", "localId", localId);
        }
        return localId;
    }

    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    private static boolean isValidUuid(String uuidString) {
        try {
            UUID.fromString(uuidString);
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * 设备唯一编号：将设备的机器信息hashcode作为UUID的高位, 序列号的hashcode作为UUID的低位
     */
    public static String buildUuid() {
        String m_szDevIDShort = "30" + (Build.BOARD.length() % 10) +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10; //13 digits

        // The serial's hash code becomes the low half of the UUID and the build string's hash the
        // high half; each int widens to long with sign extension, so a negative hash such as -1
        // fills that half's upper 32 bits with ones.
        String serial;
        try {
            // Read reflectively; from Android Q on it is replaced by ANDROID_ID, an empty value
            // falls back to a random UUID, and any exception sets a fixed literal.
            serial = Build.class.getField("SERIAL").get(null).toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                serial = Settings.Secure.getString(EpaKitsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(serial))
                serial = UUID.randomUUID().toString();
        } catch (Exception e) {
            LogUtils.logException(e);
            serial = "serial"; // 随便一个初始化
        }
        //使用硬件信息拼凑出来的15位号码

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    private static String md5Hex(String src) {
        if (TextUtils.isEmpty(src))
            return "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] b = src.getBytes();
            md5.update(b, 0, src.length());
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < digest.length; i++) {
                // Masking gives 0 to 255 and single-digit values get a leading zero, so 0x0A
                // becomes "0a" and 16 digest bytes always give 32 characters before uppercasing.
                int v = digest[i] & 0xFF;
                if (v <= 0xF) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }


}
