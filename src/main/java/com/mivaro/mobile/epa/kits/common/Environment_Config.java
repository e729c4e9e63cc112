/*
 * Holds the server address table for each network environment and a process-wide configuration
 * object built from it. initNetWord or the first getInstance call creates the object, whose
 * constructor copies the current static mNetType into the ftisUrl, fitsHttpsUrl and helpCenterUrl
 * fields once. Those fields stay fixed until initNetWord runs again. getFtpgsHost and getFTIS2Url
 * instead read mNetType and the allowUseNewNetHost preference on every call. The preference flag
 * chooses between the two host sets offered for PRD and PREXG.
 */
package com.mivaro.mobile.epa.kits.common;

import android.app.Application;
import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 环境选择配置类
 */
public final class Environment_Config {



    /**
     * 是否允许使用新的网络主机
     */
    public static final String FLAG_NEW_NET_HOST = "allowUseNewNetHost";

    /**
     * FTPGS 服务地址前缀（生产环境）
     */
    public static final String FTPGS_DOMAIN_PRD = "https://mfg.corp.example/";
    public static final String FTPGS_DOMAIN_PRDSSL = "https://gfoapi.corp.example/";
    /**
     * FTPGS 接口地址前缀
     */
    public final static String FTPGS_DOMAIN_PRE = "https://ftpgspre.corp-test.example/";
    public final static String FTPGS_DOMAIN_PREXG = "https://ftpgsprexg.corp-test.example/";
    public final static String FTPGS_DOMAIN_PREXGSSL = "https://ftpgsprexgssl.corp-test.example/";
    public final static String FTPGS_DOMAIN_SIT = "https://ftpgssit.corp-test.example/";

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile Environment_Config instance = null;
    /**
     * Monitor used only by getInstance to serialise the first creation of the object.
     */
    private static Object lock = new Object();

    /**
     * 生产
     */
    private static final String prdHeadUrl = "https://fiapp.corp.example/phonepad/";
    private static final String prdFTIS2HeadUrl = "https://mfg.corp.example/ftpgs/";
    private static final String prdFTIS2HeadSslUrl = "https://gfoapi.corp.example/ftpgs/";
    private static final String prdHeadSslUrl = "https://ftois.corp.example/phonepad/";
    private static final String prdHttpsHeadUrl = "https://fiapp.corp.example/phonepad/";
    private static final String prdHttpsHeadSslUrl = "https://ftois.corp.example/phonepad/";

    /**
     * 预发布
     */
    private static final String preHeadUrl = "https://ftispre.corp-test.example/phonepad/";
    private static final String preFTIS2HeadUrl = "https://ftpgspre.corp-test.example/ftpgs/";
    private static final String preHttpsHeadUrl = "https://ftispre.corp-test.example/phonepad/";
    /**
     * 预发布JBOSS地址
     */
    private static final String preJbossHeadUrl = "https://ftispre.corp-test.example/phonepad/";
    private static final String preJbossHttpsHeadUrl = "https://ftispre.corp-test.example/phonepad/";

    /**
     * 预发布服务器
     */
    private static final String prexgHeadUrl = "https://fiappprexg.corp-test.example/phonepad/";
    private static final String prexgHeadSslUrl = "https://ftisprexgssl.corp-test.example/phonepad/";
    private static final String prexgFTIS2HeadUrl = "https://ftpgsprexg.corp-test.example/ftpgs/";
    private static final String prexgFTIS2HeadSslUrl = "https://ftpgsprexgssl.corp-test.example/ftpgs/";
    private static final String prexgHttpsHeadUrl = "https://fiappprexg.corp-test.example/phonepad/";
    private static final String prexgHttpsHeadSslUrl = "https://ftisprexgssl.corp-test.example/phonepad/";

    /**
     * SIT环境
     */
    private static final String sitHeadUrl = "https://fiappsit.corp-test.example/phonepad/";
    private static final String sitFTIS2HeadUrl = "https://ftpgssit.corp-test.example/ftpgs/";
    private static final String sitHttpsHeadUrl = "https://fiappsit.corp-test.example/phonepad/";

    /**
     * 容灾环境 SDB
     */
    private static final String sdbHeadUrl = "https://ftissdb.corp-test.example/phonepad/";
    private static final String sdbHttpsHeadUrl = "https://ftissdb.corp-test.example/phonepad/";

