/*
 * Decides which gateway request URLs need their responses signature-checked, and verifies those
 * signatures with HMAC-SHA256. readSignInterfaceConfig starts a background thread that reads a
 * comma-separated list of interface names from an assets file. stringToSet prefixes each name with
 * the gateway base URLs for the current environment from NetKitApplication, and the result
 * replaces the static set. querySignInterface matches a request URL, minus its query string,
 * against that set, so every lookup returns false until a read has filled it. checkSignData
 * compares a received signature with one computed locally, and buildSignErrorResponse builds a
 * fixed 5016 error body.
 */
package com.mivaro.mobile.epa.NetworkKits.net.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.NetKitApplication;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.NetworkKits.net.other.NetkitConfig;
import com.mivaro.mobile.epaencryption.SignEncrypt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CheckSignInterface {
    private static final String TAG = "CheckSignInterface";
    public static final String GATEWAY_SIGN = "00000001";
    private static final String SP_PATH = "check_sign_interface";
    private static final String SP_KEY_SIGN_INTERFACE = "need_check_interface";

    private static final String CONFIG_FILE = "check_sign_interface_config.txt";
    private static final String ENV_PRDSSL = "https://gateway-ssl.example/ftpgs/";
    private static final String ENV_PRD = "https://gateway.example/ftpgs/";
    private static final String ENV_SIT = "https://sit.example/ftpgs/";
    private static final String ENV_PRE = "https://pre.example/ftpgs/";
    private static final String ENV_PREXG = "https://prexg.example/ftpgs/";
    private static final String ENV_PREXGSSL = "https://prexgssl.example/ftpgs/";
    private static boolean mNeedCheckSign = true;

    /**
     * Set by the worker thread while it runs, so a call to readSignInterfaceConfig during a read
     * returns without starting another thread.
     */
    private boolean mIsRunning;
    private static String mConfigInfo = "";
    /**
     * Full request URLs, each a base URL plus an interface name; null until a read yields a set,
     * and replaced as a whole by each later read.
     */
    private static HashSet<String> mSignInterfaceSet;

    public static void setNeedCheckSign(boolean needSign) {
        mNeedCheckSign = needSign;
    }

    public static boolean getNeedCheckSign() {
        return mNeedCheckSign;
    }

    // 按当前环境为每个接口名拼接网关地址
    private static HashSet<String> stringToSet(String configInfo) {
        // Example: with env "SIT" and config "a,,b" the set is {ENV_SIT+"a", ENV_SIT+"b"}, since
        // the empty name is skipped; PREXG and any unlisted env give two entries per name. An
        // empty config returns null, and a null env returns an empty set at the first non-empty
        // name.
        if (!TextUtils.isEmpty(configInfo)) {
            String[] actionArray = configInfo.split(",");
            if (actionArray != null) {
                HashSet<String> actionSet = new HashSet<>();
                for (int i = 0; i < actionArray.length; i++) {
                    if (!TextUtils.isEmpty(actionArray[i])) {
                        if (NetKitApplication.getInstance().getEnv() == null) {
                            return actionSet;
                        }
                        // PRE and PREJB share one base URL; any value not listed, including PRD,
                        // falls to the production pair.
                        switch (NetKitApplication.getInstance().getEnv()) {
                            case "PRE":
                            case "PREJB":
                                actionSet.add(ENV_PRE + actionArray[i]);
                                break;
                            case "PREXG":
                                actionSet.add(ENV_PREXG + actionArray[i]);
                                actionSet.add(ENV_PREXGSSL + actionArray[i]);
                                break;
                            case "SIT":
                                actionSet.add(ENV_SIT + actionArray[i]);
                                break;
                            default:
                                actionSet.add(ENV_PRD + actionArray[i]);
                                actionSet.add(ENV_PRDSSL + actionArray[i]);
                                break;
                        }
                    }
                }
                return actionSet;
            }
        }
        return null;
    }

    public static boolean querySignInterface(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Dropping the query lets "…/name?x=1" match the stored "…/name"; because index must be
        // above 0, a URL starting with "?" is kept whole.
        int index = url.indexOf("?");
        if (index > 0) {
            url = url.substring(0, index);
        }
        LogUtils.d(TAG, "querySignInterface: " + url);
        // The match is exact and case-sensitive against the full URL, including scheme and host.
        return mSignInterfaceSet != null && mSignInterfaceSet.contains(url);
    }

    public static JSONObject buildSignErrorResponse() {
        LogUtils.d(TAG, "buildSignErrorResponse 5016");
        Map<String, Object> map = new HashMap<>();
        map.put("responseCode", "5016");
        map.put("responseMsg", "系统繁忙，请稍后再试");
        return new JSONObject(map);
    }

    public static boolean checkSignData(String plainText, String signedData) {
        // Only an env exactly equal to "PRD" uses "PRD"; every other value, null included,
        // verifies with "PRE".
        if (TextUtils.equals("PRD", NetKitApplication.getInstance().getEnv())) {
            return checkSignData(plainText, signedData, "PRD");
        } else {
            return checkSignData(plainText, signedData, "PRE");
        }
    }

    public static boolean checkSignData(String plainText, String signedData, String keypairs) {
        // keypairs is forwarded unchanged as the key argument of signWithHmac.
        String hmacSHA256 = SignEncrypt.signWithHmac("HmacSHA256", plainText, keypairs);
        LogUtils.d(TAG, "signedData: " + signedData);
        // Letter case is ignored in the comparison; a null or empty signedData always fails.
        return !TextUtils.isEmpty(signedData) && signedData.equalsIgnoreCase(hmacSHA256);
    }

    /**
     * Returns at once and the read happens on a new thread, so the set may still be null or stale
     * when this returns.
     */
    public synchronized void readSignInterfaceConfig() {
        if (mIsRunning) {
            return;
        }
        WorkRunnable runnable = new WorkRunnable();
        new Thread(runnable).start();
    }

    class WorkRunnable implements Runnable {
        @Override
        public void run() {
            mIsRunning = true;
            try {
                mConfigInfo = readAssetsfile(NetKitApplication.getContext(), CONFIG_FILE);
                // readAssetsfile gives null on failure; both null and empty keep the previous set.
                if (TextUtils.isEmpty(mConfigInfo)) {
                    mIsRunning = false;
                    return;
                }
                LogUtils.d(TAG, "mConfigInfo: " + mConfigInfo);
                mSignInterfaceSet = stringToSet(mConfigInfo);
                if (NetkitConfig.DEBUG) {
                    if (mSignInterfaceSet != null && mSignInterfaceSet.size() > 0) {
                        Iterator<String> itor = mSignInterfaceSet.iterator();
                        while (itor.hasNext()) {
                            LogUtils.d(TAG, "interface: " + itor.next());
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.toString());
                mIsRunning = false;
            }
            mIsRunning = false;
        }
    }

    /**
     * Lines are joined with no separator, so "a,\nb" reads as "a,b" but "a\nb" reads as "ab".
     * Returns null when the asset cannot be opened or read, and "" for an empty file.
     */
    public static String readAssetsfile(Context mContext, String file) {
        StringBuilder result = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try {
            inputStreamReader = new InputStreamReader(mContext.getResources().getAssets().open(file));
            bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result.append(line);
            return result.toString();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

}
