/*
 * Turns the page shown in a WebView into a server id, fetches the share content for it on a
 * background thread and opens a share panel with the returned description, page URL and image URL.
 * URLs that cannot be parsed are logged to the server with shareOnServer. A lazily created
 * instance keeps the first context it was given, and its MHandler receives the fetch result. The
 * static helpers share straight to one platform, open the share panel, send share records, and
 * turn an exception into its stack trace text.
 */
package com.ixlavik.intelligenceportal.activity.city.newgynj;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.tool.onekeyshare.OnekeyShare;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.net.ServerUploadThread;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GynjUtil {
    /**
     * getInstance returns the instance made with the first context it saw; any context passed
     * later is ignored.
     */
    private static GynjUtil gynjUtil;
    private final Context mContext;

    /**
     * The public constructor makes a separate instance with its own context and MHandler.
     */
    public GynjUtil(Context mContext) {
        this.mContext = mContext;
    }

    public static GynjUtil getInstance(Context context) {
        if (gynjUtil == null) {
            gynjUtil = new GynjUtil(context);
        }
        return gynjUtil;
    }

    /**
     * 分享当前显示页面.
     *
     * @param webView 分享的web页面
     */
    public void share(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        webView.getDrawingCache();
        String curUrl = webView.getUrl();
        // 链接复制到粘贴板
        ClipboardManager cmb = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL is copied before it is parsed, so it reaches the clipboard even when sharing
        // fails.
        cmb.setText(curUrl);
        final String url = webView.getUrl();
        if (url.contains("type=jpg")) {
            // Everything after the first "id=" becomes the id. For example, "…/pic?type=jpg&id=42"
            // gives "42", but "…id=42&x=1" gives "42&x=1".
            String[] urlServerIds = url.split("id=");
            if (urlServerIds.length >= 2) {
                // The fetch result returns to MHandler as case 5 or case 6.
                ServerUploadThread thread = new ServerUploadThread(mContext, MHandler, "http://portal.example:8081/12345/GynjAppInterface?id=" + urlServerIds[1]);
                thread.start();
            } else {
                // This branch logs the bad URL but shows no toast, unlike the two branches below.
                shareOnServer(url, "", 0, "", 1, "分享失败，url 格式不合法");
            }
        } else if (url.contains("_ext")) {
            // Takes the text before the first "_ext", and its last path segment must split on "_"
            // into at least two parts; the second part is the id. For example, "…/a/p_42_ext.jpg"
            // gives the segment "p_42" and the id "42".
            String imgUrl = url.split("_ext")[0];
            if (imgUrl.substring(imgUrl.lastIndexOf('/') + 1).split("_").length >= 2) {
                String[] imgUrls = imgUrl.split("/");
                ServerUploadThread thread = new ServerUploadThread(mContext, MHandler, "http://portal.example:8081/12345/GynjAppInterface?id=" + imgUrls[imgUrls.length - 1].split("_")[1]);
                thread.start();
            } else {
                shareOnServer(url, "", 0, "", 1, "分享失败，url 格式不合法");
                Toast.makeText(mContext, "分享失败，请稍后再试！", Toast.LENGTH_LONG).show();
            }
        } else {
            shareOnServer(url, "", 0, "", 1, "分享失败，url 格式不合法");
            Toast.makeText(mContext, "分享失败，请稍后再试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取服务器分享内容返回的handler.
     */
    Handler MHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 5:
                    // 获取信息成功
                    String result = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(result);
                        // optString gives "" for a missing key, so a reply lacking either URL is
                        // rejected before the panel opens.
                        if ("".equals(object.optString("weburl"))
                                || "".equals(object.optString("imgurl"))) {
                            Toast.makeText(mContext, "服务器返回异常", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The discription field fills both the title and the text, and platform is
                        // null, so the panel offers every platform it does not hide.
                        showShare(mContext, false, object.optString("discription"), object.optString("discription"), null, object.optString("weburl"), object.optString("imgurl"));
                        break;
                    } catch (JSONException e) {
                        Toast.makeText(mContext, "服务器返回异常", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    Toast.makeText(mContext, "图片信息获取失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 以网页形式分享到指定平台.
     *
     * @param title         标题
     * @param desc          描述
     * @param platformToWX  分享到的平台
     * @param webPageUrl    分享的链接
     * @param imageImageUrl 分享到的图片路径
     */
    public static void shareWX(String title, String desc
            , String platformToWX, String webPageUrl, String imageImageUrl) {
        // Skips the panel and shares a web page straight to the platform whose ShareSDK name is
        // given.
        Platform.ShareParams wechat = new Platform.ShareParams();
        wechat.setTitle(title);
        wechat.setText(desc);
        wechat.setShareType(Platform.SHARE_WEBPAGE);
        wechat.setUrl(webPageUrl);
        wechat.setImageUrl(imageImageUrl);
        Platform mWechat = ShareSDK.getPlatform(platformToWX);
        mWechat.share(wechat);
    }

    /**
     * 分享到 微信 qq 等.
     *
     * @param context    上下文
     * @param silent     是否静默分享
     * @param title      分享标题
     * @param text       分享内容
     * @param platform   分享平台
     * @param webPageUrl 分享的url
     * @param imageUrl   分享的图片url
     */
    public static void showShare(Context context, boolean silent, String title,
                                 String text, String platform, String webPageUrl, String imageUrl) {
        // Opens the share panel with both Weibo platforms hidden; a null platform leaves the
        // choice to the user.
        final OnekeyShare oks = new OnekeyShare();
        // notification icon and hidden application name
        oks.setNotification(R.drawable.icon, "我的南京");
        oks.setAddress("12345678901");
        oks.setTitle(title);
        oks.setTitleUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=mqq&actionFlag=0&params=pname=com.ixlavik.intelligenceportal&versioncode=31&actionflag=0&channelid=");
        oks.setText(text);
        String filePath = null;
        // The image path is always null, so only imageUrl supplies the picture.
        oks.setImagePath(filePath);
        oks.setImageUrl(imageUrl);
        // use for sharing pages
        oks.setUrl(webPageUrl);
        // current position is use for sharing
        oks.setLatitude(23.056082f);
        oks.setLongitude(113.38571f);
        oks.setSilent(silent);
        if (null != platform) {
            oks.setPlatform(platform);
        }
        // hide SinaWeibo shared icon
        oks.addHiddenPlatform(SinaWeibo.NAME);
        // hide TencentWeibo shared icon
        oks.addHiddenPlatform(TencentWeibo.NAME);

        oks.disableSSOWhenAuthorize();

        oks.show(context);

    }

    /**
     * 向服务器上报分享记录.
     *
     * @param url          分享的URL
     * @param imgUrl       分享的图片URL
     * @param target       分享目标标记
     * @param description  分享描述
     * @param isException  是否出现异常
     * @param errorInfo    异常信息
     */
    public static void shareOnServer(String url, String imgUrl, int target,
                                     String description, int isException,
                                     String errorInfo) {
        // Uses the RequestSender held by GynjTabActivity and sends encrypted, unlike the upload
        // report. target and isException are sent as decimal strings. Once that screen is closed
        // there is nothing to send with, so the record is skipped.
        if (GynjTabActivity.getInstance() == null) {
            return;
        }
        RequestSender httpFactory = GynjTabActivity.getInstance().getHttp();
        HashMap<String, String> params = new HashMap<>();
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        String currentDate = sdFormatter.format(nowTime);
        // Uses the same timestamp format as the upload report; talkabout is always sent empty.
        params.put("currenttime", currentDate);
        params.put("weburl", url);
        params.put("imgurl", imgUrl);
        params.put("talkabout", "");
        params.put("target", String.valueOf(target));
        params.put("isexception", String.valueOf(isException));
        params.put("errorinfo", errorInfo);
        params.put("description", description);
        httpFactory.sendEncryptedRequest(2706, params);
    }

    /**
     * Returns null for a null exception; otherwise it returns the full printStackTrace text,
     * including any causes.
     */
    public static String getExceptionString(Exception e) {
        String result = null;

        if (e == null) {
            return result;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        result = sw.toString();
        return result;
    }

}
