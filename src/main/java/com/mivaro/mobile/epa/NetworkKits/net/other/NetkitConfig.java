package com.mivaro.mobile.epa.NetworkKits.net.other;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;

/**
 * Settings of the network kit that the host app gives: its callback, the lottery cookie-sync
 * URL, and the server base that every SDK request goes to when set (empty: the URLs as written).
 */
public class NetkitConfig {
    public static boolean DEBUG = false;
    private static final NetkitConfig CONFIG = new NetkitConfig();
    public String lotteryCookieSyncUrl;
    private NetKitApplication.INetKitCallback netKitCallback;
    private String serverBase;

    public static NetkitConfig getConfigNetwork() {
        return CONFIG;
    }

    public NetKitApplication.INetKitCallback getNetKitCallback() {
        return netKitCallback;
    }

    public void setNetKitCallback(NetKitApplication.INetKitCallback callback) {
        netKitCallback = callback;
    }

    public String getServerBase() {
        return serverBase;
    }

    public void setServerBase(String base) {
        serverBase = base;
    }
}
