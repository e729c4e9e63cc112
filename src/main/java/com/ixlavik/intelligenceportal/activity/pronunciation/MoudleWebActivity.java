package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.galtaria.app.PaymentTask;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.alipay.PayResult;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialogWeb;
import com.ixlavik.intelligenceportal.cropimg.BlankPopupWindow;
import com.ixlavik.intelligenceportal.cropimg.ImageSavePopup;
import com.ixlavik.intelligenceportal.cropimg.PickPhotoPopup;
import com.ixlavik.intelligenceportal.cropimg.PickVideoPopup;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.WebViewManager;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.DormenixInterface;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.media.net.UploadTask;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import com.baidu.location.LocationClientOption;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.gardetia.webcache.WebCache;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.ixlavik.intelligenceportal.cropimg.SaveImageTask;
import com.ixlavik.intelligenceportal.utils.ExecutorPools;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.zxing.client.android.CaptureActivity;
import com.gardetia.filechooser.FileChooserPopup;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.Intents;
import android.support.v4.content.FileProvider;
import com.ixlavik.intelligenceportal.cardscan.ProgressDialogHelper;
import com.ixlavik.intelligenceportal.callback.ClickCallback;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.utils.DesUtil;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.utils.sign.SignGenerator;
import com.gardetia.media.voice.AudioRecordActivity;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.activity.city.newreservation.tipdialog.TipPopuWindow;
import com.ixlavik.intelligenceportal.model.navigation.NavigationParams;
import com.ixlavik.intelligenceportal.utils.ImageSaver;
import com.ixlavik.intelligenceportal.utils.tts.TTSManager;
import com.ixlavik.intelligenceportal_extends.ScanInterface;
import com.gardetia.liteav.trtc.TRTCManager;
import org.json.JSONException;
import android.view.LayoutInflater;
import android.widget.Button;
import com.ixlavik.intelligenceportal.auth.ZmxyHelper;
import com.ixlavik.intelligenceportal.utils.InnerScrollView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import javax.crypto.Cipher;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import com.ixlavik.intelligenceportal.cropimg.CropImageActivity;
import com.ixlavik.intelligenceportal.cropimg.ImageFileUtils;
import com.ixlavik.intelligenceportal.cardscan.CardImageUploadTask;
import com.ixlavik.intelligenceportal.cardscan.ImageUploadTask;
import java.io.IOException;
import android.app.AlertDialog;
import android.util.Base64;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.alipay.AlipayHolder;
import com.ixlavik.intelligenceportal.utils.TimeTracer;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import java.io.FileNotFoundException;
import android.app.Activity;
import android.graphics.drawable.PaintDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import com.google.gson.JsonObject;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.tool.onekeyshare.OnekeyShare;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.PaAuthInterface;
import java.net.URLEncoder;
import com.ixlavik.intelligenceportal.step.StepServiceManager;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew.AuthRequest;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew.GetCityListCallback;
import com.ixlavik.intelligenceportal_extends.UnionpayqrcodeInterfaceNew.GetQrcodeCallback;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto.IdcPhotoActivity;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.LzPayInterface;
import com.ixlavik.intelligenceportal_extends.ZnmhEsscInterface;
import com.ixlavik.intelligenceportal_extends.contractgeneration.ContractGenerationInterface;

/**
 * 网页 activity
 *
 * Web page host that starts pickers, cameras, scanners and face checks for the page. It sends each
 * result back to the page through JavaScript callbacks or the WebView file chooser callbacks.
 */
public class MoudleWebActivity extends BaseActivity {

	
	/**
	 * Name and value of one query parameter as parasParams produces it, with the value still
	 * URL-encoded. Both getters prefix an empty string, so an unset field reads back as the text
	 * "null" instead of null. The lookup helpers compare names with equals on that text, so they
	 * never meet a null name.
	 */
	public static class WebParam {

        private String name;
        private String value;

