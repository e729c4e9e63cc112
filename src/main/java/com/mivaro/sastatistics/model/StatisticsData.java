/*
 * Collects pending statistics records in one list per kind: page views, launches, searches,
 * registrations, orders, custom events and voice files, each under its JsonKey name. isEmpty
 * checks all seven lists, clear empties them in place, and toString renders the whole batch as
 * JSON. The nested classes are the record types, and Sampler is a small timestamp test.
 */
package com.mivaro.sastatistics.model;

import android.text.TextUtils;

import com.mivaro.json.annotation.JsonKey;
import com.mivaro.sastatistics.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计数据模型
 */
public class StatisticsData {

    /**
     * Every list starts empty rather than null; the fields are public, and isEmpty and clear call
     * into them directly, so they stay usable only while non-null.
     */
    @JsonKey(name = "info_page")
    public List<PageInfo> pageInfos = new ArrayList<>();
    @JsonKey(name = "info_launch")
    public List<LaunchInfo> launchInfos = new ArrayList<>();
    @JsonKey(name = "info_search")
    public List<SearchInfo> searchInfos = new ArrayList<>();
    @JsonKey(name = "info_register")
    public List<RegisterInfo> registerInfos = new ArrayList<>();
    @JsonKey(name = "info_order")
    public List<OrderInfo2> orderInfos = new ArrayList<>();
    @JsonKey(name = "info_customevent")
    public List<CustomEventInfo> customEventInfos = new ArrayList<>();
    @JsonKey(name = "info_voice")
    public List<VoiceInfo> voiceInfos = new ArrayList<>();

    /**
     * True only when all seven lists are empty; a single record in any list makes it false.
     */
    public boolean isEmpty()
    {
        return  pageInfos.isEmpty()
                && launchInfos.isEmpty()
                && searchInfos.isEmpty()
                && registerInfos.isEmpty()
                && orderInfos.isEmpty()
                && customEventInfos.isEmpty()
                && voiceInfos.isEmpty();
    }
    /**
     * Clears the existing list objects instead of replacing them, so any code holding a reference
     * to one of these lists sees it emptied too.
     */
    public void clear()
    {
        pageInfos.clear();
        launchInfos.clear();
        searchInfos.clear();
        registerInfos.clear();
        orderInfos.clear();
        customEventInfos.clear();
        voiceInfos.clear();
    }
    @Override
    public String toString() {
        // Returns "" rather than null when toJson yields nothing.
        String json = JsonUtil.toJson(this);
        return TextUtils.isEmpty(json) ? "" : json;
    }


    /**
     * pv 数据模型
     */
    public static class PageInfo {

        @JsonKey(name = "pg_nm")
        public String pageName;     //页面名
        @JsonKey(name = "new_pg_nm")
        public String newPageName;     //新版：页面名
        @JsonKey(name = "fpg_nm")
        public String fromPageName;  //上页页面名
        @JsonKey(name = "new_fpg_nm")
        public String newFromPageName;  //新版：上页页面名
        @JsonKey(name = "url")
        public String url;
        @JsonKey(name = "ct")
        public String clientTime;   //客户端时间
        @JsonKey(name = "sec")
        public String section;
        @JsonKey(name = "it")
        public String itemId;       //商品id
        @JsonKey(name = "ot")
        public String outType;
        @JsonKey(name = "ab_test")
        public String abTest;
        @JsonKey(name = "viewtp")
        public String viewType;
        @JsonKey(name = "ext")
        public Map<String, String> ext;
        public transient boolean exposed;   //不参与序列化
        @JsonKey(name = "rpg_nm")
        public String referPageName;
        @JsonKey(name = "pg_tt")
        public String pageTitle;
        @JsonKey(name = "st")
        public String startTime;

        /**
         * Joins twelve fields with "|" in a fixed order that differs from the declaration order.
         * Null fields print as "null", ext prints through its toString, and referPageName,
         * pageTitle, startTime and exposed are left out. Example: clientTime "100" and pageName
         * "home" with all else null gives
         * "100|home|null|null|null|null|null|null|null|null|null|null".
         */
        public String toLogString() {
            StringBuffer sb = new StringBuffer();
            sb.append(clientTime).append("|")
                    .append(pageName).append("|")
                    .append(itemId).append("|")
                    .append(outType).append("|")
                    .append(section).append("|")
                    .append(fromPageName).append("|")
                    .append(abTest).append("|")
                    .append(newPageName).append("|")
                    .append(url).append("|")
                    .append(newFromPageName).append("|")
                    .append(ext).append("|")
                    .append(viewType);
            return sb.toString();
        }
    }

    /**
     * 注册成功 数据模型
     */
    public static class RegisterInfo {

    }


    /**
     * 订单 数据模型
     */
    public static class OrderInfo2 {

        @JsonKey(name = "ct")
        public String clientTime;    //客户端事件发生时间
        @JsonKey(name = "order_id")
        public String orderId;      //订单编号
        @JsonKey(name = "item_id")
        public String itemId;       //商品ID
        @JsonKey(name = "sec")
        public String section;
        @JsonKey(name = "viewtp")
        public String viewType;

    }

    /**
     * app 启动事件
     */
    public static class LaunchInfo {

        @JsonKey(name = "ct")
        public String clientTime;        //客户端事件发生时间
        @JsonKey(name = "apst")
        public String appStartTime;     //APP 启动时间
        @JsonKey(name = "apet")
        public String appEndTime;       //APP 退出时间

    }



    /**
     * 搜索 数据模型
     */
    public static class SearchInfo {

        @JsonKey(name = "ct")
        public String clientTime;  //客户端时间
        @JsonKey(name = "sec")
        public String section;
        @JsonKey(name = "keyword")
        public String keyword;  //关键字
        @JsonKey(name = "resultnum")
        public String resultNum;    //结果数量
        @JsonKey(name = "searchType")
        public String searchType;     //搜索类型
        @JsonKey(name = "zskeyWord")
        public String zsKeyWord;
        @JsonKey(name = "zssearchType")
        public String zsSearchType;
        @JsonKey(name = "tgkeyword")
        public String tgKeyword;
        @JsonKey(name = "tgsearchType")
        public String tgSearchType;
        @JsonKey(name = "ab_test")
        public String abTest;
        @JsonKey(name = "viewtp")
        public String viewType;

    }

    /*
     * 自定义事件数据模型
     */
    public static class CustomEventInfo {

        @JsonKey(name = "ct")
        public String clientTime;       //客户端时间
        @JsonKey(name = "viewtp")
        public String viewType;
        @JsonKey(name = "event_name")
        public String eventName;        //事件名称
        @JsonKey(name = "event_detail")
        public Map<String, String> eventDetail;     //事件明细,事件属性值

    }

    /*语音录音文件数据模型*/
    public static class VoiceInfo{
        @JsonKey(name = "abspath")
        public String absPath;
    }

    public static class Sampler{
        /**
         * Default modulus is 120; it is public, so callers can change it, and a value of 0 makes
         * isSampled always false.
         */
        public int modulus=120;
        public int seed;

        public Sampler(int seed){
            this.seed=seed;
        }
        public boolean isSampled(long timestamp)
        {
            // The zero check comes first so the remainder never divides by zero. With modulus 120,
            // timestamp 240 gives true and 241 gives false, and a negative multiple such as -240
            // also gives true.
            return modulus != 0 && 0L == timestamp % modulus;
        }
    }


}
