/*
 * Runs the login screen: it restores saved server and credential settings, logs in with a name and
 * password or as a visitor, and then opens EntryActivity. onCreate wires the views and calls
 * iniDefaultData, which can put the screen into remembered-login mode (isLoginByUsername false),
 * so the login button skips the server call. Editing either field turns that mode off through
 * afterTextChanged. A server login is sent as a LoginRunnable through MelridexContext.application,
 * and its reply comes back to onResponse as what 7. A successful reply goes to loginByToken, which
 * saves the check-box choices, sets context flags, starts EntryActivity and finishes. Visitor mode
 * switches the server URL and logs in after a short delay, with empty credentials that
 * verification lets through.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.EmbossMaskFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.runnables.LoginRunnable;
import com.galnovik.android.melridex.runnables.ServerRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.HeadBar;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.exception.MelridexServerException;

import org.json.JSONException;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseHttpActivity implements TextWatcher,View.OnClickListener {

    private HeadBar headBar;
    private EditText usernameEditText, passwordEditText;
    private CheckBox checkAutoLogin,checkRembPassword;
    private TextView textRegister;
    
    private WaitDialog waitDialog;

    private SharedPreferences prefs;
    
    boolean isAutoLogin = false;
    boolean isRembPassword = false;
    /**
     * Set by loginDemo and cleared by login; while true, verification accepts empty credentials
     * and RecordsLoginStatus saves nothing.
     */
    boolean isDemo = false;
    private String username, password;
    /**
     * When true, login sends the typed credentials to the server; when false it goes straight to
     * loginByToken.
     */
    boolean isLoginByUsername = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.ls_activity_login);
    	
    	headBar = (HeadBar) findViewById(R.id.lw_headbar);
    	textRegister = (TextView) findViewById(R.id.text_register);
        headBar.getRightItem().setOnClickListener(this);
        headBar.getRightItem().setVisibility(View.VISIBLE);
        
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.text_backpassword).setOnClickListener(this);
        findViewById(R.id.text_visitor).setOnClickListener(this);
        textRegister.setOnClickListener(this);
        // The whole parent row is hidden here; onResume later toggles only the register text and
        // its margin view inside it.
        ViewParent vp = textRegister.getParent();
        if (vp instanceof LinearLayout) 
        {
        	LinearLayout.class.cast(vp).setVisibility(View.GONE);
		}
        
        usernameEditText = (EditText) findViewById(R.id.edit_name);
        passwordEditText = (EditText) findViewById(R.id.edit_password);
        
        usernameEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        
        checkRembPassword = (CheckBox) findViewById(R.id.check_remb_password);
        checkAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
        
        waitDialog = new WaitDialog(this, R.layout.ls_wait_dialog, R.style.ls_lw_waitdialog);
        // This one Bundle is reused by every login request, so each request overwrites the "user"
        // entry.
        extras = new Bundle();
        
        // Must run after the edit texts and check boxes are found, because it writes into them.
        iniDefaultData();
        appnameStyle();
    }

    private void appnameStyle() {

        TextView app = (TextView) findViewById(R.id.lw_app_name);
        TextPaint tp = app.getPaint();
        tp.setFakeBoldText(true);
        
        // Arguments are light direction {1,1,1}, ambient 0.4, specular 6 and blur radius 3.5.
        float[] direction = new float[]{1, 1, 1};
        //设置浮雕效果
        EmbossMaskFilter emboss = new EmbossMaskFilter(direction, 0.4f, 6, 3.5f);
        
        tp.setMaskFilter(emboss);
    }


    @Override
    public void onResume() {
        super.onResume();
        TextView txtReg = (TextView) findViewById(R.id.text_register);
        View regMargin = findViewById(R.id.behind_register);
        // Registration shows only when the server info reports 1; any other value hides the link
        // and its margin.
        if (MelridexContext.mServerInfo.getEnableReg() == 1) {
            txtReg.setVisibility(View.VISIBLE);
            regMargin.setVisibility(View.VISIBLE);
        } else {
        	txtReg.setVisibility(View.GONE);
        	regMargin.setVisibility(View.GONE);
        }
    }
    
    /**
     * 初始化默认数据
     */
    private void iniDefaultData()
    {
                
        if(prefs == null )
        {
        	prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
        }

        // Null when no address was saved; loginByNameAndPassword then refuses to log in and asks
        // for a server address.
        String defServerAddr = prefs.getString("default_ServerAddress", null);
        MelridexContext.mServerInfo.setUrl(defServerAddr);
    	
    	isAutoLogin = prefs.getBoolean("isAutoLogin", false);
    	isRembPassword = prefs.getBoolean("isRemPassword", false);
    	
    	if (isRembPassword) 
    	{
    		username = prefs.getString("username", "");
    		checkRembPassword.setChecked(true);
    		usernameEditText.setText(username);
    		// The text listeners are already attached, so these setText calls set
    		// isLoginByUsername to true; the next line must come after them to leave it false.
    		passwordEditText.setText("123456");
    		isLoginByUsername = false;
    		MelridexContext.mDevice.setUserName(username);
		}
    }
    
    @Override
    public void onClick(View v){
    	Tracker.onClick(v);
    	int id = v.getId();
    	// The right header item opens the server chooser.
    	if (id == headBar.getRightItem().getId()) {
            startActivity(new Intent(LoginActivity.this, LoginChooseSeerverActivity.class));
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.text_backpassword) {
        } else if (id == R.id.text_register) {
            startActivity(new Intent(LoginActivity.this, CloudRegisterActivity.class));
        } else if (id == R.id.text_visitor) {
        	loginDemo();
        }
    }	
    
    /**
    * 访客模式登陆
    * 
    */
    private void loginDemo() 
    {
    	isDemo = true;
		// This overwrites the shared server URL, which the delayed login then reads.
		MelridexContext.mServerInfo.setUrl(getString(R.string.ls_app_server));
    	username = "";
    	password = "";
    	Handler hand = new Handler();
    	// Runs 100 ms later on this thread's looper. A JSONException from ServerRunnable is only
    	// printed, and the login still proceeds.
    	hand.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    	      String url = MelridexContext.mServerInfo.getUrl();
    	      ServerBean sb = new ServerBean(url);
    	      sb.setIp(url);
    	      sb.setName("F5EE2A77");
    	      try {
				new ServerRunnable(LoginActivity.this, sb);
			  } catch (JSONException e) {
				e.printStackTrace();
			  }
               loginByNameAndPassword();
    		}
    	}, 100);
    	
    }
    
    @Override
     public void onResponse(int what, Bundle extras, boolean response, String zeusTransactionID, Object returnData,
             MelridexServerException e) {
         // The wait dialog closes on every reply, but only what 7 is treated as the login result.
         super.onResponse(what, extras, response, zeusTransactionID, returnData, e);
         if (waitDialog != null && waitDialog.isShowing()) {
             waitDialog.dismiss();
         }
         if (what == 7) {
             loginByNameAndPasswordEnd(what, extras, response, zeusTransactionID, returnData, e);
         }
     }
    
    /**
    * 用户名密码登陆返回的处理
    */
    private void loginByNameAndPasswordEnd(int what, Bundle extras, boolean response, String zeusTransactionID,
            Object returnData, MelridexServerException e) 
    {
    	 if (response) 
    	 {
    		loginByToken();
    	 }else {
    		 Utils.MessageBox(LoginActivity.this, "登录失败！");
		 }    	 
    }

    /**
     * 用户登陆
     *
     */
    private void login()
    {
    	isDemo = false;
    	if (isLoginByUsername) {
    		username = usernameEditText.getText().toString().trim();
            password = passwordEditText.getText().toString().trim();
            loginByNameAndPassword();
		}else {
			loginByToken();
		}    	
    }
    
    /**
    * 用token登陆
    *
    */
    private void loginByToken()
    {
    	// Saves the check-box choices before leaving; in visitor mode nothing is saved.
    	RecordsLoginStatus();
    	Intent intent = new Intent(LoginActivity.this, EntryActivity.class);
	    intent.putExtra("userid", username);
	    intent.putExtra("userType", "0");
	    MelridexContext.mSystemInfo.setLoginFromType(MelridexConst.LOGIN_FROM_LOGIN);
	    MelridexContext.mServerInfo.setIsSmart(0);
	    startActivity(intent);
	    // Finishing removes the login screen, so Back from the next screen does not return here.
	    finish();
    }
    
    /**
     * 用户登陆
     *
     */
    private void loginByNameAndPassword()
    {       
        // Checks run in order: credentials, then network, then server URL. Each failure returns
        // before the wait dialog is shown.
        if(!verification(username,password))
        {
            return;
        }
  
        if(Utils.hasNoNet(this))
        {

            return;
        }
        
        if(MelridexContext.mServerInfo.getUrl() == null)
        {
            Utils.MessageBox(this, "输入服务器地址后才能登录");
            waitDialog.dismiss();
            return;
        }
        // When MelridexContext.application is null, no request is made and no message is shown.
        if(MelridexContext.application != null)
        {
        	
        	DeviceInfo device=new DeviceInfo();
            device.setUserName(username);
            device.setPassWord(password);
            device.setTeamName("");
            // The device entry carries the name, password and an empty team name under "user".
            extras.putSerializable("user",device);
            waitDialog.show();
            MelridexContext.application.request(new LoginRunnable(extras, this));
        }
    }

    private boolean verification(String userName,String pwd)
    {
    	if (isDemo) 
    	{
    		return true;
		}
        // login passes trimmed text, so a name made only of spaces counts as empty.
        if(userName == null || "".equals(userName))
        {
            Utils.MessageBox(LoginActivity.this, "用户名不能为空！");
            return false;
        }
        
        if(pwd == null || "".equals(pwd))
        {
            Utils.MessageBox(LoginActivity.this, "密码不能为空！");
            return false;
        }   
        
        return true;
    }
    
    /**
    * 记录用户登陆信息
    * 
    */
    private void RecordsLoginStatus()
    {
    	if (isDemo) 
        {
			return;
		}
    	// The check boxes are read at success time, so the saved flags reflect their state when
    	// the login succeeded.
    	boolean autoLogin = checkAutoLogin.isChecked();
    	boolean rembPassword = checkRembPassword.isChecked();
    	if(prefs == null )
        {
    		prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr, MODE_PRIVATE);
        }
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("isAutoLogin", autoLogin);
    	editor.putBoolean("isRemPassword", rembPassword);
    	// The saved username comes from MelridexContext.mDevice, not from the edit field.
    	editor.putString("username", MelridexContext.mDevice.getUserName());
    	editor.commit();
    }

	@Override
	public void initMHandler() {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {}

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Any edit to either field switches back to a server login with the typed credentials.
		isLoginByUsername = true;	
	}
	
	
}
