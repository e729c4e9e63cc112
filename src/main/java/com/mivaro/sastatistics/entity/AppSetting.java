/*
 * Holds the settings document that Gson maps from JSON. The document has a top-level object with
 * an appConfig section and an sdkConfig section. Each section is bound to a nested static class
 * whose public fields are filled from the keys named in @SerializedName. The outer class wraps the
 * two sections in getters and setters. Each class overrides toString to print its fields for
 * logging, and the outer toString relies on the nested ones.
 */
package com.mivaro.sastatistics.entity;

import com.google.gson.annotations.SerializedName;

public class AppSetting {

    @SerializedName("appConfig")
    private AppConfig appConfig;

    @SerializedName("sdkConfig")
    private SdkConfig sdkConfig;

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * There is no null check, so passing null clears the section and later getAppConfig callers
     * receive null.
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }


    /**
     * A section the JSON lacked prints as null, because appending a null reference to a
     * StringBuffer writes the text null.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AppSetting{");
        sb.append("appConfig=").append(appConfig);
        sb.append(", sdkConfig=").append(sdkConfig);
        sb.append('}');
        return sb.toString();
    }

    public static class SdkConfig{
        @SerializedName("protocol")
        public String protocol;

        /**
         * These ints stay 0 when the key is absent from the JSON, so a zero count cannot be told
         * apart from a missing one.
         */
        @SerializedName("totalSendItems")
        public int totalSendItems;

        @SerializedName("voiceSendItems")
        public int voiceSendItems;

        @SerializedName("serverTime")
        public String serverTime;

        @SerializedName("ip")
        public String ip;

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("SdkConfig{");
            sb.append("protocol='").append(protocol).append('\'');
            sb.append(", totalSendItems=").append(totalSendItems);
            sb.append(", voiceSendItems=").append(voiceSendItems);
            sb.append(", serverTime=").append(serverTime);
            sb.append(", ip='").append(ip).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static class AppConfig{

        /**
         * Gson matches the dotted key as one flat JSON property name, not as a path into nested
         * objects.
         */
        @SerializedName("upload.interval.access")
        public int pagePeriod;

        @SerializedName("upload.interval.search")
        public int searchPeriod;

        @SerializedName("upload.interval.custom")
        public int customPeriod;

        @SerializedName("upload.interval.order")
        public int orderPeriod;

        @SerializedName("upload.interval.register")
        public int registerPeriod;
        
        @SerializedName("log.url.sit")
        public String sit;    //测试环境地址

        @SerializedName("log.url.prd")
        public String prd;    //线上环境地址

        @SerializedName("log.url.pre")
        public String pre;

        @SerializedName("appKey")
        public String appKey;

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("AppConfig{");
            sb.append("pagePeriod=").append(pagePeriod);
            sb.append(", searchPeriod=").append(searchPeriod);
            sb.append(", customPeriod=").append(customPeriod);
            sb.append(", orderPeriod=").append(orderPeriod);
            sb.append(", registerPeriod=").append(registerPeriod);
            sb.append(", sit='").append(sit).append('\'');
            sb.append(", prd='").append(prd).append('\'');
            sb.append(", pre='").append(pre).append('\'');
            sb.append(", appKey='").append(appKey).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
