/*
 * Picks per-city "Zmxy" app ids, sends three kinds of parameter maps through
 * RequestSender.sendEncryptedRequest, splits "<scheme>#key=value&..." strings into fixed-length
 * arrays, and routes non-web links to other activities. Every method is static, so the singleton
 * from getInstance carries no state and plays no part in the other calls. Each city getter tests
 * IpApplication's flags in the same order. The parse methods return values under the key names the
 * send methods take, such as oemId, param, params and sign.
 */
package com.ixlavik.intelligenceportal.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

/**
 * 芝麻信用
 *
 */
public final class ZmxyHelper {

    /**
     * Created lazily by getInstance; no other field exists, so the instance holds no data.
     */
    private static ZmxyHelper instance;

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static ZmxyHelper getInstance() {
        if (instance == null) {
            instance = new ZmxyHelper();
        }
        return instance;
    }

    /**
     * 返回当前城市的芝麻信用应用id。
     * @return 应用id
     */
    public static String getZmxyName() {
        // isGaoChun is tested before isPuKou, so if both flags are true the Gaochun id wins; with
        // neither set, the Nj id is the default.
        if (IpApplication.getInstance().isGaoChun()) {
            return "myGaochunZmxy";
        } else if (IpApplication.getInstance().isPuKou()) {
        	return "myPukouZmxy";
        }
        return "myNjZmxy";
    }

    /**
     * 返回当前城市的芝麻信用App应用id。
     * @return 应用id
     */
    public static String getZmxyAppName() {
        // Same city order and default as getZmxyName; only the "App" suffix differs.
        if (IpApplication.getInstance().isGaoChun()) {
            return "myGaochunZmxyApp";
        } else if (IpApplication.getInstance().isPuKou()) {
        	return "myPukouZmxyApp";
        }
        return "myNjZmxyApp";
    }

    /**
     * 返回当前城市的芝麻信用App(safe)应用id。
     * @return 应用id
     */
    public static String getZmxyAppSafeName() {
        // Same order as above, with the "App_safe" suffix.
        if (IpApplication.getInstance().isGaoChun()) {
            return "myGaochunZmxyApp_safe";
        } else if (IpApplication.getInstance().isPuKou()) {
        	return "myPukouZmxyApp_safe";
        }
        return "myNjZmxyApp_safe";
    }

    /**
     * 返回当前城市的芝麻信用H5应用id。
     * @return 应用id
     */
    public static String getZmxyH5Name() {
        // Same order as above, with the "H5" suffix.
        if (IpApplication.getInstance().isGaoChun()) {
            return "myGaochunZmxyH5";
        } else if (IpApplication.getInstance().isPuKou()) {
        	return "myPukouZmxyH5";
        }
        return "myNjZmxyH5";
    }

    /**
     * 返回当前城市的芝麻信用注册应用id。
     * @return 应用id
     */
    public static String getZmxyRegisterName() {
        // Same order as above, with the "Register" suffix.
        if (IpApplication.getInstance().isGaoChun()) {
            return "myGaochunZmxyRegister";
        } else if (IpApplication.getInstance().isPuKou()) {
        	return "myPukouZmxyRegister";
        }
        return "myNjZmxyRegister";
    }
    
    /**
     * 发送身份认证请求。
     * @param sender 发送请求类
     * @param userName 用户姓名
     * @param idNumber 身份证号
     * @param schema schema
     */
    public static void sendIdentityAuth(RequestSender sender,
            String userName, String idNumber, String schema) {
        // A fresh map is built on every call, so calls never share parameters, and the arguments
        // go in as given, null included.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("idNumber", idNumber);
        params.put("schema", schema);
        // 2995 tells sendEncryptedRequest which request this is; sendOemAuth and sendSignedAuth
        // use 2996 and 2997 in the same way.
        sender.sendEncryptedRequest(2995, params);
    }
    
