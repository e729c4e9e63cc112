/*
 * Holds the device, app and user attributes sent with tracking data. Each field is bound by
 * @SerializedName to a short JSON key, and toString produces that JSON.
 */
package com.mivaro.sastatistics.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mivaro.sastatistics.tools.JsonUtil;

import java.util.Map;

/**
 * 系统数据entity
 */
public class SysData {

    @SerializedName("apnm")
    public String appName;        //应用名称

    @SerializedName("apv")
    public String appVersion;        //应用版本号

    @SerializedName("dl_chan")
    public String downloadChannel;        //下载渠道

    @SerializedName("dl_ip")
    public String downloadIp;        //下载Ip

    @SerializedName("carrier")
    public String carrier;        //运营商

    @SerializedName("nt")
    public String network;        //网络类型

    @SerializedName("os")
    public String operateSystem;        //操作系统

    @SerializedName("mod")
    public String model;      //设备型号

    @SerializedName("sid")
    public String sessionId;       //sessionid

    @SerializedName("vid")
    public String visitorId;      //访客Id

    @SerializedName("uid")
    public String memberId;      //会员ID

    @SerializedName("login_nm")
    public String loginUserName;      //登录用户名

    @SerializedName("login_tp")
    public String loginType;    //登录类型

    @SerializedName("sr")
    public String screenResolution;        //分辨率

    @SerializedName("loc")
    public String location;        //定位地址

    @SerializedName("loc_prov")
    public String locationProvince;    //定位省份

    @SerializedName("loc_city")
    public String locationCity;        //定位城市

    @SerializedName("ad_id")
    public String adId;

    @SerializedName("clnt_tp")
    public String clientType;        //客户端类型

    @SerializedName("early_version")
    public String earlyVersion;        //初次启动安装的app版本号

    @SerializedName("utm")
    public String utmParameter;        //UTM参数

    /**
     * Only reserved fields 3 and 5 are declared, under the resv_3 and resv_5 keys.
     */
    @SerializedName("resv_3")
    public String reservedField3;    //备用字段3

    @SerializedName("resv_5")
    public String reservedField5;    //备用字段5

    /**
     * Written as a nested JSON object of string keys and values rather than as a flat field.
     */
    @SerializedName("ext")
    public Map<String,String> extend;//扩展字段


    @Override
    public String toString() {
        // toString returns the JSON text rather than a readable dump. TextUtils.isEmpty covers
        // both a null and an empty result from JsonUtil, and either one becomes an empty string.
        String json = JsonUtil.toJson(this);
        return TextUtils.isEmpty(json) ? "" : json;
    }
}
