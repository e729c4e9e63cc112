/*
 * Runs an electronic contract signing flow in two asynchronous steps and reports the outcome
 * through one callback. startGetSign checks the Android version and permissions. getSign then
 * fetches a signature certificate and signature data from a remote signing service on a background
 * executor. The result travels in a Map through the static mHandler to contractGeneration, which
 * parses the caller's JSON and passes it to DzqzApi. DzqzApi's listener posts the resulting map
 * back through mHandler, which turns it into a JSONObject for a success callback. initSdk sets up
 * the SDK and DzqzApi singletons used here; the getTestJsonData methods build sample inputs.
 */
package com.ixlavik.intelligenceportal_extends.contractgeneration;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.secneo.sdk.Helper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import dzqz.api.DzqzApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import szxx.sdk.api.OnDoListener;
import szxx.sdk.api.SDK;
import szxx.sdk.api.inner.JsonApi;

public class ContractGenerationInterface {

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first initializes this class, and both message kinds are handled there. Each message carries
	 * a Map whose keys match those put by getSign or by the contractGeneration listener.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			 if (msg.what == MSG_GETSIGNFINISHED) {
					OnContractionGenerationCallback callback = null;
					try{
					@SuppressWarnings("unchecked")
					Map<String,Object> data = (Map<String,Object>)msg.obj;
					// Keys are the ones getSign puts. callback is read after the others, so an
					// exception before that line leaves it null and the null check below skips the
					// failure report.
					Activity activity = (Activity)data.get("activity");
					String signCert = data.get("signCert").toString();
					String signData = data.get("signData").toString();
					callback = (OnContractionGenerationCallback)data.get("callback");
					contractGeneration(activity,(String)data.get("data"), signCert ,signData ,callback);
					
					// Returning here means the failure callback below runs only when unpacking or
					// contractGeneration threw.
					return;
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					if(callback != null) {
						callback.onCallback(false, "数据处理异常!", null);
					}
				}else if(msg.what == MSG_CONTRACTGENERATIONFINISHED) {
							OnContractionGenerationCallback callback = null;
							try{
							@SuppressWarnings("unchecked")
							Map<String,Object> data = (Map<String,Object>)msg.obj;
							callback = (OnContractionGenerationCallback)data.get("callback");
							@SuppressWarnings("unchecked")
							Map<String,Object> mData = (Map<String,Object>)data.get("data");
							// JsonApi.map2Json turns the DzqzApi result map into a JSON string,
							// which is wrapped in an org.json JSONObject for the success callback.
							callback.onCallback(true, "服务请求成功！", new JSONObject(SDK.instance(JsonApi.class).map2Json(mData)));
							return;
							}catch (Exception e) {
								e.printStackTrace();
							}
							callback.onCallback(false, "数据处理异常!", null);
						}
		}
	};

	public interface OnContractionGenerationCallback {
		/** 签章结果回调 */
		public void onCallback(boolean isSigned, String msg, JSONObject data);
	}

	/**
	 * Message codes for mHandler: MSG_GETSIGNFINISHED carries getSign's result and
	 * MSG_CONTRACTGENERATIONFINISHED the contract result.
	 */
	private static final int MSG_GETSIGNFINISHED = 2;
    private static final int MSG_STARTCONTRACTGENERATION = 3;
    private static final int MSG_CONTRACTGENERATIONFINISHED = 4;
    /**
     * Application identifier passed to both SDK initializations in initSdk.
     */
    private static final String AppOID = "YOUR_APP_OID";
    
	/**
	 * 申请权限后获取签名并生成合同
	 * 
	 * @param activity
	 * @param jsonData
	 * @param callback
	 */
	public static void startGetSign(final Activity activity, final String jsonData, final OnContractionGenerationCallback callback) {
		// Only API levels 21 through 28 inclusive go on; for example 20 or 29 fails at once with
		// the unsupported-device message and no permission prompt.
		if(Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 28) {
			callback.onCallback(false, "不支持的设备!", null);
			return;
		}
		// Storage and phone-state permissions are requested together; the rationale step resumes
		// the request at once without showing anything, and a denial is reported through the
		// callback.
		AndPermission.with(activity).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE)
    	.rationale(new Rationale() {
    	    @Override
    	    public void showRationale(final Context context, List<String> permissions, final RequestExecutor executor) {
    	            executor.execute();
    	       
    	    }
    	}).onGranted(new Action() {
    	    @Override
    	    public void onAction(List<String> permissions) {
    	    	try {
    	    	 // getSign makes a network call, so it runs on the shared background executor; the
    	    	 // catch covers only a failed submission and reports it on the calling thread.
    	    	 ExecutorPools.asyncTaskExecutor.execute(new Runnable() {
                 @Override
                 public void run() {
                 	getSign(activity,jsonData,callback);
                 }
             });
    	    	}catch (Exception e) {
    	    		e.printStackTrace();
    	    		callback.onCallback(false, "数据处理异常!", null);
    	    	}
    	  
    	    }
    	}).onDenied(new Action() {
    	    @Override
    	    public void onAction(List<String> permissions) {
    	    	callback.onCallback(false, "用户未授权!", null);
    	    }
    	}).start();
	}
	
	/**
	 * Helper.install runs before the two SDK initializations, which both use AppOID; any exception
	 * is printed and swallowed, so callers get no signal.
	 */
	public static void initSdk(Application context) {
		try {
			Helper.install(context);
			SDK.instance().initSDK(context,AppOID);
			DzqzApi.instance().init(context, AppOID,"2018051001","netbank",false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for phone-state permission on API 23 and above when it is missing, but starts the flow
	 * without waiting for the answer; startGetSign asks for its permissions again, and the
	 * callback ignores the result.
	 */
	public static void test(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23)
		{
		    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		    {
		        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
		    }
		}
		
		startGetSign(activity, getTestJsonData(), new OnContractionGenerationCallback() {
			@Override
			public void onCallback(boolean isSigned, String msg, JSONObject data) {
			}
		});
	}
	
	/**
	 * Runs on the executor thread. The returned string is always empty; outcomes arrive only
	 * through the callback, and failures are posted to the activity's UI thread.
	 */
	public static String getSign(final Activity activity, final String jsonData, final OnContractionGenerationCallback callback) {
		String signCert = null;
    	String signData = null;
		try {
			Map<String, Object> map = SignUtil.getSign("https://portal.example:11173/qianzhang-transf/index/Etransf.do", SDK.instance().getSignData());
			// Success needs returnCode "000000" and a rspData.result_info.signature object holding
			// both signCert and signData; a missing returnCode throws and reaches the catch, which
			// reports the same failure.
			final boolean isSuccess = map.get("returnCode").equals("000000");
			if (isSuccess) {
				com.alibaba.fastjson.JSONObject rspJSon = (com.alibaba.fastjson.JSONObject)map.get("rspData");
				com.alibaba.fastjson.JSONObject signJSon = rspJSon.getJSONObject("result_info").getJSONObject("signature");
				if (signJSon != null && signJSon.containsKey("signCert") && signJSon.containsKey("signData")) {
					signCert = signJSon.getString("signCert");
					signData = signJSon.getString("signData");
				}
			}
			if(signCert != null && signData != null ) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("activity", activity);
				dataMap.put("signCert", signCert);
				dataMap.put("signData", signData);
				dataMap.put("data", jsonData);
				dataMap.put("callback", callback);
				// Sending through mHandler moves contractGeneration from the executor thread onto
				// the handler's thread.
				mHandler.obtainMessage(MSG_GETSIGNFINISHED,dataMap).sendToTarget();
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						callback.onCallback(false, "数据处理异常!", null);
					}
				});
			}
		}catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					callback.onCallback(false, "数据处理异常!", null);
				}
			});
		}
		return "";
	}
	
		/**
		 * jsonData must be a JSON object with signLocation, sealUserInfo and proDic objects and a
		 * contractFields array; a missing object makes fastjson's getJSONObject return null, the
		 * next call throws, and the outer catch reports a processing failure.
		 */
		private static void contractGeneration(final Activity activity, String jsonData, String signCert, String signData,final OnContractionGenerationCallback callback){
			try {
				com.alibaba.fastjson.JSONObject fastjson =  JSON.parseObject(jsonData);
				Map<String, Object> signLocation = SDK.instance(JsonApi.class).json2Map(fastjson.getJSONObject("signLocation").toJSONString());
				Map<String, Object> sealUserInfo = SDK.instance(JsonApi.class).json2Map(fastjson.getJSONObject("sealUserInfo").toJSONString());
				Map<String, Object> proDic = SDK.instance(JsonApi.class).json2Map(fastjson.getJSONObject("proDic").toJSONString());
				JSONArray contractFields =  (JSONArray)fastjson.get("contractFields");
				
			
			// The listener does not call back itself; it posts the result map to mHandler, which
			// converts and delivers it.
			DzqzApi.instance().contracGeneration(activity, proDic, sealUserInfo, signLocation, contractFields , signCert, signData, new OnDoListener() {
				@Override
				public void doListener(Map<String, Object> map) {
					try {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("callback", callback);
						dataMap.put("data", map);
						mHandler.obtainMessage(MSG_CONTRACTGENERATIONFINISHED, dataMap).sendToTarget();
					}catch (Exception e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								callback.onCallback(false, "数据更新失败!", null);
							}
						});
					}
					
				}
			});
			}catch (Exception e) {
				e.printStackTrace();
				// Reported on the thread that called contractGeneration, the handler's thread,
				// whereas getSign's failures go through runOnUiThread.
				callback.onCallback(false, "数据处理异常!", null);
			}
		}
		
		/**
		 * Copies only the top-level keys, so nested objects and arrays stay as org.json values;
		 * malformed input fails at parsing and returns an empty map.
		 */
		private static Map<String, Object> json2Map(String jsonStr) {
			Map<String, Object> outMap = new HashMap<String, Object>();
			try {
				JSONObject json = new JSONObject(jsonStr);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = json.opt(key);
					outMap.put(key, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return outMap;
		}

		/**
		 * Builds a flat JSON object of sample contract fields and returns it as a string; a
		 * JSONException would leave only the keys put before it.
		 */
		public static String getTestJsonDataNew() {
			JSONObject signLocation = new JSONObject();
			try {
				signLocation.put("Begindate", "20181023");
				signLocation.put("Enddate", "20190930");
				signLocation.put("Credid", "C0000266898");
				signLocation.put("Credtotalamt", "28000");
				signLocation.put("gh_accountName", "张三");
				signLocation.put("gh_accountNum", "6200000000000001");
				signLocation.put("tradeFlag", "1");
				signLocation.put("templateCode", "2018042801");
				signLocation.put("IdNo", "110000199001010011");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signLocation.toString();
		}
		
		/**
		 * Same flat sample format with loan contract fields; jkqx is stored as a number while
		 * every other value is a string.
		 */
		public static String getTestJsonDataNew1() {
			JSONObject signLocation = new JSONObject();
		
			try {
				signLocation.put("Loanacno", "010000000000000001");
				signLocation.put("UserName", "张三");
				signLocation.put("Payeeacno", "6200000000000001");
				signLocation.put("Bankname", "示例机构");
				signLocation.put("paycustName", "待划转信贷资金过渡户");
				signLocation.put("payeeAcNo", "6200000000000001");
				signLocation.put("payBankName", "示例机构");
				signLocation.put("LoanUseName", "家居装修");
				signLocation.put("jkqx", 7);
				signLocation.put("Enddate", "20200529");
				signLocation.put("hkfs", "等额本息");
				signLocation.put("Interate", "4.275");
				signLocation.put("yqrlv", "2.1375");
				signLocation.put("Tcapi", "1000");
				signLocation.put("IdNo", "110000199001010022");
				signLocation.put("Credid", "C0000266196");
				signLocation.put("checkDigit", "IpQZ16d06n1W");
				signLocation.put("tradeFlag", "1");
				signLocation.put("templateCode", "ECPDZJJ0001");
				signLocation.put("Begindate", "20200522");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signLocation.toString();
		}
		
		/**
		 * Input used by test: same flat format, with a second group of keys added after the first.
		 */
		public static String getTestJsonData() {
			JSONObject signLocation = new JSONObject();
			try {
				signLocation.put("Bankname", "示例机构");
				signLocation.put("Begindate", "20200522");
				signLocation.put("Credid", "C0000266196");
				signLocation.put("Enddate", "20200529");
				signLocation.put("IdNo", "110000199001010011");
				signLocation.put("Interate", "4.275");
				signLocation.put("LoanUseName", "家居装修");
				signLocation.put("Loanacno", "010000000000000001");
				signLocation.put("Payeeacno", "6200000000000002");
				signLocation.put("yqrlv", "2.1375");
				signLocation.put("paycustName", "待划转信贷资金过渡户");
				signLocation.put("payeeAcNo", "01000000000000002");
				signLocation.put("payBankName", "示例机构");
				signLocation.put("Tcapi", "1000");
				signLocation.put("UserName", "李四");
				signLocation.put("checkDigit", "KSTWiqdsy4X7");
				signLocation.put("hkfs", "等额本息");
				signLocation.put("jkqx", 7);
				signLocation.put("templateCode", "ECPDZJJ0001");
				
				
				signLocation.put("edbianhao", "C0000266196");
				signLocation.put("jiejuhao", "1443421243");
				signLocation.put("fkuanriqi", "20200529");
				signLocation.put("jkrhuming", "示例机构");
				signLocation.put("skrhuming", "李四");
				signLocation.put("jkuanjine", "1000");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return signLocation.toString();
		}

}
