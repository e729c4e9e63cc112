package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.HttpInformationEntry;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Clock and DNS helpers of the Cloudytrace SDK's request timing.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void recordDnsAddresses(List<InetAddress> addresses, HttpInformationEntry entry) {
        recordDnsAddresses(addresses.toArray(new InetAddress[0]), entry);
    }

    public static void recordDnsAddresses(InetAddress[] addresses, HttpInformationEntry entry) {
        StringBuilder sb = new StringBuilder();
        for (InetAddress a : addresses) {
            sb.append(sb.length() == 0 ? "" : ",").append(a.getHostAddress());
        }
        entry.dnsAddresses = sb.toString();
    }
}
