/*
 * Holds the common parameters sent with statistics, each field tied by JsonKey to a short JSON key
 * such as "vid" or "sid". toString renders the whole object as JSON through JsonUtil.
 */
package com.mivaro.sastatistics.model;

import android.text.TextUtils;

import com.mivaro.json.annotation.JsonKey;
import com.mivaro.sastatistics.tools.JsonUtil;

import java.util.Map;

/**
 * 公共参数
 */
public class CommonParams {

    /**
     * The JsonKey names, not the Java field names, set the keys, so renaming a field leaves those
     * keys as they are, while editing a name changes them.
     */
    @JsonKey(name = "apnm")
    public String appName; //app名称
    @JsonKey(name = "apv")
    public String appVersion; //app版本
    @JsonKey(name = "clnt_tp")
    public String clientType; // 客户端类型
    @JsonKey(name = "os")
    public String os; //操作系统
    @JsonKey(name = "mod")
    public String model; // 机器型号
    @JsonKey(name = "vid")
    public String visitorId; //访问者唯一标识
    @JsonKey(name = "dl_chan")
    public String dlChannel; //下载渠道
    @JsonKey(name = "dl_ip")
    public String dlIp; //ip
    @JsonKey(name = "sid")
    public String sessionId; // 会话id
    @JsonKey(name = "loc_city")
    public String locCity;  //客户端定位的城市
    @JsonKey(name = "carrier")
    public String carrier;  //运营商
    @JsonKey(name = "login_tp")
    public String loginType; //登陆类型
    @JsonKey(name = "login_nm")
    public String loginName; //登陆名称
    @JsonKey(name = "nt")
    public String networkType; // 网络类型
    @JsonKey(name = "early_version")
    public String earlyVersion;
    @JsonKey(name = "sr")
    public String screenResolution; //屏幕分辨率
    @JsonKey(name = "loc")
    public String location; // 经纬度
    @JsonKey(name = "uid")
    public String userId; // 用户id
    @JsonKey(name = "ad_id")
    public String adId; // 设备id
    @JsonKey(name = "loc_prov")
    public String locProvince; //客户端定位的省份
    @JsonKey(name = "resv_3")
    public String reserved3; // 预留字段
    @JsonKey(name = "utm")
    public String utm;
    @JsonKey(name = "resv_5")
    public String reserved5; //预留字段
    /**
     * Free-form extra pairs stored under "ext"; unlike every other field here it is a map, not a
     * String.
     */
    @JsonKey(name = "ext")
    public Map<String, String> extra;

    /**
     * Returns "" rather than null when toJson yields null or an empty string.
     */
    @Override
    public String toString() {
        String json = JsonUtil.toJson(this);
        return TextUtils.isEmpty(json) ? "" : json;
    }
}
