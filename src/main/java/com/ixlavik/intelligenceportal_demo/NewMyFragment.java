/*
 * Drives a personal home page: a fixed header and service rows from one layout, plus a
 * server-supplied template of module groups rendered into contentLayout. requestPersonData sends
 * request types 2986 and 2988 through RequestSender. The two onPostHandle overloads fill the rows,
 * header and template from each reply and report to updateRefreshState, which ends the
 * pull-to-refresh once every expected type has answered or one has failed. Real-name state "0"
 * shows the logged-in header and "2" the unlogged one; lifecycle hooks and EventBus events
 * re-apply that choice. onClick asks VerifyManager for verification, and verifyHandler later opens
 * pages by view id.
 */
package com.ixlavik.intelligenceportal_demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.checkface.FaceCheckActivity;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.family.HelpActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.activity.my.fund.NewFundMainActivity;
import com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.setting.news.SettingMainActivity;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.my.main.FundBalanceEntity;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;
import com.ixlavik.intelligenceportal.model.my.main.NetworkDisk;
import com.ixlavik.intelligenceportal.model.my.main.Unicom;
import com.ixlavik.intelligenceportal.model.my.main.UnicomEntity;
import com.ixlavik.intelligenceportal.model.my.main.YunXiangEntity;
import com.ixlavik.intelligenceportal.model.my.score.QueryScore;
import com.ixlavik.intelligenceportal.model.newmy.NewPersonInfo;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal.step.stepdb.StepDao;
import com.ixlavik.intelligenceportal.utils.AmountFormatter;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.ListUtils;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.VerifyManager;
import com.ixlavik.intelligenceportal.utils.account.CommonUtils;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.compare.FundBalanceComparator;
import com.ixlavik.intelligenceportal.utils.compare.MeInfoComparator;
import com.ixlavik.intelligenceportal.utils.compare.NetworkDiskComparator;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.view.refresh.JRefreshLayout;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateParser;
import com.ixlavik.intelligenceportal_demo.lineartemplate.ModuleFactory;
import com.ixlavik.intelligenceportal_demo.view.ObservableScrollView;
import com.ixlavik.intelligenceportal_demo.view.ScrollListener;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.MelridexInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so bindClickListeners and the title-bar back area can register
 * the fragment itself; onClick then branches on the clicked view id.
 */
public class NewMyFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Each service row has an outer layout that takes clicks and an inner info layout holding its
     * detail text; the response handlers show or hide the inner one per reply.
     */
    LinearLayout   loanLayout,loanInfoLayout,mobileInfoLayout,govServiceInfoLayout,
    scheduleInfoLayout,networkDiskInfoLayout,libraryCardInfoLayout,licenceLayout,licenceInfoLayout,
    socialInfoLayout,fundInfoLayout,fundLayout,socialLayout,waterLayout,waterInfoLayout,
    walletLayout,walletInfoLayout,elecLayout,elecInfoLayout,gasLayout,gasInfoLayout,
    unloginLayout,loginLayout,breakLayout,breakInfoLayout,mobileLayout,stepLayout,stepInfoLayout;
    LinearLayout creditDocumentLayout;
    TextView   loanInfo,mobileInfo,sesameInfo,govServiceInfo,scheduleInfo,networkDiskInfo,
    libraryCardInfo,licenceInfo, socialInfo,fundInfo,waterTitle,waterUnit,
   walletInfo,elecTitle,elecInfo,gasTitle,gasInfo,breakInfo,waterInfo,loanAssess,stepInfo;
    ImageView  loanArrow,sesameArrow,unreadDot,stepArrow;
   private LinearLayout healthLayout,healthInfoLayout;
   private TextView healthInfo;
    LinearLayout loanSpace,sesameLayout,sesameInfoLayout;
    TextView sesameAdd,elecAdd,breakAdd,waterAdd,gasAdd;
    LinearLayout managementLayout,managementInfoLayout;
    TextView managementInfo,managementInfoDate;
    ImageButton setButton,shareButton;
    LinearLayout topTagContent;
    /**
     * Created in onCreateView with mHandler from the base class; requestPersonData returns early
     * while it is still null, so no request is sent before the view exists.
     */
    RequestSender httpRequester;
    /**
     * Set only when a sesame status reply has code "0", and later passed as the web view URL when
     * verifyHandler handles the sesame row.
     */
    private String sesameMessage;
BaseActivity baseActivity;
    /**
     * Last customerStatus from a 2969 reply; only the value "1" with a non-empty todayProfit
     * switches that row to profit display.
     */
    private String customerStatus;
/**
 * The step polling thread loops while this field is non-null, so onDestroyView nulls it to end the
 * loop and to make stepHandler ignore what=1 messages.
 */
Thread loadThread;
    private JRefreshLayout refreshLayout;
    /**
     * isBind value from the 2904 reply; "0" or "1" enables the social row, and in onClick a value
     * of "2" blocks opening it when its module type is not "2".
     */
    private String socialBind;
    private String accountId;
    /**
     * Avatar id from the latest person reply; a non-empty value triggers a network head image
     * load, an empty one in the 2986 path deletes the local head file.
     */
    private String pictureId;
