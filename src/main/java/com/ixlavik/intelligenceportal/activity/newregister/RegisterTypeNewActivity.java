/*
 * Builds the registration-method picker from TypeItem.getList(), placing tiles two per row, and
 * sends a tap on a tile to the flow chosen by that item's id. On entry it clears a stored token
 * through NetEncryptUtil, inflates the layout, caches Resources in rs and builds the rows. A tile
 * tap checks connectivity, drops rapid repeat taps and logs the tile's type to analytics. Most
 * routes then call showAlert, which may show a configured notice instead of navigating. showAlert
 * and the popup's dismiss listener share the tipWindow field.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.entity.TypeItem;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

import java.util.List;

/**
 * 新版本的注册选择类型的界面
 */
public class RegisterTypeNewActivity extends BaseActivity implements OnClickListener {

	private TextView text_title;
	private RelativeLayout btn_left;

	// 含有两个注册类型的线性布局
	private LinearLayout linearType;

	/**
	 * Cached in onCreate and read by showItem and viewBlank for dimension lookups, so it must be
	 * set before showItem runs.
	 */
	private Resources rs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetEncryptUtil.clearToken2();
		setContentView(R.layout.register_type_new);
		rs = this.getResources();
		initRes();
		// showItem must follow initRes because it adds rows into linearType, which initRes looks
		// up.
		showItem();
		updateStatusBar(findViewById(R.id.linear), getResources()
				.getColor(R.color.titlebar_bgcolor), true);
	}

	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		linearType = (LinearLayout) findViewById(R.id.linearType);

		text_title.setText("用户注册");
		btn_left.setOnClickListener(this);

	}

	/**
	 * 采用设置每两个注册类型包含在一个线性布局里边
	 */
	private void showItem() {
		// The row count is the item count divided by two, rounded up: 5 items give 5/2+1 = 3 rows,
		// 4 items give 2, and an empty list gives 0, so nothing is added.
		List<TypeItem> list = TypeItem.getList();
		int numLinear;
		if (list.size() % 2 == 0) {
			// 可以被2整除 则每行包括两个注册类型
			numLinear = list.size() / 2;
		} else {
			numLinear = list.size() / 2 + 1;
		}
		for (int i = 0; i < numLinear; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.register_type_linear_two, null);
			LinearLayout linearTwo = (LinearLayout) view
					.findViewById(R.id.linearTwo);
			// Row i holds list positions 2i and 2i+1; with 5 items, row 2 gets position 4 on the
			// left.
			linearTwo.addView(viewItem(0 + 2 * i));
			RelativeLayout relate = new RelativeLayout(this);
			LayoutParams layoutParams = new LayoutParams(
					rs.getDimensionPixelOffset(R.dimen.itemspace),
					LayoutParams.WRAP_CONTENT);
			relate.setLayoutParams(layoutParams);

			// Only the last row of an odd-length list lacks a second item. A blank view with
			// weight 1 fills that slot, matching the weight 1 that viewItem gives each tile.
			if (i == numLinear - 1 && list.size() % 2 != 0) {
				// 最后一个线性布局，并且有空白
				linearTwo.addView(viewBlank());
			} else {
				linearTwo.addView(viewItem(1 + 2 * i));
			}

			linearType.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// This handler serves only the back button and the relatefund view that viewFund wires up;
		// tiles built by viewItem use their own anonymous listener.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.relatefund:
			if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
				Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
			} else {
				// A true result means the notice flag is set, so no registration screen opens on
				// this tap.
				if (!showAlert("is_gjj_alert", "gjj_alert_content")) {
					RegisterPrefs.getInstance(this).setRegType(
							"0");
					Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
					intent.putExtra("register_type", 1);
					startActivity(intent);
				}
			}

			break;

		}
	}

	/**
	 * Inflates a standalone fund tile whose click this activity's onClick handles as the
	 * relatefund case.
	 */
	private View viewFund() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.register_type_fund, null);
		RelativeLayout relatefund = (RelativeLayout) view
				.findViewById(R.id.relatefund);
		relatefund.setOnClickListener(this);
		return view;
	}

	private View viewBlank() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.register_type_blank, null);
		// 注意这儿布局参数的使用方法
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				rs.getDimensionPixelOffset(R.dimen.register_item_height), 1);
		// The three-argument constructor sets weight 1, so in the row this filler shares space by
		// weight with the tile beside it; its height comes from register_item_height.
		view.setLayoutParams(param);
		return view;
	}

	/**
	 * 根据int类型的id来调用不同的图片等等资源链接
	 */
	private View viewItem(int id) {
		View view = LayoutInflater.from(this).inflate(R.layout.registertypeitem, null);
		RelativeLayout relateWhole = (RelativeLayout) view.findViewById(R.id.relateWhole);
		ImageView imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
		ImageView imgRecommend = (ImageView) view.findViewById(R.id.imgRecommend);
		TextView textType = (TextView) view.findViewById(R.id.textType);
		TextView textDescribe = (TextView) view.findViewById(R.id.textDescribe);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);

		relateWhole.setLayoutParams(params);
		view.setLayoutParams(params);
		// The argument is only a list position used to pick the item; the switch below routes on
		// the item's own getId(), so a tile's position and its routing id are separate values.
		final TypeItem typeItem = TypeItem.getList().get(id);

		final int Id = typeItem.getId();

		// isRecommend "0" shows the recommend badge and "2" the new badge; any other value, null
		// included, hides the badge.
		if ("0".equals(typeItem.getIsRecommend())) {
			imgRecommend.setVisibility(View.VISIBLE);
			imgRecommend.setBackgroundResource(R.drawable.register_recommend);
		} else if ("2".equals(typeItem.getIsRecommend())) {
			imgRecommend.setVisibility(View.VISIBLE);
			imgRecommend.setBackgroundResource(R.drawable.register_new);
		} else {
			imgRecommend.setVisibility(View.GONE);
		}
		imgBackground.setBackgroundResource(typeItem.getImgId());
		textType.setText(typeItem.getType());
		// An empty description hides the text line; any other value keeps it visible with that
		// text.
		if ("".equals(typeItem.getDescribe())) {
			textDescribe.setVisibility(View.GONE);
		} else {
			textDescribe.setVisibility(View.VISIBLE);
			textDescribe.setText(typeItem.getDescribe());
		}

		relateWhole.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tracker.onClick(arg0);
				// Connectivity is checked before ClickFilter, so an offline tap returns with the
				// toast before the rapid-click filter is consulted. Several cases below repeat
				// this check.
				if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
					Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					return ;
				}
				if (ClickFilter.isRapidClick()) {
					return;
				}
				// The analytics event is sent for every tap that passes both filters, even when
				// the id matches no case and nothing opens.
				if (typeItem != null && typeItem.getType() != null) {
					BytedanceInterface.registerAuthTypeClick(typeItem.getType());
				}
				// Most cases follow one pattern: showAlert(flag key, content key) may show a
				// notice instead; otherwise the code saves code "0" and opens
				// RegisterOnLineSecondActivity with a case-specific register_type. For example, id
				// 0 sends 13 and id 7 sends 1.
				switch (Id) {
				case 0:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("is_bank_alert", "bank_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intent.putExtra("register_type", 13);
							startActivity(intent);
						}
					}
					break;
				case 1:
						if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
							Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
						} else {
							if (!showAlert("is_mobile_alert", "mobile_alert_content")) {
								RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
								Intent intentchinaunicon = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
								intentchinaunicon.putExtra("register_type", 14);
								startActivity(intentchinaunicon);
							}
						}
						break;
	
				// Ids 2, 3 and 5 start their flows without showAlert. Id 2 saves "2" and opens
				// RegisterUnderlineActivity with register_type 8.
				case 2:
					RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("2");
					Intent intentsfz = new Intent(RegisterTypeNewActivity.this, RegisterUnderlineActivity.class);
					intentsfz.putExtra("register_type", 8);
					startActivity(intentsfz);
					break;
				case 3:
					// Id 3 saves "1" and opens RegisterNfcActivity with no extra.
					RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("1");
					Intent intentnfc = new Intent(RegisterTypeNewActivity.this, RegisterNfcActivity.class);
					startActivity(intentnfc);
					break;
					
				case 4:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else{
						// Id 4 never calls setRegType, so the saved type stays whatever was stored
						// before; it sends register_type 10.
						if (!showAlert("is_invitecode_alert", "invitecode_alert_content")) {
							Intent intentaccount = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intentaccount.putExtra("register_type", 10);
							startActivity(intentaccount);
						}
					}
					break;
				case 5:
					Intent intentWeb = new Intent(RegisterTypeNewActivity.this, OffLineWebActivity.class);
					startActivity(intentWeb);
					break;
				case 6:
					// Id 6 skips both the per-case connectivity check and showAlert, and sends
					// register_type 0.
					RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
					Intent intentOnline = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
					intentOnline.putExtra("register_type", 0);
					startActivity(intentOnline);
					break;
				case 7:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else{
						if (!showAlert("is_gjj_alert", "gjj_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intentfund = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intentfund.putExtra("register_type", 1);
							startActivity(intentfund);
						}
					}
					break;
				case 8:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("is_dianxin_mobile_alert", "dianxin_mobile_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intent.putExtra("register_type", 15);
							startActivity(intent);
						}
					}
					break;
				case 9:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("is_alipay_alert", "alipay_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intent.putExtra("register_type", 16);
							startActivity(intent);
						}
					}
					break;
				case 10:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("is_yidong_alert", "yidong_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intent.putExtra("register_type", 17);
							startActivity(intent);
						}
					}
					break;
				case 11:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("is_faceRec_alert", "faceRec_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intent.putExtra("register_type", 18);
							startActivity(intent);
						}
					}
					break;
				case 12:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("is_mobileReg_alert", "mobileReg_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							// Id 12 sends register_type 100, while ids 19, 20 and 21 below each
							// send their own id as register_type.
							intent.putExtra("register_type", 100);
							startActivity(intent);
						}
					}
					break;
				case 19:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else{
						if (!showAlert("is_face_alert", "face_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intentaccount = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intentaccount.putExtra("register_type" , 19);
							startActivity(intentaccount);
						}
					}	
					break;
				case 20:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else{
						if (!showAlert("is_unionpay_alert", "unionpay_alert_content")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intentaccount = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intentaccount.putExtra("register_type" , 20);
							startActivity(intentaccount);
						}
					}	
					break;
				case 21:
					if (!NetworkUtils.isNetworkAvailable(RegisterTypeNewActivity.this)) {
						Toast.makeText(RegisterTypeNewActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					} else {
						if (!showAlert("isWholeCountryAlert", "WholeCountryAlertContent")) {
							RegisterPrefs.getInstance(RegisterTypeNewActivity.this).setRegType("0");
							Intent intent = new Intent(RegisterTypeNewActivity.this, RegisterOnLineSecondActivity.class);
							intent.putExtra("register_type", 21);
							startActivity(intent);
						}
					}
					break;
				// Ids 13 to 18 and any other unlisted id fall through here, so such a tile only
				// logs the analytics event.
				default:
					break;
				}
			}
		});
		return view;
	}

	/**
	 * 当为仅信息内容的弹窗时候，调用此方法
	 */
	private boolean showAlert(String key, String value) {
		// The result is true whenever the flag key exists with value "0", even when the content
		// key is missing or empty. In that case no popup appears, but the caller still skips
		// navigation.
		boolean isShow = false;
		if (IpApplication.configMap.containsKey(key)
				&& "0".equals(IpApplication.configMap.get(key).getValue())) {
			isShow = true;
			// A popup is built only when the content key exists and its value is neither null nor
			// empty.
			if (IpApplication.configMap.containsKey(value)) {
				if (IpApplication.configMap.get(value).getValue() != null
						&& !"".equals(IpApplication.configMap.get(value)
								.getValue())) {
					tipWindow = PopupDialogs.getInstance()
							.showTipWindowWithAction(
									this,
									IpApplication.configMap.get(value)
											.getValue(), onClickListener);
					// The popup is anchored to the root view R.id.linear and centred with zero
					// offset.
					tipWindow.showAtLocation((View) findViewById(R.id.linear),
							Gravity.CENTER, 0, 0);
				}
			}
		}
		return isShow;
	}

	/**
	 * Holds the popup most recently shown by showAlert; onClickListener, which is passed into that
	 * popup, dismisses it through this field.
	 */
	private PopupWindow tipWindow;

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Tracker.onClick(v);
			// Dismisses whichever popup tipWindow currently refers to.
			tipWindow.dismiss();
		}
	};
}
