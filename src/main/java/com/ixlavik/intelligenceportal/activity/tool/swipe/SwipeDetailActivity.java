/*
 * Reads a card over NFC and shows its number, on-card balance and transaction list, then lets the
 * user query the card's online account balance after typing a password. Card reads run on a
 * background thread under readLock. The tag comes from the launching intent's "tag" extra or from
 * the ReaderMode callback, and the result reaches handler as a READ_MONEY message. The holder's
 * name comes separately from an encrypted request whose reply arrives in onPostHandle. Tapping
 * textAccount opens the password popup, whose OK runs readAccount on another thread; that thread
 * uses the reader from the last card read and posts one of the READ_ACCOUNT codes for handler to
 * show.
 */
package com.ixlavik.intelligenceportal.activity.tool.swipe;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.swipe.detail.SwipeDetailAdapter;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.UserCiticardEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.view.ReadCardDialog;

import cardreader.CardReader;
import com.ixlavik.intelligenceportal.swipe.detail.SwipeDetailData.SwipeRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SwipeDetailActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout btn_left;
	private TextView textName; //姓名
	private TextView textCardNum; //卡号
	private TextView textMoney; //卡内余额
	private ListView listView;
	private TextView textAccount; //在线余额
	/**
	 * The online balance in the smallest unit. readAccount's thread writes it, and it is divided
	 * by 100 when shown.
	 */
	private int accountBalance;
	private TextView textAccountmoney; //在线余额
	private TextView textYuan;
	private LinearLayout linearAccount; //在线余额
	private LinearLayout linearBottomLine;
	private CardReader reader;
	private ReadCardDialog loadReadCard;
    private TextView text_title;
    /**
     * These three fields are written by the read thread before it posts READ_MONEY, and handler
     * reads them after it receives that message.
     */
    String cardnum;                       //卡号
    Double cardOfflineBalance;            //离线余额
    ArrayList<SwipeRecord> transactionsArrayList;  //交易列表
    private PopupWindow pasWindow;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and can update views with data posted from worker
	 * threads.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case READ_MONEY:
				if(loadReadCard!=null &&loadReadCard.isShowing()){
					loadReadCard.dismiss();
				}
				// The online balance row is hidden on every card read, so a balance from an
				// earlier query is not left next to new card data.
				linearAccount.setVisibility(View.GONE);
				if(!isReadCard) {
					textYuan.setVisibility(View.GONE);
					textMoney.setText("暂无数据");
					linearBottomLine.setVisibility(View.GONE);
					textAccount.setVisibility(View.VISIBLE);
					// The failure toast is chosen in order. With no network it shows the
					// connection message; otherwise it shows the configured shua_fail_words text
					// if that key exists with a non-null value; otherwise it shows the
					// swipe-too-fast message.
					if(!NetworkUtils.isNetworkAvailable(SwipeDetailActivity.this)){
						Toast.makeText(SwipeDetailActivity.this, "网络无法连接，请检查网络后再试!", Toast.LENGTH_LONG).show();	
					}else if(IpApplication.configMap.containsKey("shua_fail_words") && IpApplication.configMap.get("shua_fail_words").getValue() != null){
						Toast.makeText(SwipeDetailActivity.this, IpApplication.configMap.get("shua_fail_words").getValue(), Toast.LENGTH_LONG).show();	
					}else{
						Toast.makeText(SwipeDetailActivity.this, "刷卡太快，请重新刷卡!", Toast.LENGTH_LONG).show();	
					}
					
				}else{
					textAccount.setVisibility(View.VISIBLE);
					textYuan.setVisibility(View.VISIBLE);
					textMoney.setText(String.valueOf(cardOfflineBalance)); 
					linearBottomLine.setVisibility(View.VISIBLE);
				}
				// The card number and the list are shown on both paths, because the read thread
				// fills them in even when the read fails.
				textCardNum.setText(cardnum);
				if(transactionsArrayList!=null){
					
					// An empty list hides the bottom divider, even if the success branch just
					// above made it visible.
					if(transactionsArrayList.size() == 0){
						linearBottomLine.setVisibility(View.GONE);
					}else{
						linearBottomLine.setVisibility(View.VISIBLE);
					}
					SwipeDetailAdapter adatper = new SwipeDetailAdapter(SwipeDetailActivity.this, transactionsArrayList);
					listView.setAdapter(adatper);
					 
				}
				break;
			case READ_ACCOUNT_SUCCESS:
				// pasWindow is set in onClick before readAccount can run, so it exists whenever an
				// account message arrives.
				pasWindow.dismiss();
				if(loadReadCard!=null &&loadReadCard.isShowing()){
					loadReadCard.dismiss();
				}
				// For example, an accountBalance of 1234 is shown as 12.34 and 1200 as 12.0,
				// because String.valueOf prints the double as it is.
				textAccountmoney.setText(String.valueOf(((double)accountBalance)/100));
				linearAccount.setVisibility(View.VISIBLE);
				break;
			// Network failures and the other-failure case leave the password popup open, so the
			// user can retry.
			case READ_ACCOUNT_NET_Fail:
				Toast.makeText(SwipeDetailActivity.this, "访问网络发生异常，请检查网络！", Toast.LENGTH_LONG).show();
				
				break;
			case READ_ACCOUNT_OTHER_Fail:
				Toast.makeText(SwipeDetailActivity.this, "获取数据失败，此卡可能不存在后台账户！", Toast.LENGTH_LONG).show();
				break;
			// Sent when readAccount catches a NullPointerException, which includes the case where
			// reader is still null because no read thread has created it yet.
			case READ_ACCOUNT_SWIPE_Fail:
				pasWindow.dismiss();
				Toast.makeText(SwipeDetailActivity.this, "刷卡太快，请重新刷卡！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	}; 
	private Intent intentS;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_detail_new);
		intentS = getIntent();
		initRes();
		// Cleared before the read starts, so handler treats the card as unread until the thread
		// reports success.
		isReadCard = false;
		// The read-card dialog stays up until handler receives READ_MONEY or READ_ACCOUNT_SUCCESS.
		loadReadCard = new ReadCardDialog(SwipeDetailActivity.this);
		if (loadReadCard != null && !loadReadCard.isShowing()) {
			loadReadCard.show();
		}
		// The name request and the card read run independently, and either one can finish first.
		sendLoginNFC();
		processIntent(intentS);
		updateStatusBar(findViewById(R.id.linear), getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		textName = (TextView) findViewById(R.id.textName);
		textCardNum = (TextView) findViewById(R.id.textCardNum);
		textMoney = (TextView) findViewById(R.id.textMoney);
		listView = (ListView) findViewById(R.id.listView);
		textAccount = (TextView) findViewById(R.id.textAccount);
		linearAccount = (LinearLayout) findViewById(R.id.linearAccount);
		textAccountmoney = (TextView) findViewById(R.id.textAccountmoney);
		textYuan = (TextView) findViewById(R.id.textYuan);
		linearBottomLine = (LinearLayout) findViewById(R.id.linearBottomLine);
		text_title.setText("刷一刷");
		btn_left.setOnClickListener(this);
		textAccount.setOnClickListener(this);
	}
	@Override
    public void onResume() {
        super.onResume();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // ReaderMode is switched on again each time the screen resumes, matching the disable in
        // onPause.
        enterReaderModeIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 关闭前台调度系统
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

        // 关闭 ReaderMode
        disableReaderMode();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();


		
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.textAccount:
			
			// Each tap builds a new popup through the shared instance. The OK listener reads the
			// password stored by that instance, and OK is only enabled once six characters are
			// present.
			pasWindow = PasswordPopuWindow.getInstance().PasPopuWindow(SwipeDetailActivity.this, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					String pass = PasswordPopuWindow.getInstance().getPassword();
					readAccount(pass);
				}
			});
			pasWindow.showAtLocation((View) findViewById(R.id.linear), Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
    /**
     * Sends the stored NFC card number as citycardNumber in request 1000003, and the reply is
     * handled in onPostHandle.
     */
    private void sendLoginNFC() {
    	RequestSender requestSender = new RequestSender(SwipeDetailActivity.this, mHandler, SwipeDetailActivity.this);
    	Map<String, String> mapData = new HashMap<String, String>();
    	mapData.put("citycardNumber", RegisterPrefs.getInstance(
                this).getNfcCard());
    	requestSender.sendEncryptedRequest(1000003, mapData);
	}
    @Override
    public void onPostHandle(int requestId, Object object, boolean isOk,
            int errorCode) {
        super.onPostHandle(requestId, object, isOk, errorCode);
        if (isOk) {
            switch (requestId) {
            case 1000003:
            	UserCiticardEntity user = (UserCiticardEntity) object;
            	String userName = user.getUserName();
            	// An empty name hides the name field instead of showing it blank.
            	if ("".equals(userName)) {
            		textName.setVisibility(View.GONE);
            	} else {
            		textName.setVisibility(View.VISIBLE);
            		textName.setText(userName);
				}
                break;
            }
        }
    }
    private void processIntent(final Intent intent) {
        final Tag tag = intent.getParcelableExtra("tag");
        processWithTag(tag);
    }
    private void processWithTag(final Tag tag) {
        new Thread(new Runnable() {
            public void run() {
              // readLock stops an intent read and a ReaderMode read from building readers at the
              // same time and overwriting the shared fields partway through a read.
              synchronized (readLock) {
                reader = new CardReader(tag);
                reader.timeout = 60;
                String logInfo = null;
                // cardOfflineBalance is updated only on success. On failure, handler shows a
                // no-data text instead of the balance.
                if (reader.readSuccess) {
                	isReadCard = true;
                	logInfo = String.format("读卡完成，卡号: %s,  卡内余额: %.02f, 卡内交易明细有 %d 条，正在查询在线账户余额。。。",
                            reader.cardNumber,
                            reader.balance,
                            reader.transactions.size());
                    cardnum = reader.cardNumber;
                    cardOfflineBalance = reader.balance;
                    transactionsArrayList = reader.transactions; 
                } else {
                	isReadCard = false;
                	logInfo = String.format("读卡失败，失败原因: %s, 卡号: %s, 卡内交易明细有 %d 条",
                            reader.errorMessage,
                            reader.cardNumber,
                            reader.transactions.size());
                    cardnum = reader.cardNumber;
                    transactionsArrayList = reader.transactions; 
                }
                
                // READ_MONEY is posted for both outcomes, and handler uses isReadCard to decide
                // what to show.
                Message msg = handler.obtainMessage();
                msg.what =READ_MONEY;
                msg.obj = logInfo;
                handler.sendMessage(msg);
                if (reader.readSuccess) {
                }
              }
            }
        }).start();
    }
    private void ShowLog(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * 禁用 Android 的 ReaderMode
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void disableReaderMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            NfcAdapter.getDefaultAdapter(this).disableReaderMode(this);
        }
    }

    /**
     * 启用 Android 的 ReaderMode
     *
     * @return 始终返回 true
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean enterReaderModeIfNeeded() {
        // 具备 Mifare 访问能力时不启用 ReaderMode
        boolean haveMifareAccess = getPackageManager().hasSystemFeature("com.nxp.mifare");
        // Returning here also skips the one-time warning branch below.
        if (haveMifareAccess) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle option = new Bundle();
            // 设置卡保持功能中，检查卡是否存在的延迟时间
            option.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 15000);
            // Reads NFC-A tags only and skips the NDEF check. Each discovered tag goes through the
            // same processWithTag path as the intent's tag, and the 15000 ms value is the
            // presence-check interval that the toast warns about.
            NfcAdapter.getDefaultAdapter(SwipeDetailActivity.this).enableReaderMode(SwipeDetailActivity.this, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                	processWithTag(tag);
                }
            }, NfcAdapter.FLAG_READER_NFC_A|NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, option);
            ShowLog("已启动 ReaderMode，ReaderMode 每隔 15 秒检查一次卡片是否存在，所以刷卡间隔需要大于 15 秒");

        } else if (_show_reader_warning) {
            // 警告只显示一次
            _show_reader_warning = false;
            if (!haveMifareAccess) {
                ShowLog("此版本安卓系统无法启用ReaderMode, 且可能使用了非 NXP 的 NFC 控制器，可能无法正常使用圈存功能");
            }
        }
        return true;
    }
    /**
     * Static, so the no-ReaderMode warning appears at most once per process rather than once per
     * activity.
     */
    private static boolean _show_reader_warning = true;
    /**
     * Message codes for handler. READ_MONEY comes from processWithTag, and the four READ_ACCOUNT
     * codes come from readAccount.
     */
    public static final int READ_MONEY = 1;
	public static final int READ_ACCOUNT_SUCCESS = 2;
    public static final int READ_ACCOUNT_NET_Fail = 3;
    public static final int READ_ACCOUNT_OTHER_Fail = 4;
    public static final int READ_ACCOUNT_SWIPE_Fail = 5;
    private boolean isReadCard;
    /**
     * Lets only one card read run at a time.
     */
    private final Object readLock = new Object();
    /**
     * Queries the online balance with the given password on a worker thread, then reports the
     * outcome to handler.
     */
    private void readAccount(final String pass){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					accountBalance=reader.queryAccountBalance(pass);
					String log = String.format("卡片在线账户余额: %d", accountBalance);
					Message msg = handler.obtainMessage();
					// -9999 maps to the network-failure message, -9998 and any other negative
					// value map to the no-account message, and zero or more means success. For
					// example, -5 ends up as READ_ACCOUNT_OTHER_Fail.
					if (accountBalance == -9999) {
						log = reader.errorMessage;
						msg.what = READ_ACCOUNT_NET_Fail;
						LogUtil.debug("readCard",log);

					}else if(accountBalance == -9998){
						log = reader.errorMessage;
						msg.what = READ_ACCOUNT_OTHER_Fail;
						LogUtil.debug("readCard",log);
					}else if(accountBalance<0){
						log = reader.errorMessage;
						msg.what = READ_ACCOUNT_OTHER_Fail;
						LogUtil.debug("readCard",log);
					}else{
						msg.what = READ_ACCOUNT_SUCCESS;
					}
					msg.obj = log;
					handler.sendMessage(msg);
					
				} catch(NullPointerException e){
					Message msg = handler.obtainMessage();
                	msg.what =READ_ACCOUNT_SWIPE_Fail;
                	handler.sendMessage(msg);
				}
				
			}
		}).start();
    
    }
}
