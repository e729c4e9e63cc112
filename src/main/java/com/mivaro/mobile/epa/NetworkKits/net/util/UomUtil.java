/*
 * Helpers for the UOM reporting path: uomHandle forwards the details of a request whose code is
 * not 0000 to the configured callback, and urlParse reduces a url to a form without its query.
 */
package com.mivaro.mobile.epa.NetworkKits.net.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.NetworkKits.net.basic.UomBean;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig;

public class UomUtil {
	public static void uomHandle(boolean isUom, String uniqueID, UomBean bean, String code, String traceNo) {
		// Reports only when isUom is set, bean is non-null and code differs from "0000"; with no
		// callback configured, the report is dropped silently.
		if (!isUom || TextUtils.equals(code, "0000") || bean == null) {
			return;
		}
		NetKitApplication.INetKitCallback netKitCallback = NetkitConfig.getConfigNetwork().getNetKitCallback();
		if (netKitCallback != null) {
			netKitCallback.onUomUpdate(bean.getProductId(), bean.getActivityName(), uniqueID, traceNo, bean.getPageId(), code);
		}
	}

	/**
	 * @Description: url不包含参数
	 */
	public static String urlParse(String urls) {
		if (TextUtils.isEmpty(urls)) {
			return "";
		}
		try {
			Uri uri = Uri.parse(urls);
			String scheme = uri.getScheme();
			// Without a scheme, the text is returned as is, apart from being cut at the first '?'.
			if (TextUtils.isEmpty(scheme)) {
				int indexParam = urls.indexOf("?");
				if (indexParam < 0) {
					return urls;
				}
				return urls.substring(0, indexParam);
			} else {
				return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
			}
		} catch (Exception e) {
		}
		// A parse failure returns an empty string, the same as empty input.
		return "";
	}

}
