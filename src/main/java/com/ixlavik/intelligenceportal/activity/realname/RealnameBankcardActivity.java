/*
 * Collects a bank card number and sends it as request 2335, together with the user's name, phone,
 * id number and id type from IpApplication. On success it toasts any non-empty reason, calls
 * BytedanceInterface.bankCardAuthSuccess and closes the screen. The tips line is built from a
 * config entry or a string resource. Text between full-width brackets is colored and tappable, and
 * a tap opens RegisterBankListForeignersActivity.
 */
package com.ixlavik.intelligenceportal.activity.realname;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterBankListForeignersActivity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.util.HashMap;
import java.util.Map;

public class RealnameBankcardActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout btn_left;
	private TextView textTitle;
	private TextView realname_name;
	private TextView realname_idnumber;
	private TextView realname_idctype;
	private TextView realname_mobile;
	private TextView realname_tips;
	private Button realname_confirm;
	
	private EditText realname_bankcardnum;
	
	private RequestSender http;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.realname_bankcard);
        http = new RequestSender(this, mHandler);
        initView();
        updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor), true);
    }
    
	private void initView() {
		textTitle = (TextView) findViewById(R.id.text_title);
		realname_name = (TextView) findViewById(R.id.realname_name);
		realname_idnumber = (TextView) findViewById(R.id.realname_idnumber);
		realname_idctype = (TextView) findViewById(R.id.realname_idctype);
		realname_mobile = (TextView) findViewById(R.id.realname_mobile);
		realname_tips = (TextView) findViewById(R.id.realname_tips);
		realname_confirm = (Button) findViewById(R.id.realname_confirm);
		realname_bankcardnum = (EditText) findViewById(R.id.realname_bankcardnum);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		
		realname_name.setText(IpApplication.getInstance().getUserName());
		// The numeric id type becomes a string key through concatenation before the name lookup.
		realname_idctype.setText(RealnameUtil.getIdTypeNameById(IpApplication.getInstance().getIdType()+""));
		realname_idnumber.setText(RealnameUtil.getIdNumber(IpApplication.getInstance().getIdNumber()));
		realname_mobile.setText(RealnameUtil.getMobile(IpApplication.getInstance().getTelPhone()));
		
		realname_confirm.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		textTitle.setText("银联实名认证");
		
		// The config value is used only when the key exists and its value is non-null. A missing
		// key or a null value both fall back to the string resource.
		String str = null;
		if(IpApplication.configMap.containsKey("unionpay_tips")){
			if(IpApplication.configMap.get("unionpay_tips").getValue() != null){
				str = IpApplication.configMap.get("unionpay_tips").getValue();
			}else{
				str = this.getResources().getString(R.string.register_tips_unionpay);
			}
		}else{
			str = this.getResources().getString(R.string.register_tips_unionpay);
		}
		SpannableString spannableString = new SpannableString(str);
		// Spans cover the text strictly between the first full-width open and close brackets. For
		// "ab（cd）e", strtisp[0] is "ab", so the start is 2+1=3. strtisp1[0] is "ab（cd", so the end
		// is 5. The span covers "cd", excluding both brackets.
		if (str.contains("（") && str.contains("）")) {
			String[] strtisp = str.split("（");
			String[] strtisp1 = str.split("）");
			spannableString.setSpan(new ForegroundColorSpan(
					getResources().getColor(R.color.register_fast)),
					strtisp[0].length() + 1, strtisp1[0].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The clickable span uses the same range as the color span, so only the colored words
			// respond to taps.
			spannableString.setSpan(new IntentSpan(
							new View.OnClickListener() {
								public void onClick(View v) {
									Tracker.onClick(v);
									startActivity(new Intent(
											RealnameBankcardActivity.this,
											RegisterBankListForeignersActivity.class));
								}
							}), strtisp[0].length() + 1,
					strtisp1[0].length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		// LinkMovementMethod is what routes taps on the TextView to its ClickableSpans. Without
		// it, the span's onClick never fires.
		realname_tips.setMovementMethod(LinkMovementMethod.getInstance());
		realname_tips.setText(spannableString);
		
	}
	
	/**
	 * toString on the EditText content is never null, so the check comes down to emptiness. An
	 * empty field shows a toast and sends nothing. Each user field is concatenated with an empty
	 * string, so a null becomes "null" in the request.
	 */
	private void sendAuth(){
		String bankcardnum = realname_bankcardnum.getText().toString();
		if(bankcardnum != null && !bankcardnum.equals("")){
			Map<String, String> param = new HashMap<String, String>();
			param.put("userName", IpApplication.getInstance().getUserName()+"");
			param.put("mobile", IpApplication.getInstance().getTelPhone()+"");
			param.put("idNumber", IpApplication.getInstance().getIdNumber()+"");
			param.put("idType", IpApplication.getInstance().getIdType()+"");
			param.put("bankCard", String.valueOf(bankcardnum));
			http.sendRequest(2335, param, false);
			if(mPopupDialog != null && !mPopupDialog.isShowing()){
				mPopupDialog.show();
			}
		} else {
			Toast.makeText(this, "请输入银行卡号",Toast.LENGTH_SHORT).show();
		}
	}
    
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.realname_confirm:
			sendAuth();
			break;
		}
	}
	
	@Override
	public void onPostHandle(int requestId, Object result, boolean isOk, int retcode, String reason){
	  // The base class handles the response first. Then this screen dismisses the dialog and acts
	  // on its own request id.
	  super.onPostHandle(requestId, result, isOk, retcode, reason);
	  if(mPopupDialog != null && mPopupDialog.isShowing()){
	      mPopupDialog.dismiss();
	  }
	  if(isOk){
		if(requestId == 2335){
			if(reason != null && !reason.equals("")){
				Toast.makeText(this, reason,Toast.LENGTH_SHORT).show();
			}
			BytedanceInterface.bankCardAuthSuccess();
			finish();
		} 
	  } else {
		  RealnameUtil.showNetworkError(this, retcode, reason);
	  }
	}

	/**
	 * Adapts a View.OnClickListener to a ClickableSpan. The tapped TextView is passed on as the
	 * listener's view.
	 */
	public class IntentSpan extends ClickableSpan {
		// 这个变量是用来存储你希望的点击的响应事件的
		private final View.OnClickListener mListener;

		public IntentSpan(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View widget) {
			mListener.onClick(widget);
		}
	}
	
}
