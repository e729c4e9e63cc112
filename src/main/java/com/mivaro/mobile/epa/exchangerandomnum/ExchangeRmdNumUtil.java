/*
 * Exchanges an authorization code for a user session and reports the outcome through a single
 * listener callback. exchangeRmdNum fails fast on a null context, short-circuits in the host
 * package or when the session is not stale, then validates the inputs. It then installs the
 * caller's cookie store and records history. Finally it sends one of two request kinds, chosen by
 * SourceType. Account state lives in ExchangeSession and history in the ExchangeHistoryManager
 * singleton, and the static helpers read or write both.
 */
package com.mivaro.mobile.epa.exchangerandomnum;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeRmdNumBean;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeHistoryManager;
import com.mivaro.mobile.epa.exchangerandomnum.session.ExchangeSession;
import com.mivaro.mobile.epa.exchangerandomnum.request.ExchangeRequest;
import com.mivaro.mobile.epa.exchangerandomnum.connector.ExchangeRmdNumInterface;
import com.mivaro.mobile.epa.exchangerandomnum.connector.HistoryRequestInfo;
import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class ExchangeRmdNumUtil {

    /**
     * Outcome codes handed to the listener; toString returns the code string, so NEED_LOGON prints
     * as "5015", the same server code that serviceError matches.
     */
    public enum ExchangeRmdNumResult {

        SUCCESS("success"), FAIL("fail"), NEED_LOGON("5015"), OPEN_AUTH_UNBIND("open_auth_unbind");

        private String result;

        ExchangeRmdNumResult(String result) {
            this.result = result;
        }


        public final String getResult() {
            return result;
        }

        @Override
        public final String toString() {
            return result;
        }

    }

    /**
     * One callback carries every outcome; the bean is null for NEED_LOGON and some FAIL cases, and
     * the message is empty on success.
     */
    public interface ExchangeRmdNumListener {

        void callBack(ExchangeRmdNumResult result,
                ExchangeRmdNumInterface ExchangeRmdNumBean, String message);
    }

    /**
     * 服务端 的渠道来源字段 source 字段 单独的 Enum
     */
    public enum SourceType {
        SDK_ANDROID("SDK_ANDROID"),
        EPP_ANDROID("EPP_ANDROID"),
        SN_ANDROID("SN_ANDROID"),
        OTHER_ANDROID("OTHER_ANDROID");


        private String result;

        SourceType(String result) {
            this.result = result;
        }

        /**
         * Lookup is exact and case-sensitive; any other string, including null, yields null
         * because the map holds only the four codes.
         */
        public static SourceType fromString(String str) {
            return stringToEnum.get(str);
        }

        private static final Map<String, SourceType> stringToEnum = new HashMap<String, SourceType>();

        static {
            // This block must follow the map's initializer in the source, since static
            // initializers run in textual order; keys come from toString, so "SN_ANDROID" maps to
            // SN_ANDROID.
            for (SourceType val : values())
                stringToEnum.put(val.toString(), val);
        }

        public final String getResult() {
            return result;
        }

        @Override
        public final String toString() {
            return result;
        }

    }

    public static void clearUser() {
        ExchangeSession.clear();
    }


    public static void setNetEv(Environment_Config.NetType netType){
        // A null type leaves the current network environment untouched.
        if(netType != null){
            Environment_Config.initNetWord(netType);
        }
    }


    public static void setApplication(Application application) {
        // A null application is ignored, so any contexts set earlier stay in place; otherwise both
        // the network kit and the kits layer receive the same application.
        if (application != null) {
            NetKitApplication.getInstance().setmContext(application);
            EpaKitsApplication.setmContext(application);
        }
    }

    /**
     * exchangeRmdNum 第一个参数 分配的商户号 （SDK_ANDROID、SN_ANDROID 渠道可以为空，OTHER_ANDROID 渠道必填）
     * 参数2 是标记渠道来源，用于标识调用方渠道，必填
     * authCode 授权码，必填
     *
     * 转化随机数的核心 接口
     */
    public static void exchangeRmdNum(String merchantId, SourceType sourceType, String authCode,String merchantKey,Context context,
            CookieStore cookieStore, ExchangeRmdNumListener listener) {
        // Every early return tolerates a null listener, so failures are simply dropped when no one
        // is listening.
        if (context == null) {
            if (listener != null) {
                listener.callBack(ExchangeRmdNumResult.FAIL, null, "Context is null");
            }
            return;
        }
        // Inside the host package the current account is reported as SUCCESS without checking the
        // session, the cookie store or any argument, even if that account is null.
        if ("com.mivaro.mobile.epa".equals(context.getPackageName())) {
            ExchangeRmdNumInterface exchangeRmdNumBean = getUser();
            if (listener != null) {
                listener.callBack(ExchangeRmdNumResult.SUCCESS, exchangeRmdNumBean, "");
            }
            return;
        }
        if (!ExchangeSession.isSessionStale(cookieStore)) { // 会话无需刷新时直接返回当前用户
            if (listener != null) {
                listener.callBack(ExchangeRmdNumResult.SUCCESS, getUser(), "");
            }
            return;
        }
        // clientType is derived from the context; merchantId and merchantKey are not checked here,
        // only for OTHER_ANDROID below.
        String clientType = ExchangeSession.getClientType(context);
        if (sourceType == null || TextUtils.isEmpty(authCode) || TextUtils.isEmpty(clientType)) {
            LogUtils.d("ExrnUtil", "header is null");
            if (listener != null) {
                listener.callBack(ExchangeRmdNumResult.FAIL, null, "header is null");
            }
            return;
        }
        if (!"com.mivaro.mobile.epa".equals(context.getPackageName())) {
            // The caller's cookie store is handed to the connection layer before the request is
            // built, so the exchange runs with those cookies.
            EpaHttpUrlConnection.createOrUpdateCookieStore(cookieStore);
        }
        ExchangeRequest exchangeRequest = new ExchangeRequest();
        // Translates request-level outcomes into ExchangeRmdNumResult values; each branch is a
        // no-op when listener is null.
        ExchangeRequest.ExchangeCallback exchangeCallback = new ExchangeRequest.ExchangeCallback() {

            @Override
            public void openAuthUnBind(ExchangeRmdNumInterface exchangeRmdNumBean, String message) {
                if (listener != null) {
                    listener.callBack(ExchangeRmdNumResult.OPEN_AUTH_UNBIND, exchangeRmdNumBean, message);
                }
            }

            @Override
            public void serviceError(String errorCode, String message) {
                if (listener != null) {
                    // Code "5015" becomes NEED_LOGON with no bean and an empty message; any other
                    // code, for example "1002", becomes FAIL with a bean whose openAuthCode is
                    // "1002" and the server message.
                    if ("5015".equals(errorCode)){
                        listener.callBack(ExchangeRmdNumResult.NEED_LOGON, null, "");
                    }else{
                        ExchangeRmdNumBean exchangeRmdNumBean = new ExchangeRmdNumBean();
                        exchangeRmdNumBean.setOpenAuthCode(errorCode);
                        listener.callBack(ExchangeRmdNumResult.FAIL, exchangeRmdNumBean, message);
                    }
                }
            }

            @Override
            public void setSuccess(ExchangeRmdNumInterface exchangeRmdNumBean) {
                if (listener != null) {
                    listener.callBack(ExchangeRmdNumResult.SUCCESS, exchangeRmdNumBean, "");
                }
            }
        };
        // History is recorded before the request is sent, so a failed exchange is still recorded.
        // EPP_ANDROID matches neither request branch: nothing is recorded or sent, and the call
        // fails.
        if (sourceType == SourceType.SDK_ANDROID || sourceType == SourceType.SN_ANDROID){
            ExchangeHistoryManager.getInstance().record(merchantId, sourceType, authCode, merchantKey);
            exchangeRequest.exchangeByAuthorizationCode(authCode, clientType, exchangeCallback);
        }else if(sourceType == SourceType.OTHER_ANDROID){
            // Both merchant fields are required; if either is empty, the call fails with "商户信息不全"
            // before anything is recorded or sent.
            if (!TextUtils.isEmpty(merchantId) && !TextUtils.isEmpty(merchantKey)){
                ExchangeHistoryManager.getInstance().record(merchantId, sourceType, authCode, merchantKey);
                exchangeRequest.exchangeByAuthCodeSdk(merchantId, merchantKey, authCode, clientType, exchangeCallback);
            }else{
                if (listener != null) {
                    listener.callBack(ExchangeRmdNumResult.FAIL, null, "商户信息不全");
                }
            }
        }else{
            if (listener != null) {
                listener.callBack(ExchangeRmdNumResult.FAIL, null, "source type not supported");
            }
        }
    }

    /**
     * Exposes the history singleton through its HistoryRequestInfo type.
     */
    public static HistoryRequestInfo getHistoryRequestInfo(){
        return ExchangeHistoryManager.getInstance();
    }

    public static ExchangeRmdNumInterface getUser() {
        return ExchangeSession.getCurrentAccount();
    }

    /**
     * Synchronized on the class, so setUserInfo and updateUserInfo never run concurrently with
     * each other; null input leaves the session unchanged.
     */
    public static synchronized void setUserInfo(JSONObject userInfo) {
        if (userInfo == null) {
            return;
        }
        ExchangeSession.setAccountFromJson(userInfo);
    }

    /**
     * Same lock and null rule as setUserInfo, but delegates to mergeAccount rather than
     * setAccountFromJson.
     */
    public static synchronized void updateUserInfo(JSONObject userInfo) {
        if (userInfo == null) {
            return;
        }
        ExchangeSession.mergeAccount(userInfo);
    }
}
