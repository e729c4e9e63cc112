package com.galtaria.webserver.client;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取相关的参数
 * 
 * 
 */
public class ParamsList {

	/**
	 * 获取固定参数（此参数包括，IMSI，版本号等设备固定属性）
	 * 
	 * @param context
	 *            上下文对象
	 */
	public List<NameValuePair> CheckUpdatePluginParams(Context context,
			String productNo, String location, String type, String version) {
		List<NameValuePair> paramsFormatList = null;
		TelephonyManager systemService = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String SDKversion = Build.VERSION.RELEASE;
		String phone = Build.MODEL;
		String imsi = systemService.getSubscriberId();

		String ChannelId = Util.getChanel(context);

		if (imsi == null || imsi.equals("") || !Util.isNumeric(imsi)
				|| imsi.length() != 15) {
			imsi = "46003";

		}

		String URI = "clientupdate.v2";
		String CONSUMEACCOUNT = "";
		String TIMESTAMP = "100039";
		String SESSIONKEY = "";
		String V = "000001";
		String SIG = "";

		String CHANNELID = ChannelId;
		String CURRENTVERSION = version;
		String SYSTEM = "android";
		String SYSVERSION = SDKversion;
		String PHONE = phone;
		String PRODUCTNO = productNo;
		String LOCATION = location;

		paramsFormatList = new ArrayList<NameValuePair>();
		paramsFormatList.add(new BasicNameValuePair("method", URI));
		paramsFormatList.add(new BasicNameValuePair("ENCRYPT",
				CONSUMEACCOUNT));
		paramsFormatList.add(new BasicNameValuePair("TIMESTAMP", TIMESTAMP));
		paramsFormatList.add(new BasicNameValuePair("SESSIONKEY", SESSIONKEY));
		paramsFormatList.add(new BasicNameValuePair("V", V));
		paramsFormatList.add(new BasicNameValuePair("SIG", SIG));
		paramsFormatList.add(new BasicNameValuePair("CHANNELID", CHANNELID));
		paramsFormatList.add(new BasicNameValuePair("TYPE", type));
		paramsFormatList.add(new BasicNameValuePair("IMSI", imsi));
		paramsFormatList.add(new BasicNameValuePair("CURRENTVERSION",
				CURRENTVERSION));
		paramsFormatList.add(new BasicNameValuePair("SYSTEM", SYSTEM));
		paramsFormatList.add(new BasicNameValuePair("SYSVERSION", SYSVERSION));
		paramsFormatList.add(new BasicNameValuePair("PHONE", PHONE));
		paramsFormatList.add(new BasicNameValuePair("PRODUCTNO", PRODUCTNO));
		paramsFormatList.add(new BasicNameValuePair("LOCATION", LOCATION));

		return paramsFormatList;
	}
}
