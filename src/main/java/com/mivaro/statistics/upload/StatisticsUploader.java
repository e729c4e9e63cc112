/*
 * Sends monitoring and error reports to a collection server over HTTP or HTTPS. Each send method
 * gets an endpoint from buildUrl, signs its main payload with md5 of that payload plus the salt in
 * altConfig, and passes name/value pairs to postForm, or a multipart body to postMultipart for log
 * files. getInstance loads altConfig from an app asset, so a static sender called before that
 * signs with an empty salt. postForm deflates large bodies, and both posting methods build a fresh
 * client per request, shut it down afterwards and return true only on status 200.
 */
package com.mivaro.statistics.upload;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mivaro.statistics.ServerEnv;
import com.mivaro.statistics.tools.ConfigCodec;
import com.mivaro.statistics.tools.LogUtils2;
import com.mivaro.statistics.tools.StatisticsService;
import com.mivaro.statistics.tools.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public final class StatisticsUploader {

    /**
     * Host names for each environment, mutable and public so other code can repoint them before a
     * send. buildUrl joins one of them with a scheme and a type path on every call, so a change
     * takes effect on the next upload.
     */
    public static String prodDomain = "apm.example";
    public static String preDomain = "apmpre.example";
    public static String preXgDomain = "apmxgpre.example";
    public static String ctlogDomain = "ctlog.example";
    public static String logsitDomain = "logsit.example";

    /**
     * Lazily created by getInstance; the constructor has no other job than loading the salt.
     */
    private static StatisticsUploader instance;
    /**
     * Salt appended to each signed payload before hashing. It stays empty until loadAltConfig
     * succeeds, and a failed load leaves the previous value untouched.
     */
    private static String altConfig = "";

    /**
     * Private so instances come only from getInstance, which also loads the salt.
     */
    private StatisticsUploader(Context context) {
        loadAltConfig(context);
    }

    /**
     * 加配置盐
     *
     * @param context Context
     * @return 如果成功则返回true
     */
    private static boolean loadAltConfig(Context context) {

        // Kept outside the try so the finally block can close whatever stream was opened,
        // including when decoding throws.
        InputStream in = null;
        try {
            in = context.getAssets().open("statisticsalt.awb");
            // The buffer starts at 50 bytes and grows as bytes are appended, so the asset may be
            // of any length.
            ByteArrayBuffer buf = new ByteArrayBuffer(50);
            int ch;
            // Reads one byte at a time until read returns -1 at end of stream; each int is a value
            // from 0 to 255, which append stores as a byte.
            while ((ch = in.read()) != -1) {
                buf.append(ch);
            }

            // The raw bytes are read as UTF-8 text and passed through ConfigCodec.decode; only the
            // decoded result is stored as the salt.
            altConfig = ConfigCodec.decode(EncodingUtils.getString(buf.toByteArray(), "UTF-8"));

            LogUtils2.logDebug("取盐成功");
            return true;

        } catch (Resources.NotFoundException e) {
            LogUtils2.logError("取盐:NotFoundException", e);
        } catch (Exception e) {
            // Any failure, including a missing asset or a decode error, is logged and turns into a
            // false return instead of propagating to the caller.
            LogUtils2.logError("取盐:Exception", e);

        } finally {
            if (in != null) {
                try {
                    // Close errors are ignored, since the salt has already been stored or the load
                    // has already failed.
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached only through one of the catch blocks.
        return false;
    }

    /**
     * 获取StatisticsUploader单例
     *
     * @param context Context
     * @return StatisticsUploader单例
     */
    public static StatisticsUploader getInstance(Context context) {
        // The instance is created once, on the first call, and the context passed then is the one
        // used for the first salt load.
        if (instance == null) {
            instance = new StatisticsUploader(context);
        }
        // Retries the asset read on every call while the salt is still empty, so a failed first
        // load can succeed later. On the very first call a failed load is tried twice, once in the
        // constructor and once here.
        if (TextUtils.isEmpty(altConfig)) {
            loadAltConfig(context);
        }
        return instance;
    }

    /**
     * 判断是否为测试环境
     *
     * @param env 环境标识
     * @return true表示测试环境地址
     */
    private static boolean isSitServer(String env) {
        // Environment codes are ordinal numbers in string form, so env must equal String.valueOf
        // of the ordinal exactly; a null env or any other text returns false and falls through to
        // production hosts in buildUrl.
        return String.valueOf(ServerEnv.SIT.ordinal()).equals(env);
    }

    /**
     * 判断是否为预发环境
     *
     * @param env 环境标识
     * @return true表示预发地址
     */
    private static boolean isPreServer(String env) {
        // Same string comparison as isSitServer, but against the PRE constant.
        return String.valueOf(ServerEnv.PRE.ordinal()).equals(env);
    }

    private static String buildUrl(UploadType type, String env) {
        String protocol = StatisticsService.getInstance().getUploadConfig().isHttpsEnabled() ? "https://" : "http://";
        String domain;
        switch (type) {
            case LOG:
                if (isSitServer(env) || isPreServer(env)) {
                    domain = logsitDomain;
                } else {
                    domain = ctlogDomain;
                }
                break;
            default:
                if (isSitServer(env)) {
                    domain = preDomain;
                } else {
                    if (isPreServer(env)) {
                        domain = preXgDomain;
                    } else {
                        domain = prodDomain;
                    }
                }
                break;
        }

        // type.getPath() always starts with a slash, so no separator is added between host and
        // path.
        return protocol + domain + type.getPath();
    }

    /**
     * 发送初始化数据<br/>
     * <br/>以下情况会返回false: <br/>
     * 1.http状态码非200时<br/>
     *
     * @param sysData 系统信息
     * @param env     环境标识
     * @return 发送是否成功
     */
    public boolean sendSampling(String sysData, String env) {
        // Instance method, unlike the other senders, because its response handler is built from
        // this instance; call getInstance first so the salt is loaded.
        String httpUrl = buildUrl(UploadType.SAMPLE, env);
        // Only sys_data is signed here. If md5 fails the sign is null.
        String sign = md5(sysData + altConfig);
        LogUtils2.logVerbose("sys_data=" + sysData);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logInfo("设置初始化参数：sys_data=" + sysData + "&sign=" + sign);
        // The only sender that passes a callback, so only sampling gets the response handed on
        // through onResponse or failures reported through onFailure.
        return postForm("Sampling", httpUrl, params, new SamplingResponseHandler(this));
    }

    /**
     * 发送性能监控数据
     *
     * @param sysData  系统信息
     * @param runData  运行数据
     * @param httpData 网络性能数据
     * @param perfData 性能数据
     * @param timeData 时长数据
     * @param env      环境标识
     * @return 发送是否成功
     */
    public static boolean sendMonitor(String sysData, String runData, String httpData, String perfData, String timeData, String env) {
        // Only one of the four data fields is signed. The first non-empty one in the order run,
        // http, perf, time is hashed with the salt. Example: runData "" and httpData "x" gives
        // sign = md5("x" + altConfig).
        String httpUrl = buildUrl(UploadType.PERF, env);
        // Stays "" when all four fields are null or empty, since TextUtils.isEmpty treats null and
        // "" alike.
        String sign = "";

        if (!TextUtils.isEmpty(runData)) {
            sign = md5(runData + altConfig);
        } else if (!TextUtils.isEmpty(httpData)) {
            sign = md5(httpData + altConfig);
        } else if (!TextUtils.isEmpty(perfData)) {
            sign = md5(perfData + altConfig);
        } else if (!TextUtils.isEmpty(timeData)) {
            sign = md5(timeData + altConfig);
        }

        LogUtils2.logVerbose("---Monitor---sysdata=" + sysData);
        LogUtils2.logVerbose("---Monitor---rundata=" + runData);
        LogUtils2.logVerbose("---Monitor---httpdata=" + httpData);
        LogUtils2.logVerbose("---Monitor---perfdata=" + perfData);
        LogUtils2.logVerbose("---Monitor---timedata=" + timeData);

        //判断发送信息是否都是空的
        if ("".equals(runData) && "".equals(httpData) && "".equals(perfData) && "".equals(timeData)) {
            LogUtils2.logVerbose("---Monitor---发送数据为空直接返回");
            // Reports success so callers treat an empty batch as sent and do not retry it.
            return true;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("run_data", runData));
        params.add(new BasicNameValuePair("http_data", httpData));
        params.add(new BasicNameValuePair("perf_data", perfData));
        params.add(new BasicNameValuePair("time_data", timeData));
        params.add(new BasicNameValuePair("sign", sign));

        // No callback, so the caller learns only the boolean result.
        return postForm("Monitor", httpUrl, params, null);
    }

    /***
     * crashSDK
     **/
    public static boolean sendCrash(String sysData, String crashdata, String env) {
        String httpUrl = buildUrl(UploadType.CRASH, env);
        // Concatenation turns a null crashdata into the text "null", so md5 still gets a string;
        // the same holds for every sender that signs this way.
        String sign = md5(crashdata + altConfig);
        LogUtils2.logVerbose("---Crash---sysdata=" + sysData);
        LogUtils2.logVerbose("---Crash---crashdata=" + crashdata);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("crash_data", crashdata));
        params.add(new BasicNameValuePair("sign", sign));

        // Like most senders below, posts sys_data, one data field and the sign, and returns
        // postForm's result.
        return postForm("Crash", httpUrl, params, null);
    }

    /**
     * DnsHijacking
     **/
    public static boolean sendDnsHijack(String sysData, String dnsdata, String env) {
        String httpUrl = buildUrl(UploadType.DNSHIJACK, env);

        // The sign covers only the DNS payload, not sys_data.
        String sign = md5(dnsdata + altConfig);
        LogUtils2.logVerbose("---DnsHijack---sysdata=" + sysData);
        LogUtils2.logVerbose("---DnsHijack---dnsdata=" + dnsdata);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("dns_data", dnsdata));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("DnsHijack", httpUrl, params, null);
    }

    /***
     * customSDK
     **/
    public static boolean sendCustom(String sysData, String customdata, String env) {

        String httpUrl = buildUrl(UploadType.CUSTOM, env);
        String sign = md5(customdata + altConfig);
        LogUtils2.logVerbose("---Custom---sysdata=" + sysData);
        LogUtils2.logVerbose("---Custom---customdata=" + customdata);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("custom_data", customdata));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("Custom", httpUrl, params, null);
    }

    /***
     * BusinessError
     **/
    public static boolean sendBusinessError(String sysData, String businessData, String env) {

        String httpUrl = buildUrl(UploadType.BUSINESSERROR, env);
        // Signs the business payload alone; sys_data is sent alongside it without being signed.
        String sign = md5(businessData + altConfig);
        LogUtils2.logVerbose("---Business---sysdata=" + sysData);
        LogUtils2.logVerbose("---Business---businessData=" + businessData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("businessError_data", businessData));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("Business", httpUrl, params, null);
    }

    /**
     * JSON variant of the business error upload. It sends no sys_data, so the form has only the
     * JSON payload and its sign.
     */
    public static boolean sendBusinessErrorJson(String businessJsonData, String env) {
        String httpUrl = buildUrl(UploadType.BUSINESSERROR4JSON, env);
        String sign = md5(businessJsonData + altConfig);
        LogUtils2.logVerbose("---Business---businessJsonData=" + businessJsonData);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("businessError_json_data", businessJsonData));
        params.add(new BasicNameValuePair("sign", sign));

        // Shares the "Business" log tag with sendBusinessError; only the URL path tells the two
        // apart.
        return postForm("Business", httpUrl, params, null);

    }

    /***
     * webviewSDK
     **/
    public static boolean sendWebView(String sysData, String webViewdata, String env) {

        String httpUrl = buildUrl(UploadType.WEBVIEW, env);
        String sign = md5(webViewdata + altConfig);
        LogUtils2.logVerbose("---WebView---sysdata=" + sysData);
        LogUtils2.logVerbose("---WebView---webViewdata=" + webViewdata);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("wv_webview_data", webViewdata));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("WebView", httpUrl, params, null);
    }

    /***
     * webview 数据错误上传
     **/
    public static boolean sendWebViewRequestError(String webviewErrorData, String env) {

        // Like sendBusinessErrorJson, this upload carries no sys_data field.
        String httpUrl = buildUrl(UploadType.WEBVIEWREQUESTERROR, env);
        String sign = md5(webviewErrorData + altConfig);
        LogUtils2.logVerbose("---webview---webviewErrorData=" + webviewErrorData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("webviewRequestError_data", webviewErrorData));
        params.add(new BasicNameValuePair("sign", sign));

        // Uses the same "WebView" log tag as sendWebView, though it posts to a separate path.
        return postForm("WebView", httpUrl, params, null);
    }

    /***
     * jsErrordata
     **/
    public static boolean sendJsError(String sysData, String jsErrordata, String env) {

        String httpUrl = buildUrl(UploadType.JSERROR, env);
        String sign = md5(jsErrordata + altConfig);
        LogUtils2.logVerbose("---jsError---sysdata=" + sysData);
        LogUtils2.logVerbose("---jsError---jsError=" + jsErrordata);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("wv_jserror_data", jsErrordata));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("jsError", httpUrl, params, null);
    }

    /***
     * ajaxError_data
     **/
    public static boolean sendAjaxError(String sysData, String ajaxError, String env) {

        // The AJAX error payload is the signed field.
        String httpUrl = buildUrl(UploadType.AJAXERROR, env);
        String sign = md5(ajaxError + altConfig);
        LogUtils2.logVerbose("---ajaxErrordata---sysdata=" + sysData);
        LogUtils2.logVerbose("---ajaxErrordata---ajaxErrordata=" + ajaxError);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("ajaxError_data", ajaxError));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("ajaxError_data", httpUrl, params, null);
    }

    /***
     * CodePerf
     **/
    public static boolean sendCodePerf(String sysData, String codePerfData, String env) {

        // Signs the code performance payload with the salt.
        String httpUrl = buildUrl(UploadType.CODEPERF, env);
        String sign = md5(codePerfData + altConfig);
        LogUtils2.logVerbose("---CodePerf---sysdata=" + sysData);
        LogUtils2.logVerbose("---CodePerf---codePerfdata=" + codePerfData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("code_data", codePerfData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---codePerfSDK.gif---");

        return postForm("CodePerf", httpUrl, params, null);
    }

    /***
     * socketSDK
     **/
    public static boolean sendSocket(String sysData, String socketBasicData, String socketRwData, String socketExceptionData,
                                     String socketTimeData, String env) {

        // Picks the signed field in the order basic, exception, read/write, time. That order is
        // not the order in which the fields are added to the form. Example: basic empty and
        // exception "e" gives md5("e" + altConfig).
        String httpUrl = buildUrl(UploadType.SOCKET, env);
        String sign = "";

        if (!TextUtils.isEmpty(socketBasicData)) {
            sign = md5(socketBasicData + altConfig);
        } else if (!TextUtils.isEmpty(socketExceptionData)) {
            sign = md5(socketExceptionData + altConfig);
        } else if (!TextUtils.isEmpty(socketRwData)) {
            sign = md5(socketRwData + altConfig);
        } else if (!TextUtils.isEmpty(socketTimeData)) {
            sign = md5(socketTimeData + altConfig);
        }

        LogUtils2.logVerbose("---Socket---sysdata=" + sysData);
        LogUtils2.logVerbose("---Socket---socketBasicData=" + socketBasicData);
        LogUtils2.logVerbose("---Socket---socketRwData=" + socketRwData);
        LogUtils2.logVerbose("---Socket---socketExceptionData=" + socketExceptionData);
        LogUtils2.logVerbose("---Socket---socketTimeData=" + socketTimeData);

        //判断发送信息是否都是空的
        if ("".equals(socketBasicData) && "".equals(socketRwData)
                && "".equals(socketExceptionData) && "".equals(socketTimeData)) {
            LogUtils2.logVerbose("---Socket---发送数据为空直接返回");
            return true;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("s_basic_data", socketBasicData));
        params.add(new BasicNameValuePair("s_rw_data", socketRwData));
        params.add(new BasicNameValuePair("s_exception_data", socketExceptionData));
        // The time data is sent under the name s_total_data.
        params.add(new BasicNameValuePair("s_total_data", socketTimeData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---socketSDK.gif---");

        return postForm("Socket", httpUrl, params, null);
    }

    /***
     * SlowPerf
     **/
    public static boolean sendSlowPerf(String sysData, String slowPerfData, String env) {

        String httpUrl = buildUrl(UploadType.SLOWPERF, env);
        // Signs only the slow performance payload.
        String sign = md5(slowPerfData + altConfig);
        LogUtils2.logVerbose("---SlowPerf---sysdata=" + sysData);
        LogUtils2.logVerbose("---SlowPerf---slowPerfdata=" + slowPerfData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("slow_data", slowPerfData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---slowPerfSDK.gif---");

        return postForm("SlowPerf", httpUrl, params, null);
    }

    /***
     * adr
     **/
    public static boolean sendAdr(String sysData, String adrData, String env) {

        String httpUrl = buildUrl(UploadType.ADR, env);
        // Signs only the adrData payload.
        String sign = md5(adrData + altConfig);
        LogUtils2.logVerbose("---adr---sysdata=" + sysData);
        LogUtils2.logVerbose("---adr---adrdata=" + adrData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("adr_data", adrData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---adrSDK.gif---");

        return postForm("adr", httpUrl, params, null);
    }

    /***
     * acs
     **/
    public static boolean sendAcs(String sysData, String acsData, String env) {

        String httpUrl = buildUrl(UploadType.ACS, env);
        // Signs only the acsData payload.
        String sign = md5(acsData + altConfig);
        LogUtils2.logVerbose("---acs---sysdata=" + sysData);
        LogUtils2.logVerbose("---acs---acsData=" + acsData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("acs_data", acsData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---acsSDK.gif---");

        return postForm("acs", httpUrl, params, null);
    }

    /**
     * httpError_data
     **/
    public static boolean sendAllHttpError(String sysData, String httpErrorData, String env) {

        // Logs the URL and both payloads at info level, so this upload shows up in logs that hide
        // verbose output.
        String httpUrl = buildUrl(UploadType.ALLHTTPERROR, env);
        LogUtils2.logVerbose("httpUrl ==" + httpUrl);
        String sign = md5(httpErrorData + altConfig);
        LogUtils2.logInfo("---sysdata---sysdata=" + sysData);
        LogUtils2.logInfo("---allhttperror---httpError_data=" + httpErrorData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("httpError_data", httpErrorData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---httpErrorSDK.gif---");

        return postForm("httpError_data", httpUrl, params, null);
    }

    /***
     * fst
     **/
    public static boolean sendFst(String sysData, String fstData, String env) {

        String httpUrl = buildUrl(UploadType.FST, env);
        // Signs only the fstData payload.
        String sign = md5(fstData + altConfig);
        LogUtils2.logVerbose("---fst---sysdata=" + sysData);
        LogUtils2.logVerbose("---fst---fstData=" + fstData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("fst_data", fstData));
        params.add(new BasicNameValuePair("sign", sign));
        LogUtils2.logVerbose("---fstSDK.gif---");

        return postForm("fst", httpUrl, params, null);
    }

    /***
     * logFile
     **/
    public static boolean sendLogFile(String sysData, File logFilePath, String env) {

        // Log files always go to a log host chosen by buildUrl's LOG branch.
        String httpUrl = buildUrl(UploadType.LOG, env);
        md5(sysData + altConfig);

        LogUtils2.logVerbose("---logFile---sysdata=" + sysData);
        // getAbsolutePath runs before the try, so a null file throws out of this method instead of
        // returning false.
        LogUtils2.logVerbose("---logFile---path=" + logFilePath.getAbsolutePath());

        // Browser compatible mode writes only the file part with its name, without extra per-part
        // headers.
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            // FileBody streams the file when the request is written. A failure after this point in
            // postMultipart is caught there and returns false; only exceptions thrown outside it
            // are caught here.
            multipartEntity.addPart("logFile", new FileBody(logFilePath));
            return postMultipart("logFile", httpUrl, multipartEntity);
        } catch (Exception e) {
            LogUtils2.logException(e);
            return false;
        }
    }

    /**
     * 上传logfile
     *
     * @param logTag          日志TAG
     * @param httpUrl         服务器地址
     * @param multipartEntity 要上传的文件
     * @return 是否上传成功，true-成功，false-失败
     */
    private static boolean postMultipart(String logTag, String httpUrl, MultipartEntity multipartEntity) {

        LogUtils2.logVerbose("---" + logTag + "---httpUrl = " + httpUrl);
        HttpClient httpClient = null;
        boolean result = false;
        try {
            // 构造HttpClient的实例
            BasicHttpParams httpParams = new BasicHttpParams();

            // Multipart uploads allow 10 seconds to connect and 20 seconds between reads, longer
            // than postForm's 10 second read timeout.
            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 20000);
            org.apache.http.client.params.HttpClientParams.setRedirecting(httpParams, true);

            // For https URLs a registry with plain port 80 and SSL port 443 is set up under a
            // thread-safe connection manager; other URLs use the client's default setup.
            if (URLUtil.isHttpsUrl(httpUrl)) {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http",
                        PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(cm, httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }

            // 创建POST方法的实例
            HttpPost httppost = new HttpPost(httpUrl);

            httppost.setEntity(multipartEntity);

            // Both headers go on every log upload: the app key from the app config and the current
            // time from TimeUtils.
            httppost.setHeader("snctAppKey", StatisticsService.getInstance().getAppConfig().getAppKey());
            httppost.setHeader("snctUploadTime", TimeUtils.getCurrentTime());

            LogUtils2.logInfo("postLogFile, 上传参数:" + Arrays.toString(httppost.getAllHeaders()));
            // 执行POST方法
            HttpResponse response = httpClient.execute(httppost);

            // An aborted request counts as a failure even if a response came back.
            if (httppost.isAborted()) {
                return false;
            }

            // 状态码确定后，后续异常不再改变结果
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // For non-200 replies the body is read into the log, which consumes the entity; a
                // ParseException from that read is caught below and leaves result false.
                LogUtils2.logVerbose("---" + logTag + "---StatusCode() != 200--" + EntityUtils.toString(response.getEntity()));
            } else {
                result = true;
                LogUtils2.logVerbose("---" + logTag + "---StatusCode() = 200");
            }

            // Drains any remaining body before the connection manager is shut down.
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (UnsupportedEncodingException e2) {
            LogUtils2.logError("UnsupportedEncodingException:", e2);
        } catch (ClientProtocolException e2) {
            LogUtils2.logError("ClientProtocolException", e2);
        } catch (ParseException e) {
            LogUtils2.logError("ParseException", e);
        } catch (IOException e) {
            LogUtils2.logException(e);
        } finally {
            try {
                // Each call owns its client, so the manager is shut down in every case; errors
                // while shutting down are ignored.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (Exception e2) {
            }
        }

        // True only when a 200 status was seen before any exception.
        return result;
    }

    /**
     * post给定的url
     *
     * @param logTag     日志TAG
     * @param httpUrl    服务器地址
     * @param postParams 要上传的参数
     * @param callback   回调，可为null
     * @return 是否上传成功，true-成功，false-失败
     */
    private static boolean postForm(String logTag, String httpUrl,
                                    List<NameValuePair> postParams, UploadCallback callback) {
        // Sends a form to httpUrl and returns true only for status 200. When a callback is given
        // it gets onResponse after any response that was not aborted, and onFailure for an abort
        // or for encoding, protocol or I/O errors.
        LogUtils2.logVerbose("---" + logTag + "---httpUrl = " + httpUrl);
        DefaultHttpClient httpClient = null;
        boolean result = false;
        DeflaterInputStream deflaterInputStream = null;
        Deflater deflater = null;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();

            // A connection timeout of 0 means HttpClient waits without limit while connecting;
            // only reads time out, after 10 seconds.
            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 0);
            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 10000);
            org.apache.http.client.params.HttpClientParams.setRedirecting(httpParams, true);

            if (URLUtil.isHttpsUrl(httpUrl)) {
                SchemeRegistry schemeRegistry = new SchemeRegistry();

                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

                ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                httpClient = new DefaultHttpClient(cm, httpParams);
            } else {
                httpClient = new DefaultHttpClient(httpParams);
            }

            // 创建POST方法的实例
            HttpPost httppost = new HttpPost(httpUrl);
            //判断长度
            boolean needCompress = (postParams.toString().getBytes().length >= 500);
            if (needCompress) {
                //数据deflate压缩后使用org.apache.http.HttpEntity传输
                String postStr = URLEncodedUtils.format(postParams, "UTF-8");
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(postStr.getBytes());
                // available() on a fresh byte array stream equals the full byte count, so this is
                // the body length before compression, sent in a header.
                String antBodyLength = String.valueOf(byteArrayInputStream.available());
                // Level 6 trades speed against size. The deflater is kept in a field so finally
                // can end it and free its native memory.
                deflater = new Deflater(6);
                deflaterInputStream = new DeflaterInputStream(byteArrayInputStream, deflater);
                // Length -1 means the compressed size is unknown in advance, so the body is
                // streamed rather than sent with a fixed Content-Length.
                InputStreamEntity bodyEntity = new InputStreamEntity(deflaterInputStream, -1);
                bodyEntity.setContentType("application/octet-stream");
                httppost.setEntity(bodyEntity);
                // These custom headers tell the server that the body is compressed and how many
                // bytes it had before compression.
                httppost.setHeader("ctmam-Encoding", "gzip");
                httppost.setHeader("ctmam-OrigLength", antBodyLength);
            } else {
                //使用org.apache.http.HttpEntity传输
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
                httppost.setEntity(entity);
            }

            HttpResponse response = httpClient.execute(httppost);

            if (httppost.isAborted()) {
                if (callback != null) {
                    new IOException("request Aborted");
                    // An aborted request counts as failure for the callback and for the return
                    // value.
                    callback.onFailure();
                }
                return false;
            }

            // 状态码确定后，后续异常不再改变结果
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // As in postMultipart, reading the body for the log consumes it, so the callback
                // below may find nothing left to read.
                LogUtils2.logVerbose("---" + logTag + "---StatusCode() != 200--" + EntityUtils.toString(response.getEntity()));
            } else {
                result = true;
                LogUtils2.logVerbose("---" + logTag + "---StatusCode() = 200");
            }

            if (callback != null) {
                // Called for every status, not only 200. If it throws IOException, the catch below
                // calls onFailure too, while result keeps any true value set above.
                callback.onResponse(response);
            }

            // Skipped when the callback throws; finally still shuts down the connection manager.
            if (response != null && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

        } catch (UnsupportedEncodingException e2) {
            if (callback != null) {
                callback.onFailure();
            }
        } catch (ClientProtocolException e2) {
            if (callback != null) {
                callback.onFailure();
            }
        } catch (ParseException e) {
            // 解析异常不触发失败回调
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            // Each call builds its own client, so its connection manager is always shut down here.
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // Ends the deflater only when the compressed branch created one.
            if (deflater != null) {
                deflater.end();
            }
        }

        // False for aborts, any caught exception before the status check, and every status other
        // than 200.
        return result;
    }

    /***
     * ANR
     **/
    public static boolean sendAnr(String sysData, String anrData, String env) {

        String httpUrl = buildUrl(UploadType.ANR, env);
        // Signs only the ANR payload.
        String sign = md5(anrData + altConfig);
        LogUtils2.logVerbose("---ANR---sysdata=" + sysData);
        LogUtils2.logVerbose("---ANR---anrdata=" + anrData);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sys_data", sysData));
        params.add(new BasicNameValuePair("anr_data", anrData));
        params.add(new BasicNameValuePair("sign", sign));

        return postForm("ANR", httpUrl, params, null);
    }

    /**
     * 计算MD5摘要
     *
     * @param data 原始字符串
     * @return 十六进制摘要，失败时为null
     */
    public static String md5(String data) {
        // Returns the lowercase hex MD5 of data's UTF-8 bytes, or null if MD5 or UTF-8 is
        // unavailable. A null argument throws NullPointerException at getBytes.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        byte[] byteArray = null;
        try {
            byteArray = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        byte[] md5Bytes = md.digest(byteArray);
        // MD5 yields 16 bytes, so the result is always 32 hex characters.
        StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);
        for (byte md5Byte : md5Bytes) {
            // Masking removes sign extension: byte -1 becomes 255 and is written "ff" rather than
            // a negative value.
            int val = md5Byte & 0xff;
            // toHexString drops leading zeros, so values below 16 get a "0" first; byte 10 becomes
            // "0a", keeping two characters per byte.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * 上传过程中的回调
     */
    public interface UploadCallback {
        /**
         * 上传过程中的成功回调<br/>
         * 在此方法中才能对HttpResponse的内容进行操作
         *
         * @param response HTTP请求返回对象
         * @throws IOException 可能会抛IOException
         */
        void onResponse(HttpResponse response) throws IOException;

        /**
         * 上传过程中的失败回调
         */
        void onFailure();
    }

    /**
     * Maps each upload kind to the path that buildUrl appends to the chosen host.
     */
    enum UploadType {
        SAMPLE("/httpSampling.gif"),
        PERF("/perfSDK.gif"),
        CRASH("/crashSDK.gif"),
        CUSTOM("/customSDK.gif"),
        DNSHIJACK("/dnsHijacking.gif"),
        WEBVIEW("/webviewSDK.gif"),
        JSERROR("/jsErrorSDK.gif"),
        CODEPERF("/codePerfSDK.gif"),
        SOCKET("/socketPerfSDK.gif"),
        ANR("/anrSDK.gif"),
        SLOWPERF("/slowPerfSDK.gif"),
        ADR("/adrSDK.gif"),
        ACS("/acsSDK.gif"),
        FST("/fstSDK.gif"),
        /**
         * The only type that buildUrl sends to the log hosts instead of the monitoring hosts.
         */
        LOG("/uploadFiles.gif"),
        ALLHTTPERROR("/httpErrorSDK.gif"),
        AJAXERROR("/ajaxErrorSDK.gif"),
        BUSINESSERROR("/businessErrorSDK.gif"),
        BUSINESSERROR4JSON("/businessErrorSDK4Json.gif"),
        WEBVIEWREQUESTERROR("/webviewRequestErrorSDK.gif");

        /**
         * Set once by the constructor and read through getPath.
         */
        private String path;

        UploadType(String path) {
            this.path = path;
        }

        public final String getPath() {
            return path;
        }
    }

}
