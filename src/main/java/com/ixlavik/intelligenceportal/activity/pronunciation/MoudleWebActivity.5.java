package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.navigation.NavigationParams;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.ImageSaver;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal.utils.tts.TTSManager;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.ScanInterface;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.liteav.trtc.TRTCManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页 activity
 */
public class MoudleWebActivity extends BaseActivity {

    private LinearLayout layoutTitleBar;
    private WebView webView;
    private RequestSender http;
    private WebViewManager stack;
    private TransparentProgressDialog mPopupDialogNotCancelable;
    /**
     * Defaults to empty. It is sent as appId, authKey and key in server requests.
     */
    private String key = "";
    private PopupWindow popPayConfrimWindow;

    /**
     * The default is 200; requestDetectFace lowers it to 20.
     */
    int imgSize = 200;

    private String currentRequestPaySign = "";
    private String currentRequestPayType = "";
    private String currentRequestPayParams = "";

    boolean shouldCaptureScreen = false;

    private JSONObject requestScanJson;

    /**
     * 网页传入的参数,名称与值
     */
    public static class WebParam {
        private String name;
        private String value;

        public String getName() {
            // Prepending "" means a null field comes back as the text "null", never as null, so a
            // null check on the result never matches.
            return "" + name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return "" + value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * 人脸识别,分装jpg图片
     */
    private void requestDetectFace(final String path,String name){
        // The loading dialog is shown on the calling thread before the file work moves to a new
        // thread.
        if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()){
            mPopupDialogNotCancelable.show();
        }
        new Thread(new Runnable() {
            public void run() {

                FileInputStream fin = null;
                ByteArrayOutputStream outStream = null;
                try {
                    File PHOTO_DIR_registry = new File(AppFileUtils.registerImageDir);
                    if(!PHOTO_DIR_registry.exists()){
                        PHOTO_DIR_registry.mkdirs();
                    }
                    Map<String, Object> requestData = new HashMap<String, Object>();
                    outStream = new ByteArrayOutputStream();
                    // This overwrites the shared field, whose default is 200, and nothing here
                    // restores it, so every later reader of imgSize sees 20.
                    imgSize = 20;
                    System.gc();
                    Thread.sleep(10);
                    // The processed picture is written to one fixed file and read back below, so
                    // two detections running at once would share that file.
                    compressImage(matrixPic(path), AppFileUtils.jltpsbImage);

                    System.gc();
                    Thread.sleep(20);
                    fin = new FileInputStream(new File(AppFileUtils.jltpsbImage));
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    // Copies the whole file in 2048-byte chunks; read returns -1 only at end of
                    // file.
                    while ((len = fin.read(buffer, 0, 2048)) != -1) {
                        outStream.write(buffer, 0, len);

                    }
                    System.gc();
                    String data = Base64Util.encode(outStream.toByteArray());
                    outStream.reset();
                    System.gc();
                    Thread.sleep(10);

                    //设置参数
                    requestData.put("funcId",String.valueOf(data));
                    requestData.put("idNumber", "" + name);
                    //将请求加载到后台去
                    http.sendEncryptedRequest(2312, requestData);
                } catch (Exception e) {
                    // Toasts and dialogs must be touched on the UI thread. This only runs on
                    // failure, so on success the dialog is still showing when this method ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoudleWebActivity.this, "人脸识别失败", Toast.LENGTH_SHORT).show();
                            if(mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing())
                                mPopupDialogNotCancelable.dismiss();
                        }
                    });
                    e.printStackTrace();
                } finally {
                    if(fin != null){
                        try {
                            fin.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(outStream != null){
                        try {
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }).start();
    }

    private void detectFaceCallback(String responseJson) {
        try {
            // An empty response is replaced by a failure object, so the page still gets a success
            // flag and a message.
            if ("".equals(responseJson)){
                JSONObject noResponseJson = new JSONObject();
                noResponseJson.put("success","false");
                noResponseJson.put("msg","未知错误");
                responseJson = noResponseJson.toString();
            }
            // The response is passed as a quoted string literal, so the page receives JSON text to
            // parse rather than an object.
            String url = "javascript:faceDetectionResult" + "(" + toJsString(responseJson) + ")";
            this.jsCallback(webView, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTts(String paraStr){
        try {
            // A missing content parameter or a decode error is caught, and nothing is played.
            String content = URLDecoder.decode(getParam(paraStr, "content"),"utf-8");

            TTSManager.getInstance(this).playVoice(this,content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startIdcScan(String paraStr) {
        try {
            ArrayList<WebParam> params = parasParams(paraStr);
            // A missing or non-numeric cardtype throws here. The empty catch below swallows it, so
            // no scan starts and requestScanJson keeps its previous value.
            int cardtype = Integer.parseInt(getParamValue(params,"cardtype"));
            String needhead = getParamValue(params,"needhead");
            String needfrontcomplete = getParamValue(params,"needfrontcomplete");
            String needbackcomplete = getParamValue(params,"needbackcomplete");
            String serverurl = getParamValue(params,"serverurl");
            String headImgSize = getParamValue(params,"headimgSize");
            String frontCompleteImgSize = getParamValue(params,"frontcompleteimgSize");
            String backCompleteImgSize = getParamValue(params,"backcompleteimgSize");

            JSONObject param = new JSONObject();
            param.put("needhead", needhead);
            param.put("needfrontcomplete", needfrontcomplete);
            param.put("needbackcomplete", needbackcomplete);
            param.put("serverurl", serverurl);
            param.put("headimgSize", headImgSize);
            param.put("frontcompleteimgSize", frontCompleteImgSize);
            param.put("backcompleteimgSize", backCompleteImgSize);

            // Kept in a field so the options outlive this call; the scan is started with request
            // code 1103.
            requestScanJson = param;

            ScanInterface.startIdcardScan(this, cardtype, 1103);
        }catch (Exception e){

        }
    }

    private void requestQueryPayoutUrl(String paraStr){

        //发送网络请求
        if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()){
            mPopupDialogNotCancelable.show();
        }
        Map<String, Object> requestData = new HashMap<>();
        //设置参数
        requestData.put("data", paraStr);
        //将请求加入到后台队列
        http.sendRequest(2305, requestData, false);
    }

    /**
     * 根据参数传递过来的参数启动导航
     */
    private void naviStart(String args) {

        ArrayList<WebParam> params = parasParams(args);

        String frequency = getParamValue(params, "frequency");
        String key = getParamValue(params, "key");

        String cntent = "";
        try{
            // A decode failure leaves content as the empty string.
            cntent = URLDecoder.decode(getParamValue(params,"content"), "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        String url = "";
        try {
            url = URLDecoder.decode(getParamValue(params,"url"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String timeout = getParamValue(params,"timeout");

        IpApplication.getInstance().startH5Navigation(stack,frequency,timeout,key,url,cntent);
    }

    /**
     * 关闭导航
     */
    private void naviStop(String paraStr) {
        // While navigation runs, the page is attached through updateNavigationWeb before
        // stopH5Navigation. Otherwise the stop result is reported straight to this page.
        if (IpApplication.getInstance().isH5Navigationing()) {

            IpApplication.getInstance().updateNavigationWeb(stack);
            IpApplication.getInstance().stopH5Navigation();

        } else {
            NavigationParams.naviStopCallback(webView);
        }

        String content = "";
        try {
            content = URLDecoder.decode(getParam(paraStr,"content"),"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The voice prompt plays only for non-empty content; a decode failure leaves it empty.
        if (content != null && !content.equals("")){
            TTSManager.getInstance(IpApplication.getInstance()).playVoice(IpApplication.getInstance(),content);
        }
    }

    /**
     * 查询导航状态
     */
    private void naviQuery(String paraStr){
        // The status callback is sent first, and the page is re-attached only while navigation
        // runs.
        NavigationParams.naviQueryCallback(webView);
        if (IpApplication.getInstance().isH5Navigationing()) {
            IpApplication.getInstance().updateNavigationWeb(stack);
        }
    }

    /**
     * 关闭导航H5
     */
    private void naviWebClose(){
        IpApplication.getInstance().closeNavigationWeb();
    }


    /**
     * 根据内容获得参数的值
     */
    private String getParamValue(List<WebParam> params, String conttent){
        WebParam webParam = getParam(conttent);
        // Returns null when getParam finds nothing, otherwise the value text.
        return (webParam != null) ? webParam.getValue() : null;
    }

    /**
     * 通过字符所带的参数来处理是否显示标题栏
     */
    private void checkTitleBarVisibie(final String str) {
        try {
            // This is a plain substring match anywhere in the text, and any other text shows the
            // bar. A null str throws and is caught, leaving visibility unchanged.
            if (str.contains("setTitleBarVisible=false")) {
                layoutTitleBar.setVisibility(View.GONE);
            } else {
                layoutTitleBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestGetDecryptedData(String oemid, String data) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("oemid", oemid);
        requestParams.put("data", data);

        http.sendEncryptedRequest(2994, requestParams);
    }

    private void requestAuthory(String parameter, String oemkey) {
        //发送网络请求
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, Object> requestData = new HashMap<String, Object>();
        //设置参数
        requestData.put("parameter", parameter);
        requestData.put("oemkey", oemkey);
        // appId comes from the key field, not from the arguments; the field defaults to "".
        requestData.put("appId", key);
        //将请求加载到后台去
        http.sendRequest(2972,
                requestData, false);

    }

    private void captureScreenConfirm(){
        // Reset on every call so an earlier confirmation cannot trigger a capture. Only the
        // confirm button sets it.
        shouldCaptureScreen = false;
        popPayConfrimWindow = TipPopuWindow.getInstance().captureScreenPopuWindow(this,"是否截图","确认","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                shouldCaptureScreen = true;
                popPayConfrimWindow.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                popPayConfrimWindow.dismiss();
            }
        });
        popPayConfrimWindow.showAtLocation(findViewById(R.id.layout), Gravity.CENTER,0,0);

        popPayConfrimWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismiss fires for both buttons and for any other close, so the flag decides
                // whether to capture. The decor view is read only after the popup has closed.
                if (shouldCaptureScreen){
                    View dView = getWindow().getDecorView();
                    dView.setDrawingCacheEnabled(true);
                    dView.buildDrawingCache();
                    Bitmap bmp = dView.getDrawingCache();
                    ImageSaver.saveBitmap(MoudleWebActivity.this,bmp, Bitmap.CompressFormat.JPEG,IpApplication.getInstance().getAppName() + "截图",IpApplication.getInstance().getAppName() + "截图");

                    Toast.makeText(MoudleWebActivity.this,"截屏成功,请在相册中查看",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 支付预确认
     */
    private void payConfirm(final String paymentType, final String key, final String cipherParams, final String sign) {
        // Saved so that payError can shape its failure JSON for this channel.
        currentRequestPaySign = sign;
        currentRequestPayType = paymentType;
        currentRequestPayParams = cipherParams;
        popPayConfrimWindow = TipPopuWindow.getInstance().TipTwoPopuWindow(this,"请确认金额后付款","确认付款","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                requestPay(paymentType, key, cipherParams,sign);
                popPayConfrimWindow.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel reports "00003" through the channel's normal failure format.
                payError("00003","");
                popPayConfrimWindow.dismiss();
            }
        });
        popPayConfrimWindow.showAtLocation(findViewById(R.id.layout), Gravity.CENTER,0,0);
    }

    private void requestPay(String paymentType, String key, String cipherParams, String sign) {
        //发送网络请求
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, Object> requestData = new HashMap<String, Object>();
        //设置参数
        requestData.put("paymentType", String.valueOf(paymentType));
        requestData.put("key", key);
        requestData.put("cipherParams", cipherParams);
        requestData.put("sign", sign);
        requestData.put("userParams", "");
        //将请求加载到后台去
        http.sendRequest(2971,
                requestData, false);

    }

    /**
     * 支付失败
     */
    private void payError(String errorNo, String errorMessage){

        try {
            // The Alipay channels report resultStatus and the others report resultCode. An
            // unrecognised or empty pay type sends nothing to the page.
            if ("bestpay".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultCode",errorNo);
                json.put("result", "");
                payCallback("bestpay", json.toString());
            }else if ("wxpay".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultCode",errorNo);
                payCallback("wxpay", json.toString());
            }else if ("alipay".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultStatus", errorNo);
                json.put("result", "");
                json.put("memo", "");
                payCallback("alipay", json.toString());
            }else if ("alipayV2".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultStatus", errorNo);
                json.put("result", "");
                json.put("memo", "");
                payCallback("alipayV2", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付完成,通过微信为例
     */
    private void wxPayCallback(String resultCode){
        if (mPopupDialog != null && mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode",resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback("wxpay",jsonObject.toString());
    }

    /**
     * 翼支付
     */
    private void bestPayCallback(String resultCode, String result){
        if (mPopupDialog != null && mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode",resultCode);
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback("bestpay",jsonObject.toString());
    }

    /**
     * 支付宝为例
     */
    private void aliPayCallback(String resultStatus, String result, String memo){
        if (mPopupDialog != null && mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultStatus",resultStatus);
            jsonObject.put("result", result);
            jsonObject.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback("alipay",jsonObject.toString());
    }

    /**
     * 支付之后的回调js
     */
    private void payCallback(String paymentType, String callbackString){
        // Both arguments are quoted JS strings; the second one is JSON text the page must parse.
        String url = "javascript:paycallback("
                + toJsString(paymentType)
                + ","
                + toJsString(callbackString) + ")";
        this.jsCallback(webView, url, null);
    }

    /**
     * 将文本转为js字符串字面量
     */
    private static String toJsString(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029
        // are legal inside JSON strings but end a line in older JavaScript engines, so they are
        // escaped too, or the javascript: URL would fail to parse.
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 支付宝支付V2
     */
    private void aliPayV2(final String orderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes, so it runs on its own thread. The result
                // goes back to the page on the UI thread.
                PayTask alipay = new  PayTask(MoudleWebActivity.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 支付结果通知
                        Gson gson = new Gson();
                        payCallback("alipayV2",gson.toJson(result).toString());
                        if (mPopupDialog != null && mPopupDialog.isShowing()){
                            mPopupDialog.dismiss();
                        }
                    }
                });

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

        // The dialog is shown after the thread starts and is dismissed in the UI callback.
        if (mPopupDialog != null && !mPopupDialog.isShowing()){
            mPopupDialog.show();
        }
    }

    /**
     * 请求支付，网络请求在Activity中进行
     */
    private void requestPayNew(String paymentType, final String params){
        // Only the type is recorded here, for payError; the sign and params fields keep whatever
        // payConfirm last set.
        currentRequestPayType = paymentType;
        popPayConfrimWindow = TipPopuWindow.getInstance().TipTwoPopuWindow(this,"请确认金额后付款","确认付款","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                try {
                    // Only alipayV2 sends a request; for any other type, confirming just closes
                    // the popup. The order string is URL-decoded before it is sent.
                    if ("alipayV2".equals(paymentType)){
                        //网络请求参数
                        Map<String, Object> requestData = new HashMap<String, Object>();
                        //请求参数
                        requestData.put("key", "" + key);
                        requestData.put("orderEncryptionStr", "" + URLDecoder.decode(params,"utf-8"));
                        //发起网络请求
                        http.sendEncryptedRequest(2352, requestData);
                        if (mPopupDialog != null && !mPopupDialog.isShowing()){
                            mPopupDialog.show();
                        }
                    }
                    popPayConfrimWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                payError("00003","");
                popPayConfrimWindow.dismiss();
            }
        });
        popPayConfrimWindow.showAtLocation(findViewById(R.id.layout), Gravity.CENTER,0,0);

    }

    /**
     * 开启腾讯的音视频互动
     */
    private void requestAwakeTXVideo(String param){
        //网络请求参数
        Map<String, Object> requestData = new HashMap<String, Object>();
        //请求参数
        requestData.put("businessData", param);
        requestData.put("authKey",""+key);

        //发起网络请求
        http.sendEncryptedRequest(2364, requestData);

        if (mPopupDialog != null && !mPopupDialog.isShowing()){
            mPopupDialog.show();
        }

    }

    /**
     * 开启trtc视频
     */
    private void startTrtcVideo(String param){
        // 先申请录音和相机权限,授权后再唤起视频
        AndPermission.with(this)
                .permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // No rationale dialog is shown to the user here.
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            TRTCManager.awakeTXVideo(MoudleWebActivity.this, param, new TRTCManager.OnTrtcListener() {
                                @Override
                                public void onRoomEnter(String roomId, int roomType, long time) {
                                    awakeTXVideoCallBack(0,"[" + roomId + "]进房成功[" + roomType + "]: elapsed[" + time + "]");
                                }

                                @Override
                                public void onRoomExit(int result, int reason) {
                                    awakeTXVideoCallBack(1,"离开房间[" + result+"]: reason[" + reason + "]");
                                }

                                @Override
                                public void onError(int errCode, String errMsg, String detail) {
                                    awakeTXVideoCallBack(2,detail);
                                }

                                @Override
                                public void onRefuse() {
                                    awakeTXVideoCallBack(2,"用户拒绝视频");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Shows the user which permissions were denied.
                        PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                    }
                })
                .start();

    }

    /**
     * 视频回调
     */
    private void awakeTXVideoCallBack(int formatCode, String message){
        try {
            JSONObject callbackJson = new JSONObject();
            // The code is 0 on entering the room, 1 on leaving it, and 2 on an error or a refusal.
            // The JSON is then sent as a quoted string.
            callbackJson.put("code", formatCode);
            callbackJson.put("msg", message);
            String callbackString = callbackJson.toString();
            String url = "javascript:awakeTXVideoCallBack(" + toJsString(callbackString) + ")";
            this.jsCallback(webView, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
