/*
 * Logging facade whose methods all have empty bodies, so every call through it does nothing;
 * neither isDebug nor the tag is read inside this class.
 */
package com.galtaria.webserver.loginrelated;

public class L {
	public static boolean isDebug = true;
	private static final String TAG = "bestpay";
	
	public static void v(String info){
	}
	public static void d(String info){
	}
	public static void i(String info){
	}
	public static void w(String tag,String message){
	}
	public static void w(String tag,String message,Throwable ex){
	}
	public static void e(String info){
	}
	public static void e(String tag,String message){
	}
	public static void e(String tag,String message,Throwable ex){
	}
	public static void d(String tag,String log){
	}
	public static void i(String tag,String log){
	}
	public static void v(String tag, String msg) {
	}
}
