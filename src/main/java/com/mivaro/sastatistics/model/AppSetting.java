/*
 * Holds app settings read from JSON as three nested config objects, each field tied to its JSON
 * key by JsonKey and exposed through getters. AppConfig carries per-type upload intervals, log
 * URLs and an app key. SdkConfig carries protocol, item counts, server time and ip, and
 * SendItemsConfig carries per-type timer periods. toString prints only the first two.
 */
package com.mivaro.sastatistics.model;

import com.mivaro.json.annotation.JsonKey;

/**
 * app config
 */
public class AppSetting
{
    @JsonKey(name = "appConfig")
    private AppConfig appConfig;
    @JsonKey(name = "sdkConfig")
    private SdkConfig sdkConfig;
    @JsonKey(name = "sendItemsConfig")
    private SendItemsConfig sendItemsConfig;

    /**
     * Getters return the held objects themselves, so changes made through them alter this setting.
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }
    public SdkConfig getSdkConfig(){
        return sdkConfig;
    }
    public SendItemsConfig getSendItemsConfig() {
        return sendItemsConfig;
    }

    /**
     * Send periods (timer seconds) per data type; 0 keeps the current period.
     */
    public static class SendItemsConfig
    {
        /**
         * An int field left unset stays 0, which by the class note keeps the current period
         * unchanged.
         */
        @JsonKey(name = "pageItems")
        public int pageItems;
        @JsonKey(name = "searchItems")
        public int searchItems;
        @JsonKey(name = "registerItems")
        public int registerItems;
        @JsonKey(name = "orderItems")
        public int orderItems;
        @JsonKey(name = "customEventItems")
        public int customEventItems;
    }

    @Override
    public String toString() {
        // sendItemsConfig is left out; nested objects print through their own toString, and null
        // ones print as "null".
        return new StringBuffer("AppSetting{")
                .append("appConfig=").append(appConfig)
                .append(", sdkConfig=").append(sdkConfig)
                .append('}')
                .toString();
    }

    /**
     * Public fields let a reflection-based reader fill them directly; the counts are ints, and
     * serverTime stays a String that is not parsed here.
     */
    public static class SdkConfig
    {
        @JsonKey(name = "protocol")
        public String protocol;
        @JsonKey(name = "totalSendItems")
        public int totalSendItems;
        @JsonKey(name = "voiceSendItems")
        public int voiceSendItems;
        @JsonKey(name = "serverTime")
        public String serverTime;
        @JsonKey(name = "ip")
        public String ip;
        /**
         * protocol and ip print inside single quotes and serverTime without them; null values
         * print as null.
         */
        @Override
        public String toString() {
            return new StringBuffer("SdkConfig{")
                    .append("protocol='").append(protocol).append('\'')
                    .append(", totalSendItems=").append(totalSendItems)
                    .append(", voiceSendItems=").append(voiceSendItems)
                    .append(", serverTime=").append(serverTime)
                    .append(", ip='").append(ip).append('\'')
                    .append('}')
                    .toString();
        }
    }
    public static class AppConfig
    {
        /**
         * Keys here are dotted strings that differ from the field names; "upload.interval.access",
         * for example, fills pagePeriod.
         */
        @JsonKey(name = "upload.interval.access")
        public int pagePeriod;
        @JsonKey(name = "upload.interval.search")
        public int searchPeriod;
        @JsonKey(name = "upload.interval.custom")
        public int customPeriod;
        @JsonKey(name = "upload.interval.order")
        public int orderPeriod;
        @JsonKey(name = "upload.interval.register")
        public int registerPeriod;
        @JsonKey(name = "log.url.sit")
        public String sitLogUrl;
        @JsonKey(name = "log.url.prd")
        public String prdLogUrl;
        @JsonKey(name = "log.url.pre")
        public String preLogUrl;
        @JsonKey(name = "appKey")
        public String appKey;

        /**
         * The three log URL fields print under the short labels sit, prd and pre.
         */
        @Override
        public String toString() {
            return new StringBuffer("AppConfig{")
                    .append("pagePeriod=").append(pagePeriod)
                    .append(", searchPeriod=").append(searchPeriod)
                    .append(", customPeriod=").append(customPeriod)
                    .append(", orderPeriod=").append(orderPeriod)
                    .append(", registerPeriod=").append(registerPeriod)
                    .append(", sit='").append(sitLogUrl).append('\'')
                    .append(", prd='").append(prdLogUrl).append('\'')
                    .append(", pre='").append(preLogUrl).append('\'')
                    .append(", appKey='").append(appKey).append('\'')
                    .append('}')
                    .toString();
        }
    }
}
