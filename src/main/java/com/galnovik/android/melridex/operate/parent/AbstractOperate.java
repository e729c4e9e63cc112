/*
 * Base class for operations, holding the context, cached extras, the request currently in progress
 * and curAction, an action code that subclasses set. httpFalse reads curAction to choose the
 * feedback for a failed server request. It returns false only when there is no exception, and true
 * whenever it has dealt with the error.
 */
package com.galnovik.android.melridex.operate.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

public abstract class AbstractOperate implements BaseOperate{

	public Context cxt;
	//处理请求返回值
	public abstract void onResponse(int curraction,Bundle extras, boolean success,String msgStr, Object response,MelridexServerException webException);
	//操作缓存数据
	public Bundle extras;
	public Bundle getExtras() {
		return extras;
	}
	public void setExtras(Bundle bundle) {
		this.extras = bundle;
	}
	
	public Context getCxt() {
		return cxt;
	}
	public void setCxt(Context context) {
		this.cxt = context;
	}
	
	
	//用于存储当前正在处理的请求
	protected AbstractOperation runnable;
	
	public AbstractOperation getRunnable() {
		return runnable;
	}
	public void setRunnable(AbstractOperation runnable) {
		this.runnable = runnable;
	}
	
	/**
	 * 当前操作标志
	 */
	public int curAction = -1;
	
	
	/**
	 * 判断当前上传下载等操作是否正在进行中
	 */
	protected boolean hasWorking(){
		// Shows the ls_frequent message and returns false while MelridexContext.threadIsable is
		// false; otherwise it returns true.
		if (!MelridexContext.threadIsable) {
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_frequent));
			return false;
		}else {
			return true;
		}
	}

	/**
	 * 服务器请求出错处理
	 */
	public boolean httpFalse(MelridexServerException webException) {
		// A null exception returns false so that the caller handles the failure itself.
		if (webException == null) {
			return false;
		}
		
		String msg = null;
		// Some error codes map straight to a message, some depend on curAction, 502 returns
		// silently, and 401 or any unlisted code goes on to the second switch; for example, 404
		// with curAction 15 calls refresh and returns true, while 404 with curAction 13 shows
		// ls_download_info_3.
		switch (webException.error) {
		case 209:
			msg = cxt.getString(R.string.ls_stop_thread);
			break;
		case 400:
			msg = cxt.getString(R.string.ls_net_error_1);//请求错误
			break;
		case 302:
			msg = cxt.getString(R.string.ls_file_exist);//对象存在错误
			break;
		case 407:
			msg = cxt.getString(R.string.ls_net_error_4);
			break;
		case 409:
			msg = cxt.getString(R.string.ls_no_permission);
			break;
		case 423:
			msg = cxt.getString(R.string.ls_net_error_6);
			break;
		case 507:
			msg = cxt.getString(R.string.ls_net_error_3);
			break;
		case 403:
			// 403 calls refresh only for action 9; for any other action it falls through, so
			// action 16 ends up showing ls_del_false.
			if (curAction == 9) {
				refresh();
				return true;
			}
			break;
		case 502:
			return true;
		case 401:
			break;
		case 402:
			//需要补充注册信息
			msg = cxt.getString(R.string.ls_error_info_required);
			// This path shows the message directly, drops the shared API client, updates the
			// stored account token and finishes the screen, so cxt must be an Activity here.
			Utils.MessageBox(cxt, cxt.getString(R.string.ls_error_info_required));
			getmApplication().showFalseIcon();
			MelridexContext.mApi = null;
			ActionDB.updateAccountToken(cxt);
			((Activity)cxt).finish();
			return true;
		case 404:
			if (curAction == 13) {
				msg = cxt.getString(R.string.ls_download_info_3);
				break;
			}else if(curAction == 19 || curAction == 15 || curAction == 16) {
				refresh();
				return true;
			}else if(curAction == 8){
				refresh();
				return true;
			}else {
				msg = cxt.getString(R.string.ls_net_error);
				break;
			}
		}
		if (msg != null) {
			Utils.MessageBox(cxt, msg);
			return true;
		}
		
		// Reached only when no message was set above; it picks a failure message by curAction,
		// defaults to ls_net_error, and always ends by returning true.
		switch (curAction) {
		case 8:
			msg = cxt.getString(R.string.ls_listfile_false);
			break;
		case 9:
			msg = cxt.getString(R.string.ls_createdir_error3);
			break;
		case 13:
			msg = cxt.getString(R.string.ls_download_false);
			break; 
		case 10:
			msg = cxt.getString(R.string.ls_upload_false);
			break;
		case 15:
			msg = cxt.getString(R.string.ls_rename_false);
			break;
		case 16:
			msg = cxt.getString(R.string.ls_del_false);
			break;
		default:
			msg = cxt.getString(R.string.ls_net_error);
			break;
		}
			
		Utils.MessageBox(cxt, msg);
		return true;
	}
}
