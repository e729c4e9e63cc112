/*
 * Shows a payment barcode and a matching QR code, keeps them fresh and watches for a finished
 * payment. onCreateView builds the views and sends the first barcode request, task 2330.
 * onPostHandle draws the code, starts polling the payment result with task 2302, and schedules the
 * next barcode refresh; both loops are runnables posted on timeHandler. The same barcode response
 * drives the account-opening prompt, the chosen card row and the chosen pay-platform icon. Two
 * popup dialogs let the user switch card or platform; a changed choice is stored in UserSession
 * and a new barcode is requested. onDestroy sets timeHandler to null, after which late responses
 * are dropped.
 */
package com.ixlavik.intelligenceportal.activity.scan;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.google.zxing.BarcodeFormat;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.InvokeMethod;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.my.personcenter.PersonInfo;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BarcodeBitmapUtil;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.QrCodeUtil;
import com.ixlavik.intelligenceportal.utils.UserSession;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal.components.banner.MynjViewPage;
import com.ixlavik.intelligenceportal_extends.SungJrInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新版扫一扫支付 Fragment
 * 
 */

public class NewScanPayFragment extends BaseFragment implements OnClickListener {

	
	/**
	 * Rotating animation played on the two error layouts' images while no barcode is shown.
	 */
	private Animation anim;
	private RequestSender httpManager;
	private ImageView imgCode, imgCodeCheck, imgBaCode, imgBaCode_qrcode;
	private LinearLayout layoutInfoSelect,barcode_payplatform_line;
	private  RelativeLayout barcode_payplatformlayout;
	private ImageView barcode_payplatformimage;
	private ImageView barcode_payplatformdropdown;

	private RelativeLayout layoutSungJr;
	private ImageView imgBarcodeError, imgBarcodeError_qrcode;
	View rootView;
	private boolean isSelectCode;
	private String tip;
	private TextView textintroduce, textPayRecord,
			textOpenAccount, textBarcodeBottomTip;
	private RelativeLayout layoutBarcodeError, layoutBarcodeError_qrcode,
			layoutOpenAccount;
	private LinearLayout layoutBarcodeAll;
	String   moduleKey;
	String signContractFlag;
	String  barCode;
	/**
	 * Cleared in onDestroy; nothing in this class assigns it otherwise.
	 */
	private String qrCode;
	/**
	 * Last barcode response that carried pay information; showPayPlatformTypeDialog builds its
	 * list from it.
	 */
	private JSONObject currentBarCodeJSON;

	private ImageView imgHead;// 头像


	private RelativeLayout layoutQrcodeError, layoutBarCodePaytype;
	private Button btnOpenWallet;
	private TextView textselectUse, textPhone;
	private MynjViewPage viewPageScan;
	/**
	 * Cache path for the head picture, built once when the fragment is constructed from the user
	 * id current at that moment.
	 */
	private final String fileName = AppFileUtils.registerImageDir + "/"
			+ IpApplication.getInstance().getCurrentUserId() + "/user1.jpg";
	private ImageView imgBarCodeCardTypeIcon;
	private TextView textBarCodeCardType;
	private TextView textBarCodeCardTypeTip;



	private String currentUserRealInfo;
	private final String IMAGE_FILE_LOCATION = "file:///" + fileName;
	private final static String PAYTYPE_SUNINGJR = "2";// 苏宁金融
	
	/**
	 * Static, so loadConfig's value is shared by every instance; the default is 4 * 1000 * 12 =
	 * 48000 ms.
	 */
	private static long request_barcode_delay = 4 * 1000 * 12; // 条码刷新间隔(毫秒)

	/**
	 * Send time of the last pay-result query; getQueryPayResultDelayTime measures from it.
	 */
	long requestPayResultTime ;
	/**
	 * Minimum gap in milliseconds between two pay-result queries.
	 */
	public static final long REQUEST_PAYRESULT_DELAY = 3000;

	/**
	 * Wait dialog shown while a changed card or platform waits for its new barcode; it cannot be
	 * dismissed by the user.
	 */
	private TransparentProgressDialog mPopupDialogNotCancelable;

	/**
	 * description: 刷新条码的时间
	 * 
	 * @return 条码刷新间隔(毫秒)
	 */
	public static long getREQUEST_BARCODE_DELAY() {
		return request_barcode_delay;
	}
	/**
	 * Set while the barcode view has no size yet, so the layout listener draws the barcode once
	 * and then does nothing.
	 */
	private boolean shouldShowBaCode;
	/**
	 * Send time of the last barcode request; getQueryBarCodeDelayTime measures from it.
	 */
	long requestBarCodeTime;
	public static NewScanPayFragment newInstance() {
		NewScanPayFragment fragment = new NewScanPayFragment();
		return fragment;
	}
	/**
	 * Guards showSungJr so SungJrInterface is set up only once per created view; initPayCode
	 * resets it.
	 */
	private boolean isSungJrInited=false;

	private void initDialog() {
		mPopupDialogNotCancelable = new TransparentProgressDialog(getActivity());
		mPopupDialogNotCancelable.setCancelable(false);
		mPopupDialogNotCancelable.setCanceledOnTouchOutside(false);
	}

