package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.alipay.AlipayHolder;
import com.ixlavik.intelligenceportal.utils.TimeTracer;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {
    private JSONObject jsonQrparams;
    private String unionCityCode; //全国一码通的cityCode
    private String unionServiceScope; //全国一码通的serviceScope
    private WebView webView;
    private String title;
    private String key = "";//模块唯一标识
    /**
     * Size limit in kilobytes for compressImage, compared against the encoded length divided by
     * 1024.
     */
    int  imgSize = 200;
    /**
     * Decides what happens after the user id lookup (request 2367) returns. 0 makes that response
     * do nothing beyond the trace.
     */
    private int unionQueryUserIdType = 0;//0:未初始化;1:获取用户所有城市;2:获取二维码
    private WebViewManager stack;

    /**
     * Written before the certification service starts, so its callback can query the result with
     * the same id.
     */
    private String currentCertifyId; //缓存芝麻信用第三方认证的认证id
    private String currentRequestPaySign = ""; //缓存支付接口的请求sign key
    /**
     * Must still hold the parameters of the payment in progress when request 2971 returns, because
     * the returned params are decrypted with it.
     */
    private String currentRequestPayParams = ""; //缓存支付接口的请求参数，用于解密返回的支付参数
    
    private TransparentProgressDialog mPopupDialogNotCancelable;
    private LocationClient mLocationClient;
    private BDLocation mLastLocation = null;

    
    /**
     * @Description(描述)：图片压缩
     * @param image     压缩前的图片
     * @param outPath   压缩后保存的位置
     */
    private void compressImage(Bitmap image, String outPath) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(outPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The size is checked in whole kilobytes because of the integer division, so 200.9 KB
        // counts as 200 and passes. Each pass re-encodes at the current quality and then lowers it
        // by 10, starting with a second pass at 100.
        while ((baos.toByteArray().length / 1024) > imgSize && options >= 0) {
            baos.reset();//重置baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        // Worked numbers: if quality 80 first fits, the passes are 100, 90 and 80, and options
        // leaves the loop at 70. If even quality 0 is too large, options leaves at -10, which is
        // raised to 0 here.
        if (options < 0){
           options = 0;
        }
        baos.reset();
        // The file is written at the final options value, which is 10 below the last quality
        // measured in the loop (or 0).
        image.compress(Bitmap.CompressFormat.JPEG, options, fos);
    }
    

    /**
     * Base64.DEFAULT wraps lines, so the result contains newline characters every 76 output
     * characters. The JPEG is encoded at quality 100 and not scaled, so large bitmaps give long
     * strings.
     */
    public String Bitmap2StrByBase64(Bitmap bit){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes=bos.toByteArray();
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }
    
    @Override
    public void onDestroy() {
        
    	// Only the top WebView on the stack is destroyed here, and only if the stack exists and is
    	// not empty.
    	if(stack != null){
            // 销毁最上层的WebView
            if (stack.webViews.size() > 0) {
                stack.destroyWebView(stack.webViews.get(stack.webViews.size() - 1));
            }
        }
        
        // Location updates are stopped before the activity goes away, so no fix arrives after
        // destruction.
        if(mLocationClient != null){
            mLocationClient.stop();
        }

        naviWebClose();
        
        // Clearing the secure flag may fail during teardown. The exception is caught so
        // super.onDestroy still runs.
        try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    	super.onDestroy();
    }


    @Override
    public void onResume(){
        // A plugin refresh failure is only logged, so it never blocks resuming the activity.
        try{
            PluginManager2.refreshPlugins(IpApplication.pm);
        } catch(Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onPostHandle(int requestCode, Object obj, boolean error, int statuscode){
    	super.onPostHandle(requestCode, obj, error, statuscode);
    	
    	// The response body is handled in this branch, taken when error is true. The else branch
    	// shows the network error for the status code.
    	if (error) {
    		switch (requestCode) {
			case 2919:
            case 2989:
        	    // obj must be a JSONObject containing a "resp" object; the fields below are read
        	    // from it.
        	    JSONObject respObject = ((JSONObject)obj).optJSONObject("resp");
        	    String respCode = respObject.optString("respCode");
                String respMsg = respObject.optString("respMsg");
                String url = respObject.optString("url");
                
                // This runs for every 2919/2989 response, whatever respCode is.
                BytedanceInterface.scanQrCodeSuccess();
                
                if("0".equals(respCode)){
                	String qrtype =  respObject.optString("qrtype");
    				String userId =  respObject.optString("userid");
    				String bickAuthToken =  respObject.optString("bickAuthToken");
    				String bikeUserId =  respObject.optString("bikeUserId");
    				String citycode =  respObject.optString("citycode");

                	// With no qrtype, the returned url loads in the current WebView. Otherwise a
                	// new instance of this activity opens with the QR fields passed as a JSON
                	// string in "qrextras".
                	if(qrtype == null||qrtype.equals("")){
                		loadUrl(webView, url);  
                	}else{
                		Intent serviceIntent = new Intent(this, MoudleWebActivity.class);
                    	serviceIntent.putExtra("url", url);
                    	serviceIntent.putExtra("title","摩拜单车");
                    	serviceIntent.putExtra("key",""+key);
                    	serviceIntent.putExtra("fromqrcode", true);
                    	JSONObject qrParams = new JSONObject();

						try {
	                    	qrParams.put("qrtype",qrtype);
							qrParams.put("userid",userId);
		                	qrParams.put("bickAuthToken",bickAuthToken);
		                	qrParams.put("bikeUserId",bikeUserId);
		                	qrParams.put("citycode",citycode);
		                	serviceIntent.putExtra("qrextras", qrParams.toString());
		                	startActivity(serviceIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
                }else{
                	Toast.makeText(this, respMsg,Toast.LENGTH_SHORT).show();
                }

            	break;
			}
    	} else {
			ReservationUtil.showNetWorkError(this, statuscode);
    	}
    }


    @Override
    public void onPostHandle(int requestCode, Object mresult, boolean error, int statusCode,String retMessage) {
    	super.onPostHandle(requestCode, mresult, error, statusCode,retMessage);

        // The cancelable dialog is dismissed for every request. The non-cancelable one is
        // dismissed only for 2305, 2312 and 2358, the requests that showed it.
        if(mPopupDialog != null && mPopupDialog.isShowing()){
        	mPopupDialog.dismiss();
        }

        if((requestCode == 2305 || requestCode == 2312 || requestCode == 2358)
                && mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()){
            mPopupDialogNotCancelable.dismiss();
        }

    	// As in the other handler, error true carries the response body. The else branch builds
    	// failure callbacks, falling back to "网络异常" when retMessage is null or empty.
    	if (error) {
            switch (requestCode) {
                case 2305: {
                    String url = ((JSONObject)mresult).optString("url");
                    Intent intent = new Intent(this, MoudleWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("key", key);
                    startActivity(intent);
                    break;
                }
                case 2312: {
                    try{
                        JSONObject rst = (JSONObject) mresult;
                        // The cache marker is removed before the response is wrapped as "body", so
                        // the page never receives it.
                        if(rst.has("data_type_cache")){
                            rst.remove("data_type_cache");
                        }
                        JSONObject rstObj = new JSONObject();
                        rstObj.put("success", "true");
                        rstObj.put("msg", "请求成功！");
                        rstObj.put("body", rst);
                        detectFaceCallback(rstObj.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case 2316: {
                    getAccessTokenCallback(mresult.toString());
                    RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2316,key, "respond");
                    break;
                }
                case 2317: {
                    setRenewalCallback(mresult.toString());
                    break;
                }
                case 2318: {
                    checkAccessTokenCallback(mresult.toString());
                    break;
                }
                case 2319: {
                    RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2319,key, "respond");
                    showAuthDialog(mresult);
                    break;
                }
                case 2320: {
                    RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2320,key, "respond");
                    getUserInfoByTokenCallback(mresult.toString());
                    break;
                }
                case 2326: {
                    break;
                }
                case 2327: {
                    grobalRealnameCallback(mresult.toString());
                    break;
                }
                case 2345: {
                    try{
                        JSONObject zmxyObj = (JSONObject)mresult;

                        String certifyId = zmxyObj.optString("bizNo");
                        String url = zmxyObj.optString("url");
                        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                        obj.put("url", url);
                        obj.put("certifyId", certifyId);

                        // Only the id is kept from this response; the certification service is
                        // started by 2346, not here.
                        currentCertifyId = certifyId;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                }
                case 2346: {
                    try{
                        JSONObject zmxyObj = (JSONObject)mresult;

                        String certifyId = zmxyObj.optString("bizNo");
                        String url = zmxyObj.optString("url");
                        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                        obj.put("url", url);
                        obj.put("certifyId", certifyId);

                        currentCertifyId = certifyId;
                                
                        // certifyId is cached on the line above before the service starts, because
                        // the callback reads currentCertifyId.
                        ServiceFactory.build().startService(this,obj, new ICallback() {
                                    @Override
                                    public void onResponse(Map<String, String> map) {
                                        try{
                                            String resultCode = map.get("resultStatus");
                                            map.get("result");
                                            if("9000".equals(resultCode)){
                                                requestGetZmxyResult(currentCertifyId);
                                            }else{
                                                requestGetZmxyResult(currentCertifyId);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                            
                    break;
                }
                case 2347: {
                    JSONObject map = (JSONObject)mresult;
                    String rst_zmxy = map.optString("result");
                    String faceImg = map.optString("zmFaceImg");
                    zmxyAuthCallback(rst_zmxy,faceImg);
                    break;
                }
                case 2352: {
                    JSONObject respObj = (JSONObject)mresult;
                    String orderInfo = respObj.optString("paymentResult");
                    aliPayV2(orderInfo);
                    break;
                }
                case 2357: {
                    startGlobalRealNameCheckForId(mresult.toString());
                    break;
                }
                case 2358: {
                    grobalRealnameCallback(mresult.toString());
                    break;
                }
                case 2364: {
                    startTrtcVideo(((JSONObject)mresult).optString("result"));
                    break;
                }
                case 2365: {
                    break;
                }
                case 2367: {
                    try {
                        String userId = new JSONObject(String.valueOf(mresult)).optString("user_id");
                        // Type 1 looks up the user's cities. Type 2 requests the QR code, sending
                        // empty coordinates when no location fix has been received yet.
                        if(unionQueryUserIdType == 1) {//查询所有城市
                            getCityListByUserId(userId);
                        } else if(unionQueryUserIdType == 2){//获取二维码
                            String longitude = "";
                            String latitude = "";
                            if (mLastLocation != null) {
                                longitude = "" + mLastLocation.getLongitude();
                                latitude = "" + mLastLocation.getLatitude();
                            }
                            getUnionQrCodeByUserId(userId, unionCityCode, unionServiceScope, longitude, latitude);
                        }
                        // The trace runs for every user id response, including type 0.
                        TimeTracer.trace("userbind", "response");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2368: {
                    try {
                        JSONObject signObj = new JSONObject(String.valueOf(mresult));
                        unionAppSignatureCallback(signObj.optString("user_id"), signObj.optString("authStr"),
                                signObj.optString("signature"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2971: {
                    try{
                        JSONObject alipayResObj = (JSONObject)mresult;
                        String params = alipayResObj.optString("params");
                        String paymentType = alipayResObj.optString("paymentType");
                        // The payment type is read before decryption. Decryption needs the cached
                        // request parameters, and any exception here ends in payError("00001",
                        // "").
                        params = rsaDecryptParamByPrivateKey(currentRequestPayParams, params);
                        if("wxpay".equals(paymentType)){//微信支付
                            wxPay(params);
                        }else if("bestpay".equals(paymentType)){//翼支付
                            bestPay(params);
                        }else if("alipay".equals(paymentType)){//支付宝支付
                            AlipayHolder holder = new AlipayHolder(this, mAlipayHandler, params, currentRequestPaySign);
                            // The holder is published through the static field before the order is
                            // checked, so it is reachable even when the order is rejected below.
                            AlipayHolder.instance = holder;
                            try {
                                JSONObject payObj = new JSONObject(holder.payInfo);
                                String sign = payObj.optString("sign");
                                String partner = payObj.optString("partner");
                                String body = payObj.optString("body");
                                String inputCharset = payObj.optString("input_charset");
                                String itBPay = payObj.optString("it_b_pay");
                                String totalFee = payObj.optString("total_fee");
                                String subject = payObj.optString("subject");
                                String service = payObj.optString("service");
                                String notifyUrl = payObj.optString("notifyURL");
                                String sellerId = payObj.optString("seller_id");
                                String outTradeNo = payObj.optString("out_trade_no");
                                String paymentTypeValue = payObj.optString("payment_type");
                                String signType = payObj.optString("sign_type");
                                // The order is sent only when the sign inside the decrypted
                                // payload equals the sign cached on the holder. A mismatch sends
                                // message 2 to the holder's handler.
                                if (holder.sign.equals(sign)) {
                                    if (!TextUtils.isEmpty(partner) && !TextUtils.isEmpty(sellerId)) {
                                        // Each field is quoted as key="value" and joined with '&',
                                        // with sign and sign_type last. Empty strings stand in for
                                        // missing fields, since optString never returns null.
                                        String orderInfo = "partner=\"" + partner + "\""
                                                + "&seller_id=\"" + sellerId + "\""
                                                + "&out_trade_no=\"" + outTradeNo + "\""
                                                + "&subject=\"" + subject + "\""
                                                + "&body=\"" + body + "\""
                                                + "&total_fee=\"" + totalFee + "\""
                                                + "&notify_url=\"" + notifyUrl + "\""
                                                + "&service=\"" + service + "\""
                                                + "&payment_type=\"" + paymentTypeValue + "\""
                                                + "&_input_charset=\"" + inputCharset + "\""
                                                + "&it_b_pay=\"" + itBPay + "\""
                                                + "&sign=\"" + sign + "\"&"
                                                + "sign_type=\"" + signType + "\"";
                                        // The payment runs on a new thread, and results come back
                                        // through the holder's handler.
                                        new Thread(new AlipayHolder.PayRunnable(holder, orderInfo)).start();
                                    } else {
                                        new AlertDialog.Builder(holder.activity).setTitle("警告")
                                                .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                                                .setPositiveButton("确定", new AlipayHolder.AlertClickListener(holder)).show();
                                    }
                                } else {
                                    // 签名与请求时的不一致
                                    Message message = new Message();
                                    message.what = 2;
                                    holder.handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A payload that is not valid JSON is reported as message 0 with a
                                // text in obj.
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "参数解析报错";
                                holder.handler.sendMessage(message);
                            }
                        }
                    }catch (Exception e){
                        payError("00001", "");
                        e.printStackTrace();
                    }
                    break;
                }
                case 2972: {
                    setDataUserAuthory(mresult);
                    break;
                }
                case 2994: {
                    setDataDecryptedData(mresult);
                    // Both outcomes of 2994 end in dataDecryptCallback with the status code as a
                    // string. Only this branch updates the unread count first.
                    dataDecryptCallback(String.valueOf(statusCode), retMessage);
                    break;
                }
                default:
                    break;
            }
    	} else {
            switch (requestCode) {
                case 2305:
                    break;
                case 2312: {
                    try{
                        JSONObject rst = new JSONObject();
                        rst.put("success", "false");
                        if (retMessage != null && !retMessage.equals("")) {
                            rst.put("msg", String.valueOf(retMessage));
                        } else {
                            rst.put("msg", "网络异常");
                        }
                        detectFaceCallback(rst.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case 2316: {
                    if (retMessage != null && !retMessage.equals("")){
                        getAccessTokenCallback(getAuthErrorMsg(retMessage));
                        RecordManager.getInstance(this).addLogH5Auth(2316,key, retMessage);
                    } else {
                        getAccessTokenCallback(getAuthErrorMsg("网络异常！"));
                        RecordManager.getInstance(this).addLogH5Auth(2316,key, "网络异常");
                    }
                    break;
                }
                case 2317: {
                    if (retMessage != null && !retMessage.equals("")){
                        setRenewalCallback(getAuthErrorMsg(retMessage));
                    } else {
                        setRenewalCallback(getAuthErrorMsg("网络异常！"));
                    }
                    break;
                }
                case 2318: {
                    if (retMessage != null && !retMessage.equals("")){
                        checkAccessTokenCallback(getAuthErrorMsg(retMessage));
                    } else {
                        checkAccessTokenCallback(getAuthErrorMsg("网络异常！"));
                    }
                    break;
                }
                case 2319: {
                    if (retMessage != null && !retMessage.equals("")) {
                        getUserInfoByTokenCallback(getAuthErrorMsg(retMessage));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2319,key, retMessage);
                    } else {
                        getUserInfoByTokenCallback(getAuthErrorMsg("网络异常！"));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2319,key,"网络异常");
                    }
                    break;
                }
                case 2320: {
                    if (retMessage != null && !retMessage.equals("")) {
                        getUserInfoByTokenCallback(getAuthErrorMsg(retMessage));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2320,key, retMessage);
                    } else {
                        getUserInfoByTokenCallback(getAuthErrorMsg("网络异常！"));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2320,key,"网络异常");
                    }
                    break;
                }
                case 2326:
                case 2327:
                {
                    if(retMessage != null && !retMessage.equals("")){
                        // 2326 and 2327 share this failure path; on the other path 2326 is ignored
                        // and 2327 gets the callback.
                        grobalRealnameCallback(false,retMessage);
                    }else{
                        grobalRealnameCallback(false,"网络异常!");
                    }
                    break;
                }
                case 2346:
                case 2347: {

                    if(retMessage != null && !"".equals(retMessage)){
                        // Without a message the failure stays silent; no callback reaches the page
                        // for 2346/2347.
                        Toast.makeText(this, retMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 2352:
                case 2971: {
                    if(retMessage != null && !"".equals(retMessage)){
                        Toast.makeText(this, String.valueOf(retMessage), Toast.LENGTH_SHORT).show();
                    }
                    // payError is called for both payment requests even when a toast was already
                    // shown.
                    payError("00001", "");
                    break;
                }
                case 2357:
                case 2358:
                {
                    if(retMessage != null && !retMessage.equals("")){
                        grobalRealnameCallback(false,retMessage);
                    }else{
                        grobalRealnameCallback(false,"网络异常!");
                    }
                    break;
                }
                case 2364: {
                    try {
                        String msg = retMessage;
                        if (retMessage != null && !"".equals(retMessage)) {
                            Toast.makeText(this, retMessage, Toast.LENGTH_LONG).show();
                        } else {
                            msg = "网络异常！";
                        }
                        // The page is always told of the failure, with code 2. The toast appears
                        // only when the server gave a message.
                        awakeTXVideoCallBack(2, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2365:
					Toast.makeText(this, "accessToken获取失败", Toast.LENGTH_SHORT).show();
					break;
				case 2367:
				case 2368:
					try {
                        // The error code is statusCode as text when there is a message, otherwise
                        // "-1". Type 0 gets no callback at all.
                        if(unionQueryUserIdType == 1) {//查询所有城市
                            if (retMessage != null && !retMessage.equals("")) {
                                getUnionCityListCallback(false,"",statusCode+"",retMessage);
                            } else {
                            	getUnionCityListCallback(false,"","-1","网络异常");
                            }
                        } else if(unionQueryUserIdType == 2){//获取二维码
                        	if (retMessage != null && !retMessage.equals("")) {
                                getUnionCityListCallback(false,"",statusCode+"",retMessage);
                            } else {
                            	getUnionCityListCallback(false,"","-1","网络异常");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

					break;
                case 2972: {
                    // A failed authorization request always reports "-5" with a fixed text,
                    // whatever statusCode and retMessage are.
                    authoryCallback("-5","授权接口调用失败（网络异常）", "");
                    break;
                }
                case 2994: {
                    dataDecryptCallback(String.valueOf(statusCode), retMessage);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    private void setDataDecryptedData(Object mresult) {
        String oemid;
        String userId;
        String count;
        JSONObject response = (JSONObject)mresult;
        oemid = response.optString("oemid");
        userId = response.optString("userid");
        count = response.optString("count");
        // The unread count is stored only when the response's userid matches the logged-in user.
        // The module update and the changed flag run in every case.
        if(IpApplication.getInstance().getUserId_2().equals(userId)){
            IpApplication.getInstance().setUnreadCount(oemid, count);
        }

        IpApplication.getInstance().updateModule();
        IpApplication.getInstance().setUnreadCountChanged(true);
    }


}
