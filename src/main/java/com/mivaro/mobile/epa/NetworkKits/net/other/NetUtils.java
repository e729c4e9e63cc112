package com.mivaro.mobile.epa.NetworkKits.net.other;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Host helpers of the network kit: the host of a URL, whether it is an IP address, and its
 * registrable domain (the last two labels) for cookie domains.
 */
public final class NetUtils {
    private static final Pattern IPV4 = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    private NetUtils() {
    }

    public static String obtainHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = url.contains("://") ? Uri.parse(url).getHost() : url.split("[/:?#]")[0];
        return host == null ? "" : host;
    }

    public static boolean isIpAddress(String host) {
        return !TextUtils.isEmpty(host) && (IPV4.matcher(host).matches() || host.contains(":"));
    }

    public static String getDomain(String host) {
        if (TextUtils.isEmpty(host)) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}
