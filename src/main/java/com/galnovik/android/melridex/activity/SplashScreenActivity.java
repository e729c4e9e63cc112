/*
 * Shows the splash screen, stores the app's bundled server address as the default server, then
 * chooses between automatic login and the login screen. onCreate calls setDefaultUrl before
 * SplashInit, so SplashInit reads the address just saved, together with the stored username and
 * auto-login flag. After one second a server-info request goes out through ServiceInfoOperate.
 * When its response arrives with request code 72, doNextAction opens EntryActivity or
 * LoginActivity and finishes the splash.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.operate.login.ServiceInfoOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.LinkedHashSet;
import java.util.Set;

public class SplashScreenActivity extends BaseHttpActivity {

	private String username, defAddr;
	private boolean isAutoLogin = false;
	private SharedPreferences prefs;

	ServiceInfoOperate serviceInfoOperate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate, so the base class setup already sees it false.
		MelridexConst.APP_IntelligencePortal = false;
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.ls_splash_screen);
		MLog.d(SplashScreenActivity.class.getSimpleName(),
				"## create SplashScreen now ");
		setDefaultUrl();
		SplashInit();
	}



    /**
     * @category 保存默认地址
     */
    @SuppressLint("CommitPrefEdits")
    private boolean setDefaultUrl(){

    	// Loaded lazily here and in SplashInit, so either method can run first.
    	if( prefs == null )
    	{
    		prefs = this.getSharedPreferences(MelridexConstants.prefs_serveraddr,Context.MODE_PRIVATE);
    	}


        prefs.edit().clear();
        prefs.edit().commit();
        boolean result = false;

        String default_API_URL = getString(R.string.ls_app_server);

        // getStringSet and putStringSet only exist from Honeycomb (API 11), so older devices store
        // the set through SharedPreferencesHandler instead.
        if(MelridexContext.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

            result = saveApi10(default_API_URL);

        }else{

            result = saveApi11(default_API_URL);
        }
        // A failed save only shows a message; onCreate still goes on to SplashInit.
        if (!result){
        	Utils.MessageBox(this, "保存失败！");
        }
        return result;
    }

	private boolean saveApi11(String addr){

        // addr is added to the addresses already stored under ServerAddress and also becomes
        // default_ServerAddress; commit writes synchronously and returns whether the write
        // succeeded.
        Set<String> urls = prefs.getStringSet("ServerAddress", new LinkedHashSet<String>());
        urls.add(addr);

        SharedPreferences.Editor saveHis = prefs.edit();
        saveHis.putStringSet("ServerAddress", urls);
        saveHis.putString("default_ServerAddress", addr);
        return saveHis.commit();

    }

	@SuppressLint("CommitPrefEdits")
	private boolean saveApi10(String addr){

		// Writes the same two keys as saveApi11; the helper's result is committed, so one commit
		// covers both the address and the set.
		Set<String> urls = SharedPreferencesHandler.getStringSet(prefs,"ServerAddress",new LinkedHashSet<String>());
		urls.add(addr);

		SharedPreferences.Editor saveHis = prefs.edit();

		saveHis.putString("default_ServerAddress", addr);

		return SharedPreferencesHandler.putStringSet(saveHis, "ServerAddress", urls).commit();

	}


	private void SplashInit() {

		if( prefs == null )
    	{
    		prefs = this.getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
    	}

		isAutoLogin = prefs.getBoolean("isAutoLogin", false);
		username = prefs.getString("username", null);

		defAddr = prefs.getString("default_ServerAddress", "");

		// Auto-login needs the stored flag, a non-empty default address and a non-empty username.
		// For example, with isAutoLogin true but username "", the flag is cleared and the login
		// screen follows.
		if( defAddr != null && !"".equals(defAddr))
		{
			MelridexContext.mServerInfo.setUrl( defAddr );
		}
		else
		{
			isAutoLogin = false;
		}

		if( username == null || "".equals(username) )
		{
			isAutoLogin = false;
		}

		new Identity(MelridexContext.cxt,null);


		// The delay is 1000 ms; defAddr serves as both the bean's constructor argument and its IP.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				ServerBean servers = new ServerBean(SplashScreenActivity.this.defAddr);
				servers.setIp(SplashScreenActivity.this.defAddr);
				servers.setName("F5EE2A77");


				// Reused if this runnable has already created one.
				if(serviceInfoOperate == null ){
					serviceInfoOperate = new ServiceInfoOperate(SplashScreenActivity.this);
				}
				serviceInfoOperate.info(servers);


			}
		}, 1000);

	}

	@Override
	public void onResponse(int requestCode, Bundle args, boolean flag,
			String info, Object obj, MelridexServerException ex) {


		// Navigation runs for code 72 whatever flag or ex say, so a failed server-info call still
		// leads to the next screen.
		if( requestCode == 72 )
		{
			doNextAction();
		}
	}

	private void doNextAction(){

		if( isAutoLogin )
		{
			loginByToken();
		}

		else
		{
			forwardLoginActivity();

		}
	}


	private void loginByToken() {
		// The stored username goes out as userid with userType "0", and the shared login source
		// and smart flag are set before EntryActivity starts.
		Intent intent = new Intent(SplashScreenActivity.this, EntryActivity.class);
		intent.putExtra("userid", username);
		intent.putExtra("userType", "0");
		MelridexContext.mSystemInfo.setLoginFromType(MelridexConst.LOGIN_FROM_LOGIN);
		MelridexContext.mServerInfo.setIsSmart(0);
		startActivity(intent);
		// finish keeps the back key from returning to the splash; forwardLoginActivity does the
		// same.
		finish();
	}

	private void forwardLoginActivity(){
		Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void initMHandler() {
		
	}
}
