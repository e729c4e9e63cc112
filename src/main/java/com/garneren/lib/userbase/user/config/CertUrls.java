/*
 * Supplies the face authentication endpoint as a full URL for FaceCertApi's @Url parameter.
 */
package com.garneren.lib.userbase.user.config;

import android.text.TextUtils;

import com.garneren.lib.base.AppProxy;
import com.garneren.lib.userbase.UserBaseConfig;

public class CertUrls {

    private static volatile CertUrls instance;

    private CertUrls() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance lazily; getFaceAuthUrl is
     * static, so callers do not need the instance.
     */
    public static CertUrls getInstance() {
        if (instance == null) {
            synchronized (CertUrls.class) {
                if (instance == null) {
                    instance = new CertUrls();
                }
            }
        }
        return instance;
    }

    /**
     * A path already starting with http is returned as is; otherwise it is appended to
     * UserBaseConfig.baseUrl, or to the AppProxy host when baseUrl is empty, with no separator
     * added, so the base must end with a slash.
     */
    public static String getFaceAuthUrl() {
        String urlKey = "sdk/userCert/faceAuthOnly";
        if (!TextUtils.isEmpty(urlKey) && urlKey.startsWith("http")) {
            return urlKey;
        }
        return (!TextUtils.isEmpty(UserBaseConfig.baseUrl) ? UserBaseConfig.baseUrl :
                AppProxy.getInstance().getHost()) + "sdk/userCert/faceAuthOnly";
    }
}
