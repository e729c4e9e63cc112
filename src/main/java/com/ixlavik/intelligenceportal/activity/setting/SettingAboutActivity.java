package com.ixlavik.intelligenceportal.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.newregister.ProtocolActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderGuideActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 关于页面
 *
 */
public class SettingAboutActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout btn_left;
	private TextView titleName;
	private TextView version_detail;
	private TextView about_version;
	private TextView copyright_chs;
	private RelativeLayout set_grade;
	private RelativeLayout about_welcome;
	private RelativeLayout function_introduce;
	private RelativeLayout guide_view;
	private RelativeLayout protocol_view;
	private ImageView update_arrow_right;
	private RelativeLayout update_manage;
	private RelativeLayout phone_rel;
	private TextView phone_num;

	private LinearLayout protocol_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_about);

		// Order matters: initView sets version_detail's text, which setListener then tests.
		initView();
		setListener();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(
				R.color.titlebar_bgcolor), true);

	}

	private void initView() {

		// The three branding cases are exclusive and isGaoChun is checked first, so if both
		// district flags were true the GaoChun logo would win.
		if (IpApplication.getInstance().isGaoChun()) {
			((ImageView) findViewById(R.id.about_icon))
					.setBackgroundResource(R.drawable.logo_gaochun);
		} else if (IpApplication.getInstance().isPuKou()) {
			((ImageView) findViewById(R.id.about_icon))
					.setBackgroundResource(R.drawable.logo_pukou);
		} else {
			((ImageView) findViewById(R.id.about_icon))
					.setBackgroundResource(R.drawable.logo);
		}

		set_grade = (RelativeLayout) findViewById(R.id.set_grade);
		about_welcome = (RelativeLayout) findViewById(R.id.about_welcome);
		function_introduce = (RelativeLayout) findViewById(R.id.function_introduce);
		update_manage = (RelativeLayout) findViewById(R.id.update_manage);
		guide_view = (RelativeLayout) findViewById(R.id.guide_view);
		protocol_view = (RelativeLayout) findViewById(R.id.protocol_view);
		protocol_layout = (LinearLayout) findViewById(R.id.protocol_layout);
		update_arrow_right = (ImageView) findViewById(R.id.update_arrow_right);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		phone_rel = (RelativeLayout) findViewById(R.id.phone_rel);
		phone_num = (TextView) findViewById(R.id.phone_num);
		titleName = (TextView) findViewById(R.id.text_title);

		about_version = (TextView) findViewById(R.id.about_version);
		version_detail = (TextView) findViewById(R.id.version_detail);
		copyright_chs = (TextView) findViewById(R.id.copyright_chs);
		if (IpApplication.getInstance().isGaoChun()) {
			copyright_chs.setText("高淳区智慧城市创建工作\n领导小组办公室");
		} else if (IpApplication.getInstance().isPuKou()) {
			copyright_chs.setText("南京市浦口区信息中心");
		} else {
			copyright_chs.setText("南京市国民经济和社会信息化\n工作领导小组办公室");
		}
		titleName.setText(R.string.setting_about_title);
		PackageManager manager;
		PackageInfo info;
		// Any failure reading the package info is only printed, leaving about_version with
		// whatever text the layout gives it.
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			String version = info.versionName;
			// For example, versionName 3.2.1 is shown as "V 3.2.1".
			about_version.setText("V " + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Compares the static installed code with the server code held in IpApplication, which
		// onPostHandle overwrites. For example, 30 < 31 shows the needs-update text in the
		// highlight color, while an equal or higher installed code shows the up-to-date text.
		if (IpApplication.versionCode < IpApplication.serverVersionCode) {
			version_detail.setTextColor(getResources().getColor(
					R.color.mecolor));
			version_detail.setText("版本需要更新");
		} else {
			version_detail.setText("已是最新版本");
		}
		initProtocolLayout();
	}

	/**
	 * 检查隐私政策是否可用
	 */
	private void initProtocolLayout() {

		// Any exception stops row building and is only printed, and rows added before the failure
		// stay. This covers a missing preference, text that is not JSON, or an absent links array.
		try {

			String info = PreferenceStore.getInstance(this).getString(
					"privacyAgreement");

			JSONObject result = new JSONObject(info);
			String enabled = result.optString("enabled");
			JSONArray urlArray = result.optJSONArray("links");

			LayoutInflater inflater = LayoutInflater.from(this);

			// Only an enabled value rendering as "true" switches to the per-link list, and
			// optString also turns a JSON boolean true into "true". Any other or absent value
			// keeps the single built-in protocol row.
			if ("true".equals(enabled)) {

				protocol_view.setVisibility(View.GONE);
				protocol_layout.setVisibility(View.VISIBLE);

				for (int i = 0; i < urlArray.length(); i++) {

					JSONObject urlObject = urlArray.optJSONObject(i);
					String title = urlObject.optString("title");
					final String url = urlObject.optString("url");
					final String placeholder = urlObject.optString("placeholder");

					// The row is inflated without a parent, so the params given to addView set
					// each row to full width and wrap-content height.
					View view = inflater.inflate(
							R.layout.setting_protocol_item, null);

					protocol_layout.addView(view, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					TextView tvName = (TextView) view
							.findViewById(R.id.protocol_item_name);
					RelativeLayout itemView = (RelativeLayout) view
							.findViewById(R.id.protocol_item_layout);

					// Strips the book-title brackets, so a title of "《Terms》" is shown and passed
					// on as "Terms".
					final String titleModule = title.replaceAll("《", "").replaceAll("》", "");

					tvName.setText(titleModule);

					// titleModule, url and placeholder are final locals, so each row's listener
					// keeps its own link values.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							ProtocolUtils.openH5Module(SettingAboutActivity.this, titleModule, url, placeholder);
						}
					});

				}

			} else {
				protocol_view.setVisibility(View.VISIBLE);
				protocol_layout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setListener() {
		set_grade.setOnClickListener(this);
		about_welcome.setOnClickListener(this);
		function_introduce.setOnClickListener(this);
		guide_view.setOnClickListener(this);
		protocol_view.setOnClickListener(this);
		// Relies on the exact text set in initView. When it is the up-to-date text, update_manage
		// gets no listener and its arrow is hidden, so tapping that row does nothing.
		if ("已是最新版本".equals(version_detail.getText().toString())) {
			update_arrow_right.setVisibility(View.INVISIBLE);
		} else {
			update_manage.setOnClickListener(this);
			update_arrow_right.setVisibility(View.VISIBLE);
		}
		phone_rel.setOnClickListener(this);
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		// Tracker records the click before the fast-click filter, so filtered clicks are still
		// tracked.
		if (ClickFilter.isFastClick()) {
			return;
		}
		Intent intent;
		switch (view.getId()) {
			case R.id.update_manage:
				checkUpdateAppByAllQueryConfig();
				break;
			// function_introduce, about_welcome and set_grade are matched here but do nothing.
			case R.id.function_introduce:
				break;
			case R.id.about_welcome:
				break;
			case R.id.guide_view:
				// An about_url entry with a non-empty value opens that page in the web module. A
				// missing entry or an empty value both replay the guide with isagain set to "1".
				if (IpApplication.configMap.containsKey("about_url")) {
					if (!"".equals(IpApplication.configMap.get("about_url")
							.getValue())) {
						String url = IpApplication.configMap.get("about_url")
								.getValue();
						intent = new Intent(SettingAboutActivity.this,
								MoudleWebActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "介绍页面");
						intent.putExtra("key", "");
						startActivity(intent);
					} else {
						intent = new Intent(SettingAboutActivity.this,
								LeaderGuideActivity.class);
						intent.putExtra("isagain", "1");
						startActivity(intent);
					}
				} else {
					intent = new Intent(SettingAboutActivity.this,
							LeaderGuideActivity.class);
					intent.putExtra("isagain", "1");
					startActivity(intent);
				}
				break;
			case R.id.protocol_view:

				Intent intent2 = new Intent(SettingAboutActivity.this, ProtocolActivity.class);
				startActivity(intent2);
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.set_grade:
				break;
			case R.id.phone_rel:

				// Dials whatever number the phone_num view currently displays.
				String phoneNum = phone_num.getText().toString();

				callPhone(phoneNum);

				break;
		}
	}

	@Override
	public void onPostHandle(int commandType, Object resultObject, boolean ok, int errorCode) {
		super.onPostHandle(commandType, resultObject, ok, errorCode);
		if (ok) {
			// Command 544 carries the version reply. curVersion overwrites the static server code,
			// so a later build of this screen uses it too.
			if (commandType == 544) {
				JSONObject result = (JSONObject) resultObject;
				String url = result.optString("downloadpath");

				double serverVersionCode = result.optDouble("curVersion");
				IpApplication.serverVersionCode = serverVersionCode;

				String remark = result.optString("remark");

				String versionName = result.optString("versionName");
				String upgradeFlag = result.optString("upgradeFlag");
				// For example, with installed code 30, a server code of 31 opens the update dialog
				// with the download path, remark, upgrade flag and version name. A server code of
				// 30 or lower only shows the up-to-date toast.
				if (IpApplication.versionCode < serverVersionCode) {
					Intent intent = new Intent(SettingAboutActivity.this,
							UpdDialogActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("remark", remark);
					intent.putExtra("url", url);
					intent.putExtra("upgradeFlag", upgradeFlag);
					intent.putExtra("versionName", versionName);
					startActivity(intent);
				} else {
					Toast.makeText(SettingAboutActivity.this, "你当前是最新版本，无需更新",
							Toast.LENGTH_SHORT).show();
				}

			}
		} else {
			// On failure only command 544 gets a toast here; everything else is left to the base
			// class call above.
			if (commandType == 544) {
				Toast.makeText(SettingAboutActivity.this, "请求最新的版本信息失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 拨打电话
	 */
	private void callPhone(final String phoneNum) {

		// Nothing is dialed when the dialog is shown; dialing starts only from the leftCallback
		// assigned just below.
		ConfirmTipDialog dialog = ConfirmTipDialog.newInstance("提示",
				getResources().getString(R.string.sure_phone), "取 消",
				getResources().getString(R.string.exit_ok));
		dialog.show(getSupportFragmentManager(), "");
		dialog.leftCallback = new ClickCallback() {

			@Override
			public void Onclick() {
				// A null or empty number ends with a toast and no permission request.
				if (phoneNum == null || "".equals(phoneNum)) {
					Toast.makeText(SettingAboutActivity.this, "无法获得电话号码", Toast.LENGTH_LONG)
							.show();
				} else {
					AndPermission.with(SettingAboutActivity.this)
							.permission(Manifest.permission.CALL_PHONE)
							.rationale(new Rationale() {
								@Override
								public void showRationale(Context context,
														  List<String> permissions, RequestExecutor executor) {
									// The rationale step resumes the request at once, without
									// showing any explanation.
									executor.execute();
								}

							}).onGranted(new Action() {
						@Override
						public void onAction(List<String> data) {
							try {
								// flagB is set before the call intent is started and reset to
								// false if starting it throws, for example when no app handles
								// ACTION_CALL.
								RegisterPrefs.flagB = true;
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phoneNum));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								RegisterPrefs.flagB = false;
								Toast.makeText(SettingAboutActivity.this, "无法拨打电话", Toast.LENGTH_SHORT).show();
							}
						}
					}).onDenied(new Action() {
						@Override
						public void onAction(List<String> data) {
							// 用户拒绝授权。
							AndPermission.hasAlwaysDeniedPermission(SettingAboutActivity.this, data);
							// On denial the denied permission list is handed to PermissionHelper
							// for display.
							PermissionHelper.showDeniedPermissions(SettingAboutActivity.this, data);
						}
					}).start();
				}
			}
		};
	}

}
