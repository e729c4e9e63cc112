/*
 * Static helpers around authorization requests. The four name getters pick a key for each
 * deployment by checking isGaoChun, then isPuKou, and otherwise falling back to a default. The two
 * parsers pull query values out of a scanned URL, and the three request methods put those values
 * in a map sent through a caller-supplied HttpManager. openUrl hands links that are not http or
 * https to other apps.
 */
package com.ixlavik.intelligenceportal.zmxy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.net.HttpManager;

import java.net.URISyntaxException;
import java.util.HashMap;

public final class ZmxyHelper {
    private static ZmxyHelper instance = null;

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static ZmxyHelper getInstance() {
        if (instance == null) {
            instance = new ZmxyHelper();
        }
        return instance;
    }

    public static String getZmxyName(){
        // The first true check wins, so when both isGaoChun and isPuKou hold, the Gaochun key is
        // used. The three getters below follow the same order.
        String flag = IpApplication.getInstance().isGaoChun() ? "myGaochunZmxy" : IpApplication.getInstance().isPuKou() ? "myPukouZmxy" : "myNjZmxy" ;
        return flag;
    }


    public static String getZmxyAppName(){
        String flag = IpApplication.getInstance().isGaoChun() ? "myGaochunZmxyApp" : IpApplication.getInstance().isPuKou() ? "myPukouZmxyApp" : "myNjZmxyApp";
        return flag;
    }

    public static String getZmxyH5Name(){
        String flag = IpApplication.getInstance().isGaoChun() ? "myGaochunZmxyH5" : IpApplication.getInstance().isPuKou() ? "myPukouZmxyH5" :  "myNjZmxyH5";
        return flag;
    }

    public static String getZmxyRegisterName(){
        String flag = IpApplication.getInstance().isGaoChun() ? "myGaochunZmxyRegister" : IpApplication.getInstance().isPuKou() ? "myPukouZmxyRegister" : "myNjZmxyRegister";
        return flag;
    }

    public static String[] parseOemParams(String scanUrl, String queryName) {
        String oemId = "";
        String params = "";
        String returnScheme = "";
        try {
            scanUrl = scanUrl.trim();
            String[] array = scanUrl.split(queryName)[1].split("&");
            for(int i=0; i<array.length; i++) {
                if(array[i].contains("oemId")) {
                    oemId = array[i].split("oemId=")[1];;
                } else if(array[i].contains("param")) {
                    params = array[i].split("param=")[1];;
                } else if(array[i].contains("returnScheme")) {
                    returnScheme = array[i].split("returnScheme=")[1];;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] values = {oemId, params, returnScheme};
        return values;
    }

    public static String[] parseSignParams(String scanUrl, String queryName) {
        String sign = "";
        String params = "";
        try {
            scanUrl = scanUrl.trim();
            String[] array = scanUrl.split(queryName)[1].split("&");
            for(int i=0; i<array.length; i++) {
                // "params" is tested before "sign", so a segment containing both words is read as
                // params, and a later segment for the same key replaces an earlier one.
                if(array[i].contains("params")) {
                    params = array[i].split("params=")[1];
                } else if(array[i].contains("sign")) {
                    sign = array[i].split("sign=")[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] values = {params, sign};
        return values;
    }

    public static void requestRealNameAuth(HttpManager httpManager, String userName, String idNumber, String schema) {
        HashMap params = new HashMap();
        params.put("userName", userName);
        params.put("idNumber", idNumber);
        params.put("schema", schema);
        // Only builds the untyped map and passes it to httpRequest with the fixed code 2995;
        // nothing is returned to the caller.
        httpManager.httpRequest(2995, params);
    }

    public static void requestZmxyAuth(HttpManager httpManager, String oemId, String param, String schema) {
        HashMap params = new HashMap();
        params.put("oemId", oemId);
        params.put("param", param);
        params.put("schema", schema);
        httpManager.httpRequest(2996, params);
    }

    public static void requestZmxyParamAuth(HttpManager httpManager, String oemId, String type, String sign, String signParams) {
        HashMap params = new HashMap();
        params.put("oemId", oemId);
        params.put("type", type);
        params.put("sign", sign);
        params.put("params", signParams);
        httpManager.httpRequest(2997, params);
    }

    /**
     * Returns false only for http and https links, leaving those to the caller. Every other link
     * returns true, even when no app handles it, because those failures are caught and printed.
     */
    public static boolean openUrl(Activity activity, String url) {
        boolean result = true;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        } else if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector limit the parsed intent
                // to activities that accept browsable links by implicit match.
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivityIfNeeded(intent, -1);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
