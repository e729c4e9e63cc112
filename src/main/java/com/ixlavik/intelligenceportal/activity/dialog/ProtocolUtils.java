/*
 * Keeps the app-wide privacy-protocol state and decides when the protocol dialogs open. It reads
 * and writes the protocol settings in PreferenceStore, some through getValue and some through
 * getUserValue, and keeps a few static flags that callers set and read. checkProtocol and
 * saveAgreeInfo store the values that showProtocolDialog and showProtocolUpdateDialog compare
 * later, so those stores must happen before the checks can show anything. The dialogs are opened
 * as activities, and the code first scans the application's activity list to avoid stacking
 * duplicates. It also builds the registration text: markers in the agreement text become clickable
 * spans that open a web module.
 */
package com.ixlavik.intelligenceportal.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolUtils {

	/**
	 * Static flags like this one persist for the life of the process and are shared by every
	 * caller; nothing here resets them except their setters or showProtocolWithOpenModule.
	 */
	private static boolean isRefused;

	public static boolean isIsRefused() {
		return isRefused;
	}

	public static void setIsRefused(boolean isRefused) {
		ProtocolUtils.isRefused = isRefused;
	}

	private static boolean configUpdated;

	public static boolean isConfigUpdated() {
		return configUpdated;
	}

	private static boolean openModule;

	public static boolean isOpenModule() {
		return openModule;
	}

	public static void setOpenModule(boolean openModule) {
		ProtocolUtils.openModule = openModule;
	}

	/**
	 * Set by callers to let the next showProtocolWithOpenModule call skip once; that call clears
	 * it again.
	 */
	private static boolean isReOpen;

	public static boolean isIsReOpen() {
		return isReOpen;
	}

	public static void setIsReOpen(boolean isReOpen) {
		ProtocolUtils.isReOpen = isReOpen;
	}

	public static void setConfigUpdated(boolean configUpdated) {
		ProtocolUtils.configUpdated = configUpdated;
	}

	/**
	 * Starts as an empty string, and is only replaced when a module with NEEDTIP "Y" goes through
	 * showProtocolWithOpenModule.
	 */
	private static String currentModuleKey = "";

	public static String getCurrentModuleKey() {
		return currentModuleKey;
	}

	public static void setCurrentModuleKey(String currentModuleKey) {
		ProtocolUtils.currentModuleKey = currentModuleKey;
	}

	public static boolean showProtocolWithOpenModule(String moduleKey){
		// A pending reopen uses up exactly one call: the flag is cleared and nothing is shown, so
		// the following call checks the module normally.
		if(isIsReOpen()==true){
			setIsReOpen(false);
			return false;
		}
		// An unknown key gives a null entity and returns false, as does any NEEDTIP value other
		// than exactly "Y".
		CityModuleEntity cityEntity = IpApplication.getInstance().getModule(moduleKey);
		if(cityEntity!=null){
			String needTip = cityEntity.getNEEDTIP();
			if("Y".equals(needTip)){
				setCurrentModuleKey(moduleKey);
				return showProtocol(true);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Copies the server's agree/disagree result into the getUserValue store under the keys that
	 * showProtocolUpdateDialog reads. Missing fields fall back to the defaults given in each
	 * optInt or optDouble call.
	 */
	public static void saveAgreeInfo(Context context,String uploadResult){
		try{
			JSONObject jsonObject = new JSONObject(uploadResult);
			int disagreeVersion = jsonObject.optInt("disagreeVersion", -1);
			int rc = jsonObject.optInt("disagreeCounts", 0);
			int lv = jsonObject.optInt("agreeVersion", 1);
			double timestamp = jsonObject.optDouble("timestamp", 0);
			// The timestamp arrives in seconds and is stored in milliseconds to match
			// System.currentTimeMillis; for example, 1.5 becomes 1500.
			long time = (long) (timestamp*1000);

			PreferenceStore.getInstance(context).putUserValue("protocol_refuseversion", String.valueOf(disagreeVersion));
			PreferenceStore.getInstance(context).putUserValue("protocol_refusecount", String.valueOf(rc));
			PreferenceStore.getInstance(context).putUserValue("protocol_version_local", String.valueOf(lv));
			PreferenceStore.getInstance(context).putUserValue("protocol_refusetime", String.valueOf(time));
		} catch (Exception e){
			//异常处理
			PreferenceStore.getInstance(context).putUserValue("protocol_refuseversion", String.valueOf(-1));
			// When the JSON cannot be parsed, the same four keys are still written, using the same
			// defaults as for missing fields, so later reads see a consistent state.
			PreferenceStore.getInstance(context).putUserValue("protocol_refusecount", String.valueOf(0));
			PreferenceStore.getInstance(context).putUserValue("protocol_version_local", String.valueOf(1));
			PreferenceStore.getInstance(context).putUserValue("protocol_refusetime", String.valueOf(0));
			e.printStackTrace();
		}
	}

	//打开h5 url跳转
	public static void openH5Module(Context context, String title,String url,String key) {
		// Strips the 《 and 》 book-title brackets so the web page title shows only the plain name.
		title = title.replaceAll("《", "");
		title = title.replaceAll("》", "");

		Intent h5Intent = new Intent(context, MoudleWebActivity.class);
		h5Intent.putExtra("url", url);
		h5Intent.putExtra("title", title);
		h5Intent.putExtra("key", key);
		context.startActivity(h5Intent);
	}

	//是否显示协议升级弹窗
	public static boolean showProtocolUpdateDialog(Context context,boolean isLogin){
		// A refusal only suppresses the update dialog while logged out; when logged in, the checks
		// below still run.
		if(isIsRefused()==true) {
			//如果未登录且选择了拒绝协议，则不出现升级协议弹窗
			if(false==isLogin){
				return false;
			}
		}
		try {
			int lv = getDataDictionaryIntUser(context, "protocol_version_local", -1); //本地版本号
			int cv = getDataDictionaryInt(context, "protocol_version_current", -1);

			// The dialog is only considered when the configured version is newer than the locally
			// agreed one. If either value is missing it becomes -1, so a missing current version
			// never shows it.
			if(cv<=lv){
				return false;
			}

			String content = PreferenceStore.getInstance(context).getValue("privacyAgreement");

			long rt = getDataDictionaryLongUser(context,"protocol_refusetime",0);
			int rc = getDataDictionaryIntUser(context,"protocol_refusecount",0);
			int rv = getDataDictionaryIntUser(context,"protocol_refuseversion",-1);

			JSONObject contentj = new JSONObject(content);
			// optString returns "" for a missing field, which makes parseInt throw; the outer
			// catch then returns false.
			int confimsValue = Integer.parseInt(contentj.optString("confirms"));
			double cooldownValue = Double.parseDouble(contentj.optString("cooldown"));
			// A refusal recorded against an older version is cleared. For example, rv=2 and cv=3
			// reset the count and time to 0, so the cooldown test below passes immediately.
			if(rv!=-1) {
				if(rv<cv) {
					//用户改版后更新协议时，允许用户继续拒绝。
					PreferenceStore.getInstance(context).putUserValue("protocol_refusetime",""+0);
					PreferenceStore.getInstance(context).putUserValue("protocol_refusecount",""+0);
					rc = 0;
					rt = 0;
				}
			}

			// cooldown is in seconds. For example, with cooldown=86400 and a refusal one hour ago,
			// diff = 3600000 - 86400000 < 0, so the dialog waits unless the refusal count has
			// already reached confirms.
			long current = System.currentTimeMillis();
			double diff = current-(double)rt-cooldownValue*1000;
			boolean rto = diff>0?true:false;

			try {
				// Reaching the confirms count forces the dialog whatever the cooldown; below it,
				// the dialog only shows once the cooldown has passed.
				if(rc>=confimsValue){
					showProtocolDialogNew(context,true);
					return true;
				} else {
					if(rto==true){
						showProtocolDialogNew(context,true);
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the exact string "true" yields true; anything else, including "false" or a missing key,
	 * returns the default.
	 */
	public static boolean getDataDictionaryBoolean(Context context,String key,boolean defaultValue){
		String value = PreferenceStore.getInstance(context).getValue(key);
		return "true".equals(value)?true:defaultValue;
	}

	public static boolean getDataDictionaryBooleanUser(Context context,String key,boolean defaultValue){
		String value = PreferenceStore.getInstance(context).getUserValue(key);
		return "true".equals(value)?true:defaultValue;
	}

	/**
	 * A missing or non-numeric value makes parseLong throw, and the default is kept; the same
	 * pattern is used by the int and user-store variants below.
	 */
	public static long getDataDictionaryLong(Context context,String key,int defaultValue){
		String value = PreferenceStore.getInstance(context).getValue(key);
		long v = defaultValue;
		try {
			v = Long.parseLong(value);
		} catch (Exception e){

		}
		return v;
	}
	public static long getDataDictionaryLongUser(Context context,String key,int defaultValue){
		String value = PreferenceStore.getInstance(context).getUserValue(key);
		long v = defaultValue;
		try {
			v = Long.parseLong(value);
		} catch (Exception e){

		}
		return v;
	}

	public static int getDataDictionaryIntUser(Context context,String key,int defaultValue){
		String value = PreferenceStore.getInstance(context).getUserValue(key);
		int v = defaultValue;
		try {
			v = Integer.parseInt(value);
		} catch (Exception e){

		}
		return v;
	}

	public static int getDataDictionaryInt(Context context,String key,int defaultValue){
		String value = PreferenceStore.getInstance(context).getValue(key);
		int v = defaultValue;
		try {
			v = Integer.parseInt(value);
		} catch (Exception e){

		}
		return v;
	}


	/**
	 * Ignores isLogin, opens the older privacy dialog on the main activity's instance, and always
	 * reports false.
	 */
	public static boolean showProtocol(boolean isLogin){
		showProtocolDialogOld(NewMainActivity.getInstance());
		return false;
	}

	/**
	 * Decides the first-time dialog from the guest version key. A missing current version (-1) or
	 * a refusal in this process returns false before protocol_enabled is checked.
	 */
	public static boolean showProtocolDialog(Context context){
		int enabled1 = getDataDictionaryInt(context, "protocol_version_current", -1); //隐私协议本地版本号
		int version = getDataDictionaryInt(context, "protocol_version_local_guest", -1);
		if(isIsRefused()==true) {
			return false;
		}
		if(enabled1==-1){
			return false;
		}
		//是否可用，隐私协议是否已配置
		boolean enabled = getDataDictionaryBoolean(context, "protocol_enabled", false);
		if (enabled == true) {
			//最后一次关闭的时间，是否拒绝
			long rt = getDataDictionaryLong(context,"protocol_refusetime",-1);
			//连续拒绝的弹窗次数
			long rc = getDataDictionaryLong(context,"protocol_refusecount",0);
			//隐私政策发生变更
			if(version==-1) {
				showProtocolDialogNew(context,false);
				return true;
			}
			else {
				// For example, current 3 and guest 2 shows the dialog; equal versions do not. A
				// missing guest version (-1) is handled above and always shows it.
				if(enabled1>version){
					showProtocolDialogNew(context,false);
					return true;
				}else {
					return false;
				}
			}
		}else {
			return false;
		}
	}

	//显示升级弹窗
	public static void showProtocolDialogNew(Context context,boolean isUpdate){
		// Only the main or login activity can host the dialog. REORDER_TO_FRONT below brings an
		// existing dialog activity forward instead of stacking a new one.
		if (!(context instanceof NewMainActivity || context instanceof LoginActivity)) {
			return;
		}

		if(context instanceof ProtocolDialogActivity){
			return;
		}

		if(context instanceof MoudleWebActivity){
			return;
		}

		//已打开网页模块时不弹出
		List<Activity> workActivity = IpApplication.getInstance().getActivityList();
		boolean gotPrivacyActivity = false;
		// Any open web module anywhere in the activity list blocks the dialog; the loop checks
		// every entry.
		for(int id=0;id<workActivity.size();id++){
			Activity activity = workActivity.get(id);
			if(activity instanceof MoudleWebActivity){
				gotPrivacyActivity = true;
			}
		}

		if(gotPrivacyActivity==false) {
			Intent toAct = new Intent(context, ProtocolDialogActivity.class);
			toAct.putExtra("update",isUpdate);
			toAct.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(toAct);
		}
	}

	/**
	 * Shows PrivacyDialogActivity only from the main or login activity, while privacy_accepted is
	 * not "true" and no such dialog is already in the activity list. An unparseable
	 * privacyAgreement value is caught, and nothing is shown.
	 */
	public static void showProtocolDialogOld(Context context){
		try{
			String contentJson = PreferenceStore.getInstance(context).getValue("privacyAgreement");
			JSONObject jsonObject = new JSONObject(contentJson);
			String content = jsonObject.optString("enabled");
			if(!"false".equals("false")){
				return;
			}
			if((context instanceof NewMainActivity || context instanceof LoginActivity)
					&& !"true".equals(PreferenceStore.getInstance(context).getValue("privacy_accepted"))) {
				List<Activity> workActivity = IpApplication.getInstance().getActivityList();
				boolean gotPrivacyActivity = false;
				for(int id=0;id<workActivity.size();id++){
					Activity activity = workActivity.get(id);
					if(activity instanceof PrivacyDialogActivity){
						gotPrivacyActivity = true;
						break;
					}
				}
				if(gotPrivacyActivity==false) {
					Intent myIntent = new Intent(context, PrivacyDialogActivity.class);
					context.startActivity(myIntent);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores the server's enabled and version strings verbatim. A missing version becomes "",
	 * which the int readers treat as -1, so no dialog is shown.
	 */
	public static void checkProtocol(Context context,String restores) {
		try {
			JSONObject resultJson = new JSONObject(restores);
			String status = resultJson.optString("enabled");
			String version = resultJson.optString("version");
			PreferenceStore.getInstance(context).putValue("protocol_version_current", String.valueOf(version));
			PreferenceStore.getInstance(context).putValue("protocol_enabled", String.valueOf(status));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when the privacyAgreement JSON parses and its enabled field is exactly the string
	 * "true".
	 */
	public static boolean isProtocolEnabled(Context context) {
		try {
			String contentJson = PreferenceStore.getInstance(context).getValue("privacyAgreement");
			JSONObject jsonObject = new JSONObject(contentJson);
			String content = jsonObject.optString("enabled");
			if(!"true".equals(content)){
				return false;
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();;
		}
		return false;
	}

	/**
	 * 根据隐私协议配置中的content_regist和links生成带链接的文本
	 * @param context
	 * @return
	 */
	public static SpannableString getRegistProtocolString(Context context, final int linkColor) {
		// Stays null if any step throws, so callers must handle a null result.
		SpannableString returnVasule = null;
		try {
			String contentJson = PreferenceStore.getInstance(context).getValue("privacyAgreement");
			JSONObject jsonObject = new JSONObject(contentJson);
			JSONArray links = jsonObject.optJSONArray("links");
			String content_regist = jsonObject.optString("content_regist");
			returnVasule = parseSpannable(context, content_regist, links, linkColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVasule;
	}

	/**
	 * Splits contentRegist into text and key items with a small state machine. State -1 is plain
	 * text, 0 means a '$' was just seen, and 1 is inside ${...}. For example, "Read ${a} and $5"
	 * gives TEXT "Read ", KEY "a", TEXT " and $5".
	 */
	public static SpannableString parseSpannable(final Context context, String contentRegist,JSONArray links,final int linkColor) {
		List<SpannableItem> items = new ArrayList<SpannableItem>();
		int stat = -1;
		SpannableItem currentItem = null;
		for(int i=0;i<contentRegist.length();i++) {
			char current = contentRegist.charAt(i);
			if(stat==-1) {
				if(current=='$') {
					stat = 0;
				} else {
					if(currentItem==null){
						currentItem = new SpannableItem();
						currentItem.setType(SpannableItem.TYPE_TEXT);
						items.add(currentItem);
					}
					currentItem.setText(currentItem.getText()+current);
				}
			} else if(stat==0){
				if(current=='{'){
					stat = 1;
					currentItem = new SpannableItem();
					currentItem.setType(ProtocolDialogActivity.SpannableItem.TYPE_KEY);
					items.add(currentItem);
				} else {
					if(currentItem==null){
						currentItem = new SpannableItem();
						currentItem.setType(SpannableItem.TYPE_TEXT);
						items.add(currentItem);
					}
					// A '$' not followed by '{' is kept as a literal, and i-- makes the loop read
					// the current character again in state -1.
					currentItem.setText(currentItem.getText()+'$');
					stat = -1;
					i--;
				}
			} else if(stat == 1){
				// Closing a key always starts a new text item, so the text after it never joins
				// the key's placeholder name.
				if(current=='}'){
					currentItem = new SpannableItem();
					items.add(currentItem);
					currentItem.setType(ProtocolDialogActivity.SpannableItem.TYPE_TEXT);
					stat = -1;
				} else {
					currentItem.setText(currentItem.getText()+current);
				}
			}
		}

		// Key items show their bound link title rather than their placeholder. A key with no
		// matching link keeps the empty title and adds nothing to the text.
		String textString = "";
		for(int i=0;i<items.size();i++){
			SpannableItem item = items.get(i);
			if(item.getType()==SpannableItem.TYPE_KEY){
				item = bindLinks(item,links);
				textString += item.getTitle();
			} else if(item.getType()==SpannableItem.TYPE_TEXT){
				textString += item.getText();
			}
		}

		SpannableString spannableString = new SpannableString(textString);

		// Spans are applied in the same item order used to build textString, so position stays in
		// step. For example, "Read " covers 0 to 5 in grey, and a title "Privacy" then covers 5 to
		// 12 as a link.
		int position = 0;
		for(int i=0;i<items.size();i++){
			final SpannableItem sItem = items.get(i);
			if(sItem.getType()==SpannableItem.TYPE_KEY){
				// This anonymous span replaces IntentSpan's fixed blue with linkColor and opens
				// the item's URL; the placeholder name is passed as the module key.
				spannableString.setSpan(new IntentSpan(){
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);
						ds.setColor(linkColor);
					}
					public void onClick(View tv) {
						String url = sItem.getUrl();
						String title = sItem.getTitle();
						String key = sItem.getText();
						ProtocolUtils.openH5Module(context,title,url,key);
					};
				},position,position+sItem.getTitle().length(),0x11);
				position += sItem.getTitle().length();
			} else if(sItem.getType()==ProtocolDialogActivity.SpannableItem.TYPE_TEXT){
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#737373")), position, position+sItem.getText().length(), 0x12);
				position += sItem.getText().length();
			}
		}

		return spannableString;

	}

	/**
	 * Every link whose placeholder equals the key's text is applied, so when several match, the
	 * last one wins. Text items are returned unchanged.
	 */
	public static SpannableItem bindLinks(SpannableItem spObj,JSONArray links){
		if(spObj.getType() == SpannableItem.TYPE_KEY) {
			for (int j = 0; j < links.length(); j++) {
				JSONObject linkObj = links.optJSONObject(j);
				String linkTitle = linkObj.optString("title");
				String linkUrl = linkObj.optString("url");
				String placeHolder = linkObj.optString("placeholder");
				if (spObj.getText().equals(placeHolder)) {
					spObj.setUrl(linkUrl);
					spObj.setTitle(linkTitle);
				}
			}
		}
		return spObj;
	}

	/**
	 * 测试用
	 */
	public static String getTestProtocol(Context context){
		// Reads the protocols.txt asset; any failure leaves the result as "".
		String result = "";
    	try {
			result = convertStreamToString(context.getAssets().open("protocols.txt"));
		} catch (Exception e){
			e.printStackTrace();
		}
    	return result;
	}
	
	/**
	 * Holds one parsed piece of text. Every string field starts as "", so parseSpannable can
	 * append to it and read an unbound title without null checks.
	 */
	public static class SpannableItem {
	
		public static int TYPE_KEY = 1;
		public static int TYPE_TEXT = 0;
	
		private int type;
	
		private String text = "";
		private String url = "";
		private String title = "";
		
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}

	}


	/**
	 * readLine drops line breaks, so lines are joined with no separator. On an exception, the text
	 * read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		String line = "";
		String total = "";
		try {

			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			while ((line = rd.readLine()) != null) {
				total += line;
			}
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;

	}

	/**
	 * The default link look is blue with no underline, and clicks do nothing; parseSpannable
	 * overrides both in its anonymous subclass.
	 */
	public static class IntentSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#004bff"));
		}

		@Override
		public CharacterStyle getUnderlying() {
			return super.getUnderlying();
		}

		public void onClick(View widget) {

		}


	}



}