	/**
	 * The order matters: timeHandler must exist before initRes, because initPayCode ends in
	 * sendQueryBarcode, which calls timeHandler.removeCallbacks. initDialog runs after that first
	 * request, which is why showWaitDialog and dismissWaitDialog check for null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Clears the stored pay type, so the first barcode request carries no payType parameter.
		UserSession.getInstance().userId = "";

		// Created with no looper argument, so it is bound to the thread that runs onCreateView.
		timeHandler = new Handler() {
		};

		rootView = inflater.inflate(R.layout.newscanpay, null);
		httpManager = new RequestSender(getActivity(), mHandler);
		initRes();
		loadConfig();

		// The platform icon opens the platform dialog too; exceptions while building it are only
		// printed.
		rootView.findViewById(R.id.barcode_payplatformimage)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						try {
							showPayPlatformTypeDialog(currentBarCodeJSON);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		initDialog();
		// The platform row stays hidden until a signed-up barcode response arrives and initPayType
		// shows it.
		barcode_payplatformlayout.setVisibility(View.INVISIBLE);
		textBarcodeBottomTip.setVisibility(View.INVISIBLE);
		barcode_payplatform_line.setVisibility(View.INVISIBLE);
		return rootView;
	}

	/**
	 * description: 加载配置
	 */
	private void loadConfig() {
		// Each key is parsed in its own try block, so a bad value for one key leaves the previous
		// value of that key and still lets the other key load. Values are seconds; "60" becomes
		// 60000 ms.
		try {
			// 加载 二维码有效时长
			if (IpApplication.getInstance().configMap.containsKey("qrcodeGettime")) {
				codeDeadTime = Integer.parseInt(IpApplication.getInstance().configMap.get("qrcodeGettime").getValue()) * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// 加载 条形码有效时长
			if (IpApplication.getInstance().configMap.containsKey("barcodeGettime")) {
				request_barcode_delay = Integer.parseInt(IpApplication.getInstance().configMap.get("barcodeGettime").getValue()) * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries whether the current barcode has been paid, as task 2302. The sign is the MD5 of the
	 * device id, the user id, the stored verifyToken and the same timestamp sent in "timestamp".
	 * Any pending poll is cancelled first, so only one query loop runs; onPostHandle reposts it.
	 */
	private void sendQueryPayResult() {
		Map<String, Object> params = new HashMap<String, Object>();
		String t = "" + System.currentTimeMillis();
		String a = Md5Util.md5(IpApplication.getInstance().getCurrentDeviceId() + IpApplication.getInstance().getCurrentUserId() + IpApplication.getInstance().getSPData("verifyToken") + t);
		params.put("timestamp", t);
		params.put("sign", a);
		params.put("barcodeUnique", IpApplication.getInstance().getBarcodeUnique());

		requestPayResultTime = System.currentTimeMillis();

		timeHandler.removeCallbacks(runnableBarCode);
		httpManager.sendEncryptedRequest(2302, params);
	}

	/**
	 * description: 显示支付平台选择区域
	 * 
	 */
	private void initPayType() {
		// Called from setDataPayInfoTip each time a response reports that the account is signed
		// up.
		barcode_payplatformlayout.setVisibility(View.VISIBLE);
		textBarcodeBottomTip.setVisibility(View.VISIBLE);
		barcode_payplatform_line.setVisibility(View.VISIBLE);
	}
	/**
	 * Time left until the next barcode refresh is due. With the default 48000 ms interval and a
	 * request sent 10000 ms ago, it returns 38000. If 60000 ms have passed, it returns 0 and the
	 * refresh runs at once.
	 */
	private long getQueryBarCodeDelayTime() {
		long delay=System.currentTimeMillis()-requestBarCodeTime;
		if(delay<request_barcode_delay){
			return request_barcode_delay-delay;
		}
		return 0;
	}
	/**
	 * Time left before the next pay-result query may be sent. If the last query went out 1200 ms
	 * ago, it returns 3000 - 1200 = 1800.
	 */
	private long getQueryPayResultDelayTime() {
		long delay=System.currentTimeMillis()-requestPayResultTime;
		if(delay<REQUEST_PAYRESULT_DELAY){
			return REQUEST_PAYRESULT_DELAY-delay;
		}
		return 0;
	}
	private Runnable runnableBarCode = new Runnable() {
		@Override
		public void run() {
			sendQueryPayResult();
		}
	};
	private Runnable runnableBarCodeCreate = new Runnable() {
		@Override
		public void run() {
			sendQueryBarcode();
		}
	};
	private Handler timeHandler = null;
	/**
	 * Set from the "qrcodeGettime" config key in loadConfig, in milliseconds.
	 */
	private int codeDeadTime = 5 * 60 * 1000;


	/**
	 * description: 创建 付款码 和 条码
	 * 
	 * @param view
	 */
	private void initPayCode(View view) {

		imgBaCode = (ImageView) view.findViewById(R.id.imgBaCode);

		imgBaCode_qrcode = (ImageView) view.findViewById(R.id.imgBaCode_qrcode);

		textintroduce = (TextView) view.findViewById(R.id.textintroduce);
		textPayRecord = (TextView) view.findViewById(R.id.textPayRecord);
		layoutBarcodeError = (RelativeLayout) view.findViewById(R.id.layoutBarcodeError);
		layoutBarcodeError_qrcode = (RelativeLayout) view.findViewById(R.id.layout_paycode_qrcode_error);
		imgBarcodeError = (ImageView) view.findViewById(R.id.imageBarcodeError);
		imgBarcodeError_qrcode = (ImageView) view.findViewById(R.id.img_paycode_qrcode_error);
		layoutOpenAccount = (RelativeLayout) view.findViewById(R.id.layoutBarcodeOpenAccount);
		textOpenAccount = (TextView) view.findViewById(R.id.textBarcodeOpenAccount);
		textBarcodeBottomTip = (TextView) view.findViewById(R.id.textBarcodeBottomTip);
		layoutBarCodePaytype = (RelativeLayout) view.findViewById(R.id.layoutBarCodePaytype);
		textBarCodeCardType = (TextView) view.findViewById(R.id.textBarCodeCardType);
		textBarCodeCardTypeTip = (TextView) view.findViewById(R.id.textBarCodeCardTypeTip);
		imgBarCodeCardTypeIcon = (ImageView) view.findViewById(R.id.imgBarCodeCardTypeIcon);
		btnOpenWallet = (Button) view.findViewById(R.id.btnOpenVallet);
		barcode_payplatformlayout=(RelativeLayout) view.findViewById(R.id.barcode_payplatformlayout);
		barcode_payplatformimage=(ImageView) view.findViewById(R.id.barcode_payplatformimage);
		barcode_payplatform_line=(LinearLayout) view.findViewById(R.id.barcode_payplatform_line);
		barcode_payplatformdropdown=(ImageView) view.findViewById(R.id.barcode_payplatform_dropdown);
		layoutSungJr= (RelativeLayout) view.findViewById(R.id.barcode_sungjr);
		isSungJrInited=false;
		// The text has 16 characters. All of it gets the normal colour, then characters 13 and 14
		// (length - 3 up to length - 1) get the red colour, and the last character, ">", is set
		// back to the normal colour.
		SpannableString spanString = new SpannableString("未开通“碳积分”钱包，请先开户>");
		try {
			ForegroundColorSpan span = new ForegroundColorSpan(this.getActivity().getResources().getColor(
					R.color.scan_textopenaccount));
			spanString.setSpan(span, 0, spanString.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ForegroundColorSpan span2 = new ForegroundColorSpan(this.getActivity().getResources()
					.getColor(R.color.scan_textopenaccountred));
			spanString.setSpan(span2, spanString.length() - 3,
					spanString.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ForegroundColorSpan span3 = new ForegroundColorSpan(this.getActivity().getResources().getColor(
					R.color.scan_textopenaccount));
			spanString.setSpan(span3, spanString.length() - 1,
					spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		textOpenAccount.setText(spanString);

		// anim must already be loaded here, which is why initRes loads it before calling this
		// method.
		imgBarcodeError.startAnimation(anim);
		imgBarcodeError_qrcode.startAnimation(anim);

		textintroduce.setVisibility(View.INVISIBLE);
		textPayRecord.setVisibility(View.INVISIBLE);
		layoutBarcodeError.setVisibility(View.VISIBLE);
		layoutBarcodeError_qrcode.setVisibility(View.VISIBLE);

		textintroduce.setOnClickListener(this);
		textPayRecord.setOnClickListener(this);
		layoutOpenAccount.setOnClickListener(this);
		layoutBarCodePaytype.setOnClickListener(this);
		btnOpenWallet.setOnClickListener(this);
		barcode_payplatformlayout .setOnClickListener(this);
			// The views and listeners above must be bound first, because the response handler and
			// sendQueryBarcode change their visibility.
			sendQueryBarcode();


	}

	/**
	 * Uses the cached head file when it exists and converts to a head bitmap. If the file is
	 * missing or conversion returns null, it uses the default drawable. toHeadBitmap is called a
	 * second time to get the bitmap it sets.
	 */
	private void showHeadImg() {
		File tempfile = new File(fileName);
		if (tempfile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			if (BitmapUtil2.toHeadBitmap(bitmap) != null) {
				imgHead.setImageBitmap(BitmapUtil2.toHeadBitmap(bitmap));
			} else {
				imgHead.setBackgroundResource(R.drawable.head_new);
			}
		} else {
			imgHead.setBackgroundResource(R.drawable.head_new);
		}

	}

	/**
	 * description: 初始化 条码动画
	 */
	private void initRes() {
		// The animation is loaded before initPayCode, which starts it on the error images.
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_in);
		anim.setFillAfter(false);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);

		initPayCode(rootView);

	}

	/**
	 * description: 根据历史记录的标记 显示"使用说明" 和"支付记录"
	 */
	private void showTextView() {
		PreferenceStore store = PreferenceStore.getInstance(IpApplication.getInstance());
		String instruction = store.getString("barcode_instruction");
		if (instruction == null || instruction.equals("")) {
			textintroduce.setVisibility(View.INVISIBLE);
		} else {
			textintroduce.setVisibility(View.VISIBLE);
		}
		String url = store.getString("barcode_payrecord");
		if (url == null || url.equals("")) {
			textPayRecord.setVisibility(View.INVISIBLE);
		} else {
			textPayRecord.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * description: 请求 条码
	 */
	private void sendQueryBarcode() {


		// The pay type chosen in the platform dialog is kept in UserSession.userId. onCreateView
		// empties it, and then the parameter is left out.
		String  payType=UserSession.getInstance().userId;

		Map<String, Object> params = new HashMap<String, Object>();
		String t = "" + System.currentTimeMillis();
		// Same signing scheme as sendQueryPayResult: MD5 over device id, user id, verifyToken and
		// the timestamp sent with the request.
		String a = Md5Util.md5(IpApplication.getInstance().getCurrentDeviceId() + IpApplication.getInstance().getCurrentUserId() + IpApplication.getInstance().getSPData("verifyToken") + t);
		params.put("timestamp", t);
		params.put("sign", a);
		if(!"".equals(payType)) {
			params.put("payType", payType);
		}
		// The card chosen in showPayType is sent as "seq", so the server issues the code for that
		// card.
		String seq= UserSession.getInstance().sessionId;
		if(seq!=null&&!seq.equals("")) {
			params.put("seq", seq);
		}


		httpManager.sendRequest(2330, params, false);
		// The refresh timer starts at send time, so getQueryBarCodeDelayTime counts the interval
		// from this request and not from its response.
		requestBarCodeTime = System.currentTimeMillis();
		// Drops any refresh already queued, so a request sent by hand does not leave a second
		// refresh pending.
		timeHandler.removeCallbacks(runnableBarCodeCreate);
		// The loading state is shown only before the first code arrives or while the account is
		// not signed up; otherwise the old code stays visible during the refresh.
		if (barCode == null || "0".equals(signContractFlag)) {
			layoutBarcodeError.setVisibility(View.VISIBLE);
			layoutBarcodeError_qrcode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		// While the last response reported signContractFlag "0", every resume asks for the barcode
		// again, so a change of that flag on the server is picked up.
		if ("0".equals(signContractFlag)) {
			sendQueryBarcode();
		}
		super.onResume();
	}

	/**
	 * description: 设置个人信息
	 */
	private void setData(Object object) {
		PersonInfo personInfo = (PersonInfo) object;
		String code = personInfo.getDimenFlag();
		String pictureId = personInfo.getPictureId();
		if (pictureId != null && !"".equals(pictureId)) {
			IpApplication.getInstance().getDefaultImageLoader().get(AppConstants.fileDownloadPath + pictureId, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Volley may call onResponse with a null bitmap before the load finishes; that
					// case shows the default head.
					if (response.getBitmap() != null) {
						if (imgHead != null) {
							imgHead.setBackgroundDrawable(null);
							imgHead.setImageBitmap(BitmapUtil2.toHeadBitmap(response.getBitmap()));
							AppFileUtils.getInstance().saveBitmap(getActivity(), response.getBitmap(), fileName);
						}
					} else {
						if (imgHead != null) {
							imgHead.setBackgroundDrawable(null);
							imgHead.setBackgroundResource(R.drawable.head_new);
						}
					}
				}
			});
		}
		if ("0".equals(code)) {
			isSelectCode = true;
			imgCodeCheck.setBackgroundResource(R.drawable.person_select);
			layoutInfoSelect.setVisibility(View.VISIBLE);
		} else {
			isSelectCode = false;
			imgCodeCheck.setBackgroundResource(R.drawable.person_unselect);
			layoutInfoSelect.setVisibility(View.VISIBLE);
		}
	}
 

	/**
	 * Shows the platform icon of the first payList entry whose isChoose is "1". If the response
	 * has no payList or an empty one, it uses the payList of the response kept in
	 * UserSession.sessionJson. If no entry is chosen, the icon is left as it was.
	 */
	private void setDataPayList(JSONObject sessionjson) {
		/* 处理 payList */
		JSONArray payList = sessionjson.optJSONArray("payList");
		if((payList==null || payList.length()==0) && UserSession.getInstance().sessionJson!=null){
			payList=UserSession.getInstance().sessionJson.optJSONArray("payList");
		} 
		if(payList!=null && payList.length()!=0) {
			for (int i = 0; i < payList.length(); i++) {
				JSONObject currentPayType = payList.optJSONObject(i);
				String payIcon = currentPayType.optString("payIcon");
				String patType = currentPayType.optString("patType");
				String isChoose = currentPayType.optString("isChoose");
				if ("1".equals(isChoose)) {
					showPayPlatformType(currentPayType);
					break;
				}
			}
		}
	}
	/**
	 * The stored flag makes the platform tip show only once: the first call writes "1" and later
	 * calls skip it. currentBarCodeJSON is set first because the tip's close button opens the
	 * platform dialog from it.
	 */
	private void setDataPayPlatformTip(JSONObject  responsebarcodeinfo) {
		this.currentBarCodeJSON=responsebarcodeinfo;
		/* 首次显示支付平台提示 */
		PreferenceStore ps=PreferenceStore.getInstance(getActivity());
		String flag= ps.getString("newscanpay_showtip");
		if(!"1".equals(flag)){
			ps.putString("newscanpay_showtip", "1");
			showPayPlatformTypeTip();
		}
	}

	private void showPayPlatformType(JSONObject currentPayType) {
		String payIcon="";
		payIcon = currentPayType.optString("payIcon")+"@3x.png";
		String patType = currentPayType.optString("patType");
		String isChoose = currentPayType.optString("isChoose");
		ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
		imageLoader.get(payIcon,
				new ImageLoader.ImageListener() {

					public void onErrorResponse(VolleyError error) {
						barcode_payplatformimage.setImageResource(R.drawable.transparent);
					}

					public void onResponse(ImageLoader.ImageContainer response,
										   boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						// A null bitmap, as Volley gives before a load completes, clears the icon
						// to the transparent drawable.
						if(bitmap==null) {
							barcode_payplatformimage.setImageResource(R.drawable.transparent);
						}else {
							barcode_payplatformimage.setImageBitmap(bitmap);
						}
					}
				});
	}
	/**
	 *
	 * description: 展示支付方式
	 * 
	 * @param responsebarcodeinfo
	 */
	private void setDataPayInfoTip(JSONObject responsebarcodeinfo) {

		try {
			// A missing payList throws inside this try and is caught, which skips only the SungJr
			// check.
			JSONArray payList = responsebarcodeinfo.optJSONArray("payList");
			// 判断是否为苏宁金融
			for (int i = 0; i < payList.length(); i++) {
				JSONObject currentPayType = payList.getJSONObject(i);
				String payType = currentPayType.optString("payType");
				String isChoose = currentPayType.optString("isChoose");
				if (PAYTYPE_SUNINGJR.equals(payType) && "1".equals(isChoose)) {
					showSungJr();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}



		/* 处理 cardList */
		JSONArray cardList = responsebarcodeinfo.optJSONArray("cardList");
		if (cardList != null && cardList.length() != 0) {
			UserSession.getInstance().sessionJson=responsebarcodeinfo;
			layoutBarCodePaytype.setVisibility(View.VISIBLE);
			textBarcodeBottomTip.setVisibility(View.VISIBLE);
			for (int i = 0; i < cardList.length(); i++) {
				JSONObject currentcardType = cardList.optJSONObject(i);
				String seq = currentcardType.optString("seq");
				if (UserSession.getInstance().sessionId == null
						|| seq.equals(UserSession.getInstance().sessionId)) {
					showPayType(currentcardType);
					break;
				}
			}
		}else{
			// Without cards in this response, the cached session response is searched, and only an
			// exact seq match is shown. A null stored seq therefore matches nothing.
			JSONObject jObj=UserSession.getInstance().sessionJson;
			if(jObj!=null){
				cardList = jObj.optJSONArray("cardList");
				if (cardList != null) {
					for (int i = 0; i < cardList.length(); i++) {
						JSONObject currentcardType = cardList.optJSONObject(i);
						String seq = currentcardType.optString("seq");
						if (seq.equals(UserSession.getInstance().sessionId)) {
							showPayType(currentcardType);
							break;
						}
					}
				}
			}
			
		}
		// setDataPayList runs after sessionJson may have been replaced above, so its payList
		// fallback reads the newest cached response.
		initPayType();
		setDataPayList(responsebarcodeinfo);
		setDataPayPlatformTip(responsebarcodeinfo);
	}

	/**
	 * Shows a card's name and logo and stores its seq in UserSession. The next sendQueryBarcode
	 * sends that seq, so the next code is for this card.
	 */
	private void showPayType(JSONObject currentcardType) {
		String logoUrl = currentcardType.optString("logoUrl");
		String bankShowName = currentcardType.optString("bankShowName");
		String seqTemp=currentcardType.optString("seq");
		UserSession.getInstance().setSessionId(seqTemp);
	
		layoutBarCodePaytype.setVisibility(View.VISIBLE);
		textBarcodeBottomTip.setVisibility(View.VISIBLE);
		
		ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
		textBarCodeCardType.setText(bankShowName);
		textBarCodeCardTypeTip.setVisibility(View.GONE);

		imageLoader.get(logoUrl,
				new ImageLoader.ImageListener() {

					public void onErrorResponse(VolleyError error) {
						imgBarCodeCardTypeIcon.setImageResource(R.drawable.transparent);
					}

					public void onResponse(ImageLoader.ImageContainer response,
										   boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						// Null bitmaps are ignored, so the previous logo stays until the new one
						// loads.
						if(bitmap!=null) {
							imgBarCodeCardTypeIcon.setImageBitmap(bitmap);
						}
					}
				});
	}


	/**
	 * Central response handler. Task 2330 is the barcode request and 2302 the pay-result query.
	 * Each branch ends by reposting the runnable it owns, which keeps the barcode refresh loop and
	 * the payment poll alive until onDestroy.
	 */
	@Override
	public void onPostHandle(int taskCode, Object object, boolean isSuccess, int resultCode, String message) {
		// onDestroy sets timeHandler to null, so responses that arrive after it are dropped here
		// before they touch views.
		if (timeHandler == null) {
			return;
		}
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		super.onPostHandle(taskCode, object, isSuccess, resultCode, message);
		if (isSuccess) {
			switch (taskCode) {
			case 2330:
				JSONObject responsebarcodeinfo = (JSONObject) object;
				 // optString returns "" for a missing key, so after any successful response
				 // barCode is non-null. A null barCode therefore means no success yet, or a
				 // destroyed fragment.
				 barCode = responsebarcodeinfo.optString("barcode");
				signContractFlag = responsebarcodeinfo.optString("signContractFlag");
				// "0" shows the open-account prompt and keeps moduleKey for it. Any other flag
				// fills the pay information and clears moduleKey, which disables that prompt's
				// click.
				if ("0".equals(signContractFlag)) {
					layoutOpenAccount.setVisibility(View.VISIBLE);
					moduleKey= responsebarcodeinfo.optString("moduleKey");
				}else{
					setDataPayInfoTip(responsebarcodeinfo);
					layoutOpenAccount.setVisibility(View.INVISIBLE);
					moduleKey= null;
				}
				showTextView();
				if (barCode != null && !barCode.equals("")) {
					Bitmap bm = null;
					// Before the first layout the view measures 0 by 0 and a bitmap cannot be
					// sized to it. The listener draws on the next layout pass instead.
					if (imgBaCode.getWidth() == 0 && imgBaCode.getHeight() == 0) {
						shouldShowBaCode = true;
						imgBaCode.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (shouldShowBaCode) {
									Bitmap bm = BarcodeBitmapUtil.createBarcodeBitmap(barCode + "", BarcodeFormat.CODE_128, imgBaCode.getWidth(),
															imgBaCode.getHeight());
									 imgBaCode.setImageBitmap(bm);
									shouldShowBaCode = false;
								}
							}
						});
					} else {
						bm = BarcodeBitmapUtil.createBarcodeBitmap(barCode + "", BarcodeFormat.CODE_128, imgBaCode.getWidth(), imgBaCode.getHeight());
						imgBaCode.setImageBitmap(bm);
					}
					// The QR code uses a fixed-size helper and needs no layout, so it is drawn at
					// once.
					Bitmap bm2=QrCodeUtil.createQrBitmap200(barCode+"");
					imgBaCode_qrcode.setImageBitmap(bm2);

					dismissWaitDialog();
					layoutBarcodeError.setVisibility(View.INVISIBLE);
					layoutBarcodeError_qrcode.setVisibility(View.INVISIBLE);
					
					// Each new code starts the pay-result poll at once and queues the next
					// refresh. With the default interval and a response 500 ms after the request,
					// the refresh comes 47500 ms later.
					sendQueryPayResult();
					timeHandler.removeCallbacks(runnableBarCodeCreate);
					timeHandler.postDelayed(runnableBarCodeCreate, getQueryBarCodeDelayTime());
				} else {
					// An empty barcode closes the wait dialog but keeps the loading layouts, and
					// it still schedules the regular refresh.
					if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
						mPopupDialogNotCancelable.dismiss();
					}
					timeHandler.removeCallbacks(runnableBarCodeCreate);
					timeHandler.postDelayed(runnableBarCodeCreate, getQueryBarCodeDelayTime());
				}
				break;
			case 2302:
				JSONObject queryPayResultInfo = (JSONObject) object;
				JSONObject payResultInfo = queryPayResultInfo.optJSONObject("payResult");
				String payResultCode=payResultInfo.optString("resultCode");
				String resultMsg=payResultInfo.optString("resultMsg");
				String payURL=payResultInfo.optString("payURL");
				// Result code "3" and an empty payURL both mean "poll again". The wait is the rest
				// of the 3000 ms since the last query, so polls never come closer than that.
				if("3".equals(payResultCode)){
					timeHandler.removeCallbacks(runnableBarCode);
					timeHandler.postDelayed(runnableBarCode, getQueryPayResultDelayTime());
				}else{
					if(payURL==null ||payURL.equals("")){
						timeHandler.removeCallbacks(runnableBarCode);
						timeHandler.postDelayed(runnableBarCode, getQueryPayResultDelayTime());
					}else{
						timeHandler.removeCallbacks(runnableBarCode);
						// A payURL ends the polling: the page opens in MoudleWebActivity and the
						// hosting activity is finished.
						Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
						intent.putExtra("title", "支付");
						intent.putExtra("key", "barcodepay_key");
						intent.putExtra("url", payURL);
						startActivity(intent);
						getActivity().finish();
					}
				}
				break;
			default:
				break;
			}
		} else {
			switch (taskCode) {
			case 2330:
				// The loading state is forced only if no code has ever arrived; otherwise the last
				// code stays on screen.
				if (barCode == null) {
					layoutBarcodeError.setVisibility(View.VISIBLE);
					layoutBarcodeError_qrcode.setVisibility(View.VISIBLE);
					textintroduce.setVisibility(View.INVISIBLE);
					textPayRecord.setVisibility(View.INVISIBLE);
					layoutBarCodePaytype.setVisibility(View.GONE);
				}
				timeHandler.removeCallbacks(runnableBarCodeCreate);
				// A failed barcode request is retried after a fixed 1000 ms instead of the refresh
				// interval.
				timeHandler.postDelayed(runnableBarCodeCreate, 1000);
				break;
			case 2302:
				// A failed poll is rescheduled like a successful unpaid one, so one network error
				// does not stop watching for payment.
				timeHandler.removeCallbacks(runnableBarCode);
				timeHandler.postDelayed(runnableBarCode, getQueryPayResultDelayTime());
				break;

			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {

		case R.id.textPayRecord:
			PreferenceStore ps2 = PreferenceStore.getInstance(IpApplication.getInstance());
			String url2 = ps2.getString("barcode_payrecord");
			Intent intent2 = new Intent(getActivity(), MoudleWebActivity.class);
			intent2.putExtra("url", url2);
			intent2.putExtra("title", "支付记录");
			intent2.putExtra("key", "");
			startActivity(intent2);
			break;

		case R.id.btnOpenVallet:
			InvokeMethod invokeMethod=new InvokeMethod();
			invokeMethod.openWallet(getActivity());
			break;

		case R.id.layoutBarcodeError: {
		}
			break;
		case R.id.textintroduce: {
			PreferenceStore ps = PreferenceStore.getInstance(IpApplication.getInstance());
			final String url = ps.getString("barcode_instruction");
			Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "使用说明");
			intent.putExtra("key", "");
			startActivity(intent);
		}
			break;

		case R.id.layout_tab_idqrcode: {
			viewPageScan.setCurrentItem(1, false);
		}
			break;
		case R.id.layout_tab_paycode: {
			viewPageScan.setCurrentItem(0, false);
		}
			break;
		case R.id.layoutBarcodeOpenAccount: {
			// moduleKey is set only while the last barcode response had signContractFlag "0", so
			// in any other state this click does nothing.
			if (moduleKey != null && !moduleKey.equals("")) {
				ModuleNavigator.getInstance().openModule(NewMainActivity.getInstance(), moduleKey, R.id.barcodelayout);
			}
		}
			break;
		case R.id.layoutBarCodePaytype:{
			// The card dialog reads the response cached in UserSession.sessionJson, not the latest
			// response, and returns without a dialog when no cards were ever received.
			showPayTypeDialog(UserSession.getInstance().sessionJson);
		}
			break;

		case R.id.barcode_payplatformlayout:
			try {
				showPayPlatformTypeDialog(currentBarCodeJSON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both runnables are removed before the handler reference is dropped, so no refresh or
		// poll runs after destruction. The null check in onPostHandle depends on this field being
		// null.
		if (timeHandler != null) {
			timeHandler.removeCallbacks(runnableBarCode);
			timeHandler.removeCallbacks(runnableBarCodeCreate);
			timeHandler = null;
		}
		moduleKey=null;
		signContractFlag=null;
		qrCode=null;
		barCode=null;
		currentUserRealInfo=null;
	}
	/**
	 * Shows the first-time tip anchored under the platform dropdown arrow. The arrow's window
	 * position is shifted up by the status bar height, the top of the visible frame, because the
	 * full-screen dialog content starts below it. Any failure while building it is only printed.
	 */
	public void showPayPlatformTypeTip() {

		try {
			Rect frame = new Rect();
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			
			int[] location = new int[2];
			barcode_payplatformdropdown.getLocationInWindow(location);
			int x=location[0];
			int y=location[1];
			
			int w=barcode_payplatformdropdown.getWidth();
			int h=barcode_payplatformdropdown.getHeight();
			// For example, an arrow at y = 700 with height 40 and a status bar of 60 gives a top
			// margin of 680.
			int t=y+h-statusBarHeight;
			
			Builder b = new Builder(getActivity());
			b.setCancelable(true);
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.newscanpay_payplatformtippopup, null);
			// The builder is shown first and its content then replaced with the inflated layout;
			// the window is stretched to full screen with no dimming.
			final AlertDialog dialog = b.show();
			dialog.setContentView(v);
			LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			dialog.getWindow().setDimAmount(0f);
			dialog.setCanceledOnTouchOutside(true);

			dialog.getWindow().setAttributes(params);
			dialog.show();

			final RelativeLayout bg = (RelativeLayout) dialog.findViewById(R.id.payplatformPopupLayoutBg);
			final ImageView btn_close = (ImageView) dialog.findViewById(R.id.payplatfromPopupImage);
			btn_close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Tracker.onClick(arg0);
					// Closing the tip opens the platform list right away.
					dialog.dismiss();
					showPayPlatformTypeDialog(currentBarCodeJSON);
				}
			});
			LinearLayout popuplayout=(LinearLayout) dialog.findViewById(R.id.payplatformPopupBg);
			RelativeLayout.LayoutParams popuplayoutparams = (RelativeLayout.LayoutParams) popuplayout
					.getLayoutParams();
			// Integer arithmetic: w * 349 is computed before the division. With x = 900 and w =
			// 36, the left margin is 900 - 349 = 551.
			popuplayoutparams.setMargins(x-w*349/36, t, 0, 0);
			
			bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the dropdown arrow from 0 to 180 degrees over 400 ms. fillAfter keeps it turned while
	 * the dialog is open.
	 */
	private void onShowPayPlatformDialog(){
		 RotateAnimation ra = new RotateAnimation(0f, 180f,
				 RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		          RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		 ra.setDuration(400);
		 ra.setFillAfter(true);
		  LinearInterpolator lin = new LinearInterpolator();
		  ra.setInterpolator(lin);
		  barcode_payplatformdropdown.startAnimation(ra);
	}
	/**
	 * Turns the arrow back from 180 to 0 degrees; it must run on every way the platform dialog
	 * closes, or the arrow stays flipped.
	 */
	private void onCancelPayPlatformDialog(){
		 RotateAnimation ra = new RotateAnimation(180f, 0f,
				 RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		          RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		 ra.setDuration(400);
		 ra.setFillAfter(true);
		  LinearInterpolator lin = new LinearInterpolator();
		  ra.setInterpolator(lin);
		  barcode_payplatformdropdown.startAnimation(ra);
	}

	/**
	 * Lists the platforms from payList under the platform row. It returns without a dialog when
	 * the response or its payList is null or empty. The popup's top margin is the row's bottom
	 * edge minus the status bar height.
	 */
	public void showPayPlatformTypeDialog(JSONObject payInfo) {
		if(payInfo==null){
			return;
		}
		try {
			
			JSONArray typelist = payInfo.optJSONArray("payList");
			if(typelist==null || typelist.length()==0){
				return;
			}
			
			Rect frame = new Rect();
			getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			
			int[] location = new int[2];
			barcode_payplatform_line.getLocationInWindow(location);
			int x=location[0];
			int y=location[1];
			
			int h=barcode_payplatform_line.getHeight();
			int t=y+h-statusBarHeight;

			
			Builder b = new Builder(getActivity());
			b.setCancelable(true);
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.newscanpay_payplatformtypepopup, null);
			// Back or outside touches cancel the dialog and rotate the arrow back here. Calls to
			// dismiss() do not trigger this listener, so the code paths below rotate the arrow
			// themselves.
			b.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface argDialog) {
					onCancelPayPlatformDialog();
				}
			});
			onShowPayPlatformDialog();

			final AlertDialog dialog = b.show();
			dialog.setContentView(v);
			LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			dialog.getWindow().setDimAmount(0f);
			dialog.setCanceledOnTouchOutside(true);

			dialog.getWindow().setAttributes(params);
			dialog.show();

			RelativeLayout bg = (RelativeLayout) dialog.findViewById(R.id.payplatformPopupLayoutBg);
			ListView listView = (ListView) dialog.findViewById(R.id.payplatformtypePopupList);
			LinearLayout popuplayout=(LinearLayout) dialog.findViewById(R.id.payplatformPopupBg);
			RelativeLayout.LayoutParams popuplayoutparams = (RelativeLayout.LayoutParams) popuplayout
					.getLayoutParams();
			popuplayoutparams.setMargins(0, t, 0, 0);
			final PayPlatformtypeAdapter adapter=new PayPlatformtypeAdapter(getActivity(), payInfo);
			listView.setAdapter(adapter);
			
			
			bg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					onCancelPayPlatformDialog();
					dialog.dismiss();
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Tracker.onItemClick(parent, view, position, id);
					// The SungJr area follows the tapped row at once, even before a new barcode
					// arrives.
					if(adapter.getPayType(position).equals(PAYTYPE_SUNINGJR)){
						showSungJr();
					}else{
						hideSungJr();
					}
					String  selectedpayType=""+ adapter.getSelectedPayType();
					String  paytype=adapter.getPayType(position);
					onCancelPayPlatformDialog();
					// Picking the platform that is already selected only closes the list, with no
					// new request.
					if(selectedpayType.equals(paytype)) {
						dialog.dismiss();
						return;
					}
					
					// The choice goes out as payType on the next barcode request. The wait dialog
					// cannot be cancelled and is dismissed when a successful 2330 response
					// arrives.
					UserSession.getInstance().userId=paytype;
					sendQueryBarcode();
					showWaitDialog();
					dialog.dismiss();
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the container visible and, the first time, sets up SungJrInterface and places its
	 * fragment into R.id.barcode_sungjr through the activity's fragment manager.
	 */
	private void showSungJr() {
		layoutSungJr.setVisibility(View.VISIBLE);
		if(!isSungJrInited) {
			SungJrInterface.init(IpApplication.getInstance());
			SungJrInterface.initFragment(R.id.barcode_sungjr, getActivity().getSupportFragmentManager());
			isSungJrInited=true;
		}
	}

	private void hideSungJr() {
		layoutSungJr.setVisibility(View.INVISIBLE);
	}

	/**
	 * Null-safe because the dialog is created only after the first barcode request. It also shows
	 * the loading layouts, and dismissWaitDialog hides them again when a code arrives.
	 */
	private void showWaitDialog(){
		if(mPopupDialogNotCancelable!=null && !mPopupDialogNotCancelable.isShowing()){
			mPopupDialogNotCancelable.show();
		}
		layoutBarcodeError.setVisibility(View.VISIBLE);
		layoutBarcodeError_qrcode.setVisibility(View.VISIBLE);
	}
	private void dismissWaitDialog(){
		if(mPopupDialogNotCancelable!=null && mPopupDialogNotCancelable.isShowing()){
			mPopupDialogNotCancelable.dismiss();
		}
		layoutBarcodeError.setVisibility(View.INVISIBLE);
		layoutBarcodeError_qrcode.setVisibility(View.INVISIBLE);
	}
	
	
	
	
	
	/**
	 *
	 * description: 显示 选择支付方式的弹出框
	 * 
	 * @param payInfo
	 */
	public void showPayTypeDialog(JSONObject payInfo) {
		if (payInfo == null) {
			return;
		}
		try {
			/* 处理 cardList */
			final JSONArray cardList = payInfo.optJSONArray("cardList");
			if (cardList == null || cardList.length() == 0) {
				return;
			}
			Builder b = new Builder(getActivity());
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.newscanpay_paytypepopup, null);
			// As with the other popups, the dialog is shown and its content then replaced; the
			// decor padding is cleared so the layout spans the full width.
			final AlertDialog dialog = b.show();
			dialog.setContentView(v);
			LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setWindowAnimations(R.style.choosemoduledialog);
			dialog.show();

			TextView btn_title = (TextView) dialog.findViewById(R.id.paytypePopupTitle);
			TextView btn_desc = (TextView) dialog.findViewById(R.id.paytypePopupDesc);
			ListView listView = (ListView) dialog.findViewById(R.id.paytypePopupList);
			ImageView btn_close = (ImageView) dialog.findViewById(R.id.paytypePopupClose);

			
			btn_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Tracker.onClick(arg0);
					dialog.dismiss();
				}
			});
			
			String payTitle = payInfo.optString("payTitle");
			String payDesc = payInfo.optString("payDesc");
			btn_title.setText(String.valueOf(payTitle));
			btn_desc.setText(String.valueOf(payDesc));
			PaytypeAdapter paytypeAdapter = new PaytypeAdapter(getActivity(), payInfo);
			paytypeAdapter.setSelectedSeq(UserSession.getInstance().sessionId);
			listView.setAdapter(paytypeAdapter);
			
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Tracker.onItemClick(parent, view, position, id);
					JSONObject currentcardType = cardList.optJSONObject(position);
					String seq = currentcardType.optString("seq");
					// The "" + concatenation turns a null stored seq into the text "null", so the
					// compare does not throw. Tapping the card already in use only closes the
					// sheet.
					if(("" +UserSession.getInstance().sessionId).equals(seq)){
						dialog.dismiss();
						return;
					}
					
					// showPayType stores the new seq before sendQueryBarcode reads it, so this
					// order makes the request use the tapped card.
					showPayType(currentcardType);
					sendQueryBarcode();
					showWaitDialog();
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
