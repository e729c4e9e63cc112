/*
 * Routes each Message from the network layer to ResultCallback. Negative what codes report network
 * status. Other codes pass a per-user check and then go, in fixed groups, to onResponse or
 * onAlternateResponse, where success means the header's retStatus is 0. Exceptions that escape go
 * to CrashLogger, not to the callback.
 */
package com.ixlavik.intelligenceportal.utils.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.Logger;

/**
 * 用户处理服务器端返回的数据的handler.
 */
final class ResponseHandler extends Handler {

	final ResultCallback callback;

	ResponseHandler(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			// 网络访问 成功与失败状态码为负值
			if(msg.what<0){
				if (msg.obj != null) {
					callback.onResponse(msg.what, msg.obj, true);
				} else {
					callback.onResponse(msg.what, msg.obj, false);
				}
			}// JSON数据接收
			else {
				try {
					String lastUserId = null;
					boolean fromCache = false;
					// The Bundle may omit userid, which leaves it null; fromcache is read but only
					// printed.
					Bundle bean = msg.getData();
					lastUserId = bean.getString("userid");
					//根据userid判断当前缓存是否是当前用户数据 userid根据具体数据可为空
					fromCache = bean.getBoolean("fromcache");
					System.out.println("-------fromcache-------:"+fromCache);
					switch (msg.what) {
					case 2623:
						// Only code 2623 is filtered: a null userid skips the check, while a
						// different id returns with no callback at all.
						if(lastUserId!=null){
							if(!lastUserId.equals(IpApplication.getInstance().getUserId_2())){
								System.out.println("-------notcurrentuser-------last:"+lastUserId+"cur:"+IpApplication.getInstance().getUserId_2());
								return;//不是当前用户的数据
							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				switch (msg.what) {
				case 1:
				case 4:
				case 12:
				case 15:
				case 308:
				case 512:
				case 1024:
				case 2821:
				case 4097:
				case 4098:
				case 4099:
				case 4102:
				case 4103:
				case 4104:
				case 4105:
				case 4112:
				case 4113:
				case 4114:
				case 4352:
				case 4353:
				case 7777:
				case 7778:
				case 65539:
					// In this group obj must be a ParseResponse1, and its body is passed to
					// onResponse as is.
					if (msg.obj != null) {
						ParseResponse1 response1 = (ParseResponse1) msg.obj;
						if (response1.getHeader().getRetStatus() == 0) {
							//true数据成功
							callback.onResponse(msg.what, response1.getBody(), true);
						} else {// 返回错误消息
							callback.onResponse(msg.what, response1.getBody(), false);
						}
					} else {
						callback.onResponse(msg.what, "", false);
					}
					break;
				case 1500:
				case 1501:
				case 2609:
				case 2623:
				case 1000004:
				case 1000005:
					// Same handling as the first group, but delivered through onAlternateResponse;
					// 2623 reaches here only after passing the user check.
					if (msg.obj != null) {
						ParseResponse1 response1 = (ParseResponse1) msg.obj;
						int retStatus = response1.getHeader().getRetStatus();
						response1.getHeader().getRetMessage();
						if (retStatus == 0) {
							callback.onAlternateResponse(msg.what, response1.getBody(), true);
						} else {// 返回错误消息
							callback.onAlternateResponse(msg.what, response1.getBody(), false);
						}
					} else {
						callback.onAlternateResponse(msg.what, "", false);
					}
					break;
				default:
					// These two codes parse the raw obj through BaseParseResponse and report
					// through onAlternateResponse, yet a parse or callback exception is reported
					// through onResponse.
					if(msg.what == 1000006
					||msg.what == 1000007){
						BaseParseResponse response = new BaseParseResponse();
						ParseResponse response1 = null;
						try {
							Logger.log("sdfsf", "mHandler msg.obj=" + msg.obj);
							response1 = response.parseResponse(msg.obj);
							int retStatus = response1.getHeader().getRetStatus();
							response1.getHeader().getRetMessage();
							if (retStatus == 0) {
								callback.onAlternateResponse(msg.what, response1.getBody(), true);
							} else {// 返回错误消息
								callback.onAlternateResponse(msg.what, response1.getBody(), false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							callback.onResponse(msg.what, "", false);
						}
						
					}else{
						// Every other positive code is parsed the same way; a parse failure, or an
						// exception thrown by onResponse, leads to onResponse with an empty body
						// and false.
						BaseParseResponse response = new BaseParseResponse();
						ParseResponse response1 = null;
						try {
							Logger.log("sdfsf", "mHandler msg.obj=" + msg.obj);
							response1 = response.parseResponse(msg.obj);
							if (response1.getHeader().getRetStatus() == 0) {
								callback.onResponse(msg.what, response1.getBody(), true);
							} else {// 返回错误消息
								callback.onResponse(msg.what, response1.getBody(), false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							callback.onResponse(msg.what, "", false);
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			// Cast failures and callback exceptions from the first two groups land here, and the
			// callback is not told.
			CrashLogger.logCrash(e, IpApplication.getInstance(), "BaseActivity Parse OBJ:"+msg.obj);
		}
	}
}
