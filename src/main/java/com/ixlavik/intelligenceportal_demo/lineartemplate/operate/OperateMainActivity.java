/*
 * Shows an editable home template, keeps its cached copy in step with the server, and lets the
 * user reset the template or open one of its items for editing. onCreate first renders the
 * template and module list stored in PreferenceStore, then sends requests whose replies
 * onPostHandle sorts by request type. The home-template reply goes to setDataHomeTemplate, which
 * rewrites the cached homeversion, homeversionuser, hometemplate and homemodule keys when the
 * versions differ, then renders through parseTemplate. parseTemplate hands messageHandler to the
 * renderer; a message with what 1 opens OperateGroupActivity, and an OK result from that screen
 * triggers a fresh home-template request.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.operate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialogNew;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：运营管理
 */
public class OperateMainActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout cancelLayout;
	private RelativeLayout resetLayout;
	private RelativeLayout contentLayout;
	private ImageView resetBottomImage;
	/**
	 * Built in onCreate; onPostHandle handles the replies to its requests by request type.
	 */
	private RequestSender networkRequester;
	/**
	 * Reused across every parseTemplate call; parseTemplate sets its editMode and readOnly flags
	 * again each time.
	 */
	private LinearTemplateParser templateLoader;
	/**
	 * Replaced on each render; its menuItems are the items scanned for withdrawn entries.
	 */
	private LinearTemplateHelper templateRenderer;
	private LinearLayout testLayout;

	/**
	 * Request code for OperateGroupActivity; onActivityResult reacts only to this code together
	 * with RESULT_OK.
	 */
	public static final int REQUEST_EDITTEMPLTE = 1234;
	public static final String TEMPLTE = "template";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_main);
		resetLayout = (RelativeLayout) findViewById(R.id.operate_reset);
		resetBottomImage = (ImageView) findViewById(R.id.operate_reset_bottom);
		cancelLayout = (RelativeLayout) findViewById(R.id.operate_cancel);
		contentLayout = (RelativeLayout) findViewById(R.id.operate_content);
		testLayout = (LinearLayout) findViewById(cn.velnonia.workgroup.R.id.test);
		resetLayout.setOnClickListener(this);
		resetBottomImage.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);

		templateLoader = new LinearTemplateParser();
		networkRequester = new RequestSender(this, mHandler);
		Map<String, Object> requestParams = new HashMap<>();
		// Sent with no parameters; on success onPostHandle stores the reply's layoutList,
		// templateList and version under the operate_* keys.
		networkRequester.sendRequest(2313, requestParams);

		// Renders the template cached by an earlier setDataHomeTemplate before any server reply
		// arrives.
		String homestring = PreferenceStore.getInstance(IpApplication.getInstance()).getString(
				"hometemplate");
		String homejson = PreferenceStore.getInstance(IpApplication.getInstance()).getString(
				"homemodule");
		try {
			// If the cached module list does not parse as a JSON array, this render is skipped,
			// but requestHomeTemplate below still fetches the template.
			parseTemplate(homestring, new JSONArray(homejson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestHomeTemplate();
		updateStatusBar(findViewById(R.id.layout), Color.parseColor("#f85039"), false);
	}

	@Override
	public void onClick(View v) {
        // Reports the click to the app-log tracker before the click is handled.
        Tracker.onClick(v);
				int id = v.getId();
				// Both reset views open the same confirmation dialog.
				if (id == R.id.operate_reset || id == R.id.operate_reset_bottom) {
					ConfirmTipDialogNew ctDialog = ConfirmTipDialogNew
							.newInstance("温馨提示", "你确定重置模板为初始样式吗？\n一旦重置，无法恢复。", "确认", "取消");
					ctDialog.show(getSupportFragmentManager(), "");
					// The cancel button takes no action of its own.
					ctDialog.leftCallback = new ClickCallback() {
						@Override
						public void Onclick() {
						}
					};
					// On confirm, request 2328 is sent; its success case in onPostHandle clears
					// the stored versions and asks for the home template again.
					ctDialog.rightCallback = new ClickCallback() {
						@Override
						public void Onclick() {
							Map<String, Object> requestParams = new HashMap<>();
							networkRequester.sendRequest(2328,
									requestParams, false);
							// The progress dialog stays up until onPostHandle dismisses it on any
							// reply, success or failure.
							if (mPopupDialog != null && !mPopupDialog.isShowing()) {
								mPopupDialog.show();
							}
						}
					};
					ctDialog.leftTextColor = Color.parseColor("#676767");
					ctDialog.rightTextColor = Color.parseColor("#f78b26");
				} else if (id == R.id.operate_cancel) {
					finish();
				}

	}

	/**
	 * Sends the cached template and user versions; setDataHomeTemplate later compares the reply's
	 * versions against these same stored keys.
	 */
	private void requestHomeTemplate() {
		Map<String, Object> params = new HashMap<>();

		String homestring = PreferenceStore.getInstance(IpApplication.getInstance()).getString(
				"homeversion");
		String homeversionuser = PreferenceStore.getInstance(IpApplication.getInstance()).getString(
				"homeversionuser");
		params.put("templateVer", homestring);
		params.put("templateUserVer", homeversionuser);

		networkRequester.sendRequest(2987, params,
				false);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

	}

	@Override
	public void onPostHandle(int requestType, Object obj, boolean isSuccess, int errorCode,
							 String info) {
		super.onPostHandle(requestType, obj, isSuccess, errorCode, info);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		// Failures are only reported as a toast, and only when the info text is non-empty.
		if (isSuccess) {
			switch (requestType) {
				case 2313:
					JSONObject application = (JSONObject) obj;
					// The JSON key decides the store key: layoutList is saved as
					// operate_layoutlist and templateList as operate_templatelist.
					JSONArray templateList = application.optJSONArray("layoutList");
					JSONArray moduleList = application.optJSONArray("templateList");
					String version = application.optString("version");

					PreferenceStore.getInstance(IpApplication.getInstance())
							.setString("operate_layoutlist", templateList.toString());
					PreferenceStore.getInstance(IpApplication.getInstance())
							.setString("operate_templatelist", moduleList.toString());
					PreferenceStore.getInstance(IpApplication.getInstance()).setString(
							"operate_version", version);
					break;
				case 2328:
					// With both versions cleared, the next request carries empty versions and
					// setDataHomeTemplate's version check is sure to rewrite the cache.
					PreferenceStore.getInstance(IpApplication.getInstance())
							.putString("homeversion", "");
					PreferenceStore.getInstance(IpApplication.getInstance()).putString(
							"homeversionuser", "");
					requestHomeTemplate();
					break;
				case 2987:
					setDataHomeTemplate(obj);
					break;
				default:
					break;
			}
		} else {
			if (info != null && !info.equals(""))
				Toast.makeText(OperateMainActivity.this, info, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_EDITTEMPLTE) {

			requestHomeTemplate();
			// Marks the city template as changed so other screens can see that it was edited.
			IpApplication.getInstance().setCityTemplateChanged(true);
		}
	}

	/**
	 * 首页模板新接口信息
	 *
	 * @param data
	 */
	public void setDataHomeTemplate(Object data) {
		// Set on every reply, including one that falls back to the cached template.
		IpApplication.getInstance().setCityTemplateChanged(true);
		JSONObject obj = (JSONObject) data;
		// The reply is used only if both templateData and moduleList are present and non-blank;
		// otherwise the cached copy is rendered.
		if (obj.has("templateData") && !obj.optString("templateData").trim().equals("")
				&& obj.has("moduleList") && !obj.optString("moduleList").trim().equals("")) {

			String templatestring = obj.optString("templateData");
			String version = obj.optString("version");
			String userversion = obj.optString("userversion");
			JSONArray modulejson = obj.optJSONArray("moduleList");
			String homestring = PreferenceStore.getInstance(IpApplication.getInstance())
					.getString("homeversion");
			String homeuser = PreferenceStore.getInstance(IpApplication.getInstance())
					.getString("homeversionuser");
			// Example: stored homeversion "3", reply version "3", reply userversion "7", stored
			// homeversionuser "5" gives a user-version mismatch, so all four keys are overwritten.
			if (homestring.equals("") || !homestring.equals(version) || userversion.equals("")
					|| !userversion.equals(homeuser)) {
				PreferenceStore.getInstance(IpApplication.getInstance()).putString("homeversion",
						version);
				PreferenceStore.getInstance(IpApplication.getInstance()).putString(
						"homeversionuser", userversion);
				PreferenceStore.getInstance(IpApplication.getInstance()).putString("hometemplate",
						templatestring);
				PreferenceStore.getInstance(IpApplication.getInstance()).putString("homemodule",
						modulejson.toString());
			}
				// The reply is rendered even when the versions match and the cache is left as it
				// is.
				parseTemplate(templatestring, modulejson);
		} else {
			String homestring = PreferenceStore.getInstance(IpApplication.getInstance()).getString(
					"hometemplate");
			String homejson = PreferenceStore.getInstance(IpApplication.getInstance()).getString(
					"homemodule");
			try {
				parseTemplate(homestring, new JSONArray(homejson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders the template, stores the withdrawn items, and applies homeinfodata. A homeinfodata
	 * value that is not a JSON object is applied as an empty object. Any other exception from
	 * these steps lands in the catch below.
	 */
	public void parseTemplate(String templatestring, JSONArray modulejson) {
		try {
			// Both flags are set to false before each render, whatever an earlier caller left in
			// them.
			templateLoader.editMode = false;
			templateLoader.readOnly = false;
			templateRenderer = templateLoader.parseTemplate(this, testLayout, templatestring);
			List<LinearItem> items = templateRenderer.menuItems;
			JSONArray json = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				LinearItem item = items.get(i);
				// Comparing from the constant side means a null withdrawn value simply skips the
				// item.
				if ("1".equals(item.getWithdrawn())) {
					json.put(LinearItem.toJson(item));
				}
			}
			// Replaced on every render; when no item is withdrawn an empty JSON array is stored.
			PreferenceStore.getInstance(IpApplication.getInstance()).setString(
					"homemodulewithdrawn", json.toString() + "");
			// Messages the renderer posts are handled by messageHandler, which opens the item
			// editor.
			templateRenderer.handler = messageHandler;
			String homeinfo = PreferenceStore.getInstance(IpApplication.getInstance())
					.getStoredString("homeinfodata");
			JSONObject objdate;
			// A missing or malformed homeinfodata string is replaced by an empty object, so
			// setData always receives an object.
			try {
				objdate = new JSONObject(homeinfo);
			} catch (JSONException e) {
				objdate = new JSONObject();
			}
			templateRenderer.setData(objdate);
		} catch (Exception e) {
			// Invalid cached template: clear it so it is fetched again
			PreferenceStore.getInstance(IpApplication.getInstance()).putString("homeversion", "");
			PreferenceStore.getInstance(IpApplication.getInstance()).putString("hometemplate", "");
			PreferenceStore.getInstance(IpApplication.getInstance()).putString("homemodule", "");
			PreferenceStore.getInstance(IpApplication.getInstance()).putString("homeversionuser",
					"");
			e.printStackTrace();
		}
	}

	/**
	 * Handles only what 1, which carries the chosen LinearItem in obj; every message is still
	 * passed on to super.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					LinearItem item = (LinearItem) msg.obj;
					Intent intent = new Intent(OperateMainActivity.this,
							OperateGroupActivity.class);
					intent.putExtra("templatetype", item.getTemplateType());
					intent.putExtra("id", item.getId());
					intent.putExtra("title", item.getTitle());
					intent.putExtra("titlecolor", item.titleColor);
					// The module ids are the keys the item's page joins for its title.
					intent.putExtra("moudleids",
							item.getPage().getJoinedKeys(item.getTitle()));
					// The result arrives in onActivityResult under REQUEST_EDITTEMPLTE and leads
					// to a new home-template request.
					startActivityForResult(intent, REQUEST_EDITTEMPLTE);
					break;
			}
			super.handleMessage(msg);
		}
	};

}
