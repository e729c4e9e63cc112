/*
 * Shows the screen that confirms a successful payment. It reads the order id, amount and an
 * optional image path from the launching intent, and fills in the title, order number and amount.
 * It then shows or hides the image panel depending on that path, loading the picture
 * asynchronously through the application's shared Volley image loader. The back area and the done
 * button both just close the screen.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout btn_left;
	private TextView text_title;
	private String queryMoney;
	private String orderId;
	private String mAccount;
	private String imgUrl;
	private TextView textMoney;
	private TextView textOrderNum;
	private Button btnDone;
	private LinearLayout linearActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IpApplication.getInstance().getActivityList();
		setContentView(R.layout.wallet_paysuccess);
		Intent intent = getIntent();
		// Missing extras come back as null. Only imgUrl is checked for null or empty before use;
		// the others are put straight into their text views.
		orderId = intent.getStringExtra("orderId");
		queryMoney = intent.getStringExtra("queryMoney");
		imgUrl = intent.getStringExtra("imgUrl");
		mAccount = intent.getStringExtra("Arrearage_Account");
		// initRes must run before showActivity, because showActivity uses linearActivity, which
		// initRes looks up.
		initRes();
		showActivity();
	}

	private void initRes() {
		btn_left = (RelativeLayout)this. findViewById(R.id.btn_left);
		text_title = (TextView)this. findViewById(R.id.text_title);
		textMoney = (TextView)this. findViewById(R.id.textMoney);
		textOrderNum = (TextView)this. findViewById(R.id.textOrderNum);
		btnDone = (Button)this. findViewById(R.id.btnDone);
		linearActivity = (LinearLayout)this. findViewById(R.id.linearActivity);
		text_title.setText("支付成功");
		btn_left.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		textOrderNum.setText(orderId);
		textMoney.setText(queryMoney);
	}

	@Override
	public void onClick(View v) {
		// Passes the click to the AppLog tracker before handling it, so the analytics event is
		// recorded even for the finish calls below.
		Tracker.onClick(v);
		int id = v.getId();

		switch (id) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnDone:
			finish();
			break;

		default:
			break;
		}
	}

	private void showActivity() {
		// A null or empty image path hides the whole panel and returns early, so the image and
		// close views are never looked up or wired.
		if (imgUrl == null || "".equals(imgUrl)) {
			linearActivity.setVisibility(View.GONE);
			return;
		}
		linearActivity.setVisibility(View.VISIBLE);

		ImageView imgView = (ImageView)this. findViewById(R.id.imgView);
		ImageView imgClose = (ImageView)this. findViewById(R.id.imgClose);

		showPic(imgView);

		// The close icon only hides the panel; the payment screen itself stays open.
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				linearActivity.setVisibility(View.GONE);
			}
		});
	}

	private void showPic(final ImageView imgView) {
		// The URL is the configured download prefix joined directly to imgUrl with no separator
		// added, so imgUrl has to be a path relative to that prefix.
		IpApplication.getInstance().getDefaultImageLoader()
				.get(AppConstants.fileDownloadPath + this.imgUrl, new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean arg1) {
						// Volley's ImageLoader may call onResponse first with a null bitmap while
						// the request is still in flight, and again once it has loaded, so the
						// null check skips the early call.
						if (response.getBitmap() != null) {
							imgView.setImageBitmap(response.getBitmap());
						}
					}
				});
	}
}
