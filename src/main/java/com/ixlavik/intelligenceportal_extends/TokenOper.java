/*
 * Re-logs in when a server reply says the token is no longer valid, then resends the requests
 * parked in the application's token map. checkTokenValid and checkToken look at a reply's status.
 * Status 99 starts one re-login, and the application's refresh flag keeps later failures from
 * starting another while it runs. Status 88 opens the confirm-login screen instead. Login replies
 * come back on MHandler and go to onPostHandle: success stores the new token and calls reRequest,
 * while failure retries a limited number of times and then falls to intentToLogin, which logs the
 * user out and opens LoginActivity.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginConfirmActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.TokenGenerator;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
* 说 明：token失效后，重新登录并补发缓存的请求
*/

public class TokenOper {
	/**
	 * Holds only the instance built by the latest getInstnce call.
	 */
	private static TokenOper mTokenOper;
	private Context mContext;
	private RequestSender mainHttp;
	private SharedPreferences sp;
	public static final int TOKEN_STATUS = 99;//token无效,则重新登录
	public static final int TOKEN_STATUS_OTHERLOGIN = 88;//当前账号在其他设备登录，跳转到LoginConfirmActivity
	/**
	 * Request type of the reply being checked. It decides which login types skip the check and
	 * which token-map entry is tested or removed.
	 */
	private int tokenRequestType;
	/**
	 * Counts failed login replies. onPostHandle retries while it is below 2, so a login is sent at
	 * most three times: failures at counts 0 and 1 resend, and a failure at count 2 goes to the
	 * login page. It is reset only in the constructor.
	 */
	public int requestCount = 0;
	/**
	 * Toast text shown on forced logout. It starts as token_lose_tip and is replaced by any
	 * non-empty tips passed to checkToken.
	 */
	private String tipMessage;
	/**
	 * 登录流程
	 * @param context
	 * @param mHandler
	 */
	public TokenOper(Context context, Handler mHandler,int requestType){
		this.mContext = context;
		this.tokenRequestType = requestType;
		tipMessage = context.getString(R.string.token_lose_tip);
		// The same "spName" store gives sendLogin the username and encrypted session password, and
		// intentToLogin clears it.
		sp = mContext.getSharedPreferences("spName", Activity.MODE_PRIVATE);
		// Requests resent by reRequest go through this sender, so their replies reach the caller's
		// handler; login requests use MHandler instead.
		mainHttp = new RequestSender(mContext, mHandler);
		requestCount = 0;
	}

	 /**
	  * Builds a new instance on every call and does not reuse the previous one.
	  */
	 public static TokenOper getInstnce(Context context,Handler mHandler,int requestType){
		 mTokenOper = new TokenOper(context, mHandler, requestType);
	        return mTokenOper;
	 }
	
