package com.ixlavik.intelligenceportal.activity.pronunciation;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtaria.app.PaymentTask;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.InnerScrollView;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.ixlavik.zxing.client.android.CaptureActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {

    private LinearLayout layoutWebClose;
    private WebView webView;
    private String title;
    private TextView textTitle;
    private RequestSender http;
    private List<WebParam> paramList = new ArrayList<WebParam>();
    private RelativeLayout no_tip;

    /**
     * A name/value pair from a URL query or fragment.
     */
    public static class WebParam {

        private String name;
        private String value;

        public String getName() {

            // Returns "null" rather than null when unset, so callers can call equals without a
            // null check.
            return name + "";
        }

        public void setName(String name) {

            this.name = name;
        }

        public String getValue() {

            return value + "";
        }

        public void setValue(String value) {

            this.value = value;
        }
    }

    private String qrCodeSceneId = "";
    private String scType = "";

    private RelativeLayout layoutTitleBackGround;//标题栏背景色 的布局
    private String key = "";

    // 颜色支持#FFFFFF格式，默认为透明
    private int defaultTitleColor = Color.argb(0, 0, 0, 0);

    private String backUrl = null;

    private WebViewManager stack;//webview堆栈

    PaymentTask task = new PaymentTask(this);


    /**
     * 发起支付订单认证request的key
     */
    private String currentRequestPaySign = "";


    private void bestPay(String jsonString) throws JSONException {

        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        String MAC = jsonObject.optString("MAC", "");
        // The order is only sent when its MAC equals the sign stored for the current pay request.
        // Otherwise the page gets error "00000" and nothing is paid. Missing JSON fields are sent
        // as "".
        if (!currentRequestPaySign.equals(MAC)) {//道理上说 进不来的，以防万一
            payError("00000", "");
            return;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("MERCHANTID", jsonObject.optString("MERCHANTID", ""));
        params.put("SUBMERCHANTID", jsonObject.optString("SUBMERCHANTID", ""));
        params.put("MERCHANTPWD", jsonObject.optString("MERCHANTPWD", ""));
        params.put("ORDERSEQ", jsonObject.optString("ORDERSEQ", ""));
        params.put("ORDERAMOUNT", jsonObject.optString("ORDERAMOUNT", ""));
        params.put("ORDERTIME", jsonObject.optString("ORDERTIME", ""));
        params.put("ORDERVALIDITYTIME", jsonObject.optString("ORDERVALIDITYTIME", ""));
        params.put("PRODUCTDESC", jsonObject.optString("PRODUCTDESC", ""));
        // The customer and account ids come from the app's phone number, not the page, and become
        // "null" if no number is set.
        params.put("CUSTOMERID", IpApplication.getInstance().getTelPhone() + "");
        params.put("PRODUCTAMOUNT", jsonObject.optString("PRODUCTAMOUNT", ""));
        params.put("ATTACHAMOUNT", jsonObject.optString("ATTACHAMOUNT", ""));
        params.put("CURTYPE", jsonObject.optString("CURTYPE", ""));
        params.put("BACKMERCHANTURL", jsonObject.optString("BACKMERCHANTURL", ""));
        params.put("ATTACH", jsonObject.optString("ATTACH", ""));
        params.put("PRODUCTID", jsonObject.optString("PRODUCTID", ""));
        params.put("USERIP", "203.0.113.10");
        params.put("DIVDETAILS", jsonObject.optString("DIVDETAILS", ""));
        params.put("ACCOUNTID", IpApplication.getInstance().getTelPhone() + "");
        params.put("BUSITYPE", jsonObject.optString("BUSITYPE", ""));
        params.put("ORDERREQTRANSEQ", jsonObject.optString("ORDERREQTRANSEQ", ""));
        params.put("SERVICE", jsonObject.optString("SERVICE", ""));
        params.put("SIGNTYPE", jsonObject.optString("SIGNTYPE", ""));
        params.put("MAC", jsonObject.optString("MAC", ""));
        params.put("MAC_ORDER", jsonObject.optString("MAC_ORDER", ""));

        task.pay(params);
    }

    private PopupWindow popWxConfirmWindow;

    /**
     * rsa解密
     * @param data
     * @param key
     * @return
     */
    private String rsaDecryptParamByPrivateKey(String data, String key) {
        // Any decoding or decryption failure is caught and yields "".
        String result = "";
        try {
            String sPrivate = URLDecoder.decode(key, "utf-8");
            byte[] datas = util.codec.base64.Base64Codec.decode(URLDecoder.decode(data, "utf-8").getBytes());
            byte[] privateKey = util.codec.base64.Base64Codec.decode(sPrivate.getBytes());
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey keyPrivate = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPrivate);
            int len = datas.length;//数据长度
            //以128为单位进行分段解密
            int i = 0;
            byte[] encryptedData = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                if (len - i * 128 <= 0) {
                    break;
                }
                if (len - i * 128 > 128) {
                    encryptedData = cipher.doFinal(datas, i * 128, 128);
                } else {
                    encryptedData = cipher.doFinal(datas, i * 128, len - i * 128);
                }
                bos.write(encryptedData, 0, encryptedData.length);
                i++;
            }
            result = new String(bos.toByteArray());
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //微信支付
    private void wxPay(String jsonString) {

        IWXAPI msgApi;

        String sign;

        try {
            JSONObject contentJSON = new JSONObject(jsonString);

            sign = contentJSON.optString("sign");

            // Same guard as bestPay: the sign must match the one stored for the current request.
            if (!currentRequestPaySign.equals(sign)) {//道理上说 进不来的，以防万一
                payError("00000", "");
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            msgApi = WXAPIFactory.createWXAPI(this, jsonObject.optString("appid"));
            if (!msgApi.isWXAppInstalled()) {//没有安装微信
                popWxConfirmWindow = TipPopuWindow.getInstance().TipOnePopuWindow(this, "您尚未安装微信", "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);

                        payError("00002", "");

                        popWxConfirmWindow.dismiss();
                    }
                });
                popWxConfirmWindow.showAtLocation(findViewById(R.id.layout), Gravity.CENTER, 0, 0);
            }

            msgApi.registerApp(jsonObject.optString("appid"));
            PayReq req = new PayReq();
            req.appId = jsonObject.optString("appid");
            req.partnerId = jsonObject.optString("partnerid");
            req.prepayId = jsonObject.optString("prepayid");
            req.packageValue = jsonObject.optString("package");
            req.nonceStr = jsonObject.optString("noncestr");
            req.timeStamp = jsonObject.optString("timestamp");
            req.sign = jsonObject.optString("sign");
            //设置appid
            IpApplication.getInstance().setWxPayAppId(req.appId);
            msgApi.sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();

            return;
        }

    }

    private void setDataUserAuthory(Object data) {
        JSONObject object = (JSONObject) data;
        String stateCode = object.optString("stateCode");//允许授权：1
        String stateMes = object.optString("stateMes");
        String params = object.optString("params");// 当stateCode为1时
        String paramsInfo = object.optString("paramsInfo");
        // Only stateCode "1" asks the user. Any other code goes straight back to the page with
        // empty params.
        if ("1".equals(stateCode)) {
            showAuthoryDialog(stateCode, stateMes, params, paramsInfo);
        } else {
            authoryCallback(stateCode, stateMes, "");
        }
    }

    private void showAuthoryDialog(final String stateCode, final String stateMes, final String params, String paramsInfo) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(this);
        dialog.setContentView(R.layout.authorydialog);
        String mtitle = title + "";
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.authory_content);
        content.removeAllViews();
        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText("“" + getResources().getString(R.string.app_name) + "”" + "个人信息使用授权");
        TextView tv_ob = (TextView) dialog.findViewById(R.id.authory_titile);
        tv_ob.setText("您授权“" + mtitle + "”获得您的以下信息");

        // Each '|'-separated entry becomes one row. An empty paramsInfo still yields a single
        // empty row.
        String[] paramInfo = paramsInfo.split("\\|");
        for (int i = 0; i < paramInfo.length; i++) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.authory_item, null);
            ((TextView) layout.findViewById(R.id.authory_name)).setText(paramInfo[i] + "");
            content.addView(layout);
        }
        InnerScrollView scroll = (InnerScrollView) dialog.findViewById(R.id
                .scroll);
        scroll.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.updatemaxheight));

        Button leftButton = (Button) dialog.findViewById(R.id.left_btn);
        Button rightButton = (Button) dialog.findViewById(R.id.right_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Refusal always reports "-1". Acceptance passes through the original code,
                // message and params.
                authoryCallback("-1", "用户拒绝授权", "");
                dialog.cancel();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                authoryCallback(stateCode, stateMes, params);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void authoryCallback(String stateCode, String stateMes, String params) {
        // Every argument goes through toJsString, so page-supplied text cannot close the string
        // literal in the generated call.
        String js = "javascript:authorycallback(" + toJsString(stateCode) + "," + toJsString(stateMes) + "," + toJsString(params) + ")";
        jsCallback(webView, js, null);
    }

    private static String toJsString(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        // JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029
        // are also escaped because they are line terminators in older JavaScript and would break
        // the call string. A null value becomes the text "null".
        return quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private void jsCallback(WebView view, String js, ValueCallback<String> callBack) {
        try {
            // 4.4系统提供了evaluateJavascript函数，可以更简洁的反馈调用结果
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                // 大于等于版本19时，用原生方法
                webView.evaluateJavascript(js, callBack);
            }
            else{
                // 低于版本19时，用旧方法
                webView.loadUrl(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTitle(WebView view){
        updateTitle(view.getUrl());
    }


    private void updateTitle(String url){
        if(url == null){
            try {
                textTitle.setText(title+"");
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        // A non-empty moduletitle parameter, URL-decoded, overrides the module title. A decode
        // failure or a missing parameter falls back to title, shown as "null" if title is unset.
        String tle = getParam(url + "", "moduletitle");

        if(tle != null && !"".equals(tle)){
            try {
                tle = URLDecoder.decode(tle,"utf-8");
                textTitle.setText(tle);
            }catch (Exception e) {
                textTitle.setText(title + "");
                e.printStackTrace();
            }
        }else{
            textTitle.setText(title + "");
        }

    }

    private int parseColor(String colorStr){
        int color = defaultTitleColor;
        try {
            //判断是否是  #FFFFFF 这种格式的
            if(colorStr.startsWith("#") && colorStr.length() == 7){
                int cRed = Integer.parseInt(colorStr.substring(1,3), 16);
                int cGreen = Integer.parseInt(colorStr.substring(3,5), 16);
                int cBlue = Integer.parseInt(colorStr.substring(5,7), 16);
                color = Color.argb(255, cRed, cGreen, cBlue);
            }
        }catch (Exception e){
            color = defaultTitleColor;
            e.printStackTrace();
        }
        return color;
    }

    private void updateTitleColor(WebView view){
        updateTitleColor(view.getUrl());
    }

    /**
     * 更新title颜色
     * @param url
     */
    private void updateTitleColor(String url){
        // An empty URL leaves the current bar color untouched, while a URL without znmhNavBarColor
        // resets it to transparent.
        if(url == null || url.length() == 0){
            return;
        }
        String color = getParam(url + "", "znmhNavBarColor");
        if(color == null || "".equals(color)){
            layoutTitleBackGround.setBackgroundColor(defaultTitleColor);
            return;
        }
        //参数可能经过url编码，先解码
        try {
            color = URLDecoder.decode(color, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        int c = parseColor(color);
        layoutTitleBackGround.setBackgroundColor(c);
    }

    private void back(){
        // A page marked type=home ends the module at once, after recording the module exit,
        // without using history or the stack.
        if (webView != null && webView.getUrl() != null && webView.getUrl().contains("type=home")) {
            RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
            finish();
            return;
        }
        backUrl = null;
        layoutWebClose.setVisibility(View.VISIBLE);
        // In-page back applies only to hash URLs that are untagged on R.id.layout or are the "#/
        // ... uploadImgByClient?" page, and only when WebView history exists. Otherwise the stack
        // of WebViews is popped.
        if ((webView != null && webView.getUrl() != null && webView.getUrl().contains("#"))
                && (webView.getTag(R.id.layout) == null || (webView.getUrl().contains("#/") && webView.getUrl().contains("uploadImgByClient?")))
                && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (no_tip.getVisibility() == View.VISIBLE) {
                    no_tip.setVisibility(View.INVISIBLE);
                }
            }
            webView.copyBackForwardList().getSize();
            backUrl = webView.getUrl();
            // Keeps stepping back past pages marked type=notaddtohistory. It stops at the first
            // page without that marker, or at the oldest history entry, which then stays shown
            // even if marked.
            while (isPageNotAddTohistory(backUrl)) {
                if(webView.canGoBack()) {
                    webView.goBack();
                    backUrl = webView.getUrl();
                    if (no_tip.getVisibility() == View.VISIBLE) {
                        no_tip.setVisibility(View.INVISIBLE);
                    }
                }else{
                    backUrl=webView.getUrl();
                    return;
                }
            }
            // Clearing the tag lets the next back press use in-page history again.
            webView.setTag(R.id.layout,null);
            return;
        }
        if (stack.hasMultipleWebViews()) {
            stackBack();
        } else {
            RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
            finish();
        }
        // After popping, WebViews whose current page is marked notaddtohistory are skipped as
        // well. The activity finishes once only one WebView is left.
        while (isPageNotAddTohistory(webView.getUrl())) {//跳过不加入历史的页面
            if (!stack.hasMultipleWebViews()) {
                RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
                finish();
                return;
            }
            stackBack();
        }

    }

    /**
     * 返回栈设置
     */
    private void stackBack() {
        if (no_tip.getVisibility() == View.VISIBLE) {
            no_tip.setVisibility(View.INVISIBLE);
        }
        // The popped WebView becomes the current one, so the title, bar color and URL parameters
        // are refreshed from it. Pages marked refresh=yes are reloaded first.
        webView = stack.popWebView();
        if(webView.getUrl()!=null && webView.getUrl().contains("refresh=yes")){
            webView.reload();
        }
        updateTitle(webView);
        updateTitleColor(webView);
        parseUrl(webView.getUrl());
    }

    /**
     * 页面是否不加入历史
     * @param url
     * @return
     */
    public boolean isPageNotAddTohistory(String url){
        // This is a plain substring test, so the marker matches anywhere in the URL, fragment
        // included. A null URL is never skipped.
        if (url != null && url.contains("type=notaddtohistory"))
            return true;
        return false;
    }

    ///////////////////////////////////芝麻信用////////////////////////////////////////
    /**
     * 芝麻信用--APP内 开通
     * @param name
     * @param id
     */
    public void requestGetZmxyUrlAPP(String name,String id){
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", name + "");
        map.put("idNumber", id + "");
        ZmxyHelper.getInstance();
        map.put("schema", ZmxyHelper.getZmxyRegisterName());
        http.sendEncryptedRequest(2345, map);
        // The loading dialog is shown after the request is sent, and only if it exists and is not
        // already up.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    /**
     * Set by requestGetZmxyUrlThirdParty and sent by requestGetZmxyResult. It is sent as "null" if
     * that request has not run first.
     */
    private String currentOemId;
    /**
     * 芝麻信用--手机端第三方
     * @param jgbm
     * @param jmbz
     */
    public void requestGetZmxyUrlThirdParty(String jgbm,String jmbz,String qrcon){
        Map<String, String> map = new HashMap<String, String>();
        map.put("oemId", jgbm + "");
        currentOemId=jgbm;
        map.put("param", jmbz + "");
        ZmxyHelper.getInstance();
        map.put("schema", ZmxyHelper.getZmxyH5Name());
        http.sendEncryptedRequest(2346, map);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    /**
     * 芝麻回调结果
     * @param bizno
     */
    public void requestGetZmxyResult(String bizno){
        Map<String, String> map = new HashMap<String, String>();
        map.put("type","1");
        map.put("bizNo", bizno + "");
        map.put("oemId", currentOemId+"");
        http.sendEncryptedRequest(2347, map);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////

	/*
	 * 解析网页参数
	 */
    public static ArrayList<WebParam> parasParams(String url){
        ArrayList<WebParam> paramList=new ArrayList<WebParam>();
        String frg = "";
        // A '#' counts as the fragment start only when it is not the first character and not right
        // after '='. So "p?k=#x" keeps "#x" as the value, while "p?a=1#/v?b=2" splits into query
        // "a=1" and fragment "/v?b=2".
        if (url.contains("#") && url.indexOf("#")!=0 && !url.substring(url.indexOf("#")-1, url.indexOf("#")).equals("=")) {
            if (url.indexOf("#")<url.length()-1){
                frg=url.substring(url.indexOf("#")+1, url.length());
            }
            url = url.substring(0, url.indexOf("#"));
        }
        if (url.contains("?")) {
            // Splitting with limit 2 keeps any later '?' or '=' inside the value, so "t=a=b" gives
            // name "t" and value "a=b". Pieces without '=' are dropped. Values are not URL-decoded
            // here.
            String afterqu=url.split("\\?", 2)[1];
            if (afterqu.contains("&")) {
                for (String param0 : afterqu.split("&")) {
                    if (param0.contains("=")) {
                        String name = param0.split("=", 2)[0];
                        String val = param0.split("=", 2)[1];
                        WebParam param = new WebParam();
                        param.setName(name);
                        param.setValue(val);
                        paramList.add(param);
                    }
                }
            } else if (afterqu.contains("=")) {
                String name = afterqu.split("=", 2)[0];
                String val = afterqu.split("=", 2)[1];
                WebParam param = new WebParam();
                param.setName(name);
                param.setValue(val);
                paramList.add(param);
            }
        }
        // Fragment parameters are read after the query ones and override them. For example,
        // "h/p?a=1&b=2#/pg?b=3&c=4" yields a=1, b=3, c=4. A fragment key found by getParam gets
        // the fragment value; otherwise it is appended.
        if (frg.length()>0 && frg.contains("?")) {
            String afterqu=frg.split("\\?", 2)[1];
            if (afterqu.contains("&")) {
                for (String param0 : afterqu.split("&")) {
                    if (param0.contains("=")) {
                        String name = param0.split("=", 2)[0];
                        String val = param0.split("=", 2)[1];
                        WebParam param=getParam(paramList, name);
                        if(param==null) {
                            WebParam webParam = new WebParam();
                            webParam.setName(name);
                            webParam.setValue(val);
                            paramList.add(webParam);
                        }else{
                            param.setName(name);
                            param.setValue(val);
                        }
                    }
                }
            } else if (afterqu.contains("=")) {
                String name = afterqu.split("=", 2)[0];
                String val = afterqu.split("=", 2)[1];
                WebParam param=getParam(paramList, name);
                if(param==null) {
                    WebParam webParam = new WebParam();
                    webParam.setName(name);
                    webParam.setValue(val);
                    paramList.add(webParam);
                }else{
                    param.setName(name);
                    param.setValue(val);
                }
            }
        }
        return paramList;
    }

    /**
     * 根据url对webview进行相应处理
     * @param url
     * @return
     */
    private boolean checkTypeInfo(String url) {
        // Replaces paramList with the parameters of this URL.
        paramList=parasParams(url);
        WebParam typeWebParam = getParam("type");
        // Only localcamera, close and exit return true. home clears the WebView stack and returns
        // false, as do notaddtohistory and any other type.
        if (typeWebParam != null) {
            String typeValue = typeWebParam.getValue();
            // getValue never returns null (see WebParam), so equals is safe even for "type" with
            // no value.
            if (typeValue.equals("localcamera")) {
                WebParam qrWebParam = getParam("conferencId");
                if (qrWebParam != null) {
                    // The scan context is kept in fields so it is still present when the scanner
                    // result arrives. A missing parameter resets it to "" rather than keeping an
                    // old value.
                    qrCodeSceneId = qrWebParam.getValue();
                } else {
                    qrCodeSceneId = "";
                }
                WebParam scTypeWebParam = getParam("scType");
                if (scTypeWebParam != null) {
                    scType = scTypeWebParam.getValue();
                } else {
                    scType = "";
                }
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
                intent.putExtra("title", "扫一扫");
                intent.putExtra("description", "将二维码放框内，即可自动扫描");
                intent.putExtra("showbottom", false);
                intent.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
                // Request code 0 identifies this scan in the activity result.
                startActivityForResult(intent, 0);
                BytedanceInterface.openScanning(title + "");
                return true;
            } else if (typeValue.equals("close")) {
                finish();
                return true;
            } else if (typeValue.equals("exit")) {
                back();
                return true;
            } else if (typeValue.equals("notaddtohistory")) {
                return false;
            } else if (typeValue.equals("home")) {
                stack.clearWebViews();
            }
        }
        return false;
    }

    /**
     * Returns the qid parameter from the URL, or "" when it is absent.
     */
    public String getQrid(String url){
        ArrayList<WebParam> params = parasParams(url);
        WebParam qridWebParam = getParam(params, "qid");
        if (qridWebParam != null) {
            return qridWebParam.getValue();
        }
        return "";
    }

    private void requestQrCode(String qrresult) {
        // Uses its own sender bound to mHandler, separate from the http field.
        RequestSender sender = new RequestSender(this, mHandler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("qrContent", qrresult);
        sender.sendEncryptedRequest(2989, params);
    }
}