        public String getName() {
            return "" + name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return "" + value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
	
	 /**
	  * One entry of the title-bar drop-down, built by parseMenuInfo from a menu_titleN and
	  * menu_urlN pair after URL-decoding both. As with WebParam, the getters turn an unset field
	  * into the text "null".
	  */
	 class WebMenuItem {

	        private String title;
	        private String url;

	        public String getTitle() {
	            return "" + title;
	        }

	        public void setTitle(String title) {
	            this.title = title;
	        }

	        public String getUrl() {
	            return "" + url;
	        }

	        public void setUrl(String url) {
	            this.url = url;
	        }
	    }

	/**
	 * Same values as the literals 1 (city list) and 2 (QR code) that ShareInterface passes to
	 * requestUnionQueryUserBind and that the 2367 handler compares with unionQueryUserIdType.
	 */
	public static final int TYPE_CITYLIST=1;
	public static final int TYPE_QRCODE=2;
	/**
	 * Request codes for the two liveness flows: 2101 reports to faceDetectionResult, and 2102
	 * continues the global real-name check. detectFace passes the literal 2101 and
	 * onActivityResult switches on literals, so any change here must be repeated at those places.
	 */
	private static final int DETECT_FACE=2101;
	private static final int DETECT_FACE_FORID=2102;
    /**
     * Payment type names as the 2971 reply carries them and as payError compares them with
     * currentRequestPayType; payError and the 2971 case write the same text as literals.
     */
    public static final String ALIPAY="alipay";
    public static final String ALIPAYV2="alipayV2";
    public static final String WXPAY="wxpay";
    public static final String BESTPAY="bestpay";
    
	/**
	 * Request codes for startActivityForResult. The launch sites and onActivityResult mostly write
	 * the same numbers as literals (3101, 4, 5, 1103, 4101, 0, 2, 3). Only SCAN_IDCCARD is
	 * referenced by name, in mScanHandler, so renumbering also means editing each literal.
	 */
	private static final int REQUEST_WEB_AUTH = 3101;
	private static final int REQUEST_RECORDAUDIO = 4;
	private static final int REQUEST_SCAN_QRCODE_SDK = 5;
	private static final int SCAN_IDCCARD = 1103;
    private static final int SCAN_BANKCARD = 1104;
    private static final int SCAN_CARPLATE = 1105;
	
	private static final int REQUEST_IDCPHOTOTAKEN = 4101;
	private static final int QRCODE_SCAN=0;
	private static final int QRCODE_SCAN_MOBIKE=3;
	private static final int QRCODE_SCAN_HELLOBIKE=2;

	/**
	 * The what values read by mBestPayHandler: ORDER_SUCCESS carries the order Hashtable for
	 * PaymentTask.pay, and ORDER_FAIL reports a failed order to the page with code "0".
	 */
	private static final int ORDER_SUCCESS=0;
	private static final int ORDER_FAIL=1;
	public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	public static final String ALIPAY_SIGNATURE ="406d5150e64381124a7e8569f9784ed0";
	
	/**
	 * Result codes passed to payError. 00000 means the sign or MAC in the decrypted pay data
	 * differs from currentRequestPaySign. 00001 means the pay request failed or its reply could
	 * not be handled. 00002 means the WeChat app is missing. 00003 means the user cancelled the
	 * confirm popup.
	 */
	public static final String PAYERROR_SIGNCHECKERROR="00000";
	public static final String PAYERROR_NETWORKERROR="00001";
	public static final String PAYERROR_CLIENTNOTINSTALLED="00002";
	public static final String PAYERROR_USERCANCELED="00003";

    /**
     * Current WebView that jsCallback and most page callbacks write to. loadUrl and stackBack
     * repoint it to the view the stack returns, so after a page opens in a new view this is no
     * longer the view found in onCreate.
     */
    WebView webView;
	public static final String KEY_AUTHORYTEST = //应用公钥
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvcU4b67TM893babGOTANWsFlm" +
            "2zyvhaOJg7eivbUfPO4oR7TYFYmTxekOKydQvlKns6+lPDvwCHpbSOuf7YpZgOsy" +
            "JSUDNenBxdgYbrO4uuXIYNfGfgT6jiLv9T6R9xxkCyYqtXRZOSag+mMXa0zIM1jE" +
            "BR5foPVzNZTt3WG4mQIDAQAB";
    UnionpayqrcodeInterfaceNew.AuthRequest authRequest;
    /**
     * Set by requestUnionQueryUserBind before request 2367 goes out. The 2367 success case and the
     * 2367/2368 failure cases read it to decide whether the page gets the city list callback or
     * the QR code callback.
     */
    private int unionQueryUserIdType = 0;//0:未初始化;1:获取用户所有城市;2:获取二维码
	/**
	 * Upload kinds stored in currentUploadType. uploadProgressHandler sends audio results to
	 * recordingVoiceCallBack and video results to recordingVideoCallBack.
	 */
	public static final int FILEUPLOAD_RECORDAUDIO=0;
	public static final int FILEUPLOAD_RECORDVIDEO=1;
    private boolean isMsg;
	private boolean isDestroyed = false;
    private ConfirmTipDialogWeb mUploadConfirmDialog;
    
    private TransparentProgressDialog mPopupDialogNotCancelable;

	private FileChooserPopup mPickFilePopupWindow;// 选择文件

    /**
     * Besides the views, it holds the progress bar, the JavaScript interface objects and the
     * picker, long-click, fullscreen and title hooks that initWebViewConfig installs.
     * injectJsInterfacesIfNeeded is called from several page events in the client.
     */
    WebViewManager stack;//webview堆栈
	private ProgressBar progress_Bar;// 页面进度条
	TextView textTitle;// 显示的标题信息
    private RelativeLayout butBack;
    RelativeLayout waitLay;
    private RelativeLayout video_fullscreencontent;

    private LinearLayout layoutWebClose;
    private ImageButton textWebClose;
	// ------文件上传-------

	RelativeLayout no_tip;
    /**
     * selectPhotoType from an uploadImgByClient URL: onlyAlbum opens the album at once, onlyCamera
     * opens the camera at once, and anything else shows the choice popup.
     */
    private String selectPhotoType;

    private String currentCertifyId; //缓存芝麻信用第三方认证的认证id

    /**
     * Limit in seconds for the 1002 external-camera result, set by startRecordingVideo. The
     * measured length is the player duration in milliseconds divided by 1000.
     */
    private int videoMaxDuring;

    /**
     * URL-decoded upload target from a recordingVoice or recordingVideo link. uploadFile passes it
     * to UploadTask, so one of those starts must run before a recording result arrives.
     */
    private String uploadServerUrl;
    /**
     * Pending answer for the older single-file chooser. The paths that answer it call
     * onReceiveValue and, in most places, set it to null so a later result cannot deliver a second
     * value.
     */
    private ValueCallback<Uri> fileuploadFilePathCallbackNew;
    private BlankPopupWindow fileuploadPickPhotoPickup;
    /**
     * Pending answer for the array-based chooser. An empty array tells the page that nothing was
     * picked.
     */
    private ValueCallback<Uri[]> fileuploadFilePathCallback;
    private WebChromeClient.FileChooserParams fileuploadFileChooserParams;
    private PickPhotoPopup pickPhotoPopuNew;
    private PickVideoPopup pickVideoPopuNew;
    private ImageSavePopup longClickPopup;

    /**
     * FILEUPLOAD_RECORDAUDIO or FILEUPLOAD_RECORDVIDEO. uploadFile sets it before the task starts,
     * so uploadProgressHandler picks the matching page callback.
     */
    private int currentUploadType;

	// ------文件上传-------
	private WebView fileUploadWebView;

	PopupWindow popup;// 自定义下拉菜单

    PopupWindow popWxConfirmWindow;
    PopupWindow popPayConfrimWindow; 
    /**
     * Extras from the qrextras intent value, present only when this screen was opened from a QR
     * reply or from jumpMoBike. getInfo answers the page only while it is non-null.
     */
    private JSONObject jsonQrparams;
    String title;
	private ImageButton imageOperate;    // 用于显示按钮图标

    private RelativeLayout layoutTitleBackGround;//标题栏背景色 的布局

    private LinearLayout layoutTitleBar;
    
    private String url;
    List<WebMenuItem> menuList = new ArrayList<WebMenuItem>();;
    /**
     * Parameters of the last URL that parseUrl or checkTypeInfo handed to parasParams. The
     * one-argument getParam reads this list, so its answers depend on which of those two ran last.
     */
    private List<WebParam> paramList = new ArrayList<WebParam>();

    UploadTask uploader;
    private RelativeLayout butOperate;
    private RequestSender http;

    
    /**
     * When true, onCreate loads the URL without the GPS, timestamp, token, steps and power
     * rewrites.
     */
    private boolean fromQrCode;

	JSONObject jsonAccessToken;
	private String curAccessToken;

	private String curAppId;

    private String currentOemId;
    private String unionCityCode; //全国一码通的cityCode
    private String unionServiceScope; //全国一码通的serviceScope

    /**
     * Options for the card scanner built by startIdcScan. They are handed to CardImageUploadTask
     * when the 1103 result arrives.
     */
    private JSONObject requestScanJson;

    /**
     * JavaScript function names supplied by the page. mobikeScanCallback and helloBikeCallback
     * call a function of that name with the scan result.
     */
    String moBikeCallback;

	String helloBikeCallback;
	String shareTitle;
	String shareMsg;
	String shareIcon;
	String shareUrl;
	String uploadImgUrl;//图片裁剪 压缩完 回调url

    /**
     * Street address from the first location fix. checkUploadImg sends it to the page through
     * putAddress, so before the first fix the page receives the text null.
     */
    String addrStr;

    private LocationClient mLocationClient;

    /**
     * Scene id and scType from a type=localcamera URL, stored by checkTypeInfo before the scanner
     * opens.
     */
    private String qrCodeSceneId = "";
    boolean hasShare;
	
	private boolean isFirstLocate = true;
    private String scType = "";
    /**
     * Module key from the key intent extra. It is sent with auth, pay, sign and share requests and
     * recorded on module entry and exit.
     */
    private String key = "";
    /**
     * Time of the last page load in milliseconds, -1 before any load. checkUrl compares against it
     * so that two loads within 800 ms count as a repeat.
     */
    private long lastTime = -1;
	String fileName = AppFileUtils.jltpsbImage;

	/**
	 * Camera output file. The photo flows (request 6 and 206) and the Uri built in checkUploadImg
	 * all point at this same path, so a new shot overwrites the last one.
	 */
	File newFile = new File(AppFileUtils.jltpsbImage);
    File videoFile = new File(AppFileUtils.registerVideoFile);
    /**
     * Target JPEG size in kilobytes for compressImage. checkUploadImg resets it to 200 or to the
     * page's imgSize, while the face paths set it to 20, so each path must set it before
     * compressing.
     */
    int  imgSize = 200;
    /**
     * imgNum from the upload URL, passed to ImageUploadTask with each upload.
     */
    private int index = 1;

    /**
     * The value "1" sends picked or shot pictures to CropImageActivity (request 7) before upload;
     * any other value uploads them directly.
     */
    private String isEdit = "0";

    /**
     * Payment task that receives the order Hashtable in bestPay and in mBestPayHandler.
     */
    PaymentTask task = new PaymentTask(this);


    /**
     * 发起支付订单认证request的key
     */
    private String currentRequestPaySign = "";
    /**
     * Type and encrypted params cached by payConfirm or requestPayNew. payError chooses its JSON
     * shape from the type. The 2971 handler passes the params to rsaDecryptParamByPrivateKey as
     * the data argument, with the reply's params as the key argument.
     */
    private String currentRequestPayType = "";
    private String currentRequestPayParams = ""; //缓存支付接口的请求参数，用于解密返回的支付参数
    /**
     * User agent set by checkMynjUserAgent, initQrParams or addPower. loadUrl applies it again
     * after each navigation, so a view the stack switches to also gets it.
     */
    private String userAgent = null;

    
    /**
     * Set in onCreate from the alipayH5NativeEnabled=true flag in the start URL. When true,
     * shouldOverrideUrlLoading lets PayTask try each link first.
     */
    boolean alipayH5NativeEnabled = false;
    /**
     * Web cache switch, on by default. initWebCache turns it off when the close_webcache config
     * value is "0".
     */
    private boolean webcacheEnabled = true;

    // 颜色支持#FFFFFF格式，默认为透明
    private int defaultTitleColor = Color.argb(0, 0, 0, 0);
    /**
     * Most recent fix from MyLocationListener, null until the first one arrives. checkGpsInfo,
     * getNALocation, getInfo and the 2367 QR code request read it; while it is null they skip the
     * call or send empty coordinates.
     */
    private BDLocation mLastLocation = null;

    /**
     * Set by detectFace and read when the 2101 result arrives. True sends the liveness image with
     * checkSimilarIdNumber to the server as request 2312; false reports success directly.
     */
    private boolean checkSimilar = false;
    private String checkSimilarIdNumber = "";
    private boolean isFirstLoc = true;
    /**
     * Progress helper and its dialog for the current upload. uploadProgressHandler delivers
     * results only while mUploadDialog is showing, so a message that arrives after it closes is
     * dropped.
     */
    ProgressDialogHelper mProgressDialog = null;
    Dialog mUploadDialog = null;

    /**
     * Set only by the confirm button of captureScreenConfirm, so closing the popup any other way
     * saves nothing.
     */
    boolean shouldCaptureScreen = false;

    /**
     * URL that back() reached inside one view's history. onPageFinished sees it non-null, clears
     * it and skips hash-route handling for that one finished load.
     */
    private String backUrl = null;
	private String unLat = "";
	private String unLng = "";

     /**
      * Closes the shared progress dialog first. It then hands the order Hashtable in msg.obj to
      * PaymentTask.pay, or reports a failed order to the page.
      */
     final Handler mBestPayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            }
            switch (msg.what) {
                case ORDER_SUCCESS:
                    task.pay((Hashtable) msg.obj);
                    // 请求成功
                    break;
                case ORDER_FAIL:// 请求失败
                    bestPayCallback("0", "下单失败");
                    break;
            }
        };

    };

    /**
     * Receives card recognition results from CardImageUploadTask. Both what 0 and what 1 forward
     * msg.obj to the page as an ID card result; other what values are ignored.
     */
    private Handler mScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String scanResult = (String) msg.obj;
                    scanCallBack(SCAN_IDCCARD, scanResult);
                    break;
                }
                case 1: {
                    String scanResult = (String) msg.obj;
                    scanCallBack(SCAN_IDCCARD, scanResult);
                    break;
                }
            }
        }
    };

    /**
     * Registered with IpApplication in onCreate so the WeChat result reaches this screen. msg.what
     * is the WeChat result code, sent to the page as text.
     */
    private final Handler mWXPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wxPayCallback(String.valueOf(msg.what));
        }
    };

    /**
     * Receives Alipay outcomes. what 0 carries an error text. what 1 carries the raw result
     * string, which PayResult splits into status, info and result. what 2 means a sign mismatch
     * and is reported as 00000.
     */
    private final Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PrintStream out = System.out;
            new StringBuilder("----mAlipayHandler----").append(msg.what);
            switch (msg.what) {
                case 0:
                    aliPayCallback("0", (String) msg.obj, "");
                    break;
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.resultInfo;
                    String resultStatus = payResult.resultStatus;
                    new StringBuilder("----mAlipayHandler----").append(msg.what).append("||resultInfo")
                            .append(resultInfo).append("||resultStatus").append(resultStatus);
                    // Status 9000 shows the success toast and 8000 shows the pending toast; any
                    // other status shows the failure toast. In all three cases the page receives
                    // the raw status, info and result.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MoudleWebActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MoudleWebActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MoudleWebActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    aliPayCallback(resultStatus, resultInfo, payResult.result);
                    break;
                }
                case 2:
                    payError(PAYERROR_SIGNCHECKERROR, "");
                    break;
            }
        }
    };

    /**
     * Upload events: what 1 is success with the server reply, 2 is failure, 3 is progress as an
     * Integer, and 10 is a user cancel that also cancels the running UploadTask. Results go to the
     * voice or video page callback chosen by currentUploadType.
     */
    private Handler uploadProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1: {// 上传成功
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                        mUploadDialog.dismiss();
                        String result = (String) msg.obj;
                        switch (currentUploadType) {
                            case FILEUPLOAD_RECORDAUDIO:
                                recordVoiceCallback(true, String.valueOf(result));
                                break;
                            case FILEUPLOAD_RECORDVIDEO:
                                recordVideoCallback(true, String.valueOf(result));
                                break;
                        }
                    }
                    break;
                }
                case 2: {// 上传失败
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                        mUploadDialog.dismiss();
                        switch (currentUploadType) {
                            case FILEUPLOAD_RECORDAUDIO:
                                recordVoiceCallback(false, "网络异常");
                                break;
                            case FILEUPLOAD_RECORDVIDEO:
                                recordVideoCallback(false, "网络异常");
                                break;
                        }
                    }
                    break;
                }
                case 3: {// 上传进度
                    int progress = (Integer) msg.obj;
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                        mProgressDialog.setProgress(progress);
                    }
                    break;
                }
                case 10: {// 用户取消上传
                    if (uploader != null) {
                        uploader.cancel(true);
                    }
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                        mUploadDialog.dismiss();
                        switch (currentUploadType) {
                            case FILEUPLOAD_RECORDAUDIO:
                                recordVoiceCallback(false, "用户取消");
                                break;
                            case FILEUPLOAD_RECORDVIDEO:
                                recordVideoCallback(false, "用户取消");
                                break;
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Share and image-upload events. what 0 is a share result code: it is sent to the page and,
     * for real-name state "0", followed by a share score request. what 2 is the upload reply,
     * passed to uploadImgOver. what 3 shows an upload failure toast.
     */
    Handler MHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                        sendAddShareScore();
                    }
                    try {
                        String code = (String) msg.obj;
                        shareCallback(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: {
                    String imgResult = (String) msg.obj;
                    // JSONObject.quote turns the reply into a double-quoted literal, so quotes or
                    // backslashes in it cannot end the script early.
                    jsCallback(webView, "javascript:uploadImgOver(" + JSONObject.quote(String.valueOf(imgResult)) + ")", null);
                    break;
                }
                case 3:
                    Toast.makeText(MoudleWebActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Installed as the RegisterPrefs handler by requestGetZmxyUrlThirdParty. what 0 carries a JSON
     * object whose result and zmFaceImg fields go to zmxyFaceAuth on the page.
     */
    Handler zmxyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject result = (JSONObject) msg.obj;
                    String code = result.optString("result");
                    String faceImg = result.optString("zmFaceImg");
                    zmxyAuthCallback(code, faceImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
	
	/**
	 * First step of the page's global real-name check. The page JSON becomes a map, the module key
	 * is added as appId, and request 2357 goes out. Its reply opens face detection (2102), the
	 * 2102 result uploads the face (2358), and the 2358 reply reaches the page through
	 * grobalRealnameCallback.
	 */
	private void sendCertTokenForId(String requestParams) {
        Map<String, Object> params = convertJSONStringToMap(requestParams);
        // Text that Gson cannot parse gives null here, and the page is told that the request
        // format is wrong.
        if (params == null) {
            grobalRealnameCallback(false, "请求格式有误！");
            return;
        }
        params.put("appId", key+"");

        PrintStream out = System.out;
        new StringBuilder("--------sendCertToken---").append(params);
        http.sendEncryptedRequest(2357, params);
    }
	
	/**
	 * Sends the page JSON as request 2326. onPostHandle ignores a success reply, while a failure
	 * reaches the page through grobalRealnameCallback.
	 */
	private void sendCertToken(String requestParams) {
        Map<String, Object> params = convertJSONStringToMap(requestParams);

        http.sendEncryptedRequest(2326, params);
    }

	/**
	 * Handles the 2357 reply. It keeps cert_token for requestrzResultForId, asks for the camera
	 * (and storage below Android 10), and starts the face SDK with request 2102. A false return
	 * from startFaceDetect means the SDK refused to run, and the page receives that as a failure
	 * message.
	 */
	private void startGlobalRealNameCheckForId(String callbackData) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(callbackData);
            certTokenForId = json.optString("cert_token");

            String[] permissions = null;
            if (Build.VERSION_CODES.Q <= android.os.Build.VERSION.SDK_INT) {
                permissions = new String[] {Manifest.permission.CAMERA};
            } else {
                permissions = new String[] {Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
            }

            // The rationale callback continues at once, so the system dialog appears without an
            // explanation step.
            AndPermission.with(this).permission(permissions)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> data,
                                                  final RequestExecutor executor) {
                            executor.execute();
                        }
                    }).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    try {
                        if (!DormenixInterface.startFaceDetect(MoudleWebActivity.this, DETECT_FACE_FORID)) {
                            org.json.JSONObject callbackData_permission_fail = new org.json.JSONObject();
                            callbackData_permission_fail.put("success", "false");
                            callbackData_permission_fail.put("msg", "系统监测到当前运行环境存在安全风险，无法使用该功能。");
                            grobalRealnameCallback(callbackData_permission_fail.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).onDenied(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
                    PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Builds the {success, msg} JSON with both values as text and passes it to the string
	 * overload.
	 */
	private void grobalRealnameCallback(boolean issuccess, String mesg){
		try {
			org.json.JSONObject callbackData = new org.json.JSONObject();
			callbackData.put("success", issuccess+"");
			callbackData.put("msg", mesg+"");
			grobalRealnameCallback(callbackData.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Removes the data_type_cache field, then calls globalRealCheckCallBack with the JSON as a
	 * quoted JavaScript string. Text that is not valid JSON throws in the constructor, and nothing
	 * is sent.
	 */
	private void grobalRealnameCallback(String callbackData){
	
		 try {
	            org.json.JSONObject json = new org.json.JSONObject(callbackData);
	            if(json.has("data_type_cache")){
	                json.remove("data_type_cache");
	                callbackData = json.toString();
	            }
	            jsCallback(webView, "javascript:globalRealCheckCallBack(" + JSONObject.quote(callbackData) + ")", null);
	            PrintStream out = System.out;
	            new StringBuilder("-----grobalRealnameCallback----javascript:globalRealCheckCallBack('").append(callbackData).append("')");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}
    /**
     * Written by startGlobalRealNameCheckForId on the UI thread and read by the worker thread in
     * requestrzResultForId.
     */
    private String certTokenForId;

    /**
     * Order matters here. The web cache is set up before the layout, and initWebViewConfig runs
     * before the first load so the client and interfaces are already in place. The URL is
     * rewritten step by step before loadUrl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebCache();
        setContentView(R.layout.voice_web_new);
        progress_Bar = (ProgressBar) findViewById(R.id.progress_Bar);
        // Prefixing an empty string turns a missing extra into the text "null", so the string
        // calls below never meet null.
        url = "" + getIntent().getStringExtra("url");
        title = "" + getIntent().getStringExtra("title");
        key = "" + getIntent().getStringExtra("key");
        fromQrCode = getIntent().getBooleanExtra("fromqrcode", false);
        
        // This sender's replies come back through mHandler into the onPostHandle methods of this
        // class.
        http = new RequestSender(MoudleWebActivity.this, mHandler);
        isMsg = getIntent().getBooleanExtra("ismsg", false);
        if (title == null || title.equals("")) {
            title = "智能语音";
        }
        webView = (WebView) findViewById(R.id.voice_webview);
        initWebViewConfig();
        // Tested on the start URL before any extra params are appended.
        if (checkAlipayH5Native(url)) {
            alipayH5NativeEnabled = true;
        } else {
            alipayH5NativeEnabled = false;
        }
        // The rewrites run in a fixed order: module extras, user agent, then (unless opened from a
        // QR code) GPS status, timestamp, token, steps and power sign.
        url = addExtraParams(url);
        url = checkMynjUserAgent(url);
        if (!fromQrCode) {
            url = checkGpsStatusInfo(url);
            // addTimeStemp is skipped for powerSign=1 links. This test must come before addPower,
            // which replaces that marker with the sign.
            if(!url.contains("powerSign=1")){
                url = addTimeStemp(url);
            }
            url = addToken(url);
            url = addSteps(url);
            url = addPower(url);
        }
        webView.loadUrl(url);
        // Counts the first load, so a navigation within 800 ms counts as a repeat in checkUrl.
        lastTime = System.currentTimeMillis();
        
        butOperate = (RelativeLayout) findViewById(R.id.btn_refresh);
        imageOperate = (ImageButton) findViewById(R.id.image_fresh);
        imageOperate.setVisibility(View.INVISIBLE);
        butBack = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        layoutTitleBar = (LinearLayout) findViewById(R.id.titlebar);
        no_tip = (RelativeLayout) findViewById(R.id.no_tip);
        waitLay = (RelativeLayout) findViewById(R.id.wait_lay);
        textWebClose = (ImageButton) findViewById(R.id.text_webclose);
        layoutWebClose = (LinearLayout) findViewById(R.id.layout_webclose);
        layoutTitleBackGround = (RelativeLayout) findViewById(R.id.item_top_mask);
        video_fullscreencontent = (RelativeLayout) findViewById(R.id.video_fullscreencontent);
        
        MoudleWebActivity.this.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
			}
		});
        
        // Hidden until back() first runs. From then on the close button leaves the module at once,
        // recording the exit, whatever history the pages have.
        layoutWebClose.setVisibility(View.INVISIBLE);
        textWebClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                Tracker.onClick(view);
                RecordManager.getInstance(MoudleWebActivity.this).addModuleInOrOut(false,key, "", "");
                MoudleWebActivity.this.finish();
            }
        });
        no_tip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Tracker.onClick(view);
                webView.reload();
            }
        });
        
        
        // With menu items, the button opens the drop-down, which lists share first when sharing is
        // on. With no items it shares directly, or does nothing when the page set no share info.
        butOperate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Tracker.onClick(view);
                if (menuList.size() > 0) {
                    showMenu(view);
                } else {
                    if(hasShare){
                        showShare();
                    }
                }
            }
        });
        
        butBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Tracker.onClick(view);
                back();
            }
        });
        
        textTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Tracker.onClick(view);
                captureScreenConfirm();
            }
        });
        // Title text, bar colour and bar visibility all come from parameters of the rewritten URL.
        updateTitle(url);
        updateTitleColor(url);
        checkTitleBarVisibie(url);
        String[] permissions;
        // On Android 10 and later only location is requested; older versions also ask for storage
        // and phone state.
        if(29<= Build.VERSION.SDK_INT){
            permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", };
        }else {
            permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE" };
        }
        // Location starts whether the permissions are granted or denied; a denial also shows the
        // denied list.
        AndPermission.with(this)
                .permission(permissions)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context,List<String> permissions,final RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startLocation();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // 判断用户是否拒绝了某些权限。
                        PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                        startLocation();
                    }
                })
                .start();
        // Routes the WeChat payment result to this screen's mWXPayHandler.
        IpApplication.getInstance().setWxPayHandler(mWXPayHandler);
        // Records entry into the module. back(), the close button and msgBack record the matching
        // exit.
        RecordManager.getInstance(MoudleWebActivity.this).addModuleInOrOut(true,key, "", "");
        
        initDialog();
        initQrParams();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
        
    }
    
    /**
     * Toggles FLAG_FULLSCREEN on the window, only on Android 6 and later and only when the root
     * layout exists. It runs when a page video enters or leaves fullscreen.
     */
    public void setFullScreen(boolean fullScreen) {
        View decorView = findViewById(R.id.layout);
        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && decorView != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
            }
        }
    }
    
    /**
     * Reports ESSC SDK initialisation to the page as {success, msg, data} JSON in a single-quoted
     * argument. esscCallback does the same for startSdk results.
     */
    private void esscInitCallback(boolean success, String msg, String data) {
        try {
            JSONObject json=new JSONObject();
            json.put("success",String.valueOf(success));
            json.put("msg",String.valueOf(msg));
            json.put("data", data);
            jsCallback(webView, "javascript:esscInitCallback('"+json.toString()+"')", null);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void esscCallback(boolean success, String msg, String data) {
        try {
            JSONObject json=new JSONObject();
            json.put("success",String.valueOf(success));
            json.put("msg",String.valueOf(msg));
            json.put("data", data);
            jsCallback(webView, "javascript:esscCallback('"+json.toString()+"')", null);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The cache is on by default. A close_webcache value of "0" turns it off, any other non-empty
     * value keeps it on, and a missing or empty entry leaves the default. shouldInterceptRequest
     * checks the same flag on each request.
     */
    private void initWebCache() {
        if(IpApplication.configMap.containsKey("close_webcache")){
            if(!"".equals(IpApplication.configMap.get("close_webcache").getValue())){
                if(IpApplication.configMap.get("close_webcache").getValue().equals("0")){
                    webcacheEnabled = false;
                }else{
                    webcacheEnabled = true;
                }
            }
        }
        if(webcacheEnabled){
            WebCache.init(getApplicationContext());
        }
    }
    
    /**
     * Second upload of the real-name check (request 2358). The non-cancelable dialog shows on the
     * calling thread. A worker then rotates and scales the face image, compresses it under
     * imgSize, Base64-encodes it and sends it with cert_token. onPostHandle closes the dialog for
     * 2358; on any exception the worker posts a failure toast and closes the dialog itself.
     */
    private void requestrzResultForId(final String imgFullpath){
        if (mPopupDialogNotCancelable != null) {
            if (!mPopupDialogNotCancelable.isShowing()) {
                mPopupDialogNotCancelable.show();
            }
        }
        Runnable run = new Runnable() {
            
            @Override
            public void run() {
                Map<String, String> dataSource = new HashMap<String, String>();
                FileInputStream fis = null;
                ByteArrayOutputStream stream = null;
                try {
                    File file = new File(AppFileUtils.registerImageDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    dataSource = new HashMap<String, String>();
                    stream = new ByteArrayOutputStream();
                    // Sets the shared size target to 20 KB for this image; checkUploadImg sets it
                    // again before the next picture upload.
                    imgSize = 20;
                    System.gc();
                    Thread.sleep(10);
                    // 先压缩尺寸，再压缩质量
                    compressImage(matrixPic(imgFullpath), AppFileUtils.jltpsbImage);

                    System.gc();
                    Thread.sleep(20);

                    // Reads back the compressed file, not the original, so the request carries the
                    // small JPEG.
                    fis = new FileInputStream(new File(AppFileUtils.jltpsbImage));

                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                        stream.write(buffer, 0, len);
                    }
                    System.gc();
                    String encodeStr = Base64Util.encode(stream.toByteArray() );
                    stream.reset();
                    System.gc();
                    Thread.sleep(10);
                    // cert_token must have been stored by startGlobalRealNameCheckForId before
                    // this worker runs.
                    dataSource.put("cert_token",certTokenForId);
                    dataSource.put("funcId",encodeStr);
                    http.sendRequest(2358, dataSource);
                    
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            Toast.makeText(MoudleWebActivity.this,"人脸识别失败", Toast.LENGTH_SHORT).show();
                            if (mPopupDialogNotCancelable != null) {
                                if (mPopupDialogNotCancelable.isShowing()) {
                                    mPopupDialogNotCancelable.dismiss();
                                }
                            }
                        }
                    });

                    e.printStackTrace();
                } finally {
                    // Streams are closed in the finally block, so they are released on both the
                    // success and the failure path.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (stream != null) {
                        try {
                            stream.flush();
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        
        new Thread(run).start();
    }
    
    /**
     * Sends request 2327 with the token; its reply goes to globalRealCheckCallBack, and a failure
     * becomes a {success:false} object.
     */
    private void requestrzResult(String rzCode){
        Map<String, String> dataSource = new HashMap<String, String>();
        dataSource.put("cert_token",rzCode);
        http.sendRequest(2327, dataSource);
    }
    
    /**
     * Runs only when the screen was opened with qrextras. It stores them for getInfo and appends
     * /mynj to the user agent, which loadUrl then applies again.
     */
    private void initQrParams() {
        try {
            if (getIntent().hasExtra("qrextras")) {

                jsonQrparams = new JSONObject(getIntent().getStringExtra("qrextras"));
                userAgent = webView.getSettings().getUserAgentString()+"/mynj";
                webView.getSettings().setUserAgentString(userAgent);
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A dialog that neither back nor an outside touch can close, used while face, real-name and
     * payout requests run. Only the code that started the work, or onPostHandle, dismisses it.
     */
    private void initDialog() {
        mPopupDialogNotCancelable = new TransparentProgressDialog(this);
        mPopupDialogNotCancelable.setCancelable(false);
        mPopupDialogNotCancelable.setCanceledOnTouchOutside(false);
    }
    
    /**
     * A URL-decoded mynjuseragent parameter becomes the user agent. The URL itself comes back
     * unchanged, with the parameter still in it.
     */
    private String checkMynjUserAgent(String url) {
        if(url.contains("mynjuseragent")){
            String mynUserAgent = getParam(url, "mynjuseragent");
            if(mynUserAgent!=null&&!mynUserAgent.equals("")){
                try {
                    userAgent = URLDecoder.decode(mynUserAgent,"utf-8");
                    webView.getSettings().setUserAgentString(userAgent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
        return url;
    }
    
    private String addExtraParams(String url) {
        try {
            String extraParams = IpApplication.getInstance().getOpenModuleExtraParams(key);
            if(extraParams!=null&&!extraParams.equals("")){
                if(url.contains("?")){
                    url = url + "&" + extraParams;
                }else{
                    url = url + "?" + extraParams;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Starts the location client in high-accuracy mode with gcj02 coordinates, a fix every 15000
     * ms (15 s) and the address included. Each fix goes to MyLocationListener.
     */
    private void startLocation() {
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(15000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        MyLocationListener listener = new MyLocationListener();
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }

	/**
	 * Builds the WebViewClient and creates the WebViewManager with it. It then registers the
	 * interfaces and the picker, long-click, fullscreen and title hooks, and sets the client on
	 * the first view.
	 */
	private void initWebViewConfig() {

		WebSettings settings = webView.getSettings();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 相应js
																				// window.open、window.close
		webView.getSettings().setSupportMultipleWindows(true);// 支持多窗口 open close
																// 形式

		// /WebViewClient
		WebViewClient webViewClient = new WebViewClient() {
			// With the cache on, a WebCache response is served when one exists. Otherwise, and
			// whenever the cache is off, default loading runs.
			@Override
			@Nullable
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				if (webcacheEnabled) {
					WebResourceResponse response = WebCache.interceptRequest(request);
					if (response != null) {
						return response;
					}
					return super.shouldInterceptRequest(view, request);
				}
				return super.shouldInterceptRequest(view, request);
			}

			// Returns true for every link except WeChat pay pages, so the activity decides where
			// each navigation goes. With Alipay H5 pay enabled, PayTask may take the link;
			// otherwise it goes to MoudleWebActivity.loadUrl.
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				// Returning false lets this WebView load the WeChat pay page itself.
				if (url.startsWith("https://wx.tenpay.com/")) {
					return false;
				}

				boolean isIntercepted = false;

				if (alipayH5NativeEnabled) {
					// 判断该url是否支持支付宝的H5支付
					final PayTask task = new PayTask(MoudleWebActivity.this);
					// payInterceptorWithUrl returns true when the SDK takes over the link. Its
					// callback loads the return URL, if there is one, in the same view through
					// runOnUiThread.
					isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
						@Override
						public void onPayResult(final H5PayResultModel result) {
							// 支付结果返回
							final String url = result.getReturnUrl();

							if (!TextUtils.isEmpty(url)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										view.loadUrl(url);
									}
								});
							}
						}
					});
				}

				// 支持支付宝的H5支付
				if (isIntercepted) {
					return true;
				} else {
					MoudleWebActivity.this.loadUrl(view, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				// Hides the error tip left by a previous failed load.
				no_tip.setVisibility(View.INVISIBLE);
				stack.injectJsInterfacesIfNeeded();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);

				// Normal loads that are not photo-upload triggers go through loadUrlHash. A true
				// result is kept as the view tag, which stops back() from stepping through this
				// view's own history.
				if (backUrl == null && !checkUploadImg(url)) {
					boolean loadurlhash = loadUrlHash(view, url);
					if (loadurlhash) {
						view.setTag(R.id.layout, loadurlhash);
					}
				} else if (backUrl != null) {
					backUrl = null;
				} else {
					if (webView.getUrl().contains("#/")) {
						view.setTag(R.id.layout, null);
					} else
						view.setTag(R.id.layout, true);
				}

				stack.showCurrentWebView();

				// Reparses share, menu and title settings from the URL the view actually ended on,
				// after any redirect.
				parseUrl(webView.getUrl());
				stack.injectJsInterfacesIfNeeded();

				// Sends the last known position if this page asks for it with znmhlocation=true.
				checkGpsInfo();

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// Shows the retry tip and hides the view; tapping the tip reloads the page.
				no_tip.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);

				stack.revealCurrentWebView();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				stack.injectJsInterfacesIfNeeded();
				super.onLoadResource(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				stack.injectJsInterfacesIfNeeded();
				super.doUpdateVisitedHistory(view, url, isReload);
			}
		};

		// Pages reach the native objects by these names, for example
		// window.auth.getAccessToken(...), so the names must match what the pages call.
		stack = new WebViewManager(webView, webViewClient);
		stack.progressBar = progress_Bar;
		stack.addJavascriptInterface(new ShareInterface(), "znmh");
		stack.addJavascriptInterface(new HelloBikeInterface(), "HBJsBridge");// 共享单车
		stack.addJavascriptInterface(new ImageSaveInterface(), "ZnmhJsBridge");
		stack.addJavascriptInterface(new MobikeInterface(), "mynanjing");
		stack.addJavascriptInterface(new AuthInterface(), "auth");
		stack.addJavascriptInterface(new EsscInterface(), "essc");
		stack.configureWebView(webView);

		// 文件上传
		stack.filePickerListener = new WebViewManager.FilePickerListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onShowPicDialog(final WebView view, final ValueCallback<Uri[]> uriValueCallback, final WebChromeClient.FileChooserParams fileuploadFileChooserParams) {

				MoudleWebActivity.this.fileUploadWebView = view;
				MoudleWebActivity.this.fileuploadFilePathCallback = uriValueCallback;
				MoudleWebActivity.this.fileuploadFileChooserParams = fileuploadFileChooserParams;

				String types = "";
				String[] acceptType = MoudleWebActivity.this.fileuploadFileChooserParams.getAcceptTypes();
				if (acceptType != null && acceptType.length > 0) {
					for (int i = 0; i < acceptType.length; i++) {

						types += acceptType[i];

						if (i != acceptType.length - 1) {
							types += ",";
						}
					}
				}

				boolean iscapture = false;
				// isCaptureEnabled exists from Android 5, so earlier versions never ask for
				// capture.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					iscapture = fileuploadFileChooserParams.isCaptureEnabled();
				}
				mPickFilePopupWindow = new FileChooserPopup(MoudleWebActivity.this, types, iscapture) {
					@Override
					public void onCancel() {
						if (MoudleWebActivity.this.fileuploadFilePathCallback != null) {
							MoudleWebActivity.this.fileuploadFilePathCallback.onReceiveValue(new Uri[] {});
							MoudleWebActivity.this.fileuploadFilePathCallback = null;
						}
						if (MoudleWebActivity.this.fileuploadFilePathCallbackNew != null) {
							MoudleWebActivity.this.fileuploadFilePathCallbackNew.onReceiveValue(null);
							MoudleWebActivity.this.fileuploadFilePathCallbackNew = null;
						}
						super.onCancel();
					}
				};
				mPickFilePopupWindow.show();
				// 隐藏键盘
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onShowPicDialog(final ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				MoudleWebActivity.this.fileUploadWebView = MoudleWebActivity.this.webView;
				MoudleWebActivity.this.fileuploadFilePathCallbackNew = uploadFile;

				// Any non-empty capture attribute counts as capture.
				boolean iscapture = (capture != null && !capture.equals("")) ? true : false;
				mPickFilePopupWindow = new FileChooserPopup(MoudleWebActivity.this, acceptType, iscapture) {
					@Override
					public void onCancel() {

						if (MoudleWebActivity.this.fileuploadFilePathCallback != null) {
							MoudleWebActivity.this.fileuploadFilePathCallback.onReceiveValue(new Uri[] {});
							MoudleWebActivity.this.fileuploadFilePathCallback = null;
						}
						if (MoudleWebActivity.this.fileuploadFilePathCallbackNew != null) {
							MoudleWebActivity.this.fileuploadFilePathCallbackNew.onReceiveValue(null);
							MoudleWebActivity.this.fileuploadFilePathCallbackNew = null;
						}
						super.onCancel();
					}
				};
				mPickFilePopupWindow.show();
				// 隐藏键盘
				InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};

		// 长按识别二维码
		WebViewManager manager = this.stack;
		// On a long press over an image, shows the save and barcode popup and starts decoding a
		// barcode from a snapshot of the view. It returns false so the view's own long-click
		// handling still runs.
		View.OnLongClickListener longClickListener = manager.longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				if (v instanceof WebView) {
					final WebView webview = (WebView) v;

					longClickPopup = ImageSavePopup.create(MoudleWebActivity.this);
					longClickPopup.saveImageLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							longClickPopup.dismiss();
							// Saving runs on the shared async executor, off the UI thread, using
							// the image URL kept in lastResult.
							SaveImageTask task = new SaveImageTask(longClickPopup, longClickPopup.lastResult);
							ExecutorPools.asyncTaskExecutor.execute(task);
						}
					});
					longClickPopup.barcodeLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							longClickPopup.dismiss();
							// A decoded barcode is sent to the server as request 2989.
							requestQrCode(longClickPopup.barcodeResult);
						}
					});

					WebView.HitTestResult result = webview.getHitTestResult();

					if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						String imgUrl = result.getExtra();
						longClickPopup.lastResult = imgUrl;
						longClickPopup.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

						Bitmap bitmap = captureScreen(webview);
						longClickPopup.parseBarcodeAsync(bitmap);
					}
				}
				return false;
			}
		};
		if (manager.currentWebView != null) {
			manager.currentWebView.setOnLongClickListener(longClickListener);
		}

		// For page video fullscreen, the video view fills video_fullscreencontent and follows the
		// sensor. Leaving fullscreen removes it and returns to portrait.
		this.stack.fullscreenListener = new WebViewManager.FullscreenListener() {
			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				try {
					video_fullscreencontent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					// 跟随传感器旋转
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					// 全屏
					setFullScreen(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHideCustomView() {
				try {

					video_fullscreencontent.removeAllViews();

					// 设置竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// 取消全屏
					setFullScreen(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// The received title is only tested for emptiness. A non-empty one shows the text stored
		// in stack.tags under the view's hashCode plus its URL, or nothing if there is none. An
		// empty one shows the activity title.
		this.stack.markerListener = new WebViewManager.WebViewMarker() {
			@Override
			public void onReceiveTitle(WebView view, String title) {
				if (!"".equals(title)) {
					textTitle.setText("" + (stack.tags.containsKey(view.hashCode() + view.getUrl()) ? stack.tags.get(view.hashCode() + view.getUrl()) : ""));
				} else {
					textTitle.setText(MoudleWebActivity.this.title + "");
				}
			}
		};

		// The same client was given to WebViewManager above; setting it here covers the first
		// view.
		webView.setWebViewClient(webViewClient);

		webView.requestFocus();
	}

	/**
	 * On pages with znmhlocation=true, and once a fix exists, calls moveTo(longitude, latitude,
	 * 0). The 0 marks a position resent after a page load.
	 */
	void checkGpsInfo() {
		try {
			if (mLastLocation != null) {
				if (isLocationRequired(webView.getUrl())) {
					jsCallback(webView, "javascript:moveTo(" + mLastLocation.getLongitude() + "," + mLastLocation.getLatitude() + ",0)", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A plain substring test on the URL text.
	 */
	private boolean checkAlipayH5Native(String url) {
		if (url.contains("alipayH5NativeEnabled=true")) {
			return true;
		}
		return false;
	}



	/**
	 * Replaces the gpson=-1 placeholder with gpson=1 when either the GPS or the network provider
	 * is on, and with gpson=0 otherwise.
	 */
	private String checkGpsStatusInfo(String url) {
		if (url.contains("gpson=-1")) {
			LocationManager manager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean net = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			url = url.replace("gpson=-1", "gpson=" + (gps || net ? "1" : "0"));
		}
		return url;
	}

	boolean loadUrl(WebView webView, String main_url) {

		if (checkIntent(main_url)) {
			return true;
		}

		if (checkTypeInfo(main_url))
			return true;

		// checkTypeInfo has just filled paramList from main_url, so this reads main_url's
		// navigatorList. Moving this call earlier would read the previous page's parameters.
		if (checkNavicationInstalled()) {
			return true;
		}

		if (checkZnmh(main_url)) {
			return true;
		}

		if (checkAlipays(main_url)) {
			return true;
		}

		if (checkOtherUrlSchemas(main_url))
			return true;

		// A repeat within 800 ms, or a target=self link, loads into the current view. Otherwise
		// the stack chooses between the current view and a new one, and webView follows its
		// choice.
		if (!checkUrl(webView.getUrl(), main_url)) {
			this.webView = stack.loadUrlInCurrentOrNew(main_url);
		} else {
			this.webView.loadUrl(main_url);
		}

		// A view the stack returns has its own settings, so the chosen user agent is applied
		// again.
		if (userAgent != null) {
			this.webView.getSettings().setUserAgentString(userAgent);
		}

		updateTitle(main_url);
		updateTitleColor(main_url);
		return false;
	}

	/**
	 * For navigatorList=true in paramList, scans installed packages for the two map apps, stopping
	 * once both are found, and reports the two flags to navigatorList on the page. Returning true
	 * consumes the navigation.
	 */
	private boolean checkNavicationInstalled() {

		WebParam params = getParam("navigatorList");

		if (params != null && "true".equals(params.getValue())) {
			// 导航是否安装
			boolean hasBaiDuNavigate = false;
			boolean hasGaoDeNavigate = false;

			List<PackageInfo> packages = this.getPackageManager().getInstalledPackages(0);
			if (packages != null) {
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					String packageName = packageInfo.packageName;
					if ("com.baidu.BaiduMap".equals(packageName)) {
						hasBaiDuNavigate = true;
					} else if ("com.autonavi.minimap".equals(packageName)) {
						hasGaoDeNavigate = true;
					}

					if (hasBaiDuNavigate && hasGaoDeNavigate) {
						break;
					}
				}
			}
			jsCallback(webView, "javascript:navigatorList('" + hasBaiDuNavigate + "','" + hasGaoDeNavigate + "')", null);
			return true;
		}
		return false;
	}

	/**
	 * Sends any non-http(s) URL to the system as a browsable VIEW intent with component and
	 * selector cleared. It returns true even when starting the intent fails, so such URLs never
	 * load in the WebView.
	 */
	private boolean checkOtherUrlSchemas(String url) {
		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					intent.setSelector(null);
				}
				startActivity(intent);
				return true;
			} catch (Exception e) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 处理 Hash 路由地址，地址被拦截处理时返回 true
	 * 
	 * @param webView
	 * @param url
	 */
	boolean loadUrlHash(WebView webView, String url) {
		// A '#' right after '=' is part of a parameter value such as color=#fff, not a route, so
		// nothing is done. The indexOf != 0 test keeps substring from reading index -1.
		if (url.contains("#") && url.indexOf("#") != 0 && url.substring(url.indexOf("#") - 1, url.indexOf("#")).equals("=")) {
			return false;
		}
		// Only URLs with both '#' and '?' are handled, and the part after '#' is treated as the
		// URL. Example: page?a=1#/detail?type=close gives /detail?type=close, which checkTypeInfo
		// turns into finish().
		if (url.contains("#") && url.contains("?")) {
			if (url.indexOf("#") < url.length() - 1) {
				// When '#' is the last character, the whole URL is kept.
				url = url.substring(url.indexOf("#") + 1, url.length());
			}
			boolean checkIntent = checkIntent(url);
			if (checkIntent)
				return true;
			boolean checkTypeInfo = checkTypeInfo(url);
			if (checkTypeInfo) {
				return true;
			}
			boolean checkZnmh = checkZnmh(url);
			if (checkZnmh) {
				return true;
			}
			boolean checkAlipays = checkAlipays(url);
			if (checkAlipays) {
				return true;
			}
			updateTitle(url);
			updateTitleColor(url);

			return false;
		}
		return false;
	}

	private boolean checkAlipays(String url) {
		if (url.startsWith("alipays://")) {
			if (isAliPayInstalled()) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.setPackage("com.eg.android.AlipayGphone");
				startActivity(intent);
			} else {
				Toast.makeText(this, "未安装支付宝", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the signing certificates of an installed package, or null for an empty name or a
	 * package that is not installed.
	 */
	private Signature[] getRawSignature(Context context, String packageName) {
		if ((packageName == null) || (packageName.length() == 0)) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

			if (packageInfo == null) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return packageInfo.signatures;
	}

	/**
	 * True only when one of the package's MD5 certificate digests equals the expected value. A
	 * missing package gives null signs and false.
	 */
	private boolean isAliPayInstalled() {

		String[] signs = getSigns("com.eg.android.AlipayGphone");

		if (signs != null && signs.length > 0) {
			for (int i = 0; i < signs.length; i++) {
				if ("406d5150e64381124a7e8569f9784ed0".equals(signs[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns one lowercase MD5 hex string per certificate, or null on any error.
	 */
	private String[] getSigns(String packageName) {
		try {
			Signature[] sigs = getRawSignature(this, packageName);
			if ((sigs != null) && (sigs.length > 0)) {
				String[] signStrings = new String[sigs.length];
				for (int i = 0; i < signStrings.length; i++) {
					signStrings[i] = getMessageDigest(sigs[i].toByteArray());
				}
				return signStrings;
			}
		} catch (Exception e) {
		}
		return null;

	}

	/**
	 * Page object HBJsBridge. scanQR keeps the page's callback name and opens the scanner as
	 * request 2. onActivityResult sends the result, or a cancel object, to that function.
	 */
	class HelloBikeInterface {
		@JavascriptInterface
		public void scanQR(String callback) {
			helloBikeCallback = callback;
			final Intent intentHellobike = new Intent(MoudleWebActivity.this,
					CaptureActivity.class);
			intentHellobike.putExtra("realnamestate", IpApplication
					.getInstance().getRealNameState());
			intentHellobike.putExtra("title", "扫一扫");
			intentHellobike.putExtra("description", "将二维码放框内，即可自动扫描");
			intentHellobike.putExtra("showbottom", false);
			intentHellobike.putExtra("textcolor", getResources().getColor(
					R.color.color_new_tool));
			startActivityForResult(intentHellobike, 2);
			BytedanceInterface.openScanning("" + title);
		}
	}

    /**
     * Runs when a page finishes loading a URL containing uploadImgByClient?. It reads imgSize,
     * imgNum, serverurl, selectPhotoType and isEdit, then opens the album, the camera or the
     * choice popup. It returns true for such URLs, and false while the photo popup is already
     * showing so a reload does not open a second one.
     */
    boolean checkUploadImg(String url) {
        if (pickPhotoPopuNew != null) {
            if (pickPhotoPopuNew.isShowing()) {
                return false;
            }
        }
        if (url.contains("uploadImgByClient?")) {
            // Sends the stored street address first, so the page has it before the picture.
            jsCallback(webView, "javascript:" + "putAddress('" + addrStr + "')", null);
            url = url.substring(url.indexOf("uploadImgByClient?"), url.length());
            ArrayList<WebParam> params = parasParams(url);
            String imgNumber = "";
            selectPhotoType = "";
            String extraParams = "";
            String serverUrl = "";
            // Reset before parsing, so a missing or non-numeric imgSize leaves 200 KB. Example:
            // imgSize=300 sets the target to 300 KB.
            imgSize = 200;
            for (int i = 0; i < params.size(); i++) {
                WebParam param = params.get(i);
                if ("imgSize".equals(param.getName())) {
                    imgSize = 200;
                    try {
                        imgSize = Integer.parseInt(param.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("imgNum".equals(param.getName())) {
                    imgNumber = param.getValue();
                    index = Integer.parseInt(imgNumber);
                } else if ("serverurl".equals(param.getName())) {
                    // serverurl is URL-decoded once; if decoding fails, the raw value is kept.
                    serverUrl = param.getValue();
                    try {
                        serverUrl = URLDecoder.decode(param.getValue(), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if ("selectPhotoType".equals(param.getName())) {
                    selectPhotoType = param.getValue();
                } else if ("isEdit".equals(param.getName())) {
                    isEdit = param.getValue();
                } else {
                    extraParams += "&" + param.getName() + "=" + param.getValue();
                }
            }
            // The image upload in onActivityResult reads this target.
            uploadImgUrl = serverUrl;

            File iFile = new File(AppFileUtils.registerImageDir);
            if (!iFile.exists()) {
                iFile.mkdirs();
            }
            int sDKVersionNumber = Build.VERSION.SDK_INT;
            Uri uri = null;
            // Android 7 and later need a content Uri from the app's FileProvider for the camera;
            // earlier versions take a file Uri.
            if (sDKVersionNumber >= 24) {
                uri = FileProvider.getUriForFile(this, IpApplication.getInstance().getPackageName() + ".znmhfileprovider", newFile);
            } else {
                uri = Uri.fromFile(newFile);
            }
            pickPhotoPopuNew = new PickPhotoPopup(this, uri, selectPhotoType);
            if ("onlyAlbum".equals(selectPhotoType)) {
                pickPhotoPopuNew.pickImage(null, 1);
            } else if ("onlyCamera".equals(selectPhotoType)) {
                pickPhotoPopuNew.takePhoto();
            } else {
                pickPhotoPopuNew.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    /**
     * Appends timestamp=DesUtil.encrypt(k). k is a built-in default, or, for a module that needs
     * sharing and has a non-empty share detail, that detail. Only the key is passed to encrypt
     * here.
     */
    private String addTimeStemp(String url) {
        String secretKey = "mynj1234";
        if (key != null && !"".equals(key)) {
            CityModuleEntity moduleEntity = IpApplication.getInstance().getModule(key);
            if (moduleEntity != null
                    && moduleEntity.isNeedShare()) {
                String sharedetail = moduleEntity.getSHAREDETAIL();
                if (sharedetail != null && !"".equals(sharedetail)) {
                    secretKey = sharedetail;
                }
            }
        }
        if (url.contains("?")) {
            return url + "&timestamp=" + DesUtil.encrypt(secretKey);
        } else {
            return url + "?timestamp=" + DesUtil.encrypt(secretKey);
        }
    }

    /**
     * Example: page?isToken=0 becomes page?token=<verifyToken>. URLs without the marker come back
     * unchanged.
     */
    private String addToken(String url) {
        if (url.contains("isToken=0")) {
            return url.replace("isToken=0", "token=" + IpApplication.getInstance().getSPData("verifyToken"));
        }
        return url;
    }

    /**
     * Replaces powerSign=1 with the sign text for the current user id and sets the user agent to
     * MYNJ, which loadUrl keeps applying. The SignGenerator instance is created on first use.
     */
    private String addPower(String url) {
        if (url.contains("powerSign=1")) {
            userAgent = "MYNJ";
            webView.getSettings().setUserAgentString(userAgent);
            if (SignGenerator.instance == null) {
                SignGenerator.instance = new SignGenerator();
            }
            url = url.replace("powerSign=1", SignGenerator.instance.getSign(IpApplication.getInstance().getUserId_2()));
        }
        return url;
    }

    private boolean checkZnmh(String url) {
        if (url.startsWith("znmh://")) {
            String scope = url.replace("znmh://", "");
            if (scope.startsWith("module/")) {
                String moduleId = "";
                String query = "";
                if (scope.contains("?")) {
                    moduleId = scope.substring(7, scope.indexOf("?"));
                    if (!scope.endsWith("?")) {
                        query = scope.substring(scope.indexOf("?") + 1, scope
                                .length());
                    }
                } else {
                    moduleId = scope.substring(7, scope.length());
                }
                if (moduleId.length() > 0) {
                    if (query.length() > 0) {
                        IpApplication.getInstance().setOpenModuleExtraParams(
                                moduleId, query);
                    }
                    ModuleNavigator.getInstance();
                    ModuleNavigator.openModuleForMessage(this, moduleId);
                } else {
                    Toast.makeText(this, "模块id为空", Toast.LENGTH_SHORT).show();
                }
            } else if (scope.startsWith("addcontract?")) {
                try {
                    // 12 is the length of addcontract?. The next seven characters are also
                    // dropped, and the rest is URL-decoded as JSON with name, company, phone and
                    // job_title.
                    scope = scope.substring(12, scope.length());
                    String jsonName = scope.substring(7, scope.length());
                    JSONObject json = new JSONObject(
                            URLDecoder.decode(jsonName, "utf-8"));
                    String name = json.optString("name");
                    String company = json.optString("company");
                    String phone = json.optString("phone");
                    String job_title = json.optString("job_title");
                    // Opens the system insert-contact screen, adding only the fields that are not
                    // empty.
                    Intent i = new Intent(
                            Intent.ACTION_INSERT,
                            Uri.withAppendedPath(Uri
                                            .parse("content://com.android.contacts"),
                                    "contacts"));
                    i.setType("vnd.android.cursor.dir/person");
                    if (!PortalInfoUtils.isNullOrEmpty(name)) {
                        i.putExtra(Intents.Insert.NAME, String.valueOf(name));
                    }
                    if (!PortalInfoUtils.isNullOrEmpty(company)) {
                        i.putExtra(Intents.Insert.COMPANY,
                                String.valueOf(company));
                    }
                    if (!PortalInfoUtils.isNullOrEmpty(phone)) {
                        i.putExtra(Intents.Insert.PHONE, String.valueOf(phone));
                    }
                    if (!PortalInfoUtils.isNullOrEmpty(job_title)) {
                        i.putExtra(Intents.Insert.JOB_TITLE,
                                String.valueOf(job_title));
                    }
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (scope.contains("authory?")) {
                // Real-name state "2" is answered at once with code -6, and no request is sent.
                if ("2".equals(IpApplication.getInstance().getRealNameState())) {
                    authoryCallback("-6", "用户未登录", "");
                    return true;
                }

                String oemkey = getParam(url, "oemkey");
                String parameter = getParam(url, "parameter");
                // Request 2972 goes out only when both oemkey and parameter are present; otherwise
                // the page gets no answer.
                if ((oemkey != null) && (parameter != null)) {
                    requestAuthory(parameter, oemkey);
                }
            } else if (scope.contains("pay?")) {
                String type = getParam(url, "type");
                // alipayV2 passes the encrypted order to requestPayNew. Other types show the
                // confirm popup only when the real-name state is "0", and otherwise do nothing.
                if ("alipayV2".equals(type)) {
                    String orderEncryptionStr = getParam(url, "orderEncryptionStr");
                    requestPayNew(type, "" + orderEncryptionStr);
                } else {
                    String params = getParam(url, "params");
                    String sign = getParam(url, "sign");
                    if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                        payConfirm(String.valueOf(type), "" + key, String.valueOf(params), String.valueOf(sign));
                    }
                }
            } else if (scope.contains("updateUnreadMsgNumber?")) {
                String oemid = getParam(url, "oemid");
                String data = getParam(url, "data");
                requestGetDecryptedData(oemid, data);
            } else if (scope.contains("zmxyAuth?")) {
                String oemId = getParam(url, "oemId");
                String param = getParam(url, "param");
                String returnScheme = getParam(url, "returnScheme");
                requestGetZmxyUrlThirdParty(oemId, param, returnScheme);
            } else if (scope.startsWith("mynj_navi_start?")) {
                naviStart(url);
            } else if (scope.startsWith("mynj_navi_query")) {
                naviQuery(url);
            } else if (scope.startsWith("mynj_navi_stop")) {
                naviStop(url);
            } else if (scope.startsWith("queryUrl?")) {
                // 9 is the length of queryUrl?, so the rest of the scope is sent as the payout id.
                String uuid = scope.substring(9, scope.length());
                requestQueryPayoutUrl(uuid);
            } else if (scope.startsWith("idcscan?")) {
                startIdcScan(url);
            } else if (scope.startsWith("tts")) {
                startTts(url);
            } else if (scope.startsWith("faceDetection")) {
                // Face check options. No isCheckLivingThing runs liveness only. yes with
                // isCheckImageSimilar=yes runs liveness, then server comparison. yes alone runs
                // liveness only. Any other value with isCheckImageSimilar=yes and a non-empty
                // image compares that image directly. Any other mix does nothing. A page idNum
                // replaces the app's id number.
                ArrayList<WebParam> params = parasParams(url);
                String isCheckLivingThing = getParamValue(params, "isCheckLivingThing");
                String isCheckImageSimilar = getParamValue(params, "isCheckImageSimilar");
                String idNumber = IpApplication.getInstance().getIdNumber();
                String idNumberPage = getParamValue(params, "idNum");
                String personImageBase64 = getParamValue(params, "personImageBase64");
                if (idNumberPage != null && !idNumberPage.equals("")) {
                    idNumber = idNumberPage;
                }
                if (isCheckLivingThing == null) {
                    detectFace(false, idNumber);
                } else {
                    if ("yes".equals(isCheckLivingThing)) {
                        if ("yes".equals(isCheckImageSimilar)) {
                            detectFace(true, idNumber);
                        } else {
                            detectFace(false, idNumber);
                        }
                    } else {
                        if ("yes".equals(isCheckImageSimilar)) {
                            if (personImageBase64 != null && !personImageBase64.equals("")) {
                                saveImageAndStartDetectFace(personImageBase64, idNumber);
                            }
                        }
                    }
                }
            } else if (scope.startsWith("recordingVoice?")) {
                String maxDuring = getParam(url, "maxDuring");
                String serverUrl = getParam(url, "uploadServerUrl");
                startRecordingVoice(maxDuring, serverUrl);
            } else if (scope.startsWith("recordingVideo?")) {
                String maxDuring = getParam(url, "maxDuring");
                String serverUrl = getParam(url, "uploadServerUrl");
                String type = getParam(url, "type");
                String userReadValue = getParam(url, "userReadValue");
                String isFront = getParam(url, "isFront");
                startRecordingVideo(maxDuring, serverUrl, type, userReadValue, isFront);

            }
            return true;
        }
        return false;
    }

    /**
     * Video capture entry. A maxDuring that is not a number becomes -1. The request is accepted
     * when maxD > 0 or type is "2", and serverUrl and type are both non-empty; otherwise the page
     * gets a parameter error. Example: type 2 with no maxDuring is accepted with a limit of -1.
     */
    private void startRecordingVideo(String maxDuring, String serverUrl, String type, String userReadValue, String isFront) {
        try {
            int maxD = -1;
            try {
                maxD = Integer.parseInt(maxDuring);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if ((maxD > 0 || "2".equals(type))
                    && serverUrl != null && !"".equals(serverUrl)
                    && type != null && !"".equals(type)) {
                try {
                    this.uploadServerUrl = URLDecoder.decode(serverUrl, "UTF-8");
                    videoMaxDuring = maxD;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.uploadServerUrl = serverUrl;
                }

                File iFile = new File(AppFileUtils.registerImageDir);
                if (!iFile.exists()) {
                    iFile.mkdirs();
                }
                int sDKVersionNumber = Build.VERSION.SDK_INT;
                Uri uri = null;
                if (sDKVersionNumber >= 24) {
                    uri = FileProvider.getUriForFile(this, IpApplication.getInstance().getPackageName() + ".znmhfileprovider", videoFile);
                } else {
                    uri = Uri.fromFile(videoFile);
                }
                if (userReadValue != null && !"".equals(userReadValue)) {
                    userReadValue = URLDecoder.decode(userReadValue, "utf-8");
                }
                // The popup records into videoFile through the Uri built above, with the page's
                // reading text and camera choice.
                pickVideoPopuNew = new PickVideoPopup(this, uri, type, maxD, userReadValue, isFront);
                pickVideoPopuNew.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                pickVideoPopuNew.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // When the popup closes with the active flag set, the page gets a failure:
                        // the cancel message when visible is also set, the no-camera-permission
                        // message otherwise. A close without active sends nothing here.
                        boolean hasPermissions = pickVideoPopuNew.visible;
                        boolean hasCancel = pickVideoPopuNew.active;
                        if (hasCancel) {
                            if (hasPermissions) {
                                recordVideoCallback(false, "用户取消");
                            } else {
                                recordVideoCallback(false, "用户没有授权摄像权限");
                            }
                        }
                    }
                });
            } else {
                recordVideoCallback(false, "参数异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordVideoCallback(false, "参数异常");
        }
    }

    /**
     * Audio capture entry. maxDuring must parse as a positive number and serverUrl must be
     * non-empty, otherwise the page gets a parameter error. AudioRecordActivity runs as request 4
     * and writes voiceRecordFile, which case 4 of onActivityResult uploads.
     */
    private void startRecordingVoice(String maxDuring, String serverUrl) {
        try {
            int maxD = Integer.parseInt(maxDuring);
            if (maxD > 0 && serverUrl != null && !"".equals(serverUrl)) {
                try {
                    this.uploadServerUrl = URLDecoder.decode(serverUrl, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    this.uploadServerUrl = serverUrl;
                }
                Intent intent = new Intent(this, AudioRecordActivity.class);
                intent.putExtra("maxduring", maxD);
                intent.putExtra("filepath", AppFileUtils.voiceRecordFile);
                startActivityForResult(intent, 4);
            } else {
                recordVoiceCallback(false, "参数异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordVoiceCallback(false, "参数异常");
        }
    }

    /**
     * Off Wi-Fi and with checkPlatWork set, asks before uploading. The confirm button uploads; the
     * cancel button only closes the dialog, with no page callback. Voice uploads pass false and
     * never ask; video uploads pass true.
     */
    private void startUploadFile(final int uploadType,
                                 final String uploadPath, final Uri uri, boolean checkPlatWork) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isWifi = false;
        if (mNetworkInfo == null || mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            isWifi = false;
        } else {
            isWifi = true;
        }

        if (!isWifi && checkPlatWork) {
            mUploadConfirmDialog = ConfirmTipDialogWeb
                    .newInstance(
                            "温馨提示",
                            "你现在不在无线局域网环境，继续操作会消耗较多流量。",
                            "确认", "取消");

            mUploadConfirmDialog.show(getSupportFragmentManager(), "");
            mUploadConfirmDialog.leftCallback = new ClickCallback() {

                @Override
                public void Onclick() {

                }
            };
            mUploadConfirmDialog.rightCallback = new ClickCallback() {

                @Override
                public void Onclick() {
                    uploadFile(uploadType, uploadPath,
                            uri);
                }
            };
            mUploadConfirmDialog.leftTextColor = Color
                    .parseColor("#676767");
            mUploadConfirmDialog.rightTextColor = Color
                    .parseColor("#f78b26");
        } else {
            uploadFile(uploadType, uploadPath, uri);
        }
    }

    /**
     * Starts UploadTask on the shared executor with uploadServerUrl. It then shows the progress
     * dialog wired to the same handler, whose what 10 cancels the task.
     */
    private void uploadFile(int uploadType, String uploadPath, Uri uri) {
        currentUploadType = uploadType;
        uploader = new UploadTask(this, uploadServerUrl, uploadPath, uri);
        uploader.uploadHandler = uploadProgressHandler;
        uploader.executeOnExecutor(ExecutorPools.asyncTaskExecutor,
                new String[0]);

        mProgressDialog = new ProgressDialogHelper(this, uploadProgressHandler);
        mUploadDialog = mProgressDialog.createDialog();
        mUploadDialog.show();
    }


    /**
     * A failure becomes {success:"false", msg}; a success passes the server reply as is. The text
     * is escaped for the single-quoted argument of recordingVideoCallBack.
     */
    private void recordVideoCallback(boolean success, String msg) {
        try {
            if (!success) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", String.valueOf(success));
                jsonObject.put("msg", String.valueOf(msg));
                msg = jsonObject.toString();
            }
            jsCallback(webView, "javascript:recordingVideoCallBack ('" + escapeJsString(msg) + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as recordVideoCallback, for recordingVoiceCallBack.
     */
    private void recordVoiceCallback(boolean success, String msg) {
        try {
            if (!success) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", String.valueOf(success));
                jsonObject.put("msg", String.valueOf(msg));
                msg = jsonObject.toString();
            }
            jsCallback(webView, "javascript:recordingVoiceCallBack('" + escapeJsString(msg) + "')", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores whether to compare with an id number. It then asks for the camera (and storage below
     * Android 10) and starts the liveness SDK as request 2101. A false return is reported as a
     * security-risk failure.
     */
    private void detectFace(boolean checkSimilar, String idNum) {
        this.checkSimilar = checkSimilar;
        checkSimilarIdNumber = idNum;
        String[] permissions;
        if (29 <= Build.VERSION.SDK_INT) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        AndPermission.with(this)
                .permission(permissions)
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            boolean success = DormenixInterface.startFaceDetect(MoudleWebActivity.this, 2101);
                            if (!success) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("success", "false");
                                jsonObject.put("msg", "系统监测到当前运行环境存在安全风险，无法使用该功能。");
                                detectFaceCallback(jsonObject.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
                        PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                    }
                })
                .start();
    }

    /**
     * Decodes the page's Base64 image into faceTempImage and sends it for comparison without a
     * liveness step. Any failure sends an empty string, which detectFaceCallback turns into an
     * unknown-error object.
     */
    private void saveImageAndStartDetectFace(String personImageBase64, String idNumber) {
        try {
            byte[] btBuf = Base64Util.decode(personImageBase64);
            File iFile = new File(AppFileUtils.registerImageDir);
            if (!iFile.exists()) {
                iFile.mkdirs();
            }
            File newFaceFile = new File(AppFileUtils.faceTempImage);
            FileOutputStream outStream = new FileOutputStream(newFaceFile);
            outStream.write(btBuf);
            outStream.flush();
            outStream.close();

            requestDetectFace(AppFileUtils.faceTempImage, idNumber);
        } catch (Exception e) {
            detectFaceCallback("");
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the bytes, 32 characters long, high nibble first; null if
     * the digest cannot be made.
     */
    public final static String getMessageDigest(byte[] content) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest
                    .getInstance("MD5");
            mdTemp.update(content);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The shift widens the signed byte to an int, so the & 0xf is needed. Example:
                // 0xA3 is -93, widens to 0xFFFFFFA3, shifts to 0x0FFFFFFA and masks to 0xA, giving
                // 'a' and then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            String s = new String(str);
            return s;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * True only when the URL has znmhlocation=true exactly; a null URL gives false.
     */
    private boolean isLocationRequired(String url) {
        return url != null && contantParam(url, "znmhlocation", "true");
    }

    /**
     * Takes a snapshot of the visible part of the page for barcode decoding, in RGB_565 at the
     * view's size. A zero width or height makes createBitmap throw.
     */
    private Bitmap captureScreen(WebView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, view.getWidth(), view.getHeight(), paint);
        // Shift so the currently scrolled region of the page is drawn
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 人脸识别,分装jpg图片
     */
    private void requestDetectFace(final String path,String name){
        // onPostHandle closes this dialog when the 2312 reply arrives; the failure path below
        // closes it itself.
        if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()){
            mPopupDialogNotCancelable.show();
        }
        new Thread(new Runnable() {
            public void run() {

                FileInputStream fin = null;
                ByteArrayOutputStream outStream = null;
                try {
                    File PHOTO_DIR_registry = new File(AppFileUtils.registerImageDir);
                    if(!PHOTO_DIR_registry.exists()){
                        PHOTO_DIR_registry.mkdirs();
                    }
                    Map<String, Object> requestData = new HashMap<String, Object>();
                    outStream = new ByteArrayOutputStream();
                    // This overwrites the shared field, whose default is 200, and nothing here
                    // restores it; the upload path sets it again before each upload.
                    imgSize = 20;
                    System.gc();
                    Thread.sleep(10);
                    compressImage(matrixPic(path), AppFileUtils.jltpsbImage);

                    System.gc();
                    Thread.sleep(20);
                    fin = new FileInputStream(new File(AppFileUtils.jltpsbImage));
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = fin.read(buffer, 0, 2048)) != -1) {
                        outStream.write(buffer, 0, len);

                    }
                    System.gc();
                    String data = Base64Util.encode(outStream.toByteArray());
                    outStream.reset();
                    System.gc();
                    Thread.sleep(10);

                    //设置参数
                    requestData.put("funcId",String.valueOf(data));
                    // funcId carries the Base64 JPEG and idNumber the number to compare with. The
                    // 2312 reply goes to faceDetectionResult wrapped in {success, msg, body}.
                    requestData.put("idNumber", "" + name);
                    //将请求加载到后台去
                    http.sendEncryptedRequest(2312, requestData);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MoudleWebActivity.this, "人脸识别失败", Toast.LENGTH_SHORT).show();
                            if(mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing())
                                mPopupDialogNotCancelable.dismiss();
                        }
                    });
                    e.printStackTrace();
                } finally {
                    if(fin != null){
                        try {
                            fin.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(outStream != null){
                        try {
                            outStream.flush();
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * An empty string becomes a {success:"false"} object with an unknown-error message. The JSON
     * then goes to faceDetectionResult as a quoted JavaScript string.
     */
    private void detectFaceCallback(String responseJson) {
        try {
            if ("".equals(responseJson)){
                JSONObject noResponseJson = new JSONObject();
                noResponseJson.put("success","false");
                noResponseJson.put("msg","未知错误");
                responseJson = noResponseJson.toString();
            }
            String url = "javascript:faceDetectionResult" + "(" + toJsString(responseJson) + ")";
            this.jsCallback(webView, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and decodes content, then speaks it. A missing content parameter throws inside the try
     * and is only logged.
     */
    private void startTts(String paraStr){
        try {
            String content = URLDecoder.decode(getParam(paraStr, "content"),"utf-8");

            TTSManager.getInstance(this).playVoice(this,content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the scan options into requestScanJson for the 1103 result and starts the card
     * scanner as request 1103. cardtype must parse as an integer; any exception here is swallowed
     * and the page gets no answer.
     */
    private void startIdcScan(String paraStr) {
        try {
            ArrayList<WebParam> params = parasParams(paraStr);
            int cardtype = Integer.parseInt(getParamValue(params,"cardtype"));
            String needhead = getParamValue(params,"needhead");
            String needfrontcomplete = getParamValue(params,"needfrontcomplete");
            String needbackcomplete = getParamValue(params,"needbackcomplete");
            String serverurl = getParamValue(params,"serverurl");
            String headImgSize = getParamValue(params,"headimgSize");
            String frontCompleteImgSize = getParamValue(params,"frontcompleteimgSize");
            String backCompleteImgSize = getParamValue(params,"backcompleteimgSize");

            JSONObject param = new JSONObject();
            param.put("needhead", needhead);
            param.put("needfrontcomplete", needfrontcomplete);
            param.put("needbackcomplete", needbackcomplete);
            param.put("serverurl", serverurl);
            param.put("headimgSize", headImgSize);
            param.put("frontcompleteimgSize", frontCompleteImgSize);
            param.put("backcompleteimgSize", backCompleteImgSize);

            requestScanJson = param;

            ScanInterface.startIdcardScan(this, cardtype, 1103);
        }catch (Exception e){

        }
    }

    /**
     * Sends request 2305 with the payout id behind the non-cancelable dialog. The reply opens a
     * new MoudleWebActivity on the returned URL with this screen's title and key.
     */
    private void requestQueryPayoutUrl(String paraStr){

        //发送网络请求
        if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()){
            mPopupDialogNotCancelable.show();
        }
        Map<String, Object> requestData = new HashMap<>();
        //设置参数
        requestData.put("data", paraStr);
        //将请求加入到后台队列
        http.sendRequest(2305, requestData, false);
    }

    /**
     * 根据参数传递过来的参数启动导航
     */
    private void naviStart(String args) {

        // Starts navigation from the parameters of the znmh link: frequency, key, timeout, and the
        // URL-decoded content and url.
        ArrayList<WebParam> params = parasParams(args);

        String frequency = getParamValue(params, "frequency");
        // This local key is the page's key parameter and hides the module key field within this
        // method.
        String key = getParamValue(params, "key");

        String cntent = "";
        try{
            cntent = URLDecoder.decode(getParamValue(params,"content"), "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        String url = "";
        try {
            url = URLDecoder.decode(getParamValue(params,"url"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String timeout = getParamValue(params,"timeout");

        // IpApplication keeps the navigation together with this stack, so its updates can reach
        // these pages.
        IpApplication.getInstance().startH5Navigation(stack,frequency,timeout,key,url,cntent);
    }

    /**
     * 关闭导航
     */
    private void naviStop(String paraStr) {
        // A running navigation is pointed at this stack and stopped; otherwise the page gets the
        // stop callback directly. Afterwards any content is spoken.
        if (IpApplication.getInstance().isH5Navigationing()) {

            IpApplication.getInstance().updateNavigationWeb(stack);
            IpApplication.getInstance().stopH5Navigation();

        } else {
            NavigationParams.naviStopCallback(webView);
        }

        String content = "";
        try {
            content = URLDecoder.decode(getParam(paraStr,"content"),"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content != null && !content.equals("")){
            TTSManager.getInstance(IpApplication.getInstance()).playVoice(IpApplication.getInstance(),content);
        }
    }

    /**
     * 查询导航状态
     */
    private void naviQuery(String paraStr){
        // The page gets the state first; a running navigation is then pointed at this stack.
        NavigationParams.naviQueryCallback(webView);
        if (IpApplication.getInstance().isH5Navigationing()) {
            IpApplication.getInstance().updateNavigationWeb(stack);
        }
    }

    /**
     * 关闭导航H5
     */
    private void naviWebClose(){
        // Called from onDestroy so the navigation page does not outlive this screen.
        IpApplication.getInstance().closeNavigationWeb();
    }


    /**
     * 根据内容获得参数的值
     */
    private String getParamValue(List<WebParam> params, String conttent){
        // Returns the value text of the named parameter, or null when it is absent; callers such
        // as faceDetection read null as "not given".
        WebParam webParam = getParam(conttent);
        return (webParam != null) ? webParam.getValue() : null;
    }

    /**
     * 通过字符所带的参数来处理是否显示标题栏
     */
    private void checkTitleBarVisibie(final String str) {
        // setTitleBarVisible=false anywhere in the string hides the bar; any other string shows
        // it.
        try {
            if (str.contains("setTitleBarVisible=false")) {
                layoutTitleBar.setVisibility(View.GONE);
            } else {
                layoutTitleBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request 2994. The reply updates the stored unread count and calls msgUpadateCallback
     * on the page with the status code and message.
     */
    private void requestGetDecryptedData(String oemid, String data) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("oemid", oemid);
        requestParams.put("data", data);

        http.sendEncryptedRequest(2994, requestParams);
    }

    /**
     * Sends request 2972 with the module key as appId, behind the progress dialog.
     * setDataUserAuthory handles the reply.
     */
    private void requestAuthory(String parameter, String oemkey) {
        //发送网络请求
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, Object> requestData = new HashMap<String, Object>();
        //设置参数
        requestData.put("parameter", parameter);
        requestData.put("oemkey", oemkey);
        requestData.put("appId", key);
        //将请求加载到后台去
        http.sendRequest(2972,
                requestData, false);

    }

    /**
     * Resets the flag, then shows a confirm popup. The capture runs in the dismiss listener, after
     * the popup has closed, and saves the window's drawing cache as a JPEG to the gallery.
     */
    void captureScreenConfirm(){
        shouldCaptureScreen = false;
        popPayConfrimWindow = TipPopuWindow.getInstance().captureScreenPopuWindow(this,"是否截图","确认","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                shouldCaptureScreen = true;
                popPayConfrimWindow.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                popPayConfrimWindow.dismiss();
            }
        });
        popPayConfrimWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER,0,0);

        popPayConfrimWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shouldCaptureScreen){
                    View dView = getWindow().getDecorView();
                    dView.setDrawingCacheEnabled(true);
                    dView.buildDrawingCache();
                    Bitmap bmp = dView.getDrawingCache();
                    ImageSaver.saveBitmap(MoudleWebActivity.this,bmp, Bitmap.CompressFormat.JPEG,IpApplication.getInstance().getAppName() + "截图",IpApplication.getInstance().getAppName() + "截图");

                    Toast.makeText(MoudleWebActivity.this,"截屏成功,请在相册中查看",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 支付预确认
     */
    private void payConfirm(final String paymentType, final String key, final String cipherParams, final String sign) {
        // Caches sign, type and params before the popup so the 2971 reply and payError can use
        // them. Confirm sends request 2971; cancel reports 00003.
        currentRequestPaySign = sign;
        currentRequestPayType = paymentType;
        currentRequestPayParams = cipherParams;
        popPayConfrimWindow = TipPopuWindow.getInstance().TipTwoPopuWindow(this,"请确认金额后付款","确认付款","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                requestPay(paymentType, key, cipherParams,sign);
                popPayConfrimWindow.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                payError("00003","");
                popPayConfrimWindow.dismiss();
            }
        });
        popPayConfrimWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER,0,0);
    }

    /**
     * Sends request 2971 behind the progress dialog; userParams is always empty.
     */
    void requestPay(String paymentType, String key, String cipherParams, String sign) {
        //发送网络请求
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        Map<String, Object> requestData = new HashMap<String, Object>();
        //设置参数
        requestData.put("paymentType", String.valueOf(paymentType));
        requestData.put("key", key);
        requestData.put("cipherParams", cipherParams);
        requestData.put("sign", sign);
        requestData.put("userParams", "");
        //将请求加载到后台去
        http.sendRequest(2971,
                requestData, false);

    }

    /**
     * 支付失败
     */
    void payError(String errorNo, String errorMessage){

        // Builds the failure object in the shape that matches currentRequestPayType. Example: an
        // alipay cancel sends {"resultStatus":"00003","result":"","memo":""}. An unknown type
        // sends nothing.
        try {
            if ("bestpay".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultCode",errorNo);
                json.put("result", "");
                payCallback("bestpay", json.toString());
            }else if ("wxpay".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultCode",errorNo);
                payCallback("wxpay", json.toString());
            }else if ("alipay".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultStatus", errorNo);
                json.put("result", "");
                json.put("memo", "");
                payCallback("alipay", json.toString());
            }else if ("alipayV2".equals(currentRequestPayType)){
                JSONObject json = new JSONObject();
                json.put("resultStatus", errorNo);
                json.put("result", "");
                json.put("memo", "");
                payCallback("alipayV2", json.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付完成,通过微信为例
     */
    private void wxPayCallback(String resultCode){
        // Closes the dialog and reports {resultCode} as a wxpay result.
        if (mPopupDialog != null && mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode",resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback("wxpay",jsonObject.toString());
    }

    /**
     * 翼支付
     */
    private void bestPayCallback(String resultCode, String result){
        // Reports {resultCode, result} as a bestpay result. mBestPayHandler sends code "0" for a
        // failed order, and onActivityResult 1000 sends the activity result code.
        if (mPopupDialog != null && mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode",resultCode);
            jsonObject.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback("bestpay",jsonObject.toString());
    }

    /**
     * 支付宝为例
     */
    private void aliPayCallback(String resultStatus, String result, String memo){
        // Reports {resultStatus, result, memo} under the alipay type; the alipayV2 flow reports
        // through aliPayV2 instead.
        if (mPopupDialog != null && mPopupDialog.isShowing()){
            mPopupDialog.dismiss();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultStatus",resultStatus);
            jsonObject.put("result", result);
            jsonObject.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payCallback("alipay",jsonObject.toString());
    }

    /**
     * 支付之后的回调js
     */
    private void payCallback(String paymentType, String callbackString){
        // Both arguments become quoted JavaScript strings, so the call reads paycallback("type",
        // "json").
        String url = "javascript:paycallback("
                + toJsString(paymentType)
                + ","
                + toJsString(callbackString) + ")";
        this.jsCallback(webView, url, null);
    }

    /**
     * 将文本转为js字符串字面量
     */
    private static String toJsString(String value) {
        // JSONObject.quote adds the double quotes and escapes quotes, backslashes and control
        // characters. U+2028 and U+2029 are also escaped, because older JavaScript engines treat
        // them as line ends inside string literals. Example: a"b becomes "a\"b".
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * 支付宝支付V2
     */
    private void aliPayV2(final String orderInfo){
        // payV2 waits for the user, so it runs on its own thread. The result map is turned into
        // JSON with Gson and sent on the UI thread, which also closes the dialog.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new  PayTask(MoudleWebActivity.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 支付结果通知
                        Gson gson = new Gson();
                        payCallback("alipayV2",gson.toJson(result).toString());
                        if (mPopupDialog != null && mPopupDialog.isShowing()){
                            mPopupDialog.dismiss();
                        }
                    }
                });

            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

        if (mPopupDialog != null && !mPopupDialog.isShowing()){
            mPopupDialog.show();
        }
    }

    /**
     * 请求支付，网络请求在Activity中进行
     */
    private void requestPayNew(String paymentType, final String params){
        // Caches the type for payError and shows the confirm popup. Only alipayV2 sends anything:
        // request 2352 with the URL-decoded order string, whose reply starts aliPayV2. Cancel
        // reports 00003.
        currentRequestPayType = paymentType;
        popPayConfrimWindow = TipPopuWindow.getInstance().TipTwoPopuWindow(this,"请确认金额后付款","确认付款","取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                try {
                    if ("alipayV2".equals(paymentType)){
                        //网络请求参数
                        Map<String, Object> requestData = new HashMap<String, Object>();
                        //请求参数
                        requestData.put("key", "" + key);
                        requestData.put("orderEncryptionStr", "" + URLDecoder.decode(params,"utf-8"));
                        //发起网络请求
                        http.sendEncryptedRequest(2352, requestData);
                        if (mPopupDialog != null && !mPopupDialog.isShowing()){
                            mPopupDialog.show();
                        }
                    }
                    popPayConfrimWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                payError("00003","");
                popPayConfrimWindow.dismiss();
            }
        });
        popPayConfrimWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER,0,0);

    }

    /**
     * 开启腾讯的音视频互动
     */
    private void requestAwakeTXVideo(String param){
        //网络请求参数
        Map<String, Object> requestData = new HashMap<String, Object>();
        //请求参数
        requestData.put("businessData", param);
        // Request 2364 carries the page data and the module key. The reply's result starts
        // startTrtcVideo, and a failure reaches awakeTXVideoCallBack with code 2.
        requestData.put("authKey",""+key);

        //发起网络请求
        http.sendEncryptedRequest(2364, requestData);

        if (mPopupDialog != null && !mPopupDialog.isShowing()){
            mPopupDialog.show();
        }

    }

    /**
     * 开启trtc视频
     */
    private void startTrtcVideo(String param){
        // 先申请录音和相机权限,授权后再唤起视频
        AndPermission.with(this)
                .permission("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
                .rationale(new Rationale() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            // Runs after microphone and camera are granted. Room events reach the
                            // page with code 0 on entry, 1 on exit, and 2 on error or refusal.
                            TRTCManager.awakeTXVideo(MoudleWebActivity.this, param, new TRTCManager.OnTrtcListener() {
                                @Override
                                public void onRoomEnter(String roomId, int roomType, long time) {
                                    awakeTXVideoCallBack(0,"[" + roomId + "]进房成功[" + roomType + "]: elapsed[" + time + "]");
                                }

                                @Override
                                public void onRoomExit(int result, int reason) {
                                    awakeTXVideoCallBack(1,"离开房间[" + result+"]: reason[" + reason + "]");
                                }

                                @Override
                                public void onError(int errCode, String errMsg, String detail) {
                                    awakeTXVideoCallBack(2,detail);
                                }

                                @Override
                                public void onRefuse() {
                                    awakeTXVideoCallBack(2,"用户拒绝视频");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                    }
                })
                .start();

    }

    /**
     * 视频回调
     */
    private void awakeTXVideoCallBack(int formatCode, String message){
        // code goes into the JSON as a number and msg as text; the whole object is quoted for the
        // call.
        try {
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("code", formatCode);
            callbackJson.put("msg", message);
            String callbackString = callbackJson.toString();
            String url = "javascript:awakeTXVideoCallBack(" + toJsString(callbackString) + ")";
            this.jsCallback(webView, url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks that the MAC in the decrypted data equals the requested sign, then copies the order
     * fields into a Hashtable for PaymentTask. Hashtable rejects null values; the "" defaults of
     * optString and the string concatenations keep every value non-null.
     */
    private void bestPay(String jsonString) throws JSONException {

        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        JSONObject jsonObject = new JSONObject(jsonString);
        String MAC = jsonObject.optString("MAC", "");
        if (!currentRequestPaySign.equals(MAC)) {//道理上说 进不来的，以防万一
            payError("00000", "");
            return;
        }
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("MERCHANTID", jsonObject.optString("MERCHANTID", ""));
        params.put("SUBMERCHANTID", jsonObject.optString("SUBMERCHANTID", ""));
        params.put("MERCHANTPWD", jsonObject.optString("MERCHANTPWD", ""));
        params.put("ORDERSEQ", jsonObject.optString("ORDERSEQ", ""));
        params.put("ORDERAMOUNT", jsonObject.optString("ORDERAMOUNT", ""));
        params.put("ORDERTIME", jsonObject.optString("ORDERTIME", ""));
        params.put("ORDERVALIDITYTIME", jsonObject.optString("ORDERVALIDITYTIME", ""));
        params.put("PRODUCTDESC", jsonObject.optString("PRODUCTDESC", ""));
        params.put("CUSTOMERID", IpApplication.getInstance().getTelPhone() + "");
        params.put("PRODUCTAMOUNT", jsonObject.optString("PRODUCTAMOUNT", ""));
        params.put("ATTACHAMOUNT", jsonObject.optString("ATTACHAMOUNT", ""));
        params.put("CURTYPE", jsonObject.optString("CURTYPE", ""));
        params.put("BACKMERCHANTURL", jsonObject.optString("BACKMERCHANTURL", ""));
        params.put("ATTACH", jsonObject.optString("ATTACH", ""));
        params.put("PRODUCTID", jsonObject.optString("PRODUCTID", ""));
        params.put("USERIP", "203.0.113.10");
        params.put("DIVDETAILS", jsonObject.optString("DIVDETAILS", ""));
        params.put("ACCOUNTID", IpApplication.getInstance().getTelPhone() + "");
        params.put("BUSITYPE", jsonObject.optString("BUSITYPE", ""));
        params.put("ORDERREQTRANSEQ", jsonObject.optString("ORDERREQTRANSEQ", ""));
        params.put("SERVICE", jsonObject.optString("SERVICE", ""));
        params.put("SIGNTYPE", jsonObject.optString("SIGNTYPE", ""));
        params.put("MAC", jsonObject.optString("MAC", ""));
        params.put("MAC_ORDER", jsonObject.optString("MAC_ORDER", ""));

        task.pay(params);
    }

    /**
     * rsa解密
     * @param data
     * @param key
     * @return
     */
    private String rsaDecryptParamByPrivateKey(String data, String key) {
        // URL-decodes and Base64-decodes both arguments, loads the key as a PKCS#8 RSA private key
        // and decrypts with PKCS#1 padding. Any failure returns an empty string.
        String result = "";
        try {
            String sPrivate = URLDecoder.decode(key, "utf-8");
            byte[] datas = util.codec.base64.Base64Codec.decode(URLDecoder.decode(data, "utf-8").getBytes());
            byte[] privateKey = util.codec.base64.Base64Codec.decode(sPrivate.getBytes());
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey keyPrivate = keyFactory.generatePrivate(keySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPrivate);
            int len = datas.length;//数据长度
            //以128为单位进行分段解密
            int i = 0;
            byte[] encryptedData = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                // Works in 128-byte blocks, the block size of a 1024-bit key. Example: 256 bytes
                // decrypt as bytes 0-127 and 128-255, and the loop stops at i = 2 because 256 -
                // 256 <= 0.
                if (len - i * 128 <= 0) {
                    break;
                }
                if (len - i * 128 > 128) {
                    encryptedData = cipher.doFinal(datas, i * 128, 128);
                } else {
                    encryptedData = cipher.doFinal(datas, i * 128, len - i * 128);
                }
                bos.write(encryptedData, 0, encryptedData.length);
                i++;
            }
            // The joined bytes become text with the platform default charset.
            result = new String(bos.toByteArray());
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //微信支付
    private void wxPay(String jsonString) {

        // Checks the decrypted sign against currentRequestPaySign, then sends a PayReq built from
        // the decrypted fields. A missing WeChat app shows a popup that reports 00002. The result
        // comes back later through mWXPayHandler.
        IWXAPI msgApi;

        String sign;

        try {
            JSONObject contentJSON = new JSONObject(jsonString);

            sign = contentJSON.optString("sign");

            if (!currentRequestPaySign.equals(sign)) {//道理上说 进不来的，以防万一
                payError("00000", "");
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);
            msgApi = WXAPIFactory.createWXAPI(this, jsonObject.optString("appid"));
            if (!msgApi.isWXAppInstalled()) {//没有安装微信
                popWxConfirmWindow = TipPopuWindow.getInstance().TipOnePopuWindow(this, "您尚未安装微信", "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);

                        payError("00002", "");

                        popWxConfirmWindow.dismiss();
                    }
                });
                popWxConfirmWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
                return;
            }

            msgApi.registerApp(jsonObject.optString("appid"));
            PayReq req = new PayReq();
            req.appId = jsonObject.optString("appid");
            req.partnerId = jsonObject.optString("partnerid");
            req.prepayId = jsonObject.optString("prepayid");
            req.packageValue = jsonObject.optString("package");
            req.nonceStr = jsonObject.optString("noncestr");
            req.timeStamp = jsonObject.optString("timestamp");
            req.sign = jsonObject.optString("sign");
            //设置appid
            IpApplication.getInstance().setWxPayAppId(req.appId);
            msgApi.sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();

            return;
        }

    }

    /**
     * stateCode "1" shows the consent dialog; any other code goes straight to the page with its
     * message and empty params.
     */
    private void setDataUserAuthory(Object data) {
        JSONObject object = (JSONObject) data;
        String stateCode = object.optString("stateCode");//允许授权：1
        String stateMes = object.optString("stateMes");
        String params = object.optString("params");// 当stateCode为1时
        String paramsInfo = object.optString("paramsInfo");
        if ("1".equals(stateCode)) {
            showAuthoryDialog(stateCode, stateMes, params, paramsInfo);
        } else {
            authoryCallback(stateCode, stateMes, "");
        }
    }

    /**
     * Lists each '|'-separated item of paramsInfo as a row. Example: name|phone gives two rows,
     * and an empty string gives one empty row. Refusing sends code -1; accepting sends the
     * server's code, message and params.
     */
    private void showAuthoryDialog(final String stateCode, final String stateMes, final String params, String paramsInfo) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater inflater = LayoutInflater.from(this);
        dialog.setContentView(R.layout.authorydialog);
        String mtitle = title + "";
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.authory_content);
        content.removeAllViews();
        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText("“" + getResources().getString(R.string.app_name) + "”" + "个人信息使用授权");
        TextView tv_ob = (TextView) dialog.findViewById(R.id.authory_titile);
        tv_ob.setText("您授权“" + mtitle + "”获得您的以下信息");

        String[] paramInfo = paramsInfo.split("\\|");
        for (int i = 0; i < paramInfo.length; i++) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.authory_item, null);
            ((TextView) layout.findViewById(R.id.authory_name)).setText(paramInfo[i] + "");
            content.addView(layout);
        }
        InnerScrollView scroll = (InnerScrollView) dialog.findViewById(R.id
                .scroll);
        scroll.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.updatemaxheight));

        Button leftButton = (Button) dialog.findViewById(R.id.left_btn);
        Button rightButton = (Button) dialog.findViewById(R.id.right_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                authoryCallback("-1", "用户拒绝授权", "");
                dialog.cancel();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                authoryCallback(stateCode, stateMes, params);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Calls authorycallback with three quoted string arguments.
     */
    void authoryCallback(String stateCode, String stateMes, String params) {
        String js = "javascript:authorycallback(" + toJsString(stateCode) + "," + toJsString(stateMes) + "," + toJsString(params) + ")";
        jsCallback(webView, js, null);
    }

    /**
     * Runs a javascript: string on the webView field. On Android 4.4 and later it uses
     * evaluateJavascript and passes callBack; before that it uses loadUrl, where callBack is not
     * used.
     */
    private void jsCallback(WebView view, String js, ValueCallback<String> callBack) {
        try {
            // 4.4系统提供了evaluateJavascript函数，可以更简洁的反馈调用结果
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                // 大于等于版本19时，用原生方法
                webView.evaluateJavascript(js, callBack);
            }
            else{
                // 低于版本19时，用旧方法
                webView.loadUrl(js);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTitle(WebView view){
        updateTitle(view.getUrl());
    }


    /**
     * A URL-decoded moduletitle parameter wins. A missing one, a decode failure or a null URL
     * shows the title from the intent.
     */
    private void updateTitle(String url){
        if(url == null){
            try {
                textTitle.setText(title+"");
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        String tle = getParam(url + "", "moduletitle");

        if(tle != null && !"".equals(tle)){
            try {
                tle = URLDecoder.decode(tle,"utf-8");
                textTitle.setText(tle);
            }catch (Exception e) {
                textTitle.setText(title + "");
                e.printStackTrace();
            }
        }else{
            textTitle.setText(title + "");
        }

    }

    /**
     * Accepts only #RRGGBB and returns it fully opaque; anything else gives the transparent
     * default. Example: #FF8800 gives argb(255, 255, 136, 0), while #FFF gives the default.
     */
    private int parseColor(String colorStr){
        int color = defaultTitleColor;
        try {
            //判断是否是  #FFFFFF 这种格式的
            if(colorStr.startsWith("#") && colorStr.length() == 7){
                int cRed = Integer.parseInt(colorStr.substring(1,3), 16);
                int cGreen = Integer.parseInt(colorStr.substring(3,5), 16);
                int cBlue = Integer.parseInt(colorStr.substring(5,7), 16);
                color = Color.argb(255, cRed, cGreen, cBlue);
            }
        }catch (Exception e){
            color = defaultTitleColor;
            e.printStackTrace();
        }
        return color;
    }

    private void updateTitleColor(WebView view){
        updateTitleColor(view.getUrl());
    }

    /**
     * 更新title颜色
     * @param url
     */
    private void updateTitleColor(String url){
        // Colours the title bar from znmhNavBarColor after URL-decoding it, so %23FF8800 becomes
        // #FF8800. An empty URL leaves the bar unchanged, and a missing parameter resets it to the
        // default.
        if(url == null || url.length() == 0){
            return;
        }
        String color = getParam(url + "", "znmhNavBarColor");
        if(color == null || "".equals(color)){
            layoutTitleBackGround.setBackgroundColor(defaultTitleColor);
            return;
        }
        //参数可能经过url编码，先解码
        try {
            color = URLDecoder.decode(color, "utf-8");
        }catch (Exception e){
            e.printStackTrace();
        }

        int c = parseColor(color);
        layoutTitleBackGround.setBackgroundColor(c);
    }

    /**
     * Back handling. A type=home page leaves the module. Otherwise it first tries the current
     * view's own history when the URL has '#', the view tag allows it and goBack is possible,
     * skipping type=notaddtohistory entries. If that does not apply, it pops to the previous view
     * or leaves the module, and keeps popping past views whose URL is notaddtohistory.
     */
    private void back(){
        if (webView != null && webView.getUrl() != null && webView.getUrl().contains("type=home")) {
            RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
            finish();
            return;
        }
        // The close button becomes visible from the first back press on.
        backUrl = null;
        layoutWebClose.setVisibility(View.VISIBLE);
        if ((webView != null && webView.getUrl() != null && webView.getUrl().contains("#"))
                && (webView.getTag(R.id.layout) == null || (webView.getUrl().contains("#/") && webView.getUrl().contains("uploadImgByClient?")))
                && webView.canGoBack()) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (no_tip.getVisibility() == View.VISIBLE) {
                    no_tip.setVisibility(View.INVISIBLE);
                }
            }
            webView.copyBackForwardList().getSize();
            // Records the target so onPageFinished skips hash handling for the load that goBack
            // starts.
            backUrl = webView.getUrl();
            // Keeps stepping back while the URL is notaddtohistory; with no history left, it stops
            // on the current entry.
            while (isPageNotAddTohistory(backUrl)) {
                if(webView.canGoBack()) {
                    webView.goBack();
                    backUrl = webView.getUrl();
                    if (no_tip.getVisibility() == View.VISIBLE) {
                        no_tip.setVisibility(View.INVISIBLE);
                    }
                }else{
                    backUrl=webView.getUrl();
                    return;
                }
            }
            // Clearing the tag lets the next back press step through this view's history again.
            webView.setTag(R.id.layout,null);
            return;
        }
        if (stack.hasMultipleWebViews()) {
            stackBack();
        } else {
            RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
            finish();
        }
        // After a pop, views that sit on notaddtohistory pages are popped too; when a single view
        // is left, the module closes.
        while (isPageNotAddTohistory(webView.getUrl())) {//跳过不加入历史的页面
            if (!stack.hasMultipleWebViews()) {
                RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
                finish();
                return;
            }
            stackBack();
        }

    }

    /**
     * 返回栈设置
     */
    private void stackBack() {
        // Pops the top view and reloads the new one when its URL has refresh=yes. Title, colour,
        // share and menu are then refreshed from its URL.
        if (no_tip.getVisibility() == View.VISIBLE) {
            no_tip.setVisibility(View.INVISIBLE);
        }
        webView = stack.popWebView();
        if(webView.getUrl()!=null && webView.getUrl().contains("refresh=yes")){
            webView.reload();
        }
        updateTitle(webView);
        updateTitleColor(webView);
        parseUrl(webView.getUrl());
    }

    /**
     * 页面是否不加入历史
     * @param url
     * @return
     */
    public boolean isPageNotAddTohistory(String url){
        // True when the URL contains type=notaddtohistory; null gives false.
        if (url != null && url.contains("type=notaddtohistory"))
            return true;
        return false;
    }

    ///////////////////////////////////芝麻信用////////////////////////////////////////
    /**
     * 芝麻信用--APP内 开通
     * @param name
     * @param id
     */
    public void requestGetZmxyUrlAPP(String name,String id){
        // Sends request 2345 with name, id number and the register schema; the reply only stores
        // bizNo as currentCertifyId.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", name + "");
        map.put("idNumber", id + "");
        ZmxyHelper.getInstance();
        map.put("schema", ZmxyHelper.getZmxyRegisterName());
        http.sendEncryptedRequest(2345, map);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }
    /**
     * 芝麻信用--手机端第三方
     * @param jgbm
     * @param jmbz
     */
    public void requestGetZmxyUrlThirdParty(String jgbm,String jmbz,String qrcon){
        // Stores the oemId for requestGetZmxyResult, installs zmxyHandler and sends request 2346.
        // The 2346 reply starts the verify service, and its callback asks for the result (2347)
        // whatever status it returns.
        com.ixlavik.intelligenceportal.common.RegisterPrefs.getInstance(this).handler = zmxyHandler;
        Map<String, String> map = new HashMap<String, String>();
        map.put("oemId", jgbm + "");
        currentOemId=jgbm;
        map.put("param", jmbz + "");
        ZmxyHelper.getInstance();
        map.put("schema", ZmxyHelper.getZmxyH5Name());
        http.sendEncryptedRequest(2346, map);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    /**
     * 芝麻回调结果
     * @param bizno
     */
    public void requestGetZmxyResult(String bizno){
        // Sends request 2347 with type 1, the bizNo and the stored oemId; the reply calls
        // zmxyFaceAuth on the page.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type","1");
        map.put("bizNo", bizno + "");
        map.put("oemId", currentOemId+"");
        http.sendEncryptedRequest(2347, map);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////

	/*
	 * 解析网页参数
	 */
    public static ArrayList<WebParam> parasParams(String url){
        // Parses query parameters from the URL and from a query inside a '#' fragment. Values stay
        // URL-encoded, a pair without '=' is skipped, and only the first '=' splits, so a=b=c
        // gives a and b=c. Query names are added as they come, duplicates included. A fragment
        // name replaces the first query entry of that name, or is added. Example:
        // p?a=1&b=2#/x?b=3&c=4 gives a=1, b=3, c=4.
        ArrayList<WebParam> paramList=new ArrayList<WebParam>();
        String frg = "";
        // A '#' right after '=' belongs to a value, so such URLs are parsed whole: p?c=#fff gives
        // c=#fff.
        if (url.contains("#") && url.indexOf("#")!=0 && !url.substring(url.indexOf("#")-1, url.indexOf("#")).equals("=")) {
            if (url.indexOf("#")<url.length()-1){
                frg=url.substring(url.indexOf("#")+1, url.length());
            }
            url = url.substring(0, url.indexOf("#"));
        }
        if (url.contains("?")) {
            String afterqu=url.split("\\?", 2)[1];
            if (afterqu.contains("&")) {
                for (String param0 : afterqu.split("&")) {
                    if (param0.contains("=")) {
                        String name = param0.split("=", 2)[0];
                        String val = param0.split("=", 2)[1];
                        WebParam param = new WebParam();
                        param.setName(name);
                        param.setValue(val);
                        paramList.add(param);
                    }
                }
            } else if (afterqu.contains("=")) {
                String name = afterqu.split("=", 2)[0];
                String val = afterqu.split("=", 2)[1];
                WebParam param = new WebParam();
                param.setName(name);
                param.setValue(val);
                paramList.add(param);
            }
        }
        if (frg.length()>0 && frg.contains("?")) {
            String afterqu=frg.split("\\?", 2)[1];
            if (afterqu.contains("&")) {
                for (String param0 : afterqu.split("&")) {
                    if (param0.contains("=")) {
                        String name = param0.split("=", 2)[0];
                        String val = param0.split("=", 2)[1];
                        WebParam param=getParam(paramList, name);
                        if(param==null) {
                            WebParam webParam = new WebParam();
                            webParam.setName(name);
                            webParam.setValue(val);
                            paramList.add(webParam);
                        }else{
                            param.setName(name);
                            param.setValue(val);
                        }
                    }
                }
            } else if (afterqu.contains("=")) {
                String name = afterqu.split("=", 2)[0];
                String val = afterqu.split("=", 2)[1];
                WebParam param=getParam(paramList, name);
                if(param==null) {
                    WebParam webParam = new WebParam();
                    webParam.setName(name);
                    webParam.setValue(val);
                    paramList.add(webParam);
                }else{
                    param.setName(name);
                    param.setValue(val);
                }
            }
        }
        return paramList;
    }

    /**
     * 根据url对webview进行相应处理
     * @param url
     * @return
     */
    private boolean checkTypeInfo(String url) {
        // Replaces paramList with this URL's parameters, a side effect that loadUrl relies on,
        // then acts on type. localcamera opens the scanner as request 0, close finishes, exit runs
        // back(), and home clears the stack. Only the first three return true.
        paramList=parasParams(url);
        WebParam typeWebParam = getParam("type");
        if (typeWebParam != null) {
            String typeValue = typeWebParam.getValue();
            if (typeValue.equals("localcamera")) {
                WebParam qrWebParam = getParam("conferencId");
                if (qrWebParam != null) {
                    qrCodeSceneId = qrWebParam.getValue();
                } else {
                    qrCodeSceneId = "";
                }
                WebParam scTypeWebParam = getParam("scType");
                if (scTypeWebParam != null) {
                    scType = scTypeWebParam.getValue();
                } else {
                    scType = "";
                }
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
                intent.putExtra("title", "扫一扫");
                intent.putExtra("description", "将二维码放框内，即可自动扫描");
                intent.putExtra("showbottom", false);
                intent.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
                startActivityForResult(intent, 0);
                BytedanceInterface.openScanning(title + "");
                return true;
            } else if (typeValue.equals("close")) {
                finish();
                return true;
            } else if (typeValue.equals("exit")) {
                back();
                return true;
            } else if (typeValue.equals("notaddtohistory")) {
                return false;
            } else if (typeValue.equals("home")) {
                // home clears the stack and still returns false, so the URL loads afterwards.
                stack.clearWebViews();
            }
        }
        return false;
    }

    /**
     * Returns the value of qid, or an empty string.
     */
    public String getQrid(String url){
        ArrayList<WebParam> params = parasParams(url);
        WebParam qridWebParam = getParam(params, "qid");
        if (qridWebParam != null) {
            return qridWebParam.getValue();
        }
        return "";
    }

    /**
     * Sends the scanned text as request 2989 through a new sender; the 2989 case in the
     * four-parameter onPostHandle handles the reply.
     */
    private void requestQrCode(String qrresult) {
        RequestSender sender = new RequestSender(this, mHandler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("qrContent", qrresult);
        sender.sendEncryptedRequest(2989, params);
    }

	/**
	 * Results arrive by request code. Code 1000 is handled for any result code; the others take
	 * the RESULT_OK branch, with failure and cancel answers further below. Chooser callbacks are
	 * answered on both branches so the page's file input is released.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the PaymentTask result. It is reported with the raw result code and the result
		// extra before the OK check, so cancels also reach the page.
		if (requestCode == 1000) {
			String res = "";
			if (data != null) {
				res += data.getStringExtra("result");
			}

			bestPayCallback(String.valueOf(resultCode), res);
			return;
		}

		if (resultCode == RESULT_OK) {

			// 201 is a gallery pick and 206 a camera shot for the page's file input; both answer
			// whichever chooser callback is pending.
			if (requestCode == 201) {// 图库返回，回传给网页文件选择
				if (fileuploadFilePathCallback != null) {
					Uri data1 = data.getData();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{data1});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri data1 = data.getData();
					fileuploadFilePathCallbackNew.onReceiveValue(data1);
					fileuploadFilePathCallbackNew = null;
				}
				return;
			} else if (requestCode == 206) {// 拍照返回，回传给网页文件选择
				if (fileuploadFilePathCallback != null) {
					File imagePath = new File(AppFileUtils.registerImageDir);
					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}
					// 206 hands back the file Uri of newFile, where the camera wrote the picture.
					Uri dataUri = Uri.fromFile(newFile);
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					File imagePath = new File(AppFileUtils.registerImageDir);
					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}
					Uri dataUri = Uri.fromFile(newFile);
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				return;
			} else if (requestCode == 1111 || requestCode == 0) {
				String result = data.getStringExtra("result");
				requestQrCode(result);
				return;
			} else if (requestCode == 3101) {
				authCallback("getAccessTokenCallback", jsonAccessToken.toString());
				return;
			} else if (requestCode == 4101) {// 身份证拍照返回
				try {
					String imgfilepath = data.getStringExtra("imgfilepath");
					String msg = data.getStringExtra("msg");

					FileInputStream fis = new FileInputStream(imgfilepath);
					byte[] buffer = new byte[2048];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int n = 0;
					while ((n = fis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, n);
					}
					fis.close();
					bos.flush();
					String imgBase64 = com.ixlavik.intelligenceportal.activity.pronunciation.Base64.encode(bos.toByteArray());
					takeIdcPhotoCallback(true, String.valueOf(msg), imgBase64);
				}catch(Exception e) {
					e.printStackTrace();
				}
				return;
			}

			switch (requestCode) {
			// Album pick for an upload page. A content Uri is looked up for its DATA path, and on
			// Android 10 and later copied to a temp file. The picture is then cropped when isEdit
			// is "1", or scaled, compressed and uploaded to uploadImgUrl with MHandler.
			case 1:
				// 相册选择图片
				try {
					File imagePath = new File(AppFileUtils.registerImageDir);
					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (data != null) {

					Uri imgUri = data.getData();
					String imgPath = "";
					String authority = imgUri.getAuthority();
					if (!TextUtils.isEmpty(authority)) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(
								imgUri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// 光标移动至开头 获取图片路径
						if (!cursor.moveToFirst()) {
							cursor.close();
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						imgPath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						try {
							if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
								imgPath = ImageFileUtils.saveUriToTempFile(imgUri);
							}
							if ("1".equals(isEdit)) {// 裁剪图片
								Intent intent1 = new Intent(this,
										CropImageActivity.class);
								intent1.putExtra("path", imgPath);
								startActivityForResult(intent1, 7);
								return;
							}
							// 不裁剪图片
							Bitmap finalBitmap = matrixPic(imgPath);
							compressImage(finalBitmap,
									AppFileUtils.jltpsbImage);
							// 上传图片
							ImageUploadTask imageUploadTask = new ImageUploadTask(
									this, AppFileUtils.jltpsbImage,
									uploadImgUrl, MHandler, index);
							imageUploadTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { "POST" });
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					// No authority means a file Uri, so its path is used directly.
					imgPath = data.getData().getPath();
					if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
						imgPath = ImageFileUtils.saveUriToTempFile(imgUri);
					}

					// The decode only checks that the file is a readable image; the upload itself
					// runs matrixPic on the path.
					Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
					if (bitmap != null) {
						if ("1".equals(isEdit)) {// 裁剪图片
							Intent intent1 = new Intent(this,
									CropImageActivity.class);
							intent1.putExtra("path", imgPath);
							startActivityForResult(intent1, 7);

						} else {// 不裁剪图片

							try {
								Bitmap finalBitmap = matrixPic(imgPath);
								compressImage(finalBitmap,
										AppFileUtils.jltpsbImage);
								// 上传图片
								ImageUploadTask imageUploadTask = new ImageUploadTask(
										this, AppFileUtils.jltpsbImage,
										uploadImgUrl, MHandler, index);
								imageUploadTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] { "POST" });
							} catch (Exception e) {
								Toast.makeText(this, "图片读取失败",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				}
				break;
			case 2:
				helloBikeCallback(data.getStringExtra("result"));
				BytedanceInterface.scanQrCodeSuccess();
				break;
			case 3:
				mobikeScanCallback(data.getStringExtra("result"));
				BytedanceInterface.scanQrCodeSuccess();
				break;
			// Recorded voice uploads without the Wi-Fi question.
			case 4:
				String filePath = data.getStringExtra("filepath");
				startUploadFile(0, filePath, null, false);
				break;
			case 5:// 所有二维码扫描
				String result = data.getStringExtra("result");
				scanQrSdkCallback(result);
				break;
			// Camera shot for an upload page, read from newFile. It is cropped first when isEdit
			// is "1", and otherwise scaled, compressed and uploaded directly.
			case 6:
				// 相机拍摄
				try {
					File imagePath = new File(AppFileUtils.registerImageDir);

					if (!imagePath.exists()) {
						imagePath.mkdirs();
					}

					if ("1".equals(isEdit)) {// 裁剪图片
						Intent intent1 = new Intent(this,
								CropImageActivity.class);
						intent1.putExtra("path", newFile.getAbsolutePath());
						startActivityForResult(intent1, 7);

					} else {// 不裁剪图片
						try {
							Bitmap finalBitmap = matrixPic(newFile
									.getAbsolutePath());
							compressImage(finalBitmap,
									AppFileUtils.jltpsbImage);
							// 上传图片
							ImageUploadTask imageUploadTask = new ImageUploadTask(
									this, AppFileUtils.jltpsbImage,
									uploadImgUrl, MHandler, index);
							imageUploadTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] { "POST" });
						} catch (Exception e) {
							Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// CropImageActivity returns the cropped file path, which is uploaded the same way.
			case 7:
				// 图片裁剪返回
				if (data != null) {
					try {
						String path = data.getStringExtra("path");
						Bitmap finalBitmap = matrixPic(path);
						compressImage(finalBitmap, AppFileUtils.jltpsbImage);
						// 上传图片
						ImageUploadTask imageUploadTask = new ImageUploadTask(
								this, AppFileUtils.jltpsbImage, uploadImgUrl,
								MHandler, index);
						imageUploadTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] { "POST" });
					} catch (Exception e) {
						Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				break;
			// Video recorded in the app uploads after the Wi-Fi question.
			case 1001:// 录制视频完成返回结果
				String videoPath = data.getStringExtra("videofilepath");
				startUploadFile(1, videoPath, null, true);
				break;
			// Video from the system camera. The path comes from the DATA column or the file Uri,
			// and the length is checked against videoMaxDuring. Example: a player duration of
			// 15500 ms gives 15 s, which is accepted with a limit of 15.
			case 1002:// 调用自带录像app 拿到视频结果
				try {
					Uri videoUri = data.getData();
					String videoPath_diff = "";
					String authority = videoUri.getAuthority();
					if (!TextUtils.isEmpty(authority)) {
						// 查询选择视频
						String[] strings = new String[] { MediaStore.Video.Media.DATA };
						Cursor cursor = getContentResolver().query(videoUri,
								strings, null, null, null);
						// 光标移动至开头 获取视频路径
						cursor.moveToFirst();
						videoPath_diff = cursor.getString(cursor
								.getColumnIndex(strings[0]));
						cursor.close();
					} else {
						videoPath_diff = data.getData().getPath();
					}

					File videoFile = new File(videoPath_diff);
					if(videoFile.exists()){
						try{
							MediaPlayer mp = new MediaPlayer();
							// On Android 10 and later the player reads through the content Uri.
							if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
								mp.setDataSource(this, videoUri);
							}else{
								mp.setDataSource(videoPath_diff);
							}
							mp.prepare();
							int mVideoLength = mp.getDuration();
							mp.release();
							// 视频时长（秒）
							int len = mVideoLength / 1000;
							if (len <= videoMaxDuring){
								// 正常上传
								startUploadFile(1, videoPath_diff, videoUri, true);
							} else {
								recordVideoCallback(false, "视频长度超过限制");
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						recordVideoCallback(false, "录制失败");
					}
				}catch(Exception e){
					e.printStackTrace();
					recordVideoCallback(false, "录制失败");
				}
				break;
			// The scan is uploaded twice: once with the page options, reporting to mScanHandler,
			// and once through http.
			case 1103:{// 卡片扫描
				String scanresult = data.getStringExtra("scanresult");

				// 卡片识别
				CardImageUploadTask cardImageUploadTask = new CardImageUploadTask(
						this, scanresult, requestScanJson, mScanHandler);
				cardImageUploadTask.enqueue();
				CardImageUploadTask CardImageUploadTaskExt = new CardImageUploadTask(
						this, scanresult, http);
				CardImageUploadTaskExt.enqueue();
			} break;

			case 1104:
				break;

			case 1105:
				break;

			// detectResultCode 1 means the liveness check passed. With checkSimilar the image is
			// then sent for comparison; otherwise success goes to the page.
			case 2101:
				// 活体检测返回
				try {
					int detectResultCode = data.getIntExtra("detectResultCode",
							0);
					String guid = data.getStringExtra("guid");
					String imagePath = data.getStringExtra("imagePath");
					if (detectResultCode == 1) {
						if (checkSimilar) {
							requestDetectFace(imagePath, checkSimilarIdNumber);
						} else {
							JSONObject object = new JSONObject();
							object.put("success", "true");
							object.put("msg", "是人脸！");
							detectFaceCallback(object.toString());
						}
					} else {
						JSONObject object = new JSONObject();
						object.put("success", "false");
						object.put("msg", "活体检测失败,请您重新尝试。");
						detectFaceCallback(object.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A passed check uploads the face for the real-name step; a failure goes to
			// globalRealCheckCallBack.
			case 2102:
				try {
					int detectResultCode = data.getIntExtra("detectResultCode",
							0);
					String guid = data.getStringExtra("guid");
					String imagePath = data.getStringExtra("imagePath");
					if (detectResultCode == 1) {

						requestrzResultForId(imagePath);
					} else {
						JSONObject object = new JSONObject();
						object.put("success", "false");
						object.put("msg", "活体检测失败,请您重新尝试。");
						grobalRealnameCallback(object.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 11101 to 11104 come from FileChooserPopup: shot photo, shot video, album and file.
			// Photo and video use the Uri the popup created.
			case 11101:// 拍摄照片
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentImageUri();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentImageUri();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			case 11102:// 拍摄视频
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentVideoUri();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = mPickFilePopupWindow.getCurrentVideoUri();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			case 11103:// 请求相册
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			case 11104:// 请求文件
				if (fileuploadFilePathCallback != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallback.onReceiveValue(new Uri[]{dataUri});
					fileuploadFilePathCallback = null;
				}
				if (fileuploadFilePathCallbackNew != null) {
					Uri dataUri = data.getData();
					fileuploadFilePathCallbackNew.onReceiveValue(dataUri);
					fileuploadFilePathCallbackNew = null;
				}
				break;
			default:
				break;
			}
		} else {
			// Non-OK results: each flow gets its own cancel or failure answer.
			if (requestCode == 2) {
				helloBikeCallback(null);
			} else if (requestCode == 4) {
				// AudioRecordActivity may return a reason in msg; without one, the page gets a
				// generic recording failure.
				String msg = data.getStringExtra("msg");
				if (msg != null && !msg.equals("")) {
					recordVoiceCallback(false, String.valueOf(msg));
				} else {
					recordVoiceCallback(false, "录制失败");
				}
			} else if (requestCode == 201 || requestCode == 206) {
				if (fileuploadFilePathCallback != null) {
					fileuploadFilePathCallback
							.onReceiveValue(new Uri[] {});
				}
				if (fileuploadFilePathCallbackNew != null) {
					fileuploadFilePathCallbackNew.onReceiveValue(null);
				}
			} else if (requestCode == 3101) {
				// 3101 without OK means the user refused on the auth page.
				getUserInfoByTokenCallback_userCancelled();
			}else if (requestCode == 4101) {
				try {
					String msg = data.getStringExtra("msg");
					takeIdcPhotoCallback(false, String.valueOf(msg), "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				switch (requestCode) {
					case 1001:// 取消了录制
						recordVideoCallback(false, "录制失败");
						break;
					case 1002:// 取消调用录像app,或拍视频失败
						recordVideoCallback(false, "录制失败");
						break;
					// A scan cancel sends IdResult with an empty string. 1104 and 1105 produce
					// nothing, because scanCallBack only acts on 1103.
					case 1103:{
						scanCallBack(1103, "");
					} break;

					case 1104:{
						scanCallBack(1104, null);
					} break;

					case 1105:{
						scanCallBack(1105, null);
					} break;

					case 2101:
						try {
							JSONObject object = new JSONObject();
							object.put("success", "false");
							object.put("msg", "取消或识别超时");
							detectFaceCallback(object.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2102:
						try {
							JSONObject object = new JSONObject();
							object.put("success", "false");
							object.put("msg", "取消或识别超时");
							grobalRealnameCallback(object.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				// A chooser cancel answers with an empty array or with null.
				case 11103://请求相册
				case 11101:// 拍摄照片
				case 11102:// 拍摄视频
				case 11104://请求文件
					if (fileuploadFilePathCallback != null) {
						fileuploadFilePathCallback.onReceiveValue(new Uri[] {});
					}
					if (fileuploadFilePathCallbackNew != null) {
						fileuploadFilePathCallbackNew.onReceiveValue(null);
					}
					break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 卡片扫描结果回调给网页
	 * @param requestCode
	 * @param scanresult
	 */
	private void scanCallBack(int requestCode,String scanresult){
		// Only request code 1103 sends anything: IdResult with the result escaped in single
		// quotes.
		if (requestCode == 1103){

			// -----------------卡识别

			String s = "javascript:IdResult('" + escapeJsString(scanresult)
					+ "')";
			jsCallback(webView, s, null);
		}
	}
	
	/**
	 * 契约js回调
	 * @param success
	 * @param msg
	 * @param obj
	 */
	private void contractGenerationCallback(boolean success, String msg,
			JSONObject obj){
		// Sends {success, msg}, plus data only on success, to contractGenerationCallBack.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("success", String.valueOf(success));
			jsonObj.put("msg", String.valueOf(msg));
			if (success) {// 成功才可以有data
				jsonObj.put("data", obj);
			}
			String s = "javascript:contractGenerationCallBack('"
					+ escapeJsString(jsonObj.toString()) + "')";
			jsCallback(webView, s, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 身份证识别js回调
	 * @param success
	 * @param msg
	 * @param imgBase64
	 */
	private void takeIdcPhotoCallback(boolean success, String msg,
			String imgBase64) {
		// Sends {success, msg}, plus imgBase64 only on success, to takeIdcPhotoCallback.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("success", String.valueOf(success));
			jsonObj.put("msg", String.valueOf(msg));
			if (success) {
				jsonObj.put("imgBase64", String.valueOf(imgBase64));
			}
			String s = "javascript:takeIdcPhotoCallback('"
					+ escapeJsString(jsonObj.toString()) + "')";
			jsCallback(webView, s, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 转义为单引号 js 字符串字面量内容
	 * @param value
	 * @return
	 */
	private static String escapeJsString(String value) {
		// null becomes the text null. Quote characters and line ends are escaped so the text stays
		// one single-quoted literal, and ", %, < and > become \x escapes. Example: it's <b>
		// becomes it\'s \x3cb\x3e.
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\x22"); break;
			case '%': sb.append("\\x25"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * 按照片的旋转信息摆正图片，并把宽度缩到不超过 600dp
	 * @param imgPath
	 * @return
	 * @throws IOException
	 */
	private Bitmap matrixPic(String imgPath) throws IOException {
		File pictureFile = new File(imgPath);
		FileInputStream fis = new FileInputStream(pictureFile);
		// A file that does not decode gives null, and createBitmap then throws; every caller wraps
		// this method in a try block.
		Bitmap temBitmap = BitmapFactory.decodeStream(fis);
		fis.close();
		Matrix m = new Matrix();
		int degree = ImageFileUtils.getExifRotation(new File(imgPath));
		m.setRotate(degree);
		Bitmap bitmap = Bitmap.createBitmap(temBitmap, 0, 0,
				temBitmap.getWidth(), temBitmap.getHeight(), m, true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		float density = dm.density;
		int densityDPI = dm.densityDpi;
		int bitWidth = bitmap.getWidth();
		int bitHeight = bitmap.getHeight();

		// Example: density 3 gives 1800 px. A 4000 px wide image scales by 0.45 to 1800, while a
		// 1200 px one keeps scale 1. Images are never enlarged.
		float calcDensity = 600 * density;
		calcDensity = calcDensity / bitWidth;
		float scale = 1;
		if (calcDensity >= 1) {
			scale = 1;
		} else if (calcDensity < 1) {
			scale = calcDensity;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitWidth,
				bitHeight, matrix, true);
		return resizedBitmap;
	}

    
    /**
     * @Description(描述)：图片压缩
     * @param image     压缩前的图片
     * @param outPath   压缩后保存的位置
     */
    private void compressImage(Bitmap image, String outPath) {

        // If the output file cannot be opened, nothing is written and any old file stays as it
        // was.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(outPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The size is checked in whole kilobytes because of the integer division, so 200.9 KB
        // counts as 200 and passes. Each pass lowers the quality by 10 and then re-encodes at it.
        while ((baos.toByteArray().length / 1024) > imgSize && options > 0) {
            options -= 10;//每次都减少10
            baos.reset();//重置baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
        }
        // Worked numbers: if quality 80 first fits, the passes are 90 and 80, and options leaves
        // the loop at 80. If even quality 0 is too large, options leaves at 0.
        if (options < 0){
           options = 0;
        }
        baos.reset();
        // The file is written at the last quality measured, the one that fitted (or 0).
        image.compress(Bitmap.CompressFormat.JPEG, options, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with DEFAULT flags, which break
     * lines every 76 characters.
     */
    public String Bitmap2StrByBase64(Bitmap bit){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes=bos.toByteArray();
        return Base64.encodeToString(bytes,Base64.DEFAULT);
    }
    
    /**
     * Destroys only the top WebView of the stack, stops location updates, closes the navigation
     * page and clears FLAG_SECURE before the base teardown.
     */
    @Override
    public void onDestroy() {
        
    	if(stack != null){
            // 销毁最上层的WebView
            if (stack.webViewStack.size() > 0) {
                stack.destroyWebView(stack.webViewStack.get(stack.webViewStack.size() - 1));
            }
        }
        
        if(mLocationClient != null){
            mLocationClient.stop();
        }

        naviWebClose();
        
        try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    	super.onDestroy();
    }


    /**
     * Refreshes plugins before the base onResume.
     */
    @Override
    public void onResume(){
        try{
            PluginManager2.refreshPlugins(IpApplication.pm);
        } catch(Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
    
    /**
     * Handles the 2919 and 2989 QR replies. respCode 0 without qrtype loads the URL here. With
     * qrtype it opens a new screen that carries the bike fields as qrextras and skips the URL
     * rewrites. Any other code shows respMsg.
     */
    @Override
    public void onPostHandle(int requestCode, Object obj, boolean isOk, int statuscode){
    	super.onPostHandle(requestCode, obj, isOk, statuscode);
    	
    	// The response body is handled in this branch, taken when isOk is true. The else branch
    	// shows the network error for the status code.
    	if (isOk) {
    		switch (requestCode) {
			case 2919:
            case 2989:
        	    JSONObject respObject = ((JSONObject)obj).optJSONObject("resp");
        	    String respCode = respObject.optString("respCode");
                String respMsg = respObject.optString("respMsg");
                String url = respObject.optString("url");
                
                BytedanceInterface.scanQrCodeSuccess();
                
                if("0".equals(respCode)){
                	String qrtype =  respObject.optString("qrtype");
    				String userId =  respObject.optString("userid");
    				String bickAuthToken =  respObject.optString("bickAuthToken");
    				String bikeUserId =  respObject.optString("bikeUserId");
    				String citycode =  respObject.optString("citycode");

                	if(qrtype == null||qrtype.equals("")){
                		loadUrl(webView, url);  
                	}else{
                		Intent serviceIntent = new Intent(this, MoudleWebActivity.class);
                    	serviceIntent.putExtra("url", url);
                    	serviceIntent.putExtra("title","摩拜单车");
                    	serviceIntent.putExtra("key",""+key);
                    	serviceIntent.putExtra("fromqrcode", true);
                    	JSONObject qrParams = new JSONObject();

						try {
	                    	qrParams.put("qrtype",qrtype);
							qrParams.put("userid",userId);
		                	qrParams.put("bickAuthToken",bickAuthToken);
		                	qrParams.put("bikeUserId",bikeUserId);
		                	qrParams.put("citycode",citycode);
		                	serviceIntent.putExtra("qrextras", qrParams.toString());
		                	startActivity(serviceIntent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
                }else{
                	Toast.makeText(this, respMsg,Toast.LENGTH_SHORT).show();
                }

            	break;
			}
    	} else {
			ReservationUtil.showNetWorkError(this, statuscode);
    	}
    }


    @Override
    public void onPostHandle(int requestCode, Object mresult, boolean isOk, int statusCode,String retMessage) {
    	super.onPostHandle(requestCode, mresult, isOk, statusCode,retMessage);

        // Every reply closes the progress dialog; 2305, 2312 and 2358 also close the
        // non-cancelable one.
        if(mPopupDialog != null && mPopupDialog.isShowing()){
        	mPopupDialog.dismiss();
        }

        if((requestCode == 2305 || requestCode == 2312 || requestCode == 2358)
                && mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()){
            mPopupDialogNotCancelable.dismiss();
        }

    	// As in the other handler, isOk true carries the response body. The else branch builds
    	// failure callbacks, falling back to "网络异常" when retMessage is null or empty.
    	if (isOk) {
            switch (requestCode) {
                case 2305: {
                    String url = ((JSONObject)mresult).optString("url");
                    Intent intent = new Intent(this, MoudleWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    intent.putExtra("key", key);
                    startActivity(intent);
                    break;
                }
                // The liveness comparison reply reaches the page as {success:"true", msg, body},
                // without the cache marker.
                case 2312: {
                    try{
                        JSONObject rst = (JSONObject) mresult;
                        if(rst.has("data_type_cache")){
                            rst.remove("data_type_cache");
                        }
                        JSONObject rstObj = new JSONObject();
                        rstObj.put("success", "true");
                        rstObj.put("msg", "请求成功！");
                        rstObj.put("body", rst);
                        detectFaceCallback(rstObj.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                // Auth replies go to the page as they are; authCallback only sends text that
                // parses as JSON.
                case 2316: {
                    getAccessTokenCallback(mresult.toString());
                    RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2316,key, "respond");
                    break;
                }
                case 2317: {
                    setRenewalCallback(mresult.toString());
                    break;
                }
                case 2318: {
                    checkAccessTokenCallback(mresult.toString());
                    break;
                }
                case 2319: {
                    RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2319,key, "respond");
                    showAuthDialog(mresult);
                    break;
                }
                case 2320: {
                    RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2320,key, "respond");
                    getUserInfoByTokenCallback(mresult.toString());
                    break;
                }
                case 2326: {
                    break;
                }
                case 2327: {
                    grobalRealnameCallback(mresult.toString());
                    break;
                }
                case 2345: {
                    try{
                        JSONObject zmxyObj = (JSONObject)mresult;

                        String certifyId = zmxyObj.optString("bizNo");
                        String url = zmxyObj.optString("url");
                        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                        obj.put("url", url);
                        obj.put("certifyId", certifyId);

                        currentCertifyId = certifyId;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                }
                // The verify service starts with url and certifyId. Its callback asks for the
                // result in both branches, success or not.
                case 2346: {
                    try{
                        JSONObject zmxyObj = (JSONObject)mresult;

                        String certifyId = zmxyObj.optString("bizNo");
                        String url = zmxyObj.optString("url");
                        com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
                        obj.put("url", url);
                        obj.put("certifyId", certifyId);

                        currentCertifyId = certifyId;
                                
                        ServiceFactory.build().startService(this,obj, new ICallback() {
                                    @Override
                                    public void onResponse(Map<String, String> map) {
                                        try{
                                            String resultCode = map.get("resultStatus");
                                            map.get("result");
                                            if("9000".equals(resultCode)){
                                                requestGetZmxyResult(currentCertifyId);
                                            }else{
                                                requestGetZmxyResult(currentCertifyId);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                            
                    break;
                }
                case 2347: {
                    JSONObject map = (JSONObject)mresult;
                    String rst_zmxy = map.optString("result");
                    String faceImg = map.optString("zmFaceImg");
                    zmxyAuthCallback(rst_zmxy,faceImg);
                    break;
                }
                case 2352: {
                    JSONObject respObj = (JSONObject)mresult;
                    String orderInfo = respObj.optString("paymentResult");
                    aliPayV2(orderInfo);
                    break;
                }
                case 2357: {
                    startGlobalRealNameCheckForId(mresult.toString());
                    break;
                }
                case 2358: {
                    grobalRealnameCallback(mresult.toString());
                    break;
                }
                case 2364: {
                    startTrtcVideo(((JSONObject)mresult).optString("result"));
                    break;
                }
                case 2365: {
                    break;
                }
                // The bound user id starts the city list (type 1) or the QR code request with the
                // last position (type 2).
                case 2367: {
                    try {
                        String userId = new JSONObject(String.valueOf(mresult)).optString("user_id");
                        if(unionQueryUserIdType == 1) {//查询所有城市
                            getCityListByUserId(userId);
                        } else if(unionQueryUserIdType == 2){//获取二维码
                            String longitude = "";
                            String latitude = "";
                            if (mLastLocation != null) {
                                longitude = "" + mLastLocation.getLongitude();
                                latitude = "" + mLastLocation.getLatitude();
                            }
                            getUnionQrCodeByUserId(userId, unionCityCode, unionServiceScope, longitude, latitude);
                        }
                        TimeTracer.logElapsed("userbind", "response");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Signature reply for the union SDK, which is waiting in authRequest.
                case 2368: {
                    try {
                        JSONObject signObj = new JSONObject(String.valueOf(mresult));
                        unionAppSignatureCallback(signObj.optString("user_id"), signObj.optString("authStr"),
                                signObj.optString("signature"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Decrypts the returned params and dispatches on the paymentType of the reply. A
                // throw anywhere in this block reports 00001.
                case 2971: {
                    try{
                        JSONObject alipayResObj = (JSONObject)mresult;
                        String params = alipayResObj.optString("params");
                        String paymentType = alipayResObj.optString("paymentType");
                        params = rsaDecryptParamByPrivateKey(currentRequestPayParams, params);
                        if("wxpay".equals(paymentType)){//微信支付
                            wxPay(params);
                        }else if("bestpay".equals(paymentType)){//翼支付
                            bestPay(params);
                        }else if("alipay".equals(paymentType)){//支付宝支付
                            AlipayHolder holder = new AlipayHolder(this, mAlipayHandler, params, currentRequestPaySign);
                            AlipayHolder.instance = holder;
                            try {
                                JSONObject payObj = new JSONObject(holder.payInfo);
                                String sign = payObj.optString("sign");
                                String partner = payObj.optString("partner");
                                String body = payObj.optString("body");
                                String inputCharset = payObj.optString("input_charset");
                                String itBPay = payObj.optString("it_b_pay");
                                String totalFee = payObj.optString("total_fee");
                                String subject = payObj.optString("subject");
                                String service = payObj.optString("service");
                                String notifyUrl = payObj.optString("notifyURL");
                                String sellerId = payObj.optString("seller_id");
                                String outTradeNo = payObj.optString("out_trade_no");
                                String paymentTypeValue = payObj.optString("payment_type");
                                String signType = payObj.optString("sign_type");
                                // Alipay params must carry the same sign as the holder. A mismatch
                                // posts what 2 to the handler, which reports 00000.
                                if (holder.sign.equals(sign)) {
                                    if (!TextUtils.isEmpty(partner) && !TextUtils.isEmpty(sellerId)) {
                                        // Builds the order string as key="value" pairs joined by
                                        // &, ending with sign and sign_type. PayRunnable runs it
                                        // on a new thread.
                                        String orderInfo = "partner=\"" + partner + "\""
                                                + "&seller_id=\"" + sellerId + "\""
                                                + "&out_trade_no=\"" + outTradeNo + "\""
                                                + "&subject=\"" + subject + "\""
                                                + "&body=\"" + body + "\""
                                                + "&total_fee=\"" + totalFee + "\""
                                                + "&notify_url=\"" + notifyUrl + "\""
                                                + "&service=\"" + service + "\""
                                                + "&payment_type=\"" + paymentTypeValue + "\""
                                                + "&_input_charset=\"" + inputCharset + "\""
                                                + "&it_b_pay=\"" + itBPay + "\""
                                                + "&sign=\"" + sign + "\"&"
                                                + "sign_type=\"" + signType + "\"";
                                        new Thread(new AlipayHolder.PayRunnable(holder, orderInfo)).start();
                                    } else {
                                        new AlertDialog.Builder(holder.activity).setTitle("警告")
                                                .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                                                .setPositiveButton("确定", new AlipayHolder.AlertClickListener(holder)).show();
                                    }
                                } else {
                                    // 签名与请求时的不一致
                                    Message message = new Message();
                                    message.what = 2;
                                    holder.handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "参数解析报错";
                                holder.handler.sendMessage(message);
                            }
                        }
                    }catch (Exception e){
                        payError("00001", "");
                        e.printStackTrace();
                    }
                    break;
                }
                case 2972: {
                    setDataUserAuthory(mresult);
                    break;
                }
                case 2994: {
                    setDataDecryptedData(mresult);
                    dataDecryptCallback(String.valueOf(statusCode), retMessage);
                    break;
                }
                default:
                    break;
            }
    	} else {
            // Failures: most flows tell the page, using retMessage when it is non-empty and a
            // network-error text otherwise.
            switch (requestCode) {
                case 2305:
                    break;
                case 2312: {
                    try{
                        JSONObject rst = new JSONObject();
                        rst.put("success", "false");
                        if (retMessage != null && !retMessage.equals("")) {
                            rst.put("msg", String.valueOf(retMessage));
                        } else {
                            rst.put("msg", "网络异常");
                        }
                        detectFaceCallback(rst.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case 2316: {
                    if (retMessage != null && !retMessage.equals("")){
                        getAccessTokenCallback(getAuthErrorMsg(retMessage));
                        RecordManager.getInstance(this).addLogH5Auth(2316,key, retMessage);
                    } else {
                        getAccessTokenCallback(getAuthErrorMsg("网络异常！"));
                        RecordManager.getInstance(this).addLogH5Auth(2316,key, "网络异常");
                    }
                    break;
                }
                case 2317: {
                    if (retMessage != null && !retMessage.equals("")){
                        setRenewalCallback(getAuthErrorMsg(retMessage));
                    } else {
                        setRenewalCallback(getAuthErrorMsg("网络异常！"));
                    }
                    break;
                }
                case 2318: {
                    if (retMessage != null && !retMessage.equals("")){
                        checkAccessTokenCallback(getAuthErrorMsg(retMessage));
                    } else {
                        checkAccessTokenCallback(getAuthErrorMsg("网络异常！"));
                    }
                    break;
                }
                case 2319: {
                    if (retMessage != null && !retMessage.equals("")) {
                        getUserInfoByTokenCallback(getAuthErrorMsg(retMessage));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2319,key, retMessage);
                    } else {
                        getUserInfoByTokenCallback(getAuthErrorMsg("网络异常！"));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2319,key,"网络异常");
                    }
                    break;
                }
                case 2320: {
                    if (retMessage != null && !retMessage.equals("")) {
                        getUserInfoByTokenCallback(getAuthErrorMsg(retMessage));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2320,key, retMessage);
                    } else {
                        getUserInfoByTokenCallback(getAuthErrorMsg("网络异常！"));
                        RecordManager.getInstance(MoudleWebActivity.this).addLogH5Auth(2320,key,"网络异常");
                    }
                    break;
                }
                case 2326:
                case 2327:
                {
                    if(retMessage != null && !retMessage.equals("")){
                        grobalRealnameCallback(false,retMessage);
                    }else{
                        grobalRealnameCallback(false,"网络异常!");
                    }
                    break;
                }
                case 2346:
                case 2347: {

                    if(retMessage != null && !"".equals(retMessage)){
                        Toast.makeText(this, retMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // Pay request failures show the server message and report 00001.
                case 2352:
                case 2971: {
                    if(retMessage != null && !"".equals(retMessage)){
                        Toast.makeText(this, String.valueOf(retMessage), Toast.LENGTH_SHORT).show();
                    }
                    payError("00001", "");
                    break;
                }
                case 2357:
                case 2358:
                {
                    if(retMessage != null && !retMessage.equals("")){
                        grobalRealnameCallback(false,retMessage);
                    }else{
                        grobalRealnameCallback(false,"网络异常!");
                    }
                    break;
                }
                case 2364: {
                    try {
                        String msg = retMessage;
                        if (retMessage != null && !"".equals(retMessage)) {
                            Toast.makeText(this, retMessage, Toast.LENGTH_LONG).show();
                        } else {
                            msg = "网络异常！";
                        }
                        awakeTXVideoCallBack(2, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2365:
					Toast.makeText(this, "accessToken获取失败", Toast.LENGTH_SHORT).show();
					break;
				// Union failures go to the callback for the current type, with statusCode and
				// retMessage, or with -1 and a network-error text.
				case 2367:
				case 2368:
					try {
                        if(unionQueryUserIdType == 1) {//查询所有城市
                            if (retMessage != null && !retMessage.equals("")) {
                                getUnionCityListCallback(false,"",statusCode+"",retMessage);
                            } else {
                            	getUnionCityListCallback(false,"","-1","网络异常");
                            }
                        } else if(unionQueryUserIdType == 2){//获取二维码
                        	if (retMessage != null && !retMessage.equals("")) {
                                getUnionQrCodeCallback(false,"",statusCode+"",retMessage);
                            } else {
                            	getUnionQrCodeCallback(false,"","-1","网络异常");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

					break;
                case 2972: {
                    authoryCallback("-5","授权接口调用失败（网络异常）", "");
                    break;
                }
                case 2994: {
                    dataDecryptCallback(String.valueOf(statusCode), retMessage);
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * The unread count is stored only when the reply's userid matches the current user. The
     * modules are refreshed and flagged as changed either way.
     */
    private void setDataDecryptedData(Object mresult) {
        String oemid;
        String userId;
        String count;
        JSONObject response = (JSONObject)mresult;
        oemid = response.optString("oemid");
        userId = response.optString("userid");
        count = response.optString("count");
        if(IpApplication.getInstance().getUserId_2().equals(userId)){
            IpApplication.getInstance().setUnreadCount(oemid, count);
        }

        IpApplication.getInstance().updateModule();
        IpApplication.getInstance().setUnreadCountChanged(true);
    }

	/**
	 * Despite the parameter names, the 2994 handler passes the status code and the server message.
	 */
	private void dataDecryptCallback(String data, String sign) {
		String url = "javascript:msgUpadateCallback('" + escapeJs(data) + "','" + escapeJs(sign)
				+ "')";
		jsCallback(webView, url, null);
	}

	private static String escapeJs(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * share_title switches sharing on. A decode failure in the title, message or URL switches it
	 * off and stops; a bad icon only leaves the icon empty.
	 */
	private void parseShareInfo() {
		hasShare = false;
		shareTitle = "";
		shareMsg = "";
		shareUrl = "";
		shareIcon = "";

		WebParam shareTitleP = getParam("share_title");
		if (shareTitleP != null) {
			hasShare = true;
			try {
				shareTitle = URLDecoder.decode(shareTitleP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
				hasShare = false;
				return;
			}
		}

		WebParam shareMsgP = getParam("share_msg");
		if (shareMsgP != null) {
			try {
				shareMsg = URLDecoder.decode(shareMsgP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
				hasShare = false;
				return;

			}
		}
		WebParam shareUrlP = getParam("share_url");
		if (shareUrlP != null) {
			try {
				shareUrl = URLDecoder.decode(shareUrlP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
				hasShare = false;
				return;

			}
		}
		WebParam shareIconP = getParam("share_icon");
		if (shareIconP != null) {
			try {
				shareIcon = URLDecoder
						.decode(shareIconP.getValue(), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads menu_title1/menu_url1, menu_title2/menu_url2 and so on until one half of a pair is
	 * missing. Example: pairs 1 and 3 give one item, because the gap at 2 stops the scan.
	 */
	private void parseMenuInfo() {
		menuList = new ArrayList<WebMenuItem>();
		int i = 1;
		boolean bExp = false;
		while (!bExp) {
			String key1 = "menu_title" + String.valueOf(i);
			String key2 = "menu_url" + String.valueOf(i);
			WebMenuItem item = new WebMenuItem();
			WebParam menuTitleP = this.getParam(key1);
			if (menuTitleP != null) {

				String title = menuTitleP.getValue();
				try {
					title = URLDecoder.decode(menuTitleP.getValue(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				item.setTitle(title);

				WebParam menuUrlP = this.getParam(key2);
				if (menuUrlP != null) {
					String url1 = menuUrlP.getValue();
					try {
						url1 = URLDecoder.decode(menuUrlP.getValue(), "utf-8");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					item.setUrl(url1);
					menuList.add(item);
				} else {
					bExp = true;
				}
			} else {
				bExp = true;
			}
			i++;
		}
	}

	/**
	 * Refreshes everything that depends on the page URL: paramList, share, menu, the navigator
	 * check, the operate button's icon, the title and the colour.
	 */
	void parseUrl(String url1) {
		if (url1 == null) {
			return;
		}
		paramList = parasParams(url1);
		parseShareInfo();
		parseMenuInfo();
		// Called for its page callback; with navigatorList=true it calls navigatorList on the
		// page.
		checkNavicationInstalled();
		// Menu items show the dots icon, share alone shows the share icon, and neither hides the
		// button.
		if (hasShare) {
			if (menuList.size() > 0) {
				imageOperate.setVisibility(View.VISIBLE);
				imageOperate.setBackgroundResource(R.drawable.selector_dian);
			} else {
				imageOperate.setVisibility(View.VISIBLE);
				imageOperate
						.setBackgroundResource(R.drawable.selector_app_share_bike);
			}

		} else {
			if (menuList.size() > 0) {
				imageOperate.setVisibility(View.VISIBLE);
				imageOperate.setBackgroundResource(R.drawable.selector_dian);
			} else {
				imageOperate.setVisibility(View.INVISIBLE);
			}
		}
		try {
			updateTitle(url1);
			updateTitleColor(url1);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Lists share first when it is on, so menu positions shift by one. Example: with share on,
	 * position 2 opens menuList item 1. A popup that is already showing is left as it is.
	 */
	private void showMenu(View currentView) {
		if (popup != null && popup.isShowing()) {
			return;
		}
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (hasShare) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("web_popshare_text", "分享");
			data.add(item);
		}

		for (int i = 0; i < menuList.size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("web_popshare_text", menuList.get(i).getTitle());
			data.add(item);
		}

		View inflate = LayoutInflater.from(this).inflate(R.layout.web_popup,
				null);
		ListView listview = (ListView) inflate
				.findViewById(R.id.web_popuplist);
		SimpleAdapter listadapter = new SimpleAdapter(this, data,
				R.layout.web_popupitem, new String[] { "web_popshare_text" },
				new int[] { R.id.web_popshare_text });
		listview.setAdapter(listadapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				if (hasShare) {
					if (position == 0) {
						showShare();
					} else {
						WebMenuItem oitem = menuList.get(position - 1);
						showMenu(oitem);
					}
				} else {
					WebMenuItem oitem = menuList.get(position);
					showMenu(oitem);
				}
				popup.dismiss();

			}
		});
		popup = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		popup.setBackgroundDrawable(new PaintDrawable());// 设置那部分为空
		popup.setOutsideTouchable(true);// 设置点击外部可以隐藏
		popup.showAsDropDown(currentView, 0, 0);

	}

	/**
	 * Sends the share result code to shareCallback on the page.
	 */
	private void shareCallback(String callback) {
		String url = "javascript:shareCallback('" + escapeJs(callback) + "')";
		jsCallback(webView, url, null);
	}
	/**
	 * Shares the page's share info; without an icon, the bundled share image is used. Results come
	 * back to MHandler.
	 */
	void showShare() {
		BytedanceInterface.preShareToChannelClick(title);
		OnekeyShare oks = new OnekeyShare(MHandler);
		oks.setNotification(R.drawable.icon, "" +
				IpApplication.getInstance().getAppName());
		oks.setAddress("12345678901");
		oks.setTitle(shareTitle);
		oks.setTitleUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_QQ_APP_ID&from=mqq&actionFlag=0&params=pname=com.ixlavik.intelligenceportal&versioncode=31&actionflag=0&channelid=");
		oks.setText(shareMsg);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);

		if (shareIcon != null && shareIcon.length() > 0) {
			oks.setImageUrl(shareIcon);
		} else {
			oks.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_share));
		}

		oks.setUrl(shareUrl);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		oks.show(MoudleWebActivity.this);
	}


	/**
	 * Sends the result and the face image, named authLevel here, to zmxyFaceAuth.
	 */
	public void zmxyAuthCallback(String res, String authLevel) {
		String url = "javascript:zmxyFaceAuth('" + escapeJs(res) + "','" + escapeJs(authLevel)
				+ "')";
		jsCallback(webView, url, null);
	}
	/**
	 * Picks the image source by priority: URL, then file path, then bitmap. shouldCallback decides
	 * whether the share result is reported back.
	 */
	public void showShareDialog(Context context, String title1, String text, String url, String imageUrl,  String imagePath, Bitmap bitmap, boolean shouldCallback) {
		BytedanceInterface.preShareToChannelClick(title1);
		OnekeyShare oks = new OnekeyShare(MHandler);
		oks.setNotification(R.drawable.icon, "" +
				IpApplication.getInstance().getAppName());
		oks.setAddress("12345678901");
		oks.setTitle(title1);
		oks.setTitleUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_QQ_APP_ID&from=mqq&actionFlag=0&params=pname=com.ixlavik.intelligenceportal&versioncode=31&actionflag=0&channelid=");
		oks.setText(text);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);

		if (imageUrl != null) {
			oks.setImageUrl(imageUrl);
		} else if(imagePath != null){
			oks.setImagePath(imagePath);//某个地址
		} else if(bitmap != null){
			oks.setImageData(bitmap);
		}

		oks.setUrl(url);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();

		oks.setShouldCallback(shouldCallback);
		oks.show(context);
	}

	/**
	 * tel and mailto go to checkIntent; other URLs load through loadUrl.
	 */
	void showMenu(WebMenuItem item) {
		if (checkIntent(item.getUrl())) {
			return;
		}
		String url = item.getUrl();
			loadUrl(webView, url);
	}


	public WebParam getParam(String name) {
		return getParam(paramList, name);
	}

	/**
	 * Returns the first parameter whose name matches exactly, or null.
	 */
	public static WebParam getParam(List<WebParam> lst, String name) {
		for (int i = 0; i < lst.size(); i++) {
			WebParam p = lst.get(i);
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * 拨号需先申请权限，邮件直接打开；已处理时返回true
	 */
	private boolean checkIntent(final String url) {
		if (url.startsWith("tel:")) {
			AndPermission.with(this).permission("android.permission.CALL_PHONE")
					.rationale(new Rationale() {
						@Override
						public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
							executor.execute();
						}
					}).onGranted(new Action() {
						@Override
						public void onAction(List<String> permissions) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).onDenied(new Action() {
						@Override
						public void onAction(List<String> permissions) {
							AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
							PermissionHelper.showSettingDialog(MoudleWebActivity.this, permissions);
						}
					}).start();
			// Returns true at once; the call starts later, when the permission result arrives.
			return true;
		}
		if (url.startsWith("mailto:")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	/**
	 * 距上次请求不超过800ms，或目标地址带有target=self时返回true
	 */
	private boolean checkUrl(String currentUrl, String targetUrl) {
		boolean isRepeat = false;
		if (lastTime != -1) {
			if (System.currentTimeMillis() - lastTime <= 800) {
				isRepeat = true;
			}
		}
		// Updated on every call. Example: loads at 1000 ms and 1500 ms make the second a repeat,
		// while a third at 2400 ms is not, since 900 ms passed.
		lastTime = System.currentTimeMillis();
		if (contantParam(targetUrl, "target", "self")) {
			isRepeat = true;
		}
		return isRepeat;
	}

	/**
	 * True when some parameter has exactly this name and this still-encoded value.
	 */
	public boolean contantParam(String url, String name, String value) {
		List<WebParam> lst = parasParams(url);
		for (int i = 0; i < lst.size(); i++) {
			String pName = lst.get(i).getName();
			String pValue = lst.get(i).getValue();
			if (pName.equals(name) && pValue.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the raw value of the first matching parameter, not URL-decoded, or null.
	 */
	public String getParam(String url, String name) {
		List<WebParam> lst = parasParams(url);
		for (int i = 0; i < lst.size(); i++) {
			String pName = lst.get(i).getName();
			String pValue = lst.get(i).getValue();
			if (pName.equals(name)) {
				return pValue;
			}
		}
		return null;
	}

	/**
	 * With more than one activity open, records the exit and runs the default back. As the last
	 * activity, it opens the login screen in a new task and finishes.
	 */
	public void msgBack() {
		boolean isLeaderPre = false;
		List<Activity> theList = IpApplication.getInstance().getActivityList();
		for (Activity a: theList) {
			if (a instanceof LeaderLoginPreActivity) {
				isLeaderPre = true;
				break;
			}

			if (a instanceof MainActivity) {
				isLeaderPre = false;
				break;
			}

			if (a instanceof LoginActivity) {
				isLeaderPre = false;
				break;
			}
		}

		if(IpApplication.getInstance().getActivityList().size() > 1) {// 如果activity栈大于1，执行退出方法

			RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
			super.onBackPressed();// 执行到退出方法

		} else {
			// 打开登录页面
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			RecordManager.getInstance(this).addModuleInOrOut(false, key, "", "");
			finish();
		}
	}

	/**
	 * 复写onBackPressed方法实现返回的逻辑
	 */
	@Override
	public void onBackPressed() {
		// System back follows the same page history rules as the title-bar back button.
		back();
	}


	/**
	 * Sends {bikeCodeResult} to the function name the page gave in scanMobikeQRCode.
	 */
	public void mobikeScanCallback(String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("bikeCodeResult", String.valueOf(code));
			String url = "javascript:" + moBikeCallback + "('" + escapeJs(json.toString()) + "')";
			jsCallback(webView,url, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * null means the scan was cancelled and sends success false; otherwise the code goes out with
	 * success true.
	 */
	public void helloBikeCallback(String code) {
		try {
			JSONObject json = new JSONObject();
			if (code == null) {
				json.put("success", false);
				json.put("result", "");
				json.put("msg", "扫码取消");
				String url = "javascript:" + helloBikeCallback + "('" + escapeJs(json.toString()) + "')";
				jsCallback(webView,url, null);
			} else {
				json.put("success", true);
				json.put("result", code);
				json.put("msg", "扫码成功");
				String url = "javascript:" + helloBikeCallback + "('" + escapeJs(json.toString()) + "')";
				jsCallback(webView,url, null);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	public void saveImageCallback(String res) {
		String url = "javascript:saveImageResult('" + escapeJs(res) + "')";
		jsCallback(webView, url, null);
	}

	/**
	 * Writes the bytes to a folder named after the app, replacing a file of the same name, then
	 * adds the file to the gallery. Returns "1" when writing fails, after deleting the partial
	 * file, and "0" otherwise, even if the gallery step fails.
	 */
	public static String saveImageToFile(Context mContext, byte[] data, String fileName) {

		File fileDir = new File(AppFileUtils.getPortalDir(), IpApplication.getInstance().getAppName());
		if (!fileDir.exists())
			fileDir.mkdir();
		File fileImage = new File(fileDir, fileName);
		if (fileImage.exists()) {
			fileImage.delete();
		}
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(fileImage);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			fileImage.delete();
			e.printStackTrace();
			return "1";
		}

		try {
			ImageSaver.saveImageToGallery(mContext, fileImage.getAbsolutePath(), IpApplication.getInstance().getAppName()+"截图",
					IpApplication.getInstance().getAppName()+"截图");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * The result is URL-encoded, so the page must decode it; for example, a space arrives as +.
	 */
	private void scanQrSdkCallback(String data) {
		try {
			String value = URLEncoder.encode(data, "utf-8");
			String url = "javascript:deviceScanResult('" + value + "')";
			jsCallback(webView, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void paAuthCallback(String data) {
		try {
			String url = "javascript:paAuthCallback('" + escapeJs(data) + "')";
			jsCallback(webView, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads name and idNumber from the page JSON and reports the SDK's answer through
	 * paAuthCallback.
	 */
	private void startPaAuth(String data) {
		try {
			JSONObject object = new JSONObject(data);
			String name = object.optString("name");
			String idNumber = object.optString("idNumber");

			PaAuthInterface.phoneAuth(this, name, idNumber, new PaAuthInterface.IZnmhPaCallback() {

				@Override
				public void onComplete(JsonObject value) {
					paAuthCallback(value.toString());

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends {version} to appVersionCallBack.
	 */
	private void appVersionCallBack() {
		try {
			JSONObject json = new JSONObject();
			json.put("version", "" + IpApplication.getInstance().getAppVersion());
			String url = "javascript:appVersionCallBack('" + escapeJs(json.toString()) + "')";
			jsCallback(webView, url, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Valid JSON goes out as request 2316 and is logged. Text that Gson cannot parse gives null,
	 * and the format-error message is passed on.
	 */
	private void sendGetAccessToken(String json) {
		Map<String, Object> initData = convertJSONStringToMap(json);
		if (initData != null) {
			http.sendEncryptedRequest(2316, initData);
			RecordManager.getInstance(this).addLogH5Auth(2316, key, "request");
		}
		else {
			getAccessTokenCallback("请求格式有误！");
		}
	}

	private void sendSetRenewal(String json) {
		Map<String, Object> initData = convertJSONStringToMap(json);
		if (initData != null) {
			http.sendEncryptedRequest(2317, initData);
		}
		else {
			setRenewalCallback("请求格式有误！");
		}
	}

	private void sendCheckAccessToken(String json) {
		Map<String, Object> initData = convertJSONStringToMap(json);
		if (initData != null) {
			http.sendEncryptedRequest(2318, initData);
		}
		else {
			checkAccessTokenCallback("请求格式有误！");
		}
	}
	/**
	 * appId and accessToken must both be present; if one is missing, the lookup throws and the
	 * page gets a format-error answer.
	 */
	private void startGetUserInfoByToken(String json) {
		try {
			Map<String, Object> initData = convertJSONStringToMap(json);
			curAppId = initData.get("appId").toString();
			curAccessToken = initData.get("accessToken").toString();
			sendGetUserInfoByToken();
		} catch (Exception e) {
			e.printStackTrace();
			getUserInfoByTokenCallback("请求格式有误！");
		}
	}

	/**
	 * Sends request 2319 with the stored appId; without one, the page gets a format-error answer.
	 */
	private void sendCheckUserIsReliable() {
		Map<String, Object> initData = new HashMap<String, Object>();
		if (curAppId == null || curAppId.equals("")) {
			getUserInfoByTokenCallback("请求格式有误！");
		}else {
			initData.put("appId", curAppId);
			http.sendEncryptedRequest(2319, initData);
			RecordManager.getInstance(this).addLogH5Auth(2319, key, "request");
		}
	}

	/**
	 * Sends request 2320 with the stored token; a missing appId or token gets a format-error
	 * answer. A 2319 reply with status 11 also leads here.
	 */
	private void sendGetUserInfoByToken() {
		Map<String, Object> initData = new HashMap<String, Object>();
		if (curAppId == null || curAccessToken == null) {
			getUserInfoByTokenCallback("请求格式有误！");
		}else {
			initData.put("accessToken", curAccessToken);
			http.sendEncryptedRequest(2320, initData);
			RecordManager.getInstance(this).addLogH5Auth(2320, key, "request");
		}
	}

	/**
	 * Gson parses into a HashMap, so JSON numbers come back as Double (1 becomes 1.0). Unparseable
	 * text gives null.
	 */
	private Map<String, Object> convertJSONStringToMap(String json){
		Gson gson = new Gson();
		Map<String, Object> retMap = null;
		try {
			retMap = gson.fromJson(json, HashMap.class);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return retMap;
	}

	/**
	 * Request 2708 with the converted position and the module key, sent from the first location
	 * fix.
	 */
	private void sendCreateInfoUpload(String latitude, String longitude) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("moudlekey", key);
		http.sendEncryptedRequest(2708, params);
	}

	/**
	 * Request 2913 with the module key, sent through its own sender, which reports to MHandler.
	 */
	void sendAddShareScore() {
		RequestSender r = new RequestSender(MoudleWebActivity.this, MHandler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareKey", key);
		r.sendEncryptedRequest(2913, params);
	}

	/**
	 * Page object znmh. JavaScript interface methods run on a WebView background thread, so the
	 * methods here that touch the window or start requests post to the UI thread.
	 */
	class ShareInterface {
		/**
		 * Image choice: a non-blank sharepic, then a non-blank sharelogo, then the bundled share
		 * icon. This overload never asks for a share result.
		 */
		@JavascriptInterface
		public void share(String sharepic, String sharelogo, String title,
				String shareabout, String shareurl) {
			Bitmap bitmap = null;
			if (sharepic != null && !sharepic.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharepic.trim(), null, null, false);
			} else if (sharelogo != null && !sharelogo.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharelogo.trim(), null, null, false);
			} else {
				bitmap = BitmapFactory.decodeResource(MoudleWebActivity.this
						.getResources(), R.drawable.icon_share);
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, null, null, bitmap, false);
			}
		}

		/**
		 * thirdParty "true" makes the share report its result back to the page.
		 */
		@JavascriptInterface
		public void share(String sharepic, String sharelogo, String title,
				String shareabout, String shareurl, String thirdParty) {
			boolean isShowInOuterBrowse = false;
			if (thirdParty != null && thirdParty.equals("true")) {
				isShowInOuterBrowse = true;
			}
			Bitmap bitmap = null;
			if (sharepic != null && !sharepic.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharepic.trim(), null, null,
						isShowInOuterBrowse);
			} else if (sharelogo != null && !sharelogo.trim().equals("")) {
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, sharelogo.trim(), null, null,
						isShowInOuterBrowse);
			} else {
				bitmap = BitmapFactory.decodeResource(MoudleWebActivity.this
						.getResources(), R.drawable.icon_share);
				showShareDialog(MoudleWebActivity.this, title, shareabout,
						shareurl, null, null, bitmap, isShowInOuterBrowse);
			}
		}

		@JavascriptInterface
		public void disableScreenshot() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void enableScreenshot() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			});
		}

		/**
		 * Starts the union flow for the city list: request 2367, then the SDK call with the bound
		 * user id.
		 */
		@JavascriptInterface
		public void getUnionCityList() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestUnionQueryUserBind(1);
				}
			});
		}

		/**
		 * Keeps cityCode and serviceScope for the QR request that the 2367 reply starts.
		 */
		@JavascriptInterface
		public void getUnionQrcode(final String params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(params);
						String cityCode = json.optString("cityCode");
						String serviceScope = json.optString("serviceScope");
						unionCityCode = cityCode;
						unionServiceScope = serviceScope;
						requestUnionQueryUserBind(2);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private void checkQrParams() {
	}

	private void requestDataDecryptedData() {
	}

	/**
	 * Stores the reply as jsonAccessToken. With success true and isReliable true it goes to the
	 * page at once. With success true otherwise, WebAuthActiviy opens as request 3101, and its
	 * result sends the stored JSON. With success not true it goes to the page as is. Empty or
	 * non-JSON text sends an unknown-error object.
	 */
	private void getAccessTokenCallback(String callback) {
		try {
			if (callback == null || callback.equals("")) {
				authCallback("getAccessTokenCallback",
						getAuthErrorMsg("未知错误！"));
				return;
			}
			JSONObject object = new JSONObject(callback);
			jsonAccessToken = object;
			String isReliable = object.optString("isReliable");
			String success = object.optString("success");
			if ("true".equals(success)) {
				if (isReliable != null && isReliable.equals("true")) {
					authCallback("getAccessTokenCallback", callback);
				} else {
					JSONObject authJson = object.optJSONObject("auth");
					String name = object.optString("name");
					String desp = object.optString("desp");
					JSONObject authinfo = authJson.optJSONObject("authinfo");

					Intent authIntent = new Intent(MoudleWebActivity.this,
							WebAuthActiviy.class);
					authIntent.putExtra("name", name + "");
					authIntent.putExtra("desp", desp + "");
					authIntent.putExtra("authinfo", authinfo.toString());
					startActivityForResult(authIntent, 3101);
				}
			} else {
				authCallback("getAccessTokenCallback", callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			authCallback("getAccessTokenCallback", getAuthErrorMsg("未知错误！"));
		}
	}

	/**
	 * Empty text becomes an unknown-error object before it reaches setRenewalCallback on the page.
	 */
	private void setRenewalCallback(String callback) {
		if (callback == null || callback.equals("")) {
			callback = getAuthErrorMsg("未知错误！");
		}
		authCallback("setRenewalCallback", callback);
	}

	private void checkAccessTokenCallback(String callback) {
		try {
			if (callback == null || callback.equals("")) {
				callback = getAuthErrorMsg("未知错误！");
			}
			authCallback("checkAccessTokenCallback", callback + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answer sent when the user refuses on the auth page.
	 */
	private void getUserInfoByTokenCallback_userCancelled() {
		try {
			JSONObject json = new JSONObject();
			json.put("success", "false");
			json.put("msg", "用户拒绝授权！");
			authCallback("getUserInfoByTokenCallback", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getUserInfoByTokenCallback(String callback) {
		if (callback == null || callback.equals("")) {
			callback = getAuthErrorMsg("未知错误！");
		}
		authCallback("getUserInfoByTokenCallback", callback + "");
	}

	/**
	 * Builds {success:"false", msg} as text.
	 */
	private String getAuthErrorMsg(String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("success", "false");
			json.put("msg", msg + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * status 11 fetches the user info at once; 00 opens the auth page (3101) with the data's
	 * authinfo; anything else reports an error.
	 */
	private void showAuthDialog(Object callback) {
		JSONObject obj = (JSONObject) callback;
		String code = obj.optString("status");
		if ("11".equals(code)) {
			sendGetUserInfoByToken();
		} else if ("00".equals(code)) {
			JSONObject data = obj.optJSONObject("data");
			JSONObject authJson = data.optJSONObject("authinfo");
			String name = data.optString("name");
			String desp = data.optString("desp");
			Intent authIntent = new Intent(MoudleWebActivity.this,
					WebAuthActiviy.class);
			authIntent.putExtra("name", name + "");
			authIntent.putExtra("desp", desp + "");
			authIntent.putExtra("authinfo", authJson.toString());
			startActivityForResult(authIntent, 3101);
		} else {
			getUserInfoByTokenCallback("未知错误！");
		}
	}

	/**
	 * Removes data_type_cache and calls methodName with the JSON in single quotes. Text that is
	 * not JSON throws in the constructor, and nothing reaches the page.
	 */
	private void authCallback(String methodName, String callback) {
		try {
			final JSONObject json = new JSONObject(callback);
			if (json.has("data_type_cache")) {
				json.remove("data_type_cache");
				callback = json.toString();
			}
			jsCallback(webView, "javascript:" + methodName + "('" + escapeJsString(callback)
					+ "')", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success sends the result URL-encoded, so the page must decode it; failure sends code and
	 * msg.
	 */
	public void getUnionCityListCallback(final boolean isSuccess, String result, String code, String msg) {
		try {
			JSONObject json = new JSONObject();
			if (isSuccess) {
				json.put("success", isSuccess);
				json.put("result", URLEncoder.encode(result, "UTF-8"));
			} else {
				json.put("success", isSuccess);
				json.put("code", code);
				json.put("msg", msg);
			}
			jsCallback(webView, "javascript:getUnionCityListCallback('" + escapeJsString(json.toString()) + "')", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getUnionQrCodeCallback(final boolean isSuccess, String result, String code, String msg) {
		try {
			JSONObject json = new JSONObject();
			if (isSuccess) {
				json.put("success", isSuccess);
				json.put("result", URLEncoder.encode(result, "UTF-8"));
			} else {
				json.put("success", isSuccess);
				json.put("code", code);
				json.put("msg", msg);
			}
			jsCallback(webView, "javascript:getUnionQrCodeCallback('" + escapeJsString(json.toString()) + "')", null);
		} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
		}

	}

	/**
	 * Same shape as the union city list and QR code callbacks, for registUnionUserCallback.
	 */
	public void registUnionUserCallback(final boolean isSuccess, String result, String code, String msg) {
		try {
			JSONObject json = new JSONObject();
			if (isSuccess) {
				json.put("success", isSuccess);
				json.put("result", URLEncoder.encode(result, "UTF-8"));
			} else {
				json.put("success", false);
				json.put("code", code);
				json.put("msg", msg);
			}

			jsCallback(webView, "javascript:registUnionUserCallback('" + escapeJsString(json.toString()) + "')", null);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * A new authRequest replaces the stored one. When the SDK asks for a signature it sends
	 * request 2368, and the 2368 reply answers this object through unionAppSignatureCallback.
	 */
	private void getCityListByUserId(String userId) {
		authRequest = new AuthRequest() {

			@Override
			public void onAuthRequest(String user_id, String version, String sequence, String random) {
				super.onAuthRequest(user_id, version, sequence, random);
				requestUnionQuerySignature(user_id, version, sequence, random);
			}
		};
		UnionpayqrcodeInterfaceNew.getCityList(userId, new GetCityListCallback() {
			@Override
			public void onSuccess(String result) {
				TimeTracer.logElapsed("getcitylist", "success");
				getUnionCityListCallback(true, result, "", "");
			}

			@Override
			public void onFail(String retCode, String retMsg) {
				TimeTracer.logElapsed("getcitylist", "fail");
				getUnionCityListCallback(false, "", retCode, retMsg);
			}
		}, authRequest);
	}

	/**
	 * Works like getCityListByUserId, for the QR code; the city code and service scope come from
	 * the fields set by getUnionQrcode.
	 */
	private void getUnionQrCodeByUserId(String userId, String cityCode, String serviceScope, String lng, String lat) {
		TimeTracer.markStart("qrcode");
		authRequest = new AuthRequest() {

			@Override
			public void onAuthRequest(String user_id, String version, String sequence, String random) {
				super.onAuthRequest(user_id, version, sequence, random);
				requestUnionQuerySignature(user_id, version, sequence, random);
			}
		};
		UnionpayqrcodeInterfaceNew.getQrCode(userId, unionCityCode, unionServiceScope, lng, lat, new GetQrcodeCallback() {
			@Override
			public void onSuccess(String result) {
				TimeTracer.logElapsed("qrcode", "success");
				getUnionQrCodeCallback(true, result, "", "");
			}

			@Override
			public void onFail(String retCode, String retMsg) {
				TimeTracer.logElapsed("qrcode", "fail");
				getUnionQrCodeCallback(false, "", retCode, retMsg);
			}
		}, authRequest);
	}

	/**
	 * Records which union result is wanted, then asks the server for the bound user id.
	 */
	private void requestUnionQueryUserBind(int type) {
		unionQueryUserIdType = type;
		Map<String, String> map = new HashMap<String, String>();
		http.sendEncryptedRequest(2367, map);
		TimeTracer.markStart("userbind");
	}

	/**
	 * Request 2368 with the four values the SDK supplied.
	 */
	private void requestUnionQuerySignature(String user_id, String version, String sequence, String random) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("version", version);
		map.put("sequence", sequence);
		map.put("random", random);
		http.sendEncryptedRequest(2368, map);
	}

	/**
	 * Hands the server's auth string and signature to the SDK object waiting in authRequest.
	 */
	private void unionAppSignatureCallback(String userId, String authStr, String signature) {
		try {
			authRequest.onAuthResponse(authStr, signature);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces steps=-1 with encrypted device data in the form $|os version|model|has step
	 * sensor|week steps, for example $|10|X1|true|5320. The text is encrypted with the user id and
	 * then URL-encoded.
	 */
	private String addSteps(String url) {
		try {
			if (url.contains("steps=-1")) {
				String android = "$";

				android = android + "|" + IpApplication.getInstance().getOsVersion() + "|"
						+ IpApplication.getInstance().getDeviceModel() + "|"
						+ StepServiceManager.hasStepSensor(MoudleWebActivity.this) + "|"
						+ StepServiceManager.getWeekSteps(MoudleWebActivity.this);
				url = url.replace("steps=-1", "steps=" + URLEncoder.encode(CipherUtil.encrypt(android,
						IpApplication.getInstance().getUserId_2()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

    /**
     * Page object mynanjing: contract signing, ID photo, device scan, bike pages, location and
     * bike info.
     */
    class MobikeInterface {

        @JavascriptInterface
        public void contractGeneration(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A second call while the dialog is showing is ignored, so only one signing
                    // runs at a time.
                    if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                        return;
                    }
                    if (mPopupDialogNotCancelable != null && !mPopupDialogNotCancelable.isShowing()) {
                        mPopupDialogNotCancelable.show();
                    }
                    ContractGenerationInterface.startGetSign(MoudleWebActivity.this, params,
                            new ContractGenerationInterface.OnContractionGenerationCallback() {
                                @Override
                                public void onCallback(boolean flag, String msg, JSONObject result) {
                                    if (mPopupDialogNotCancelable != null && mPopupDialogNotCancelable.isShowing()) {
                                        mPopupDialogNotCancelable.dismiss();
                                    }
                                    contractGenerationCallback(flag, msg, result);
                                }
                            });
                }
            });
        }

        /**
         * Asks for the camera (and storage below Android 10) first; IdcPhotoActivity then runs as
         * request 4101. A denial or a launch failure reports failure at once.
         */
        @JavascriptInterface
        public void takeIdcPhoto() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] permissionArray;
                    if (29 <= Build.VERSION.SDK_INT) {
                        permissionArray = new String[]{Manifest.permission.CAMERA};
                    } else {
                        permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    }
                    AndPermission
                            .with(MoudleWebActivity.this)
                            .permission(permissionArray)
                            .rationale(new Rationale() {
                                @Override
                                public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                                    executor.execute();
                                }
                            })
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> list) {
                                    try {
                                        Intent ipb = new Intent(MoudleWebActivity.this, com.ixlavik.intelligenceportal.activity.pronunciation.idcphoto.IdcPhotoActivity.class);
                                        startActivityForResult(ipb, 4101);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        takeIdcPhotoCallback(false, "用户未授权或者硬件不支持!", "");
                                    }
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    AndPermission.hasAlwaysDeniedPermission(MoudleWebActivity.this, permissions);
                                    PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                                    takeIdcPhotoCallback(false, "用户未授权或者硬件不支持!", "");
                                }
                            }).start();

                }
            });
        }

        /**
         * Opens the scanner as request 5; the result goes URL-encoded to deviceScanResult.
         */
        @JavascriptInterface
        public void deviceScan() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent ipb = new Intent(MoudleWebActivity.this, CaptureActivity.class);
                    ipb.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());//实名认证状态
                    ipb.putExtra("title", "扫一扫");
                    ipb.putExtra("description", "将二维码放框内，即可自动扫描");
                    ipb.putExtra("showbottom", false);
                    ipb.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
                    startActivityForResult(ipb, 5);
                }
            });
        }

        /**
         * Opens a new screen on the given URL, skipping the URL rewrites and carrying the bike
         * fields as qrextras.
         */
        @JavascriptInterface
        public void jumpMoBike(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        String jpurl = jsonObject.optString("url");
                        String bickAuthToken = jsonObject.optString("bickAuthToken");
                        String bikeUserId = jsonObject.optString("bikeUserId");
                        String citycode = jsonObject.optString("citycode");
                        Intent ipb = new Intent(MoudleWebActivity.this, MoudleWebActivity.class);
                        ipb.putExtra("url", jpurl);
                        ipb.putExtra("title", "摩拜单车");
                        ipb.putExtra("key", key + "");
                        ipb.putExtra("fromqrcode", true);
                        JSONObject qrobj = new JSONObject();
                        qrobj.put("bickAuthToken", bickAuthToken);
                        qrobj.put("bikeUserId", bikeUserId);
                        qrobj.put("citycode", citycode);
                        ipb.putExtra("qrextras", qrobj.toString());
                        startActivity(ipb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Answers only when a fix exists; the callback gets latitude, longitude and type GCJ02.
         */
        @JavascriptInterface
        public void getNALocation(final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLastLocation != null) {
                        String mLatitude = "" + mLastLocation.getLatitude();
                        String mLongitude = "" + mLastLocation.getLongitude();
                        JSONObject loallonObj = new JSONObject();
                        try {
                            loallonObj.put("latitude", mLatitude);
                            loallonObj.put("longitude", mLongitude);
                            loallonObj.put("type", "GCJ02");
                            jsCallback(webView, "javascript:" + callback + "('" + loallonObj.toString() + "')", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }

        /**
         * Keeps the callback name for mobikeScanCallback and opens the scanner as request 3.
         */
        @JavascriptInterface
        public void scanMobikeQRCode(final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moBikeCallback = callback;
                    Intent ipb = new Intent(MoudleWebActivity.this, CaptureActivity.class);
                    ipb.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());//实名认证状态
                    ipb.putExtra("title", "扫一扫");
                    ipb.putExtra("description", "将二维码放框内，即可自动扫描");
                    ipb.putExtra("showbottom", false);
                    ipb.putExtra("textcolor", getResources().getColor(R.color.color_new_tool));
                    startActivityForResult(ipb, 3);
                    BytedanceInterface.openScanning(title + "");
                }
            });
        }

        /**
         * Answers only on screens opened with qrextras, sending the position (empty before a fix)
         * and the bike fields.
         */
        @JavascriptInterface
        public void getInfo(final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (jsonQrparams != null) {
                            //bikeUserId, bickAuthToken, citycode
                            JSONObject res = new JSONObject();
                            String mLatitude = "";
                            String mLongitude = "";
                            if (mLastLocation != null) {
                                mLatitude = "" + mLastLocation.getLatitude();
                                mLongitude = "" + mLastLocation.getLongitude();
                            }
                            try {
                                res.put("loc_latitude", mLatitude);
                                res.put("loc_longitude", mLongitude);
                                res.put("citycode", jsonQrparams.optString("citycode"));
                                res.put("bikeUserId", jsonQrparams.optString("bikeUserId"));
                                res.put("bickAuthToken", jsonQrparams.optString("bickAuthToken"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsCallback(webView, "javascript:" + callback + "('" + res.toString() + "')", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Page object ZnmhJsBridge: LZ cash and wallet, group chat, video call, image saving and image
     * long-press.
     */
    class ImageSaveInterface {

        final MoudleWebActivity activity = MoudleWebActivity.this;

        @JavascriptInterface
        public void openLzCash(final String orderId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LzPayInterface.startLzCashActivity(MoudleWebActivity.this, orderId);
                }
            });
        }

        @JavascriptInterface
        public void openLzWallet() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LzPayInterface.startQrCodeActivity(MoudleWebActivity.this, 0);
                }
            });
        }

        @JavascriptInterface
        public void openGroupChat(final String dataInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(dataInfo);
                        GzqInterface.openGroupChat(jsonObject.optString("groupId"), jsonObject.optString("groupName"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void awakeTXVideo(final String encryptURL) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestAwakeTXVideo(encryptURL);
                }
            });
        }

        /**
         * Runs on the JavaScript thread: decoding and writing happen here, and only the result
         * callback goes to the UI thread. getName strips folders from the name, and empty, . and
         * .. are rejected. Example: ../x/a.png is saved as a.png.
         */
        @JavascriptInterface
        public void saveImagefileName(String fileName) {
            JSONObject jsObject = null;
            try {
                jsObject = new JSONObject(fileName);
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveImageCallback("1");
                    }
                });
                return;
            }
            String imageName = new File(jsObject.optString("imageName")).getName();
            String base64Info = jsObject.optString("dataUrl");
            if (imageName == null || imageName.equals("") || imageName.equals(".") || imageName.equals("..")
                    || base64Info == null || base64Info.equals("")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveImageCallback("1");
                    }
                });
            } else {
                byte[] bytes = Base64.decode(base64Info, Base64.DEFAULT);
                String ssstr = saveImageToFile(IpApplication.getInstance(), bytes, imageName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveImageCallback(ssstr);
                    }
                });
            }
        }

        /**
         * The values null, "null" and "undefined" are ignored. Otherwise the image address is
         * shown in the save and barcode popup, and a barcode is decoded from a snapshot.
         */
        @JavascriptInterface
        public void getImgElement(final String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && !result.equals("null") && !result.equals("undefined")) {
                        longClickPopup.lastResult = result;
                        longClickPopup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        Bitmap bitmap = captureScreen(webView);
                        longClickPopup.parseBarcodeAsync(bitmap);
                    }
                }
            });

        }
    }

    /**
     * Page object auth. Each method posts its work to the UI thread, and the answers come back
     * through authCallback-based page functions.
     */
    class AuthInterface {
        @JavascriptInterface
        public void paAuth(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPaAuth(params);
                }
            });
        }

        @JavascriptInterface
        public void getAppVersion() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appVersionCallBack();
                }
            });
        }

        @JavascriptInterface
        public void getAccessToken(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendGetAccessToken(params);
                }
            });
        }

        @JavascriptInterface
        public void setRenewal(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendSetRenewal(params);
                }
            });
        }

        @JavascriptInterface
        public void checkAccessToken(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCheckAccessToken(params);
                }
            });
        }

        @JavascriptInterface
        public void getUserInfoByToken(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startGetUserInfoByToken(params);
                }
            });
        }

        @JavascriptInterface
        public void getGlobalRealNameCheckByArgs(final String params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendCertTokenForId(params);
                }
            });
        }

    }

    /**
     * Page object essc. init must succeed before startSdk; startSdk reports an error while
     * ZnmhEsscInterface.isNull() is true.
     */
    class EsscInterface {

        @JavascriptInterface
        public void init(String extData) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //初始化前可先判断isNull的返回结果，如果服务未初始化会返回true
                        ZnmhEsscInterface.init(getApplication(), extData);
                        esscInitCallback(true, "sdk初始化成功", "");
                    } catch (Exception e) {
                        esscInitCallback(false, "参数异常，初始化失败", "");
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void startSdk(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url;
                    String sign;
                    try {
                        JSONObject jsdata = new JSONObject(data);
                        sign = jsdata.optString("sign");
                        int type = jsdata.optInt("type");
                        // type 0 to 6 picks the SDK page; any other value leaves the URL empty.
                        // The sign is appended after '?'.
                        switch (type) {
                            case 0:
                                url = ZnmhEsscInterface.getMainUrl();
                                break;
                            case 1:
                                url = ZnmhEsscInterface.getPayCode();
                                break;
                            case 2:
                                url = ZnmhEsscInterface.getPwdValidate();
                                break;
                            case 3:
                                url = ZnmhEsscInterface.getSmsValidate();
                                break;
                            case 4:
                                url = ZnmhEsscInterface.getFaceValidate();
                                break;
                            case 5:
                                url = ZnmhEsscInterface.getQrCode();
                                break;
                            case 6:
                                url = ZnmhEsscInterface.getWorkerValidate();
                                break;
                            default:
                                url = "";
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        esscCallback(false, "参数异常", "");
                        return;
                    }
                    try {
                        if (ZnmhEsscInterface.isNull()) {
                            //当服务未正常初始化时，会返回true
                            esscCallback(false, "服务还未初始化", "");
                            return;
                        }
                        //根据需求，传入的url不一样，请使用init返回的mainurl进行链接拼接
                        //然后带着参数去拉起相应的界面
                        ZnmhEsscInterface.startSdk(MoudleWebActivity.this, url + "?" + sign, new ZnmhEsscInterface.ZnmhEsscCallback() {
                            @Override
                            public void onESSCResult(final String data) {
                                //远程服务回调时，会将异步的结果原串返回
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        esscCallback(true, "请求成功", data);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        esscCallback(false, "sdk内部错误", "");
                    }
                }
            });
        }
    }

    /**
     * On the first fix, the position is converted with CoordinateConverter from COMMON and
     * uploaded (request 2708). The raw position goes to moveTo with flag 0 on location pages, and
     * the address is kept. Later fixes go to moveTo with flag 1. Every fix updates mLastLocation.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (isFirstLoc) {
                LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.COMMON);
                // sourceLatLng待转换坐标点 LatLng类型
                converter.coord(sourceLatLng);
                isFirstLoc = false;//第一次去获取定位地址
                if (isLocationRequired(webView.getUrl())) {
                    jsCallback(webView, "javascript:moveTo(" + location.getLongitude() + "," + location.getLatitude() + ",0)", null);
                }
                LatLng desLatLng = converter.convert();
                sendCreateInfoUpload(desLatLng.latitude + "", desLatLng.longitude + "");  //进行定位上传
                addrStr = location.getAddrStr();

            } else {
                if (isLocationRequired(webView.getUrl())) {
                    jsCallback(webView, "javascript:moveTo(" + location.getLongitude() + "," + location.getLatitude() + ",1)", null);
                }
            }
            mLastLocation = location;
            // For module key cs_jlwb, the client stops after the first fix it delivers.
            if (key != null && key.equals("cs_jlwb")) {
                mLocationClient.stop();
            }
        }
    }
}
