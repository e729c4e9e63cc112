/*
 * Looks up how many people share a given name. search validates the typed name, saves it to search
 * history, sends encrypted request 77771 with it as "name" and shows a progress dialog.
 * onPostHandle dismisses that dialog and then shows either the count in a result dialog or an
 * error tip. Both exits log a module exit through RecordManager before finishing. If there is no
 * network at start, a tip dialog appears whose OK closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.components.UnCompletedDialog;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerySameNameActivity extends BaseActivity {

	private TextView page_title;
	private RelativeLayout btn_left;

	private RequestSender requestSender;

	private AutoCompleteTextView autotextview;
	private Button query_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_same_name);

		page_title = (TextView) findViewById(R.id.text_title);
		page_title.setText("同名查询");

		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
		        //模块出、入口
		        RecordManager.getInstance(QuerySameNameActivity.this).addModuleInOrOut(false, "cstmcx", "", "");
				finish();
			}
		});

		// Responses to requests sent through it are handled in onPostHandle below, keyed by
		// request type.
		requestSender = new RequestSender(QuerySameNameActivity.this,mHandler,this);

		autotextview = (AutoCompleteTextView) findViewById(R.id.autotextview);
		// Suggestions appear after a single typed character.
		autotextview.setThreshold(1);

		query_btn = (Button) findViewById(R.id.btn_submit);
		query_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				search();
			}
		});

		autotextview.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
					// Searching only on key release means one key press runs one search. Returning
					// true consumes the event, and other keys fall through to default handling.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						search();
						return true;
					}
				}
				return false;
			}
		});

		autotextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The history adapter is rebuilt on each tap so names saved by earlier searches
				// show up as suggestions.
				autotextview.setAdapter(SearchHistory.getInstance(QuerySameNameActivity.this)
						.createAdapter("QuerySameName", "QuerySameNameSize"));
			}
		});

		ShareHelper.getInstance().bindShareButton(this, "cstmcx");

		/** 无网络提示  **/
		if (!NetworkUtils.isNetworkAvailable(this)) {
			makeDialogTips(getResources().getString(R.string.bind_hasnonettip), true);
		}
		
		//自定义状态栏颜色
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	/**
	 * The finish flag chooses between closing the activity and only dismissing the dialog. Because
	 * the dialog cannot be cancelled by back or outside touch, OK is the only way out.
	 */
	private void makeDialogTips(String tips, final boolean finish) {
		final Dialog dialog = new Dialog(QuerySameNameActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View dialogView = LayoutInflater.from(QuerySameNameActivity.this).inflate(R.layout.union_tip_window, null);
		// A semi-transparent black backdrop dims the screen behind the tip.
		dialogView.setBackgroundColor(0xb0000000);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		TextView textTips = (TextView) dialogView.findViewById(R.id.textTips);
		RelativeLayout relateOk = (RelativeLayout) dialogView.findViewById(R.id.relateOk);
		textTips.setText(tips);
		relateOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				if (finish) {
					QuerySameNameActivity.this.finish();
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	private void search() {
		// Whitespace-only input counts as empty. The length check below uses the untrimmed text,
		// so " X" (length 2) passes it.
		if("".equals(autotextview.getText().toString().trim())){
    		Toast.makeText(QuerySameNameActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
    		return;
		}else if(autotextview.getText().toString().length()<2){
    		Toast.makeText(QuerySameNameActivity.this, "请至少输入两位中文", Toast.LENGTH_LONG).show();
    		return;
    	}

		// "%" characters are removed before the name is stored in history and sent.
		String keyword = autotextview.getText().toString().replaceAll("%", "");
		SearchHistory.getInstance(QuerySameNameActivity.this).saveSearchRecord("QuerySameName", keyword);

		Map<String, String> params = new HashMap<String, String>();
        params.put("name", keyword); //待查询的汉字
        requestSender.sendEncryptedRequest(77771, params);
        // The progress dialog is only shown if one exists and is not already up, which avoids
        // stacking it on repeated taps.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
	}

	@Override
	public void onPostHandle(int requestType, Object result, boolean isSuccess, int errorCode) {
		super.onPostHandle(requestType, result, isSuccess, errorCode);

        // The progress dialog is dismissed for every response, whether it succeeded or failed.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
		if(isSuccess){
			switch (requestType) {
			case 77771:
				JSONObject jb = (JSONObject)result;
				try {
					String strCount = jb.getString("returnCount"); //获取查询结果条数
					// The count is compared as the string "0". Any other value is placed in the
					// message along with the field's current trimmed text, which is read when the
					// response arrives.
					if("0".equals(strCount)){
						UnCompletedDialog.newInstance("查询结果","暂未查询到相同的姓名").show(getSupportFragmentManager(), "UnCompletedDialog"); 
					}else{
						UnCompletedDialog.newInstance("查询结果","南京共有"+strCount+"位"+autotextview.getText().toString().trim()+"。").show(getSupportFragmentManager(), "UnCompletedDialog"); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
	            break;
			}
		}else{
			// On failure the tip dialog only dismisses itself, leaving the screen open for another
			// search.
			makeDialogTips(getResources().getString(R.string.bind_companylisterrortip), false);
		}
	}

	@Override
	public void onBackPressed() {
        //模块出、入口
        RecordManager.getInstance(this).addModuleInOrOut(false, "cstmcx", "", "");
		super.onBackPressed();
	}
}
