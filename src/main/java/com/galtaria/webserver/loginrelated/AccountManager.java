/*
 * Acts as the single login entry point: one shared instance builds SMS-code and password login
 * requests and SMS-code requests, and runs each through HttpTask against the account URL resource.
 * Every callback outcome becomes an event, which goes to the caller's Handler when one is passed
 * or to the default EventBus when the handler is null. Account state lives in two places: the
 * preferences behind AccountSharedpreferencesUtil, and the in-memory mAccountInfo cache that
 * saveAccountInfo mirrors to preferences as JSON and getAccountInfo restores lazily. A login call
 * stores nothing by itself; the caller must pass a successful result to saveLoginInfo for the
 * session to be kept.
 */
package com.galtaria.webserver.loginrelated;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galtaria.webserver.R;
import com.google.gson.Gson;
import com.huateng.a.a_2;

import de.greenrobot.event.EventBus;

//账户管理，登录相关接口统一使用此类
public class AccountManager implements IManager{
    
	/**
	 * Message.what value of every result sent to a Handler; receivers match on it and find the
	 * Event in obj.
	 */
	public static final int MESSAGE_REQUEST_RESULT = 19738938;
	public static final String BASEURL = "https://client.galtaria.com.cn";
	public static final String URL = "https://client.galtaria.com.cn/MEPF_INF2/httppost";
	//高级实名
	public static final String REALNAMESTATE_HIGH = "4";
	@Deprecated
	public static final String REALNAMESTATE_LOW = "1";
	@Deprecated
	public static final String REALNAMESTATE_DYNAMIC = "2";
	public static final String REALNAMESTATE_NO = "3";
	private static final String TAG = "AccountManager";
	/**
	 * Created on the first getInstance call and cleared by destory.
	 */
	private static AccountManager mInstance;
	private AccountSharedpreferencesUtil sharedpreferencesUtil;
	private Context mContext;
	/**
	 * Null until saveLoginInfo runs or getAccountInfo restores it; logout sets it back to null.
	 */
	private AccountInfo mAccountInfo;
	private EventBus mEventBus;
	