    /**
     * DEV环境
     */
    private static String dev_ip = "fiappsit.corp-test.example";
    /**
     * Built once when the class loads, so assigning dev_ip afterwards would not change this URL.
     */
    private static final String devHeadUrl = "https://" + dev_ip + "/phonepad/";

    /**
     * The constructor leaves this true only when mNetType is PRD or null, because every other
     * constant is listed there.
     */
    public boolean isPrd = true;

    /**
     * 服务版ftis url
     */
    public String ftisUrl;

    /**
     * 服务版HTTPS_ftis url
     */
    public String fitsHttpsUrl;

    /**
     * 帮助中心ftis url
     */
    public String helpCenterUrl;

    /**
     * Public and static, so code may assign it directly. The instance URL fields only follow such
     * a change once initNetWord rebuilds the object, while getFtpgsHost and getFTIS2Url see it
     * immediately.
     */
    public static NetType mNetType = NetType.PRD;

    /**
     * 网络环境类型
     */
    public enum NetType {
        PRD("PRD"),
        PRE("PRE"),
        PREXG("PREXG"),
        PREJB("PREJB"),
        SIT("SIT"),
        DEV("DEV"),
        SDB("SDB");

        private String type;

        private NetType(String type) {
            this.type = type;
        }

        public final String getText() {
            return type;
        }

        @Override
        public final String toString() {
            return type;
        }

        /**
         * Filled by the static block after all constants exist, keyed by the text each constant
         * returns from toString.
         */
        private static final Map<String, NetType> stringToEnum = new HashMap<String, NetType>();

        static {
            for (NetType g : values())
                stringToEnum.put(g.toString(), g);
        }

        /**
         * Exact-text lookup: "SIT" gives SIT, while "sit", an unknown string or null gives null.
         */
        public static NetType fromString(String symbol) {
            return stringToEnum.get(symbol);
        }
    }

    private static final String HELP_CENTER_URL_PRD = "https://fipinfo.corp.example/fipces/help/route.htm?";
    private static final String HELP_CENTER_URL_PRE = "https://fipinfopre.corp-test.example/fipces/help/route.htm?";
    private static final String HELP_CENTER_URL_PREXG = "https://fipinfoprexg.corp-test.example/fipces/help/route.htm?";
    private static final String HELP_CENTER_URL_SIT = "https://fipinfosit.corp-test.example/fipces/help/route.htm?";

    /**
     * Interface fields are implicitly public static final, so versionCheckUrl is a constant
     * relative path.
     */
    interface ServiceUrl {
        String versionCheckUrl = "config/";
    }

    public enum FTIS2ServerName {
        /**
         * The text for apiGateWay is "apiGateway", so getFTIS2Url appends "apiGateway/" for it,
         * not the constant's own spelling.
         */
        trade("trade"), basic("basic"), mgmt("mgmt"), apiGateWay("apiGateway");

        private String name;

        private FTIS2ServerName(String name) {
            this.name = name;
        }

        public final String getText() {
            return name;
        }

        @Override
        public final String toString() {
            return name;
        }

        private static final Map<String, FTIS2ServerName> stringToEnum = new HashMap<String, FTIS2ServerName>();

        static {
            for (FTIS2ServerName g : values())
                stringToEnum.put(g.toString(), g);
        }

        /**
         * Same exact-text lookup as NetType.fromString, returning null for "Trade" or any
         * unmatched text.
         */
        public static FTIS2ServerName fromString(String symbol) {
            return stringToEnum.get(symbol);
        }
    }

    private Environment_Config() {
        super();
        // Runs before isPrd is worked out and depends only on the static mNetType, so the URL
        // fields match whatever type was set before construction.
        setUrl(mNetType);
        isPrd = true;
        if (NetType.PRE.equals(mNetType)
                || NetType.SIT.equals(mNetType)
                || NetType.DEV.equals(mNetType)
                || NetType.PREXG.equals(mNetType)
                || NetType.PREJB.equals(mNetType)
                || NetType.SDB.equals(mNetType)) {
            isPrd = false;
        }
    }

