/*
 * Builds the "my home" tab of MainActivity: a pull-to-refresh page whose rows show fund balance,
 * insurance, licence points, traffic violations, cloud-disk use, water, gas and electricity
 * arrears, credit, finance products and score, and which routes taps to detail screens. When the
 * real-name state is "0", requestHttp sends a batch of numbered requests through RequestSender.
 * Replies return through the two onPostHandle overloads, which feed the set*Data methods that fill
 * views and cache entities in fields, while postResult counts the eight codes in requests to end a
 * pull refresh. onClick either handles the tap itself or asks VerifyManager to verify, and
 * verifyHandlerMy then opens the target screen. showLabel ties row visibility to
 * IpApplication.moduleMap and runs again when DataSyncManager posts updates over EventBus, which
 * is registered from onStart to onStop.
 */
package com.ixlavik.intelligenceportal.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.family.HelpActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.electric.ElectricListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.gas.NewGasListActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterBindActivity;
import com.ixlavik.intelligenceportal.activity.family.fee.water.NewWaterListActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.NewFundMainActivity;
import com.ixlavik.intelligenceportal.activity.my.license.LicenseListActivity;
import com.ixlavik.intelligenceportal.activity.my.mobile.MobileBillActivity;
import com.ixlavik.intelligenceportal.activity.my.social.SocialMain;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarAddActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarInfoActivity;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarListActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.sharebottom.ShareBottom;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.family.FeeEntity;
import com.ixlavik.intelligenceportal.model.family.HomeEntity;
import com.ixlavik.intelligenceportal.model.family.fee.electric.PowerMain;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterAccountList;
import com.ixlavik.intelligenceportal.model.family.fee.water.WaterInfo;
import com.ixlavik.intelligenceportal.model.my.main.FundBalanceEntity;
import com.ixlavik.intelligenceportal.model.my.main.GasListMain;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;
import com.ixlavik.intelligenceportal.model.my.main.NetworkDisk;
import com.ixlavik.intelligenceportal.model.my.main.Unicom;
import com.ixlavik.intelligenceportal.model.my.main.UnicomEntity;
import com.ixlavik.intelligenceportal.model.my.main.YunXiangEntity;
import com.ixlavik.intelligenceportal.model.my.score.QueryScore;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AmountFormatter;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.VerifyManager;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.compare.FundBalanceComparator;
import com.ixlavik.intelligenceportal.utils.compare.MeInfoComparator;
import com.ixlavik.intelligenceportal.utils.compare.NetworkDiskComparator;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.view.RefreshableScrollContent;
import com.ixlavik.intelligenceportal_extends.MelridexInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click and touch listener for its own rows. It depends on the inherited mHandler,
 * mPopupDialog and logUse from BaseFragment, and on the host activity being a MainActivity.
 */