    /**
     * 发送芝麻信用认证请求。
     * @param sender 发送请求类
     * @param oemId 应用id
     * @param param 参数
     * @param schema schema
     */
    public static void sendOemAuth(RequestSender sender,
            String oemId, String param, String schema) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oemId", oemId);
        params.put("param", param);
        params.put("schema", schema);
        sender.sendEncryptedRequest(2996, params);
    }
    
    /**
     * 发送验签请求。
     * @param sender 发送请求类
     * @param oemId 应用id
     * @param type 请求验签类型
     * @param sign 验签
     * @param params 参数
     */
    public static void sendSignedAuth(RequestSender sender,
            String oemId, String type, String sign, String params) {
        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("oemId", oemId);
        params1.put("type", type);
        params1.put("sign", sign);
        params1.put("params", params);
        // The String argument already uses the name params, so the map is called params1; the key
        // "params" holds that string unchanged.
        sender.sendEncryptedRequest(2997, params1);
    }
    
    /**
     * 传入的数据参数，分解出oemId,param,returnScheme。
     * @param dataString 传入的数据字符串
     * @param schemePlusSharp 拦截参数。
     * @return oemId,param,returnScheme依次存入的长度3字符数组
     */
    public static String[] parseOemParams(
            String dataString, String schemePlusSharp) {
        String oemId = "";
        String param = "";
        String returnScheme = "";
        try {
            // split reads schemePlusSharp as a regular expression, so characters such as '.' or
            // '?' in it act as regex syntax, not as literal text.
            String data = dataString.trim();
            String[] params = data.split(schemePlusSharp);
            // If the separator is absent, the split has one element and params[1] throws; the
            // catch then returns three empty strings. A null dataString ends the same way.
            String auth = params[1];
            String[] authSplit = auth.split("&");
            // Keys are found with contains, tested in the order oemId, param, returnScheme, so any
            // pair whose text holds "oemId" counts as oemId. A repeated key overwrites the earlier
            // value, and values are not URL-decoded. Example: "x#oemId=a&param=b&returnScheme=c"
            // split on "x#" gives {"a", "b", "c"}.
            for (int i = 0; i < authSplit.length; i++) {
                if (authSplit[i].contains("oemId")) {
                    // For a pair "oemId=" with no value, split drops the trailing empty piece and
                    // t[1] throws. Values found earlier are kept, and the later ones stay "".
                    String[] t = authSplit[i].split("oemId=");
                    oemId = t[1];
                } else if (authSplit[i].contains("param")) {
                    String[] t = authSplit[i].split("param=");
                    param = t[1];
                } else if (authSplit[i].contains("returnScheme")) {
                    String[] t = authSplit[i].split("returnScheme=");
                    returnScheme = t[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[]{oemId, param, returnScheme};
    }

    /**
     * 传入的数据参数，分解出params,sign。
     * @param dataString 传入的数据字符串
     * @param schemePlusSharp 拦截参数。
     * @return params,sign依次存入的长度2字符数组
     */
    public static String[] parseSignParams(
            String dataString, String schemePlusSharp) {
        // Keys are tested with contains, "params" before "sign", so a pair holding both words is
        // read as params. Example: "x#params=p&sign=s" split on "x#" gives {"p", "s"}.
        String params0 = "";
        String sign = "";
        try {
            String data = dataString.trim();
            String[] params = data.split(schemePlusSharp);
            String auth = params[1];
            String[] authSplit = auth.split("&");
            for (int i = 0; i < authSplit.length; i++) {
                if (authSplit[i].contains("params")) {
                    // If the value itself contains "params=", t[1] keeps only the text before that
                    // second occurrence.
                    String[] t = authSplit[i].split("params=");
                    params0 = t[1];
                } else if (authSplit[i].contains("sign")) {
                    String[] t = authSplit[i].split("sign=");
                    sign = t[1];
                }
            }
        } catch (Exception e) {
            // Any exception stops parsing; fields found so far are returned and the rest stay "".
            e.printStackTrace();
        }
        return new String[]{params0, sign};
    }
    
    /**
     * 打开外部链接。
     * @param act activity
     * @param url 链接地址
     * @return 是否已作为外部链接处理，http/https链接返回false
     */
    public static boolean openExternalLink(Activity act, final String url) {
        // A null url throws here, outside any try block. http and https links return false so that
        // the caller can load them itself.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // 交由当前页面处理
            return false;
        } else if (url.startsWith("intent://")) {
            try {
                Intent intent =
                        Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Clearing component and selector drops any explicit target named in the URI, so
                // the intent resolves only through intent filters, and the BROWSABLE category
                // limits matches to activities that declare it.
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                // Request code -1 asks for no result. startActivityIfNeeded returns false when the
                // current activity would handle the intent itself, and that return is ignored
                // here.
                act.startActivityIfNeeded(intent, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // true is returned even when parsing or launching threw, because the exception is only
            // printed.
            return true;
        } else {
            try {
                // Other schemes get an intent with data but no action; if no activity matches,
                // startActivity throws and the catch absorbs it, still returning true.
                Intent intent = new Intent();
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                act.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }
}
