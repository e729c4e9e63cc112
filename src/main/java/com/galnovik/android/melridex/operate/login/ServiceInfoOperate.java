/*
 * Sends a ServerBean to the server in the background to request server information, reusing one
 * ServerInfoRunnable across calls. The result goes to cxt, which must implement OperationListener;
 * onResponse here does nothing with it.
 */
package com.galnovik.android.melridex.operate.login;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.info.ServerInfoRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

public class ServiceInfoOperate{
	Context cxt;
	public ServiceInfoOperate(Context cxt) {
		this.cxt = cxt;
	}
	
	ServerInfoRunnable runnable;
	public boolean check(){
		// Returns false without any message when Utils.hasNoNet reports no network, so info then
		// sends nothing.
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		return true;
	}

	public void info(ServerBean serverBean) {
		if (!check()) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putSerializable("serverBean", serverBean);
		// The first call creates the runnable, and later calls only replace its data.
		if (runnable == null) {
			runnable = new ServerInfoRunnable(extras , (OperationListener) cxt);
		}else {
			runnable.setData(extras);
		}
		MelridexContext.application.request(runnable);
	}
	
	
	public void onResponse(int action, Bundle extras, boolean success,String msgStr,Object response, MelridexServerException webException) {
		
	}
}