public class MyMainFragment extends BaseFragment implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Set to true by every click that passes ClickFilter. onResume reloads data in state "0" while
	 * it is set and then clears it, and isFamilyInfoChanged exposes it to other classes.
	 */
	public static boolean isChange;
	private ImageButton btn_left, btn_set, btnScanner;
	private RelativeLayout my_govservice, my_fund, my_insurance, my_license,
			my_mobile, my_break, my_librarycard;
	private TextView text_title, my_fundinfo, my_insuranceinfo,
			my_licenseinfo, my_breakinfo, my_mobileinfo, my_breakadd,
			my_hospitalcount, my_photocount, my_communicatecount,
			my_infocount, textGovServiceInfo, textLibrarycardInfo,
			myCreditSesameinfo, myCreditSesameadd;
	private RelativeLayout relateFinanceProducts, relateschedule, relateGreenGoal, layoutNetworkDisk,
			layoutNetworkDiskDetail, myCreditSesame, relateFinduciaryLoan, relateWallet;
	private TextView textNetworkDiskUsedInfo, text_name, text_regist, text_jifen, text_jifen_unlogin,
			finduciaryLoanDate,finduciaryLoanInfo,finduciaryLoanAssess,financeProductsInfo,
			financeProductsInfoDate;
	private LinearLayout my_fund_layout, my_insurance_layout,layoutFiduciary,
			my_license_layout, my_break_layout, yun_lin_one, yun_lin_two,
			yun_lin_three, yun_lin_four, layout_my_info, layout_my_fee,
			layout_my_family, my_mobile_layout,my_disk_layout,
			videomonitor_layout,my_govservice_layout,my_librarycard_layout,
			linearSpace,linearGreenGoal,linearScheduleBottomLine,
			linearCreditSesameinfo,linearFinduciaryLoan,
			linearFinduciaryLoanInfo,linearWallet,linearFinanceProducts;
	private ImageView img_photo, img_nologin, imgJifenLevel,myCreditSesamearrow,my_FinduciaryLoan_arrow,
			imgGreenScoreBj;
	/**
	 * Path of the locally saved avatar. setMeNewData and its image callback set it to
	 * registerImageDir/<current user id>/user.jpg, and initView uses it to restore the picture.
	 */
	String fileName = "";
	/**
	 * Server picture id taken from the personal-info reply; it is appended to
	 * AppConstants.fileDownloadPath to download the avatar.
	 */
	private String picAddress;
	/**
	 * powerMain, waterAccountList and gasListMain hold the latest fee replies. onClick drops taps
	 * on a fee tile while its field is null, and verifyHandlerMy reads them to choose between the
	 * bind, detail and list screens.
	 */
	private PowerMain powerMain;
	private WaterAccountList waterAccountList;
	private GasListMain gasListMain;
	private RefreshableScrollContent refreshableScrollContent;
	private MainActivity mActivity;
	private LinearLayout waterLayout, elecLayout,
			gasLayout, healthLayout;
	private TextView textWaterTitle, textWaterCount, textWaterUnit,
			textWaterPayed, textWaterAdd, textGasTitle, textGasCount,
			textGasPayed, textGasAdd, textHealthInfo, textHealthAdd,
			textVideoAdd,textVideoAdded,textElecAdd;
	private TextView textElecTitle,textElecCount,textElecPayed;
	/**
	 * Created in onCreateView and bound to the inherited mHandler, so replies come back through
	 * onPostHandle; requestHttp does nothing while it is null.
	 */
	private RequestSender http;
	private boolean isDestory;

	/**
	 * Latest accepted replies. Each set*Data method compares a new reply with the cached one
	 * through its comparator and skips redrawing when they match.
	 */
	private YunXiangEntity yunXiangEntity = null;
	private MeNewEntity meNewEntity = null;
	private FundBalanceEntity fundBalanceEntity = null;
	private Unicom unicom = null;
	/**
	 * homes is filled by setFamilyData from the personal-info reply; onClick needs at least one
	 * home before the health or video tiles react, and stores the first one in curHome.
	 */
	private HomeEntity curHome;
	private List<HomeEntity> homes;
    private LinearLayout layoutGasUnpayed, layoutWaterUnpayed, layoutElecFeeInfo;
	/**
	 * Request codes that take part in ending a pull refresh. Every one of them must report back
	 * before the refresh finishes as successful, and a failure of any one ends it as failed. Other
	 * codes, such as 2959, 2966 or 4114, are ignored by postResult.
	 */
	private int[] requests = { 2904, 2914, 2915, 2916, 2917, 2927, 2943, 509 };
	/**
	 * Maps a tracked request code to whether its last reply succeeded; requestHttp replaces it at
	 * the start of each round.
	 */
	private HashMap<Integer, Boolean> results = new HashMap<Integer, Boolean>();
	/**
	 * socialBind and socialAccount come from the isBind and accountId fields of reply 2904.
	 * creditSesameUrl is the statusMessage of reply 2966 when its statusCode is "0", and
	 * financeProductsState is the customerStatus of reply 2969.
	 */
	private String socialBind,socialAccount,creditSesameUrl,financeProductsState;
	/**
	 * Built in initView and stopped and cleared in onDestroyView.
	 */
	private RequestQueue requestQueue;
	private PopupWindow serviceTipWindow;

	//验证回调，根据点击的模块跳转
	private Handler verifyHandlerMy = new Handler() {
		// onClick installs this handler with setVerifyHandler before each VerifyManager request,
		// and its cases are the same view ids that onClick passes to requestVerify, so msg.what
		// names the tapped row. VERIFY_BLNSHOWGRID is set before the switch, so it is set even for
		// cases that return early.
		@Override
		public void handleMessage(Message msg) {
			IpApplication.getInstance().setVERIFY_BLNSHOWGRID(true);
			switch (msg.what) {
			case R.id.family_eleclayout: {
				// With no electricity reply cached yet there is no count to route on, so the tap
				// is dropped.
				if (powerMain == null) {
					return;
				}
				int totalCount = powerMain.getTotalCount();
				// Raising this flag makes the next onResume call requestHttp once in state "0" and
				// then lower it, so arrears refresh after the user comes back from the fee
				// screens.
				PortalInfoUtils.setEnabled(true);
				// Routing by bound account count: 0 opens ElectricBindActivity, 1 opens
				// ElectricActivity with that account's zhh and stores it as the only entry under
				// "elec_accounts", and any larger count, for example 3, opens
				// ElectricListActivity.
				if (totalCount == 0) {
					Intent intentBind = new Intent(getActivity(), ElectricBindActivity.class);
					startActivity(intentBind);
				} else if (totalCount == 1) {
					Intent intentElec = new Intent(getActivity(), ElectricActivity.class);
					String zhh = powerMain.getZhh();
					List<String> accounts = new ArrayList<String>();
					accounts.add(zhh);
					IpApplication.getInstance().setAccounts(accounts, "elec_accounts");
					intentElec.putExtra("zhh", zhh);
					startActivity(intentElec);
				} else {
					Intent intentList = new Intent(getActivity(), ElectricListActivity.class);
					startActivity(intentList);
				}
				break;
			}
			case R.id.family_gaslayout: {
				logUse("jiarqfcx");
				// A null reply or a null list leaves the tap without effect. A list with at least
				// one entry opens the gas list, and an empty list opens the bind screen; both
				// carry the family id.
				if (gasListMain != null && gasListMain.getGasFeeList() != null) {
					if (gasListMain.getGasFeeList().size() > 0) {
						Intent intentList = new Intent(mActivity, NewGasListActivity.class);
						intentList.putExtra("familyid", gasListMain.getFamilyId());
						startActivity(intentList);
					} else {
						Intent intentBind = new Intent(mActivity, NewGasBindActivity.class);
						intentBind.putExtra("familyid", gasListMain.getFamilyId());
						startActivity(intentBind);
					}
				}
				break;
			}
			case R.id.family_healthlayout: {
				CityModuleEntity module = IpApplication.getInstance().getModule("jiajk");
				if (module != null) {
					String moduleKey = module.getKEY();
					String url = module.getMOUDLEURL();
					String title = module.getVALUE();
					Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
					intentWeb.putExtra("url", url);
					intentWeb.putExtra("title", title);
					intentWeb.putExtra("key", moduleKey);
					startActivity(intentWeb);
					logUse(moduleKey);
				}
				break;
			}
			case R.id.family_waterlayout: {
				logUse("jiasfcx");
				if (waterAccountList != null && waterAccountList.getDetails() != null) {
					// Exactly one water account opens its detail screen with that WaterInfo, more
					// than one opens the list, and zero opens the bind screen.
					if (waterAccountList.getDetails().size() == 1) {
						WaterInfo info = waterAccountList.getDetails().get(0);
						Intent intentWater = new Intent(mActivity, NewWaterActivity.class);
						intentWater.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intentWater.putExtra("familyid", waterAccountList.getFamilyId());
						intentWater.putExtra("info", info);
						startActivity(intentWater);
					} else if (waterAccountList.getDetails().size() > 1) {
						Intent intentList = new Intent(mActivity, NewWaterListActivity.class);
						intentList.putExtra("familyid", waterAccountList.getFamilyId());
						startActivity(intentList);
					} else {
						Intent intentBind = new Intent(mActivity, NewWaterBindActivity.class);
						intentBind.putExtra("familyid", waterAccountList.getFamilyId());
						startActivity(intentBind);
					}
				}
				break;
			}
			case R.id.myCreditSesame: {
				// Checks the network before opening the web page, because the page URL came from
				// reply 2966; with no connection only a toast is shown.
				if (!NetworkUtils.isNetworkAvailable(mActivity)) {
					Toast.makeText(mActivity, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intentSesame = new Intent(mActivity, WebViewLoadActivity.class);
				intentSesame.putExtra("WEBVIEW_TITLE", "芝麻信用分");
				intentSesame.putExtra("WEBVIEW_URL", creditSesameUrl);
				startActivity(intentSesame);
				break;
			}
			case R.id.my_break: {
				logUse("woclwz");
				// Acts only in state "0" and only when module "woclwz" exists. A module of type
				// "2" opens its web URL; otherwise a non-empty violation count opens the car list
				// and an empty one opens the add-car screen. meNewEntity is set by this point,
				// because onClick drops taps on this row while it is null.
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					CityModuleEntity module = IpApplication.getInstance().getModule("woclwz");
					if (module != null) {
						if ("2".equals(module.getMOUDLETYPE())) {
							String moduleKey = module.getKEY();
							String url = module.getMOUDLEURL();
							String title = module.getVALUE();
							Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
							intentWeb.putExtra("url", url);
							intentWeb.putExtra("title", title);
							intentWeb.putExtra("key", moduleKey);
							startActivity(intentWeb);
						} else if (!"".equals(meNewEntity.getCount().getCount())) {
							CarInfoActivity.isOpened = false;
							Intent intentCarList = new Intent(mActivity, CarListActivity.class);
							startActivity(intentCarList);
						} else {
							Intent intentCarAdd = new Intent(mActivity, CarAddActivity.class);
							startActivity(intentCarAdd);
						}
					}
				}
				break;
			}
			case R.id.my_fund: {
				logUse("wogjj");
				Intent intentFund = new Intent(mActivity, NewFundMainActivity.class);
				// The balance was stored in IpApplication by setFundBalanceData; an empty value
				// tells the fund screen through the "nodata" extra that there is nothing to show.
				if (IpApplication.getInstance().getFundBalance().equals("")) {
					intentFund.putExtra("nodata", "1");
				}
				startActivity(intentFund);
				break;
			}
			case R.id.my_govservice: {
				CityModuleEntity module = IpApplication.getInstance().getModule("jiazwfw");
				if (module != null) {
					String moduleKey = module.getKEY();
					String url = module.getMOUDLEURL();
					String title = module.getVALUE();
					Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
					intentWeb.putExtra("url", url);
					intentWeb.putExtra("title", title);
					intentWeb.putExtra("key", moduleKey);
					startActivity(intentWeb);
					logUse(moduleKey);
				}
				break;
			}
			case R.id.my_insurance: {
				logUse("wosbcx");
				// Module type "2" opens the module's web page. Otherwise, any bind state other
				// than "2" opens SocialMain with the account id and bind state, and "2" only shows
				// a toast saying social insurance is not bound.
				CityModuleEntity module = IpApplication.moduleMap.get("wosbcx");
				if ("2".equals(module != null ? module.getMOUDLETYPE() : "")) {
					String moduleKey = module.getKEY();
					String url = module.getMOUDLEURL();
					String title = module.getVALUE();
					Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
					intentWeb.putExtra("url", url);
					intentWeb.putExtra("title", title);
					intentWeb.putExtra("key", moduleKey);
					startActivity(intentWeb);
					logUse(moduleKey);
				} else if (!"2".equals(socialBind)) {
					Intent intentSocial = new Intent(mActivity, SocialMain.class);
					intentSocial.putExtra("accountId", socialAccount);
					intentSocial.putExtra("socialBind", socialBind);
					startActivity(intentSocial);
				} else {
					Toast.makeText(mActivity, "社保暂未绑定 ！", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.my_librarycard: {
				CityModuleEntity module = IpApplication.getInstance().getModule("jiajsz");
				if (module != null) {
					String moduleKey = module.getKEY();
					String url = module.getMOUDLEURL();
					String title = module.getVALUE();
					Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
					intentWeb.putExtra("url", url);
					intentWeb.putExtra("title", title);
					intentWeb.putExtra("key", moduleKey);
					startActivity(intentWeb);
					logUse(moduleKey);
				}
				break;
			}
			case R.id.my_license: {
				logUse("wojzcx");
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					CityModuleEntity module = IpApplication.getInstance().getModule("wojzcx");
					if (module != null) {
						if ("2".equals(module.getMOUDLETYPE())) {
							String moduleKey = module.getKEY();
							String url = module.getMOUDLEURL();
							String title = module.getVALUE();
							Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
							intentWeb.putExtra("url", url);
							intentWeb.putExtra("title", title);
							intentWeb.putExtra("key", moduleKey);
							startActivity(intentWeb);
						} else {
							Intent intentLicense = new Intent(mActivity, LicenseListActivity.class);
							// An empty licence integration value marks the licence list with
							// "nodata" = "1".
							if ("".equals(meNewEntity.getDlicense().getIntegration())) {
								intentLicense.putExtra("nodata", "1");
							}
							startActivity(intentLicense);
						}
					}
				}
				break;
			}
			case R.id.my_mobile: {
				Intent intentMobile = new Intent(getActivity(), MobileBillActivity.class);
				startActivity(intentMobile);
				break;
			}
			// The disk row and three of the four cloud tiles share one entry that logs "wosmyx"
			// and opens MelridexInterface; the fourth tile, yun_lin_one, goes to openXYDA.
			case R.id.my_networkdisk:
			case R.id.yun_lin_two:
			case R.id.yun_lin_three:
			case R.id.yun_lin_four:
				logUse("wosmyx");
				MelridexInterface.openMelriDex(getActivity());
				break;
			case R.id.relateFinanceProducts: {
				CityModuleEntity module = IpApplication.getInstance().getModule("jia_jpt");
				if (module != null) {
					String moduleKey = module.getKEY();
					String url = module.getMOUDLEURL();
					String title = module.getVALUE();
					Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
					intentWeb.putExtra("url", url);
					intentWeb.putExtra("title", title);
					intentWeb.putExtra("key", moduleKey);
					startActivity(intentWeb);
					logUse(moduleKey);
				}
				break;
			}
			case R.id.relateFinduciaryLoan: {
				CityModuleEntity module = IpApplication.getInstance().getModule("jia_xydk");
				if (module != null) {
					String moduleKey = module.getKEY();
					String url = module.getMOUDLEURL();
					String title = module.getVALUE();
					Intent intentWeb = new Intent(getActivity(), MoudleWebActivity.class);
					intentWeb.putExtra("url", url);
					intentWeb.putExtra("title", title);
					intentWeb.putExtra("key", moduleKey);
					startActivity(intentWeb);
					logUse(moduleKey);
				}
				break;
			}
			case R.id.relateWallet:
				logUse("wowallet");
				startActivity(new Intent(mActivity, MyWalletActivity.class));
				break;
			case R.id.relateschedule:
				startActivity(new Intent(mActivity, CalendarActivity.class));
				break;
			case R.id.videomonitor_layout: {
				logUse("jiaznjj");
				// The video-monitor plugin receives the cached homes list before launch.
				PluginManager2 pluginManager = new PluginManager2(getActivity());
				pluginManager.homeEntities = homes;
				pluginManager.launchPlugin(pluginManager,
						getActivity(), getFragmentManager(),
						"VideoMonitor",
						"vm",
						"com.ixlavik.intelligenceportal.video",
						"com.ixlavik.intelligenceportal.video");
				break;
			}
			case R.id.yun_lin_one:
				openXYDA();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes no arguments; every fragment it returns is configured later by the lifecycle
	 * callbacks.
	 */
	public static MyMainFragment newInstance() {
		MyMainFragment fragment = new MyMainFragment();
		return fragment;
	}

	/**
	 * Inflates the layout, wires pull-to-refresh, creates the request sender, binds views, and
	 * then sets the page up for the current real-name state. After that it applies module
	 * visibility, follows any pending ad module, and applies the location report rate from the
	 * config.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_main, null);
		refreshableScrollContent = (RefreshableScrollContent) view.findViewById(R.id.refreshable_view);
		
		// The listener sleeps 500 ms and then posts its work to mHandler, so requestHttp or
		// setNullForNoLogin run on the handler's thread. A state other than "0" or "2" posts
		// nothing.
		refreshableScrollContent.setOnRefreshListener(new RefreshableScrollContent.OnRefreshListener() {
							@Override
							public void onRefresh() {

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if ("0".equals(IpApplication.getInstance().getRealNameState())) {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											requestHttp();
										}
									});
								} else if ("2".equals(IpApplication.getInstance().getRealNameState())) {
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											setNullForNoLogin();
										}
									});
									
								}
							}
						}, R.layout.my_main);
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		mActivity = (MainActivity) this.getActivity();
		// http must exist before the first requestHttp, which returns silently while it is null.
		http = new RequestSender(this.mActivity.getApplicationContext(),mHandler,mActivity);
		isDestory = false;
		// initView and initFamily must run before the state branch and showLabel below, which
		// touch waterLayout, textElecAdd, layoutElecFeeInfo and the other bound views.
		initView(view);
		initFamily(view);
		setListener();
		// State "0" hides the login prompt, shows the cached nickname, enables pull refresh and
		// loads data. State "2" disables pull refresh and resets the page to login placeholders.
		// Any other state leaves the views as inflated.
		if ("0".equals(IpApplication.getInstance().getRealNameState())) {
			img_nologin.setVisibility(View.GONE);
			text_regist.setVisibility(View.GONE);
			text_name.setText(IpApplication.MY_NICKNAME);
			refreshableScrollContent.setEnabled(true);
			requestHttp();
		} else if ("2".equals(IpApplication.getInstance().getRealNameState())) {
			refreshableScrollContent.setEnabled(false);
            
			setNullForNoLogin();
			
		}
		//控制个人中心标签显示
		showLabel(IpApplication.moduleMap);		
		//根据跳转标识进入独立模块	
		openAdModule();
		//上报位置间隔时间设置
		if(IpApplication.configMap.containsKey("reg_user_loc_rate")){
			// The config value is parsed as an int; a non-numeric value makes parseInt throw
			// NumberFormatException out of onCreateView.
			int rate = Integer.parseInt(IpApplication.configMap.get("reg_user_loc_rate").getValue());
			IpApplication.getInstance().setLocationSpan(rate);
		}
		// Saved for setUserVisibleHint and onResume, which pass it to ShareBottom and need it to
		// be non-null.
		this.wholeView = view;
		return view;
	}
	
	private void initMyInfo() {
	    // Resets to placeholders for every state other than "0", not just "2"; setNullForNoLogin
	    // itself returns while the views are not yet bound.
	    if (!"0".equals(IpApplication.getInstance().getRealNameState())) {
            setNullForNoLogin();
        }
	    
	}
	
	/**
	 * Registering here and unregistering in onStop limits the onEventMainThread callbacks to the
	 * time the fragment is started.
	 */
	@Override
	public void onStart() {
		//我的家园数据初始化
		initMyInfo();
		EventBus.getDefault().register(this);
		super.onStart();
	}
	
	private void initView(View view) {
		img_photo = (ImageView) view.findViewById(R.id.img_photo);
		text_name = (TextView) view.findViewById(R.id.text_name);
		text_regist = (TextView) view.findViewById(R.id.text_regist);
		text_jifen = (TextView) view.findViewById(R.id.text_jifen);
		text_jifen_unlogin = (TextView) view.findViewById(R.id.text_jifen_unlogin);
		layout_my_info = (LinearLayout) view.findViewById(R.id.layout_my_info);
		layout_my_fee = (LinearLayout) view.findViewById(R.id.layout_my_fee);
		layout_my_family = (LinearLayout) view.findViewById(R.id.layout_my_family);
		img_nologin = (ImageView) view.findViewById(R.id.img_nologin);
		
		btnScanner = (ImageButton) view.findViewById(R.id.image_qrcodescanner);
		
		text_title = (TextView) view.findViewById(R.id.text_title);
		btn_left = (ImageButton) view.findViewById(R.id.btn_left);
		btn_set = (ImageButton) view.findViewById(R.id.btn_set);
		
		my_fund = (RelativeLayout) view.findViewById(R.id.my_fund);
		my_insurance = (RelativeLayout) view.findViewById(R.id.my_insurance);
		my_license = (RelativeLayout) view.findViewById(R.id.my_license);
		my_break = (RelativeLayout) view.findViewById(R.id.my_break);
		my_mobile = (RelativeLayout) view.findViewById(R.id.my_mobile);
		my_fundinfo = (TextView) view.findViewById(R.id.my_fundinfo);
		my_insuranceinfo = (TextView) view.findViewById(R.id.my_insuranceinfo);
		my_licenseinfo = (TextView) view.findViewById(R.id.my_licenseinfo);
		my_breakinfo = (TextView) view.findViewById(R.id.my_breakinfo);
		my_breakadd = (TextView) view.findViewById(R.id.my_breakadd);
		my_mobileinfo = (TextView) view.findViewById(R.id.my_mobileinfo);
		relateschedule= (RelativeLayout) view.findViewById(R.id.relateschedule);
		my_infocount = (TextView) view.findViewById(R.id.my_infocount);
		my_photocount = (TextView) view.findViewById(R.id.my_photocount);
		my_hospitalcount = (TextView) view.findViewById(R.id.my_hospitalcount);
		my_communicatecount = (TextView) view.findViewById(R.id.my_communicatecount);
		
		layoutNetworkDisk = (RelativeLayout) view.findViewById(R.id.my_networkdisk);
		layoutNetworkDiskDetail = (RelativeLayout) view.findViewById(R.id.my_networkdisklayout);
		textNetworkDiskUsedInfo = (TextView) view.findViewById(R.id.my_networkdiskusedinfo);
		
		my_fund_layout = (LinearLayout) view.findViewById(R.id.my_fund_layout);
		my_insurance_layout = (LinearLayout) view.findViewById(R.id.my_insurance_layout);
		my_license_layout = (LinearLayout) view.findViewById(R.id.my_license_layout);
		my_break_layout = (LinearLayout) view.findViewById(R.id.my_break_layout);
		my_disk_layout = (LinearLayout) view.findViewById(R.id.my_disk_layout);
		my_mobile_layout = (LinearLayout) view.findViewById(R.id.my_mobile_layout);
		
		yun_lin_one = (LinearLayout) view.findViewById(R.id.yun_lin_one);
		yun_lin_two = (LinearLayout) view.findViewById(R.id.yun_lin_two);
		yun_lin_three = (LinearLayout) view.findViewById(R.id.yun_lin_three);
		yun_lin_four = (LinearLayout) view.findViewById(R.id.yun_lin_four);
		linearWallet=(LinearLayout) view.findViewById(R.id.linearWallet);
		relateWallet=(RelativeLayout) view.findViewById(R.id.relateWallet);
		//政务服务
		my_govservice_layout = (LinearLayout) view.findViewById(R.id.my_govservice_layout);
		my_govservice = (RelativeLayout) view.findViewById(R.id.my_govservice);
		textGovServiceInfo = (TextView) view.findViewById(R.id.my_govserviceinfo);
		//图书证
		my_librarycard_layout = (LinearLayout) view.findViewById(R.id.my_librarycard_layout);
		my_librarycard = (RelativeLayout) view.findViewById(R.id.my_librarycard);
		textLibrarycardInfo = (TextView) view.findViewById(R.id.my_librarycardinfo);
		
		//芝麻信用布局
		myCreditSesame=(RelativeLayout) view.findViewById(R.id.myCreditSesame);	
		linearCreditSesameinfo=(LinearLayout) view.findViewById(R.id.linearCreditSesameinfo);	
		myCreditSesamearrow=(ImageView) view.findViewById(R.id.myCreditSesamearrow);
		myCreditSesameinfo=(TextView) view.findViewById(R.id.myCreditSesameinfo);
		myCreditSesameadd=(TextView) view.findViewById(R.id.myCreditSesameadd);
		
		
		//信用贷款布局
		linearFinduciaryLoan=(LinearLayout) view.findViewById(R.id.linearFinduciaryLoan);
		relateFinduciaryLoan=(RelativeLayout) view.findViewById(R.id.relateFinduciaryLoan);
		linearFinduciaryLoanInfo=(LinearLayout) view.findViewById(R.id.linearFinduciaryLoanInfo);
		finduciaryLoanInfo=(TextView) view.findViewById(R.id.finduciaryLoanInfo);
		finduciaryLoanDate=(TextView) view.findViewById(R.id.finduciaryLoanDate);
		finduciaryLoanAssess=(TextView) view.findViewById(R.id.finduciaryLoanAssess);
		my_FinduciaryLoan_arrow=(ImageView) view.findViewById(R.id.my_FinduciaryLoan_arrow);
		linearSpace=(LinearLayout) view.findViewById(R.id.linearSpace);
		layoutFiduciary=(LinearLayout) view.findViewById(R.id.layoutFiduciary);
		//理财产品布局
		linearFinanceProducts=(LinearLayout) view.findViewById(R.id.linearFinanceProducts);
		relateFinanceProducts=(RelativeLayout) view.findViewById(R.id.relateFinanceProducts);
		financeProductsInfo=(TextView) view.findViewById(R.id.financeProductsInfo);
		financeProductsInfoDate=(TextView) view.findViewById(R.id.financeProductsInfoDate);
		
		//绿步目标布局
		linearGreenGoal=(LinearLayout) view.findViewById(R.id.linearGreenGoal);
		imgJifenLevel=(ImageView) view.findViewById(R.id.imgJifenLevel);
		linearScheduleBottomLine=(LinearLayout) view.findViewById(R.id.linearScheduleBottomLine);
		relateGreenGoal=(RelativeLayout) view.findViewById(R.id.relateGreenGoal);
		imgGreenScoreBj=(ImageView) view.findViewById(R.id.imgGreenScoreBj);
		// A new Volley queue per view creation; onDestroyView stops it.
		requestQueue = Volley.newRequestQueue(mActivity);
		

		text_title.setText("我的家园");
		// 设置title字体颜色
		text_title.setTextColor(getResources().getColor(
				R.color.color_first_title));

		// If the saved avatar file exists and decodes, it is shown as a head bitmap; if it exists
		// but fails to decode, the default head is used. If it is missing, the default head is set
		// in states "0" and "2" and other states keep the layout's image.
		if (new File(fileName).exists()) {
			if (BitmapFactory.decodeFile(fileName) == null) {
				img_photo.setBackgroundResource(R.drawable.head_new);
			} else {
				img_photo.setImageBitmap(BitmapUtil2.toHeadBitmap(BitmapFactory
						.decodeFile(fileName)));
			}
		} else {
			if ("0".equals(IpApplication.getInstance().getRealNameState())) {
				img_photo.setBackgroundDrawable(null);
				img_photo.setBackgroundResource(R.drawable.head_new);
			} else if ("2".equals(IpApplication.getInstance().getRealNameState())) {
				img_photo.setBackgroundDrawable(null);
				img_photo.setBackgroundResource(R.drawable.head_new);
			}
		}

		//非访客状态隐藏左上角按钮
		if (!"2".equals(IpApplication.getInstance().getRealNameState())) {
		    btn_left.setVisibility(View.GONE);
		}
		//云盘初始化
		setYunPanData(null);
		
		// Initial visibility of the mobile bill row; showLabel and setMeNewData later reset it
		// from module "wosjzd".
		if (IpApplication.getInstance().getHasLianTong()) {
			my_mobile_layout.setVisibility(View.VISIBLE);
		} else {
			my_mobile_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the water, gas, electricity, health and video tiles and their texts, and registers
	 * this fragment as their click listener; setListener covers the remaining rows.
	 */
	private void initFamily(View view) {
		waterLayout = (LinearLayout) view.findViewById(R.id.family_waterlayout);
		gasLayout = (LinearLayout) view.findViewById(R.id.family_gaslayout);
		healthLayout = (LinearLayout) view.findViewById(R.id.family_healthlayout);
		videomonitor_layout = (LinearLayout) view.findViewById(R.id.videomonitor_layout);
		elecLayout=(LinearLayout) view.findViewById(R.id.family_eleclayout);

		waterLayout.setOnClickListener(this);
		gasLayout.setOnClickListener(this);
		healthLayout.setOnClickListener(this);
		videomonitor_layout.setOnClickListener(this);
		elecLayout.setOnClickListener(this);
		
		textWaterPayed = (TextView) view.findViewById(R.id.family_waterpayed);
		textWaterTitle = (TextView) view.findViewById(R.id.family_watertitle);
		textWaterCount = (TextView) view.findViewById(R.id.family_watercount);
		textWaterUnit = (TextView) view.findViewById(R.id.family_waterunit);
		textWaterAdd = (TextView) view.findViewById(R.id.family_wateradd);
        layoutWaterUnpayed = (LinearLayout) view.findViewById(R.id.family_waterunpayed);
		
		textGasPayed = (TextView) view.findViewById(R.id.family_gaspayed);
		textGasTitle = (TextView) view.findViewById(R.id.family_gastitle);
		textGasCount = (TextView) view.findViewById(R.id.family_gascount);
		textGasAdd = (TextView) view.findViewById(R.id.family_gasadd);
		layoutGasUnpayed = (LinearLayout) view.findViewById(R.id.family_gasunpayed);
		
		textHealthAdd = (TextView) view.findViewById(R.id.family_healthadd);
		textVideoAdd = (TextView) view.findViewById(R.id.family_videoadd);
		textVideoAdded = (TextView) view.findViewById(R.id.family_videoadded);
		textHealthInfo = (TextView) view.findViewById(R.id.family_healthinfo);
		textElecTitle = (TextView)view.findViewById(R.id.family_electitle);
		textElecCount = (TextView)view.findViewById(R.id.family_eleccount);
		layoutElecFeeInfo = (LinearLayout) view.findViewById(R.id.family_elecfeeinfo);
		textElecAdd = (TextView)view.findViewById(R.id.family_elecadd);
	}

	/**
	 * text_name and text_regist get both click and touch listeners. onTouch always returns false,
	 * so the color feedback never blocks the click.
	 */
	private void setListener() {
		my_fund.setOnClickListener(this);
		my_insurance.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		my_license.setOnClickListener(this);
		my_break.setOnClickListener(this);
		my_mobile.setOnClickListener(this);

		btn_left.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		my_govservice.setOnClickListener(this);
		my_librarycard.setOnClickListener(this);
		layoutNetworkDisk.setOnClickListener(this);
		relateschedule.setOnClickListener(this);
		yun_lin_one.setOnClickListener(this);
		yun_lin_two.setOnClickListener(this);
		yun_lin_three.setOnClickListener(this);
		yun_lin_four.setOnClickListener(this);

		text_name.setOnClickListener(this);
		text_regist.setOnClickListener(this);
		// 修改名字颜色
		text_name.setOnTouchListener(this);
		text_regist.setOnTouchListener(this);
		btnScanner.setOnClickListener(this);
		relateWallet.setOnClickListener(this);
		relateGreenGoal.setOnClickListener(this);
		myCreditSesame.setOnClickListener(this);
		relateFinduciaryLoan.setOnClickListener(this);
		relateFinanceProducts.setOnClickListener(this);
	}
	
	/**
	 * 请求网络
	 */
	private void requestHttp() {
		
		// Returns unless the state is "0" and http exists. It then disables the credit row until
		// reply 2966 sets it again, replaces results so that outcomes from an earlier round are
		// not counted, and sends every data request. When not pulled, postResult clears results on
		// each reply, so only a pull refresh gets its completion tracked.
		if (!"0".equals(IpApplication.getInstance().getRealNameState())) {
		    return;
		}
		if (null == http) {
			return;
		}
		// Stays disabled until the 2966 reply enables it or its failure branch decides.
		if(myCreditSesame!=null)
		    myCreditSesame.setEnabled(false);
		//重置刷新结果
		results = new HashMap<Integer, Boolean>();
		//芝麻信用分
		sendCreditSesame();
		//社保
		sendQuerySocialNewPay();
		//云盘
		sendQueryYunXiang();
		//我的家园
		sendMeNew();
		//公积金
		sendFundBalance();
		//联通
		sendLianTong();
		//电费
		sendPower();
		//燃气
		sendGasRequest();
		//水务
		sendWaterRequest();
		
		//政务服务、图书证提示
		requestTipData();
		//我的信用
		sendQueryMyCredit();
		//理财产品
		sendQueryJptInfo();
		//我的积分
		sendScore();
		// Loads the background through the image loader instead of http, so it plays no part in
		// refresh completion.
		showGreenScoreBj();
	}

	/**
	 * 是否跳转到引导页
	 */
	private boolean showGuidePage(String moduleKey) {
		// Opens the help page only in state "2", for a non-empty key whose module exists and
		// isNeedGuard returns true. Returning true tells onClick to stop; an empty key, for
		// example from a row with no tag and no switch case, returns false.
		if(!"2".equals(IpApplication.getInstance().getRealNameState())){
			return false;
		}
		if("".equals(moduleKey)){
			return false;
		}
		CityModuleEntity entity = IpApplication.getInstance().getModule(moduleKey);
		if(entity!=null){
			if(entity.isNeedGuard()){
				Intent intent = new Intent(getActivity(),HelpActivity.class);						
				String title = entity.getVALUE();
				intent.putExtra("moduleid", entity.getMODULEID());
				intent.putExtra("title", title);
				startActivity(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles every row tap. It records the click, drops fast repeats, installs verifyHandlerMy
	 * and sets isChange, and runs the scanner and avatar actions in any state. In state "2" it
	 * logs the module and may open settings, register, login or a guide page. In other states it
	 * calls VerifyManager.requestVerify with the row's module key and view id so verifyHandlerMy
	 * can route after verification.
	 */
	@Override
	public void onClick(View v) {
		// Recorded before the fast-click filter, so repeated taps are still tracked.
		Tracker.onClick(v);
		if (ClickFilter.isFastClick()) {
			// 判定为两次连续的按钮 单击行为，停止执行本次事件。
			return;
		}
		// Installed on every accepted click, because VerifyManager callbacks are routed through
		// whichever handler IpApplication holds.
		IpApplication.getInstance().setVerifyHandler(verifyHandlerMy);
		isChange = true;
		
		// This switch runs in every state; the avatar and scanner taps then continue into the
		// state branches below, where the default cases ignore them.
		switch (v.getId()) {
		case R.id.image_qrcodescanner:
			MainActivity.getInstance().startQrCodeScan();
			break;
		case R.id.img_photo:
			// 个人中心
			Intent intentPersonInfo = new Intent(mActivity, PersonalCenterActivity.class);
			startActivity(intentPersonInfo);
			break;
		default:
			break;
		}
		// In state "2" every path returns before the verification switch. Settings, register and
		// login start their screens directly, and the video tile only logs. The other rows get a
		// module key, and the guide page takes priority over openXYDA for yun_lin_one.
		if(IpApplication.getInstance().getRealNameState().equals("2")){
			Intent guidePage = new Intent(getActivity(),HelpActivity.class);
			String moduleKey = "";
			// my_govservice and my_librarycard carry CityModuleEntity tags set in showLabel, so a
			// tap on them yields "jiazwfw" or "jiajsz" here. Views without a tag keep an empty key
			// unless the switch below sets one.
			final Object obj = v.getTag();
			if(obj != null && obj instanceof CityModuleEntity){
				CityModuleEntity module = (CityModuleEntity) obj;
				moduleKey = module.getKEY();
				String title = module.getVALUE();
			}
			
			switch (v.getId()) {
			case R.id.my_fund:
				logUse("wogjj");
				moduleKey = "wogjj";
				break;
			case R.id.my_insurance:
				logUse("wosbcx");
				moduleKey = "wosbcx";
				break;
			case R.id.my_license:
				logUse("wojzcx");
				moduleKey = "wojzcx";
				break;
			case R.id.my_break:
				logUse("woclwz");
				moduleKey = "woclwz";
				break;
			case R.id.my_mobile:
				logUse("wosjzd");
				moduleKey = "wosjzd";
				break;
			case R.id.my_networkdisk:
			case R.id.yun_lin_two:
			case R.id.yun_lin_three:
			case R.id.yun_lin_four:
				logUse("wosmyx");
				moduleKey = "wosmyx";
				break;
			case R.id.relateschedule:
				logUse("wosmrl");
				moduleKey = "wosmrl";
				break;
			case R.id.family_waterlayout:
				logUse("jiasfcx");
				moduleKey = "jiasfcx";
				break;
			case R.id.family_eleclayout:
				logUse("jiadfcx");
				moduleKey = "jiadfcx";
				break;
			case R.id.family_gaslayout:
				logUse("jiarqfcx");
				moduleKey = "jiarqfcx";
				break;
			case R.id.family_healthlayout:
				logUse("jiajk");
				moduleKey = "jiajk";
				break;
			case R.id.videomonitor_layout:
				logUse("jiaznjj");
				return;
			case R.id.relateWallet:
				logUse("wowallet");
				moduleKey = "wowallet";
				break;
			case R.id.btn_set:
				//设置
				logUse("setting");
				Intent intent = new Intent(mActivity, SettingMainActivity.class);
				startActivity(intent);
				return;
			case R.id.text_regist:
				//去注册
				logUse("regist");
				RegisterPrefs.getInstance(mActivity).flagH = false;
				Intent intentRegister = new Intent(mActivity,
						RegisterTypeNewActivity.class);
				startActivity(intentRegister);
				return;
			case R.id.myCreditSesame:
				//芝麻信用
				logUse("jia_zmxy");
				moduleKey = "jia_zmxy";
				break;
			case R.id.relateFinduciaryLoan:
				//信用贷款
				logUse("jia_xydk");
				moduleKey = "jia_xydk";
				break;
			case R.id.relateFinanceProducts:
				//理财产品
				logUse("jia_jpt");
				moduleKey="jia_jpt";
				break;
			// Clears RegisterPrefs.flagX, finishes the host, writes loginout = 1 to the "spName"
			// preferences, stops the XMPP service and closes other activities before LoginActivity
			// opens.
			case R.id.text_name:
				// 去登陆
				logUse("login");
				RegisterPrefs.flagX = false;
				this.getActivity().finish();
				this.getActivity().getSharedPreferences("spName", Context.MODE_PRIVATE).edit()
						.putInt("loginout", 1).commit();
				IpApplication.getInstance().stopXmppService();
				IpApplication.getInstance().killOtherActivities(
						LoginActivity.getInstance());
				Intent intent1 = new Intent(this.getActivity(),
						LoginActivity.class);
				startActivity(intent1);
				return;
			default:
				break;
			}
			// When a guide page opens, the tap ends here.
			if(showGuidePage(moduleKey))return;
			if(v.getId() == R.id.yun_lin_one){
				openXYDA();
			}
			return;
		}else if((v.getId() == R.id.my_license || v.getId() == R.id.my_break)&& meNewEntity==null){
			//个人信息未加载完成时不处理
		}else{
			// Reached for states other than "2" once meNewEntity is loaded, because licence and
			// violation taps with meNewEntity still null fall into the empty branch above and are
			// dropped. The health and video tiles also need at least one home, and the first one
			// becomes curHome.
			if(v.getId() == R.id.family_healthlayout||v.getId()==R.id.videomonitor_layout){
				if (homes==null||homes.size()==0) {
					return;
				}
				curHome = homes.get(0);
			}
			switch (v.getId()) {
			case R.id.btn_set:
				//设置
				logUse("setting");
				Intent intent = new Intent(mActivity, SettingMainActivity.class);
				startActivity(intent);
				break;
			case R.id.my_fund:
				// requestVerify's first argument is true for fund, insurance, cloud disk, wallet
				// and yun_lin_one, and false for the other rows; the module key and the view id
				// follow.
				VerifyManager.getInstance(mActivity).requestVerify(true,"wogjj", v.getId());
				break;
			case R.id.my_insurance:
				logUse("wosbcx");
				// Mirrors the handler's insurance case: module type "2" or a bind state other than
				// "2" goes to verification, and bind state "2" only shows the unbound toast
				// without verifying.
				CityModuleEntity module=IpApplication.moduleMap.get("wosbcx");
				if("2".equals(module!=null?module.getMOUDLETYPE():""))
				{
					VerifyManager.getInstance(mActivity).requestVerify(true,"wosbcx", v.getId());
				}else {
					if(!"2".equals(socialBind)){
						VerifyManager.getInstance(mActivity).requestVerify(true,"wosbcx", v.getId());
					}else {
						Toast.makeText(mActivity, "社保暂未绑定 ！", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.my_break:
				logUse("woclwz");
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					VerifyManager.getInstance(mActivity).requestVerify(false,"woclwz",v.getId());
				}
				break;
			case R.id.my_mobile:
				VerifyManager.getInstance(mActivity).requestVerify(false,"wosjzd", v.getId());
				break;
			case R.id.my_govservice:
				if (
					IpApplication.getInstance().getModule("jiazwfw")!=null) {
					VerifyManager.getInstance(mActivity).requestVerify(false,"jiazwfw", v.getId());
				}
				break;
			case R.id.my_librarycard:
				if (IpApplication.getInstance().getModule("jiajsz")!=null) {
					VerifyManager.getInstance(mActivity).requestVerify(false,"jiajsz", v.getId());
				}
				break;
			case R.id.my_license:
				logUse("wojzcx");
				VerifyManager.getInstance(mActivity).requestVerify(false,"wojzcx",v.getId());
				break;
			case R.id.relateschedule:
				VerifyManager.getInstance(mActivity).requestVerify(false,"wosmrl",v.getId());
				break;
			case R.id.my_networkdisk:
				VerifyManager.getInstance(mActivity).requestVerify(true,"wosmyx", v.getId());
				break;
			case R.id.yun_lin_four:
				VerifyManager.getInstance(mActivity).requestVerify(true,"wosmyx", v.getId());
				break;
			case R.id.yun_lin_three:
				VerifyManager.getInstance(mActivity).requestVerify(true,"wosmyx", v.getId());
				break;
			case R.id.yun_lin_two:
				VerifyManager.getInstance(mActivity).requestVerify(true,"wosmyx", v.getId());
				break;
			case R.id.yun_lin_one:
				VerifyManager.getInstance(mActivity).requestVerify(true,"jia_xyda",v.getId());
				break;
			case R.id.family_eleclayout:
				// Fee taps are dropped until the matching reply has been cached, so the handler
				// always finds data to route on.
				if(powerMain==null)
				{
					return;
				}
				VerifyManager.getInstance(mActivity).requestVerify(false,"jiadfcx",v.getId());
				break;
			case R.id.family_gaslayout:
				if(gasListMain==null||gasListMain.getGasFeeList()==null)
				{
					return;
				}
				VerifyManager.getInstance(mActivity).requestVerify(false,"jiarqfcx",v.getId());
				break;
			case R.id.family_healthlayout:
				VerifyManager.getInstance(mActivity).requestVerify(false,"jiajk",v.getId());
				break;
			case R.id.family_waterlayout:
				if(waterAccountList==null||waterAccountList.getDetails()==null)
				{
					return;
				}
				VerifyManager.getInstance(mActivity).requestVerify(false,"jiasfcx",v.getId());
				break;
			case R.id.videomonitor_layout:
				logUse("jiaznjj");
				PluginManager2 pluginManager = new PluginManager2(
						getActivity());
				pluginManager.homeEntities = homes;
				pluginManager.launchPlugin(pluginManager,
						getActivity(), getFragmentManager(),
						"VideoMonitor",
						"vm",
						"com.ixlavik.intelligenceportal.video",
						"com.ixlavik.intelligenceportal.video");
				break;
			case R.id.relateWallet:
				VerifyManager.getInstance(mActivity).requestVerify(true,"wowallet",v.getId());
				break;
			case R.id.text_name:
				//我的个人信息
				Intent intent1 = new Intent(mActivity, PersonalCenterActivity.class);
				startActivity(intent1);
				break;
			case R.id.myCreditSesame:
				//芝麻信用分服务	
				VerifyManager.getInstance(mActivity).requestVerify(false,"jia_zmxy", v.getId());
				break;
			case R.id.relateFinduciaryLoan:
				//信用贷款
				VerifyManager.getInstance(mActivity).requestVerify(false,"jia_xydk", v.getId());
				break;
			case R.id.relateFinanceProducts:
				//理财产品
				VerifyManager.getInstance(mActivity).requestVerify(false,"jia_jpt", v.getId());
				break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * Tracks completion of a pull refresh. Codes outside requests are ignored, and when no refresh
	 * is running the map is cleared and nothing else happens. Example: during a pull, 2904, 2914
	 * and 2915 succeed and then 509 fails, so the map is cleared and finishRefreshing(false) is
	 * called at once. If all eight codes succeed, the last one makes isPostFinished true and
	 * finishRefreshing(true) is called.
	 */
	private void postResult(int requestType, boolean result) {
		if (!isInRequest(requestType)) {
			return;
		}
		if (!refreshableScrollContent.isRefreshing()) {
			results.clear();
			return;
		}
		results.put(requestType, result);
		
		if (!result) {
			boolean isImportant = false;
			for (int i=0;i<requests.length;i++) {
				if(requests[i]==requestType) {
					isImportant = true;
					break;
				}
			}
			if (isImportant) {
				results.clear();
				refreshableScrollContent.finishRefreshing(false);
				return;
			}
		}
		if (isPostFinished()) {
			refreshableScrollContent.finishRefreshing(true);
		}
	}
	
	/**
	 * Linear scan of the eight tracked codes.
	 */
	private boolean isInRequest(int requestType) {
		boolean result = false;
		for (int i=0;i<requests.length;i++) {
			if(requests[i]==requestType) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * True only when each tracked code has an entry in results, whatever its value; a failure
	 * already ends the refresh in postResult before this check.
	 */
	private boolean isPostFinished() {
		boolean finished = false;
		
		for (int i=0;i<requests.length;i++) {
			if (!results.containsKey(requests[i])) {
				return finished;
			}
		}
		finished = true;
		return finished;
	}

	/**
	 * Dismisses any loading popup, reports the outcome to postResult, and on success passes each
	 * known reply to its parser. Failures only reach postResult here; the five-argument overload
	 * below handles failures of the credit, finance and level requests.
	 */
	@Override
	public void onPostHandle(int requestType, Object response, boolean success,
			int responseCode) {
		super.onPostHandle(requestType, response, success, responseCode);
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			postResult(requestType, true);
			switch (requestType) {
				case 1024:
					break;
				case 4:
					break;
				// 查询自来水账户列表
				case 509:
					setWaterData(response);
					break;
				// 查询天然气账户信息
				case 2943:
					setGasData(response);
					break;
				// 查询电费信息
				case 2927:
					setElecData(response);
					break;
				case 2917:
					setLianTongData(response);
					break;
				case 2914:
					setYunXiangData(response);
					break;
				case 2916:
					setFundBalanceData(response);
					break;
				case 2915:
					setMeNewData(response);
					break;
				case 2959:
					setTipData(response);
					break;
				case 2904:
					// The insurance hint text is shown only when module "wosbcx" has NEEDTIP "1".
					CityModuleEntity module=IpApplication.moduleMap.get("wosbcx");
					if("1".equals(module!=null?module.getNEEDTIP():""))
					{
						my_insuranceinfo.setVisibility(View.VISIBLE);
						
					}else {
						my_insuranceinfo.setVisibility(View.GONE);
					}
					
					//isBind 0：已绑定 1：绑定中 2：未绑定
					JSONObject jsonObject = (JSONObject) response;
					socialBind=jsonObject.optString("isBind");
					socialAccount=jsonObject.optString("accountId");
					// Bind states "0" and "1" enable the insurance row; "2" leaves its enabled
					// state unchanged.
					if("0".equals(socialBind)||"1".equals(socialBind)){
						my_insurance.setEnabled(true);
					}
					if("0".equals(socialBind)){
						String info = jsonObject.optString("info");
						String date=jsonObject.optString("date");
						// The info text carries a "####" placeholder that is replaced by date and
						// colored. Example: info "ab####cd" and date "xyz" give "abxyzcd";
						// parts[0] is "ab", so the color span covers positions 2 to 5, which is
						// "xyz".
						String[] parts=info.split("####");
						String pattern="####";  
						SpannableString spb=new SpannableString(info.replaceAll(pattern, date));
						spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mecolor)), parts[0].length(),parts[0].length()+date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						my_insuranceinfo.setText(spb);
					}
					break;
					//查询积分
				case 4114:
					// A null score reply shows "--".
					String totalScore = response != null ? ((QueryScore) response).getTotalScore() : "--";
					showScroe(totalScore);
					break;
				default:
					break;
			}
		}else{
			postResult(requestType, false);
		}
	}
	/**
	 * Asks for the hint text of both the government-service and library-card rows.
	 */
	public void requestTipData() {
		requestTipData("jiazwfw");
		requestTipData("jiajsz");
	}
	//政务服务num
	public void requestTipData(String key) {
		// Sends request 2959 only when the module exists and isNeedTipDetail returns true;
		// requestTipWithFuncdetail adds a check for state "0".
		CityModuleEntity entity = IpApplication.getInstance().getModule(key);
		if(entity!=null && entity.isNeedTipDetail()){
			requestTipWithFuncdetail(entity.getTIPDETAIL());
		}
	}

	
	//政务服务num
	public void setTipData(Object response) {
		// Reply 2959 names its row through "key"; keys other than "jiazwfw" and "jiajsz" are
		// ignored.
		JSONObject object = (JSONObject) response;
		String key = object.optString("key");
		String tip = object.optString("tip");
			
		if("jiazwfw".equals(key)){
			textGovServiceInfo.setText(PortalInfoUtils.buildGraySpan(getActivity(),tip));
		}else if("jiajsz".equals(key)){
			textLibrarycardInfo.setText(PortalInfoUtils.buildGraySpan(getActivity(),tip));
		}
	}
	public void setWaterData(Object response) {
		// Caches the reply and stores every account number under "water_accounts", then reads the
		// total arrears under that same key. With at least one account, a non-empty value that
		// isNumeric rejects is shown as-is without title or unit, a null or empty value hides the
		// arrears, and any other value shows "欠费" with the amount and "元". With no accounts, only
		// the add prompt shows.
		if(response==null)return;
		waterAccountList = (WaterAccountList) response;
		List<WaterInfo> details=waterAccountList.getDetails();
		List<String> accounts =new ArrayList<String>();
		for(int i=0;i<details.size();i++){
			accounts.add((details.get(i)).getAccount());
		}
		IpApplication.getInstance().setAccounts(accounts,"water_accounts");
		if(details.size() > 0)
		{
			WaterInfo waterInfo = waterAccountList.getDetails().get(0);
			textWaterAdd.setVisibility(View.GONE);
			textWaterPayed.setVisibility(View.GONE);
			String arrearage = IpApplication.getInstance().getTotalFee(getActivity(),"water_accounts");
			if(!PortalInfoUtils.isNumeric(arrearage) && !"".equals(arrearage))
			{
				textWaterTitle.setText("");
				textWaterCount.setText( String.valueOf(arrearage));
				textWaterUnit.setText("");
				layoutWaterUnpayed.setVisibility(View.VISIBLE);
			}else {
				if(arrearage == null || "".equals(arrearage)){
					layoutWaterUnpayed.setVisibility(View.GONE);
				}else {
					textWaterTitle.setText("欠费");
					textWaterCount.setText( String.valueOf(arrearage));
					textWaterUnit.setText("元");
					layoutWaterUnpayed.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			textWaterAdd.setVisibility(View.VISIBLE);
			textWaterPayed.setVisibility(View.GONE);
			layoutWaterUnpayed.setVisibility(View.GONE);
		}
	}
	
	public void setGasData(Object response) {
		if(response==null)return;
		gasListMain = (GasListMain)response;
		if(gasListMain.getGasFeeList().size() > 0)
		{
			FeeEntity secondGasInfo = gasListMain.getGasFeeList().get(0);
			textGasAdd.setVisibility(View.GONE);
			textGasPayed.setVisibility(View.GONE);
			String arrearage = IpApplication.getInstance().getTotalFee(getActivity(),"gas_accounts");
			// Arrears show only when the first gas entry has a non-null arrearage and the total
			// stored under "gas_accounts" is non-empty.
			if(secondGasInfo.getArrearage() != null && !"".equals(arrearage))
			{
				textGasTitle.setText("欠费");
				textGasCount.setText( String.valueOf(arrearage));
				layoutGasUnpayed.setVisibility(View.VISIBLE);
			}else {
				layoutGasUnpayed.setVisibility(View.GONE);
			}
		}
		else
		{
			textGasAdd.setVisibility(View.VISIBLE);
			textGasPayed.setVisibility(View.GONE);
			layoutGasUnpayed.setVisibility(View.GONE);
		}
	}
	
	public void setElecData(Object response) {
		if(response==null)return;
		powerMain = (PowerMain)response;
		// The count decides the tile: above zero, arrears under "elec_accounts" are shown when
		// present and the add prompt is hidden; zero or less shows the add prompt and hides the
		// fee line.
		int account= powerMain.getTotalCount();
		powerMain.getZhh();
		powerMain.getDfny();
		powerMain.getDf();
		powerMain.getPowerFee();
		if(account >0)
		{	
			String arrearage = IpApplication.getInstance().getTotalFee(getActivity(),"elec_accounts");	
			if(arrearage != null && !"".equals(arrearage))
			{
				textElecTitle.setText("欠费");
				textElecCount.setText( String.valueOf(arrearage));
				layoutElecFeeInfo.setVisibility(View.VISIBLE);
			}else {
				layoutElecFeeInfo.setVisibility(View.GONE);
			}
			//已经绑定
			textElecAdd.setVisibility(View.GONE);
		}
		else
		{
			textElecAdd.setVisibility(View.VISIBLE);
			layoutElecFeeInfo.setVisibility(View.GONE);
		}
	}
	
	public void setLianTongData(Object response) {
		// Passes the mobile account inside the reply to setMobileData, which clears the text when
		// it is null.
		if (response == null) {
			return;
		}
		unicom = ((UnicomEntity) response).getUnicom();
		setMobileData(unicom);
	}
	
	public void setYunXiangData(Object response) {
		if (response == null) {
			return;
		}
		YunXiangEntity temp = (YunXiangEntity) response;
		// An unchanged disk reply returns early. A new one is cached, and only disk status "0"
		// fills the counters; any other status clears them.
		if(NetworkDiskComparator.isSameNetworkDisk(yunXiangEntity, temp)){
			return;
		}
		yunXiangEntity = temp;
		if("0".equals(yunXiangEntity.getNetworkDisk().getStatus()))
		{
			setYunPanData(yunXiangEntity.getNetworkDisk());
		}else {
			setYunPanData(null);
		}
	}

	public void setFundBalanceData(Object response) {
		if (response == null) {
			return;
		}
		FundBalanceEntity temp = (FundBalanceEntity)response;
		// An unchanged balance returns early. Otherwise the balance is stored in IpApplication,
		// where the fund entry in verifyHandlerMy reads it.
		if(FundBalanceComparator.isSameFundBalance(temp, fundBalanceEntity)){
			return;
		}
		fundBalanceEntity = temp;
		IpApplication.getInstance().setFundBalance(fundBalanceEntity.getFundBalance());
		if (IpApplication.getInstance().getFundBalance()
				.equals("")) {
			my_fundinfo.setVisibility(View.GONE);
		} else {
			my_fundinfo.setVisibility(View.VISIBLE);
			AmountFormatter.getInstance();
			String fundbalance = "余额 "+AmountFormatter
					.formatAmount(
							IpApplication.getInstance()
									.getFundBalance()) + "元";
			
			// Colors the text in three spans. Example: "余额 100元" has length 7; positions 0 to 2
			// ("余额") are gray, 2 to 6 (" 100") take the highlight color, and 6 to 7 ("元") is gray.
			SpannableStringBuilder style = new SpannableStringBuilder(fundbalance);   
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);   
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mecolor)), 2, fundbalance.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);   
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), fundbalance.length()-1, fundbalance.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			my_fundinfo.setText(style);
		}
	}
	
	public void setMeNewData(Object response) {
		if (response == null) {
			return;
		}
		MeNewEntity meNewEntity2 = (MeNewEntity) response;
		// An unchanged reply returns early; otherwise it is cached before any check below.
		if(MeInfoComparator.isSameMeInfo(meNewEntity, meNewEntity2)){
			return;
		}
		meNewEntity =meNewEntity2;
		// When a nickname is already known and differs from the reply's user name, the view
		// updates are skipped, even though meNewEntity has already been replaced.
		if (meNewEntity != null && !(""+ IpApplication.MY_NICKNAME).equals(meNewEntity.getMeInfo().getUserName())&&!(""+ IpApplication.MY_NICKNAME).equals("")) {
            return;
        }
		fileName=AppFileUtils.registerImageDir+"/"+IpApplication.getInstance().getCurrentUserId()+"/user.jpg";
		img_nologin.setVisibility(View.GONE);
		text_regist.setVisibility(View.GONE);
		if(meNewEntity.getMeInfo()!=null){
			IpApplication.MY_NICKNAME=meNewEntity.getMeInfo().getUserName();
			IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
			text_name.setText(meNewEntity.getMeInfo().getUserName());
		}
		// Licence points: an empty value hides the line; otherwise the words' "####" placeholder
		// is filled with the value through getSpannableString.
		if (meNewEntity.getDlicense().getIntegration().equals("")) {
			my_licenseinfo.setVisibility(View.GONE);
		} else {
			my_licenseinfo.setVisibility(View.VISIBLE);
			String integration = meNewEntity.getDlicense().getIntegration();
			String integrationwords=meNewEntity.getDlicense().getIntegrationWords();
			my_licenseinfo.setText(getSpannableString(integrationwords, integration));
		}
		// An empty violation count shows the add prompt, using the server's peccancy words when
		// they are present. A non-empty count is merged into those words and highlighted.
		if (meNewEntity.getCount().getCount().equals("")) {
			String peccancyWord=meNewEntity.getCount().getPeccancyWords();
			if(peccancyWord!=null&&!"".equals(peccancyWord))
			{
				my_breakadd.setText(peccancyWord);
			}
			my_breakinfo.setVisibility(View.GONE);
			my_breakadd.setVisibility(View.VISIBLE);
		} else {
			my_breakadd.setVisibility(View.GONE);
			my_breakinfo.setVisibility(View.VISIBLE);
			String breakcount = meNewEntity.getCount().getCount();
			String breakword=meNewEntity.getCount().getPeccancyWords();
			my_breakinfo.setText(getSpannableString(breakword, breakcount));
		}
		picAddress = meNewEntity.getMeInfo().getPictureId();
		//解析市民卡
		String encryptedCard = meNewEntity.getMeInfo().getCitizenCard();
		
		// Keeps the last 12 characters of the card value as the NFC card number; a value of 18
		// characters yields substring(6). Values shorter than 12 characters store "".
		if(!"".equals(encryptedCard) && encryptedCard.length() >= 12){
			String nfcCardTail = encryptedCard.substring(encryptedCard.length()-12);
			IpApplication.getInstance().setNFCCardNum(nfcCardTail);
		}else {
			IpApplication.getInstance().setNFCCardNum("");
		}
		IpApplication.getInstance().setIdNumber(meNewEntity.getMeInfo().getIdNumber());
		// Volley's ImageLoader may call onResponse once at once with a null bitmap before the
		// download finishes, so the default head can appear briefly before the real picture. A
		// real bitmap is cut into a head shape and saved to fileName for initView to restore
		// later.
		if (picAddress != null && !"".equals(picAddress)) {
			IpApplication.getInstance()
					.getDefaultImageLoader()
					.get(AppConstants.fileDownloadPath + picAddress,
							new ImageLoader.ImageListener() {

								@Override
								public void onResponse(
										ImageLoader.ImageContainer response,
										boolean arg1) {
									if (response.getBitmap() != null) {
										fileName=AppFileUtils.registerImageDir+"/"+IpApplication.getInstance().getCurrentUserId()+"/user.jpg";
										img_photo.setImageBitmap(BitmapUtil2.toHeadBitmap(response.getBitmap()));
										AppFileUtils.getInstance().saveBitmap(mActivity, response.getBitmap(), fileName);
									} else {
										img_photo.setBackgroundDrawable(null);
										try {
											img_photo.setImageBitmap(null);
										} catch (Exception e) {
											e.printStackTrace();
										}
										img_photo
												.setBackgroundResource(R.drawable.head_new);
									}
								}

								@Override
								public void onErrorResponse(
										VolleyError arg0) {
								}
							});
		}
		
		// The mobile bill row follows whether module "wosjzd" exists.
		CityModuleEntity entity = IpApplication.getInstance().getModule("wosjzd");
		if(entity != null) {
			my_mobile_layout.setVisibility(View.VISIBLE);
		}else {
			my_mobile_layout.setVisibility(View.GONE);
		}
		
		showScroe(meNewEntity.getTotalScore());
		//家人信息模块
		setFamilyData(meNewEntity);

	}

	//模块重置后
    public void onEventMainThread(DataSyncManager.ModuleState.ModuleUpdated event) {
	    //菜单标签显示更新
	    showLabel(IpApplication.moduleMap);		
	    // Runs on the main thread after a module reset: it reapplies row visibility, resets
	    // placeholders in state "2", and follows any pending ad module.
	    if ("2".equals(IpApplication.getInstance().getRealNameState())) {
            setNullForNoLogin();
        }
	    //根据跳转标示进入独立模块
	    openAdModule();
    }
	
    /**
     * 根据广告模块标识进入独立模块，并清除该标识
     */
    private void openAdModule(){
    	// The key is cleared before navigating, so each ad module opens only once, whether it is
    	// reached from onCreateView or from a module update.
    	String adModuleKey = IpApplication.getInstance().getAdModuleKey();
		if( adModuleKey != null && !adModuleKey.equals("")){
			IpApplication.getInstance().setAdModuleKey("");
			ModuleNavigator.getInstance().reportAndSwitchService(mActivity, adModuleKey);
		}
    }

    //配置更新
    public void onEventMainThread(DataSyncManager.ConfigState.ConfigUpdated event) {
        // After a config update it resets placeholders in state "2" and applies the location
        // report rate again, with the same parseInt failure on a non-numeric value as in
        // onCreateView.
        if ("2".equals(IpApplication.getInstance().getRealNameState())) {
            setNullForNoLogin();
        }
        DataSyncManager.getInstance();
      //上报位置间隔时间设置
		if(IpApplication.configMap.containsKey("reg_user_loc_rate")){
			int rate = Integer.parseInt(IpApplication.configMap.get("reg_user_loc_rate").getValue());
			IpApplication.getInstance().setLocationSpan(rate);
		}
    }


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible reloads data in state "0", or resets placeholders and the loan row in
		// state "2".
		if (isVisibleToUser&&"0".equals(IpApplication.getInstance().getRealNameState())) {
			requestHttp();
		}else if(isVisibleToUser && "2".equals(IpApplication.getInstance().getRealNameState())){
			setNullForNoLogin();
			showVistorUnLogin();
		}
		
		// The hint can arrive before onCreateView, so the share bar is attached only once the
		// activity and the root view exist.
		if(isVisibleToUser && mActivity != null && wholeView != null){
			ShareBottom.getInstance(mActivity).ShareApp(wholeView,"jia", wholeView.findViewById(R.id.main));
		}
	}

	/**
	 * Stores the homes list and draws the video tile from the first home's monitor status; an
	 * empty or null list leaves the tiles unchanged.
	 */
	private void setFamilyData(MeNewEntity temp) {
		homes = temp.getHomes();
		if (homes == null || homes.size() == 0) {
			return;
		}
		//监控
		if (homes.get(0).getMonitorStatus() == 0) {
			textVideoAdd.setVisibility(View.VISIBLE);
			textVideoAdded.setVisibility(View.GONE);
		} else {
			textVideoAdd.setVisibility(View.GONE);
			textVideoAdded.setVisibility(View.VISIBLE);
			// Example: status 2 gives "已绑定2个设备", length 7; positions 0 to 3 are gray, 3 to 4 (the
			// number) orange, and 4 to 7 gray. The spans assume a three-character prefix and
			// suffix around the number.
			String monitorText="已绑定"+homes.get(0).getMonitorStatus()+"个设备";
			SpannableStringBuilder style = new SpannableStringBuilder(monitorText);
			ForegroundColorSpan mecolore=new ForegroundColorSpan(getResources().getColor(R.color.family_oriange));
			ForegroundColorSpan graycolor=new ForegroundColorSpan(getResources().getColor(R.color.my_gray));
			style.setSpan(graycolor, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			style.setSpan(mecolore, 3, monitorText.length()-3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			style.setSpan(graycolor, monitorText.length()-3, monitorText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textVideoAdded.setText(style);
		}
		HomeEntity temp_main = homes.get(0);
	}
	
	//未登陆情况下，标题和个人中心显示初始状态
	private void setNullForNoLogin() {
	    // Returns before onCreateView has bound the views. It sets the login text, hides personal
	    // data and counters, and then runs showLabel, which can show rows again; for example,
	    // my_insuranceinfo comes back when "wosbcx" has NEEDTIP "1", and my_mobile_layout comes
	    // back when "wosjzd" is present.
	    if (text_name == null) {
            return;
        }
	    try {
	        text_name.setText("登录");
	        img_nologin.setVisibility(View.VISIBLE);
	        text_regist.setVisibility(View.VISIBLE);

	        imgJifenLevel.setVisibility(View.GONE);
	        text_jifen_unlogin.setVisibility(View.VISIBLE);
	        my_fundinfo.setVisibility(View.GONE);
	        my_insuranceinfo.setVisibility(View.GONE);
	        my_licenseinfo.setVisibility(View.GONE);
	        my_breakinfo.setVisibility(View.GONE);
	        my_breakadd.setVisibility(View.GONE);
	        my_infocount.setVisibility(View.INVISIBLE);
	        my_hospitalcount.setVisibility(View.INVISIBLE);
	        my_photocount.setVisibility(View.INVISIBLE);
			my_govservice_layout.setVisibility(View.GONE);
			my_librarycard_layout.setVisibility(View.GONE);
			textElecAdd.setVisibility(View.GONE);
			layoutElecFeeInfo.setVisibility(View.GONE);
	        my_communicatecount.setVisibility(View.INVISIBLE);
	        my_mobile_layout.setVisibility(View.GONE);
	        //菜单控制
	        showLabel(IpApplication.moduleMap);
	        // The credit row is enabled here so that a tap in this state reaches onClick and its
	        // guide page.
	        if(myCreditSesamearrow!=null && myCreditSesame!=null){
		    	myCreditSesamearrow.setVisibility(View.VISIBLE);
		    	myCreditSesame.setEnabled(true);
		    }
		} catch (Exception e) {
		}
	    
        
    }

	/**
	 * Lets other classes read the static isChange flag.
	 */
	public static boolean isFamilyInfoChanged() {
		return isChange;
	}

	@Override
	public void onResume() {
		// Two reload triggers are checked and cleared in turn, the PortalInfoUtils flag set by the
		// fee routing and isChange set by clicks; when both are set, requestHttp runs twice.
		if(PortalInfoUtils.isEnabled()){
			if ("0".equals(IpApplication.getInstance().getRealNameState())) {
				requestHttp();
			}
			PortalInfoUtils.setEnabled(false);
		}
		if(isChange){
			if ("0".equals(IpApplication.getInstance().getRealNameState())) {
				requestHttp();
			}
			isChange = false;
		}
		// In state "0" the score and level are requested on each resume, and the green goal row
		// and background are shown; other states hide the row.
		if ("0".equals(IpApplication.getInstance().getRealNameState())) {
			//请求积分
			sendScore();
			relateGreenGoal.setVisibility(View.VISIBLE);
			showGreenScoreBj();
		}else {
			relateGreenGoal.setVisibility(View.GONE);
		}
		super.onResume();
		if(!"0".equals(IpApplication.getInstance().getRealNameState()))
		{
			showVistorUnLogin();
		}
		// Needs wholeView from onCreateView, which the lifecycle has already run before onResume.
		ShareBottom.getInstance(mActivity).ShareApp(wholeView,"jia", wholeView.findViewById(R.id.main));
	}

	@Override
	public void refresh() {
		super.refresh();
	}

	/**
	 * 控制个人中心标签是否显示
	 * 
	 */
	private void showLabel(Map<String, CityModuleEntity> moduleMap){
		// Each row is visible only when its module key is in the map, and a group container is
		// hidden when none of its keys are present. Rows inside a group are updated only when the
		// group is visible. Example: if the only fee key is "jiasfcx", layout_my_fee shows with
		// water visible and electricity, gas and mobile gone. The credit, loan and finance rows
		// sit inside the personal-info group, so they change only when one of that group's keys
		// exists.
		if(!moduleMap.containsKey("wosmrl")){
			relateschedule.setVisibility(View.GONE);
			linearScheduleBottomLine.setVisibility(View.GONE);
		}else{
			relateschedule.setVisibility(View.VISIBLE);
			linearScheduleBottomLine.setVisibility(View.VISIBLE);
		}
		if(!moduleMap.containsKey("wowallet")){
			linearWallet.setVisibility(View.GONE);
		}else{
			linearWallet.setVisibility(View.VISIBLE);
		}

		if(!moduleMap.containsKey("jiasfcx") && !moduleMap.containsKey("jiadfcx") && !moduleMap.containsKey("jiarqfcx")
                && !moduleMap.containsKey("wosjzd")){
			layout_my_fee.setVisibility(View.GONE);
		}else{
			layout_my_fee.setVisibility(View.VISIBLE);
			//水务
			if(moduleMap.containsKey("jiasfcx")){
				waterLayout.setVisibility(View.VISIBLE);
			}else{
				waterLayout.setVisibility(View.GONE);
			}
			//电务
			if(moduleMap.containsKey("jiadfcx")){
				elecLayout.setVisibility(View.VISIBLE);
			}else{
				elecLayout.setVisibility(View.GONE);
			}
			//燃气
			if(moduleMap.containsKey("jiarqfcx")){
				gasLayout.setVisibility(View.VISIBLE);
			}else{
				gasLayout.setVisibility(View.GONE);
			}
			
			//手机账单
			if(moduleMap.containsKey("wosjzd")){
				my_mobile_layout.setVisibility(View.VISIBLE);
			}else{
				my_mobile_layout.setVisibility(View.GONE);
			}
		}
		if(!moduleMap.containsKey("jiajk") && !moduleMap.containsKey("jiaznjj")){
			layout_my_family.setVisibility(View.GONE);
		}else{
			layout_my_family.setVisibility(View.VISIBLE);
			if(moduleMap.containsKey("jiajk")){
				healthLayout.setVisibility(View.VISIBLE);
			}else{
				healthLayout.setVisibility(View.GONE);
			}
			if(moduleMap.containsKey("jiaznjj")){
				videomonitor_layout.setVisibility(View.VISIBLE);
			}else{
				videomonitor_layout.setVisibility(View.GONE);
			}
		}
		if(!moduleMap.containsKey("wogjj") && !moduleMap.containsKey("wosbcx") && !moduleMap.containsKey("wojzcx") 
				&& !moduleMap.containsKey("woclwz")&& !moduleMap.containsKey("jiazwfw") && !moduleMap.containsKey("jiajsz")){
			layout_my_info.setVisibility(View.GONE);
		}else{
			layout_my_info.setVisibility(View.VISIBLE);
			//公积金
			if(moduleMap.containsKey("wogjj")){
				my_fund_layout.setVisibility(View.VISIBLE);
			}else{
				my_fund_layout.setVisibility(View.GONE);
			}
			//社保
			if(moduleMap.containsKey("wosbcx")){
				my_insurance_layout.setVisibility(View.VISIBLE);
				CityModuleEntity module=IpApplication.moduleMap.get("wosbcx");
				if("1".equals(module!=null?module.getNEEDTIP():""))
				{
					my_insuranceinfo.setVisibility(View.VISIBLE);
				}else {
					my_insuranceinfo.setVisibility(View.GONE);
				}
			}else{
				my_insurance_layout.setVisibility(View.GONE);
			}
			//驾照
			if(moduleMap.containsKey("wojzcx")){
				my_license_layout.setVisibility(View.VISIBLE);
			}else{
				my_license_layout.setVisibility(View.GONE);
			}
			//车辆违章
			if(moduleMap.containsKey("woclwz")){
				my_break_layout.setVisibility(View.VISIBLE);
			}else{
				my_break_layout.setVisibility(View.GONE);
			}
			//芝麻信用布局
			if(moduleMap.containsKey("jia_zmxy")){
				myCreditSesame.setVisibility(View.VISIBLE);
			}else{
				myCreditSesame.setVisibility(View.GONE);
			}
			//信用贷款布局
			if(moduleMap.containsKey("jia_xydk")){
				linearFinduciaryLoan.setVisibility(View.VISIBLE);
			}else{
				linearFinduciaryLoan.setVisibility(View.GONE);
			}
			//理财产品布局
			if(moduleMap.containsKey("jia_jpt")){
				linearFinanceProducts.setVisibility(View.VISIBLE);
			}else{
				linearFinanceProducts.setVisibility(View.GONE);
			}
			//信用贷款、理财产品整体布局
			if(moduleMap.containsKey("jia_xydk")||moduleMap.containsKey("jia_jpt")){
			    layoutFiduciary.setVisibility(View.VISIBLE);
			}else{
			    layoutFiduciary.setVisibility(View.GONE);
			}
			//政务服务
			if(moduleMap.containsKey("jiazwfw")){
				my_govservice_layout.setVisibility(View.VISIBLE);
				// The module entity is stored as the row's tag for onClick's guide check, and the
				// hint text is cleared and requested again.
				my_govservice.setTag(IpApplication.getInstance().getModule("jiazwfw"));
				textGovServiceInfo.setText("");
				requestTipData("jiazwfw");		
			}else{
				my_govservice_layout.setVisibility(View.GONE);
			}
			//图书证
			if(moduleMap.containsKey("jiajsz")){
				my_librarycard_layout.setVisibility(View.VISIBLE);
				my_librarycard.setTag(IpApplication.getInstance().getModule("jiajsz"));
				textLibrarycardInfo.setText("");
				requestTipData("jiajsz");		
			}else{
				my_librarycard_layout.setVisibility(View.GONE);
			}
		}
		moduleMap.containsKey("jiaqxz");
		if(moduleMap.containsKey("wosmyx")){
			my_disk_layout.setVisibility(View.VISIBLE);
		}else{
			my_disk_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends request 2959 only in state "0"; the reply goes to setTipData.
	 */
	private void requestTipWithFuncdetail(String funcdetail) {
		if (!"0".equals(IpApplication.getInstance().getRealNameState())) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("funcdetail", funcdetail);
		http.sendRequest(2959, params);
	}

	/**
	 * Each send method posts one request code through http with its parameters. Here 509 is
	 * answered by setWaterData; 2943, 2927, 2915, 2917, 2916 and 2914 below are answered by the
	 * gas, electricity, personal-info, mobile, fund and disk parsers.
	 */
	private void sendWaterRequest() {
        HashMap<String,String> params = new HashMap<String,String>();
        http.sendRequest(509, params, true);
    }
	
	private void sendGasRequest() {
        HashMap<String,String> params = new HashMap<String,String>();
        http.sendRequest(2943, params, true);
    }
	
	private void sendPower() {
	    HashMap<String,String> params = new HashMap<String,String>();
        http.sendRequest(2927, params, true);
	}
	
	private void sendMeNew() {
		HashMap<String,String> params = new HashMap<String,String>();
		http.sendRequest(2915, params, true);
	}
	
	private void sendLianTong() {
		HashMap<String,String> params = new HashMap<String,String>();
		http.sendRequest(2917, params, true);
	}

	private void sendFundBalance() {
		HashMap<String,String> params = new HashMap<String,String>();
		http.sendRequest(2916, params, true);
	}
	
	private void sendQueryYunXiang() {
		HashMap<String,String> params = new HashMap<String,String>();
		http.sendRequest(2914, params, true);
	}
	
	/**
	 * Uses the id number held by IpApplication, which setMeNewData refreshes when its reply in the
	 * same round arrives, so this request carries the value stored before.
	 */
	private void sendQuerySocialNewPay() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNumber", IpApplication.getInstance().getIdNumber());
		http.sendRequest(2904, params, true);
	}
	
    /**
     * A RESULT_OK with request code 0 reloads the score.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            // score
            sendScore();
        }
    }

    /**
     * 4114 returns the total score for showScroe, and 2974 returns the level image data for
     * showLevel in the five-argument onPostHandle.
     */
    private void sendScore() {
		HashMap<String,String> params = new HashMap<String,String>();
		http.sendRequest(4114, params, true);
		http.sendRequest(2974, params, true);
	}
	
	/**
	 * Any score, including "--", switches the header to the logged-in score display.
	 */
	private void showScroe(String score) {
		text_jifen.setText(score);
		text_jifen_unlogin.setVisibility(View.GONE);
		relateGreenGoal.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The image address is fileDownloadPath + imageUrl + fileName + ".png"; the local fileName
	 * hides the avatar field. An empty imageUrl, a null bitmap or a load error hides the level
	 * icon.
	 */
	private void showLevel(JSONObject datas) {
		imgJifenLevel.setVisibility(View.VISIBLE);
		String imageUrl = datas.optString("imageUrl");
		String fileName = datas.optString("fileName");
		
		if(imageUrl != null && !"".equals(imageUrl)){
			IpApplication
			.getInstance()
			.getAutoFitImageLoader()
			.get(AppConstants.fileDownloadPath + imageUrl + fileName + ".png",
					new ImageLoader.ImageListener() {

						@Override
						public void onResponse(
								ImageLoader.ImageContainer response,
								boolean arg1) {
							if (response.getBitmap() != null) {
								imgJifenLevel.setImageBitmap(response.getBitmap());
							} else {
								imgJifenLevel.setVisibility(View.GONE);
							}
						}

						@Override
						public void onErrorResponse(
								VolleyError arg0) {
								  imgJifenLevel.setVisibility(View.GONE);
						}
					});
		}else {
		 imgJifenLevel.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Opens the module page only when module "jia_xyda" exists, has type "2" and a non-empty URL;
	 * otherwise nothing happens.
	 */
	private void openXYDA()
	{
		CityModuleEntity module = IpApplication.getInstance()
				.getModule("jia_xyda");
		if (module != null) {
			if ("2".equals(module.getMOUDLETYPE())) {

				String moduleKey = module.getKEY();
				String url = module.getMOUDLEURL();
				String title = module.getVALUE();
				if (url == null || "".equals(url)) {
					return;
				}
				Intent intentWeb = new Intent(getActivity(),
						MoudleWebActivity.class);
				intentWeb.putExtra("url", url);
				intentWeb.putExtra("title", title);
				intentWeb.putExtra("key", moduleKey);
				startActivity(intentWeb);
				logUse(moduleKey);
				return;
			}
		}
	}
	
	//家园-芝麻信用分
	private void sendCreditSesame() {
		// Sent only in state "0", with IpApplication's id number and the cached nickname as name.
		if ("0".equals(IpApplication.getInstance().getRealNameState())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("idNumber",IpApplication.getInstance().getIdNumber());
			params.put("name",IpApplication.MY_NICKNAME);
			http.sendRequest(2966, params, true);
		}
	}
	/**
	 * Handles replies that carry a server message. On success it fills the finance, credit and
	 * level rows; on failure it resets those rows and, for 2966, shows the server message.
	 */
	@Override
	public void onPostHandle(int requestType, Object response, boolean success,
			int responseCode, String responseMessage) {
		super.onPostHandle(requestType, response, success, responseCode);
		if (null != mPopupDialog && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			postResult(requestType, true);
			switch (requestType) {
			case 2969:
				JSONObject json1 = (JSONObject) response;
				String todayProfit=json1.optString("todayProfit");
				financeProductsState=json1.optString("customerStatus");
				financeProductsInfo.setVisibility(View.VISIBLE);
				// Customer status "1" with a non-empty todayProfit shows totalProfit and, when
				// present, the maturity date; any other reply shows maxRate. Both use the "##"
				// format of the single-argument getSpannableString.
				if("1".equals(financeProductsState)&&!"".equals(todayProfit)){
					financeProductsInfo.setText(getSpannableString(json1.optString("totalProfit")));
					String billsMaturityDate=json1.optString("billsMaturityDate");
					if(billsMaturityDate!=null&&!"".equals(billsMaturityDate))
					{
						//已購買 日期顯示
						financeProductsInfoDate.setVisibility(View.VISIBLE);
						financeProductsInfoDate.setText(getSpannableString(billsMaturityDate));
					}else {
						financeProductsInfoDate.setVisibility(View.GONE);
					}
				}
				else {
					financeProductsInfoDate.setVisibility(View.GONE);
					financeProductsInfo.setText(getSpannableString(json1.optString("maxRate")));
				}
				break;
			case 2966:
				JSONObject jsonObject = (JSONObject) response;
				String statusCode = jsonObject.optString("statusCode");
				String statusMessage = jsonObject.optString("statusMessage");
				// statusCode "0" saves the page URL and enables the row with its add prompt. "1"
				// shows the message as info and disables the row. Any other code disables the row
				// and shows a toast.
				if("0".equals(statusCode)){
					creditSesameUrl = statusMessage;
					myCreditSesame.setEnabled(true);
					myCreditSesamearrow.setVisibility(View.VISIBLE);
					linearCreditSesameinfo.setVisibility(View.GONE);
					myCreditSesameadd.setVisibility(View.VISIBLE);
				}else if("1".equals(statusCode)){
					myCreditSesameinfo.setText(statusMessage);
					myCreditSesame.setEnabled(false);
					myCreditSesamearrow.setVisibility(View.GONE);
					linearCreditSesameinfo.setVisibility(View.VISIBLE);
					myCreditSesameadd.setVisibility(View.GONE);
				}else{
					myCreditSesame.setEnabled(false);
					myCreditSesamearrow.setVisibility(View.VISIBLE);
					linearCreditSesameinfo.setVisibility(View.GONE);
					myCreditSesameadd.setVisibility(View.GONE);
					Toast.makeText(mActivity, "芝麻信息服务请求不成功", Toast.LENGTH_LONG).show();
				}
				break;
			case 2967:
				JSONObject json = (JSONObject) response;
				String credit=json.optString("credit");
				finduciaryLoanAssess.setVisibility(View.GONE);
				linearFinduciaryLoanInfo.setVisibility(View.VISIBLE);
				// Success and failure both end in isClickMyCredit, which enables the loan row only
				// when module "jia_xydk" has a non-empty URL.
				finduciaryLoanInfo.setText(getSpannableString(credit));
				isClickMyCredit();
				break;
			case 2974:
				JSONObject jsObject = (JSONObject) response;
				showLevel(jsObject);
				break;
			default:
				break;
			}
		}else{
			postResult(requestType, false);
			switch (requestType) {
			case 2969:
				financeProductsInfoDate.setVisibility(View.GONE);
				financeProductsInfo.setVisibility(View.GONE);
				break;
			case 2966:
				
				// On failure the row stays enabled only if an earlier "0" reply left the add
				// prompt visible.
				if(myCreditSesameadd.getVisibility()==View.VISIBLE)
				{
					myCreditSesame.setEnabled(true);
				}else {
					myCreditSesame.setEnabled(false);
				}
				if(responseMessage!=null&& !"".equals(responseMessage)){
				Toast.makeText(mActivity, responseMessage, Toast.LENGTH_LONG).show();
				}
				break;
			case 2967:
				finduciaryLoanAssess.setVisibility(View.GONE);
				linearFinduciaryLoanInfo.setVisibility(View.VISIBLE);
				finduciaryLoanInfo.setText("");
				isClickMyCredit();
				break;
			case 2974:
				imgJifenLevel.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	//信用贷款信息查询
	private void sendQueryMyCredit() {
		// Sent without the state check that sendCreditSesame has; requestHttp already returns
		// outside state "0".
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNumber", IpApplication.getInstance().getIdNumber());
		http.sendRequest(2967, params, false);
	}
	//理财产品查询
	private void sendQueryJptInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNumber", IpApplication.getInstance().getIdNumber());
		http.sendRequest(2969, params, false);
	}

	
	private PopupWindow tipWindow;
	
	/**
	 * Shows a centered tip over R.id.main only if no tip window is currently showing.
	 */
	private void showTipWindow(String message) {
		if (tipWindow == null || !tipWindow.isShowing()) {
			tipWindow = PopupDialogs.getInstance().showTipWindow(mActivity, message);
			tipWindow.showAtLocation((View) mActivity.findViewById(R.id.main),
					Gravity.CENTER, 0, 0);
		}
	}
	private void showVistorUnLogin (){
		// The null checks let this run before onCreateView has bound the loan views.
		if(finduciaryLoanAssess!=null&&linearFinduciaryLoanInfo!=null&&my_FinduciaryLoan_arrow!=null&&linearSpace!=null){
    		try {
    			//隐藏文本
    		    finduciaryLoanAssess.setVisibility(View.GONE);
    		    linearFinduciaryLoanInfo.setVisibility(View.GONE);
                //箭头等图标Visibility属性    
        		my_FinduciaryLoan_arrow.setVisibility(View.VISIBLE);
        		//空格占位
        		linearSpace.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    	}
		
    }
	//分割數字文本顔色
		private SpannableString getSpannableString(String totalString,String date){
			// Replaces each "####" with the value and colors the text gray, highlight, gray.
			// Example: "ab####cd" with "12" gives "ab12cd", colored 0 to 2, 2 to 4 and 4 to 6. A
			// null argument returns null. Span bounds that do not fit are caught and printed,
			// leaving the spans set before the failure.
			if(totalString==null||date==null)return null;
			String[] parts=totalString.split("####");
			String pattern="####"; 
			SpannableString spb=new SpannableString(totalString.replaceAll(pattern, date));
			try {
				spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), 0,parts[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mecolor)), parts[0].length(),parts[0].length()+date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)),parts[0].length()+date.length(), spb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return spb;
		}
	
	//分割數字文本顔色
    private SpannableString getSpannableString(String totalString){
        // Expects "##" on both sides of the highlighted value. Example: "ab##12##cd" splits to
        // "ab", "12" and "cd", shows "ab12cd", and highlights positions 2 to 4. Without a second
        // part, parts[1] throws inside the try, and only the first span stays.
        if(totalString==null)return null;
        String[] parts=totalString.split("##");
        String pattern="##"; 
        SpannableString spb=new SpannableString(totalString.replaceAll(pattern, ""));
        try {
            spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), 0,parts[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mecolor)), parts[0].length(),parts[0].length()+parts[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)),parts[0].length()+parts[1].length(), spb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return spb;
    }
	
	//文本顔色變化
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Gives press color feedback; every path returns false so the click listener still fires.
    	// text_name changes color only in state "2", where it acts as the login link, and the
    	// pressed color is a fixed ARGB int.
    	switch (v.getId()) {
		case R.id.text_name:
			//如果是未登陆，登陆可用点击效果
			//无需拦截，允许点击
		    if (!"2".equals(IpApplication.getInstance().getRealNameState())) {
                return false;
            }
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				text_name.setTextColor(-5363673);
				return false;
			case MotionEvent.ACTION_UP:
				text_name.setTextColor(getResources().getColor(R.color.index_new_color));
				return false;
			default:
				return false;
			}
		case R.id.text_regist:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				text_regist.setTextColor(-5363673);
				return false;
			case MotionEvent.ACTION_UP:
				text_regist.setTextColor(getResources().getColor(R.color.bind_orange));
				return false;
			default:
				return false;
			}
		default:
			break;
		}
    	return false;
    }
    //判断是否點擊我的信用
    private void isClickMyCredit(){
    	// The loan row is enabled, with its arrow, only when module "jia_xydk" exists and has a
    	// non-empty URL; otherwise it is disabled and a spacer takes the arrow's place.
    	CityModuleEntity entity = IpApplication.getInstance().getModule("jia_xydk");
		if(entity!=null){
			String url=entity.getMOUDLEURL();
			if(url!=null&&!"".equals(url)){
				relateFinduciaryLoan.setEnabled(true);
				my_FinduciaryLoan_arrow.setVisibility(View.VISIBLE);
				linearSpace.setVisibility(View.GONE);
			}else {
				relateFinduciaryLoan.setEnabled(false);
				my_FinduciaryLoan_arrow.setVisibility(View.GONE);
				linearSpace.setVisibility(View.VISIBLE);
				
			}
			
		}else {
			relateFinduciaryLoan.setEnabled(false);
			my_FinduciaryLoan_arrow.setVisibility(View.GONE);
			linearSpace.setVisibility(View.VISIBLE);
		}
		
    }
    
	//我的信息里的云盘信息初始化
    private void setYunPanData(NetworkDisk networkDisk) {
    	// Null clears the four counters. Otherwise "used/size" is colored on the rule that each
    	// side ends in two unit characters. Example: "1.5GB/10GB" has the slash at 5; 0 to 3 is
    	// highlighted, 3 to 5 gray, 6 to 8 highlighted and 8 to 10 gray. The detail layout is
    	// hidden in both branches.
    	if (networkDisk == null) {
    		layoutNetworkDiskDetail.setVisibility(View.GONE);
    		my_infocount.setText("");
			my_hospitalcount.setText("");
			my_photocount.setText("");
			my_communicatecount.setText("");
    		return ;
    	}
    	layoutNetworkDiskDetail.setVisibility(View.GONE);
    	String usedSize = networkDisk.getUsedSize() + "/" + networkDisk.getSize();
        int index = usedSize.indexOf("/");
        SpannableString sb = new SpannableString(usedSize);

        ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.mecolor));
        sb.setSpan(fcs1, 0, index-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.my_gray));
        sb.setSpan(fcs2, index-2, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs3 = new ForegroundColorSpan(getResources().getColor(R.color.mecolor));
        sb.setSpan(fcs3, index+1, usedSize.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs4 = new ForegroundColorSpan(getResources().getColor(R.color.my_gray));
        sb.setSpan(fcs4, usedSize.length()-2, usedSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        textNetworkDiskUsedInfo.setText(sb);
		my_infocount.setText(networkDisk.getCreditFile());
		my_hospitalcount.setText(networkDisk.getMedicalReport());
		my_photocount.setText(networkDisk.getCloudAlbum());
		my_communicatecount.setText(networkDisk.getContacts());
    }
	
	private void setMobileData(Unicom unicom) {
		if (unicom != null) {
			String status = unicom.getStatus();
			String balance = unicom.getBalance();
			// Status "0" shows the balance; any other status, or a null account, clears the text.
			// Example: balance "50" gives "余额50元", gray 0 to 2, highlight 2 to 4, gray 4 to 5.
			if ("0".equals(status)) {
				String mobileinfo = "余额"+balance+"元";
				SpannableStringBuilder style = new SpannableStringBuilder(mobileinfo);   
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);   
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mecolor)), 2, mobileinfo.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);   
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_gray)), mobileinfo.length()-1, mobileinfo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				my_mobileinfo.setText(style);
			} else {
				my_mobileinfo.setText("");
			}
		} else {
			my_mobileinfo.setText("");
		}
	}

	@Override
	public void onStop() {
		// Matches the register call in onStart.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}

	@Override
	public void onDestroyView() {
		// Stops the queue built in initView, so that it does not outlive the views.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroyView();
	}

	/**
	 * Root view kept from onCreateView for ShareBottom.
	 */
	private View wholeView;
	
	/**
	 * 显示绿步目标背景图片
	 */
	private void showGreenScoreBj() {
		// Loads the configured green goal background when "green_walker_bg" has a non-empty value.
		// A null bitmap or a load error leaves the current image in place.
		if(IpApplication.configMap !=null && IpApplication.configMap.containsKey("green_walker_bg")
				&& IpApplication.configMap.get("green_walker_bg").getValue() != null
				&& !"".equals(IpApplication.configMap.get("green_walker_bg").getValue())){
			String imgLogo = IpApplication.configMap.get("green_walker_bg").getValue();
			IpApplication
	        .getInstance()
	        .getAutoFitImageLoader()
	        .get(AppConstants.fileDownloadPath + imgLogo, new ImageLoader.ImageListener() {
	                    
	                    @Override
	                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
	                        if (response.getBitmap() != null) {
	                            imgGreenScoreBj.setImageBitmap(response.getBitmap());
	                        }
	                    }

	                    @Override
	                    public void onErrorResponse(VolleyError arg0) {
	                        
	                    }
	                });
		}
	}
}
