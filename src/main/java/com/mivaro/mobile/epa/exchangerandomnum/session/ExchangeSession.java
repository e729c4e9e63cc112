/*
 * Holds process-wide static session state for the password exchange: the current account bean, the
 * token read from the "ftpgs" cookie, and a listener. ExchangeRequest clears the account before
 * each exchange and sets both account and token on success; setAccountFromJson and mergeAccount
 * replace or update the account from response JSON. isSessionStale reports a stale session when
 * the token, the account or EpaEncrypt's random password is missing, or when the cookie value has
 * changed.
 */
package com.mivaro.mobile.epa.exchangerandomnum.session;

import android.content.Context;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt;
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;
import com.mivaro.mobile.epa.exchangerandomnum.connector.ExchangeRmdNumInterface;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeRmdNumBean;
import com.mivaro.mobile.epa.exchangerandomnum.data.ExchangeRmdNumResponse;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class ExchangeSession {

    /**
     * This is null before the first success and after clear; getCurrentAccount hides that null
     * from callers.
     */
    private static ExchangeRmdNumBean currentAccount;

    private static ExchangeRmdNumUtil.ExchangeRmdNumListener listener;

    /**
     * Holds the "ftpgs" cookie value at the last successful exchange, or null if that cookie was
     * absent then.
     */
    private static String sessionToken;

    public static ExchangeRmdNumUtil.ExchangeRmdNumListener getListener() {
        return listener;
    }

    public static String getClientType(Context context) {
        // A null context yields null rather than either client type.
        if (context == null) {
            return null;
        }
        // Package "com.mivaro.mobile.epa" gives "EPP_ANDROID". Any other package gives
        // "SN_ANDROID".
        return ("com.mivaro.mobile.epa".equals(context.getPackageName()) ? "EPP" : "SN") + "_ANDROID";
    }


    /**
     * 设置当前账号信息
     * @param currentAccountInfo 当前账户
     */
    public static void setAccountInfo(ExchangeRmdNumBean currentAccountInfo) {
        currentAccount = currentAccountInfo;
    }


    public static void setSessionToken(CookieStore cookie) {
        // If the store lacks the cookie, the token becomes null and isSessionStale will report
        // stale.
        sessionToken = extractSessionToken(cookie);
    }

    /**
     * 根据返回的json设置当前账户
     * @param responseJson 当前返回的json
     */
    public static void setAccountFromJson(JSONObject responseJson) {
        ExchangeRmdNumResponse response = new ExchangeRmdNumResponse(responseJson);
        ExchangeRmdNumBean data = response.bean;
        // A response without an account number is ignored, and the existing account is kept.
        if (data != null && !TextUtils.isEmpty(data.getAccountNo())) {
            currentAccount = data;
        }
    }

    /**
     * 获取customerInfo实例
     * @return 当前账户
     */
    public static ExchangeRmdNumInterface getCurrentAccount() {
        if (currentAccount == null) {
            // A new empty bean is returned on each call and is not stored, so changes made to it
            // are lost.
            return new ExchangeRmdNumBean();
        }
        return currentAccount;
    }

    /**
     * 合并账户数据（合并传进来的数据，与当前账户）
     * @param json 请求返回的json
     */
    public static void mergeAccount(JSONObject json) {
        ExchangeRmdNumResponse response = new ExchangeRmdNumResponse(json);
        ExchangeRmdNumBean response_csdc = response.bean;
        // Three cases: no account number means nothing happens; no current account means the whole
        // bean is adopted; a different account number is ignored.
        if (response_csdc != null && !TextUtils.isEmpty(response_csdc.getAccountNo())) {
            if (currentAccount == null) {
                currentAccount = response_csdc;
            } else {
                // When the account numbers match, the listed fields are overwritten
                // unconditionally, even with null or default values from the response. Fields not
                // copied here keep their old values.
                if (response_csdc.getAccountNo().equals(currentAccount.getAccountNo())) {
                    currentAccount.setExistLoginPwd(response_csdc.isExistLoginPwd());
                    currentAccount.setUserName(response_csdc.getUserName());
                    currentAccount.setUserIconURL(response_csdc.getUserIconURL());
                    currentAccount.setAccountBalance(response_csdc.getAccountBalance());
                    currentAccount.setLogonId(response_csdc.getLogonId());
                    currentAccount.setUserInfoFull(response_csdc.isUserInfoFull());
                    currentAccount.setAuthStatus(response_csdc.isAuthStatus());
                    currentAccount.setAuthFlagSimple(response_csdc.getAuthFlagSimple());
                    currentAccount.setCustNo(response_csdc.getCustNo());
                    currentAccount.setIdType(response_csdc.getIdType());
                    currentAccount.setAccountFreezeStatus(response_csdc.isAccountFreezeStatus());
                    currentAccount.setIdNo(response_csdc.getIdNo());
                    currentAccount.setBindMobile(response_csdc.getBindMobile());
                    currentAccount.setPlicFlag(response_csdc.getPlicFlag());
                    currentAccount.setCompleteInfo(response_csdc.isCompleteInfo());
                    currentAccount.setExistRemainPIC(response_csdc.isExistRemainPIC());
                    currentAccount.setAccountFreezeStatus(response_csdc.isAccountFreezeStatus());
                    currentAccount.setExistsAdvanced(response_csdc.isExistsAdvanced());
                }
            }
        }
    }

    /**
     * 判断用户信息是否过期
     * @param cookie cookieStore
     * @return boolean
     */
    public static boolean isSessionStale(CookieStore cookie) {
        // Any one missing piece (token, account or installed random password) makes the session
        // stale.
        if (TextUtils.isEmpty(sessionToken) || currentAccount == null || !EpaEncrypt.hasRandomPass()) {
            return true;
        }
        // For example, a stored token "abc" with the store now holding "abd" is stale, and so is a
        // store without the cookie, because a null token never equals the stored one.
        String token = extractSessionToken(cookie);
        if (!sessionToken.equals(token)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the value of the first cookie named "ftpgs". A null store, a null or empty cookie
     * list, or no such cookie gives null.
     */
    private static String extractSessionToken(CookieStore cookie) {
        if (cookie != null) {
            List<Cookie> childs = cookie.getCookies();
            if (childs != null && !childs.isEmpty()) {
                for (Cookie c : childs) {
                    if (c != null && "ftpgs".equals(c.getName())) {
                        return c.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 清除账户信息
     */
    public static void clear() {
        // Only the account is reset; the token and listener survive, but isSessionStale still
        // reports stale because the account is null.
        currentAccount = null;
    }
}
