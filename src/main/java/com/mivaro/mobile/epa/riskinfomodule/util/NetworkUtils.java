/*
 * Static probes of network state: VPN-style interfaces, a configured HTTP proxy, and the DNS
 * servers and gateway reported by Wi-Fi DHCP. Each method reads the system again on every call and
 * shares no state.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {
	/**
	 * True when an interface named exactly tun0 or ppp0 is up and does not report an empty address
	 * list. Any Throwable stops the scan and returns what was found so far.
	 */
	public static boolean hasVpnInterface() {
		boolean res = false;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			if (interfaces != null) {
				List<NetworkInterface> nifs = Collections.list(interfaces);
				for (NetworkInterface nif : nifs) {
					if (nif.isUp()
							&& (nif.getInterfaceAddresses() == null || nif.getInterfaceAddresses().size() != 0)) {
						if ("tun0".equals(nif.getName()) || "ppp0".equals(nif.getName())) {
							res = true;
						}
					}
				}
			}
		} catch (Throwable e) {
		}

		return res;
	}

	public static boolean hasProxy(Context context) {
		if (context == null) {
			return false;
		}
		String proxyHost, proxyPort;
		int port;
		// From API 14 on, the proxy comes from the http.proxyHost and http.proxyPort system
		// properties. A non-numeric port throws NumberFormatException to the caller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			proxyHost = System.getProperty("http.proxyHost");
			proxyPort = System.getProperty("http.proxyPort");
			if (proxyPort == null || "".equals(proxyPort.trim())) {
				port = -1;
			} else {
				port = Integer.parseInt(proxyPort);
			}
		} else {
			proxyHost = Proxy.getHost(context);
			port = Proxy.getPort(context);
		}
		// Needs both a non-empty host and a port other than -1, so a host without a port counts as
		// no proxy.
		if (!TextUtils.isEmpty(proxyHost) && port != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns up to two addresses, in dns1 then dns2 order. A zero entry, a missing WifiManager or
	 * missing DHCP info is left out, so the list can be empty.
	 */
	public static List<String> getDnsServers(Context context) {
		List<String> result = new ArrayList<String>();
		if (context == null) {
			return result;
		}
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			DhcpInfo info = mWifiManager.getDhcpInfo();
			if (info != null) {
				String dns1 = intToIp(info.dns1);
				if (dns1 != null) {
					result.add(dns1);
				}
				String dns2 = intToIp(info.dns2);
				if (dns2 != null) {
					result.add(dns2);
				}
			}
		}
		return result;
	}

	private static String intToIp(int i) {
		// the last octet sits in the high byte, so addresses like x.x.x.200 are negative ints
		if (i == 0) {
			return null;
		}
		// Each >>>= shifts i in place while the concatenation runs left to right, so the octets
		// come from the lowest byte up: 0x0101A8C0 gives 192.168.1.1.
		return (i & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + ((i >>>= 8) & 0xFF) + "." + (i >>> 8 & 0xFF);
	}

	/**
	 * Returns the gateway as the raw DHCP int, in the byte order intToIp decodes. Returns 0 when
	 * there is no DHCP info or the lookup throws. context itself must be non-null.
	 */
	public static int getGatewayAddress(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		try {
			DhcpInfo dhcpInfo = null;

			dhcpInfo = mWifiManager.getDhcpInfo();

			if (dhcpInfo != null) {
				return dhcpInfo.gateway;
			} else {
				return 0;
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return 0;
	}
}
