package com.garneren.business.user.platform;

/** What NanjingCertProxy hands to the user library at init. */
public final class PascUserConfig {
    private String appNo;
    private String host;
    private boolean needInitBase;

    public PascUserConfig setAppNo(String appNo) {
        this.appNo = appNo;
        return this;
    }

    public PascUserConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public PascUserConfig setNeedInitBase(boolean needInitBase) {
        this.needInitBase = needInitBase;
        return this;
    }

    public String getAppNo() {
        return appNo;
    }

    public String getHost() {
        return host;
    }

    public boolean isNeedInitBase() {
        return needInitBase;
    }
}
