/*
 * Logs a device into the server and stores the resulting account locally. The constructor reads
 * the credentials from a DeviceInfo stored under the key "user". handleOperation then picks the
 * API server and requests an access token only when the session is not already linked. Depending
 * on the update, offline and already-logged-in flags, it either reuses the passed DeviceInfo as
 * the global device or fetches account info and enforces the device limit. Either way it copies
 * the token pair into MelridexContext.mDevice, rewrites the local tables and configs, and reports
 * success. Failures are reported through sendNotOlayMsg or sendExceptionMsg, and server error
 * codes are mapped to specific messages.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

/**登陆请求
 */
public class LoginRunnable extends AbstractOperation {

	/**
	 * Team, user and password come from the bundle's DeviceInfo, while deviceName and deviceInfo
	 * come from the global system info.
	 */
	private String teamName,userName,passWord,deviceName,deviceInfo;
	/**
	 * Set only when the incoming DeviceInfo already carries both a token and a secret; it lets
	 * loginStart skip the account info fetch.
	 */
	private boolean isLogined=false;
	/**
	 * Holds the incoming DeviceInfo code, which is written back onto the global device after a
	 * full login.
	 */
	private int flag;
	private DeviceInfo device;
	
	public LoginRunnable(Bundle b,OperationListener listener){
		super(7,b,listener);
		setData(b);
	}
	
