package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.tool.onekeyshare.OnekeyShare;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.ImageSaver;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.PaAuthInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {
	private WebView webView;
	private String title;
	private String url;
	private ImageButton imageOperate;    // 用于显示按钮图标

	private List<WebMenuItem> menuList = new ArrayList<WebMenuItem>();
	private List<WebParam> paramList = new ArrayList<WebParam>();

	boolean hasShare;
	String shareTitle;
	String shareMsg;
	String shareUrl;
	String shareIcon;

	String moBikeCallback;
	String helloBikeCallback;

	private String key = "";
	private long lastTime = -1;

	private RequestSender http;
	public static class WebParam {
		private String name;
		private String value;

		public String getName() {
			return "" + name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return "" + value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	private void dataDecryptCallback(String data, String sign) {
		String url = "javascript:msgUpadateCallback('" + escapeJs(data) + "','" + escapeJs(sign)
				+ "')";
		jsCallback(webView, url, null);
	}

	private static String escapeJs(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	private void parseShareInfo() {
		hasShare = false;
		shareTitle = "";
		shareMsg = "";
		shareUrl = "";
		shareIcon = "";

		WebParam shareTitleP = getParam("share_title");
		if (shareTitleP != null) {
			hasShare = true;
			try {
				shareTitle = URLDecoder.decode(shareTitleP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
				hasShare = false;
				return;
			}
		}

		WebParam shareMsgP = getParam("share_msg");
		if (shareMsgP != null) {
			try {
				shareMsg = URLDecoder.decode(shareMsgP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
				hasShare = false;
				return;

			}
		}
		WebParam shareUrlP = getParam("share_url");
		if (shareUrlP != null) {
			try {
				shareUrl = URLDecoder.decode(shareUrlP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
				hasShare = false;
				return;

			}
		}
		WebParam shareIconP = getParam("share_icon");
		if (shareIconP != null) {
			try {
				shareIcon = URLDecoder
						.decode(shareIconP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void parseMenuInfo() {
		menuList = new ArrayList<WebMenuItem>();
		int i = 1;
		boolean bExp = false;
		while (!bExp) {
			String key1 = "menu_title" + String.valueOf(i);
			String key2 = "menu_url" + String.valueOf(i);
			WebMenuItem item = new WebMenuItem();
			WebParam menuTitleP = this.getParam(key1);
			if (menuTitleP != null) {

				String title = menuTitleP.getValue();
				try {
					title = URLDecoder.decode(menuTitleP.getValue(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				item.setTitle(title);

				WebParam menuUrlP = this.getParam(key2);
				if (menuUrlP != null) {
					String url1 = menuUrlP.getValue();
					try {
						url1 = URLDecoder.decode(menuUrlP.getValue(), "utf-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					item.setUrl(url1);
					menuList.add(item);
				} else {
					bExp = true;
				}
			} else {
				bExp = true;
			}
			i++;
		}
	}

	private void parseUrl(String url1) {
		if (url1 == null) {
			return;
		}
		paramList = parasParams(url1);
		parseShareInfo();
		parseMenuInfo();
		checkNavicationInstalled();
		if (hasShare) {
			if (menuList.size() > 0) {
				imageOperate.setVisibility(View.VISIBLE);
				imageOperate.setBackgroundResource(R.drawable.selector_dian);
			} else {
				imageOperate.setVisibility(View.VISIBLE);
				imageOperate
						.setBackgroundResource(R.drawable.selector_app_share_bike);
			}

		} else {
			if (menuList.size() > 0) {
				imageOperate.setVisibility(View.VISIBLE);
				imageOperate.setBackgroundResource(R.drawable.selector_dian);
			} else {
				imageOperate.setVisibility(View.INVISIBLE);
			}
		}
		try {
			updateTitle(url1);
			updateTitleColor(url1);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private PopupWindow popup;// 自定义下拉菜单
	private void showMenu(View currentView) {
		if (popup != null && popup.isShowing()) {
			return;
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (hasShare) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("web_popshare_text", "分享");
			data.add(item);
		}

		for (int i = 0; i < menuList.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("web_popshare_text", menuList.get(i).getTitle());
			data.add(item);
		}

		View inflate = LayoutInflater.from(this).inflate(R.layout.web_popup,
				null);
		ListView listview = (ListView) inflate
				.findViewById(R.id.web_popuplist);
		SimpleAdapter listadapter = new SimpleAdapter(this, data,
				R.layout.web_popupitem, new String[] { "web_popshare_text" },
				new int[] { R.id.web_popshare_text });
		listview.setAdapter(listadapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				if (hasShare) {
					if (position == 0) {
						showShare();
					} else {
						WebMenuItem oitem = menuList.get(position - 1);
						showMenu(oitem);
					}
				} else {
					WebMenuItem oitem = menuList.get(position);
					showMenu(oitem);
				}
				popup.dismiss();

			}
		});
		popup = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		popup.setBackgroundDrawable(new PaintDrawable());// 设置那部分为空
		popup.setOutsideTouchable(true);// 设置点击外部可以隐藏
		popup.showAsDropDown(currentView, 0, 0);

	}

	private void shareCallback(String callback) {
		String url = "javascript:shareCallback('" + escapeJs(callback) + "')";
		jsCallback(webView, url, null);
	}
	private void showShare() {
		BytedanceInterface.preShareToChannelClick(title);
		OnekeyShare oks = new OnekeyShare(MHandler);
		oks.setNotification(R.drawable.icon, "" +
				IpApplication.getInstance().getAppName());
		oks.setAddress("12345678901");
		oks.setTitle(shareTitle);
		oks.setTitleUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_QQ_APP_ID&from=mqq&actionFlag=0&params=pname=com.ixlavik.intelligenceportal&versioncode=31&actionflag=0&channelid=");
		oks.setText(shareMsg);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);

		if (shareIcon != null && shareIcon.length() > 0) {
			oks.setImageUrl(shareIcon);
		} else {
			oks.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share));
		}

		oks.setUrl(shareUrl);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		oks.show(MoudleWebActivity.this);
	}


	public void zmxyAuthCallback(String res, String authLevel) {
		String url = "javascript:zmxyFaceAuth('" + escapeJs(res) + "','" + escapeJs(authLevel)
				+ "')";
		jsCallback(webView, url, null);
	}
	public void showShareDialog(Context context, String title1, String text, String url, String imageUrl,  String imagePath, Bitmap bitmap, boolean shouldCallback) {
		BytedanceInterface.preShareToChannelClick(title1);
		OnekeyShare oks = new OnekeyShare(MHandler);
		oks.setNotification(R.drawable.icon, "" +
				IpApplication.getInstance().getAppName());
		oks.setAddress("12345678901");
		oks.setTitle(title1);
		oks.setTitleUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_QQ_APP_ID&from=mqq&actionFlag=0&params=pname=com.ixlavik.intelligenceportal&versioncode=31&actionflag=0&channelid=");
		oks.setText(text);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);

		if (imageUrl != null) {
			oks.setImageUrl(imageUrl);
		} else if(imagePath != null){
			oks.setImagePath(imagePath);//某个地址
		} else if(bitmap != null){
			oks.setImageData(bitmap);
		}

		oks.setUrl(url);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();

		oks.setShouldCallback(shouldCallback);
		oks.show(context);
	}

	private void showMenu(WebMenuItem item) {
		if (checkIntent(item.getUrl())) {
			return;
		}
		String url = item.getUrl();
			loadUrl(webView, url);
	}


	public WebParam getParam(String name) {
		return getParam(paramList, name);
	}

	public static WebParam getParam(List<WebParam> lst, String name) {
		for (int i = 0; i < lst.size(); i++) {
			WebParam p = lst.get(i);
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	class WebMenuItem {
		private String title;
		private String url;

		public String getTitle() {
			return "" + title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return "" + url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * 拨号需先申请权限，邮件直接打开；已处理时返回true
	 */
	private boolean checkIntent(final String url) {
		if (url.startsWith("tel:")) {
			AndPermission.with(this).permission("android.permission.CALL_PHONE")
					.rationale(new Rationale() {
						@Override
						public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
							executor.execute();
						}
					}).onGranted(new Action() {
						@Override
						public void onAction(List<String> permissions) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).onDenied(new Action() {
						@Override
						public void onAction(List<String> permissions) {
							AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
							PermissionHelper.showSettingDialog(MoudleWebActivity.this, permissions);
						}
					}).start();
			return true;
		}
		if (url.startsWith("mailto:")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	/**
	 * 距上次请求不超过800ms，或目标地址带有target=self时返回true
	 */
	private boolean checkUrl(String currentUrl, String targetUrl) {
		boolean isRepeat = false;
		if (lastTime != -1) {
			if (System.currentTimeMillis() - lastTime <= 800) {
				isRepeat = true;
			}
		}
		lastTime = System.currentTimeMillis();
		if (contantParam(targetUrl, "target", "self")) {
			isRepeat = true;
		}
		return isRepeat;
	}

	public boolean contantParam(String url, String name, String value) {
		List<WebParam> lst = parasParams(url);
		for (int i = 0; i < lst.size(); i++) {
			String pName = lst.get(i).getName();
			String pValue = lst.get(i).getValue();
			if (pName.equals(name) && pValue.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public String getParam(String url, String name) {
		List<WebParam> lst = parasParams(url);
		for (int i = 0; i < lst.size(); i++) {
			String pName = lst.get(i).getName();
			String pValue = lst.get(i).getValue();
			if (pName.equals(name)) {
				return pValue;
			}
		}
		return null;
	}

	public void msgBack() {
		boolean isLeaderPre = false;
		List<Activity> theList = IpApplication.getInstance().getActivityList();
		for (Activity a: theList) {
			if (a instanceof LeaderLoginPreActivity) {
				isLeaderPre = true;
				break;
			}

			if (a instanceof MainActivity) {
				isLeaderPre = false;
				break;
			}

			if (a instanceof LoginActivity) {
				isLeaderPre = false;
				break;
			}
		}

		if(IpApplication.getInstance().getActivityList().size() > 1) {// 如果activity栈大于1，执行退出方法

			RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
			super.onBackPressed();// 执行到退出方法

		} else {
			// 打开登录页面
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
			finish();
		}
	}

	/**
	 * 复写onBackPressed方法实现返回的逻辑
	 */
	@Override
	public void onBackPressed() {
		back();
	}


	public void mobikeScanCallback(String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("bikeCodeResult", String.valueOf(code));
			String url = "javascript:" + moBikeCallback + "('" + escapeJs(json.toString()) + "')";
			jsCallback(webView,url, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void helloBikeCallback(String code) {
		try {
			JSONObject json = new JSONObject();
			if (code == null) {
				json.put("success", false);
				json.put("result", "");
				json.put("msg", "扫码取消");
				String url = "javascript:" + helloBikeCallback + "('" + escapeJs(json.toString()) + "')";
				jsCallback(webView,url, null);
			} else {
				json.put("success", true);
				json.put("result", code);
				json.put("msg", "扫码成功");
				String url = "javascript:" + helloBikeCallback + "('" + escapeJs(json.toString()) + "')";
				jsCallback(webView,url, null);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	public void saveImageCallback(String res) {
		String url = "javascript:saveImageResult('" + escapeJs(res) + "')";
		jsCallback(webView, url, null);
	}

	public static String saveImageToFile(Context mContext, byte[] data, String f) {

		File fileDir = new File(AppFileUtils.getPortalDir(), IpApplication.getInstance().getAppName());
		if (!fileDir.exists())
			fileDir.mkdir();
		File fileImage = new File(fileDir, f);
		if (fileImage.exists()) {
			fileImage.delete();
		}
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(fileImage);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			fileImage.delete();
			e.printStackTrace();
			return "1";
		}

		try {
			ImageSaver.saveImageToGallery(mContext, fileImage.getAbsolutePath(), IpApplication.getInstance().getAppName()+"截图",
					IpApplication.getInstance().getAppName()+"截图");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	private void scanQrSdkCallback(String data) {
		try {
			String value = URLEncoder.encode(data, "utf-8");
			String url = "javascript:deviceScanResult('" + value + "')";
			jsCallback(webView, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paAuthCallback(String data) {
		try {
			String url = "javascript:paAuthCallback('" + escapeJs(data) + "')";
			jsCallback(webView, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPaAuth(String data) {
		try {
			JSONObject object = new JSONObject(data);
			String name = object.optString("name");
			String idNumber = object.optString("idNumber");

			PaAuthInterface.phoneAuth(this, name, idNumber, new PaAuthInterface.IZnmhPaCallback() {

				@Override
				public void onComplete(JsonObject value) {
					paAuthCallback(value.toString());

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void appVersionCallBack() {
		try {
			JSONObject json = new JSONObject();
			json.put("version", "" + IpApplication.getInstance().getAppVersion());
			String url = "javascript:appVersionCallBack('" + escapeJs(json.toString()) + "')";
			jsCallback(webView, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendGetAccessToken(String json) {
		Map<String, Object> initData = convertJSONStringToMap(json);
		if (initData != null) {
			http.sendEncryptedRequest(2316, initData);
			RecordManager.getInstance(this).addLogH5Auth(2316, key, "request");
		}
		else {
			getAccessTokenCallback("请求格式有误！");
		}
	}

	private void sendSetRenewal(String json) {
		Map<String, Object> initData = convertJSONStringToMap(json);
		if (initData != null) {
			http.sendEncryptedRequest(2317, initData);
		}
		else {
			setRenewalCallback("请求格式有误！");
		}
	}

	private void sendCheckAccessToken(String json) {
		Map<String, Object> initData = convertJSONStringToMap(json);
		if (initData != null) {
			http.sendEncryptedRequest(2318, initData);
		}
		else {
			checkAccessTokenCallback("请求格式有误！");
		}
	}

	private String curAppId;
	private String curAccessToken;
	private void startGetUserInfoByToken(String json) {
		try {
			Map<String, Object> initData = convertJSONStringToMap(json);
			curAppId = initData.get("appId").toString();
			curAccessToken = initData.get("accessToken").toString();
			sendGetUserInfoByToken();
		} catch (Exception e) {
			e.printStackTrace();
			getUserInfoByTokenCallback("请求格式有误！");
		}
	}

	private void sendCheckUserIsReliable() {
		Map<String, Object> initData = new HashMap<String, Object>();
		if (curAppId == null || curAppId.equals("")) {
			getUserInfoByTokenCallback("请求格式有误！");
		}else {
			initData.put("appId", curAppId);
			http.sendEncryptedRequest(2319, initData);
			RecordManager.getInstance(this).addLogH5Auth(2319, key, "request");
		}
	}

	private void sendGetUserInfoByToken() {
		Map<String, Object> initData = new HashMap<String, Object>();
		if (curAppId == null || curAccessToken == null) {
			getUserInfoByTokenCallback("请求格式有误！");
		}else {
			initData.put("accessToken", curAccessToken);
			http.sendEncryptedRequest(2320, initData);
			RecordManager.getInstance(this).addLogH5Auth(2320, key, "request");
		}
	}

	private Map<String, Object> convertJSONStringToMap(String json){
		Gson gson = new Gson();
		Map<String, Object> retMap = null;
		try {
			retMap = gson.fromJson(json, HashMap.class);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return retMap;
	}
}