TextView greenScore,loginButton,registButton;
ImageView photoView;
    RelativeLayout titleBar,titleBarBack;
    private TextView  titleText;
    private RelativeLayout btnLeft;

    LinearLayout govServiceLayout;
    private LinearLayout topScoreContent;
    LinearLayout libraryCardLayout,scheduleLayout,networkDiskLayout;
    private RelativeLayout greenScoreAllLayout;
    private TextView signText,signInfo;
    private LinearLayout signLayout;
    private LinearLayout taxLayout;
    private TextView taxInfo;
    private RelativeLayout titleBarBg,titleBarTitleBg,titleBarTitleBgBack;
    private LinearLayout addLayout1,addLayout2;
    private ImageView addImage1,addArrow1,addImage2,addArrow2;
    private TextView addTitle1,addContent1,addTitle2,addContent2;
    /**
     * define newmyscrollview
     * */
    ObservableScrollView scrollView;
    private LinearLayout contentLayout;
    ImageView levelImage;
    LinearLayout levelLayout;
    TextView nameText;
    private TextView registInfo;
	private NewPersonInfo personInfo;
    /**
     * Static, so it is shared by every instance: onClick sets it for each click and onResume
     * clears it after a verification round trip.
     */
    public static boolean verifyPending;
    /**
     * Takes no arguments and sets no bundle; all state is filled in later by onCreateView and the
     * lifecycle hooks.
     */
    public static NewMyFragment newInstance() {
        NewMyFragment fragment = new NewMyFragment();
        return fragment;
    }

    /**
     * Built by renderTemplate, which first runs one second after onCreateView, so every use
     * elsewhere checks for null before touching it.
     */
    private LinearTemplateHelper  myTemplate;
    /**
     * Last 2986 payload with msgNumber, payConfig and person.citycardInfo stripped; renderTemplate
     * hands it to a freshly built template when the user is logged in.
     */
    private JSONObject templateJson;
	/**
	 * Compared with the new payload in the 2986 handler to decide whether the header must be
	 * rebuilt; renderTemplate resets it to null.
	 */
	private JSONObject prevTemplateJson;
    /**
     * Rendered once in onCreateView from a drawable; stays null if that rendering throws, and
     * showDefaultHead then leaves the photo unchanged.
     */
    private Bitmap  defaultHeadBitmap;
    /**
     * The three cached entities let the 2914, 2915 and 2916 handlers skip re-rendering when the
     * comparator reports the new reply equal to the previous one.
     */
    private YunXiangEntity yunXiangEntity = null;
    private MeNewEntity meNewEntity = null;
    private FundBalanceEntity fundBalanceEntity = null;
    /**
     * onClick registers this handler with IpApplication and calls VerifyManager.requestVerify with
     * the clicked view id; messages reaching here carry such a view id in what and open the
     * matching page.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The click entry name and grid flag are set before the switch, so they apply to every
            // message, including ids that match no case.
            BytedanceInterface.setAppClickEntryName("我的页面");
            IpApplication.getInstance().setVERIFY_BLNSHOWGRID(true);
            try {
                // The whole dispatch is wrapped in one catch, so a missing module, an unset
                // personInfo or a failed startActivity is printed and dropped instead of crashing
                // the handler.
                switch (msg.what) {
                    case R.id.linearAdd1:
                        openModuleByKey("jia_by1");
                        break;
                    case R.id.linearAdd2:
                        openModuleByKey("jia_by2");
                        break;
                    case R.id.newmy_breaklayout:
                        logUse("woclwz");
                        // The break and licence rows open their web module only for a logged-in
                        // user and only when the module exists with type "2"; any other
                        // combination does nothing after logging.
                        if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                            CityModuleEntity module = IpApplication.getInstance().getModule("woclwz");
                            if (module != null && "2".equals(module.getMOUDLETYPE())) {
                                Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
                                intent.putExtra("url", module.getMOUDLEURL());
                                intent.putExtra("title", module.getVALUE());
                                intent.putExtra("key", module.getKEY());
                                startActivity(intent);
                            }
                        }
                        break;
                    case R.id.newmy_eleclayout: {
                        // Electricity, gas and water rows all go through TransitActivity, told
                        // apart only by the Identifying extra each one passes.
                        Intent intent = new Intent(baseActivity, TransitActivity.class);
                        intent.putExtra("Identifying", "df");
                        baseActivity.startActivity(intent);
                        break;
                    }
                    case R.id.newmy_fundlayout: {
                        logUse("wogjj");
                        Intent intent = new Intent(baseActivity, NewFundMainActivity.class);
                        // Needs personInfo from a 2983 reply; when the fund balance is empty the
                        // page is told through nodata = "1", and a null chain ends in the outer
                        // catch.
                        if (personInfo.getPerson().getFundData().getFundBalance().equals("")) {
                            intent.putExtra("nodata", "1");
                        }
                        startActivity(intent);
                        break;
                    }
                    case R.id.newmy_gaslayout: {
                        logUse("jiarqfcx");
                        Intent intent = new Intent(baseActivity, TransitActivity.class);
                        intent.putExtra("Identifying", "rq");
                        baseActivity.startActivity(intent);
                        break;
                    }
                    case R.id.newmy_govservicelayout:
                        openModuleByKey("jiazwfw");
                        break;
                    case R.id.newmy_healthlayout:
                        openModuleByKey("jiajk");
                        break;
                    case R.id.newmy_librarycardlayout:
                        openModuleByKey("jiajsz");
                        break;
                    case R.id.newmy_licencelayout:
                        logUse("wojzcx");
                        if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                            CityModuleEntity module = IpApplication.getInstance().getModule("wojzcx");
                            if (module != null && "2".equals(module.getMOUDLETYPE())) {
                                Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
                                intent.putExtra("url", module.getMOUDLEURL());
                                intent.putExtra("title", module.getVALUE());
                                intent.putExtra("key", module.getKEY());
                                startActivity(intent);
                            }
                        }
                        break;
                    case R.id.newmy_loanlayout:
                        openModuleByKey("jia_xydk");
                        break;
                    case R.id.newmy_managementlayout:
                        openModuleByKey("jia_jpt");
                        break;
                    case R.id.newmy_mobilelayout:
                        openModuleByKey("wosjzd");
                        break;
                    case R.id.newmy_networkdisklayout:
                        MelridexInterface.openMelriDex(getActivity());
                        break;
                    case R.id.newmy_schedulelayout:
                        startActivity(new Intent(baseActivity, CalendarActivity.class));
                        break;
                    case R.id.newmy_sesamelayout: {
                        // Without a network connection only a toast is shown; otherwise the URL
                        // stored in sesameMessage is loaded with a fixed title.
                        if (!NetworkUtils.isNetworkConnected(baseActivity)) {
                            Toast.makeText(baseActivity, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
                            break;
                        }
                        Intent intent = new Intent(baseActivity, WebViewLoadActivity.class);
                        intent.putExtra("WEBVIEW_TITLE", "芝麻信用分");
                        intent.putExtra("WEBVIEW_URL", sesameMessage);
                        startActivity(intent);
                        break;
                    }
                    case R.id.newmy_sociallayout: {
                        logUse("wosbcx");
                        // Reads moduleMap directly instead of getModule; the page opens only for
                        // module type "2", and the module key is logged a second time after start.
                        CityModuleEntity entity = IpApplication.moduleMap.get("wosbcx");
                        if ("2".equals(entity != null ? entity.getMOUDLETYPE() : "")) {
                            String key = entity.getKEY();
                            Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
                            intent.putExtra("url", entity.getMOUDLEURL());
                            intent.putExtra("title", entity.getVALUE());
                            intent.putExtra("key", key);
                            startActivity(intent);
                            logUse(key);
                        }
                        break;
                    }
                    case R.id.newmy_tax_layout:
                        openModuleByKey("jy_grns");
                        break;
                    case R.id.newmy_walletlayout:
                        logUse("wowallet");
                        startActivity(new Intent(baseActivity, MyWalletActivity.class));
                        break;
                    case R.id.newmy_waterlayout: {
                        logUse("jiasfcx");
                        Intent intent = new Intent(baseActivity, TransitActivity.class);
                        intent.putExtra("Identifying", "sf");
                        baseActivity.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * EventBus calls this on the main thread after modules update: unread badges refresh when
     * attached, the customer service button is rebound to the current view, the header matches the
     * real-name state, and pending actions run again now that moduleMap may be filled.
     */
    public void onEventMainThread(DataSyncManager.ModuleState.ModuleUpdated me) {
		try {
			if (isAdded()){
				if(myTemplate!=null){
					myTemplate.updateUnreadCounts();
				}
			}
            // Rebinding happens on every module update, inside the try, so a failure here is
            // printed and the header update below still runs.
            CustomerServiceClickListener.getInstance(baseActivity).bindView(getView());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// State "2" gets the unlogged header; every other state shows the sign layout and hides
		// the full score layout.
		if ("2".equals(IpApplication.getInstance().getRealNameState())) {
			showUnloginState();
		} else {
			signLayout.setVisibility(View.VISIBLE);
			greenScoreAllLayout.setVisibility(View.GONE);
		}
        // Called after the header update, so a pending ad module or file opened here starts from
        // the refreshed page.
        handlePendingActions();
    }
    /**
     * Header state is applied before registering with EventBus; registering here and unregistering
     * in onStop limits event delivery to the started period.
     */
    @Override
    public void onStart() {
        if ("0".equals(IpApplication.getInstance().getRealNameState())) {
            signLayout.setVisibility(View.VISIBLE);
            greenScoreAllLayout.setVisibility(View.GONE);
        }else{
        	showUnloginState();
        }
        EventBus.getDefault().register(this);
        super.onStart();
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    /**
     * After a config update the header is re-applied as for module updates, then IpApplication
     * refreshes its location text.
     */
    public void onEventMainThread(DataSyncManager.ConfigState.ConfigUpdated cu) {
        if("2".equals(IpApplication.getInstance().getRealNameState())){
            showUnloginState();
        } else{
            signLayout.setVisibility(View.VISIBLE);
            greenScoreAllLayout.setVisibility(View.GONE);
        }
        IpApplication.getInstance().updateLocSpan();
    }
    @Override
   public void onDestroy() {
    	super.onDestroy();
    }
    /**
     * Only touches the photo when the default bitmap exists; the try keeps a failed image set from
     * breaking callers such as image error listeners.
     */
    final void showDefaultHead(){
	    try {
            if(defaultHeadBitmap!=null){
                photoView.setImageBitmap(defaultHeadBitmap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Draws the default head drawable into a bitmap of its intrinsic size; a non-opaque
        // drawable gets ARGB_8888 to keep transparency, an opaque one the smaller RGB_565. A
        // drawable with no intrinsic size makes createBitmap throw, which is caught and leaves the
        // bitmap null.
        try {
            Drawable d = getResources().getDrawable(R.drawable.new_city_head);
            defaultHeadBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),d.getIntrinsicHeight(),d.getOpacity()!= PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(defaultHeadBitmap);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    	// Cached here because handlers, listeners and VerifyManager calls use it as their context;
    	// it assumes the host activity is a BaseActivity.
    	baseActivity = (BaseActivity)getActivity();
        View view       = inflater.inflate(R.layout.new_main_mytemplate, null);
        refreshLayout   =(JRefreshLayout) view.findViewById(R.id.refreshLayout);
        // A pull triggers a 500 ms delayed action: logged-in users re-request data, whose replies
        // end the refresh through updateRefreshState; state "2" only redraws the unlogged header;
        // other states schedule nothing.
        refreshLayout.setJRefreshListener(new JRefreshLayout.JRefreshListener() {

			@Override
			public void onRefresh() {
				if("0".equals(IpApplication.getInstance().getRealNameState())){
	            	mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							requestPersonData();
						}
					}, 500);
                }else if("2".equals(IpApplication.getInstance().getRealNameState())){
                	mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showUnloginState();
						}
					}, 500);
                }
				
			}

        
        });
        healthLayout=(LinearLayout) view.findViewById(R.id.newmy_healthlayout);
        healthInfoLayout=(LinearLayout) view.findViewById(R.id.newmy_layouthealthinfo);
        healthInfo=(TextView) view.findViewById(R.id.newmy_healthinfo);
        taxLayout = (LinearLayout) view.findViewById(R.id.newmy_tax_layout);
        taxInfo = (TextView) view.findViewById(R.id.newmy_taxinfo);
        signText = (TextView) view.findViewById(R.id.newmy_sign);
        signInfo = (TextView) view.findViewById(R.id.newmy_signinfo);
        signLayout = (LinearLayout) view.findViewById(R.id.newmy_signlayout);
        levelImage =(ImageView) view.findViewById(R.id.newmy_jifenlevel);
        levelLayout =(LinearLayout) view.findViewById(R.id.newmy_jifenlevellayout);
        greenScoreAllLayout = (RelativeLayout) view.findViewById(R.id.newmy_greenscorealllayout);
        registInfo = (TextView) view.findViewById(R.id.newmy_registinfo);
        creditDocumentLayout = (LinearLayout) view.findViewById(R.id.newmy_creditdocumentlayout);
        unloginLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutunlogin);
        loginLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutlogin);
        fundLayout = (LinearLayout) view.findViewById(R.id.newmy_fundlayout);
        fundInfo = (TextView) view.findViewById(R.id.newmy_fundinfo);
        fundInfoLayout = (LinearLayout) view.findViewById(R.id.newmy_layoutfundinfo);
        socialLayout = (LinearLayout) view.findViewById(R.id.newmy_sociallayout);
        socialInfo = (TextView) view.findViewById(R.id.newmy_socialinfo);
        socialInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutsocialinfo);
        walletLayout = (LinearLayout) view.findViewById(R.id.newmy_walletlayout);
        walletInfo = (TextView) view.findViewById(R.id.newmy_walletinfo);
        walletInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutwalletinfo);
        managementLayout = (LinearLayout) view.findViewById(R.id.newmy_managementlayout);
        managementInfo = (TextView) view.findViewById(R.id.newmy_managementinfo);
        managementInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutmanagementinfo);
        managementInfoDate =(TextView) view.findViewById(R.id.newmy_managementinfodate);
        waterLayout = (LinearLayout) view.findViewById(R.id.newmy_waterlayout);
        waterTitle = (TextView) view.findViewById(R.id.newmy_watertitle);
        waterInfo = (TextView) view.findViewById(R.id.newmy_waterinfo);
        waterUnit = (TextView) view.findViewById(R.id.newmy_waterunit);
        waterInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutwaterinfo);
        waterAdd = (TextView) view.findViewById(R.id.newmy_wateradd);
        elecLayout = (LinearLayout) view.findViewById(R.id.newmy_eleclayout);
        elecTitle = (TextView) view.findViewById(R.id.newmy_electitle);
        elecInfo = (TextView) view.findViewById(R.id.newmy_elecinfo);
        elecInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutelecinfo);
        elecAdd = (TextView) view.findViewById(R.id.newmy_elecadd);
        gasLayout = (LinearLayout) view.findViewById(R.id.newmy_gaslayout);
        gasTitle = (TextView) view.findViewById(R.id.newmy_gastitle);
        gasInfo = (TextView) view.findViewById(R.id.newmy_gasinfo);
        gasInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutgasinfo);
        gasAdd = (TextView) view.findViewById(R.id.newmy_gasadd);
        mobileLayout = (LinearLayout) view.findViewById(R.id.newmy_mobilelayout);
        mobileInfo = (TextView) view.findViewById(R.id.newmy_mobileinfo);
        mobileInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutmobileinfo);
        licenceLayout = (LinearLayout) view.findViewById(R.id.newmy_licencelayout);
        licenceInfo = (TextView) view.findViewById(R.id.newmy_licenceinfo);
        licenceInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutlicenceinfo);
        breakLayout = (LinearLayout) view.findViewById(R.id.newmy_breaklayout);
        breakInfo = (TextView) view.findViewById(R.id.newmy_breakinfo);
        breakInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutbreakinfo);
        breakAdd  =(TextView) view.findViewById(R.id.newmy_breakadd);
        loanLayout = (LinearLayout) view.findViewById(R.id.newmy_loanlayout);
        loanInfo = (TextView) view.findViewById(R.id.newmy_loaninfo);
        loanInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutloaninfo);
        loanAssess = (TextView) view.findViewById(R.id.newmy_loanassess);
        loanArrow = (ImageView) view.findViewById(R.id.newmy_loanarrow);
        loanSpace= (LinearLayout) view.findViewById(R.id.newmy_loanspace);
        stepLayout = (LinearLayout) view.findViewById(R.id.newmy_steplayout);
        stepInfo = (TextView) view.findViewById(R.id.newmy_stepinfo);
        stepInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutstepinfo);
        stepArrow = (ImageView) view.findViewById(R.id.newmy_steparrow);
        sesameLayout = (LinearLayout) view.findViewById(R.id.newmy_sesamelayout);
        sesameInfo = (TextView) view.findViewById(R.id.newmy_sesameinfo);
        sesameInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutsesameinfo);
        sesameAdd  =(TextView) view.findViewById(R.id.newmy_sesameadd);
        sesameArrow = (ImageView) view.findViewById(R.id.newmy_sesamearrow);
        libraryCardLayout = (LinearLayout) view.findViewById(R.id.newmy_librarycardlayout);
        libraryCardInfo = (TextView) view.findViewById(R.id.newmy_librarycardinfo);
        libraryCardInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutlibrarycardinfo);
        govServiceLayout = (LinearLayout) view.findViewById(R.id.newmy_govservicelayout);
        govServiceInfo = (TextView) view.findViewById(R.id.newmy_govserviceinfo);
        govServiceInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutgovserviceinfo);
        networkDiskLayout = (LinearLayout) view.findViewById(R.id.newmy_networkdisklayout);
        networkDiskInfo = (TextView) view.findViewById(R.id.newmy_networkdiskinfo);
        networkDiskInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutnetworkdiskinfo);
        scheduleLayout = (LinearLayout) view.findViewById(R.id.newmy_schedulelayout);
        scheduleInfo = (TextView) view.findViewById(R.id.newmy_scheduleinfo);
        scheduleInfoLayout =(LinearLayout) view.findViewById(R.id.newmy_layoutscheduleinfo);
        topScoreContent=(LinearLayout)view.findViewById(R.id.newmy_top_scorecontent);
        topTagContent=(LinearLayout)view.findViewById(R.id.newmy_top_tagcontent);
        titleBarBg=(RelativeLayout)view.findViewById(R.id.newmy_titlebar_bg);
        titleBarTitleBg=(RelativeLayout)view.findViewById(R.id.newmy_titlebar_titlebg);
        titleBarTitleBgBack=(RelativeLayout)view.findViewById(R.id.newmy_titlebar_titlebg_back);
        loginButton = (TextView)  view.findViewById(R.id.newmy_login);
        registButton  = (TextView)  view.findViewById(R.id.newmy_regist);
        nameText = (TextView)view.findViewById(R.id.text_name);
        unreadDot = (ImageView) view.findViewById(R.id.img_myreadot);
        // IpApplication keeps the unread dot view so other screens can toggle it; onDestroyView
        // clears the reference.
        IpApplication.getInstance().setMyUnreadDot(unreadDot);
        setButton       =(ImageButton)  view.findViewById(R.id.btn_set);
        shareButton     =(ImageButton)  view.findViewById(R.id.btn_share);
        photoView       = (ImageView)view.findViewById(R.id.img_photo);
        titleBar        = (RelativeLayout) view.findViewById(com.dalravia.fangxun.R.id.item_top);
        titleBarBack    = (RelativeLayout) view.findViewById(R.id.item_top_back);
        titleBarBack.setOnClickListener(this);
        titleText       = (TextView) view.findViewById(R.id.text_title);
        titleText.setText("我的家园");
        btnLeft        = (RelativeLayout) view.findViewById(R.id.btn_left);
        btnLeft.setVisibility(View.GONE);
        scrollView=(ObservableScrollView)view.findViewById(R.id.newmy_scroll);
        addLayout1=(LinearLayout)view.findViewById(R.id.linearAdd1);
        addImage1=(ImageView)view.findViewById(R.id.imgAdd1);
        addTitle1=(TextView)view.findViewById(R.id.textAdd1);
        addContent1=(TextView)view.findViewById(R.id.contentAdd1);
        addArrow1=(ImageView)view.findViewById(R.id.imgAddarrow1);
        addLayout2=(LinearLayout)view.findViewById(R.id.linearAdd2);
        addImage2=(ImageView)view.findViewById(R.id.imgAdd2);
        addTitle2=(TextView)view.findViewById(R.id.textAdd2);
        addContent2=(TextView)view.findViewById(R.id.contentAdd2);
        addArrow2=(ImageView)view.findViewById(R.id.imgAddarrow2);
        contentLayout=(LinearLayout)view.findViewById(R.id.newmy_content);
        // 标题栏随滚动渐显
       ScrollListener	scrollViewListener = new ScrollListener() {
	            @Override
	            public void onScrollChanged(int y) {
	                int scrollheight=(int) (50*getResources().getDisplayMetrics().density);
	                if(y>0&&y<scrollheight){
	                    titleBar.setAlpha(1.0f*y/scrollheight);
	                }else if(y>=scrollheight){
	                    titleBar.setAlpha(1.0f);
	                }
	            }
	        };
        // Starts fully transparent so the title bar only appears as the listener above raises
        // alpha.
        titleBar.setAlpha(0);
        scrollView.setScrollViewListener(scrollViewListener);
        greenScore=(TextView)view.findViewById(R.id.newmy_greenscore);
        httpRequester   = new RequestSender(getActivity(),mHandler);
        // A local head photo is used when a file exists at photoPath and decodes; an undecodable
        // file falls back to the default head. With no file, both real-name states "0" and "2"
        // show the default head.
        if(new File(photoPath).exists()){
            Bitmap bm=BitmapFactory.decodeFile(photoPath);
            if(bm==null){
                showDefaultHead();
            }else{
                // The file is decoded again here, so the bitmap checked above is only a test that
                // decoding works; the second decode is rounded for display.
                photoView.setImageBitmap(BitmapUtil2.roundBitmap(BitmapFactory.decodeFile(photoPath)));
            }
        }else{
            if("0".equals(IpApplication.getInstance().getRealNameState())){
                showDefaultHead();
            }else if("2".equals(IpApplication.getInstance().getRealNameState())){
                showDefaultHead();
            }
        }
        // Always draws the unlogged header first; the state "0" branch below then swaps in the
        // logged-in views, so the header ends in a defined state either way.
        showUnloginState();
        bindClickListeners();
        // The extra title-bar backgrounds appear only on API 23 and above and are hidden on older
        // versions.
        if(Build.VERSION.SDK_INT >= 23){
        	titleBarBg.setVisibility(View.VISIBLE);
        	titleBarTitleBg.setVisibility(View.VISIBLE);
        	titleBarTitleBgBack.setVisibility(View.VISIBLE);
        }else{
        	titleBarBg.setVisibility(View.GONE);
        	titleBarTitleBg.setVisibility(View.GONE);
        	titleBarTitleBgBack.setVisibility(View.GONE);
        }
        // For a logged-in user the header shows the cached nickname and sign layout before any
        // network reply arrives.
        if("0".equals(IpApplication.getInstance().getRealNameState())){
            unloginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            registInfo.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(IpApplication.MY_NICKNAME);
            signLayout.setVisibility(View.VISIBLE);
            greenScoreAllLayout.setVisibility(View.GONE);
        }else if("2".equals(IpApplication.getInstance().getRealNameState())){
            showUnloginState();
        }
		// Pending actions run once the views are bound, so an ad module key or file URI saved
		// before the page existed is acted on here.
		handlePendingActions();
		IpApplication.getInstance().updateLocSpan();
        CustomerServiceClickListener.getInstance(baseActivity).bindView(view);
        stepDao = new StepDao(baseActivity);
        // Posts a what=1 message to stepHandler every 5 seconds until loadThread is nulled; an
        // interruption during sleep prints and ends the loop.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (loadThread!=null){
                    Message msg = stepHandler.obtainMessage();
                    msg.what=1;
                    stepHandler.sendMessage(msg);
                    try{
                        Thread.sleep(5*1000);
                    }catch (Exception e){
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        loadThread.start();
        // The template is rendered one second after view creation, from the stored template or the
        // bundled asset; until then myTemplate stays null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String templateJson=loadTemplateJson();
                renderTemplate(templateJson);
            }
        }, 1000);
        return view;
    }
    /**
     * Request types that must all answer before a pull-to-refresh completes for a logged-in user
     * (state "0").
     */
    private int []requestTypes={2986,2988};
    /**
     * The smaller set used for any other real-name state, where requestPersonData does not send
     * 2986.
     */
    private int []loginRequestTypes={2988};
    /**
     * Maps each request type to its success in the current refresh cycle; requestPersonData
     * replaces it and updateRefreshState clears it when a cycle ends or no refresh is running.
     */
    private HashMap<Integer,Boolean> requestResults=new HashMap<Integer,Boolean>();
    /**
     * Ignores types outside requestTypes, and clears the map when no refresh is running. Otherwise
     * it records the result; a failure of a type expected in the current state ends the refresh as
     * failed, and success ends it once every expected type is recorded. Example in state "0": 2988
     * succeeds and the refresh waits; 2986 then succeeds and it completes with true.
     */
    private void updateRefreshState(int requestType,boolean result){
        boolean isExit=false;
        for(int i=0;i<requestTypes.length;i++){
            int rt=requestTypes[i];
            if(rt==requestType){
                isExit=true;
            }
        }
        if(!isExit){
            return ;
        }
        // Replies that arrive outside a pull-to-refresh still reach this method from both
        // onPostHandle overloads, so the map is reset instead of collecting stale results.
        if(!refreshLayout.isRefreshing()){
            requestResults.clear();
            return;
        }
        // The expected set depends on the real-name state at reply time: in state "2" a failed
        // 2986 is stored but does not end the refresh, because only 2988 is expected.
        int []currentTypes;
        if("0".equals(IpApplication.getInstance().getRealNameState())) {
            currentTypes=requestTypes;
        }else{
            currentTypes=loginRequestTypes;
        }
        requestResults.put(requestType,result);
        // A failure ends the cycle at once; the map is cleared so the next pull starts empty.
        if(!result){
            boolean isExit1=false;
            for(int i=0;i<currentTypes.length;i++){
                int rt=currentTypes[i];
                if(rt==requestType){
                    isExit1=true;
                }
            }
            if(isExit1){
                requestResults.clear();
                refreshLayout.refreshComplete(false);return;
            }
        }
        // Only reached for successes or for failures of types not expected in the current state.
        if(allRequestsDone()){
            refreshLayout.refreshComplete(true);
        }
    }
    /**
     * Checks only that each expected type has an entry, not its value, because updateRefreshState
     * already ends the cycle on an expected failure.
     */
    private boolean allRequestsDone(){
        boolean postResult=true;
        int []currentTypes;
        if("0".equals(IpApplication.getInstance().getRealNameState())){
            currentTypes=requestTypes;
        }else{
            currentTypes=loginRequestTypes;
        }
        for(int i=0;i<currentTypes.length;i++){
            if(!requestResults.containsKey(currentTypes[i])){
                postResult=false;
                break;
            }
        }
        return postResult;
    }
    /**
     * Rebuilds the tag strip from scratch on each call; an empty or null array leaves it empty. A
     * click opens the item's module key when present, else its url in a web page with a blank
     * title, else nothing.
     */
    private void renderTopTags(JSONArray newstag){
        try{
            topTagContent.removeAllViews();
            if(newstag==null || newstag.length()==0){
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ImageLoader loader = IpApplication.getInstance().getAutoFitImageLoader();

            for(int i=0; i<newstag.length();i++){
                final JSONObject item =newstag.optJSONObject(i);
                // Icons are fetched as the given name plus "@4x.png" through the auto-fit image
                // loader; a failed load leaves the layout's default image.
                String icon=item.optString("icon")+"@4x.png";
                final String moudlekey=item.optString("key");
                final String moduleurl=item.optString("url");
                View itemView = inflater.inflate(R.layout.new_main_toptagitem, null);
                final ImageView imageview = (ImageView) itemView.findViewById(R.id.newmy_tagimage);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						Tracker.onClick(v);
                        // The key wins over the url when both are set; a missing key or url reads
                        // as an empty string from optString, so both checks fail and the click
                        // does nothing.
                        if(moudlekey!=null && !moudlekey.equals("")){
                            ModuleNavigator mn = ModuleNavigator.getInstance();
                            mn.openModule((BaseActivity)getActivity(),moudlekey,R.id.newmy_top_scorecontent);
                        }else if(moduleurl!=null && !moduleurl.equals("")){
							Intent intent = new Intent(getActivity(),MoudleWebActivity.class);
							String moudleurl = moduleurl;
							String title = " ";
							String moudleKey = "";
							intent.putExtra("url", moudleurl);
							intent.putExtra("title", title);
							intent.putExtra("key", moudleKey);
							startActivity(intent);
						}
                    }
                });
                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        if(imageContainer.getBitmap()!=null){
                            imageview.setImageBitmap(imageContainer.getBitmap());
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                };
                loader.get(icon, listener);
                // A null entry in the array throws inside the loop; the catch stops there but
                // keeps the tags already added.
                topTagContent.addView(itemView);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same rebuild pattern as renderTopTags, but each item shows a message colored by
     * highlightScore instead of an icon.
     */
    private void renderTopScores(JSONArray xyscore){
        try{
            topScoreContent.removeAllViews();
            if(xyscore==null || xyscore.length()==0){
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for(int i=0; i<xyscore.length();i++){
                final JSONObject item =xyscore.optJSONObject(i);
                final String moduleKey = item.optString("key");
                final String moduleurl = item.optString("url");
                String message = item.optString("message");
                View convertView = inflater.inflate(R.layout.new_main_topscoreitem, null);
                TextView scoretxt=(TextView)convertView.findViewById(R.id.newmy_top_textscore);
                // The spannable is built before the click listener only for ordering; a null
                // message gives null text in the row.
                SpannableString s =  highlightScore(message);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						Tracker.onClick(v);
                        if(moduleKey!=null && !moduleKey.equals("")){
                            ModuleNavigator mn = ModuleNavigator.getInstance();
                            mn.openModule((BaseActivity)getActivity(),moduleKey,R.id.newmy_top_scorecontent);
                        }else if(moduleurl!=null && !moduleurl.equals("")){
							Intent intent = new Intent(getActivity(),MoudleWebActivity.class);
							String moudleurl = moduleurl;
							String title = " ";
							String moudleKey = "";
							intent.putExtra("url", moudleurl);
							intent.putExtra("title", title);
							intent.putExtra("key", moudleKey);
							startActivity(intent);
						}
                    }
                });
                scoretxt.setText(s);
                topScoreContent.addView(convertView);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Static because it uses fixed colors: text before the first "##" is white, text between the
     * first two "##" markers is yellow and the rest white, with all markers removed. Example:
     * "Score ##88## pts" splits into "Score ", "88" and " pts" and shows "Score 88 pts" with
     * yellow from 6 to 8.
     */
    private static SpannableString highlightScore(String message) {
        if(message==null){
            return null;
        }
        // A message without "##" is returned uncolored.
        if(message.contains("##")) {
            String sss[] = message.split("##");
            SpannableString s = new SpannableString(message.replaceAll("##", ""));
            try {
                int i = 0;
                // A message with only one "##", such as "a##", splits into one piece because Java
                // drops trailing empty strings, so the second span throws and the caught result
                // keeps only the first span.
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), i, sss[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#faf47d")), sss[0].length(), sss[0].length() + sss[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), sss[0].length() + sss[1].length(), s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }else{
            return new SpannableString(message);
        }
    }
    /**
     * Registers only the header controls; it runs from onCreateView and again whenever the page
     * becomes visible in state "2".
     */
    private void bindClickListeners() {
        photoView.setOnClickListener(this);
        setButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        greenScore.setOnClickListener(this);
        greenScoreAllLayout.setOnClickListener(this);
    }
    /**
     * Starts a fresh refresh cycle: 2986 goes out only for a logged-in user, while 2988 always
     * carries the stored template version so handleTemplateData can skip an unchanged template.
     */
    private void requestPersonData() {
    	if(httpRequester==null) {
            return;
        }
        // A new map rather than a cleared one, so results recorded for an earlier cycle cannot
        // satisfy allRequestsDone for this one.
        requestResults=new HashMap<Integer,Boolean>();
        if("0".equals(IpApplication.getInstance().getRealNameState())) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            httpRequester.sendRequest(2986, paramMap, true);
        }
		Map<String, String> paramMap = new HashMap<String, String>();
		String templateVer = PreferenceStore.getInstance(getActivity()).getString("personversion");
		paramMap.put("templateVer", templateVer);
		httpRequester.sendRequest(2988, paramMap, false);
        
    }
    /**
     * Prefers the template saved by handleTemplateData and falls back to the bundled asset when
     * none is stored; if reading fails the caught exception leaves whatever was read, which
     * renderTemplate then fails to parse.
     */
    public final String  loadTemplateJson(){
		String json="";
		try {
			json= PreferenceStore.getInstance(getActivity()).getString("persontemplate");
			if(json==null || json.equals("")){
				InputStream is = getActivity().getAssets().open("defaultperson.persontemplate");
				json =  LinearTemplateParser.readStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Builds the page from moduleList, an array of groups, each an array of items: every group
	 * becomes a MYGROUP module added to contentLayout and every item a MYITEM inside that group.
	 * Example: [[a,b],[c]] gives one group holding a and b, then a second holding c. Any failure
	 * clears the stored version and template, so the next load uses the asset and the next 2988
	 * reply re-renders.
	 */
	public final void renderTemplate(String json){

		try {
			// The shared builder's fields serve as working state for this walk and are overwritten
			// on each call, so two renders must not overlap.
			LinearTemplateParser builder = this.templateBuilder;
			FragmentActivity activity = getActivity();
			LinearLayout content = this.contentLayout;
			builder.context = activity;
			builder.currentContainer = content;
			builder.currentContainer.removeAllViews();
			builder.moduleFactory = new ModuleFactory();
			builder.page = new LinearTemplateHelper();
			builder.page.bindActivity((BaseActivity) activity);
			// The template's login flag follows the real-name state at render time; only "0"
			// counts as logged in.
			if("0".equals(IpApplication.getInstance().getRealNameState())){
				builder.page.loggedIn = true;
			}else{
				builder.page.loggedIn = false;
			}
			builder.page.prefix = "body.personInfo.";
			// A template without moduleList yields null here and throws at the loop, which
			// triggers the cache reset in the catch.
			JSONArray moduleList = new JSONObject(json).optJSONArray("moduleList");
			// A root module whose text layout is contentLayout, so climbing back from a group
			// returns the container to the page body.
			builder.currentModule = new LinearItem2();
			builder.currentModule.setTextLayout(builder.currentContainer);
			for(int i=0;i<moduleList.length();i++){
				JSONArray group = moduleList.optJSONArray(i);
				LinearItem groupItem = new LinearItem();
				groupItem.setModule("MYGROUP");
				LinearItem2 groupView = ModuleFactory.createModule(groupItem, builder.page);
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, with weight 1.
				builder.currentContainer.addView(groupView.getRootView(), new LinearLayout.LayoutParams(-1, -2, 1.0F));
				// Items of this group are added into the group's own content layout, and the group
				// becomes the current parent.
				builder.currentContainer = groupView.getContentLayout();
				builder.currentModule.addChild(groupView);
				builder.currentModule = groupView;
				for(int j=0;j<group.length();j++){
					JSONObject module = group.getJSONObject(j);
					String moudleKey = module.optString("moudleKey");
					String value = module.optString("value");
					String appType = module.optString("appType");
					String secTitle = module.optString("secTitle");
					String imageUrl = module.optString("imageUrl");
					String greenWalker = module.optString("greenWalker");
					LinearItem item = new LinearItem();
					item.setModule("MYITEM");
					item.setModuleKey(moudleKey);
					item.value = value;
					item.setAppType(appType);
					item.setImageUrl(imageUrl);
					item.setSecTitle(secTitle);
					item.setGreenWalker(greenWalker);
					// Each item gets the group's container as its text layout before being added
					// there and linked as a child of the group.
					LinearItem2 itemView = ModuleFactory.createModule(item, builder.page);
					itemView.setTextLayout(builder.currentContainer);
					builder.currentContainer.addView(itemView.getRootView(), new LinearLayout.LayoutParams(-1, -2, 1.0F));
					builder.currentModule.addChild(itemView);
				}
				// Steps back up one level after the group's items so the next group is added
				// beside this one, not inside it.
				if(builder.currentModule!=null){
					builder.currentModule = (LinearItem2) builder.currentModule.getParent();
					builder.currentContainer = builder.currentModule.getTextLayout();
				}
			}
			// IpApplication is given the same template so other code can update its unread counts.
			this.myTemplate = builder.page;
			IpApplication.getInstance().setMyTemplate(myTemplate);
			// Only a logged-in user's template receives the last 2986 data kept in templateJson.
			if("0".equals(IpApplication.getInstance().getRealNameState())){
				myTemplate.setData(templateJson);
			}
			myTemplate.updateUnreadCounts();
			// Clearing the previous payload makes the next 2986 reply fail the sameness check and
			// rebuild the header against the new template.
			prevTemplateJson=null;
		} catch (Exception e) {
			// Clearing both keys means the stored version no longer matches any reply, so
			// handleTemplateData accepts the next template it receives.
			e.printStackTrace();
			PreferenceStore.getInstance(getActivity()).putString("personversion", "");
			PreferenceStore.getInstance(getActivity()).putString("persontemplate", "");
		}
	}


 /**
  * Reused by every renderTemplate call; that method replaces its context, container, factory and
  * page each time.
  */
 private LinearTemplateParser templateBuilder=new LinearTemplateParser();
   /**
    * Accepts a 2988 reply only when templateData is non-blank and its version differs from the
    * stored one, or no version is stored. Example: stored "5" and reply "5" is skipped; reply "6"
    * is stored and rendered.
    */
   private void handleTemplateData(Object object){
		   JSONObject json = (JSONObject)object;
		   if (!json.has("templateData") || json.optString("templateData").trim().equals("")){
			   return;
		   }
		   String templateJson=json.optString("templateData");
		   String version=json.optString("version");
		   String personVersion = PreferenceStore.getInstance(getActivity()).getString("personversion");
		   if(!personVersion.equals("") && personVersion.equals(version)){
			   return;
		   }
		   // Version and template are saved before rendering, so if rendering throws,
		   // renderTemplate's reset erases exactly this pair.
		   PreferenceStore.getInstance(getActivity()).putString("personversion", version);
		   PreferenceStore.getInstance(getActivity()).putString("persontemplate", templateJson);
		   renderTemplate(templateJson);
   }

    /**
     * Copies every key and value of the unread object into IpApplication's counts, then asks it to
     * refresh modules once after the loop.
     */
    private static void updateUnreadCounts(JSONObject unreads) {
        Iterator iterator = unreads.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            String value = unreads.optString(key);
            IpApplication.getInstance().setUnreadCount(key, value);
        }
        IpApplication.getInstance().updateModule();
    }
    /**
     * The score is placed into the newmy_greenscoretxt format string; String.valueOf turns a null
     * score into the text "null".
     */
    private void setGreenScore(String greenScoreString) {
        greenScore.setText(getResources().getString(R.string.newmy_greenscoretxt,String.valueOf(greenScoreString)));
    }
    /**
     * The level image set last requested; listeners read fileName through the outer instance, so a
     * late reply uses the newest set's letter order.
     */
    String aliasName = "", fileName = "";
    private String imageUrl="";
    /**
     * Holds downloaded level bitmaps keyed by request URL; it is cleared whenever a new image set
     * is requested.
     */
    Map<String,Bitmap> bitmapCache = new HashMap<String,Bitmap>();
    /**
     * Handles request types in the five-argument path: any popup is dismissed, the result is
     * recorded for refresh tracking, then the matching branch updates views. Failures reset only
     * the rows of types 2969, 2975, 2967 and 2966.
     */
    @Override
    public void onPostHandle(int requestType, Object result, boolean status, int errorState,String errorMessage) {
        super.onPostHandle(requestType, result, status, errorState);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        // Each success case returns right after its update, so only unknown types reach the
        // default branch.
        if (status) {
            updateRefreshState(requestType,true);
            switch (requestType) {
                // Reply type 2983 carries a NewPersonInfo; the template always receives the data,
                // and the row updates are skipped when ListUtils.isSame reports it equal to the
                // stored personInfo.
                case 2983: {
                    if (result != null) {
                        NewPersonInfo entity = (NewPersonInfo) result;
                        myTemplate.setData(result);
                        if (ListUtils.isSame(personInfo, entity)) {
                            return;
                        }
                        personInfo = entity;
                        // 芝麻信用
                        String zmxyStatus = personInfo.getPerson()
                                .getZmxyData().getStatusCode();
                        String zm = personInfo.getPerson().getZmxyData()
                                .getStatusMessage();
                        if ("0".equals(zmxyStatus)) {// 未开通
                            sesameMessage = zm;
                            sesameLayout.setEnabled(true);
                            sesameArrow.setVisibility(View.VISIBLE);
                            sesameInfoLayout.setVisibility(View.GONE);
                            sesameAdd.setVisibility(View.VISIBLE);
                        } else if ("1".equals(zmxyStatus)) {// 已开通
                            sesameInfo.setText(zm);
                            sesameLayout.setEnabled(false);
                            sesameArrow.setVisibility(View.INVISIBLE);
                            sesameInfoLayout.setVisibility(View.VISIBLE);
                            sesameAdd.setVisibility(View.GONE);
                        } else {// 无状态
                            sesameLayout.setEnabled(false);
                            sesameArrow.setVisibility(View.VISIBLE);
                            sesameInfoLayout.setVisibility(View.GONE);
                            sesameAdd.setVisibility(View.GONE);
                        }
                        // 贷款信息
                        String credit = personInfo.getPerson()
                                .getCreditData().getCredit();
                        // The loan row shows the credit text and hides the assess label;
                        // updateLoanVisibility then decides whether the row is clickable.
                        loanAssess.setVisibility(View.GONE);
                        loanInfoLayout.setVisibility(View.VISIBLE);
                        loanArrow.setVisibility(View.INVISIBLE);
                        loanInfo.setText(formatHashText(credit));
                        updateLoanVisibility();
                        levelLayout.setVisibility(View.VISIBLE);
                        registInfo.setVisibility(View.GONE);
                        signLayout.setVisibility(View.VISIBLE);

                        // 图片等级信息
                        if (personInfo.getgRankInfo() == null) {
                            levelLayout.setVisibility(View.GONE);
                            signInfo.setText("可领0次");
                        } else {
                            String imageUrl = personInfo.getgRankInfo().getImageUrl();
                            String fileName = personInfo.getgRankInfo().getFileName();
                            String aliasName = personInfo.getgRankInfo().getAliasName();
                            String gRankCount = personInfo.getgRankCount();
                            signInfo.setText("可领"+gRankCount+"次");
                            if(imageUrl!=null&&!"".equals(imageUrl)){
                                // Each of the four URLs is the download base, then imageUrl, a
                                // letter A, B, C or W, aliasName and ".png". Example with imageUrl
                                // "p" and aliasName "q": the A image is fileDownloadPath +
                                // "pAq.png".
                                final String urlA = AppConstants.fileDownloadPath+imageUrl+"A"+aliasName+".png";
                                final String urlB =AppConstants.fileDownloadPath+imageUrl+"B"+aliasName+".png";
                                final String urlC =AppConstants.fileDownloadPath+imageUrl+"C"+aliasName+".png";
                                final String urlW =AppConstants.fileDownloadPath+imageUrl+"W"+aliasName+".png";
                                this.imageUrl = imageUrl;
                                this.aliasName = aliasName;
                                this.fileName = fileName;
                                bitmapCache.clear();
                                // Each reply stores its bitmap by request URL; only when all four
                                // letters are cached is levelLayout rebuilt, with one ImageView
                                // per character of fileName. Example: fileName "AAB" shows two A
                                // images and then one B. Other characters add an empty ImageView;
                                // until all four arrive the layout stays hidden.
                                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                                        if(arg0.getBitmap()!=null){
                                            bitmapCache.put(arg0.getRequestUrl(), arg0.getBitmap());
                                            if(bitmapCache.get(urlA)!=null&&bitmapCache.get(urlB)!=null
                                                    &&bitmapCache.get(urlC)!=null&&bitmapCache.get(urlW)!=null){
                                                levelLayout.removeAllViews();
                                                char [] chars = NewMyFragment.this.fileName.toCharArray();
                                                for (char c : chars) {
                                                    levelImage = new ImageView(baseActivity);
                                                    if (c=='A')
                                                    {
                                                        levelImage.setImageBitmap(bitmapCache.get(urlA));
                                                    }
                                                    else if (c=='B')
                                                    {
                                                        levelImage.setImageBitmap(bitmapCache.get(urlB));
                                                    }
                                                    else if (c=='C')
                                                    {
                                                        levelImage.setImageBitmap(bitmapCache.get(urlC));
                                                    }else if(c=='W')
                                                    {
                                                        levelImage.setImageBitmap(bitmapCache.get(urlW));
                                                    }
                                                    // TableLayout.LayoutParams is passed to a
                                                    // LinearLayout; it extends
                                                    // LinearLayout.LayoutParams, so both dimensions wrap
                                                    // their content.
                                                    levelLayout.addView(levelImage, new TableLayout.LayoutParams(
                                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                                }
                                                levelLayout.setVisibility(View.VISIBLE);
                                            }else{
                                                levelLayout.setVisibility(View.GONE);
                                            }
                                        }else{
                                            levelLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                        levelLayout.setVisibility(View.GONE);
                                        NewMyFragment.this.aliasName = "";
                                    }
                                };
                                ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
                                imageLoader.get(urlA, listener);
                                imageLoader.get(urlB, listener);
                                imageLoader.get(urlC, listener);
                                imageLoader.get(urlW, listener);
                            }else{
                                levelLayout.setVisibility(View.GONE);
                            }
                        }
                        // The social, fund, licence, break, mobile and later rows all take server
                        // strings with "##" markers through formatHashText, so the middle segment
                        // is orange.
                        socialInfo.setText(formatHashText(personInfo.getPerson()
                                .getSocialData()));
                        socialInfoLayout.setVisibility(View.VISIBLE);
                        fundInfoLayout.setVisibility(View.VISIBLE);
                        fundInfo.setText(formatHashText(personInfo
                                .getPerson().getFundData().getFundBalance()));
                        // The local head photo path is per login user id; onCreateView reads it on
                        // the next view creation.
                        photoPath = AppFileUtils.registerImageDir + "/"
                                + IpApplication.getInstance().getLoginUserId()
                                + "/user.jpg";
                        nameText.setVisibility(View.VISIBLE);
                        unloginLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        registInfo.setVisibility(View.GONE);
                        nameText.setText(IpApplication.getInstance()
                                .getUserName());
                        // 驾驶证
                        licenceInfoLayout.setVisibility(View.VISIBLE);
                        licenceInfo.setText(formatHashText(personInfo
                                .getPerson().getDlicenseData()));
                        // 违章信息
                        breakInfo.setText(formatHashText(personInfo
                                .getPerson().getPeccancyData()));
                        breakAdd.setVisibility(View.GONE);
                        breakInfoLayout.setVisibility(View.VISIBLE);
                        breakInfo.setVisibility(View.VISIBLE);
                        pictureId = personInfo.getPerson().getPictureId();

                        // Avatars from this reply load through loadpic.jsp, are rounded, and fall
                        // back to the default head on error or an empty bitmap.
                        if (pictureId != null && !"".equals(pictureId)) {
                            ImageLoader mImageLoader = IpApplication
                                    .getInstance().getDefaultImageLoader();
                            mImageLoader.get(
                                    AppConstants.fileDownloadPath
                                            + "loadpic.jsp?path="
                                            + pictureId, new ImageLoader.ImageListener() {

                                        @Override
                                        public void onErrorResponse(
                                                VolleyError arg0) {
                                            showDefaultHead();
                                        }

                                        @Override
                                        public void onResponse(
                                                ImageLoader.ImageContainer arg0,
                                                boolean arg1) {
                                            if (arg0.getBitmap() != null) {
                                                photoView.setImageBitmap(BitmapUtil2.roundBitmap(arg0.getBitmap()));
                                            } else {
                                                showDefaultHead();
                                            }
                                        }
                                    });
                        }
                        setGreenScore(personInfo.getPerson().getTotalScore());

                        mobileInfo.setText(formatHashText(personInfo
                                .getPerson().getPhoneBill()));
                        mobileInfoLayout.setVisibility(View.VISIBLE);
                        govServiceInfo.setText(formatHashText(personInfo
                                .getPerson().getGovService()));
                        govServiceInfoLayout.setVisibility(View.VISIBLE);
                        libraryCardInfo.setText(formatHashText(personInfo
                                .getPerson().getLibCard()));
                        libraryCardInfoLayout.setVisibility(View.VISIBLE);
                        taxInfo.setText(formatHashText(personInfo
                                .getPerson().getTax()));
                        taxInfo.setVisibility(View.VISIBLE);
                        // 网盘
                        networkDiskInfo.setText(formatHashText(personInfo.getPerson().getCloud()));
                        networkDiskInfoLayout.setVisibility(View.VISIBLE);
                        // 广告
                        addContent1.setText(formatHashText(personInfo.getPerson().getBy1()));
                        addContent1.setVisibility(View.VISIBLE);
                        addContent2.setText(formatHashText(personInfo.getPerson().getBy2()));
                        addContent2.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Type 2986 stores the reply as templateJson and strips three sections before the
                // template sees it: msgNumber goes to the unread counts, citycardInfo and
                // payConfig to preferences. Each stripping step has its own try, so a missing
                // section does not stop the others.
                case 2986: {
                    if (result != null) {
                        JSONObject json=(JSONObject)result;
						templateJson =json;
						// An absent msgNumber gives null here, which reaches updateUnreadCounts
						// unchecked.
						JSONObject msgnumber = templateJson.optJSONObject("msgNumber");
						updateUnreadCounts(msgnumber);
						templateJson.remove("msgNumber");
						// 保存地市一卡通数据
						try {
							JSONObject personinfo = templateJson.optJSONObject("person");
							JSONObject citycardconfig = personinfo.optJSONObject("citycardInfo");
							// A missing citycardInfo throws on toString, so the preference keeps
							// its old value and the section is not removed.
							PreferenceStore.getInstance(getActivity()).putString("cityzencardnew", citycardconfig.toString());
							templateJson.optJSONObject("person").remove("citycardInfo");
						}catch (Exception e){
							e.printStackTrace();
						}
						try {
							// The four payConfig flags are stored as strings; absent fields are
							// stored as empty strings by optString.
							JSONObject payConfig = templateJson.optJSONObject("payConfig");
							String payRecord = payConfig.optString("payRecord");
							String payInstruction = payConfig.optString("instruction");
							String haveGrid_CityCard = payConfig.optString("citycardFlag");
							String haveGrid_Barcode = payConfig.optString("barcodeFlag");
							PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
							preferenceStore.putString("barcode_payrecord", payRecord);
							preferenceStore.putString("barcode_instruction", payInstruction);
							preferenceStore.putString("havegrid_citycard", haveGrid_CityCard);
							preferenceStore.putString("havegrid_barcode", haveGrid_Barcode);
							templateJson.remove("payConfig");
						}catch (Exception e){
							e.printStackTrace();
						}
						 // The template only exists after the delayed first render; a reply that
						 // arrives earlier is kept in templateJson and applied by renderTemplate
						 // instead.
						 if(myTemplate!=null){
                            myTemplate.setData(templateJson);
                            myTemplate.updateUnreadCounts();
                         }
						// url is removed from the rank info in place, which changes the same
						// object already given to the template and the one compared below.
						JSONObject gRankInfo = json.optJSONObject("gRankInfo");
						if(gRankInfo!=null){
							gRankInfo.remove("url");
						}
						// The header is rebuilt when no template exists yet or when the payload
						// differs from prevTemplateJson, which renderTemplate resets to null.
						if(myTemplate==null || !myTemplate.isSameJsonObject(json, prevTemplateJson)){
                            levelLayout.setVisibility(View.VISIBLE);
                            registInfo.setVisibility(View.GONE);
                            signLayout.setVisibility(View.VISIBLE);
                            JSONObject personObject = json.optJSONObject("person");
                            renderTopTags(personObject.optJSONArray("tags"));
                            renderTopScores(personObject.optJSONArray("xyScore"));
                            if (gRankInfo == null) {
                                levelLayout.setVisibility(View.GONE);
                                signInfo.setText("可领0次");
                            } else {
                                String imageUrl = gRankInfo.optString("imageUrl");
                                gRankInfo.optString("fileName");
                                gRankInfo.optString("aliasName");
                                // The claim count here is read from the top level of the reply,
                                // while renderLevelImages reads trafficCount from the rank info
                                // object.
                                String gRankCount = json.optString("gRankCount");
                                signInfo.setText("可领"+gRankCount+"次");
                                if(imageUrl==null||"".equals(imageUrl)){
                                    levelLayout.setVisibility(View.GONE);
                                }
                            }
                            // The same per-user head path as in the 2983 branch, recomputed so the
                            // file step below targets the current login.
                            photoPath=AppFileUtils.registerImageDir+"/"+IpApplication.getInstance().getLoginUserId()+"/user.jpg";
                            nameText.setVisibility(View.VISIBLE);
                            unloginLayout.setVisibility(View.GONE);
                            loginLayout.setVisibility(View.VISIBLE);
                            registInfo.setVisibility(View.GONE);
                            nameText.setText(IpApplication.getInstance().getUserName());
                            pictureId=json.optJSONObject("person").optString("pictureId");
                            if(pictureId!=null&&!"".equals(pictureId)){
                                ImageLoader mImageLoader = IpApplication.getInstance().getDefaultImageLoader();
                                mImageLoader.get(AppConstants.fileDownloadPath+"loadpic.jsp?path="+pictureId, new ImageLoader.ImageListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                        showDefaultHead();
                                    }

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                                        if (arg0.getBitmap() != null) {
                                            photoView.setImageBitmap(BitmapUtil2.roundBitmap(arg0.getBitmap()));
                                        } else {
                                            showDefaultHead();
                                        }
                                    }
                                });
                            }else if(photoPath!=null&&!photoPath.equals("")){
                                File file = new File(photoPath);
                                if(file.exists()){
                                    file.delete();
                                }
                            }
                            setGreenScore(json.optJSONObject("person").optString("totalScore"));
						}
                    }
					return;
				}
                // Template replies are handled entirely by handleTemplateData, which also decides
                // whether to re-render.
                case 2988:
                    handleTemplateData(result);
                    return;
                // Standalone sesame status reply with the same three states as in 2983; any code
                // other than "0" or "1" also shows a failure toast.
                case 2966: {
                    JSONObject jsonObject = (JSONObject) result;
                    String statusCode = jsonObject.optString("statusCode");
                    String statusMessage = jsonObject.optString("statusMessage");
                    if ("0".equals(statusCode)) {//未开通
                        sesameMessage = statusMessage;
                        sesameLayout.setEnabled(true);
                        sesameArrow.setVisibility(View.VISIBLE);
                        sesameInfoLayout.setVisibility(View.GONE);
                        sesameAdd.setVisibility(View.VISIBLE);
                    } else if ("1".equals(statusCode)) {//已开通
                        sesameInfo.setText(statusMessage);
                        sesameLayout.setEnabled(false);
                        sesameArrow.setVisibility(View.INVISIBLE);
                        sesameInfoLayout.setVisibility(View.VISIBLE);
                        sesameAdd.setVisibility(View.GONE);
                    } else {//无状态
                        sesameLayout.setEnabled(false);
                        sesameArrow.setVisibility(View.VISIBLE);
                        sesameInfoLayout.setVisibility(View.GONE);
                        sesameAdd.setVisibility(View.GONE);
                        Toast.makeText(baseActivity, "芝麻信息服务请求不成功", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // Standalone credit reply: the same loan row update as in 2983, followed by the
                // same clickability check.
                case 2967: {
                	JSONObject obj = (JSONObject) result;
                	String credit = obj.optString("credit");
                	loanAssess.setVisibility(View.GONE);
                	loanInfoLayout.setVisibility(View.VISIBLE);
                	loanArrow.setVisibility(View.INVISIBLE);
                    loanInfo.setText(formatHashText(credit));
                    updateLoanVisibility();
                    return;
                }
                case 2975:
                    renderLevelImages((JSONObject) result);
                    return;
                 // Type 2969 fills the management row; the row shows maxRate unless customerStatus
                 // is "1" and todayProfit is non-empty. Example: status "1" with empty todayProfit
                 // still shows maxRate and hides the date.
                 case 2969: {
             		JSONObject obj = (JSONObject) result;
             		String todayProfit = obj.optString("todayProfit");
             		customerStatus = obj.optString("customerStatus");
             		managementInfoLayout.setVisibility(View.VISIBLE);
             		// The profit branch shows totalProfit, and the maturity date line only when
             		// billsMaturityDate is non-empty.
             		if(!"1".equals(customerStatus) || "".equals(todayProfit)){
             			managementInfoDate.setVisibility(View.GONE);
             			managementInfo.setText(formatHashText(obj.optString("maxRate")));
             		}else{
                         managementInfo.setText(formatHashText(obj.optString("totalProfit")));
             		    String billsMaturityDate =  obj.optString("billsMaturityDate");
             		    if(billsMaturityDate!=null && !"".equals(billsMaturityDate)){
             		    	managementInfoDate.setVisibility(View.VISIBLE);
                            managementInfoDate.setText(formatHashText(billsMaturityDate));
             		    }else{
             		    	managementInfoDate.setVisibility(View.GONE);
             		    }
             		}
                     return;
                }
                default:
                    break;
            }

        }else{
            // On failure each affected row falls back: management hides, level images render as
            // none, loan text empties, and the sesame row keeps clickability only if its add hint
            // is showing.
            updateRefreshState(requestType,false);
           switch (requestType){
			case 2969: {
				managementInfoDate.setVisibility(View.GONE);
				managementInfoLayout.setVisibility(View.GONE);
			}break;
			case 2975: {
				renderLevelImages(null);
			}break;
			case 2967: {
		        loanAssess.setVisibility(View.GONE);
		        loanInfoLayout.setVisibility(View.VISIBLE);
				loanInfo.setText("");
                updateLoanVisibility();
			}break;
			case 2966: {
				 // The add hint is visible only in the not-opened state, so the row stays
				 // clickable for opening and is disabled otherwise.
				 if(sesameAdd.getVisibility()==View.VISIBLE){
	 				 sesameLayout.setEnabled(true);
	 			 }else{
	 				 sesameLayout.setEnabled(false);
	 			 }
	    		
	 			 if(errorMessage!=null && !"".equals(errorMessage)){
	 				Toast.makeText(baseActivity, errorMessage, Toast.LENGTH_LONG).show();
                 }
			}break;
			default:
				break;
		}
        }
    }
    
    /**
     * The loan row is clickable with an arrow only when module jia_xydk exists and has a non-empty
     * URL; otherwise it is disabled and the spacer takes the arrow's place.
     */
    private void updateLoanVisibility() {
    	CityModuleEntity module = IpApplication.getInstance().getModule("jia_xydk");
    	if(module==null){
    		loanLayout.setEnabled(false);
        	loanArrow.setVisibility(View.INVISIBLE);
        	loanSpace.setVisibility(View.VISIBLE);
    	}else{
    		String moudleurl = module.getMOUDLEURL();
    		if(moudleurl==null||"".equals(moudleurl)){
    			loanLayout.setEnabled(false);
            	loanArrow.setVisibility(View.INVISIBLE);
            	loanSpace.setVisibility(View.VISIBLE);
    		}else{
    			loanLayout.setEnabled(true);
            	loanArrow.setVisibility(View.VISIBLE);
            	loanSpace.setVisibility(View.GONE);
    		}
    	}
  
	}
	/**
	 * Handles the older reply types in the four-argument path; failures only report to
	 * updateRefreshState and leave the rows as they were.
	 */
	@Override
    public void onPostHandle(int requestType, Object result, boolean status, int errorState) {
        super.onPostHandle(requestType, result, status, errorState);
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (status) {
            updateRefreshState(requestType,true);
            switch (requestType) {
                // Type 2904 shows the social tip only when the module's NEEDTIP is "1", then
                // stores isBind and accountId from the reply.
                case 2904: {
                    CityModuleEntity moduleEntityS = IpApplication.moduleMap.get("wosbcx");
                    String isAdd=moduleEntityS!=null?moduleEntityS.getNEEDTIP():"";
                    if("1".equals(isAdd)){
                        socialInfoLayout.setVisibility(View.VISIBLE);
                    }else{
                        socialInfoLayout.setVisibility(View.GONE);
                    }
                    JSONObject object=(JSONObject)result;
                    socialBind = object.optString("isBind");
                    accountId = object.optString("accountId");
                    // Only bind states "0" and "1" enable the row; other values leave its enabled
                    // state unchanged.
                    if("0".equals(socialBind)||"1".equals(socialBind)){
                        socialLayout.setEnabled(true);
                    }
                    if("0".equals(socialBind)){
                        String badInfo= object.optString("info");
                        String today= object.optString("date");
                        String[] badinfo=badInfo.split("####");
                        // The first "####" in info becomes the date text, colored orange from the
                        // end of the first piece for the length of the date. Example: info
                        // "A####B" with date "d" shows "AdB" with orange from 1 to 2.
                        SpannableString s = new SpannableString(badInfo.replaceAll("####", today));
                        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_orange)), badinfo[0].length(), badinfo[0].length()+today.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        socialInfo.setText(s);
                    }
                    break;
                }
                // Type 2959 tips go to the government service or library card row by key; any
                // other key is ignored.
                case 2959: {
                    JSONObject json=(JSONObject)result;
                    String key = json.optString("key");
                    String tip = json.optString("tip");
                    if("jiazwfw".equals(key)){
                        govServiceInfo.setText(PortalInfoUtils.buildOrangeSpan(getActivity(),tip));
                        govServiceInfoLayout.setVisibility(View.VISIBLE);
                    }else if("jiajsz".equals(key)){
                        libraryCardInfo.setText(PortalInfoUtils.buildOrangeSpan(getActivity(),tip));
                        libraryCardInfoLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // A null result shows "--" as the score instead of a number.
                case 4114: {
                    QueryScore score =null;
                    if(result!=null){
                      score=(QueryScore)result;
                    }
                    setGreenScore(score!=null?score.getTotalScore():"--");
                    break;
                }
                // Type 2915 updates the header only when the entity differs from the cached one
                // and its user name matches the cached nickname, or the nickname is empty;
                // concatenating with "" turns a null nickname into "null".
                case 2915:{
                    if (result != null) {
                        MeNewEntity mn=(MeNewEntity)result;
                        if(!MeInfoComparator.isSameMeInfo(meNewEntity,mn)){
                            meNewEntity=mn;
                            if ( meNewEntity==null||("" +IpApplication.MY_NICKNAME).equals(meNewEntity.getMeInfo().getUserName()) ||("" +IpApplication.MY_NICKNAME).equals("")){
                                photoPath=AppFileUtils.registerImageDir+"/"+IpApplication.getInstance().getLoginUserId()+"/user.jpg";
                                nameText.setVisibility(View.VISIBLE);
                                unloginLayout.setVisibility(View.GONE);
                                loginLayout.setVisibility(View.VISIBLE);
                                registInfo.setVisibility(View.GONE);
                                if(meNewEntity.getMeInfo() != null){
                                    IpApplication.MY_NICKNAME =  meNewEntity.getMeInfo().getUserName();
                                    IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
                                    nameText.setText(meNewEntity.getMeInfo().getUserName());
                                }
                                // An empty integration value hides the licence detail; otherwise
                                // the words with a "####" slot receive the value through
                                // formatProgressText.
                                if(meNewEntity.getDlicense().getIntegration().equals("")){
                                    licenceInfoLayout.setVisibility(View.GONE);
                                }else{
                                    licenceInfoLayout.setVisibility(View.VISIBLE);
                                    String dLicenseString = meNewEntity.getDlicense().getIntegration();
                                    String dLicenseTextString = meNewEntity.getDlicense().getIntegrationWords();
                                    licenceInfo.setText(formatProgressText(dLicenseTextString,dLicenseString));
                                }
                                // With an empty violation count the words are set but the text
                                // itself is hidden, and the info layout is still shown.
                                if(meNewEntity.getCount().getCount().equals("")){

                                    String peccancyWordS = meNewEntity.getCount().getPeccancyWords();
                                    if(peccancyWordS !=null && !"".equals(peccancyWordS)){
                                        breakInfo.setText(peccancyWordS);
                                    }
                                    breakInfo.setVisibility(View.GONE);
                                    breakInfoLayout.setVisibility(View.VISIBLE);
                                }else{
                                    breakAdd.setVisibility(View.GONE);
                                    breakInfoLayout.setVisibility(View.VISIBLE);
                                    String integrationString = meNewEntity.getCount().getCount();
                                    String wordS = meNewEntity.getCount().getPeccancyWords();
                                    breakInfo.setText(formatProgressText(wordS,integrationString));
                                }

                                pictureId = meNewEntity.getMeInfo().getPictureId();
                                String cinfo = meNewEntity.getMeInfo().getCitizenCard();
                                // The last 12 characters of the citizen card string become the NFC
                                // card number; shorter or empty values store an empty string.
                                // Example: a 16-character value yields characters 4 to 15.
                                if(cinfo != null && !"".equals(cinfo) && cinfo.length()>=12){
                                    String citizenCardNumString = cinfo.substring(cinfo.length()-12);
                                    IpApplication.getInstance().setNFCCardNum(citizenCardNumString);
                                }else{
                                    IpApplication.getInstance().setNFCCardNum("");
                                }

                                IpApplication.getInstance().setIdNumber(meNewEntity.getMeInfo().getIdNumber());
                                if(pictureId!=null&&!"".equals(pictureId)){
                                    ImageLoader mImageLoader = IpApplication.getInstance().getDefaultImageLoader();
                                    // Avatars in this reply are fetched by appending pictureId
                                    // directly to the download path and are shown without
                                    // rounding.
                                    mImageLoader.get(AppConstants.fileDownloadPath+pictureId, new ImageLoader.ImageListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError arg0) {
                                            showDefaultHead();
                                        }

                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                                            if (arg0.getBitmap() != null) {
                                                photoView.setImageBitmap(arg0.getBitmap());
                                            } else {
                                                showDefaultHead();
                                            }
                                        }
                                    });
                                }
                                setGreenScore(meNewEntity.getTotalScore());

                            }
                        }
                    }
                    break;
                }
                // Type 2914 re-renders the network disk row only when the comparator reports a
                // change; a status other than "0" clears the text.
                case 2914:{
                    if (result != null) {
                        YunXiangEntity entity = (YunXiangEntity) result;
                        if (!NetworkDiskComparator.isSameNetworkDisk(yunXiangEntity, entity)) {
                            yunXiangEntity = entity;
                            if ("0".equals(yunXiangEntity.getNetworkDisk().getStatus())) {
                                renderNetworkDisk(yunXiangEntity.getNetworkDisk());
                            } else {
                                renderNetworkDisk(null);
                            }
                        }
                    }
                    break;
                    }
                // Type 2916 stores the fund balance in IpApplication and hides the detail when it
                // is empty. Otherwise the text is the label, the formatted amount and a unit,
                // colored as label, orange span, then last character.
                case 2916: {
					if (result != null) {
						FundBalanceEntity fundEntity = (FundBalanceEntity) result;
						if (!FundBalanceComparator.isSameFundBalance(fundEntity, fundBalanceEntity)) {
                            fundBalanceEntity =fundEntity;
                            IpApplication.getInstance().setFundBalance(fundBalanceEntity.getFundBalance());
							if(IpApplication.getInstance().getFundBalance().equals("")){
								fundInfoLayout.setVisibility(View.GONE);
							}else{
								fundInfoLayout.setVisibility(View.VISIBLE);
								String fundBalenceStr = AmountFormatter.getInstance().formatAmount(IpApplication.getInstance().getFundBalance());
			            		String ss = "余额 " + fundBalenceStr +" 元";
			        			// Example: a formatted amount of "12.5" gives a 9-character
			        			// string; spans cover 0 to 2, 2 to 8 (space, amount, space) and 8
			        			// to 9 for the unit.
			        			SpannableStringBuilder builder = new SpannableStringBuilder(ss);
			        			ForegroundColorSpan redSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.newmy_detailcolor));  
			        			builder.setSpan(redSpan0, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
			        			ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.newmy_orange));  
			        			builder.setSpan(redSpan, 2, ss.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
			        			ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.newmy_detailcolor));  
			        			builder.setSpan(redSpan1, ss.length()-1, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
			            		fundInfo.setText(builder);
							}
						}
					}
                    break;
                }
                // Type 2917 shows the mobile balance only when the unicom status is "0"; any other
                // status or a missing unicom object clears the text.
                case 2917: {
                    if (result != null) {
                        UnicomEntity unicomEntity = (UnicomEntity) result;
                        Unicom unicom = unicomEntity.getUnicom();
                        if (unicom != null) {
                            String status1 = unicom.getStatus();
                            String balenceString = unicom.getBalance();
                            if ("0".equals(status1)) {
                                String s = "余额 " + balenceString + " 元";
                                mobileInfo.setText(s);
                            } else {
                                mobileInfo.setText("");
                            }
                        }else {
                            mobileInfo.setText("");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
        	updateRefreshState(requestType,false);
        }
    }

    /**
     * Stores the gas fee as label, "##", fee, "##", unit, the marker format formatHashText colors;
     * logged-out users or an empty fee store an empty string instead.
     */
    private void updateGasBalance(){
    	String fee = IpApplication.getInstance().getTotalFee(getActivity(), "gas_accounts");
    	if ("0".equals(IpApplication.getInstance().getRealNameState())&&!"".equals(fee) ) {
    		PreferenceStore.getInstance(getActivity()).putString("gasdata", "欠费" + "##" + fee + "##" + "元");
    	} else {
    		PreferenceStore.getInstance(getActivity()).putString("gasdata", "");
    	}
    }
    /**
     * A logged-in, non-numeric, non-empty fee is stored alone between "##" markers; a numeric fee
     * gets the same label and unit as gas. Example: "abc" is stored as "##abc##", "12" as the
     * label, "##12##" and the unit.
     */
    private void updateWaterBalance(){
    	String fee = IpApplication.getInstance().getTotalFee(getActivity(), "water_accounts");
    	if ("0".equals(IpApplication.getInstance().getRealNameState()) && !PortalInfoUtils.isNumeric(fee) && !"".equals(fee)) {
    		PreferenceStore.getInstance(getActivity()).putString("waterdata", "" + "##" + fee + "##" + "");
    	} else if("0".equals(IpApplication.getInstance().getRealNameState()) && fee !=null && !"".equals(fee))  {
    		PreferenceStore.getInstance(getActivity()).putString("waterdata", "欠费" + "##" + fee + "##" + "元");
    	} else {
    		PreferenceStore.getInstance(getActivity()).putString("waterdata", "");
    	}
    }
    /**
     * Same rule as gas for the electricity fee, with a null fee also storing an empty string.
     */
    private void updateElecBalance(){
    	String fee = IpApplication.getInstance().getTotalFee(getActivity(), "elec_accounts");
    	if ("0".equals(IpApplication.getInstance().getRealNameState()) && fee !=null && !"".equals(fee)) {
    		PreferenceStore.getInstance(getActivity()).putString("elecdata", "欠费" + "##" + fee + "##" + "元");
    	} else {
    		PreferenceStore.getInstance(getActivity()).putString("elecdata", "");
    	}
    }
    
    /**
     * A null disk clears the text but leaves the info layout's visibility as it was; a disk
     * inserts its capacity into the "####" slot of its words.
     */
    private void renderNetworkDisk(NetworkDisk networkDisk) {
		if(networkDisk==null) {
			networkDiskInfo.setText("");
		}else{
			String capStr = networkDisk.getCloudCap();
			String cloudWordS = networkDisk.getCloudWords();
			SpannableString szd = formatProgressText(cloudWordS,capStr);
			networkDiskInfo.setText(szd);
			networkDiskInfoLayout.setVisibility(View.VISIBLE);
		}
	}
    /**
     * Called by a pager as this page is shown or hidden; it returns before the view exists. Steps
     * and ad rows refresh in both cases, logged-in visibility re-requests data and recomputes
     * utility balances, and state "2" disables pulling and redraws the unlogged header.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView the fields referenced below are still null, so nothing is touched.
        if (getView() == null) {
            return;
        }
     // 计步器显示步数
     		updateStepCount();
	    updateAdModules();
        // Template texts refresh first so cached values such as today's steps show before the new
        // replies arrive.
        if(isVisibleToUser &&"0".equals(IpApplication.getInstance().getRealNameState())){
            if(myTemplate!=null){
               myTemplate.refreshTexts();
            }
            refreshLayout.setEnabled(true);
        	signLayout.setVisibility(View.VISIBLE);
            greenScoreAllLayout.setVisibility(View.GONE);
        	requestPersonData();
        	updateWaterBalance();
        	updateElecBalance();
        	updateGasBalance();
        }
		else if(isVisibleToUser &&"2".equals(IpApplication.getInstance().getRealNameState())){
			refreshLayout.setEnabled(false);
		showUnloginState();bindClickListeners();}

        // Unread counts refresh when the template's modules are not ready yet or IpApplication
        // flags a change; the flag is cleared after use so the next call skips the work.
        if(myTemplate!=null&&(!myTemplate.moduleReady||IpApplication.getInstance().isUnreadCountChangedMy())){
        myTemplate.updateUnreadCounts();
		if(IpApplication.getInstance().isUnreadCountChangedMy()){
			IpApplication.getInstance().setUnreadCountChangedMy(false);
		}
        }
        
    }
    
	// 按 #### 分隔为三段着色，中间一段替换为结果值
	private SpannableString formatProgressText(String cloudWords, String resultString) {
		// Example: words "Used #### of disk" with result "2G" show "Used 2G of disk", with orange
		// from 5 to 7. A null argument returns null. Words without "####" make the orange span run
		// past the end, which throws and is caught with only the first span set.
		SpannableString ss = null;
		// 参数校验
		if(null==resultString || null==cloudWords){
			return ss;
		}

		String sss[] = cloudWords.split("####");
		ss = new SpannableString(cloudWords.replaceAll("####", resultString));
		try {
			int i = 0;
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_detailcolor)), i, sss[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_orange)), sss[0].length(), sss[0].length() + resultString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_detailcolor)), sss[0].length() + resultString.length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ss;
	}
	// 按 ## 分隔为三段着色
	private SpannableString formatHashText(String hashString) {
		// Example: "A##12##B" shows "A12B" with orange from 1 to 3. A string without "##" splits
		// into one piece, so reading the second piece throws and is caught, leaving only the first
		// span; null returns null.
		if(hashString==null){
			return null;
		}
		String sss[] = hashString.split("##");
		SpannableString ss = new SpannableString(hashString.replaceAll("##", ""));
		try {
			int i = 0;
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_detailcolor)), i, sss[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_orange)), sss[0].length(), sss[0].length() + sss[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.newmy_detailcolor)), sss[0].length() + sss[1].length(), ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ss;
	}

	/**
	 * Runs the protocol check and the analytics launch call, then any pending work saved in
	 * IpApplication: an ad module key, a file URI and a face check URI. Callers include
	 * onCreateView, onResume and module updates, so the same pending value can be acted on at any
	 * of these points.
	 */
	private void  handlePendingActions(){
		ProtocolUtils.showProtocol(false);
		BytedanceInterface.lauchPageClick();
		String moduleKey = IpApplication.getInstance().getAdModuleKey();
        // The ad module waits until moduleMap is filled, so an early call leaves the key for a
        // later one.
        if (moduleKey != null && !moduleKey.equals("") && IpApplication.moduleMap != null && !IpApplication.moduleMap.isEmpty()) {
    		// The key is cleared before opening, so the same module is not opened again by the
    		// next caller.
    		IpApplication.getInstance().setAdModuleKey("");
    		CityModuleEntity module  = IpApplication.getInstance().getModule(moduleKey);
    		if(module!=null){
    				// The tab is chosen by the module's CLASSID: the three named classes map to
    				// tabs "1", "4" and "3", and anything else to "2"; the tab is applied before
    				// the module opens.
    				if ("城市".equals(module.getCLASSID())) {
    					IpApplication.getInstance().setTabId("1");
    					NewMainActivity.getInstance().applyPendingTab();
    				} else if ("创客".equals(module.getCLASSID())) {
    					IpApplication.getInstance().setTabId("4");
    					NewMainActivity.getInstance().applyPendingTab();
    				} else if ("工作圈".equals(module.getCLASSID())) {
    					IpApplication.getInstance().setTabId("3");
    					NewMainActivity.getInstance().applyPendingTab();
    				} else {
    					IpApplication.getInstance().setTabId("2");
    					NewMainActivity.getInstance().applyPendingTab();
    				}
    			ModuleNavigator mn = ModuleNavigator.getInstance();
    			mn.openModule((BaseActivity)baseActivity,moduleKey,R.id.newmy_content);
    		}
        } 
        Uri fileUri = IpApplication.getInstance().getFileUri();
        // A pending file opens only for a logged-in user and is cleared afterwards; for other
        // states it stays pending.
        if(fileUri!=null && "0".equals(IpApplication.getInstance().getRealNameState())){
        	GzqInterface.openFile(getActivity(), fileUri.toString());
        	IpApplication.getInstance().setFileUri(null);
        }
        Uri fackCheckUri = IpApplication.getInstance().getFaceCheckFileUri();
        if(fackCheckUri!=null){
            try {
                Intent intent = new Intent(getActivity(), FaceCheckActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * Refreshes steps, utility balances and ad rows, re-requests data when visible, then applies
     * the header for the real-name state and runs pending actions. The two static flags are reset
     * here once per resume.
     */
    @Override
    public void onResume() {
        updateStepCount();
		updateWaterBalance();
		updateElecBalance();
		updateGasBalance();
		updateAdModules();
		if(PortalInfoUtils.isEnabled()){
		   if("0".equals(IpApplication.getInstance().getRealNameState())){
		   }
		   PortalInfoUtils.setEnabled(false);
		}

		if(verifyPending){
			if("0".equals(IpApplication.getInstance().getRealNameState())){
				
			}
			verifyPending=false;
		}
		// Only a visible page re-requests, so pages resumed behind a pager do not send requests.
		if(getUserVisibleHint()){
			requestPersonData();
		}
		if("0".equals(IpApplication.getInstance().getRealNameState())){

		}
        super.onResume();
		if(!"0".equals(IpApplication.getInstance().getRealNameState())){

			showUnloginState();
		}else{
			
			signLayout.setVisibility(View.VISIBLE);
            greenScoreAllLayout.setVisibility(View.GONE);
		}
		handlePendingActions();
		if(myTemplate!=null&&(!myTemplate.moduleReady||IpApplication.getInstance().isUnreadCountChangedMy())){
			myTemplate.updateUnreadCounts();
			if(IpApplication.getInstance().isUnreadCountChangedMy()){
				IpApplication.getInstance().setUnreadCountChangedMy(false);
			}
		}
    }

    /**
     * Guarded on nameText so calls before onCreateView do nothing; any exception inside is
     * swallowed, leaving views as far as they got.
     */
    private void showUnloginState(){
        if(nameText==null){
            return;
        }
        try {
		    nameText.setVisibility(View.GONE);

		    showDefaultHead();
            unloginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            registInfo.setVisibility(View.VISIBLE);
            // The score text shows "--" in place of a number for the unlogged header.
            greenScore.setText(getResources().getString(R.string.newmy_greenscoretxt,"--"));
            signLayout.setVisibility(View.GONE);
            greenScoreAllLayout.setVisibility(View.GONE);
        }catch (Exception e){
		}
    }

    /**
     * Draws the level image set from a 2975 reply, or its failure with null: with no data the
     * layout is hidden and the claim count reads 0. The download and letter-by-letter layout match
     * the 2983 branch; only the count source differs.
     */
    private void renderLevelImages(JSONObject gRankInfo){
		levelLayout.setVisibility(View.VISIBLE);
		registInfo.setVisibility(View.GONE);
		signLayout.setVisibility(View.VISIBLE);
		if (gRankInfo == null) {
			levelLayout.setVisibility(View.GONE);
			signInfo.setText("可领0次");
		} else {
			String imageUrl = gRankInfo.optString("imageUrl");
			final String fileName = gRankInfo.optString("fileName");
			final String aliasName = gRankInfo.optString("aliasName");
			// The claim count here comes from trafficCount in the rank info object.
			String gRankCount = gRankInfo.optString("trafficCount");
			signInfo.setText("可领"+gRankCount+"次");
			if(imageUrl!=null&&!"".equals(imageUrl)){
				final String urlA = AppConstants.fileDownloadPath+imageUrl+"A"+aliasName+".png";
				final String urlB =AppConstants.fileDownloadPath+imageUrl+"B"+aliasName+".png";
				final String urlC =AppConstants.fileDownloadPath+imageUrl+"C"+aliasName+".png";
				final String urlW =AppConstants.fileDownloadPath+imageUrl+"W"+aliasName+".png";
				this.imageUrl = imageUrl;
				this.aliasName = aliasName;
				this.fileName = fileName;
				bitmapCache.clear();
				ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
					
					@Override
					public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
						if(arg0.getBitmap()!=null){
							bitmapCache.put(arg0.getRequestUrl(), arg0.getBitmap());
							if(bitmapCache.get(urlA)!=null&&bitmapCache.get(urlB)!=null
									&&bitmapCache.get(urlC)!=null&&bitmapCache.get(urlW)!=null){
								levelLayout.removeAllViews();
								char [] chars = NewMyFragment.this.fileName.toCharArray();
						 		for (char c : chars) {
						            	levelImage = new ImageView(baseActivity);
					            if (c=='A')
					            {
					            	levelImage.setImageBitmap(bitmapCache.get(urlA));
					            }
					            else if (c=='B')
					            {
					            	levelImage.setImageBitmap(bitmapCache.get(urlB));
					            }
					            else if (c=='C')
					            {
					            	levelImage.setImageBitmap(bitmapCache.get(urlC));
					            }else if(c=='W')
					            {
					            	levelImage.setImageBitmap(bitmapCache.get(urlW));
					            }
					            levelLayout.addView(levelImage, new TableLayout.LayoutParams(
					                TableLayout.LayoutParams.WRAP_CONTENT,
					                TableLayout.LayoutParams.WRAP_CONTENT));
					        }
						 		levelLayout.setVisibility(View.VISIBLE);
							}else{
								levelLayout.setVisibility(View.GONE);
							}
						}else{
							levelLayout.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						levelLayout.setVisibility(View.GONE);
						NewMyFragment.this.aliasName = "";
					}
				};
				ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
				imageLoader.get(urlA, listener);
				imageLoader.get(urlB, listener);
				imageLoader.get(urlC, listener);
				imageLoader.get(urlW, listener);
			}else{
				levelLayout.setVisibility(View.GONE);
			}
		}
}

    /**
     * Per-user local head photo path; empty until a person reply sets it, and read by onCreateView
     * on later view creation.
     */
    String photoPath="";    
    /**
     * Every click is tracked, filtered for rapid repeats, and registers verifyHandler and
     * verifyPending. In state "2", analytics use the view's module tag; the register and login
     * buttons log the user out; guarded modules open a help page instead. After that, settings and
     * share run, then each row asks VerifyManager to verify with its module key and view id.
     */
    @Override
    public void onClick(View v) {
		Tracker.onClick(v);
	    // A fast repeat click stops here, before the verify handler or any page is touched.
	    if(ClickFilter.isFastClick()) return;
	    IpApplication.getInstance().setVerifyHandler(verifyHandler);
        verifyPending=true;
        // The photo opens the personal center and then continues, so in state "2" it still passes
        // the module checks below.
        if(v.getId() == R.id.img_photo){
            startActivity(new Intent(baseActivity, PersonalCenterActivity.class));
        }
		 if(IpApplication.getInstance().getRealNameState().equals("2")){
	            //埋点！
				String moduleKey="";
				Object objt = v.getTag();
				// The library card and government service rows use their module entities for
				// analytics in place of the view tag.
				if(v.getId()== R.id.newmy_librarycardlayout){
					objt = IpApplication.getInstance().getModule("jiajsz");
				} else if(v.getId()== R.id.newmy_govservicelayout){
					objt = IpApplication.getInstance().getModule("jiazwfw");
				}
				if (objt != null && objt instanceof CityModuleEntity) {
					CityModuleEntity cityModuleEntity = (CityModuleEntity) objt;
					moduleKey = cityModuleEntity.getKEY();
                    String moduleName = cityModuleEntity.getVALUE();
                    BytedanceInterface.appClick(moduleKey,"我的页面");
				}
				switch (v.getId()) {
				case R.id.newmy_healthlayout:
	                logUse("jiajk");
	                moduleKey = "jiajk";
	                break;
				case R.id.newmy_tax_layout:
					logUse("jy_grns");
					moduleKey = "jy_grns";
					break;
				case R.id.newmy_steplayout:
	                logUse("jia_jrbs");
	                moduleKey = "jia_jrbs";
	                break;
				case R.id.linearAdd1:
					logUse("jia_by1");
					moduleKey = "jia_by1";
					break;
				case R.id.linearAdd2:
					logUse("jia_by2");
					moduleKey = "jia_by2";
					break;
	            case R.id.newmy_fundlayout:
	                logUse("wogjj");
	                moduleKey = "wogjj";
	                break;
	            case R.id.newmy_sociallayout:
					logUse("wosbcx");
					moduleKey = "wosbcx";
					break;
				case R.id.newmy_eleclayout:
					logUse("jiadfcx");
					moduleKey = "jiadfcx";
					break;
				case R.id.newmy_waterlayout:
					logUse("jiasfcx");
					moduleKey = "jiasfcx";
					break;
				case R.id.newmy_walletlayout:
					logUse("wowallet");
					moduleKey = "wowallet";
					break;
				case R.id.newmy_gaslayout:
					logUse("jiarqfcx");
					moduleKey = "jiarqfcx";
					break;
				case R.id.newmy_managementlayout:
				    logUse("jia_jpt");
				    moduleKey = "jia_jpt";
				    break;
	            case R.id.newmy_breaklayout:
	                  logUse("woclwz");
	                  moduleKey = "woclwz";
	                break;
				case R.id.newmy_mobilelayout:
					logUse("wosjzd");
					moduleKey = "wosjzd";
					break;
				case R.id.newmy_licencelayout:
					logUse("wojzcx");
					moduleKey = "wojzcx";
					break;
	            case R.id.newmy_loanlayout:
	            	logUse("jia_xydk");
	            	moduleKey = "jia_xydk";
	            	break;
	            case R.id.newmy_sesamelayout:
	                logUse("jia_zmxy");
	                moduleKey = "jia_zmxy";
	            	break;
	            case R.id.newmy_networkdisklayout:
	                logUse("wosmyx");
	            	moduleKey = "wosmyx";
	            	break;
	            case R.id.newmy_schedulelayout:
	                logUse("wosmrl");
	            	moduleKey = "wosmrl";
	            	break;
                    //退登代码
                case R.id.newmy_regist:
                    logUse("regist");
                    RegisterPrefs.flagX =false;
                    // Before opening the login page, logout state is written to "spName" and
                    // trusted devices, messaging and the extension login are cleared; the register
                    // button also opens the registration type page.
                    getActivity().getSharedPreferences("spName", getActivity().MODE_PRIVATE).edit().putInt("loginout", 1).commit();
                    CommonUtils.deleteTrustedDevicesList();
                    IpApplication.getInstance().stopXmppService();
                    GzqInterface.gzqLogOut();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    startActivity(new Intent(baseActivity, RegisterTypeNewActivity.class));
                    // All other activities close, keeping the login activity, and this host
                    // activity finishes, so the return leaves no part of this page running.
                    IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                    getActivity().finish();
                    return;

                case R.id.newmy_login:
                    logUse("login");
                    RegisterPrefs.flagX =false;
                    getActivity().getSharedPreferences("spName", getActivity().MODE_PRIVATE).edit().putInt("loginout", 1).commit();
                    CommonUtils.deleteTrustedDevicesList();
                    IpApplication.getInstance().stopXmppService();
                    GzqInterface.gzqLogOut();
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                    IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                    getActivity().finish();
                    return;


		        }
	            CityModuleEntity module =  null;
				// For a logged-out user, a module marked as needing a guard opens the help page
				// with its id and title and skips verification.
				if("2".equals(IpApplication.getInstance().getRealNameState()) && !"".equals(moduleKey)){
						module  = IpApplication.getInstance().getModule(moduleKey);
						if(module != null && module.isNeedGuard()){
                            Intent intentx = new Intent(getActivity(), HelpActivity.class);
                            String titlenew = module.getVALUE();
                            intentx.putExtra("moduleid", module.getMODULEID());
                            intentx.putExtra("title", titlenew);
                            startActivity(intentx);
                            return;
                            }
					}
			}
	        if(v.getId() == R.id.btn_set){
	        	logUse("setting");
				startActivity(new Intent(baseActivity, SettingMainActivity.class));
	        	return;
	        }
			// Share has no case in the switch below, so nothing else happens for it.
			if(v.getId() == R.id.btn_share){
				ShareHelper.getInstance().shareWithKey(baseActivity, "jia");
			}
            // The boolean passed to requestVerify differs per row (true for social, fund, wallet
            // and network disk); the view id is what verifyHandler later receives as the message
            // code.
            switch (v.getId()) {
			case R.id.newmy_healthlayout:
				VerifyManager.getInstance(baseActivity).requestVerify(false, "jiajk", R.id.newmy_healthlayout);
				break;
			case R.id.newmy_tax_layout:
				VerifyManager.getInstance(baseActivity).requestVerify(false, "jy_grns", R.id.newmy_tax_layout);
				break;
			case R.id.newmy_steplayout:
				ModuleDispatcher.create(baseActivity).openModuleWeb("jia_jrbs");
				break;
			case R.id.linearAdd1:
				VerifyManager.getInstance(baseActivity).requestVerify(false, "jia_by1", R.id.linearAdd1);
				break;
			case R.id.linearAdd2:
				VerifyManager.getInstance(baseActivity).requestVerify(false, "jia_by2", R.id.linearAdd2);
				break;
	        case R.id.newmy_greenscore:
				ModuleDispatcher.create(baseActivity).openModuleWeb("jia_score");
	        	break;
	        case R.id.newmy_greenscorealllayout:
				ModuleDispatcher.create(baseActivity).openModuleWeb("jia_score");
	        	break;
	        // A social module of type "2" always requests verification; otherwise a stored bind
	        // state of "2" shows a toast and stops.
	        case R.id.newmy_sociallayout:{
				logUse("wosbcx");
				CityModuleEntity moduleEntityS = IpApplication.moduleMap.get("wosbcx");
				String isAdd=moduleEntityS!=null?moduleEntityS.getMOUDLETYPE():"";
				if("2".equals(isAdd)){
					VerifyManager.getInstance(baseActivity).requestVerify(true, "wosbcx", R.id.newmy_sociallayout);
				}else{
					if("2".equals(socialBind)){
						Toast.makeText(baseActivity,"社保暂未绑定 ！",Toast.LENGTH_LONG).show();
						return;
					}
					VerifyManager.getInstance(baseActivity).requestVerify(true, "wosbcx", R.id.newmy_sociallayout);
				}
	        	break;
	        }
                case R.id.newmy_fundlayout:
                    VerifyManager.getInstance(baseActivity).requestVerify(true, "wogjj", R.id.newmy_fundlayout);
                    break;
	        case R.id.newmy_eleclayout:
			    VerifyManager.getInstance(baseActivity).requestVerify(false, "jiadfcx", R.id.newmy_eleclayout);
			    break;
	        case R.id.newmy_waterlayout:
	        	VerifyManager.getInstance(baseActivity).requestVerify(false, "jiasfcx", R.id.newmy_waterlayout);
	            break;
	        case R.id.newmy_walletlayout:
	        	VerifyManager.getInstance(baseActivity).requestVerify(true, "wowallet", R.id.newmy_walletlayout);
	            break;
	        case R.id.newmy_gaslayout:
                VerifyManager.getInstance(baseActivity).requestVerify(false, "jiarqfcx", R.id.newmy_gaslayout);
	            break;
	        case R.id.newmy_managementlayout:
			    VerifyManager.getInstance(baseActivity).requestVerify(false, "jia_jpt", R.id.newmy_managementlayout);
			    break;
	        // The break row only requests verification for a logged-in user; in other states the
	        // click ends after logging.
	        case R.id.newmy_breaklayout:{
                logUse("woclwz");
				if ("0".equals(IpApplication.getInstance().getRealNameState())) {
					VerifyManager.getInstance(baseActivity).requestVerify(false, "woclwz", R.id.newmy_breaklayout);
				}
			}break;
	        case R.id.newmy_mobilelayout:
	        	VerifyManager.getInstance(baseActivity).requestVerify(false, "wosjzd", R.id.newmy_mobilelayout);
	            break;
	        case R.id.newmy_licencelayout:
                logUse("wojzcx");
                VerifyManager.getInstance(baseActivity).requestVerify(false, "wojzcx", R.id.newmy_licencelayout);
	            break;
	        case R.id.newmy_loanlayout:
	        	VerifyManager.getInstance(baseActivity).requestVerify(false, "jia_xydk", R.id.newmy_loanlayout);
	            break;
	        case R.id.newmy_sesamelayout:
			    VerifyManager.getInstance(baseActivity).requestVerify(false, "jia_zmxy", R.id.newmy_sesamelayout);
			    break;
	        // Government service and library card rows verify only when their module exists;
	        // without it the click does nothing.
	        case R.id.newmy_govservicelayout:
			 	CityModuleEntity moud=IpApplication.getInstance().getModule("jiazwfw");
			  if(moud!=null){
				VerifyManager.getInstance(baseActivity).requestVerify(false, "jiazwfw", R.id.newmy_govservicelayout);
              return;}
			    break;
	        case R.id.newmy_librarycardlayout:
			CityModuleEntity moudle=IpApplication.getInstance().getModule("jiajsz");
			if(moudle!=null){
	        	VerifyManager.getInstance(baseActivity).requestVerify(false, "jiajsz", R.id.newmy_librarycardlayout);
                return;}
	            break;
	        case R.id.newmy_networkdisklayout:
				VerifyManager.getInstance(baseActivity).requestVerify(true, "wosmyx", R.id.newmy_networkdisklayout);
	            break;
	        case R.id.newmy_schedulelayout:
			    VerifyManager.getInstance(baseActivity).requestVerify(false, "wosmrl", R.id.newmy_schedulelayout);
			    break;
	        case R.id.text_name:
	        	startActivity(new Intent(baseActivity,PersonalCenterActivity.class));
	        	break;
			}
    }
    /**
     * Nulling loadThread ends the polling loop and makes stepHandler ignore what=1; pending what=1
     * messages are removed and the unread dot reference released before the view goes.
     */
    @Override
    public void onDestroyView() {
        loadThread=null;
        stepHandler.removeMessages(1);
        IpApplication.getInstance().setMyUnreadDot(null);
        super.onDestroyView();
    }
    /**
     * what=0 carries today's steps as an Integer in obj, stored and pushed to the template for a
     * logged-in user. what=1 refreshes the step row and schedules itself again after 10 seconds;
     * removeMessages(1) drops queued duplicates first, so at most one delayed refresh is pending.
     */
    public Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	int todaystep =  (Integer)msg.obj;
                	if("0".equals(IpApplication.getInstance().getRealNameState())){
						PreferenceStore.getInstance(getActivity()).putString("todaystep", String.valueOf(todaystep));
						if(myTemplate!=null){
							myTemplate.refreshTexts();
						}
					}
                    break;
                case 1:
                	if(loadThread==null) break;
                	updateStepCount();
                	stepHandler.removeMessages(1);
        			stepHandler.sendEmptyMessageDelayed(1, 1000*10);
                    break;
            }
        }
    };
    StepDao stepDao;
    /**
     * Shows today's steps for a logged-in user and hides the row otherwise; stepInfo being null
     * means the view is not built yet. The raw count is saved to preferences before negative
     * values are shown as 0.
     */
    private void updateStepCount() {
        try{
            if (stepInfo != null) {
            	if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                stepInfoLayout.setVisibility(View.VISIBLE);
                int tdStep = stepDao.readTodayStepsClamped();
                if("0".equals(IpApplication.getInstance().getRealNameState())){
                    PreferenceStore.getInstance(getActivity()).putString("todaystep", String.valueOf(tdStep));
                }
                if(tdStep<0){
				 tdStep=0;
			  }
				stepInfo.setText(String.valueOf(tdStep));
            }else{
            	stepInfoLayout.setVisibility(View.INVISIBLE);
            }
         }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Each ad row appears only when its module (jia_by1 or jia_by2) exists, with the module image
	 * and title; a missing module hides that row. The null check covers calls before onCreateView.
	 */
	private void updateAdModules() {
		 if(addLayout1==null){
			 return;
		 }
		CityModuleEntity moudle1 = (CityModuleEntity) IpApplication.getInstance().getModule("jia_by1");
		if (moudle1 != null) {
			addLayout1.setVisibility(View.VISIBLE);
			String url = moudle1.getMOUDLEPIC();
			loadModuleImage(addImage1, url);
			addTitle1.setText(moudle1.getVALUE());
		}else{
			addLayout1.setVisibility(View.GONE);
		}
		CityModuleEntity moudle2 = (CityModuleEntity) IpApplication.getInstance().getModule("jia_by2");
		if (moudle2 != null) {
			addLayout2.setVisibility(View.VISIBLE);
			String url = moudle2.getMOUDLEPIC();
			loadModuleImage(addImage2, url);
			addTitle2.setText(moudle2.getVALUE());
		}else{
			addLayout2.setVisibility(View.GONE);
		}
		
	}

	private void loadModuleImage(final ImageView image, String url) {
		if (url != null && !"".equals(url)) {
			ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

				@Override
				public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
					if (arg0.getBitmap() != null) {
						 image.setImageBitmap(arg0.getBitmap());
					}
				}

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			};
			ImageLoader imageLoader = IpApplication.getInstance()
					.getAutoFitImageLoader();
			String imageUrl = AppConstants.fileDownloadPath + url + "@4x.png";
			imageLoader.get(imageUrl, listener);
		}
	}

	// 打开模块对应的网页并记录使用
	private void openModuleByKey(String moduleKey) {
		// A missing module makes the call do nothing, including no logging; otherwise the key is
		// logged after the page starts.
		CityModuleEntity module = IpApplication.getInstance().getModule(moduleKey);
		if (module != null) {
			String key = module.getKEY();
			String moudleurl = module.getMOUDLEURL();
			String value = module.getVALUE();
			Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
			intent.putExtra("url", moudleurl);
			intent.putExtra("title", value);
			intent.putExtra("key", key);
			startActivity(intent);
			logUse(key);
		}
	}

}