	private void setData(Bundle b){
		// Throws NullPointerException in the constructor if the bundle has no "user" entry.
		DeviceInfo u=(DeviceInfo)b.getSerializable("user");
		this.teamName=u.getTeamName();
		this.userName=u.getUserName();
		this.passWord=u.getPassWord();
		this.deviceName=MelridexContext.mSystemInfo.getDeviceName();
		this.deviceInfo=MelridexContext.mSystemInfo.getDeviceInfo();
		this.flag=u.getCode();
		device=u;
		// A token without a secret, or a secret without a token, leaves isLogined false, so the
		// full account path runs.
		if(u.getToken()!=null && u.getSecret()!=null)
			isLogined=true;
	}
	
	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(),"## start login");
		loginStart();
		MLog.d(getClass().getSimpleName(),"end LoginBuilder ");
	}
	
	private void choseServer(){
		String APISEVER;
		// The 30000 timeout is applied to the shared session on every login, before the server
		// address is set.
		MelridexContext.mApi.getSession().setTimeOut(30000);
		// A configured server URL takes priority, and the ls_app_server string resource is used
		// only when no URL is configured.
		if(MelridexContext.mServerInfo.getUrl()==null){
			APISEVER = this.mService.getString(R.string.ls_app_server);
			MelridexContext.mApi.getSession().setAPISERVER(APISEVER);
		}
		else{
			APISEVER = MelridexContext.mServerInfo.getUrl();
			MelridexContext.mApi.getSession().setAPISERVER(APISEVER);
		}
	}

	/**
	 * Returns the value of Utils.encryptRSA for the license info, or 30 if that call throws. A
	 * result of zero or less disables the device limit check in loginStart.
	 */
	private int getDevicesCount(String licenseInfo){
		int ret = 30;
		try {
			ret =Utils.encryptRSA(licenseInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
	}
	
	private void loginStart(){
		int devicesNum;
		try{
			// The server must be chosen before isLinked and getAccessToken, because both use the
			// shared session.
			this.choseServer();
			if (!MelridexContext.mApi.getSession().isLinked()){
    	    	//登陆.
	    		String password=this.passWord;
	    		// When getEnablePas() is 1, the password is passed through toDESPassWord before it
	    		// is sent. Otherwise it is sent as given.
	    		if(MelridexContext.mServerInfo.getEnablePas()==1)
	    			password= MelridexContext.mApi.toDESPassWord(password,
	    				"YOUR_CLIENT_ID");
	    		String[] paramsnew={"grant_type","password","username",userName,"password", password,
	    				"client_id","YOUR_CLIENT_ID","client_secret","YOUR_CLIENT_SECRET"
	    				,"device_name",this.deviceName,"device_type","4","device_info",this.deviceInfo};
	    		MelridexContext.mApi.getSession().getAccessToken(paramsnew);
    	    }  
			// Checked again after the token request, so a request that returns without linking the
			// session still ends as a login failure instead of reaching getAccessTokenPair.
			if (!MelridexContext.mApi.getSession().isLinked()){
	    		MLog.w(getClass().getSimpleName(), " ## login wrong: ");
	    		sendNotOlayMsg( 0, this.mService.getString(R.string.ls_error_login_required));
	    		return;
	    	}
			// The token pair is written onto the current global device first. The branch below may
			// replace that object, so it writes the pair again.
			MelridexContext.mDevice.setToken(MelridexContext.mApi.getSession().getAccessTokenPair().key);
			MelridexContext.mDevice.setSecret(MelridexContext.mApi.getSession().getAccessTokenPair().secret);
			// Full account info is skipped only when there is no pending update and the app is
			// either offline-enabled or was already logged in. In that case the caller's
			// DeviceInfo becomes the global device and its password is cleared.
			if (!MelridexContext.mSystemInfo.hasUpdate()&&(MelridexContext.mSystemInfo.hasOffLine()||isLogined))
		    {
				MelridexContext.mDevice = device;
				MelridexContext.mDevice.setToken(MelridexContext.mApi.getSession().getAccessTokenPair().key);
				MelridexContext.mDevice.setSecret(MelridexContext.mApi.getSession().getAccessTokenPair().secret);
				MelridexContext.mDevice.setPassWord(null);
		    }
		    else{
		        MelridexAPI.Account account  = MelridexContext.mApi.accountInfo();
		        devicesNum = getDevicesCount(account.licenseInfo);
		        // Example: if the limit is 30 and account.deviceID is 31, login stops with the
		        // devices-number message. A limit of 0 or less skips the check.
		        if(devicesNum>0)
		            if (account.deviceID > devicesNum){
	            		MLog.w(getClass().getSimpleName(), " ## login wrong: device number lost");
	            		sendNotOlayMsg(0, this.mService.getString(R.string.ls_error_devices_num));
	            		return;
		            }
		        MelridexContext.mDevice.setNick(account.displayName);
		        MelridexContext.mDevice.setUserUuid(account.uid);
		        MelridexContext.mDevice.setDeviceUuid(account.did);
		        MelridexContext.mDevice.setEmail(account.email);
		        MelridexContext.mDevice.setPhone(account.phone);
		        MelridexContext.mDevice.setSpaceSize(account.space);
		        MelridexContext.mDevice.setCurrentSize(account.usedSpace);
		        MelridexContext.mDevice.setObjectPath(account.objectPath);
		        MelridexContext.mDevice.setSuccess(true);
		        MelridexContext.mDevice.setTeamName(teamName);
		        MelridexContext.mDevice.setUserName(userName);
		        MelridexContext.mDevice.setPassWord(null);
		        MelridexContext.mDevice.setCode(flag);
		        MelridexContext.mDevice.setSiteID(account.siteID);
		        // The multiplication is done in long. Example: a blockSize of 512 gives 524288
		        // bytes, which is used. Values of 0 or less, and values of 4096 or more (4194304
		        // bytes and up), fall back to 4194304.
		        long blockSize=account.blockSize*1024L;
		        if(blockSize>0&&blockSize<4*1024*1024L)
		        	MelridexContext.mSystemInfo.setBlockSize(blockSize);
		        else
		        	MelridexContext.mSystemInfo.setBlockSize(4*1024*1024L);
		    }
		    // Local tables and configs are cleared and system info is reset before the new config
		    // row and account are written, so the stored data reflects only this login.
		    ActionDB.clearAllTables(MelridexContext.cxt);
		    ActionDB.reSetCongfigs(MelridexContext.cxt);
		    MelridexContext.mSystemInfo.reSet();
		    // The time is stored in seconds since the epoch, not milliseconds.
		    long currentTime= (new Date()).getTime()/1000L;
		    ActionDB.updateConfigs(MelridexContext.cxt, currentTime, 
		    		MelridexContext.mSystemInfo.hasAutoLogin(), 
		    		MelridexContext.mSystemInfo.getBlockSize());
		    ActionDB.addAccounts(MelridexContext.cxt, MelridexContext.mDevice);
		    // Success is sent before the debug dump, so listeners do not wait on the logging.
		    sendSuccessMsg(null, null);
			MLog.d(getClass().getSimpleName(), "## nick : " + MelridexContext.mDevice.getNick());
			MLog.d(getClass().getSimpleName(), "## userUuid : " + MelridexContext.mDevice.getUserUuid());
			MLog.d(getClass().getSimpleName(), "## deviceUuid : " + MelridexContext.mDevice.getDeviceUuid());
			MLog.d(getClass().getSimpleName(), "## team : " + MelridexContext.mDevice.getTeamName());
			MLog.d(getClass().getSimpleName(), "## user : " + MelridexContext.mDevice.getUserName());
			MLog.d(getClass().getSimpleName(), "## deviceName : " + MelridexContext.mSystemInfo.getDeviceName());
			MLog.d(getClass().getSimpleName(), "## deviceInfo : " + MelridexContext.mSystemInfo.getDeviceInfo());
			MLog.d(getClass().getSimpleName(), "## phone : " + MelridexContext.mDevice.getPhone());
			MLog.d(getClass().getSimpleName(), "## email : " + MelridexContext.mDevice.getEmail());
			MLog.d(getClass().getSimpleName(), "## spaceSize : " + MelridexContext.mDevice.getSpaceSize());
			MLog.d(getClass().getSimpleName(), "## currentSize : " + MelridexContext.mDevice.getCurrentSize());
			MLog.d(getClass().getSimpleName(), "## objectPath : " + MelridexContext.mDevice.getObjectPath());
			MLog.d(getClass().getSimpleName(), "## siteid : " + MelridexContext.mDevice.getSiteID());
		}
		catch(InterruptedException ex){
			sendExceptionMsg(ex, this.mService.getString(R.string.ls_stop_thread));
			ex.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## LoginBuilder is Force stop");
		}
		catch(MelridexServerException e){
			// Codes 410 and 412 get device-specific messages, and 410 shares its text with the
			// local limit check. Codes 407 and 423 get network messages, and any other code falls
			// back to the login-required message.
			switch(e.error){
			case 410:
				sendNotOlayMsg(0, this.mService.getString(R.string.ls_error_devices_num));
				break;
			case 412:
				sendNotOlayMsg(0, this.mService.getString(R.string.ls_error_devices_premission));
				break;
			case 407:
				sendNotOlayMsg(0, this.mService.getString(R.string.ls_net_error_4));
				break;
			case 423:
				sendNotOlayMsg(0, this.mService.getString(R.string.ls_net_error_6));
				break;
			default:
				sendNotOlayMsg(0, this.mService.getString(R.string.ls_error_login_required));
				break;
			}
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), 
					"## LoginBuilder is wrong error info " 
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		}
		catch (Exception e) {
			sendExceptionMsg(e, this.mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), 
					"## LoginBuilder is wrong error info " 
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		}
	}

}