    /**
     * Sets the type and then replaces any existing object without taking the lock. It should be
     * called before getInstance, or getInstance builds a PRD object from the default mNetType.
     */
    public static void initNetWord(NetType netType) {
        mNetType = netType;
        instance = new Environment_Config();
    }

    public static Environment_Config getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new Environment_Config();
                }
            }
        }
        return instance;
    }

    /**
     * 根据环境设置访问的URL地址
     * 
     */
    private void setUrl(NetType netType) {

        String ftisHeadUrl = "";
        String fitsHttpsHeadUrl = "";

        // Each of the seven NetType constants has its own branch, so the final else is reached
        // only when netType is null. In that case it falls back to the production addresses.
        if (NetType.PRD.equals(netType)) {
            // 如果允许使用新网络地址
            if (getAllowUseNewNetHost()) {
                ftisHeadUrl = prdHeadSslUrl;
                fitsHttpsHeadUrl = prdHttpsHeadSslUrl;
            } else {
                ftisHeadUrl = prdHeadUrl;
                fitsHttpsHeadUrl = prdHttpsHeadUrl;
            }
            helpCenterUrl = HELP_CENTER_URL_PRD;
        } else if (NetType.PRE.equals(netType)) {
            ftisHeadUrl = preHeadUrl;
            fitsHttpsHeadUrl = preHttpsHeadUrl;
            helpCenterUrl = HELP_CENTER_URL_PRE;
        } else if (NetType.SIT.equals(netType)) {
            ftisHeadUrl = sitHeadUrl;
            fitsHttpsHeadUrl = sitHttpsHeadUrl;
            helpCenterUrl = HELP_CENTER_URL_SIT;
        } else if (NetType.DEV.equals(netType)) {
            ftisHeadUrl = devHeadUrl;
            // DEV keeps an empty HTTPS address. getFitsHttpsUrl then returns prdHttpsHeadUrl for
            // DEV instead of an empty string.
            fitsHttpsHeadUrl = "";
            helpCenterUrl = HELP_CENTER_URL_SIT;
        } else if (NetType.SDB.equals(netType)) {
            ftisHeadUrl = sdbHeadUrl;
            fitsHttpsHeadUrl = sdbHttpsHeadUrl;
            helpCenterUrl = HELP_CENTER_URL_SIT;
        } else if (NetType.PREXG.equals(netType)) {
            if (getAllowUseNewNetHost()) {
                ftisHeadUrl = prexgHeadSslUrl;
                fitsHttpsHeadUrl = prexgHttpsHeadSslUrl;
            } else {
                ftisHeadUrl = prexgHeadUrl;
                fitsHttpsHeadUrl = prexgHttpsHeadUrl;
            }
            helpCenterUrl = HELP_CENTER_URL_PREXG;
        } else if (NetType.PREJB.equals(netType)) {
            ftisHeadUrl = preJbossHeadUrl;
            fitsHttpsHeadUrl = preJbossHttpsHeadUrl;
            helpCenterUrl = HELP_CENTER_URL_PRE;
        } else {
            ftisHeadUrl = prdHeadUrl;
            fitsHttpsHeadUrl = prdHttpsHeadUrl;
            helpCenterUrl = HELP_CENTER_URL_PRD;

        }
        ftisUrl = ftisHeadUrl;
        fitsHttpsUrl = fitsHttpsHeadUrl;

    }

    /**
     * 获取FTPGS服务地址
     * 
     * @return
     */
    public final String getFtpgsHost() {
        // Read once, so every case below decides on the same flag value within one call.
        final boolean allowUseNewNetHost = getAllowUseNewNetHost();
        switch (mNetType) {
            // DEV and SDB resolve to the same pair as PRD: the SSL domain when the flag is on,
            // otherwise the plain production domain. PRE and PREJB share one host, and SIT ignores
            // the flag.
            case DEV:
                if (allowUseNewNetHost) {
                    return FTPGS_DOMAIN_PRDSSL;
                }
                return FTPGS_DOMAIN_PRD;
            case PRD:
                if (allowUseNewNetHost) {
                    return FTPGS_DOMAIN_PRDSSL;
                }
                return FTPGS_DOMAIN_PRD;
            case PRE:
            case PREJB:
                return FTPGS_DOMAIN_PRE;
            case PREXG:
                if (allowUseNewNetHost) {
                    return FTPGS_DOMAIN_PREXGSSL;
                }
                return FTPGS_DOMAIN_PREXG;
            case SDB:
                if (allowUseNewNetHost) {
                    return FTPGS_DOMAIN_PRDSSL;
                }
                return FTPGS_DOMAIN_PRD;
            case SIT:
                return FTPGS_DOMAIN_SIT;
            default:
                if (allowUseNewNetHost) {
                    return FTPGS_DOMAIN_PRDSSL;
                }
                return FTPGS_DOMAIN_PRD;
        }
    }

    /**
     * With isFTIS2 false, this returns the stored ftisUrl field directly, bypassing getFtisUrl's
     * fallback. Otherwise it appends the server name text and a slash to the environment's head
     * URL. Example: PREXG with the flag on and trade gives prexgFTIS2HeadSslUrl + "trade/".
     */
    public final String getFTIS2Url(boolean isFTIS2, FTIS2ServerName serverName) {
        if (!isFTIS2) {
            return ftisUrl;
        }
        if (null == serverName) {
            // A missing server name yields an empty string rather than a bare head URL.
            return "";
        }
        String FTIS2HeadUrl = "";
        if (NetType.PRD.equals(mNetType)) {
            if (getAllowUseNewNetHost()) {
                FTIS2HeadUrl = prdFTIS2HeadSslUrl;
            } else {
                FTIS2HeadUrl = prdFTIS2HeadUrl;
            }
        } else if (NetType.PRE.equals(mNetType) || NetType.PREJB.equals(mNetType)) {
            FTIS2HeadUrl = preFTIS2HeadUrl;
        } else if (NetType.PREXG.equals(mNetType)) {
            if (getAllowUseNewNetHost()) {
                FTIS2HeadUrl = prexgFTIS2HeadSslUrl;
            } else {
                FTIS2HeadUrl = prexgFTIS2HeadUrl;
            }
        } else if (NetType.SIT.equals(mNetType)) {
            FTIS2HeadUrl = sitFTIS2HeadUrl;
        } else if (NetType.DEV.equals(mNetType)) {
            if (getAllowUseNewNetHost()) {
                FTIS2HeadUrl = prdFTIS2HeadSslUrl;
            } else {
                FTIS2HeadUrl = prdFTIS2HeadUrl;
            }
        } else {
            FTIS2HeadUrl = prdFTIS2HeadUrl;

        }
        return FTIS2HeadUrl + serverName.getText() + "/";
    }
    
    /**
     * Reports false when no application instance exists yet. Otherwise it reads the stored boolean
     * under FLAG_NEW_NET_HOST, passing false as the default.
     */
    private boolean getAllowUseNewNetHost(){
        Application app = EpaKitsApplication.getInstance();
        if (null == app) {
            return false;
        }
        final boolean allowUseNewNetHost = PreferencesUtils.getBoolean(app,
                FLAG_NEW_NET_HOST, false);
        return allowUseNewNetHost;
    }

    /**
     * 获取服务版ftisUrl地址
     * 
     * @return
     */
    public final String getFtisUrl() {
        // setUrl assigns a non-empty value in every branch, but the field is public and can be
        // overwritten. This check covers null or empty text by returning the production address.
        if (TextUtils.isEmpty(ftisUrl)) {
            return prdHeadUrl;
        } else {
            return ftisUrl;
        }
    }

    /**
     * 获取服务版HTTPS_FTISUrl地址
     * 
     * @return
     */
    public final String getFitsHttpsUrl() {
        // Also the path taken for DEV, whose fitsHttpsUrl is set to an empty string.
        if (TextUtils.isEmpty(fitsHttpsUrl)) {
            return prdHttpsHeadUrl;
        } else {
            return fitsHttpsUrl;
        }
    }

    /**
     * 获取帮助中心的ftisUrl地址
     * 
     * @return
     */
    public final String getHelpCenterUrl() {
        // Falls back to the production help-centre address when the public field was cleared or
        // never set.
        if (TextUtils.isEmpty(helpCenterUrl)) {
            return HELP_CENTER_URL_PRD;
        } else {
            return helpCenterUrl;
        }
    }
}
