/*
 * Entry screen for the swipe feature; it checks the NFC state each time it resumes and guides the
 * user. With no NFC adapter it shows a dialog that closes the screen. With NFC off and the
 * NFC_TIP_SHOW preference still 0, it offers a dialog that leads to system settings or closes the
 * screen; otherwise it shows textOpen. Both dialogs are tracked in tipsDialog so repeated resumes
 * do not stack them, and leaving by the title-bar button or the system back key records the module
 * exit before finishing.
 */
package com.ixlavik.intelligenceportal.activity.tool.swipe;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

public class SwipeMainActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_left;
	NfcAdapter adapter;
	private TextView textOpen;
	private TextView textFunTips;
	private int showTips;
	PopupWindow oneWindow,twoWindow;
	private SharedPreferences sp;
	private Dialog tipsDialog;
    private TextView text_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipemain_new);
		// Mode 0 is private mode. NFC_TIP_SHOW defaults to 0, which turns on the NFC-off prompt,
		// and any other value suppresses it.
		sp = getSharedPreferences("spName", 0);
		text_title = (TextView) findViewById(R.id.text_title);
		textOpen = (TextView) findViewById(R.id.textOpen);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		textFunTips = (TextView) findViewById(R.id.textFunTips);
		text_title.setText("刷一刷");
		btn_left.setOnClickListener(this);
		showTips = sp.getInt("NFC_TIP_SHOW", 0);
		// A null adapter means the device has no NFC hardware, which onResume handles with the
		// no-NFC dialog.
		adapter = ((NfcManager)getSystemService(NFC_SERVICE)).getDefaultAdapter();
		
		// The tip text is replaced only when the configuration has shua_words with a non-null
		// value; otherwise the layout's own text stays.
		if(IpApplication.configMap.containsKey("shua_words") && IpApplication.configMap.get("shua_words").getValue() != null){
			textFunTips.setText(IpApplication.configMap.get("shua_words").getValue());
		}
		updateStatusBar(findViewById(R.id.linear), getResources().getColor(R.color.titlebar_bgcolor), true);
	}
	@Override
    public void onResume() {
        super.onResume();
        // This runs on every resume. Coming back from Settings with NFC now on shows textOpen, and
        // coming back with NFC still off brings the prompt back.
        if(adapter != null){
	        if(showTips==0) {
		        if(!adapter.isEnabled()) {
		        	 makeDialogTips();
		        	 textOpen.setVisibility(View.GONE);
				}else{
					textOpen.setVisibility(View.VISIBLE);
				}
	        }else {
	        	textOpen.setVisibility(View.VISIBLE);
			}
        }else {
        	textOpen.setVisibility(View.GONE);
        	makeDialog();
		}
    }
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			// The exit is recorded here and in onBackPressed, so both ways out are logged.
			RecordManager.getInstance(SwipeMainActivity.this).addModuleInOrOut(false, "gjsha", "", "");
			finish();
			break;

		default:
			break;
		}
	}
	private void makeDialog() {
		// Returns early while a prompt is already showing, because onResume can run again while
		// one is up.
		if (tipsDialog != null && tipsDialog.isShowing()) {
			return;
		}

		final Dialog dialog = new Dialog(SwipeMainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		// Outside taps do not close the dialog, so the button is the way out, and it also finishes
		// the activity.
		dialog.setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(SwipeMainActivity.this)
				.inflate(R.layout.swipe_tip_dialog_one, null);
		dialog.setContentView(contentView);
		Button button = (Button) contentView.findViewById(R.id.btnOk);
		TextView textTips = (TextView) contentView.findViewById(R.id.textTips);
		button.setText("确定");
		textTips.setText("您的手机不支持NFC功能");
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				finish();
			}
		});
		tipsDialog = dialog;
		dialog.show();
	}
	
	private void makeDialogTips() {
		if (tipsDialog != null && tipsDialog.isShowing()) {
			return;
		}

		final Dialog dialog = new Dialog(SwipeMainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(SwipeMainActivity.this)
				.inflate(R.layout.swipe_tip_dialog_two, null);
		dialog.setContentView(contentView);
		Button buttonOk = (Button) contentView.findViewById(R.id.btnOk);
		Button buttonCancel = (Button) contentView.findViewById(R.id.btnCancel);
		TextView textTips = (TextView) contentView.findViewById(R.id.textTips);
		buttonOk.setText("设置");
		buttonCancel.setText("取消");
		textTips.setText("您还没有开启NFC功能，请先到“设置”中设置");
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				// The dialog is dismissed before opening the general settings screen, so the next
				// resume can show a new prompt if NFC is still off.
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				// Cancel leaves the feature, the same as the no-NFC dialog's button.
				finish();
			}
		});
		tipsDialog = dialog;
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		RecordManager.getInstance(SwipeMainActivity.this).addModuleInOrOut(false, "gjsha", "", "");
		super.onBackPressed();
	}
}