	/**
	 * The context from the first call is the one kept; later context arguments are ignored until
	 * destory clears the instance.
	 */
	public static AccountManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AccountManager(context);
		}
		return mInstance;
	}

	private AccountManager(Context context) {
		mContext = context;
		sharedpreferencesUtil = AccountSharedpreferencesUtil
				.getInstance(mContext);
		mEventBus = EventBus.getDefault();
	}

    /**
     * 对外登录
     * @param loginType 1 C账号，2 G账号
     * @param account 手机号
     * @param password G账号的登录密码
     * @param smsCode 短信验证码
     */
	public void login(int loginType,String account,String password,String smsCode,Handler handler) {
		// Passes empty timestamp and image-code values, so only the SMS code, or the password plus
		// SMS code, reaches the request.
		loginWithVerifiCode(loginType, account, password, "", smsCode, "",handler);
	}
	
	public void loginWithVerifiCode(int loginType,String account,String password,String verifyTimeStamp,String smsCode,String verifyCode,Handler handler) {
		// Type 1 takes the SMS-code flow and type 2 the password flow; any other value sends no
		// request and so produces no event at all.
		switch (loginType) {
		case 1:
			loginC(account, smsCode, verifyTimeStamp, verifyCode,handler);
			break;
		case 2:
			loginG(account, password, verifyTimeStamp, verifyCode, smsCode,handler);
			break;
		default:
			break;
		}
	}
	
    /**
     * SMS login uses action login.ac and type 00, and the request runs asynchronously; every
     * callback ends in loginResult with login type 1.
     */
    private void loginC(final String productNo,String smsCode,String verifyTimeStamp,String verifyCode,Handler handler){
        String channelId  = Util.getChanel(mContext);
    	LoginWithSmsRequest loginRequest = new LoginWithSmsRequest(mContext, "login.ac", "", "");
		loginRequest.setChannelId(channelId);
		loginRequest.setType("00");
		loginRequest.setProductNo(productNo);
		loginRequest.setSmsCode(smsCode);
		loginRequest.setVerifyCode(verifyCode);
		loginRequest.setVerifyTimeStamp(verifyTimeStamp);
		// Response code 000000 counts as success and any other code is a failure carrying the
		// server's code and message; a null result or error gives the generic failure string,
		// while fail passes its message through.
		HttpTask<LoginCResult> task = new HttpTask<LoginCResult>(mContext, mContext.getString(R.string.h5pay_account_url), loginRequest,LoginCResult.class, new HttpCallBack<LoginCResult>() {

			@Override
			public void success(LoginCResult result) {
				if (result != null) {
					if ("000000".equals(result.getResponseCode())) {
						loginResult(true, result.getResponseCode(), result.getMessage(),productNo,1,result,handler);
					}else{
						loginResult(false, result.getResponseCode(), result.getMessage(), productNo,1,result,handler);
					}
				}else{
					loginResult(false, "", mContext.getString(R.string.h5pay_login_failed2), productNo,1,result,handler);
				}
				
			}

			@Override
			public void fail(String msg) {
				Log.w(TAG, "loginC error-->" + msg);
				loginResult(false, "", msg, productNo,1,null,handler);
			}

			@Override
			public void error(String msg) {
				Log.e(TAG, "loginC error-->"+msg);
				loginResult(false, "", mContext.getString(R.string.h5pay_login_failed2), productNo,1,null,handler);
			}
		});
		task.execute();
    }
    
    /**
     * Sends the same request fields as the SMS flow, plus kid 000 and an empty action name;
     * outcomes are reported with login type 2.
     */
    private void loginG(final String productNo,String password,String verifyTimeStamp,String verifyCode,String smsCode,Handler handler){
        String channelId  = Util.getChanel(mContext);
	    LoginWithPwdRequest loginRequest = new LoginWithPwdRequest(mContext, "", "", "");
	    loginRequest.setType("00");
	    loginRequest.setChannelId(channelId);
	    loginRequest.setProductNo(productNo);
	    loginRequest.setVerifyCode(verifyCode);
	    loginRequest.setVerifyTimeStamp(verifyTimeStamp);
	    loginRequest.setKid("000");
	    loginRequest.setSmsCode(smsCode);
	    new a_2();
		final String crypPwd = a_2.a(password,"", "", "");
		// The request carries crypPwd, the value returned by the call above, rather than the
		// password argument.
		loginRequest.setLoginPwd(crypPwd);// 登录密码
		HttpTask<LoginCResult> task =new HttpTask<LoginCResult>(mContext, mContext.getString(R.string.h5pay_account_url), loginRequest,LoginCResult.class, new HttpCallBack<LoginCResult>() {

			@Override
			public void success(LoginCResult result) {
				if (result != null) {
					if ("000000".equals(result.getResponseCode())) {
					    loginResult(true, result.getResponseCode(), result.getMessage(), productNo,2,result,handler);
						Log.d(TAG, "login success phone->" + productNo);
					}else{
					    Log.d(TAG, "login faile phone->" + productNo);
						loginResult(false, result.getResponseCode(), result.getMessage(), productNo,2,result,handler);
					}
				}else{
					loginResult(false, "", mContext.getString(R.string.h5pay_login_failed2), productNo,2,result,handler);
				}
				
			}

			@Override
			public void fail(String msg) {
				Log.w(TAG, "loginG error-->" + msg);
				loginResult(false, "", msg, productNo,2,null,handler);
			}

			@Override
			public void error(String msg) {
				Log.e(TAG, "loginG error-->" + msg);
				loginResult(false, "", mContext.getString(R.string.h5pay_login_failed2), productNo,2,null,handler);
			}
		});
		task.execute();
    }
    
    /**
     * Clears the login cache first so no field from a previous account survives, then stores
     * token, key and status fields from the server result and stamps the token time with the
     * current milliseconds.
     */
    public void saveLoginInfo(int loginType,String productNo,LoginCResult loginCResult){
    	sharedpreferencesUtil.clearLoginCache();
    	mAccountInfo = new AccountInfo();
    	sharedpreferencesUtil.saveLoginType(loginType);
    	mAccountInfo.setLoginType(loginType);
    	sharedpreferencesUtil.saveAccount(productNo);
    	mAccountInfo.setProductNo(productNo);
    	// The phone number stored here comes from the server, while the account saved above is the
    	// number the user entered.
    	sharedpreferencesUtil.savePhoneNo(loginCResult.getProductNo());
    	sharedpreferencesUtil.saveToken(loginCResult.getLoginToken());
    	sharedpreferencesUtil.saveTokenTime(String.valueOf(System
    			.currentTimeMillis()));
    	// The same location goes under both keys; sendAuthSms reads the update-location one.
    	sharedpreferencesUtil.saveUpdateLocation(loginCResult.getLocation());
    	sharedpreferencesUtil
    			.saveLocation(loginCResult.getLocation());
    	sharedpreferencesUtil.saveKid(loginCResult.getKid());
    	sharedpreferencesUtil.saveKeymod(loginCResult.getKeyMod());
    	sharedpreferencesUtil.savePublickey(loginCResult.getPublicKey());
    	sharedpreferencesUtil.saveLastlogin(loginCResult.getLastLogin());
    	sharedpreferencesUtil.saveRealNameStatus(loginCResult.getRealNameStatus());
    	sharedpreferencesUtil.saveSessionkey(loginCResult.getSessionKey());
    	mAccountInfo.setRealNameStatue(loginCResult.getRealNameStatus());
    	// Status "0" means not open; any other value, including null, is stored as open.
    	if("0".equals(loginCResult.getAccountStatus())){
    		sharedpreferencesUtil.saveIsAccountOpen(false);
    		mAccountInfo.setOpen(false);
    	}else{
    		sharedpreferencesUtil.saveIsAccountOpen(true);
    		mAccountInfo.setOpen(true);
    	}
    	
    	// Persists the new mAccountInfo as JSON so getAccountInfo can rebuild it after a restart.
    	saveAccountInfo();
    }
    
	/**
	 * The LoginEvent carries the entered account, the login type and the raw result; the result is
	 * null on fail and error.
	 */
	private void loginResult(boolean success, String responseCode,
			String responseContent, String account,int loginType,LoginCResult result,Handler handler) {
		LoginEvent event = new LoginEvent(success, responseCode, responseContent);
		event.setProductNo(account);
		event.setLoginType(loginType);
		event.setResult(result);
		handleEvent(event, handler);
	}

    public void queryPwdLoginNeedSms(String account){
		
    }
    
	public void regisetr(String name, String idNo, String account,
			String pwd, String pwdConfirm, String imgCode, String sessionId,
			String verifyTimeStamp, String verifyCode, String sessionkey,
			String realNameStatus, String kid, String pubKeyEncoded,
			String rsaKeyModulus, String location, String randomKey) {

	}

	/**
     * 获取短信验证码
     */
	private void sendAuthSms(String action,String productNo,final Handler handler) {
	    // Session key and location come from what saveLoginInfo last stored.
	    String  location= sharedpreferencesUtil.getUpdateLocation();
		String sessionKey = sharedpreferencesUtil.getSessionkey();
		SendSmsRequest request = new SendSmsRequest(mContext, action, "", sessionKey);
		request.setProductNo(productNo);
		request.setType("00");
		request.setLocation(location);
		// Unlike login, fail also reports the generic failure string, so the transport message
		// only reaches the log.
		HttpTask<HttpResult> task = new HttpTask<HttpResult>(mContext, mContext.getString(R.string.h5pay_account_url), request,HttpResult.class,new HttpCallBack<HttpResult>() {

			@Override
			public void success(HttpResult result) {
				if (result != null) {
					if("000000".equals(result.getResponseCode())){
						getSmsResult(true, result.getResponseCode(), result.getMessage(),handler);
					}else{
						getSmsResult(false, result.getResponseCode(), result.getMessage(),handler);
					}
					
				}else{
					getSmsResult(false, "", mContext.getString(R.string.h5pay_login_failed2),handler);
				}
				
			}
			@Override
			public void fail(String msg) {
				Log.w(TAG, "get sms fail-->" + msg);
				getSmsResult(false, "", mContext.getString(R.string.h5pay_login_failed2),handler);
			}

			@Override
			public void error(String msg) {
			    Log.e(TAG, "get sms error-->" + msg);
				getSmsResult(false, "", mContext.getString(R.string.h5pay_login_failed2),handler);
			}
		});
		task.execute();
		
    }
    
    public void getLoginSms(String flag,Handler handler){
		// The flag argument becomes the product number of the SMS request.
		sendAuthSms("sendAuthCode.forLogin",flag,handler);
    }
	
    private void getSmsResult(boolean success, String responseCode,
			String responseContent,Handler handler) {
		GetSmsEvent event = new GetSmsEvent(success, responseCode, responseContent);
		handleEvent(event,handler);
	}
	
    /**
     * With a Handler, the event goes only to that handler and is delivered on its looper thread;
     * it is not also posted to the EventBus.
     */
    private void handleEvent(Event event,Handler handler){
    	if(handler == null){
    		mEventBus.post(event);
    	}else{
			Message msg = handler.obtainMessage(MESSAGE_REQUEST_RESULT);
			msg.obj = event;
			handler.sendMessage(msg);
    	}
    }
    
	/**
	 * Always posts to the EventBus, with no handler path, tagging the event with the caller's
	 * flag.
	 */
	private void queryNeedSmsResult(boolean success, String responseCode,
			String responseContent,String flag) {
		QueryNeedSmsEvent event = new QueryNeedSmsEvent(success, responseCode, responseContent);
		event.setFlag(flag);
		mEventBus.post(event);
	}
	/**
	 * Returns the cache if set, otherwise parses the saved JSON; the empty string written after
	 * logout makes this return null.
	 */
	public AccountInfo getAccountInfo(){
		if(mAccountInfo!=null){
			return mAccountInfo;
		}
		String json = sharedpreferencesUtil.getAccountinfo();
		if (!TextUtils.isEmpty(json)) {
		     Gson gson = new Gson();   
		     mAccountInfo = gson.fromJson(json,AccountInfo.class);
		     return mAccountInfo;
		}
		return null;
	}
	/**
	 * When nothing is cached, this writes an empty string; if serialization throws, the stored
	 * value is left unchanged.
	 */
	private void saveAccountInfo(){
		try {
			String json = "";
			if(mAccountInfo!=null){
				Gson gson = new Gson();   
				json = gson.toJson(mAccountInfo);
			}	
			sharedpreferencesUtil.saveAccountInfo(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveBindBankNum(String bankNum){
		sharedpreferencesUtil.saveBindCardNum(bankNum);
	}
	
	public String getBindBankNum(){
		return sharedpreferencesUtil.getBindCardNum();
	}
	
	public void setIsSaveGPwd(boolean isSave) {
		sharedpreferencesUtil.saveIsSaveGPassWord(isSave);
	}
	
	public boolean isSaveGPwd() {
		return sharedpreferencesUtil.isSaveGPassWord();
	}
	
	public String getSaveAccount(){
		return sharedpreferencesUtil.getAccount();
	}
	
	/**
	 * mAccountInfo is set to null before saveAccountInfo so the stored JSON is overwritten with an
	 * empty string, not the old account.
	 */
	public void logout(){
		sharedpreferencesUtil.clearLoginCache();
		mAccountInfo = null;
		saveAccountInfo();
	}

	/**
	 * Only drops the shared reference; the next getInstance builds a manager with an empty cache
	 * that reloads from preferences.
	 */
	@Override
	public void destory() {
		mInstance = null;
	}
}
