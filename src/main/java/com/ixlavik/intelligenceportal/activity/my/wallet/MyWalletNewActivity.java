package com.ixlavik.intelligenceportal.activity.my.wallet;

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
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.ToastUtil2;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 我的钱包
public class MyWalletNewActivity extends BaseActivity implements
        OnClickListener,OnItemClickListener {

	public static final int POPUP_FORGET_PAS = 0x000a;




	private RequestSender httpManger;

	private RelativeLayout btn_left ;
	private TextView text_title;
	private LinearLayout linearWallet;
	private GridView gridView;


	private WalletBase walletBase;//绑定益支付回调
	private String isOpen ;//判断云支付是否开通

	
	public static final String ISOPEN = "isopne";
	private CityMenuAdapter mAdapter;
	private TextView textServeStatement;
	private PopupWindow loginPopupWindow;
	private WalletPayPopupWindow walletPayPopupWindow;
	private PopupWindow resetPopupWindow;
	private PopupWindow tipWindow;
	public static final int POPUP_RESET = 0x000b;

	private PopupWindow tipWindowError;
	private int tipWidth;
	private ScrollView scroll;
	private List<ActivityOneItem> activityList;
	private Handler MHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case POPUP_FORGET_PAS:
				showLoginPopupWindow("");
				break;
			case POPUP_RESET:
				KeyboardUtil.hideKeyboard(MyWalletNewActivity.this);
				String pas = (String) msg.obj;
				sendEPayPasswordReset(pas);
				break;
			case 1:
				String confirmPay = (String) msg.obj;
				sendAddBandEpayFormyNj(confirmPay);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_my);
		findViewById(R.id.walletcontent).setVisibility(View.INVISIBLE);
		activityList=new ArrayList<ActivityOneItem>();
		httpManger = new RequestSender(this, mHandler, this);
		walletPayPopupWindow=WalletPayPopupWindow.getInstance(this, MHandler);
		tipWidth=(int) getResources().getDimension(R.dimen.wallet_tip_width);
		initRes();
		setGridAdapter();
		RecordManager.getInstance(this).addModuleInOrOut(true, "wowallet", "", "");
	}

	private void setGridAdapter() {
		CityGridDataProvider.init();
		List<CityMainName> lists=CityGridDataProvider.getCityList("");
		mAdapter = new CityMenuAdapter(this,lists);
		mAdapter.reverseLayout=false;
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		int n=lists.size();
		if(n%4!=0){
			n=n/4+1;
		}else {
			n=n/4;
		}
		setGridViewHeight(gridView, mAdapter,n);	
		scroll.smoothScrollTo(0, 0);
	}

	private void setGridViewHeight(GridView gridView, BaseAdapter mAdapter, int n) {
		int height = 0;
		int childrenCount = n; // 行数
		for (int i = 0; i < childrenCount; i++) { // 逐个获取元素
			View view = mAdapter.getView(i, null, gridView);
			view.measure(0, 0);
			height += view.getMeasuredHeight(); // 获取每个元素的高度
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height; // 元素总体高度
		gridView.setLayoutParams(params); // 重设置GridView的布局参数

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Tracker.onItemClick(arg0, arg1, position, arg3);
		CityMenuAdapter.CityMenuHolder holder = (CityMenuAdapter.CityMenuHolder) arg1.getTag();
		CityMainName city = holder.city;
		String moduleCode = city.getKey();
		String moudleUrl = city.getMoudleUrl();
		String moudleName = city.getName();


		Intent intent = new Intent(this, MoudleWebActivity.class);
		intent.putExtra("url", moudleUrl);
		intent.putExtra("title", moudleName);
		intent.putExtra("key", moduleCode);
		startActivity(intent);
		logUse(moduleCode);
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		linearWallet=(LinearLayout) findViewById(R.id.linearWallet);
		gridView=(GridView) findViewById(R.id.gridMoreService);
		scroll=(ScrollView) findViewById(R.id.scroll);


		textServeStatement=(TextView) findViewById(R.id.textServeStatement);
		text_title.setText("");
		btn_left.setOnClickListener(this);


		textServeStatement.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		if(!((loginPopupWindow!=null && loginPopupWindow.isShowing()) || (resetPopupWindow!=null && resetPopupWindow.isShowing()) || (tipWindow!=null && tipWindow.isShowing()))){
			sendQueryEpayUserActivityList();
		}
		if(loginPopupWindow!=null&& loginPopupWindow.isShowing()){
			loginPopupWindow.dismiss();
			showLoginPopupWindow(walletPayPopupWindow.getLoginEditText());		
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			RecordManager.getInstance(this).addModuleInOrOut(false, "wowallet", "", "");
			finish();
			break;
		case R.id.textServeStatement:
			Intent intent3= new Intent(this,WebViewLoadActivity.class);
			intent3.putExtra("", "");
			intent3.putExtra("", "epay_about");
			startActivity(intent3);
			break;
		default:
			break;
		}

	}

	private void showWalletType() {

		List<WalletType> listlist=WalletType.getWalletList();
		int n=listlist.size();
		linearWallet.removeAllViews();
		for (int i = 0; i < n; i++) {
			final WalletType tempWalletType=listlist.get(i);
			
			View walletmyitem=LayoutInflater.from(this).inflate(R.layout.wallet_my_item, null);
			RelativeLayout relateWallet=(RelativeLayout) walletmyitem.findViewById(R.id.relateWallet);
			ImageView imgWallet=(ImageView)walletmyitem.findViewById(R.id.imgWallet);
			ImageView imgActivity=(ImageView)walletmyitem.findViewById(R.id.imgActivity);

			imgWallet.setBackgroundResource(tempWalletType.getImgId());		
			TextView textAddAccount=(TextView) walletmyitem.findViewById(R.id.textAddAccount);
			TextView textMoney=(TextView) walletmyitem.findViewById(R.id.textMoney);
			LinearLayout linearMoney=(LinearLayout) walletmyitem.findViewById(R.id.linearMoney);
			isOpen=walletBase.getIsOpen();		
			//先判断：当没有活动或者活动已经失效时不显示，有的时候才 显示
			boolean activityEnough=false;
			if(activityList==null||activityList.size()==0||activityList.get(0)==null){
				imgActivity.setVisibility(View.GONE);
			}else{
				if("3".equals(activityList.get(0).getActivityMark())){
					activityEnough=true;
					if("0".equals(isOpen)){
						imgActivity.setVisibility(View.VISIBLE);
					}else{
						imgActivity.setVisibility(View.GONE);
					}
				}else{
					imgActivity.setVisibility(View.GONE);
				}
			}

			if("0".equals(isOpen)){
				relateWallet.setEnabled(true);							
				textAddAccount.setVisibility(View.GONE);
				linearMoney.setVisibility(View.VISIBLE);
				textMoney.setText(walletBase.getBalance());
			}else if("1".equals(isOpen)){//未开通
				relateWallet.setEnabled(true);	
				textAddAccount.setVisibility(View.VISIBLE);
				linearMoney.setVisibility(View.GONE);
				if(activityEnough){
					textAddAccount.setText("");
				}
			}else if("2".equals(isOpen)){
				relateWallet.setEnabled(true);	
				linearMoney.setVisibility(View.GONE);
				textAddAccount.setVisibility(View.VISIBLE);
				textAddAccount.setText("");
			}else{
				relateWallet.setEnabled(true);
				linearMoney.setVisibility(View.GONE);
				textAddAccount.setVisibility(View.GONE);
				tipWindow =PopupDialogs.getInstance().showTipWindowWithAction(this, getResources().getString(R.string.wallet_bind_fail), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						tipWindow.dismiss();
					}
				});
				tipWindow.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);  
			}
			relateWallet.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					setOnclickListener(tempWalletType.getId());				
				}
			});


			imgActivity.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);		
					Intent intent = new Intent(MyWalletNewActivity.this, ActivityWebViewActivity.class);
					intent.putExtra("key_share", "epayActivity");
					intent.putExtra("","翼支付多重好礼");
					intent.putExtra("", activityList.get(0).getActivityURL()+"?userId="+IpApplication.getInstance().getUserId_2() +"&activityKey=epay001&activityMark="+activityList.get(0).getActivityMark());
					startActivity(intent);
				}
			});

			linearWallet.addView(walletmyitem);

		}	
		openYZF();
	}

	private void openYZF() {
		if("1".equals(isOpen)){
			Intent intent = new Intent(MyWalletNewActivity.this, BestoayBindActivity.class);
			intent.putExtra(ISOPEN, walletBase.getIsOpen());
			startActivity(intent);
			finish();
		}else if("0".equals(isOpen)){
			if(activityList==null || activityList.size()==0||activityList.get(0)==null||!"3".equals(activityList.get(0).getActivityMark())){
				Intent intent1 = new Intent(MyWalletNewActivity.this, BestoayActivity.class);
				startActivity(intent1);
				finish();
				return;	
			}else{
				Intent intent = new Intent(MyWalletNewActivity.this, ActivityWebViewActivity.class);
				intent.putExtra("key_share", "epayActivity");
				intent.putExtra("FromWallet", true);
				intent.putExtra("", "翼支付多重好礼");
				intent.putExtra("", activityList.get(0).getActivityURL()+"?userId="+IpApplication.getInstance().getUserId_2() +"&activityKey=epay001&activityMark="+activityList.get(0).getActivityMark());
				startActivity(intent);
				finish();
				return;
			}

		}else if("2".equals(isOpen)){//密码过期
			showResetPopupWindow();		
		}else{
			tipWindow =PopupDialogs.getInstance().showTipWindowWithAction(this, getResources().getString(R.string.wallet_bind_fail), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					tipWindow.dismiss();
					finish();
				}
			});
			
			tipWindow.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);  
		}

	}

	private void setOnclickListener(int id) {
		switch (id) {
		case 0://益支付
			if("1".equals(isOpen)){
				Intent intent = new Intent(MyWalletNewActivity.this, BestoayBindActivity.class);
				intent.putExtra(ISOPEN, walletBase.getIsOpen());
				startActivity(intent);
			}else if("0".equals(isOpen)){
				if(activityList==null || activityList.size()==0||activityList.get(0)==null||!"3".equals(activityList.get(0).getActivityMark())){
					Intent intent1 = new Intent(MyWalletNewActivity.this, BestoayActivity.class);
					startActivity(intent1);
					return;	
				}else{
					Intent intent = new Intent(MyWalletNewActivity.this, ActivityWebViewActivity.class);
					intent.putExtra("key_share", "epayActivity");
					intent.putExtra("FromWallet", true);
					intent.putExtra("","翼支付多重好礼");
					intent.putExtra("", activityList.get(0).getActivityURL()+"?userId="+IpApplication.getInstance().getUserId_2() +"&activityKey=epay001&activityMark="+activityList.get(0).getActivityMark());
					startActivity(intent);
					return;
				}

							
			}else if("2".equals(isOpen)){//密码过期
				showResetPopupWindow();		
			}else{
				tipWindow.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0); 
				return;
			}

			break;

		default:
			break;
		}
	}



	private void sendQueryePayBindRealName(){
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("bandingAccount", IpApplication.getInstance()
				.getTelPhone());
		paramMap.put("accountName", IpApplication.MY_NICKNAME);
		paramMap.put("idnumber", IpApplication.getInstance().getIdNumber());
		httpManger.sendEncryptedRequest(
				2947,
				paramMap);	
	}
	private void sendQueryEpayUserActivityList(){
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("activityKey", "epay001");
		httpManger.sendEncryptedRequest(
				2956,
				paramMap);	
	}

	@Override
	public void onPostHandle(int action, Object obj, boolean isResult,
			int ErrorCode, String respanse) {
		super.onPostHandle(action, obj, isResult, ErrorCode, respanse);
		if (null != this.mPopupDialog && this.mPopupDialog.isShowing()) {
			this.mPopupDialog.dismiss();
		}
		if (isResult) {
			switch (action) {
			case 2947:// 实名绑定查询
				EpayUser epayUser=(EpayUser) obj;
				walletBase=epayUser.getEpayUser();			
				showWalletType();
				break;
			case 2956:// 活动列表查询
				ActivityOneList activityOneList=(ActivityOneList)obj;
				activityList=activityOneList.getRecordsList();
				sendQueryePayBindRealName();		
				break;
			case 2953:// 密码重置
				if(loginPopupWindow!=null&&loginPopupWindow.isShowing()){
					loginPopupWindow.setFocusable(false);
					loginPopupWindow.dismiss();
				}
				showResetPopupWindow();
				ToastUtil2.showWideToast(this, getResources().getString(R.string.wallet_epay_reset), tipWidth);
				break;
			case 2961:// 绑定
				if(resetPopupWindow!=null&&resetPopupWindow.isShowing()){
					resetPopupWindow.dismiss();
				}
				ToastUtil2.showWideToast(this, "翼支付绑定成功", tipWidth);
				sendQueryEpayUserActivityList();
				break;
			default:
				break;
			}

		} else {
			switch (action) {
			case 2947:
				if(respanse!=null&&!"".equals(respanse)){
					tipWindow =PopupDialogs.getInstance().showTipWindowWithAction(this, respanse, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							tipWindow.dismiss();
							finish();
						}
					});
					tipWindow.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);  
				}else{
					tipWindow =PopupDialogs.getInstance().showTipWindowWithAction(this, getResources().getString(R.string.wallet_bind_fail), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							tipWindow.dismiss();
							finish();
						}
					});
					tipWindow.showAtLocation(findViewById(R.id.main), Gravity.CENTER, 0, 0);  
				}
				break;
			case 2956:
				sendQueryePayBindRealName();	
				if(respanse!=null&&!"".equals(respanse)){
					showConfirmDialog(respanse);
				}
				break;
			case 2953:
				if(respanse!=null&&!"".equals(respanse)){
					walletPayPopupWindow.clearLoginEditText();
					ToastUtil2.showWideToast(this, respanse, tipWidth);
				}else{
					ToastUtil2.showWideToast(this, "", tipWidth);
				}
				break;
			case 2961:
				if(respanse!=null&&!"".equals(respanse)){
					walletPayPopupWindow.clearResetInfo();
					ToastUtil2.showWideToast(this, respanse, tipWidth);
				}else{
					ToastUtil2.showWideToast(this, "", tipWidth);
				}
				break;
			default:
				if(respanse!=null&&!"".equals(respanse)){
					showConfirmDialog(respanse);
				}
				break;
			}
		}
	}

	private void sendEPayPasswordReset(String password) {

		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		// 上传内容封装
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("bandingAccount", IpApplication.getInstance().getTelPhone());
		paramMap.put("accountName", IpApplication.MY_NICKNAME);
		paramMap.put("idnumber", IpApplication.getInstance().getIdNumber());
		paramMap.put("password", password);
		httpManger.sendEncryptedRequest(2953,
				paramMap);
	}

	private void sendAddBandEpayFormyNj(String confirmPay) {

		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		// 上传内容封装
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("bandingAccount", IpApplication.getInstance().getTelPhone());
		paramMap.put("idnumber", IpApplication.getInstance().getIdNumber());
		paramMap.put("password", CipherUtil.encrypt(confirmPay, BestoayPayNewActivity.PASS_KEY));
		httpManger.sendEncryptedRequest(2961,
				paramMap);
	}


	private void showConfirmDialog(String str) {
		tipWindow =PopupDialogs.getInstance().showTipWindow(this, str);
		tipWindow.showAtLocation(findViewById(R.id.main),
				Gravity.CENTER, 0, 0);
	}

	private void showLoginPopupWindow(String data) {

		// 创建PopupWindow实例
		if(loginPopupWindow==null||!loginPopupWindow.isShowing()){
			loginPopupWindow=walletPayPopupWindow.getPopupLogin(true);
			walletPayPopupWindow.setLoginEditText(data);
			loginPopupWindow.showAtLocation(findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
		}
	}
	
	private void showResetPopupWindow(){
		if(resetPopupWindow==null||!resetPopupWindow.isShowing()){
			resetPopupWindow=walletPayPopupWindow.getPopuReset(true);
			resetPopupWindow.showAtLocation(findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
		}
	}
	@Override
	public void onBackPressed() {
		RecordManager.getInstance(this).addModuleInOrOut(false, "wowallet", "", "");
		super.onBackPressed();
	}
}
