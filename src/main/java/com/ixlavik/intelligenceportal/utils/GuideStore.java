package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class GuideStore {

	public final Context context;
	private static GuideStore guideStore=null;
	
	 private GuideStore(Context context) {
	        super();
	        this.context = context;
	    }
	 
	 public static GuideStore getInstance(Context context) {

	        if (guideStore == null) {
	        	guideStore = new GuideStore(context);
	        }
	        return guideStore;
	    }
	 
	 /**
	  * 存储第一次更新标示
	  */
	 public void saveUpdateFlag(String flag){
		 SharedPreferences shared = context.getSharedPreferences("guide",Context.MODE_PRIVATE); 
		 SharedPreferences.Editor editor=shared.edit();
	        editor.putString("IS_UPDATE_FIRST", flag);
	        editor.commit();
	 }
}
