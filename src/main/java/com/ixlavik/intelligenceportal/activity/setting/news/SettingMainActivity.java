/*
 * Settings home screen that shows a list of entries and sends each tap to another screen, a web
 * module, a confirmation dialog or the app store. On creation it binds the views, shows the
 * current cache size, and decides which optional entries appear from the real-name state, the
 * module list and the config map. One onClick method picks the action by view id. Cache clearing
 * and logout each go through a dialog whose callback does the work. Clearing deletes network, file
 * and database caches and then refreshes the size label. Logout blanks stored credentials and
 * session state in shared preferences and the application object, opens login and finishes this
 * screen.
 */
package com.ixlavik.intelligenceportal.activity.setting.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.setting.QRCodeActivity;
import com.ixlavik.intelligenceportal.activity.setting.SettingAboutActivity;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialogNewNoTitle;
import com.ixlavik.intelligenceportal.db.DataUtil;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CacheUtils;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateMainActivity;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明:设置主页面
 */
public class SettingMainActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_left;
	private TextView titleName;
	private RelativeLayout personalized_template; // 个性化模板入口
	private RelativeLayout show_qcode;// 二维码
	private RelativeLayout about_manage;// 关于
	private RelativeLayout feedback_manage;// 意见反馈
	private TextView text_clearcache_size;// 缓存大小
	private RelativeLayout about_clearcache;// 清除缓存
	private LinearLayout layoutZhzx;// 综合咨询
	private Button exit_apk;
	/**
	 * Holds this activity so the anonymous dialog callbacks can read shared preferences, start
	 * intents and cast back to Activity to finish it.
	 */
	private Context sContext;
	private LinearLayout cooperation_manage_layout;
	private LinearLayout personalized_template_layout;
	private RelativeLayout cooperation_manage;//合作加盟

	private RelativeLayout relateEvaluate;//去应用市场评价
	private RelativeLayout personCenter;//个人中心入口

	static String info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsetting);
		sContext = this;
		initRes();
		updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	/**
	 * Must run after setContentView, because every lookup reads the layout inflated in onCreate;
	 * it also fills the cache label and makes this activity the one click listener for every
	 * entry.
	 */
	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		titleName = (TextView) findViewById(R.id.text_title);
		show_qcode = (RelativeLayout) findViewById(R.id.show_qcode);
		feedback_manage = (RelativeLayout) findViewById(R.id.feedback_manage);
		cooperation_manage = (RelativeLayout) findViewById(R.id.cooperation_manage);
		about_manage = (RelativeLayout) findViewById(R.id.about_manage);
		text_clearcache_size = (TextView) findViewById(R.id.text_clearcache_size);
		about_clearcache = (RelativeLayout) findViewById(R.id.about_clearcache);
		relateEvaluate = (RelativeLayout) findViewById(R.id.relateEvaluate);
		personCenter = (RelativeLayout) findViewById(R.id.personCenter);
		layoutZhzx = (LinearLayout) findViewById(R.id.layoutZhzx);
		exit_apk = (Button) findViewById(R.id.exit_apk);
		personalized_template = (RelativeLayout) findViewById(R.id.personalized_template);
		personalized_template_layout = (LinearLayout) findViewById(R.id.personalized_template_layout);
		cooperation_manage_layout = (LinearLayout) findViewById(R.id.cooperation_manage_layout);


		// Read once on creation; the only other refresh is in the clear-cache confirm callback.
		String size = CacheUtils.getCacheSizeText(this);
		text_clearcache_size.setText(size);

		titleName.setText(R.string.setting_title);
		// Logout is offered only when the real-name state is exactly "0"; the logout callback sets
		// it to "2", which hides the button on a reopened screen.
		if ("0".equals(IpApplication.getInstance().getRealNameState())) {
			exit_apk.setVisibility(View.VISIBLE);
		} else {
			exit_apk.setVisibility(View.GONE);
		}
		// An entry appears only when getModule returns a module for the key; null hides it.
		if (IpApplication.getInstance().getModule("cs_xhce") != null) {
			layoutZhzx.setVisibility(View.VISIBLE);
		} else {
			layoutZhzx.setVisibility(View.GONE);
		}

		// 合作加盟入口静态配置的开启方式：1.存在配置标识and_cooperation,同时该标识的值不为空。
		if (IpApplication.configMap.containsKey("and_cooperation") && !"".equals(IpApplication.configMap.get("and_cooperation").getValue())) {
			cooperation_manage_layout.setVisibility(View.VISIBLE);
		} else {
			cooperation_manage_layout.setVisibility(View.GONE);
		}

		// 个性化模板入口静态配置的开启方式：1.服务列表中存在cs_sygxh
		if (IpApplication.getInstance().getModule("cs_sygxh") != null) {
			personalized_template_layout.setVisibility(View.VISIBLE);
		} else {
			personalized_template_layout.setVisibility(View.GONE);
		}


		// All entries share this listener and onClick tells them apart by view id, so a new entry
		// needs both a line here and a case there.
		layoutZhzx.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		show_qcode.setOnClickListener(this);
		feedback_manage.setOnClickListener(this);
		cooperation_manage.setOnClickListener(this);
		about_manage.setOnClickListener(this);
		about_clearcache.setOnClickListener(this);
		exit_apk.setOnClickListener(this);
		relateEvaluate.setOnClickListener(this);
		personCenter.setOnClickListener(this);
		personalized_template.setOnClickListener(this);

	}


	/**
	 * Tracker.onClick records each tap before dispatch; ids with no case do nothing.
	 */
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.relateEvaluate:
				// The market scheme with this app's own package name targets its store page; with
				// no app to resolve it, startActivity would throw ActivityNotFoundException, hence
				// the check below.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				PackageManager pm = this.getPackageManager();
				List<ResolveInfo> activities = pm.queryIntentActivities(goToMarket, 32);
				// 只有存在可处理的应用市场时才跳转
				boolean isIntentSafe = activities != null && activities.size() > 0;
				if (isIntentSafe) {
					startActivity(goToMarket);
				}
				break;
			case R.id.personCenter:
				startActivity(new Intent(this, PersonalCenterActivity.class));
				break;
			case R.id.layoutZhzx: // 综合咨询
				ModuleDispatcher.create(this).openModuleWeb("cs_xhce");
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.show_qcode:
				logUse("setting_hxtj");
				Intent intent = new Intent(this, QRCodeActivity.class);
				startActivity(intent);
				break;
			case R.id.feedback_manage:
				// 意见反馈
				ModuleDispatcher.create(this).openModuleWeb("set_advice");
				break;
			case R.id.cooperation_manage:
				// 合作加盟
				Intent intent4 = new Intent(this, WebViewLoadActivity.class);
				intent4.putExtra("WEBVIEW_TITLE", "诚邀合作");
				intent4.putExtra("WEBVIEW_KEY", "and_cooperation");
				startActivity(intent4);
				break;
			case R.id.about_manage:
				// intent was declared in the show_qcode case; switch cases share one scope, so
				// later cases assign it without redeclaring.
				intent = new Intent(SettingMainActivity.this,
						SettingAboutActivity.class);
				startActivity(intent);
				break;
			case R.id.about_clearcache:
				showClearCacheDialog();
				break;
			case R.id.exit_apk:

				showLogout();
				break;
			case R.id.personalized_template:
				intent = new Intent(SettingMainActivity.this,
						OperateMainActivity.class);
				this.startActivity(intent);
				break;
		}
	}

	/**
	 * 显示清除缓存确认框
	 */
	private void showClearCacheDialog() {

		// The dialog is shown before its callbacks and colors are set; the left button gets a
		// no-op callback and only the right button clears.
		ConfirmTipDialogNewNoTitle dialog = ConfirmTipDialogNewNoTitle.newInstance("将清除使用过程的图片、文件等相关缓存。", "清除","取消");
		dialog.show(getSupportFragmentManager(), "");

		dialog.leftCallback = new ClickCallback() {
			@Override
			public void Onclick() {
			}
		};

		dialog.rightCallback = new ClickCallback() {
			@Override
			public void Onclick() {
				// Clearing runs first and the size is recomputed after, so the label shows what is
				// left after deletion.
				clearAllCaches();
				String size = CacheUtils.getCacheSizeText(SettingMainActivity.this);
				text_clearcache_size.setText(size);
			}
		};
		dialog.leftTextColor = Color.parseColor("#999999");
		dialog.rightTextColor = Color.parseColor("#1582f7");

	}

	/**
	 * 执行清除缓存操作
	 */
	private void clearAllCaches() {

		// Because the try blocks are nested, a failure in NetworkUtils.clearCache skips the file
		// and database deletion, while a failure deleting the app directory skips only delCache;
		// neither exception escapes, so the caller's label refresh still runs.
		try {
			NetworkUtils.clearCache();
			try {
				CacheUtils.deleteRecursively(new File(AppFileUtils
						.getIxlavikDir()));
				DataUtil.GetInstance().delCache(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示退出登录确认框
	 */
	private void showLogout() {
		// Only leftCallback is assigned here, and it performs the whole logout; no rightCallback
		// is set.
		ConfirmTipDialog dialog = ConfirmTipDialog.newInstance("提示", "是否退出当前帐号？", "取 消",
				getResources().getString(R.string.exit_ok));
		dialog.show(getSupportFragmentManager(), "");

		dialog.leftCallback = new ClickCallback() {
			@Override
			public void Onclick() {
				// Local logout, a logout record, the GzqInterface logout and token clearing all
				// run before any stored credential is touched.
				logOut();
				RecordManager.getInstance(SettingMainActivity.this).addLogin("logout", "退出");
				GzqInterface.gzqLogOut();
				NetEncryptUtil.clearToken2();

				RegisterPrefs.flagX = false;
				logUse("logout");
				// 退出登录，清空保存的登录信息
				SharedPreferences sp = sContext.getSharedPreferences("spName", 0);
				// The loginout flag is committed on its own, before the XMPP service stops and
				// before the credential edit below.
				sp.edit().putInt("loginout", 1).commit();
				IpApplication.getInstance().stopXmppService();
				SharedPreferences.Editor editor = sp.edit();
				// Credentials are overwritten with empty strings rather than removed, and commit
				// writes them synchronously before LoginActivity starts.
				editor.putString(AppConstants.sessionLoginKey, "");
				editor.putString("password", "");
				editor.putString(AppConstants.passwordKey, "");
				editor.putString(AppConstants.password3Key, "");
				editor.putString(AppConstants.password4Key, "");
				editor.commit();
				Intent intent = new Intent(sContext, LoginActivity.class);
				SettingMainActivity.this.startActivity(intent);
				IpApplication.getInstance().setUserId("");
				// "2" is not "0", so initRes hides the logout button when settings opens again.
				IpApplication.getInstance().setRealNameState("2");
				IpApplication.getInstance().setIsRoleAuth("");
				// Passing LoginActivity's instance lets killOtherActivities spare it; this
				// activity then finishes itself.
				IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
				((Activity) sContext).finish();
			}
		};
	}

	/**
	 * 发送退出登录日志给服务器
	 */
	private void sendExitLog() {
		// Sends request 2616 with an empty parameter map; the reply goes to the inherited
		// mHandler.
		RequestSender requestSender = new RequestSender(this, mHandler, this);
		Map<String, String> params = new HashMap<String, String>();
		requestSender.sendEncryptedRequest(2616, params);
	}
}
