/*
 * Lets a family member bind a gas account: it loads the company list, lets the user pick a
 * company, checks the entered account and password, sends the bind request and, once the server
 * confirms, reloads the family's accounts and moves on. On start a company-list request (2938)
 * runs, and its reply preselects the first company unless one is already chosen; the picker screen
 * can replace that choice through onActivityResult. A successful bind (65) stores the returned id,
 * account and password through PortalInfoUtils, then requests the account list (156). That reply
 * opens either the detail screen or the list screen and finishes this one. The isPasswordChanged
 * flag, read from the intent, locks the account field to the stored access token and decides where
 * the list reply leads.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.gas;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.fee.FeeChooseCompanyActivity;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyItem;
import com.ixlavik.intelligenceportal.model.family.fee.CompanyList;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItem;
import com.ixlavik.intelligenceportal.model.family.fee.gas.GasItemList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewGasBindActivity extends BaseActivity implements View.OnClickListener {
	private EditText edtAccount, edtPassword;
	private TextView textTitle, textCompany, textCompanyName;
	private RelativeLayout butBack, butRight, layoutBindcompany;
	private Button butBind;
	private RequestSender http;
	private String familyId;
	/**
	 * Set from the "ispasswordchanged" extra. When true, the account field is locked to the stored
	 * access token and setDataList opens the matching account's detail screen instead of the list.
	 */
	private boolean isPasswordChanged;
	/**
	 * Null until the company-list reply or the picker sets it, and sendBindGasRequest refuses to
	 * send while it is null. Its conf key, name and code become orgCode, orgName and agentCode.
	 */
	private CompanyItem choosedCompany;
	/**
	 * For the company whose conf key is "00002" this field replaces the password field, and its
	 * text is sent as bandingPassword.
	 */
	private EditText bind_username;
	/**
	 * Request code for the company picker, checked in onActivityResult.
	 */
	public static final int CHOOSE_COMPANY = 1234;
	/**
	 * Toggled by setChoosedCompany so that exactly one of the two rows is visible.
	 */
	private LinearLayout linearPas, linearUserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_bind);
		butBack = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		butRight = (RelativeLayout) findViewById(R.id.btn_right);
		textCompanyName = (TextView) findViewById(R.id.bind_companytext);
		linearPas = (LinearLayout) findViewById(R.id.linearPas);
		linearUserName = (LinearLayout) findViewById(R.id.linearUserName);
		bind_username = (EditText) findViewById(R.id.bind_username);
		butRight.setVisibility(View.GONE);
		textTitle.setText("添加帐号");
		butBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});
		textCompany = (TextView) findViewById(R.id.bind_companytext);
		edtAccount = (EditText) findViewById(R.id.bind_userno);
		edtPassword = (EditText) findViewById(R.id.bind_password);
		layoutBindcompany = (RelativeLayout) findViewById(R.id.bind_companylayout);
		butBind = (Button) findViewById(R.id.bind_bind);
		butBind.setOnClickListener(this);
		familyId = getIntent().getStringExtra("familyid");
		textCompany.setText("南京港华燃气有限公司");
		// Requests go out through this sender, and the reqcodes 65, 156 and 2938 it sends are the
		// ones onPostHandle dispatches on.
		http = new RequestSender(this, mHandler, this);
		isPasswordChanged = getIntent().getBooleanExtra("ispasswordchanged",
				false);
		// When rebinding after a password change the account cannot be edited and is filled from
		// the stored access token, the same slot that setData writes the bound account into.
		if (isPasswordChanged) {
			edtAccount.setEnabled(false);
			edtAccount.setText(PortalInfoUtils.getAccessToken());
		}
		layoutBindcompany.setOnClickListener(this);
		// Without a network the company list is never requested, and the tip dialog's only button
		// finishes the activity.
		if (NetworkUtils.isNetworkAvailable(this)) {
			sendCompayListRequest();
		} else {
			makeDialogTips(getResources().getString(R.string.bind_hasnonettip));
		}
		updateStatusBar(findViewById(R.id.layout),
				getResources().getColor(R.color.titlebar_bgcolor), true);


	}

	/**
	 * 提示框
	 */
	private void makeDialogTips(String tips) {
		// Full-screen translucent dialog that neither back nor an outside touch can dismiss. Its
		// only button closes both the dialog and the activity, and it is shown for the no-network
		// and company-list failure cases.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(
				R.layout.union_tip_window, null);
		view.setBackgroundColor(0xB0000000);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		TextView textTemp = (TextView) view.findViewById(R.id.textTips);
		RelativeLayout reOk = (RelativeLayout) view.findViewById(R.id.relateOk);
		textTemp.setText(tips);
		reOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 发请求
	 */
	private void sendBindGasRequest() {
		if (choosedCompany == null) {
			ToastUtil2
					.showCenteredToast(this, "请先选择公司", Toast.LENGTH_SHORT);
			return;
		}
		String account = edtAccount.getText().toString();
		// For conf key "00002" the value sent as password comes from the bind_username field
		// instead of the password field, matching the row that setChoosedCompany shows.
		String password = "00002".equals(choosedCompany
				.getConfKey()) ? bind_username.getText().toString()
				: edtPassword.getText().toString();
		if (account.equals("")) {
			ToastUtil2.showCenteredToast(this, "请输入用户号", Toast.LENGTH_SHORT);
			return;
		}
		// The empty account is checked first. After that the empty-value checks differ only in
		// their prompt: a password prompt for most companies and a name prompt for "00002".
		if (!"00002".equals(choosedCompany.getConfKey())
				&& password.equals("")) {
			ToastUtil2.showCenteredToast(this, "请输入密码", Toast.LENGTH_SHORT);
			return;
		}
		if ("00002".equals(choosedCompany.getConfKey())
				&& password.equals("")) {
			ToastUtil2.showCenteredToast(this, "请输入户主姓名", Toast.LENGTH_SHORT);
			return;
		}

		// bandingType is fixed at "3" and bandingAccountName is sent empty. The + "" on the
		// company getters turns a null value into the text "null" rather than putting null in the
		// map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("familyId", familyId);
		map.put("bandingAccountName", "");
		map.put("bandingType", "3");
		map.put("bandingAccount", account);
		map.put("bandingPassword", password);
		map.put("orgCode", choosedCompany.getConfKey() + "");
		map.put("orgName", choosedCompany.getConfName() + "");
		map.put("agentCode", choosedCompany.getConfCode() + "");
		http.sendEncryptedRequest(65, map);
		// The progress popup is dismissed by onPostHandle when the reply arrives.
		if (mPopupDialog != null && !mPopupDialog.isShowing())
			mPopupDialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick is applied; a cancelled picker leaves the current company and its
		// visible rows as they were.
		if (resultCode == RESULT_OK && requestCode == CHOOSE_COMPANY) {
			setChoosedCompany((CompanyItem) data
					.getSerializableExtra("company"));
		}
	}

	/**
	 * company must be non-null, since its name and key are read directly. Conf key "00002" shows
	 * the user-name row and hides the password row; any other key does the reverse.
	 */
	private void setChoosedCompany(CompanyItem company) {
		this.choosedCompany = company;
		textCompanyName.setText(choosedCompany.getConfName());
		if ("00002".equals(company.getConfKey())) {
			linearUserName.setVisibility(View.VISIBLE);
			linearPas.setVisibility(View.GONE);
		} else {
			linearUserName.setVisibility(View.GONE);
			linearPas.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		Intent in;
		switch (v.getId()) {
		case R.id.bind_bind:
			sendBindGasRequest();
			break;
		// The picker receives the current choice, which may be null, and type 3. Its pick comes
		// back as the "company" extra under CHOOSE_COMPANY.
		case R.id.bind_companylayout:
			in = new Intent(this, FeeChooseCompanyActivity.class);
			in.putExtra("company", choosedCompany);
			in.putExtra("type", 3);
			startActivityForResult(in, CHOOSE_COMPANY);
			break;
		}
	}

	private void sendGasRequest() {// 码表账户

		// Asks for the family's bound accounts after a successful bind; the reply goes to
		// setDataList.
		Map<String, String> map = new HashMap<String, String>();
		map.put("familyId", familyId);
		http.sendEncryptedRequest(156, map);
	}

	/**
	 * 请求公司，类别信息
	 */
	private void sendCompayListRequest() {
		// Requests the company list of type "RQ". The reply is handled by setDataDictionaryConfig,
		// and a failure shows the closing tip dialog.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "RQ");
		http.sendEncryptedRequest(2938, map);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * Four-argument reply handler. It dismisses the progress popup, routes successes by request
	 * code, and reports failures of the bind with a toast and of the company list with the closing
	 * dialog; a failed 156 is not reported.
	 */
	@Override
	public void onPostHandle(int reqcode, Object ob, boolean success,
			int totalpage) {

		super.onPostHandle(reqcode, ob, success, totalpage);
		if (mPopupDialog != null && mPopupDialog.isShowing())
			mPopupDialog.dismiss();
		if (success) {
			switch (reqcode) {
			case 65:
				setData(ob);
				break;
			case 156:
				setDataList(ob);
				break;
			case 2938:
				setDataDictionaryConfig(ob);

				break;
			}
		} else {
			switch (reqcode) {
			case 65:
				Toast.makeText(this, "用户帐号或密码有误", Toast.LENGTH_SHORT).show();
				break;
			case 2938:// 专业信息失败
				makeDialogTips(getResources().getString(
						R.string.bind_companylisterrortip));

				break;
			}
		}
	}

	/**
	 * Preselects the first listed company only when nothing is chosen yet, so a pick made before
	 * the reply arrives is kept.
	 */
	private void setDataDictionaryConfig(Object ob) {
		CompanyList dataDictionaryInfoBean = (CompanyList) ob;
		List<CompanyItem> dataList = dataDictionaryInfoBean.getConfigEntityList();
		if (this.choosedCompany == null) {
			this.setChoosedCompany(dataList.get(0));
		}
	}

	/**
	 * 提示框
	 */
	private void makeDialog() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.nfc_unuserful,
				null);
		TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
		TextView textTemp = (TextView) view.findViewById(R.id.dialog_message);
		textTitle.setText("查询失败");
		textTemp.setText("帐号或密码错误，请重新输入。");
		textTemp.setTextColor(getResources().getColor(
				R.color.family_darkgray));
		dialog.setContentView(view);
		Button ok = (Button) view.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * After a password change, the re-bound account (or the first one, if it is not found) is
	 * stored as current and its detail screen opens.
	 * Otherwise the family's account list opens. Both paths finish this screen.
	 */
	private void setDataList(Object ob) {
		if (isPasswordChanged) {
			GasItemList infoList = (GasItemList) ob;
			List<GasItem> list = infoList.getGasList();
			int i = 0;
			for (; i < list.size(); i++) {
				if (list.get(i).getBandingAccount()
						.equals(PortalInfoUtils.getAccessToken())) {
					break;
				}
			}
			// If no account matches, the loop ends with i equal to the size, e.g. 3 for three
			// items, and item 0 is taken instead.
			GasItem item = list.get(i < list.size() ? i : 0);
			Intent intent = new Intent(this, NewGasActivity.class);
			intent.putExtra("gasitem", item);
			// These slots are what the history screen later reads as userName and password for its
			// requests.
			PortalInfoUtils.setUserName(item.getId());
			PortalInfoUtils.setAccessToken(item.getBandingAccount());
			PortalInfoUtils.setUserPhone(item.getBandingPassword());
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, NewGasListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("familyid", familyId);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Stores the bound id, account and password from the JSON reply in the same PortalInfoUtils
	 * slots that setDataList uses; optString yields empty text for a missing key. It then requests
	 * the account list, whose reply moves on to the next screen.
	 */
	private void setData(Object data) {
		PortalInfoUtils
				.setUserName(((JSONObject) data).optString("id"));
		PortalInfoUtils
				.setAccessToken(((JSONObject) data).optString("bandingAccount"));
		PortalInfoUtils.setUserPhone(((JSONObject) data)
				.optString("bandingPassword"));
		sendGasRequest();
		Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the shared PortalInfoUtils enabled flag back to true whenever this screen is
		// destroyed.
		PortalInfoUtils.setEnabled(true);
	}

	/**
	 * Variant of the reply handler that carries a server message. A successful bind shows the
	 * success toast and stores the result through setData. A failed bind shows the server message,
	 * or the generic failure text when the message is null or empty, and other codes are ignored
	 * here.
	 */
	@Override
	public void onPostHandle(int reqcode, Object ob, boolean success,
			int totalpage, String message) {
		super.onPostHandle(reqcode, ob, success, totalpage);
		if (mPopupDialog != null && mPopupDialog.isShowing())
			mPopupDialog.dismiss();
		if (success) {
			if (reqcode == 65) {
				Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
				setData(ob);
			}
			return;
		}
		if (reqcode == 65) {
			if (message != null && !"".equals(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
		}
	}

}
