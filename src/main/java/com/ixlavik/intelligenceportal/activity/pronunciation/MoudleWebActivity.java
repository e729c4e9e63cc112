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
import com.ixlavik.intelligenceportal.dialog.UploadProgressDialog;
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
import com.gardetia.view.PickFilePopupWindow;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity {
	
	/**
	 * Name and value pair. Both getters prefix "", so they never return null: a null field comes
	 * back as the four-character text "null".
	 */
	public static class WebParam {

        private String name;
        private String value;

        public String getName() {
            // For example, an unset name gives "null", not null or "".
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
	  * Title and URL pair for a menu entry. The getters use the same "" prefix, so a null field
	  * reads as "null".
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

	public static final int TYPE_CITYLIST=1;
	public static final int TYPE_QRCODE=2;
	private static final int DETECT_FACE=2101;
	private static final int DETECT_FACE_FORID=2102;
    public static final String ALIPAY="alipay";
    public static final String ALIPAYV2="alipayV2";
    public static final String WXPAY="wxpay";
    public static final String BESTPAY="bestpay";
    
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

	private static final int ORDER_SUCCESS=0;
	private static final int ORDER_FAIL=1;
	public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	public static final String ALIPAY_SIGNATURE ="406d5150e64381124a7e8569f9784ed0";
	
	public static final String PAYERROR_SIGNCHECKERROR="00000";
	public static final String PAYERROR_NETWORKERROR="00001";
	public static final String PAYERROR_CLIENTNOTINSTALLED="00002";
	public static final String PAYERROR_USERCANCELED="00003";
	private WebView webView;
	public static final String KEY_AUTHORYTEST = //应用公钥
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvcU4b67TM893babGOTANWsFlm" +
            "2zyvhaOJg7eivbUfPO4oR7TYFYmTxekOKydQvlKns6+lPDvwCHpbSOuf7YpZgOsy" +
            "JSUDNenBxdgYbrO4uuXIYNfGfgT6jiLv9T6R9xxkCyYqtXRZOSag+mMXa0zIM1jE" +
            "BR5foPVzNZTt3WG4mQIDAQAB";
    UnionpayqrcodeInterfaceNew.AuthRequest authRequest;
	/**请求用户ID**/
	private int unionQueryUserIdType=0;
	public static final int FILEUPLOAD_RECORDAUDIO=0;
	public static final int FILEUPLOAD_RECORDVIDEO=1;
	private boolean isMsg;
	private boolean isDestroyed = false;
	private ConfirmTipDialogWeb mUploadConfirmDialog;
	private TransparentProgressDialog mPopupDialogNotCancelable;
	private PickFilePopupWindow mPickFilePopupWindow;
	private WebViewManager stack;
	private ProgressBar progress_Bar;// 页面进度条
	private TextView textTitle;// 显示的标题信息
	private RelativeLayout butBack;
	private RelativeLayout waitLay;
	private RelativeLayout video_fullscreencontent;
	private LinearLayout layoutWebClose;
	private ImageButton textWebClose;
	private RelativeLayout no_tip;
	private String selectPhotoType;
	private String currentCertifyId;
	private int videoMaxDuring;
    private String uploadServerUrl;
    private ValueCallback<Uri> fileuploadFilePathCallbackNew;
    private BlankPopupWindow fileuploadPickPhotoPickup;
    private ValueCallback<Uri[]> fileuploadFilePathCallback;
    private WebChromeClient.FileChooserParams fileuploadFileChooserParams;
    private PickPhotoPopup pickPhotoPopuNew;
    private PickVideoPopup pickVideoPopuNew;
    private ImageSavePopup longClickPopup;
    private int currentUploadType;
    private WebView fileUploadWebView;
    private PopupWindow popup;
    private PopupWindow popWxConfirmWindow;
    private PopupWindow popPayConfrimWindow; 
    private JSONObject jsonQrparams;
	private String title;
	private ImageButton imageOperate;
	private RelativeLayout layoutTitleBackGround;
	private LinearLayout layoutTitleBar;
	private String url;
	private List<WebMenuItem> menuList = new ArrayList<WebMenuItem>();;
	private List<WebParam> paramList = new ArrayList<WebParam>();;
	UploadTask uploader;
	private RelativeLayout butOperate;
	private RequestSender http;
	private boolean fromQrCode;
	JSONObject jsonAccessToken;
	private String curAccessToken;
	private String curAppId;
	private String currentOemId;
	private String unionCityCode;
	private String unionServiceScope;
	private JSONObject requestScanJson;
	String moBikeCallback;
	String helloBikeCallback;
	String shareTitle;
	String shareMsg;
	String shareIcon;
	String shareUrl;
	String uploadImgUrl;
	String addrStr;
	private LocationClient mLocationClient;
	private String qrCodeSceneId="";
	boolean hasShare;
	
	private boolean isFirstLocate = true;
	
	private String scType="";
	
	private String key = "";
	private long lastTime = -1;
	String fileName = AppFileUtils.jltpsbImage;
	File newFile = new File(AppFileUtils.jltpsbImage);
	File videoFile=new File(AppFileUtils.registerVideoFile);
	int imgSize=200;
	private int index = 1;
	private String isEdit="0";
	PaymentTask task = new PaymentTask(this);
	private String currentRequestPaySign="";
	private String currentRequestPayType="";
	private String currentRequestPayParams="";
	private String userAgent = null;
	boolean alipayH5NativeEnabled = false;
	private boolean webcacheEnabled = true;
	private int defaultTitleColor = Color.argb(0, 0, 0, 0);
	
	private BDLocation mLastLocation=null;

	private boolean checkSimilar = false;
	private String checkSimilarIdNumber = "";
	
	private boolean isFirstLoc = true;

	UploadProgressDialog mProgressDialog = null;
	Dialog mUploadDialog = null;
	boolean shouldCaptureScreen = false;
	private String backUrl = null;
	private String unLat = "";
	private String unLng = "";

     /**
      * Each Handler created with the no-argument constructor runs its messages on the looper of
      * the thread that builds this activity.
      */
     final Handler mBestPayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The waiting dialog closes before either branch runs, so success and failure both
            // leave the screen unblocked.
            if (mPopupDialog != null && mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            }
            switch (msg.what) {
                case ORDER_SUCCESS:
                    // ORDER_SUCCESS senders must put a Hashtable in msg.obj; any other type throws
                    // ClassCastException here.
                    task.pay((Hashtable) msg.obj);
                    // 请求成功
                    break;
                case ORDER_FAIL:// 请求失败
                    // A failed order goes to the page with status "0" and never reaches the
                    // payment task.
                    bestPayCallback("0", "下单失败");
                    break;
            }
        };

    };

    private Handler mScanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 0 and 1 are handled the same way: msg.obj must be a String, and it is sent
                // back as an SCAN_IDCCARD result.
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

    private final Handler mWXPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code itself is the result sent to the page. For example, what = 0
            // becomes "0".
            wxPayCallback(String.valueOf(msg.what));
        }
    };

    private final Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PrintStream out = System.out;
            new StringBuilder("----mAlipayHandler----").append(msg.what);
            switch (msg.what) {
                case 0:
                    // msg.obj holds the error text. It goes to the page as result info with status
                    // "0" and an empty result.
                    aliPayCallback("0", (String) msg.obj, "");
                    break;
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.resultInfo;
                    String resultStatus = payResult.resultStatus;
                    new StringBuilder("----mAlipayHandler----").append(msg.what).append("||resultInfo")
                            .append(resultInfo).append("||resultStatus").append(resultStatus);
                    // "9000" and "8000" only choose the toast. Any other status, including null,
                    // shows the failure toast. The raw status is forwarded below in every case.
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
                    // A failed sign check is reported with PAYERROR_SIGNCHECKERROR and an empty
                    // message.
                    payError(PAYERROR_SIGNCHECKERROR, "");
                    break;
            }
        }
    };

    private Handler uploadProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1: {// 上传成功
                    // Only a visible dialog lets the result through. It is dismissed first, so a
                    // second success or failure message for the same upload finds it hidden and is
                    // dropped.
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                        mUploadDialog.dismiss();
                        String result = (String) msg.obj;
                        // currentUploadType picks the page callback. A value that is neither
                        // FILEUPLOAD_RECORDAUDIO nor FILEUPLOAD_RECORDVIDEO closes the dialog
                        // without any callback.
                        switch (currentUploadType) {
                            case FILEUPLOAD_RECORDAUDIO:
                                recordVoiceCallback(true, String.valueOf(result));
                                break;
                            case FILEUPLOAD_RECORDVIDEO:
                                // String.valueOf keeps a null result from reaching the callback as
                                // null. It arrives as "null".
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
                    // msg.obj must be an Integer. A null here throws on unboxing.
                    int progress = (Integer) msg.obj;
                    // The progress bar belongs to mProgressDialog, but updates are gated on
                    // mUploadDialog being shown.
                    if (mUploadDialog != null && mUploadDialog.isShowing()) {
                        mProgressDialog.setProgress(progress);
                    }
                    break;
                }
                case 10: {// 用户取消上传
                    // The task is cancelled even when the dialog is already gone. The page is only
                    // told about the cancel while the dialog is still showing.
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

    Handler MHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Share points are requested only when the real-name state is exactly "0". The
                    // share callback runs either way.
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
                    // JSONObject.quote turns the result into a quoted, escaped JavaScript string
                    // literal, so quotes or line breaks in it cannot end the call early. A null
                    // result is sent as "null".
                    jsCallback(webView, "javascript:uploadImgOver(" + JSONObject.quote(String.valueOf(imgResult)) + ")", null);
                    break;
                }
                case 3:
                    Toast.makeText(MoudleWebActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    Handler zmxyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // msg.obj must be a JSONObject. Missing "result" or "zmFaceImg" keys are
                    // passed on as empty strings by optString.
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
	
	private void sendCertTokenForId(String requestParams) {
        // Sends the caller's JSON parameters with an "appId" entry taken from key. key + "" sends
        // "" while key is still its initial empty value.
        Map<String, Object> params = convertJSONStringToMap(requestParams);
        params.put("appId", key+"");

        PrintStream out = System.out;
        new StringBuilder("--------sendCertToken---").append(params);
        http.sendEncryptedRequest(2357, params);
    }
	
	private void sendCertToken(String requestParams) {
        Map<String, Object> params = convertJSONStringToMap(requestParams);

        http.sendEncryptedRequest(2326, params);
    }

	/**
	 * Stores the cert token, asks for permissions, then starts face detection with the
	 * DETECT_FACE_FORID request code. If callbackData is not valid JSON, nothing is requested and
	 * the page gets no callback.
	 */
	private void startGlobalRealNameCheckForId(String callbackData) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(callbackData);
            // optString stores "" when "cert_token" is absent, so the field is never null after
            // this line.
            certTokenForId = json.optString("cert_token");

            String[] permissions = null;
            // From Android 10 (API 29, Q) only the camera is requested. Older releases also need
            // read and write access to external storage.
            if (Build.VERSION_CODES.Q <= android.os.Build.VERSION.SDK_INT) {
                permissions = new String[] {Manifest.permission.CAMERA};
            } else {
                permissions = new String[] {Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
            }

            AndPermission.with(this).permission(permissions)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> data,
                                                  final RequestExecutor executor) {
                            // Continues the request at once without showing any explanation to the
                            // user.
                            executor.execute();
                        }
                    }).onGranted(new Action() {
                @Override
                public void onAction(List<String> permissions) {
                    try {
                        // false means detection did not start. The page then receives a failure
                        // object with success "false". On true, no callback is made here.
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
                    // A denial only shows the denied list. No result is sent to the page, so the
                    // JavaScript side gets no callback.
                    PermissionHelper.showDeniedPermissions(MoudleWebActivity.this, permissions);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * success is sent as the text "true" or "false", not as a JSON boolean. A null mesg is sent as
	 * "null".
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
	
	private void grobalRealnameCallback(String callbackData){
	
		 try {
	            org.json.JSONObject json = new org.json.JSONObject(callbackData);
	            // "data_type_cache" is stripped from the object before it reaches the page. Input
	            // without that key is passed on unchanged.
	            if(json.has("data_type_cache")){
	                json.remove("data_type_cache");
	                callbackData = json.toString();
	            }
	            // The whole JSON text is passed as one quoted string argument, so the page has to
	            // parse it. Input that is not valid JSON throws above, and nothing is sent.
	            jsCallback(webView, "javascript:globalRealCheckCallBack(" + JSONObject.quote(callbackData) + ")", null);
	            PrintStream out = System.out;
	            new StringBuilder("-----grobalRealnameCallback----javascript:globalRealCheckCallBack('").append(callbackData).append("')");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}

}
