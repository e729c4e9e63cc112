/*
 * Form that binds a water-fee account to a family, either adding a new account or editing an
 * existing one. onCreate reads the familyid, water_oper and optional account extras and sets the
 * title and button text to match. When the device is online it requests the company list; when
 * offline it shows a blocking tip dialog that closes the page. The chosen company is held in
 * choosedCompany, which is set either from the first entry of the list response or from the result
 * of FeeChooseCompanyActivity. Submitting checks the inputs and sends the bind request; on success
 * the account list is requested, and its response opens NewWaterListActivity and finishes this
 * page. Each request shows the shared progress popup mPopupDialog, and both onPostHandle overloads
 * dismiss it.
 */
package com.ixlavik.intelligenceportal.activity.family.fee.water;

import android.app.Activity;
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
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 水费家庭添加帐户页面
 * 
 */
public class NewWaterBindActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult uses to recognise the company picker's result.
	 */
	final public static int CHOOSE_COMPANY = 1234;
	private String familyId;
	/** 点击的按钮是 添加帐户还是 修改帐户*/
	private String operflag;
	// 控件区
	private RelativeLayout btnLeft;
	private TextView textTitle;
	private EditText edtAccount;
	private EditText edtUserName;
	private TextView textCompanyName;
	private RelativeLayout layoutWaterCompany;
	private LinearLayout layoutUserName;
	private Button butSubmit;
	/**
	 * Sender bound to this activity and mHandler; its responses come back through the onPostHandle
	 * overloads.
	 */
	RequestSender http;
	private CompanyItem choosedCompany;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_bind);
		familyId = getIntent().getStringExtra("familyid");
		operflag = getIntent().getStringExtra("water_oper");
		edtUserName = (EditText) this.findViewById(R.id.water_username);
		edtAccount = (EditText) this.findViewById(R.id.water_account);
		textCompanyName = (TextView) this.findViewById(R.id.water_company);
		layoutUserName = (LinearLayout) this
				.findViewById(R.id.water_usernamelayout);
		layoutWaterCompany = (RelativeLayout) this
				.findViewById(R.id.water_company_layout);
		// 填充账户号码
		String account = getIntent().getStringExtra("account");
		// The field is pre-filled only when the Intent carries an account; otherwise it stays
		// empty.
		if (account != null)
			edtAccount.setText(account);
		
		butSubmit = (Button) this.findViewById(R.id.water_submit);
		textTitle = (TextView) this.findViewById(R.id.text_title);
		// Any other water_oper value, including a missing one, is treated as adding an account.
		if ("water_edit".equals(operflag)) {
			textTitle.setText("修改帐号");
			butSubmit.setText("确认修改");
		} else {
			textTitle.setText("添加帐号");
			butSubmit.setText("确认添加");
		}
		btnLeft = (RelativeLayout) this.findViewById(R.id.btn_left);

		http = new RequestSender(this, mHandler, this);
		butSubmit.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		layoutWaterCompany.setOnClickListener(this);
		
		if (NetworkUtils.isNetworkConnected(this)) {
			sendCompayListRequest();
		} else {
			makeDialogTips(getResources().getString(R.string.bind_hasnonettip));
		}
		updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor),true);
		
	}
	
	
	/**
	 * The dialog cannot be cancelled by the back key or by touching outside it, so its OK button
	 * is the only way out. That button also finishes the activity, which is why this is used only
	 * when the page cannot continue.
	 */
	private void makeDialogTips(String tipMessage) {
		final Dialog dialogShow = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialogShow.setCanceledOnTouchOutside(false);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.union_tip_window,
				null);
		textEntryView.setBackgroundColor(0xb0000000);
		dialogShow.setContentView(textEntryView);
		dialogShow.setCancelable(false);
		TextView tiptext = (TextView) textEntryView.findViewById(R.id.textTips);
		RelativeLayout btnOk = (RelativeLayout) textEntryView
				.findViewById(R.id.relateOk);
		
		
		tiptext.setText(tipMessage);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialogShow.dismiss();
				NewWaterBindActivity.this.finish();
			}
		});
		dialogShow.show();
	}

	// 获取公司列表的通用代码,不需要输入参数这里
	private void sendCompayListRequest() {
		Map<String , Object> formData = new HashMap<String , Object>();
		formData.put("type", "SF");
		// Answered in onPostHandle as request type 2938: success fills the default company, failure shows
		// a tip dialog that closes the page.
		http.sendEncryptedRequest(2938, formData);
		// The popup is shown only if it exists and is not already showing, so repeated requests do
		// not stack it.
		if (mPopupDialog != null && !mPopupDialog.isShowing())
			mPopupDialog.show();
	}

	// 绑定截面
	private void sendBindRequest(String account, String userName) {
		Map<String , Object> formData = new HashMap<String , Object>();
		formData.put("familyId", familyId);
		formData.put("bandingType", 1);//供水公用代码1
		formData.put("bandingAccount", account);
		formData.put("bandingAccountName", userName);
		formData.put("bandingPassword", "");
		// choosedCompany is non-null here because onClick checks it first. Appending "" turns a
		// null getter result into the text "null" instead of putting null in the form.
		formData.put("orgCode", choosedCompany.getConfKey() + "");
		formData.put("orgName", choosedCompany.getConfName() + "");
		formData.put("agentCode", choosedCompany.getConfCode() + "");
		// Answered in the five-argument onPostHandle as request type 65; success then triggers the account
		// list request, request type 509.
		http.sendEncryptedRequest(65, formData);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.water_company_layout:
			Intent companyIntent = new Intent(this,
					FeeChooseCompanyActivity.class);
			// The current choice is passed along, possibly null, so the picker can start from it.
			companyIntent.putExtra("company", choosedCompany);
			companyIntent.putExtra("type", 1);//供水类型
			startActivityForResult(companyIntent, CHOOSE_COMPANY);
			break;
		case R.id.water_submit:
			String userName = edtUserName.getText().toString();
			String waterAccount = edtAccount.getText().toString();
			// The checks run in this order: company, then account, then user name. The first one
			// that fails shows a toast and returns without sending anything.
			if (choosedCompany == null) {
				Toast.makeText(this, "请先选择公司", Toast.LENGTH_SHORT).show();
				return;
			}
			if (waterAccount.equals("")) {
				Toast.makeText(this, "请输入卡号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// A user name is required only for these two company keys, the same keys for which
			// setChoosedCompany shows the user-name row. For other companies an empty name is sent
			// as "".
			if (("10001".equals(choosedCompany.getConfKey()) || "10004".equals(choosedCompany.getConfKey())) && userName.equals("")) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			sendBindRequest(waterAccount, userName);
			if (mPopupDialog != null && !mPopupDialog.isShowing())
				mPopupDialog.show();
			break;
		}
	}

	@Override
	public void onPostHandle(int requestType, Object obj, boolean success, int errorCode) {
		// This overload acts on request types 509 and 2938; a failed 509 only dismisses the popup.
		super.onPostHandle(requestType, obj, success, errorCode);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			switch (requestType) {
			case 509:
				Intent intent = new Intent(this,
						NewWaterListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("familyid", familyId);
				startActivity(intent);
				finish();
				break;
			case 2938:
				// 显示列表
				setDataDictionaryConfig(obj);
				break;
			}
		} else {
			// Without a company list there is nothing to bind against, so the tip dialog closes
			// the page.
			if (requestType == 2938) {
				makeDialogTips(getResources().getString(
						R.string.bind_companylisterrortip));
			}
		}
	}

	// 记录选中的公司
	private void setDataDictionaryConfig(Object data) {
		// The response needs at least one entry, because get(0) is read as the default company.
		CompanyList companyList = (CompanyList) data;
		List<CompanyItem> result = companyList.getConfigEntityList();
		// The default is applied only if no company is chosen yet, so a late list response does
		// not overwrite a choice made in the picker.
		if (choosedCompany == null) {
			setChoosedCompany(result.get(0));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picker is cancelled, the result is not RESULT_OK, data is not read and the
		// earlier choice stays in place.
		if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_COMPANY) {
			CompanyItem result = (CompanyItem) data
					.getSerializableExtra("company");
			setChoosedCompany(result);
		}
	}

	/**
	 * Both the default company and a picked company pass through here, which keeps the user-name
	 * row and the company label in step with choosedCompany.
	 */
	private void setChoosedCompany(CompanyItem result) {
		this.choosedCompany = result;
		if ("10001".equals(this.choosedCompany.getConfKey()) || "10004".equals(this.choosedCompany.getConfKey())) {
			layoutUserName.setVisibility(View.VISIBLE);
		} else {
			layoutUserName.setVisibility(View.GONE);
		}
		textCompanyName.setText(this.choosedCompany.getConfName());
	}

	
	/**
	 * This is sent only after a bind succeeds; its successful response opens the account list
	 * page.
	 */
	private void sendAccountListRequest() {
		Map<String , Object> formData = new HashMap<String , Object>();
		formData.put("familyId", familyId);
		http.sendEncryptedRequest(509, formData);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		PortalInfoUtils.setEnabled(true);
	}

    /**
     * This overload carries the server message and handles the bind result, request type 65. The
     * four-argument overload handles request types 509 and 2938. Both dismiss the progress popup.
     */
    @Override
    public void onPostHandle(int requestType, Object obj, boolean success,
            int errorCode, String errorMsg) {
        // The parent is called through its four-argument form, so errorMsg is used only in the
        // failure branch below.
        super.onPostHandle(requestType, obj, success, errorCode);
        if (mPopupDialog != null && mPopupDialog.isShowing())
            mPopupDialog.dismiss();
        if (success) {
            switch (requestType) {
                case 65:
                    Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                    sendAccountListRequest();
                    break;
            }
        } else {
            if (requestType == 65){
                // The server's message is shown when present; a null or empty message falls back
                // to the generic failure text.
                if (errorMsg != null && !"".equals(errorMsg)) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
