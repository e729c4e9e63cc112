/*
 * Shows a recommend-to-friends screen. It has a QR code built from the "qrcodeurl" config value
 * followed by the user id, a button that copies the "znmh_app_words" text with the user id to the
 * clipboard, a share link, and buttons to the friend-recommend and history screens. onCreate wires
 * these up in initTitle and then sends request 2622; the reply reveals the friend-recommend button
 * when a returned role has key "tuijian". While the screen is resumed the window brightness is
 * raised to full, and it is released on pause.
 */
package com.ixlavik.intelligenceportal.activity.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.model.setting.RoleEntity;
import com.ixlavik.intelligenceportal.model.setting.RoleList;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.QrCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QRCodeActivity extends BaseActivity {

	private static final String TAG = "QRCodeActivity";
	private static final boolean DEBUG = false;

	private List<RoleEntity> roleList;
	RequestSender http;
	private ArrayList<String> mPicList;
	private View mBtnBack;
	private TextView mTvTitle;
	private Button btn_copy, btn_commfriend, btn_history;
	private ImageView imageView;
	private TextView textShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_qccode);
		// One RequestSender is created here and reused for the role query.
		http = new RequestSender(this, mHandler, this);
		roleList = new ArrayList<RoleEntity>();
		initTitle();
		sendQueryRoleList();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
	}


	@Override
	public void onPause() {
		super.onPause();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// A screenBrightness of -1 hands brightness back to the system setting. onResume sets 1,
		// full brightness, so the override lasts only while this screen is in front.
		params.screenBrightness = -1;
		getWindow().setAttributes(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 1;
		getWindow().setAttributes(params);
	}

	// 查询角色列表，2622
	private void sendQueryRoleList() {
		if (mPopupDialog != null && !mPopupDialog.isShowing())
			mPopupDialog.show();
		HashMap<String, String> paramGroup = new HashMap<String, String>();
		// The role query sends no parameters.
		http.sendEncryptedRequest(2622,
				paramGroup);
	}

	@Override
	public void onPostHandle(int requestCode, Object response,
							 boolean isSuccess, int statusCode) {
		// This variant does nothing beyond its parent call except dismiss the progress dialog.
		super.onPostHandle(requestCode, response, isSuccess, statusCode);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

	}

	@Override
	public void onPostHandle(int requestCode, Object response,
			boolean isSuccess, int statusCode, String errorMessage) {
		super.onPostHandle(requestCode, response, isSuccess, statusCode,
				errorMessage);
		super.onPostHandle(requestCode, response, isSuccess, statusCode);
		if (isSuccess) {
			switch (requestCode) {
			case 2622:
				// The loop stops at the first role whose key is "tuijian" and shows
				// btn_commfriend; with no such role the button keeps the visibility it has from
				// the layout. A null key does not match, because equals is called on the literal.
				roleList = ((RoleList) response).getRoleList();
				int count = roleList.size();
				for (int i = 0; i < count; i++) {
					RoleEntity entity = roleList.get(i);
					String key = entity.getKey();
					if ("tuijian".equals(key)) {
						btn_commfriend.setVisibility(View.VISIBLE);
						break;
					} else {
						continue;
					}
				}
				break;
			default:
				break;
			}
		} else {
			// On failure the server's error text is toasted unless it is an empty string.
			if ("".equals(errorMessage) == false) {
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
		// The dialog is dismissed again after the reply is handled, whether or not it succeeded.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

	}

	private void initTitle() {
		mBtnBack = findViewById(R.id.btn_left);
		mTvTitle = (TextView) findViewById(R.id.text_title);
		btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_commfriend = (Button) findViewById(R.id.btn_commfriend);
		btn_history = (Button) findViewById(R.id.btn_history);
		imageView = (ImageView) findViewById(R.id.setting_qccode_imageView);
		textShare = (TextView) findViewById(R.id.textShare);

		BitmapDrawable bm1 = (BitmapDrawable) this.getResources().getDrawable(
				R.drawable.icon);
		Bitmap bm = bm1.getBitmap();

		// The QR image is set only when the config map has "qrcodeurl" with a non-null value. The
		// encoded text is that value with getUserId_2() appended, so prefix P and id U give PU.
		if (IpApplication.configMap.containsKey("qrcodeurl")) {
			if(IpApplication.configMap.get("qrcodeurl").getValue() != null){
                String msg= IpApplication.configMap.get("qrcodeurl").getValue()+IpApplication.getInstance().getUserId_2();
                Bitmap qrCodeBitmap = QrCodeUtil.createQrBitmap(msg);
                imageView.setImageBitmap(qrCodeBitmap);
            }

		}

		// 实名认证状态为"0"时显示推荐历史
		if ("0".equals(IpApplication.getInstance().getRealNameState())) {
			btn_history.setVisibility(View.VISIBLE);
		} else {
			btn_history.setVisibility(View.GONE);
		}

		// Back only finishes the screen; onPause then restores the system brightness.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});

		mTvTitle.setText("推荐给好友");
		btn_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);

				// Without the "znmh_app_words" config entry or its value, tapping copy does nothing.
				// String.replace swaps every "$" in the text for the user id.
				if(!IpApplication.configMap.containsKey("znmh_app_words") || IpApplication.configMap.get("znmh_app_words").getValue() == null) {
				    return;
				}
				String msg = IpApplication.configMap.get("znmh_app_words").getValue().replace("$",IpApplication.getInstance().getUserId_2());
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(msg);
				Toast.makeText(QRCodeActivity.this, "已经复制到剪切板", Toast.LENGTH_LONG).show();
			}
		});

		//注册点击事件
		btn_commfriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent  = new Intent(QRCodeActivity.this, SettingRecomFriendActivity.class);
				startActivity(intent);
			}
		});

		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent = new Intent(QRCodeActivity.this,RecomHistoryActivity.class);
				startActivity(intent);
			}
		});

		textShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				ShareHelper.getInstance().shareWithKey(QRCodeActivity.this, "jia");
			}
		});
	}
}
