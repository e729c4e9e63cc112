/*
 * Holds the state of one page-driven navigation session and passes its events to the page shown in
 * a WebView. Upload outcomes arrive through navigationUploadSuccess or navigationUploadFail. Codes
 * "0" and "1" refresh lastNavigationSuccessTime, while code "-1" or an elapsed timeout asks the
 * application to stop navigation. Each result that parses without an exception is forwarded to the
 * page through mynjNaviShow. The start, stop and query notifications call the page's JavaScript
 * functions with loadUrl on the WebViewManager's currentWebView, and they do nothing while the
 * stack or its WebView is null.
 */
package com.ixlavik.intelligenceportal.model.navigation;

import android.webkit.WebView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal.utils.tts.TTSManager;

import org.json.JSONObject;

/**
 * 导航参数
 */
public class NavigationParams {
	
	public static final int DEFAULT_FREQUENCY = 5;
	/**
	 * The timeout is in seconds because isTimeOut multiplies it by 1000 before comparing it with
	 * milliseconds, so 300 means five minutes.
	 */
	public static final int DEFAULT_TIMEOUT = 300;

	private int frequency;// 频率
	private int timeout;// 超时
	private String key;// 当前监听的标识
	/**
	 * A value of -1 means no success has been recorded yet. Until startNavigationNotify or a
	 * successful upload sets it, isTimeOut measures from near the epoch and reports a timeout.
	 */
	private long lastNavigationSuccessTime = -1;// 上一次上传导航坐标点成功时间
	private String url;
	private long lastGPSSuccessTime;//上一次获取GPS值成功时间
	/**
	 * Set once by startNavigationNotify and never reset here, so a session notifies the page at
	 * most once.
	 */
	private boolean isStartNavigationNotified = false;// 判断启动导航的回调是否已经调用过 避免重复调用
	
	private WebViewManager mStack;

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 获取gps成功
	 */
	public void gpsSuccess(){
		lastGPSSuccessTime = System.currentTimeMillis();
	}

	public void navigationUploadFail() {
	    // Logs the elapsed and allowed milliseconds, for example "12000/300000" when the timeout
	    // is 300.
	    TTSManager.getInstance(IpApplication.getInstance()).debugLog("navigation", "导航坐标上传失败:" 
				+ (System.currentTimeMillis() - lastNavigationSuccessTime) + "/" + timeout * 1000);
		// A single failure does not stop navigation; it stops only once no success has been
		// recorded for longer than the timeout.
		if (isTimeOut()) {
			TTSManager.getInstance(IpApplication.getInstance()).debugLog("navigation", "导航坐标上传失败"
					+"  超时停止导航");
			IpApplication.getInstance().stopH5Navigation();
		}
	}

	/**
	 * 上传导航坐标点成功
	 */
	public void navigationUploadSuccess(JSONObject obj) {
	    try{
	        // optString returns an empty string for a missing key, so the equals checks below
	        // cannot fail on an absent retCode.
	        String retCode = obj.optString("retCode");
	        String content = obj.optString("content");
	        String retMessage = obj.optString("retMessage");
	        String action = obj.optString("action");
	        String lng = obj.optString("lng");
	        String lat = obj.optString("lat");
	        System.out.println("-----navigation---uploadSuccess------" + obj);
	        // Codes "0" and "1" both count as a successful upload. Code "-1" stops navigation
	        // without updating the time. Any other code changes nothing here but is still
	        // forwarded to the page.
	        if (retCode.equals("0")) {// 继续导航
	            lastNavigationSuccessTime = System.currentTimeMillis();
	            TTSManager.getInstance(IpApplication.getInstance()).debugLog("navigation", "导航数据请求返回"
	                    +" 继续导航");
	        } else if (retCode.equals("1")) {// 导航语音播报
	            // An empty content string skips speech but is still logged.
	            if (content != null && !content.equals("")) {
	                TTSManager.getInstance(IpApplication.getInstance()).playVoice(IpApplication.getInstance(), content);
	            }
	            TTSManager.getInstance(IpApplication.getInstance()).debugLog("navigation", "导航数据请求返回"
	                    +"  导航语音播报 "+content);
	            lastNavigationSuccessTime = System.currentTimeMillis();
	        } else if (retCode.equals("-1")) // 停止导航
	        {
	            TTSManager.getInstance(IpApplication.getInstance()).debugLog("navigation", "导航数据请求返回"
	                    +" 停止导航 ");
	            IpApplication.getInstance().stopH5Navigation();
	        }
	        // Runs for every code, including "-1" after the stop has been requested, so the page
	        // sees each server reply.
	        this.gpsUploadSuccessNotify(retCode, retMessage, content, action, lng, lat);
	    }catch(Exception e){
	        TTSManager.getInstance(IpApplication.getInstance()).debugLog("navigation", "导航数据请求返回"
                    +"  数据异常 ");
	        e.printStackTrace();
	    }
	}
	