	/**
	 * 根据返回错误状态码来判断token是否失效  
	 * 如果token无效,则返回true,同时进行登录操作
	 * @param retStatus 返回的错误状态码
	 * @param tips token失效提示
	 */
	public boolean checkTokenValid(int retStatus,String tips,boolean iscontinue){
		if(!iscontinue){
			String requestUrl = mainHttp.getUrlForType(tokenRequestType);
			requestUrl =  requestUrl.substring(AppConstants.fileDownloadPath.length(), requestUrl.length());
		}
		//登录类请求不做token校验
		if(tokenRequestType == 37 ||
				   tokenRequestType == 2990 ||
				   tokenRequestType == 2356){
			// Login types 37, 2990 and 2356 report false here, although checkToken alone would
			// report true for them.
			return false;
		}else{
			if(checkToken(retStatus,tips,iscontinue)){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Returns true when the caller should not treat the reply as a normal result: the user is
	 * already logged out, the request is a login type, or the status is 99 or 88. Returns false
	 * otherwise.
	 */
	public boolean checkToken(int retStatus,String tips,boolean iscontinue){
		// A null or empty tips argument keeps the previous tip text.
		if(tips != null && !"".equals(tips)){
			tipMessage = tips;
		}
		// TokenStatus_YES is what intentToLogin sets on logout, so no login is started, but the
		// reply still counts as handled.
		if(IpApplication.TokenStatus_YES.equals(IpApplication.getInstance().getCurTokenStatus())){
			//此时已经退出（结束解绑），此时不弹登录
			return true;
		}
		if(tokenRequestType == 37 ||
		   tokenRequestType == 2990 ||
		   tokenRequestType == 2356){
			return true;
		}else if(TOKEN_STATUS == retStatus){
				// A login starts only when none is running and this type has an entry in the token
				// map. Setting the flag before sending means that when two requests fail with 99,
				// the first starts the login and the second only returns true while its request
				// waits in the map.
				if(!IpApplication.getInstance().isRefreshToken()
						   &&IpApplication.getInstance().getTokenMap().containsKey(tokenRequestType)){
							IpApplication.getInstance().setRefreshToken(true);
							ExecutorPools.clearAsyncQueue();
							// realNameState "2" chooses the device-token tourist login; any other
							// state replays the stored credentials.
							if("2".equals(IpApplication.getInstance().getRealNameState())){
								sendTouristLogin();
							}else{
								sendLogin();
							}
							
						}
				return true;
		}else if(TOKEN_STATUS_OTHERLOGIN == retStatus){
			// The confirm screen opens only while RegisterPrefs.flagX is set, and intentToLogin
			// clears that flag. Any exception while starting the screen is printed, and the method
			// still returns true.
			if(RegisterPrefs.flagX){
				try {
					ExecutorPools.clearAsyncQueue();
					Intent mIntent = new Intent(NewMainActivity.getInstance(),LoginConfirmActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					NewMainActivity.getInstance().startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		else{
			// For any other status, the parked entry for this type is dropped unless iscontinue is
			// set.
			if(!iscontinue){
				IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(tokenRequestType));
			}
			return false;
		}
	}
	    
	/**
	 * Replays saved credentials. It returns without sending when the user is logged out or
	 * realNameState is "2".
	 */
	private void sendLogin(){
		if(IpApplication.TokenStatus_YES.equals(IpApplication.getInstance().getCurTokenStatus())
				||"2".equals(IpApplication.getInstance().getRealNameState())){
			//此时已经退出（结束解绑），此时不弹登录
			return;
		}
		//从本地获取用户名密码 
		String loginName = sp.getString("username", "");
		
		String password = sp.getString(AppConstants.sessionLoginKey, "");
		// The session password is stored encrypted with defaultKey and is decrypted before it is
		// sent.
		password = CipherUtil.decrypt(password, AppConstants.defaultKey);

		// With no name or password there is nothing to replay, so the user goes straight to the
		// login page.
		if(loginName == null || "".equals(loginName) || password == null || "".equals(password)){
			intentToLogin();//跳转到登录页面
			return;
		}
		String autoLoginType = IpApplication.getInstance().getAutoLoginType();
		// An empty or "0" autoLoginType sends a password login as type 37. "1" sends the same
		// stored password under "facepassword" as type 2356.
		if("".equals(autoLoginType)||"0".equals(autoLoginType)){
			Map<String, String> reRequest = new HashMap<String, String>();
			reRequest.put("loginName", loginName);
			reRequest.put("password", password);
			reRequest.put("loginType", "6");//登录类型，属性：6
			// MHandler makes the login reply return to this object rather than to the caller's
			// handler.
			RequestSender mRequestSender = new RequestSender(mContext, MHandler);
			mRequestSender.sendEncryptedRequest(37, reRequest);
		}else if("1".equals(autoLoginType)){
			//人脸登录
			Map<String, String> reRequest = new HashMap<String, String>();
			reRequest.put("loginName", loginName);
			reRequest.put("facepassword", password);
			reRequest.put("loginType", "6");//登录类型，属性：6
			RequestSender mRequestSender = new RequestSender(mContext, MHandler);
			mRequestSender.sendEncryptedRequest(2356, reRequest);
		}
		return;
	}
	/**
	 * Handles replies for the three login types only and ignores any other positive type. A body
	 * with retStatus 0 counts as success; any other status is passed on as a failure with that
	 * code.
	 */
	private Handler MHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// requestType is then negative, so it is negated: a returned packet is handled as
				// its login type's reply, and without one the reply takes that type's retry path.
				if (msg.what < 0) { //如果失败的时候，有时候也会把包返回来，这时要做相应的处理
					if (msg.obj != null) {
						onPostHandle(-msg.what, msg.obj, true, 0, "");
					} else {
						onPostHandle(-msg.what, msg.obj, false, -20001, "");
					}
					return;
				}

				switch (msg.what) {
				case 37:
				case 2356:
				case 2990:
					BaseParseResponse mBaseParseResponse = new BaseParseResponse();
					try {
						LogUtil.debug("sdfsf", "mHandler msg.obj=" + msg.obj);
						LogUtil.debug("requestType-BaseActivity", String.valueOf(msg.what) + "  " + IpApplication.getInstance().getUserId_2());
						ParseResponse response = mBaseParseResponse.parseResponse(msg.obj);
						int retStatus = response.getHeader().getRetStatus();
						String retMessage = response.getHeader().getRetMessage();
						if (retStatus == 0) {
							onPostHandle(msg.what, response.getBody(), true, 0, retMessage);
						} else {
							onPostHandle(msg.what, response.getBody(), false, retStatus, retMessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that cannot be parsed becomes error -10001, so it takes the same
						// retry path as a failed login.
						onPostHandle(msg.what, "", false, -10001, "");
					}
					return;
				default:
					return;
				}
			} catch (Exception e) {
				// Exceptions thrown in onPostHandle land here and are only logged.
				CrashLogger.logCrash(e, IpApplication.getInstance(), "BaseActivity Parse OBJ:" + msg.obj);
			}
			
		}
	};
	
	/**
	 * Sends the encoded device token as type 2990, with the reply going to MHandler. Nothing is
	 * sent once the user is logged out.
	 */
	private void sendTouristLogin(){
		if(IpApplication.TokenStatus_YES.equals(IpApplication.getInstance().getCurTokenStatus())){
			//此时已经退出（结束解绑），此时不弹登录
			return;
		}
		Map<String, String> reRequest = new HashMap<String, String>();
		TokenGenerator  tokenGenerator=TokenGenerator.getInstance();
		reRequest.put("ciphertext",tokenGenerator.encodeDeviceToken());
		RequestSender mRequestSender = new RequestSender(mContext, MHandler);
		mRequestSender.sendEncryptedRequest(2990, reRequest);
		return;
	}
	
	private void reRequest(){
		// Keys are first copied into a list so entries can be removed while requests are resent,
		// without iterating the map's live key set.
		Iterator<Integer> iterator = IpApplication.getInstance().getTokenMap().keySet().iterator();
		@SuppressWarnings("rawtypes")
		List list = new ArrayList();
		while(iterator.hasNext()){
			list.add(iterator.next());
		}
		for(int i = 0; i < list.size(); i++){
			int requestType = (Integer) list.get(i);
			@SuppressWarnings("unchecked")
			Map<String, String> maps = (Map<String, String>) IpApplication.getInstance().getTokenMap().get(requestType);
			// A type parked with null parameters is still resent, with an empty map.
			if(IpApplication.getInstance().getTokenMap().get(requestType) == null){
				maps = new HashMap<String, String>();
			}
			mainHttp.sendEncryptedRequest(requestType, maps);
			// Each entry is removed right after it is resent, so the map is empty once the loop
			// ends.
			IpApplication.getInstance().getTokenMap().remove(Integer.valueOf(requestType)); 
		}
	}
	
	private void onPostHandle(int requestType, Object obj, boolean success,
            int errorCode, String errorMessage) {
		if(success){
			switch (requestType) {
			case 37:
			case 2356:
				// The refresh flag is cleared on any successful reply, before resultFlag is
				// checked.
				IpApplication.getInstance().setRefreshToken(false);
				JSONObject responseObject = (JSONObject) obj;
				int resultFlag = responseObject.optInt("resultFlag");
				// resultFlag 1 means the login worked. Any other value goes straight to the login
				// page without a retry.
				if(resultFlag == 1){
					//成功
					IpApplication.getInstance().setRealNameState(responseObject.optString("realNameState"));
					IpApplication.getInstance().setUserId(responseObject.optString("userId"));
					ProtocolUtils.saveAgreeInfo(mContext, responseObject.optString("agreeinfo"));
					IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_NO);//登录态
					// The new token pair is stored before reRequest, so the resent requests carry
					// it.
					NetEncryptUtil.setToken2(responseObject.optString("token"), responseObject.optString("encryptToken"));
					reRequest();
				}else{
					intentToLogin();//跳转到登录页面
				}
				break;
			case 2990:
				// The tourist reply has no resultFlag check; a successful parse is enough.
				IpApplication.getInstance().setRefreshToken(false);
				JSONObject  object = (JSONObject) obj;
				IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_NO);//登录态
				IpApplication.getInstance().setUserId(object.optString("userId"));
				NetEncryptUtil.setToken2(object.optString("token"),object.optString("encryptToken"));
				IpApplication.getInstance().setDevelopFlag(object.optString("developFlag"));
				reRequest();
				break;
			default:
				break;
			}
		}else{
			switch (requestType) {
			case 37:
			case 2356:
				if(requestCount == 2){
					intentToLogin();//跳转到登录页面
				}else{
					requestCount++;
					sendLogin();
				}
				break;
			case 2990:
				if(requestCount == 2){
					intentToLogin();//跳转到登录页面
				}else{
					requestCount++;
					sendTouristLogin();
				}
				break;
			default:
			}
		}
		
	}
	
	/**
	 * Forces logout. It clears the refresh flag first so a later login can start, and returns
	 * early if already logged out so the teardown never runs twice. mContext must be an Activity,
	 * because it is cast and finished. It then wipes parked requests, the token, stored passwords
	 * and user state, opens LoginActivity, and shows tipMessage.
	 */
	private void intentToLogin(){
		IpApplication.getInstance().setRefreshToken(false);
		if(IpApplication.TokenStatus_YES.equals(IpApplication.getInstance().getCurTokenStatus())){
			//此时已经退出（结束解绑），此时不弹登录
			return;
		}
		IpApplication.getInstance().getTokenMap().clear();
		IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_YES); //未登录
		GzqInterface.gzqLogOut();
		RecordManager.getInstance(mContext).addLogin("logout", "退出");
		NetEncryptUtil.clearToken2();
		RegisterPrefs.flagX = false;
		((Activity)mContext).finish();
		SharedPreferences sp = mContext.getSharedPreferences("spName", Activity.MODE_PRIVATE);
		// commit writes the "loginout" flag synchronously.
		sp.edit().putInt("loginout", 1).commit();
		IpApplication.getInstance().stopXmppService();
		IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(AppConstants.sessionLoginKey, "");
		editor.putString("password", "");
		editor.putString(AppConstants.passwordKey, "");
		editor.putString(AppConstants.password3Key, "");
		editor.putString(AppConstants.password4Key, "");
		editor.commit();
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		IpApplication.getInstance().setUserId("");
		// Resetting realNameState to "2" makes a later checkToken choose the tourist login.
		IpApplication.getInstance().setRealNameState("2");		
		IpApplication.getInstance().setIsRoleAuth("");
		Toast.makeText(mContext, tipMessage, Toast.LENGTH_LONG).show();
	}

}
