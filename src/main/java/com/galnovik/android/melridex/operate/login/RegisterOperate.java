/*
 * Checks a registration form on the device and, if every check passes, sends the username and
 * password to the server through a background runnable, then turns the server's reply into a
 * message. register must run before onResponse, because it shows the wait dialog that onResponse
 * dismisses. cxt must be an Activity that holds the agreement checkbox and also implements
 * OperationListener, which receives the request's result. onResponse maps known result codes to
 * messages and, for any other code, reports success and closes the Activity.
 */
package com.galnovik.android.melridex.operate.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.RegRunable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

public class RegisterOperate{

	Context cxt;
	WaitDialog waitDialog;
	public RegisterOperate(Context cxt) {
		waitDialog = new WaitDialog(cxt);
		this.cxt = cxt;
	}
	
	/**
	 * Returns false when Utils.hasNoNet reports no network, so register then stops without showing
	 * anything itself.
	 */
	public boolean check(){
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		return true;
	}
	
	public void register(String user , String pwd , String pwd_ag) {
		if (!check()) {
			return;
		}
		
		// A server address must be set before registering; a null URL stops here before any
		// request is made.
		if(MelridexContext.mServerInfo.getUrl() == null){
			Utils.MessageBox(cxt, "输入服务器地址后才能注册");
			return;
		}
		
		if (!((CheckBox)((Activity) cxt).findViewById(R.id.checkbox)).isChecked()) {
			Utils.MessageBox(cxt, "请仔细阅读协议，并确认");
			return;
		}
		// The checks run in order and stop at the first failure, so only one message is shown; for
		// example, user "ab", pwd "12345" and pwd_ag "12346" pass every length check and fail only
		// on equality.
		if ("".equalsIgnoreCase(user)) {
			Utils.MessageBox(cxt, "当前密码不能为空");
			return;
		}else if ("".equalsIgnoreCase(pwd)) {
			Utils.MessageBox(cxt, "密码不能为空");
			return;
		}else if ("".equalsIgnoreCase(pwd_ag)) {
			Utils.MessageBox(cxt, "确认密码不能为空");
			return;
		}
		else if (!(user.length()>=2 && user.length()<=128)) {
			Utils.MessageBox(cxt, "用户名长度不正确！");
			return;
		}
		else if (!(pwd.length()>=5 && pwd.length()<=20 && pwd_ag.length()>=5 && pwd_ag.length()<=20)) {
			Utils.MessageBox(cxt, "密码必须大于等于5位，小于等于20位数字、字符组合");
			return;
		}
		else if (!pwd.equals(pwd_ag)) {
			Utils.MessageBox(cxt, "确认密码必须相等");
			return;
		}

		waitDialog.show();
		Bundle extras = new Bundle();
		extras.putString("username", user);
		extras.putString("password", pwd);
		// The runnable is built once with cxt as its listener, and later calls only swap its data
		// through setData.
		if (runnable == null) {
			runnable = new RegRunable(extras , (OperationListener) cxt);
		}else {
			runnable.setData(extras);
		}
		MelridexContext.application.request(runnable);
	}
	
	/**
	 * Kept across calls so that repeated register attempts reuse one request object.
	 */
	RegRunable runnable ;

	
	public void onResponse(int action, Bundle extras, boolean success,String msgStr,Object response, MelridexServerException webException) {
		waitDialog.dismiss();
		if (success) {
			if (response == null) {
				Utils.MessageBox(cxt, "用户注册失败");
			}else {
				MelridexAPI.Result rs = (MelridexAPI.Result) response;
				// Codes 2 through 7 each map to a specific rejection message, and any other code
				// counts as success.
				if (rs.code == 2) {
					Utils.MessageBox(cxt, "用户名已经存在");
				}
				else if (rs.code == 3) {
					Utils.MessageBox(cxt, "密码必须大于等于5位，小于等于20位数字、字符组合");
				}
				else if (rs.code == 4) {
					Utils.MessageBox(cxt, "用户名长度不正确");
				}
				else if (rs.code == 5) {
					Utils.MessageBox(cxt, "用户名包含特殊字符");
				}
				else if (rs.code == 6) {
					Utils.MessageBox(cxt, "用户名不能以点号结尾");
				}
				else if (rs.code == 7) {
					Utils.MessageBox(cxt, "系统未开放注册");
				}
				else {
					Utils.MessageBox(cxt, "注册成功，赶紧登录体验吧！");
					((Activity) cxt).finish();
				}
			}
		}else {
			// On failure the message from the request layer is shown as it is; webException is not
			// read here.
			Utils.MessageBox(cxt, msgStr);
		}
	}

}
