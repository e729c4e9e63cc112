/*
 * Main screen with two pages, a personal page and a city page, shown in a ViewPager with two
 * bottom tabs; setSelectPage keeps the pager, the tab highlight, CURRENT_INDEX and indexSelect in
 * step. At startup initData picks the first page from the ad module's class ID, an intent extra,
 * the real-name state or a stored login flag; otherwise it asks the server with request tag 2941,
 * and the five-argument onPostHandle chooses the page. A QR scan runs from startQrCodeScan through
 * onActivityResult and request 2989, and the four-argument onPostHandle opens a web page or shows
 * a message. On each resume, a pending VoiceSynthesizer.currentText command can switch pages or
 * log out. EventBus registration runs from onStart to onStop, so ModuleUpdated events refresh the
 * float view only while the screen is visible.
 */
package com.ixlavik.intelligenceportal.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.CityOneGridFragement;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.my.MyMainFragment;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.VoiceSynthesizer;
import com.ixlavik.intelligenceportal.utils.alarm.AlarmScheduler;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.view.floatview.FloatContentView;
import com.ixlavik.intelligenceportal_demo.adapter.FragmentListPagerAdapter;
import com.ixlavik.zxing.client.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set in onCreate to the most recently created activity; getInstance returns it, or null
     * before any onCreate has run.
     */
    private static MainActivity instance;

    public static final int VOICE_RECORD_TIME = 10 * 1000;

    public static final int VOICE_SILENCE_TIME = 10 * 1000;

    public static final int VOICE_ACCURATE_SCORE = 90;

    /**
     * Page constants are both pager positions and indexes into fragments, so they must match the
     * order in which onCreate adds the fragments.
     */
    public static final int PAGE_MYFAMILY = 0;

    public static final int PAGE_CITYCHANNEL = 1;

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int QRCODE_SCAN = 1234;

    private FragmentListPagerAdapter fragmentAdapter;

    /**
     * Last page applied by setSelectPage. It starts at -1 so the first call goes through even for
     * page 0.
     */
    private int CURRENT_INDEX = -1;

    private ViewPager pager;

    private ArrayList<BaseFragment> fragments;

    private RelativeLayout layoutMyFamily;

    private RelativeLayout layoutCityChannel;

    private ImageView imageMyFamily;

    private ImageView imageCityChannel;

    private TextView textMyFamily;

    private TextView textCityChannel;

    private FloatContentView mFloatContentView;

    private FragmentManager mFragmentManager;

    private ImageView butVoice;

    /**
     * Selected page, read by onResume to pick the fragment to refresh and by onTouch to skip press
     * feedback on the tab that is already active.
     */
    private byte indexSelect = 0;

    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press always
     * shows the hint, because the current time minus 0 is far above 2000.
     */
    private long backPressTime;

    private RequestSender http;
    
    /**
     * Installed package count taken in onCreate. onResume uses it only as a zero or non-zero
     * switch for refreshing plugins.
     */
    private int size;

    private int pageSelectCount = 0;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_xml);
        instance = this;
        butVoice = (ImageView) findViewById(R.id.bottom_voice);
        mFloatContentView = (FloatContentView) findViewById(R.id.floatcontentview);
        mFloatContentView.init(this);
        butVoice.setOnClickListener(this);
        mFragmentManager = getSupportFragmentManager();
        pager = (ViewPager) findViewById(R.id.viewpager_main);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe reaches setSelectPage from here. When setSelectPage itself moved the
                // pager, CURRENT_INDEX already holds the page, so this nested call returns at
                // once.
                LogUtil.debug("main oncreat", "position=" + position);
                pageSelectCount++;
                DataSyncManager.getInstance().queryModuleList(true);
                switch (position) {
                case 0:
                    indexSelect = 0;
                    setSelectPage(PAGE_MYFAMILY);
                    break;
                case 1:
                    indexSelect = 1;
                    setSelectPage(PAGE_CITYCHANNEL);
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        imageMyFamily = (ImageView) findViewById(R.id.myfamily_image);
        imageCityChannel = (ImageView) findViewById(R.id.citychannel_image);
        layoutMyFamily = (RelativeLayout) findViewById(R.id.bottom_myfamily);
        layoutCityChannel = (RelativeLayout) findViewById(R.id.bottom_citychannel);
        textMyFamily = (TextView) findViewById(R.id.myfamily_text);
        textCityChannel = (TextView) findViewById(R.id.citychannel_text);
        layoutMyFamily.setOnClickListener(this);
        layoutCityChannel.setOnClickListener(this);
        layoutMyFamily.setOnTouchListener(this);
        layoutCityChannel.setOnTouchListener(this);
        // List order fixes the page indexes: MyMainFragment is 0 and CityOneGridFragement is 1.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(MyMainFragment.newInstance());
        fragments.add(CityOneGridFragement.newInstance("city"));
        fragmentAdapter = new FragmentListPagerAdapter(mFragmentManager, new ArrayList<Fragment>(fragments));
        pager.setAdapter(fragmentAdapter);
        VoiceSynthesizer.init(this);
        // initData must run after the pager, adapter and tab views exist, because setSelectPage
        // uses all of them.
        initData();
        startRing();
        http = new RequestSender(this, mHandler, this);
        size = getAppSize();
        
    }
    
    /**
     * 获取移动助手已安装的app个数
     */
    private int getAppSize() {
    	// Counts every package the shared package manager reports.
    	return IpApplication.pm.getInstalledPackages(0).size();
    }
    
    private void getNewAppList() {
    	PluginManager2.refreshPlugins(IpApplication.pm);
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread, and only while this
     * activity is registered.
     */
    public void onEventMainThread(DataSyncManager.Events.ModuleUpdated event) {
        checkFloatViewVisibility();
    }

    public void startQrCodeScan() {
        // Flag is set before the scanner opens. Extras pass the scanner its title, hint text and
        // text colour.
        RegisterPrefs.flagB=true;
        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
    	intent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
    	intent.putExtra("title", "扫一扫");
    	intent.putExtra("description", "将二维码放框内，即可自动扫描");
    	intent.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
        startActivityForResult(intent, QRCODE_SCAN);
      
    }

    /**
     * Sends the scanned text as qrContent in request tag 2989. The answer arrives in the
     * four-argument onPostHandle.
     */
    private void requestQrCode(String qrcode) {
        RequestSender sender = new RequestSender(this, mHandler);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("qrContent", qrcode);
        sender.sendEncryptedRequest(2989, fields);
    }
    
    //从二维码中截取qid
    private String getQrid(String qr) {
    	return PortalInfoUtils.getQid(qr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful scan is handled; cancelling the scanner does nothing.
    	if (resultCode == RESULT_OK) {
        	if (requestCode == QRCODE_SCAN) {
        		String qrcode = data.getStringExtra("result");
        		requestQrCode(qrcode);
        	}
    	}
    }

    @Override
    public void onPostHandle(int tag, Object result, boolean isSucess, int errorcode) {
        super.onPostHandle(tag, result, isSucess, errorcode);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (isSucess) {
            if (tag == 2919 || tag == 2989) {
            	JSONObject res = ((JSONObject) result).optJSONObject("resp");
            	String respCode = res.optString("respCode");
            	String respMsg = res.optString("respMsg");
            	String url = res.optString("url");
            	// Example: a resp with respCode "0" and a url opens MoudleWebActivity on that url
            	// and returns, so no toast shows. Any other code shows respMsg.
            	if ("0".equals(respCode)) {
                    Intent intent = new Intent(this, MoudleWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "扫一扫");
                    intent.putExtra("key", "gjshao");
                    intent.putExtra("fromqrcode", true);
                    startActivity(intent);
                    return;
            	}
            	Toast.makeText(this, respMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
        	// Runs for a failure of any tag, not only the scan tags.
        	ReservationUtil.showNetWorkError(this, errorcode);
        }
    }

    /**
	 * 界面切换
	 * 
	 * @param page
	 */
	private void setSelectPage(int page) {
		// Repeated selection of the current page does nothing, so the fragment is not refreshed
		// twice.
		if (CURRENT_INDEX == page) {
			return;
		}
		// CURRENT_INDEX must be updated before setCurrentItem, because that call fires
		// onPageSelected, which calls back into this method and must hit the guard above.
		CURRENT_INDEX = page;
		if (pager.getCurrentItem() != page) {
			pager.setCurrentItem(page);
		}
		indexSelect = (byte) page;
		// Each real switch refreshes the page's fragment, which relies on page being 0 or 1.
		fragments.get(page).refresh();
		switch (page) {
		case PAGE_MYFAMILY:
			imageMyFamily.setBackgroundResource(R.drawable.myfamily_select);
			imageCityChannel.setBackgroundResource(R.drawable.citychannel_unselect);
			textMyFamily.setTextColor(getResources().getColor(
					R.color.family_menuyellow));
			textCityChannel.setTextColor(getResources().getColor(
					R.color.family_ligntgray));
			// Passes the page key to logUse each time that page becomes active.
			logUse("myfamily");
			break;
		case PAGE_CITYCHANNEL:
			imageMyFamily.setBackgroundResource(R.drawable.myfamily_unselect);
			imageCityChannel.setBackgroundResource(R.drawable.citychannel_select);
			textMyFamily.setTextColor(getResources().getColor(
					R.color.family_ligntgray));
			textCityChannel.setTextColor(getResources().getColor(
					R.color.family_menuyellow));
			logUse("citychannel");
			break;
		default:
			break;
		}
		checkFloatViewVisibility();
	}

	/**
	 * 初始化界面和数据
	 */
	private void initData() {
		
		// Checked in priority order: ad module class ID, showguide extra, real-name state "0",
		// stored login flag, then the server query.
		String adModuleKey = IpApplication.getInstance().getAdModuleKey();
		if (adModuleKey != null && !adModuleKey.equals("")) {
			CityModuleEntity mEntity = IpApplication.getInstance().getModule(adModuleKey);
			if (mEntity != null) {
				// A class ID that matches neither value falls through to the later rules.
				if ("城市".equals(mEntity.getCLASSID())) {
					setSelectPage(PAGE_CITYCHANNEL);
					return;
				}
				if ("我的".equals(mEntity.getCLASSID())) {
					setSelectPage(PAGE_MYFAMILY);
					return;
				}
			}
		}
		if ("showguide".equals(getIntent().getStringExtra("showguide"))) {
			setSelectPage(PAGE_MYFAMILY);
		} else if("0".equals(IpApplication.getInstance().getRealNameState())){
		    setSelectPage(PAGE_CITYCHANNEL);
		} else if("is_register_login_1".equals(IpApplication.getInstance().getISLogin())){
		    setSelectPage(PAGE_CITYCHANNEL);
		} else {
		    // Asynchronous: setSelectPage has not run yet, so no tab highlight is set until the
		    // 2941 answer arrives.
		    sendQueryLoginHistoryCount();
		}
		
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        // Paired with unregister in onStop, so module updates are received only between start and
        // stop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Reports the click to the applog tracker before it is handled.
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.bottom_myfamily:
            setSelectPage(PAGE_MYFAMILY);
            break;
        case R.id.bottom_citychannel:
            setSelectPage(PAGE_CITYCHANNEL);
            break;
        // The voice button has a listener but its click performs no action.
        case R.id.bottom_voice:
            break;

        default:
            break;
        }
    }

    private void startRing() {
        // Alarms are scheduled once for each onCreate.
        AlarmScheduler alarmScheduler = new AlarmScheduler(this);
        alarmScheduler.scheduleAlarms();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the app. Example: a press at t=5000 shows the hint; a
        // press at 6500 (1500 ms later) exits; a press at 7500 instead (2500 ms later) shows the
        // hint again and resets the time.
        if (System.currentTimeMillis() - backPressTime < 2 * 1000) {
            IpApplication.getInstance().exit();
            logUse("logout");
        } else {
            backPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Writes an info log entry when the activity is destroyed.
        CrashLogger.appendInfoLog("infoupload", DataSyncManager.getInstance().getClass(), "on destory");
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Speech output stops whenever the screen leaves the foreground.
        VoiceSynthesizer.getInstance().stop();
        super.onPause();
    }

    private void checkFloatViewVisibility() {
        // Visible only when moduleMap has the "floatview" key and isShowFloatView is true; in
        // every other case it is hidden.
        if (IpApplication.moduleMap.containsKey("floatview")) {
            if (IpApplication.getInstance().isShowFloatView()) {
                mFloatContentView.setVisibility(View.VISIBLE);
            } else {
                mFloatContentView.setVisibility(View.GONE);
            }
        } else {
            mFloatContentView.setVisibility(View.GONE);
        }
    }

    /**
	 * {@inheritDoc}
	 */
    @Override
    public void onResume() {
        // Refreshes the selected fragment on each resume; indexSelect is always 0 or 1.
        if (fragments != null) {
            fragments.get(indexSelect).refresh();
        }
        // If size was 0 at creation, the first resume only sets it to 1 and later resumes refresh
        // plugins. Otherwise every resume refreshes them.
        if(size!=0)
        {        	
        	getNewAppList();
        }else{
        	size++;
        }
        checkFloatViewVisibility();
        DataSyncManager.getInstance().queryModuleList(true);
        // A voice command is used once. It is cleared after handling even if it matches none of
        // the three keys.
        if (VoiceSynthesizer.getInstance().currentText != null) {
            String text = VoiceSynthesizer.getInstance().currentText;
            
            if (text.equals("myfamily")) {
                this.setSelectPage(PAGE_MYFAMILY);
            } else if (text.equals("citychannel")) {
                this.setSelectPage(PAGE_CITYCHANNEL);
            } else if (text.equals("logout")) {

                // With real-name state "0" the logout is local: finish, store loginout 1 in
                // "spName", stop the XMPP service, close other activities and open LoginActivity.
                // Other states go through ssoExit.
                if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                    RegisterPrefs.flagX=false;
                    MainActivity.this.finish();
                    SharedPreferences sp1 = MainActivity.this.getSharedPreferences("spName", Context.MODE_PRIVATE);
                    // commit writes the preference synchronously before the login screen starts.
                    sp1.edit().putInt("loginout", 1).commit();
                    IpApplication.getInstance().stopXmppService();
                    IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                    MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    ssoExit();
                }
            }
            VoiceSynthesizer.getInstance().currentText = null;
        }
        // Both branches clear VERIFY_BLNSHOWGRID. Only the else branch also resets flagC, so flagC
        // is kept when the flag was set or the intent carries the INPUT_PAS_WRONG marker.
        if (IpApplication.getInstance().isVERIFY_BLNSHOWGRID() || "INPUT_PAS_WRONG".equals(getIntent() .getStringExtra("INPUT_PAS_WRONG"))) {
        	IpApplication.getInstance().setVERIFY_BLNSHOWGRID(false);
	    } else {
	        IpApplication.getInstance().setVERIFY_BLNSHOWGRID(false);
	        RegisterPrefs.flagC=false;
	    }
        super.onResume();
    }

    public static final String EDIT_TYPE = "EDIT_TYPE";

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
            // Saves the phone number so onRestoreInstanceState can put it back into IpApplication
            // when the activity is recreated.
            savedInstanceState.putString("telPhone", IpApplication.getInstance().getTelPhone());
            super.onSaveInstanceState(savedInstanceState);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Exceptions during restore are caught and written to a crash file so the activity keeps
        // running. If setTelPhone throws, super.onRestoreInstanceState is skipped.
        try {
			IpApplication.getInstance().setTelPhone(savedInstanceState.getString("telPhone", null));
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
			CrashLogger.saveExceptionToFile(e, MainActivity.class, "MainActivity on Restore SavedInstanceState");
		}
    }

    /**
     * 发送退出日志
     */
    private void sendExitLog() {
        // Request tag 2616 with no parameters, with this activity as its listener.
        RequestSender sender = new RequestSender(this, mHandler, this);
        Map<String, Object> params = new HashMap<String, Object>();
        sender.sendEncryptedRequest(2616, params);
    }

    public static final int HANDLER_MESSAGE_UPDATE_POSITION = 101;
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives press feedback on an inactive tab: ACTION_DOWN highlights it and ACTION_UP
		// schedules the revert. Returning false lets the view still deliver the click.
		switch (v.getId()) {
		case R.id.bottom_myfamily:
		    if (indexSelect == PAGE_MYFAMILY) {
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	imageMyFamily.setBackgroundResource(R.drawable.myfamily_select);
            	textMyFamily.setTextColor(getResources().getColor(R.color.family_menuyellow));
            	break;
            case MotionEvent.ACTION_UP:
            	// The 10 ms delay lets the click that Android dispatches after ACTION_UP run
            	// setSelectPage first. The runnable then sees the new indexSelect and keeps the
            	// highlight.
            	mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (indexSelect == PAGE_MYFAMILY) {
		                    return;
		                }
		                imageMyFamily.setBackgroundResource(R.drawable.myfamily_unselect);
		            	textMyFamily.setTextColor(getResources().getColor(R.color.family_ligntgray));
					}
				}, 10l);
            	break;
            default:
            	break;
            }
			break;
		case R.id.bottom_citychannel:
		    if (indexSelect == PAGE_CITYCHANNEL) {
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	imageCityChannel.setBackgroundResource(R.drawable.citychannel_select);
            	textCityChannel.setTextColor(getResources().getColor(R.color.family_menuyellow));
            	break;
            case MotionEvent.ACTION_UP:
            	mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (indexSelect == PAGE_CITYCHANNEL) {
							return;
						}
						imageCityChannel.setBackgroundResource(R.drawable.citychannel_unselect);
						textCityChannel.setTextColor(getResources().getColor(R.color.family_ligntgray));
					}
				}, 10L);
            	break;
            default:
            	break;
            }
			break;
		default:
			break;
		}	
		return false;
	}

	private void ssoExit() {
		// doInBackground does no work; everything runs in onPostExecute on the main thread.
		new AsyncTask<Object, Void, String>() {

            @Override
            protected void onPostExecute(String result) {
                // In order: send the exit log, reset the flags, set real-name state "2", finish,
                // remove all activities, exit the app.
                sendExitLog();
                RegisterPrefs.flagX = false;
                IpApplication.isBack=false;
                IpApplication.getInstance().setRealNameState("2");
                finish();
                IpApplication.getInstance().removeALLActivity();
                IpApplication.getInstance().exit();
            }

            @Override
            protected String doInBackground(Object... params) {
                return null;
            }
        }.execute();
    }
	
	 private void sendQueryLoginHistoryCount() {
	     // Empty request tag 2941. Its answer comes back to the five-argument onPostHandle.
	     RequestSender sender = new RequestSender(this, mHandler);
	     Map<String, Object> fields = new HashMap<String, Object>();
	     sender.sendEncryptedRequest(2941, fields);
	 }
	
	 @Override
    public void onPostHandle(int tag, Object result, boolean isSuccess, int errorCode, String errorMsg) {
	     super.onPostHandle(tag,result,isSuccess,errorCode,errorMsg);
	     if (isSuccess) {
		     switch (tag) {
			     case 2941:
				     JSONObject res = (JSONObject) result;
				     try {
				    	 if (res.getInt("num") == 0) {
				    		 setSelectPage(PAGE_MYFAMILY);
				    		 IpApplication.getInstance().setISLogin("is_register_login_0");
				    	 } else {
					    	 setSelectPage(PAGE_CITYCHANNEL);
					    	 IpApplication.getInstance().setISLogin("is_register_login_1");
					     }
				     } catch (JSONException e) {
				         e.printStackTrace();
				         setSelectPage(PAGE_CITYCHANNEL);
				     }
				     break;
				}
         } else {
        	 switch (tag) {
             case 2941:
                 setSelectPage(PAGE_CITYCHANNEL);
                 break;
         	}
         }
     }

}
