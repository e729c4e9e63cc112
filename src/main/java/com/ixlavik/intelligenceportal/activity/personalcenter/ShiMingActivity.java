/*
 * Shows the user's real-name details and lets the user edit the company and the job title. On
 * create it sends request 2930, and onPostHandle passes the result to showInfo, which fills the
 * text views and caches company, fundCompany and profession for later edits. Tapping the company
 * or title row opens PersonCenterDialog, prefilled from that cache. Confirming sends request 2931
 * with just the edited field, and a successful update sends 2930 again so the screen shows the
 * saved value. A progress popup is shown for each request and dismissed on any reply.
 */
package com.ixlavik.intelligenceportal.activity.personalcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.model.my.personcenter.UserRealInfo;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.Map;

public class ShiMingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btn_left;
	private TextView text_title;
	private TextView textTel;
	private RequestSender httpManger;
	private TextView textName;
	private TextView textIDNum;
	private TextView textFundNum;
	private TextView textSocialNum;
	private TextView textCitizenNum;
	private TextView textCompany;
	private TextView textProfession;
	private RelativeLayout relateCompany;
	private RelativeLayout relateProfession;
	/**
	 * Only the latest dialog is kept, and its ok callback reads the typed text through this field.
	 */
	private PersonCenterDialog centerDialog;
	/**
	 * Cached by showInfo and used to prefill the edit dialog; these stay null until the first
	 * query succeeds.
	 */
	private String company;
	private String profession;
	private String fundCompany;
	private UserRealInfo userRealInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter_shiming);
		httpManger = new RequestSender(this, this.mHandler, this);
		initRes();
		setListener();
		sendQueryUserRealInfo();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		textName = (TextView) findViewById(R.id.textName);
		textTel = (TextView) findViewById(R.id.textTel);
		textIDNum = (TextView) findViewById(R.id.textIDNum);
		textFundNum = (TextView) findViewById(R.id.textFundNum);
		textSocialNum = (TextView) findViewById(R.id.textSocialNum);
		textCitizenNum = (TextView) findViewById(R.id.textCitizenNum);
		textCompany = (TextView) findViewById(R.id.textCompany);
		textProfession = (TextView) findViewById(R.id.textProfession);
		relateCompany = (RelativeLayout) findViewById(R.id.relateCompany);
		relateProfession = (RelativeLayout) findViewById(R.id.relateProfession);

		text_title.setText("实名信息");
	}

	private void setListener() {
		btn_left.setOnClickListener(this);
		relateCompany.setOnClickListener(this);
		relateProfession.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			// This button and onBackPressed both record the module exit before finishing.
			RecordManager.getInstance(this).addModuleInOrOut(false, "", "realInfo", "退出实名信息");
			finish();
			break;
		case R.id.relateCompany:
			// The company prefill prefers the saved company and falls back to fundCompany, so an
			// empty company with a fund company of "X" opens the dialog showing "X".
			String company1 = "";
			if(company != null && !"".equals(company)){
				company1 = company;
			}else if(fundCompany != null && !"".equals(fundCompany)){
				company1 = fundCompany;
			}
			loginDialog("公司名称 ", company1, "请输入公司名称", 0);
			break;
		case R.id.relateProfession:
			if(profession == null || "".equals(profession)){
				profession = "";
			}
			loginDialog("职务/职称", profession, "请输入职务/职称", 1);
			break;
		default:
			break;
		}
	}

/**
 * 绑定、修改公司、职业对话框
 * @param title 对话框标题
 * @param content 内容
 * @param hint 提示语
 * @param operType 0:公司  1：职业
 */
	private void loginDialog(String title,String content,String hint,final int operType) {
		// The cursor offset is the content length, so existing text such as "abc" opens with the
		// cursor at 3, after its last character; empty or null content uses 0.
		if (content != null && !"".equals(content)) {
			centerDialog = PersonCenterDialog.newInstance(title,content,hint, content.length());
		} else {
			centerDialog = PersonCenterDialog.newInstance(title,content,hint, 0);
		}
		centerDialog.show(getSupportFragmentManager(), "");
		// The ok listener is set right after show, and the dialog reads it only when its left
		// button is clicked, so setting it here still takes effect.
		centerDialog.setOkListener(new ClickCallback() {
			@Override
			public void Onclick() {
				// Without a network the update is skipped with a toast, but the dialog still
				// closes itself after this callback returns.
				if (NetworkUtils.isNetworkConnected(ShiMingActivity.this)) {
					if(operType == 0){
						sendUpdateUserRealInfo(centerDialog.getEditContent(), "", operType);
					}else if(operType == 1){
						sendUpdateUserRealInfo("", centerDialog.getEditContent(), operType);
					}
				} else {
					Toast.makeText(ShiMingActivity.this, "网络未连接", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
/**
 * 用户实名信息查询
 */
	private void sendQueryUserRealInfo(){
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		httpManger.sendEncryptedRequest(2930, paramsMap);
	}
/**
 * 修改实名信息
 * @param operType 0:公司  1：职业
 */
	private void sendUpdateUserRealInfo(String company,String position,int operType){
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Only the field named by operType is sent: 0 sends company, any other value sends
		// position, and the unused argument is ignored.
		if(operType == 0){
			paramsMap.put("company", company);
		}else{
			paramsMap.put("position", position);
		}
		httpManger.sendEncryptedRequest(2931, paramsMap);
	}
	
	@Override
	public void onPostHandle(int actionId, Object result, boolean isRequestSuc,
			int flag, String message) {
		super.onPostHandle(actionId, result, isRequestSuc, flag);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (isRequestSuc) {
			switch (actionId) {
			case 2930: //用户实名信息查询
				userRealInfo = (UserRealInfo) result;
				showInfo(userRealInfo);
				break;
			case 2931: //修改实名信息
				// The update reply's result is not used, so a fresh query reloads both the display
				// and the cached values.
				sendQueryUserRealInfo();
				break;
			default:
				break;
			}
		} else {
			if (message != null && !"".equals(message)) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showInfo(UserRealInfo result) {
		Resources res = getResources();	
		textName.setText(result.getUserName());
		textTel.setText(result.getMobile());
		textIDNum.setText(result.getIdNumber());
		textFundNum.setText(result.getGjjNumber());
		textSocialNum.setText(result.getSocialNumber());
		textCitizenNum.setText(result.getCitizenNumber());
		textCitizenNum.setText(result.getCitizenNumber());
		company = result.getCompany();
		fundCompany = result.getGjjCompany();
		// An empty value shows the add prompt in the highlight colour instead of a blank row; the
		// cache keeps the raw value, so the dialog still opens empty.
		if(company != null && !"".equals(company)){
			textCompany.setText(company);
			textCompany.setTextColor(res.getColor(R.color.color_3));
		}else{
			textCompany.setText("添加");
			textCompany.setTextColor(res.getColor(R.color.bind_orange));
		}
		profession = result.getPosition();
		if(profession != null && !"".equals(profession)){
			textProfession.setText(profession);
			textProfession.setTextColor(res.getColor(R.color.color_3));
		}else{
			textProfession.setText("添加");
			textProfession.setTextColor(res.getColor(R.color.bind_orange));
		}
	}
	@Override
	public void onBackPressed() {
		// Records the exit the same way as the title-bar back button before finishing.
		RecordManager.getInstance(this).addModuleInOrOut(false, "", "realInfo", "退出实名信息");
		finish();
	}
}
