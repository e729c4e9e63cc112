/*
 * Holds shared constants for the local record log: operator and expand names as strings, log class
 * codes as ints, and labels for network request, response and error entries.
 */
package com.ixlavik.intelligenceportal_extends.recorddb;

public class RecordDict {
	
	/**
	 * Each value equals its constant's name; for example, handLogin is "handLogin". Keep that
	 * pattern when adding entries. These are compile-time constants, so they can sit in a
	 * non-static inner class and be read as RecordDict.OperatorDict.handLogin without an instance.
	 */
	public class OperatorDict{
		
		public static final String modifyGestureSwitchOn = "modifyGestureSwitchOn";
		public static final String modifyGestureSwitchOff = "modifyGestureSwitchOff";
		public static final String qrCodeOn = "qrCodeOn";
		public static final String qrCodeOff = "qrCodeOff";
		public static final String infoPushSwitchOn = "infoPushSwitchOn";
		public static final String infoPushSwitchOff = "infoPushSwitchOff";
		public static final String handLogin = "handLogin";
		public static final String autoLogin = "autoLogin";
		public static final String The3PartLogin = "The3PartLogin";
		public static final String logout = "logout";
		public static final String exit = "exit";
		public static final String moduleIn = "moduleIn";
		public static final String moduleOut = "moduleOut";
		public static final String toFront = "toFront";
		public static final String toBehind = "toBehind";
		public static final String loginSuccess = "loginSuccess";
		public static final String loginFail = "loginFail";
		public static final String getAccessToken = "getAccessToken";
		public static final String getUserInfoByToken = "getUserInfoByToken";
		public static final String checkUserIsReliable = "checkUserIsReliable";
		public static final String touristLoginSuccess = "touristLoginSuccess";
		public static final String touristLoginFail = "touristLoginFail";
		public static final String touristAutoLogin = "touristAutoLogin";
		public static final String touristHandLogin = "touristHandLogin";
		public static final String clickProtocol = "clickProtocol";
		public static final String openProtocol = "openProtocol";
	}
	
	/**
	 * As in OperatorDict, each value mirrors its name.
	 */
	public class ExpandDict{
		public static final String mynj = "mynj";
		public static final String realInfo = "realInfo";
		public static final String loginHistory = "loginHistory";
		public static final String infoCenter = "infoCenter";
		public static final String modifyGesture = "modifyGesture";
		public static final String modifyPas = "modifyPas";
		public static final String modifyMobile = "modifyMobile";
		public static final String regist = "regist";
	}
	
	/**
	 * Distinct codes 1, 2 and 3 for location, operator and exception entries.
	 */
	public static final int LogClass_Location = 1;
	public static final int LogClass_Operator = 2;
	public static final int LogClass_Exception = 3;
	
	public static final String NET_RESPONSD = "respond";
	public static final String NET_REQUEST = "request";
	/**
	 * Unlike the two keys above, this value is a Chinese phrase rather than an English word.
	 */
	public static final String NET_NETERROR = "网络异常";
}
