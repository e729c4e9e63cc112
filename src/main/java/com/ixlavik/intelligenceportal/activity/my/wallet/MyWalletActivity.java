/*
 * Shows the user's wallet row and a grid of extra service tiles, driving both from a chain of
 * encrypted requests whose replies arrive in onPostHandle by request number. On each resume with
 * no popup open, request 2956 fetches the activity list. Its reply, whether success or failure,
 * sends request 2947, whose result fills walletBase and rebuilds the wallet rows. Clicking a row
 * branches on the isOpen status. The popup helper reports user input back through MHandler, which
 * sends the password reset (2953) or bind (2961) request, and a successful bind restarts the chain
 * from 2956.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter.CityMenuAdapter;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.WalletPayPopupWindow;
import com.ixlavik.intelligenceportal.activity.my.wallet.utils.WalletType;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneItem;
import com.ixlavik.intelligenceportal.model.my.wallet.ActivityOneList;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayUser;
import com.ixlavik.intelligenceportal.model.my.wallet.WalletBase;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的页面钱包界面
 */
public class MyWalletActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Message code handled by MHandler, which then opens the login popup with an empty input
	 * field.
	 */
	public static final int POPUP_FORGET_PAS = 10;
	
	/**
	 * Message code handled by MHandler, which hides the keyboard and sends msg.obj as the password
	 * reset request.
	 */
	public static final int POPUP_RESET = 11;
	private TextView textServeStatement;
	private ScrollView scroll;
	private RequestSender httpManger;
	/**
	 * Pixel width read from a dimension resource and passed to every wide toast this screen shows.
	 */
	private int tipWidth;
	private LinearLayout linearWallet;
	private RelativeLayout btn_left;
	private TextView text_title;
	/**
	 * Status copied from walletBase in showWalletType and read later by the row click handler:
	 * "0", "1", "2", or anything else as the fallback state.
	 */
	private String isOpen;
	/**
	 * Set only by a successful 2947 reply, so showWalletType must never run before that reply
	 * arrives.
	 */
	private WalletBase walletBase;
	/**
	 * tipWindow holds whichever tip was shown last, either the bind failure tip or a confirm
	 * dialog; onResume checks it before reloading.
	 */
	private PopupWindow tipWindow, tipWindowError;
	private GridView gridView;
	private CityMenuAdapter mAdapter;
	/**
	 * Intent extra key under which the current isOpen status is passed to the bind screen.
	 */
	public static final String ISOPEN = "isopne";
	
	private WalletPayPopupWindow walletPayPopupWindow;
	/**
	 * Both popup fields keep the last popup shown, so isShowing checks can stop duplicates and
	 * onResume can tell whether a popup is open.
	 */
	private PopupWindow loginPopupWindow;
	private PopupWindow resetPopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_my);
		// Starts empty rather than null, so the activity checks in showWalletType see no marker if
		// the 2956 request fails on the first load.
		activityList = new ArrayList<ActivityOneItem>();
		httpManger = new RequestSender(this, mHandler, this);
		
		// MHandler is a field initializer, so it already exists here; input from the helper's
		// popups comes back to it as messages.
		walletPayPopupWindow = WalletPayPopupWindow.getInstance(this, MHandler);
		tipWidth = (int) getResources()
				.getDimension(R.dimen.wallet_tip_width);
		// Must run before setGridAdapter, which uses gridView and scroll found here.
		initRes();
		setGridAdapter();
		// Records entry into the "wowallet" module; the back button and onBackPressed each record
		// the matching exit.
		RecordManager.getInstance(this).addModuleInOrOut(true, "wowallet", "", "");
	}

	/**
	 * 设置Gridview的adapter显示更多服务的GridView
	 * */
	private void setGridAdapter() {

		CityGridDataProvider.getInstance();
		List<CityMainName> mCityList = CityGridDataProvider.getCityList("");
		mAdapter = new CityMenuAdapter(MyWalletActivity.this, mCityList);
		mAdapter.reverseLayout = false;
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		// 每行4个，计算行数
		int size = mCityList.size();
		// Ceiling division for four tiles per row: 9 tiles gives 9/4 + 1 = 3 rows, 8 gives exactly
		// 2, and 0 gives 0 rows and a zero height.
		int rowCount = size % 4 != 0 ? size / 4 + 1 : size / 4;
		// The grid sits inside a ScrollView, so it gets a fixed total height and shows every row
		// without scrolling on its own.
		setGridViewHeight(gridView, mAdapter, rowCount);
		// Returns to the top after the grid height changes.
		scroll.smoothScrollTo(0, 0);
	}

	/**
	 * 设置Gridview的高度
	 * 
	 * @param gridView
	 */
	private void setGridViewHeight(GridView gridView, BaseAdapter adapter,
			int rowCount) {
		int height = 0;

		// Measures one item per row, using positions 0 to rowCount-1 as samples. With 3 rows it
		// adds the heights of items 0, 1 and 2. rowCount never exceeds the item count, so every
		// position exists.
		for (int j = 0; j < rowCount; j++) {
			View temp = adapter.getView(j, null, gridView);

			// A measure spec of 0 is UNSPECIFIED with size 0, so each view reports its natural
			// size.
			temp.measure(0, 0);
			height += temp.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Tracker.onItemClick(parent, v, position, id);
		// The adapter stores the holder in each tile's tag, and the holder carries the
		// CityMainName bound to that tile.
		CityMenuAdapter.CityMenuHolder holder = (CityMenuAdapter.CityMenuHolder) v
				.getTag();
		final CityMainName mainName = holder.city;
		String key = mainName.getKey();
		String url = mainName.getMoudleUrl();
		String name = mainName.getName();

		// Every tile opens in the same web screen, which receives the tile's URL, name and key.
		Intent it = new Intent(MyWalletActivity.this, MoudleWebActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", name);
		it.putExtra("key", key);
		startActivity(it);
		logUse(key);
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		linearWallet = (LinearLayout) findViewById(R.id.linearWallet);
		gridView = (GridView) findViewById(R.id.gridMoreService);
		scroll = (ScrollView) findViewById(R.id.scroll);
		textServeStatement = (TextView) findViewById(R.id.textServeStatement);
		text_title.setText("");
		btn_left.setOnClickListener(this);
		textServeStatement.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when no login, reset or tip popup is showing, so returning to the screen
		// mid-dialog does not rebuild the rows beneath the user.
		if((loginPopupWindow == null || !loginPopupWindow.isShowing()) && (resetPopupWindow == null || !resetPopupWindow.isShowing()) && (tipWindow == null || !tipWindow.isShowing()))
		    sendQueryEpayUserActivityList();
		// Dismissing first clears isShowing, so showLoginPopupWindow passes its guard and re-shows
		// the popup with the text already entered.
		if(loginPopupWindow != null && loginPopupWindow.isShowing()) {
			loginPopupWindow.dismiss();
			showLoginPopupWindow(walletPayPopupWindow.getLoginEditText());
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			// Records the module exit before finishing, the same as onBackPressed.
			RecordManager.getInstance(this).addModuleInOrOut(false, "wowallet", "", "");
			finish();
			break;
		case R.id.textServeStatement:
			Intent intent = new Intent(this, WebViewLoadActivity.class);
			intent.putExtra("", "");
			intent.putExtra("", "epay_about");
			startActivity(intent);
			break;
		}
	}

	// 显示钱包类型
	@SuppressLint("NewApi")
	private void showWalletType() {
		final List<WalletType> walletType = WalletType.getWalletList();
		int count = walletType.size();
		// Cleared on every rebuild, since each resume and each successful bind produce another
		// 2947 reply.
		linearWallet.removeAllViews();
		for (int i = 0; i < count; i++) {
			boolean showActivityMark = false;
			final WalletType tempWalletType = walletType.get(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.wallet_my_item, null);
			RelativeLayout relateWallet = (RelativeLayout) view
					.findViewById(R.id.relateWallet);
			ImageView imgWallet = (ImageView) view.findViewById(R.id.imgWallet);
			ImageView imgActivity = (ImageView) view
					.findViewById(R.id.imgActivity);
			imgWallet.setBackgroundResource(tempWalletType.getImgId());
			TextView textAddAccount = (TextView) view
					.findViewById(R.id.textAddAccount);
			TextView textMoney = (TextView) view.findViewById(R.id.textMoney);
			LinearLayout linearMoney = (LinearLayout) view
					.findViewById(R.id.linearMoney);
			// Assigned inside the loop but read from the same walletBase, so every row shares the
			// same status.
			isOpen = walletBase.getIsOpen();
			// The marker depends only on the first record carrying mark "3". Its image is visible
			// only when isOpen is "0", yet showActivityMark still affects the text in state "1".
			if (activityList != null && activityList.size() != 0 && activityList.get(0) != null && "3".equals(activityList.get(0).getActivityMark())) { // 显示营销活动
				if ("0".equals(isOpen)) { // 显示营销活动
					imgActivity.setVisibility(View.VISIBLE);
				} else {
					imgActivity.setVisibility(View.GONE);
				}
				showActivityMark = true;
			} else {
				imgActivity.setVisibility(View.GONE);
				showActivityMark = false;
			}
			// "0" shows the balance, "1" and "2" show the add-account text, and any other value
			// hides both and shows the bind failure tip at once.
			if ("0".equals(isOpen)) { // 正常
				relateWallet.setEnabled(true);
				textAddAccount.setVisibility(View.GONE);
				linearMoney.setVisibility(View.VISIBLE);
				textMoney.setText(walletBase.getBalance());
			} else if ("1".equals(isOpen)) { // 未绑定
				relateWallet.setEnabled(true);
				textAddAccount.setVisibility(View.VISIBLE);
				linearMoney.setVisibility(View.GONE);
				if(showActivityMark)
				     textAddAccount.setText("");
			} else if ("2".equals(isOpen)) { // 未绑定密码
				relateWallet.setEnabled(true);
				linearMoney.setVisibility(View.GONE);
				textAddAccount.setVisibility(View.VISIBLE);
				textAddAccount.setText("");
			} else { // 禁用不可点击
				// The row stays enabled, so a later click can show the same tipWindow again from
				// setOnclickListener.
				relateWallet.setEnabled(true);
				linearMoney.setVisibility(View.GONE);
				textAddAccount.setVisibility(View.GONE);
				tipWindow = PopupDialogs.getInstance().showTipWindowWithAction(
						MyWalletActivity.this,
						getResources().getString(R.string.wallet_bind_fail),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								Tracker.onClick(v);
								tipWindow.dismiss();
							}
						});
				tipWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.CENTER, 0, 0);
			}
			// Passes the wallet type id; the click handler acts only on id 0.
			relateWallet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					setOnclickListener(tempWalletType.getId());
				}

			});
			// The URL is built from the first record's activityURL with the user id, the fixed
			// activity key "epay001" and that record's mark appended as query parameters.
			imgActivity.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					Intent intent = new Intent(MyWalletActivity.this, ActivityWebViewActivity.class);
			        intent.putExtra("key_share", "epayActivity");
			        intent.putExtra("", "翼支付多重好礼");
			        intent.putExtra("", activityList.get(0).getActivityURL() + "?userId=" + IpApplication.getInstance().getUserId_2() + "&activityKey=epay001" + "&activityMark=" + activityList.get(0).getActivityMark());
					startActivity(intent);
				}
			});
			linearWallet.addView(view);
		}
	}

	// 设置钱包类型的点击事件
	private void setOnclickListener(int position) {
		switch (position) {
		case 0:
			// Uses isOpen as last set by showWalletType.
			if ("1".equals(isOpen)) {
				Intent intent = new Intent(MyWalletActivity.this,
						BestoayBindActivity.class);
				intent.putExtra(ISOPEN, walletBase.getIsOpen());
				startActivity(intent);
			} else if ("0".equals(isOpen)) {
				// Same condition as the marker check in showWalletType; unlike the image click,
				// this path also sets FromWallet to true.
				if ((activityList != null && activityList.size() != 0 && activityList.get(0) != null && "3".equals(activityList.get(0).getActivityMark()))) { // 显示营销活动
					Intent intent = new Intent(this, ActivityWebViewActivity.class);
			        intent.putExtra("key_share", "epayActivity");
			        intent.putExtra("FromWallet", true);
			        intent.putExtra("", "翼支付多重好礼");
			        intent.putExtra("", activityList.get(0).getActivityURL() + "?userId=" + IpApplication.getInstance().getUserId_2() + "&activityKey=epay001" + "&activityMark=" + activityList.get(0).getActivityMark());
					startActivity(intent);
				} else {
					startActivity(new Intent(MyWalletActivity.this,
							BestoayActivity.class));
				}
			} else if ("2".equals(isOpen)) { // 重置密码
				showResetPopupWindow();
			} else {
				// In this fallback state, showWalletType has already created tipWindow with the
				// bind failure message.
				tipWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.CENTER, 0, 0);
			}
			break;
		}
	}
	
	/**
	 * 校验实名信息
	 * */
	private void sendQueryePayBindRealName() {
		// Shows no loading dialog of its own, because it is sent from the handling of the 2956
		// reply. The payload is the phone number, nickname and ID number.
		Map<String, String> params = new HashMap<String, String>();
		params.put("bandingAccount", IpApplication.getInstance()
				.getTelPhone());
		params.put("accountName", IpApplication.MY_NICKNAME);
		params.put("idnumber", IpApplication.getInstance()
				.getIdNumber());
		httpManger.sendEncryptedRequest(2947, params);
	}

	/**
	 * 获取翼支付用户激活营销活动列表
	 * */
	private void sendQueryEpayUserActivityList() {
		// The base class loading dialog is shown only if it is not already up; onPostHandle
		// dismisses it.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityKey", "epay001");
		httpManger.sendEncryptedRequest(2956, params);
	}
	
	@Override
	public void onPostHandle(int reqId, Object target, boolean status,
			int statusCode, String statusMessage) {
		super.onPostHandle(reqId, target, status, statusCode, statusMessage);
		// Replies to 2947 leave the dialog alone, while every other reply closes it.
		if(reqId != 2947){
			if (mPopupDialog != null && mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}
		
		if (status) {
			switch (reqId) {
			case 2947: // 查询banding和验证真实名称
				walletBase = ((EpayUser) target).getEpayUser();
				showWalletType();
				break;
			case 2953: // 重置翼支付密码
				// A successful reset closes the login popup and moves the user on to the reset
				// popup.
				if(loginPopupWindow != null && loginPopupWindow.isShowing())
				    loginPopupWindow.dismiss();
				showResetPopupWindow();
				ToastUtil2.showWideToast(this, getResources()
						.getString(R.string.wallet_epay_reset), tipWidth);
				break;
			case 2956: // 营销活动列表
				// Always continues to the 2947 query, so the wallet rows are built only after the
				// activity list is known.
				activityList = ((ActivityOneList) target).getRecordsList();
				sendQueryePayBindRealName();
				break;
			case 2961: // 绑定翼支付
			    // After binding, the reset popup closes and the whole load chain runs again so the
			    // rows show the new status.
			    if(resetPopupWindow != null && resetPopupWindow.isShowing())
			    	resetPopupWindow.dismiss();
			    ToastUtil2 .showWideToast(MyWalletActivity.this, "翼支付绑定成功", tipWidth);
			    sendQueryEpayUserActivityList();
				break;
	
			default:
				break;
			}
		} else {
			switch (reqId) {
			case 2953:
				// A failure with a server message clears the entered input before showing that
				// message.
				if (statusMessage != null && !"".equals(statusMessage)){
					walletPayPopupWindow.clearLoginEditText();
					ToastUtil2.showWideToast(this, statusMessage, tipWidth);
				}else {
					ToastUtil2.showWideToast(this, "", tipWidth);
				}
				break;
			case 2961:
				if (statusMessage != null && !"".equals(statusMessage)){
					walletPayPopupWindow.clearResetInfo();
					ToastUtil2.showWideToast(this, statusMessage, tipWidth);
				}else {
					ToastUtil2.showWideToast(this, "", tipWidth);
				}
				break;
			case 2956:
				// On failure the chain still continues, so the rows appear with activityList
				// keeping its previous value.
				sendQueryePayBindRealName();
				if (statusMessage != null && !"".equals(statusMessage)){
					showConfirmDialog(statusMessage);
				}
				break;
			default:
				if (statusMessage != null && !"".equals(statusMessage)){
					showConfirmDialog(statusMessage);
				}
				break;
			}
		}
	}

	/**
	 * Receives results from the popup helper; handled codes are 1, POPUP_FORGET_PAS and
	 * POPUP_RESET, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler MHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1: // 重置
				// msg.obj carries the entered password as a String; sendAddBandEpayFormyNj
				// encrypts it before sending.
				String psds = (String) msg.obj;
				sendAddBandEpayFormyNj(psds);
				break;
			case POPUP_FORGET_PAS:
				showLoginPopupWindow("");
				break;
			case POPUP_RESET:
			    KeyboardUtil.hideKeyboard(MyWalletActivity.this);
				String Login = (String) msg.obj;
				sendEPayPasswordReset(Login);
				break;

			}
		}
	};
	
	/**
	 * 重置翼支付密码
	 * */
	private void sendEPayPasswordReset(String value) {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("bandingAccount", IpApplication.getInstance()
				.getTelPhone());
		params.put("accountName", IpApplication.MY_NICKNAME);
		params.put("idnumber", IpApplication.getInstance().getIdNumber());
		// The value is put into the request as received from msg.obj.
		params.put("password", value);
		httpManger.sendEncryptedRequest(2953, params);
	}
	
	/**
	 * 重置翼支付密码成功后绑定翼支付
	 * */
	private void sendAddBandEpayFormyNj(String value) {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("bandingAccount", IpApplication.getInstance()
				.getTelPhone());
		params.put("idnumber", IpApplication.getInstance()
				.getIdNumber());
		// Encrypted with CipherUtil using the key constant from BestoayPayNewActivity before it
		// goes into the request.
		params.put("password", CipherUtil.encrypt(value, BestoayPayNewActivity.PASS_KEY));
		httpManger.sendEncryptedRequest(2961, params);
	}

	/**
	 * The 2956 success reply replaces this list; only its first element decides the activity
	 * marker and URL.
	 */
	private List<ActivityOneItem> activityList;

	/**
	 * 翼支付升级提示框
	 * */
	private void showConfirmDialog(String content) {
		// Replaces tipWindow, so onResume's popup check looks at the newest tip.
		tipWindow = PopupDialogs.getInstance().showTipWindow(this, content);
		tipWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示登录输入框
	 * */
	private void showLoginPopupWindow(String str) {
		// The guard stops a second login popup from stacking on one that is already visible.
		if(loginPopupWindow == null || !loginPopupWindow.isShowing()) {
		    loginPopupWindow = walletPayPopupWindow.getPopupLogin();
		    // Prefills the field with the given text, which is empty from POPUP_FORGET_PAS or the
		    // helper's current text when re-shown from onResume.
		    walletPayPopupWindow.setLoginEditText(str);
		    loginPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * 显示重置输入框
	 * */
	private void showResetPopupWindow() {
	    // Shows the reset popup only if none is currently visible; both the 2953 success reply and
	    // state "2" row clicks lead here.
	    if(resetPopupWindow == null || !resetPopupWindow.isShowing()) {
	        resetPopupWindow = walletPayPopupWindow.getPopuReset();
	        resetPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Records the module exit before super finishes the activity.
		RecordManager.getInstance(this).addModuleInOrOut(false, "wowallet", "", "");
		super.onBackPressed();
	}
}
