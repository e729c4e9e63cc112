/*
 * Wraps the UnionPay QrCodeService SDK. getCityList and getQrCode pass it a Listener that forwards
 * results to the app's callback, plus a Signer built from an AuthRequest. Signing is two-step: the
 * SDK calls sign, which stores the SDK's Call in the AuthRequest and calls onAuthRequest; the app
 * later calls onAuthResponse, which hands the signature back through call.signed. The file also
 * holds fixed configuration values exposed by getters and two bitmap helpers.
 */
package com.ixlavik.intelligenceportal_extends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.unionpay.qrcode.QrCodeService;

import java.io.ByteArrayOutputStream;

public class UnionpayqrcodeInterfaceNew {
    public static void init(Context ctx) { }
	private static final String server = "http://203.0.113.10:9001/ttsp-travel/";
	private static final String appId = "YOUR_APP_ID"; //app id
	private static final String apiKey = "YOUR_API_KEY"; //api key
	private static final String platPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiZHHfaPDGAGc0/RVaSOEqiaprgkBPVH9yc99askD7XFDFdgeWvRPxBKqans8DO4MdBBbz9nG+qO68/eyzESi/AGnCbldX8REzYk6FrRHh4eOUTdrCok2vAGYHSDN4fjS6iE9H1p/mOFtiWI+owM3YdDzLlMfUMBCQ/g6AZoSD8S23zZWfqLzejfBMtyvmSTWukY6t+Ls+fC28C09AkUgGaNNNdWVkOXcwtZrF6CnmmxXDzYSl0XC481oaNozohcJFVRadg/Z6O1nom+S8k0fH9FR9BjMHpvPUwNxXe/8biN0QpK1IG7Ojc3pChiLQ7ZKkq/54fg43Nok/ecjt36wrQIDAQAB"; //平台公钥
	private static final String signType = "RSA2"; //签名方式
	/**
	 * Receives exactly what the SDK listener reports, without changes.
	 */
	public interface GetQrcodeCallback {
		public void onSuccess(String qrCode);
		public void onFail(String errorCode, String errorMessage);
	}
	
	public interface GetCityListCallback {
		public void onSuccess(String cityList);
		public void onFail(String errorCode, String errorMessage);
	}
	
	/**
	 * The SDK asks for the app's signature through onAuthRequest (a no-op here, callers override it);
	 * onAuthResponse hands the signature back to the SDK's waiting call.
	 */
	public static class AuthRequest {
		/**
		 * Set only by the signer's sign call; until then onAuthResponse does nothing.
		 */
		private QrCodeService.Call call;
		public void onAuthRequest(String appId, String ciphertext, String clientVersion, String securityAccess){}
		public void onAuthResponse(String token, String retMessage) {
			if (call != null) {
				call.signed(token, retMessage);
			}
		}
	}

	/**
	 * sign's userId, version, sequence and random reach onAuthRequest, in that order, as its
	 * appId, ciphertext, clientVersion and securityAccess parameters. Each sign call overwrites
	 * the stored Call, so one AuthRequest answers only the latest pending request.
	 */
	private static QrCodeService.Signer signer(final AuthRequest request) {
		return new QrCodeService.Signer() {
			@Override
			public void sign(QrCodeService.Call call, String userId, String version, String sequence, String random) {
				request.call = call;
				request.onAuthRequest(userId, version, sequence, random);
			}
		};
	}
	
	public static String getServer() {
		return server;
	}
	
	public static String getAppId() {
		return appId;
	}

	public static String getApiKey() {
		return apiKey;
	}

	public static String getPlatPublicKey() {
		return platPublicKey;
	}

	public static String getSignType() {
		return signType;
	}
    

    /**
     * Encodes the bitmap as JPEG at quality 100, then Base64-encodes the bytes. Any exception,
     * including a null bitmap, is printed and null is returned.
     */
    public static String compressBase64Bitmap(Bitmap bitmap) {
    	String base64Bitmap = null;
    	try {
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    	baos.flush();
	    	byte[] b = baos.toByteArray();
	    	base64Bitmap = Base64Util.encode(b);
		    baos.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return base64Bitmap;
    }
    
    public static Bitmap createQrImageWithbytesNew(byte[] data, int width, int height) {
    	return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Scale factors are target over source per axis. For example, 200x100 resized to 100x100 gives
     * 0.5 and 1.0. Filtering is on because the last argument is true.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h){
    	int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        float scaleWidht = ((float)w / width);  
        float scaleHeight = ((float)h / height); 
        matrix.postScale(scaleWidht, scaleHeight);    
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix,true);
        return newbmp;
    }
    
    /**
     * The city argument goes to the SDK unchanged, and both outcomes are forwarded to callback.
     */
    public static void getCityList(String city, final GetCityListCallback callback, AuthRequest request) {
    	QrCodeService.getCityList(city, new QrCodeService.Listener() {
    		@Override
    		public void onSuccess(String data) {
    			callback.onSuccess(data);
    		}

    		@Override
    		public void onFail(String code, String message) {
    			callback.onFail(code, message);
    		}
    	}, signer(request));
    }


    public static void sycQrRules(String city, String ruleType, String client, final AuthRequest request) {

    }
    
    /**
     * All request fields go to the SDK as given. The success data string reaches
     * callback.onSuccess unchanged.
     */
    public static void getQrCode(String ruleId, String cityId, String otpType, String client_secret, String osVersion, final UnionpayqrcodeInterfaceNew.GetQrcodeCallback callback, AuthRequest request) {
    	QrCodeService.getQrCode(ruleId, cityId, otpType, client_secret, osVersion, new QrCodeService.Listener() {
    		@Override
    		public void onSuccess(String data) {
    			callback.onSuccess(data);
    		}

    		@Override
    		public void onFail(String code, String message) {
    			callback.onFail(code, message);
    		}
    	}, signer(request));
    }
}
