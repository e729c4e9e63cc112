/*
 * Collects tracking records of seven kinds, each kept in its own list that Gson writes under an
 * info_* key, while the record classes use short JSON keys. Callers append records to the public
 * lists directly. isEmtpy reports whether every list is empty, and clearAllData empties them all
 * at once, so a batch can be serialized through toString and then reset. The nested Type class
 * pairs one of seven kind codes with a period and decides, for a given tick count, whether that
 * kind is due.
 */
package com.mivaro.sastatistics.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mivaro.sastatistics.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 业务数据entity
 */
public class BizData {

    /**
     * Each list starts as an empty ArrayList, so clearAllData and isEmtpy can call into it on a
     * new object without null checks.
     */
    @SerializedName("info_page") public List<PageInfo> pageInfos = new ArrayList<PageInfo>();
    @SerializedName("info_launch") public List<LaunchInfo> launchInfos = new ArrayList<LaunchInfo>();
    @SerializedName("info_search") public List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();
    @SerializedName("info_register") public List<RegisterInfo> registerInfos = new ArrayList<RegisterInfo>();
    @SerializedName("info_order") public List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
    @SerializedName("info_customevent") public List<CustomEventInfo> customEventInfos = new ArrayList<CustomEventInfo>();
    @SerializedName("info_voice") public List<VoiceInfo> voiceInfos = new ArrayList<VoiceInfo>();


    public static class LaunchInfo {
        @SerializedName("ct") public String clientTime;
        @SerializedName("apst") public String appStartTime;
        @SerializedName("apet") public String appEndTime;
    }

    public static class PageInfo {
        /**
         * This field is transient, so Gson leaves it out of the JSON, and copyInfo skips it too.
         */
        public transient boolean isNet;

        @SerializedName("ct") public String clientTime;
        @SerializedName("pg_nm") public String pageName;
        @SerializedName("fpg_nm") public String fromPageName;
        @SerializedName("it") public String pageInTime;
        @SerializedName("ot") public String pageOutTime;
        @SerializedName("sec") public String sequenceNum;
        @SerializedName("ab_test") public String abTest;
        @SerializedName("new_pg_nm") public String newPageName;
        @SerializedName("url") public String url;
        @SerializedName("new_fpg_nm") public String newFromPageName;
        @SerializedName("ext") public Map<String, String> extendPv;
        @SerializedName("viewtp") public String viewtp;

        /**
         * Joins the fields with | into one line. The order differs from the declarations, with
         * fromPageName placed after sequenceNum. A null field is written as the text null, and
         * extendPv appears through the map's own toString, for example {a=1}.
         */
        public String copyInfo() {
            return new StringBuffer()
                    .append(clientTime).append("|")
                    .append(pageName).append("|")
                    .append(pageInTime).append("|")
                    .append(pageOutTime).append("|")
                    .append(sequenceNum).append("|")
                    .append(fromPageName).append("|")
                    .append(abTest).append("|")
                    .append(newPageName).append("|")
                    .append(url).append("|")
                    .append(newFromPageName).append("|")
                    .append(extendPv).append("|")
                    .append(viewtp)
                    .toString();
        }
    }

    public static class SearchInfo {
        @SerializedName("ct") public String clientTime;
        @SerializedName("keyword") public String searchWord;
        @SerializedName("searchType") public String searchType;
        @SerializedName("resultnum") public String searchResultNum;
        @SerializedName("sec") public String sequenceNum;
        @SerializedName("ab_test") public String abTest;
        @SerializedName("tgkeyword") public String tgKeyWord;
        @SerializedName("tgsearchType") public String tgSearchType;
        @SerializedName("zskeyWord") public String zsKeyWord;
        @SerializedName("zssearchType") public String zsSearchType;
        @SerializedName("viewtp") public String viewtp;
    }

    public static class RegisterInfo {
        @SerializedName("ct") public String clientTime;
        @SerializedName("reg") public String registration;
        @SerializedName("sec") public String sequenceNum;
    }

    public static class OrderInfo {
        @SerializedName("ct") public String clientTime;
        @SerializedName("order_id") public String orderId;
        @SerializedName("item_id") public String itemId;
        @SerializedName("sec") public String sequenceNum;
        @SerializedName("viewtp") public String viewtp;
    }

    public static class CustomEventInfo {
        @SerializedName("ct") public String time;
        @SerializedName("event_name") public String eventName;
        @SerializedName("event_detail") public Map<String, String> eventDetail;
        @SerializedName("viewtp") public String viewtp;
    }

    public static class VoiceInfo {

        @SerializedName("voicetext") public String voiceText;
        @SerializedName("ct") public String clientTime;
        @SerializedName("voicefilepath") public String voiceFilePath;
        @SerializedName("abspath") public String absolutePath;
    }


    /**
     * Empties each list in place rather than replacing it, so anything holding a reference to one
     * of the lists sees it emptied as well.
     */
    public void clearAllData() {
        pageInfos.clear();
        launchInfos.clear();
        searchInfos.clear();
        registerInfos.clear();
        orderInfos.clear();
        customEventInfos.clear();
        voiceInfos.clear();
    }

    /**
     * Returns true only when all seven lists are empty; a single record in any list makes it
     * false.
     */
    public boolean isEmtpy() {
        if (pageInfos.isEmpty()
                && launchInfos.isEmpty()
                && searchInfos.isEmpty()
                && registerInfos.isEmpty()
                && orderInfos.isEmpty()
                && customEventInfos.isEmpty()
                && voiceInfos.isEmpty())
            return true;
        return false;
    }

    public static class Type {
        public static final int TYPE_PAGE = 1;
        public static final int TYPE_SEARCH = 2;
        public static final int TYPE_REGISTER = 3;
        public static final int TYPE_ORDER = 4;
        public static final int TYPE_CUSTOM = 5;
        public static final int TYPE_VOICE = 6;
        public static final int TYPE_LAUNCH = 7;
        /**
         * Every new Type starts with this period until a caller sets period.
         */
        public static final int DEFAULT_PERIOD = 120;

        public int period;
        public int type;

        public Type(int type) {
            this.type = type;
            this.period = DEFAULT_PERIOD;
        }

        /**
         * A kind is due when tick is a multiple of period. With period 120, ticks 0, 120 and 240
         * return true and tick 121 returns false. A period of 0 is checked first, so it never
         * fires and the modulo never divides by zero.
         */
        public boolean isSend(long tick) {
            if (0 != period && 0 == tick % period)
                return true;
            return false;
        }
    }

    @Override
    public String toString() {
        // JsonUtil.toJson serializes the whole batch, and an empty or null result becomes an empty
        // string, so this method never returns null.
        String json = JsonUtil.toJson(this);
        return TextUtils.isEmpty(json) ? "" : json;
    }
}