	public WebViewManager getStack() {
		return mStack;
	}

	public void setStack(WebViewManager mStack) {
		this.mStack = mStack;
	}
	
	/**
	 * Reports 0/success with the current key when the application holds navigation params, and
	 * otherwise 1/fail with an empty key.
	 */
	public static void naviQueryCallback(final WebView view) {
		if(view != null){
			if (IpApplication.getInstance().getNavigationParams() != null) {
				view.loadUrl("javascript:mynjNaviQuery('" + 0 + "','" + "success" 
						+ "','" + escapeJs(IpApplication.getInstance().getNavigationParams().getKey()) + "')");
			}else{
				view.loadUrl("javascript:mynjNaviQuery('" + 1 + "','" + "fail" 
						+ "','" + "" + "')");
			}
		}
    }
	
	/**
	 * 启动导航成功回调
	 */
	public void startNavigationNotify() {
		
		if (isStartNavigationNotified) {
			// 启动导航的回调已经调用过了
			return;
		}
		
		String resultCode;
		String msg;
		resultCode = "" + 0;
		msg = "success";
		
		if (mStack != null) {
			WebView mWebView = mStack.currentWebView;
			if (mWebView != null) {
				naviStartCallback(mWebView, resultCode, msg, key);
			}
		}
		
		// The timeout baseline is set even when no WebView was available to receive the callback.
		lastNavigationSuccessTime = System.currentTimeMillis();
		isStartNavigationNotified = true;
	}
	
	/**
	 * 停止导航回调
	 */
	public void stopNavigationNotify() {
		if (mStack != null) {
			WebView mWebView = mStack.currentWebView;
			if (mWebView != null) {
				naviStopCallback(mWebView);
			}
		}
	}
	
	public static void naviStartCallback(final WebView view, String resultCode, String msg, String key) {
		NavigationParams params = IpApplication.getInstance().getNavigationParams();
		System.out.println("----navigation--start----resultCode:" + resultCode + "msg:" + msg+ "key:" + key);
		view.loadUrl("javascript:mynjNaviStart('" + escapeJs(resultCode) 
						+ "','" + escapeJs(msg) + "','" + escapeJs(key) + "')");
	}
	
	public static void naviStopCallback(final WebView view) {
		if(view != null){
			if (IpApplication.getInstance().getNavigationParams() != null) {
				view.loadUrl("javascript:mynjNaviStop('" + 0 + "','" + "success" 
						+ "','" + escapeJs(IpApplication.getInstance().getNavigationParams().getKey()) + "')");
			}else{
				// Unlike the query callback, stop always reports 0/success and only the key
				// differs.
				view.loadUrl("javascript:mynjNaviStop('" + 0 + "','" + "success" 
						+ "','" + "" + "')");
			}
		}
	}
	
	public void gpsUploadSuccessNotify(String retCode, String retMessage, String content, String action, String lng, String lat) {
		if (mStack != null) {
			WebView mWebView = mStack.currentWebView;
			if (mWebView != null) {
				naviGPSUploadSuccessCallback(mWebView, retCode, retMessage, content, action, lng, lat);
			}
		}
	}
	
	public void naviGPSUploadSuccessCallback(final WebView view, String retCode, String retMessage, String content, String action, String lng, String lat) {
		// The page is updated only while the application still holds a navigation params object.
		if (IpApplication.getInstance().getNavigationParams() != null) {
			NavigationParams params = IpApplication.getInstance().getNavigationParams();
			view.loadUrl("javascript:mynjNaviShow('" + escapeJs(retCode) + "','" + escapeJs(retMessage) + "','"
					+ escapeJs(content) + "','" 
					+ escapeJs(action) + "','" 
					+ escapeJs(lng) + "','" 
					+ escapeJs(lat) + "')");
		}
	}

	/**
	 * 转义拼入 JS 单引号字符串的内容
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so that the backslashes added for quotes and line breaks
		// are not doubled, for example it's becomes it\'s. A null value is returned as null, which
		// the string concatenation then renders as the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 导航上传坐标点是否超时
	 */
	public boolean isTimeOut() {
	    long currentTime = System.currentTimeMillis();
	    long dis = currentTime - lastNavigationSuccessTime;
	    // With a timeout of 300 the limit is 300000 ms, so a gap of 300001 ms returns true.
	    boolean isTimeOut = dis > timeout * 1000;
	    System.out.println("----navigation---isTimeOut--" + dis + "||" + isTimeOut);
		return isTimeOut;
	}

	@Override
	public String toString() {
		return "frequency=" + frequency + "&timeout=" + timeout + "&key=" + key + "&url=" + url;
	}

}
