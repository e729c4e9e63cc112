package com.ixlavik.intelligenceportal.activity.pronunciation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Base64Util;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.webcache.WebCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class MoudleWebActivity extends BaseActivity{
    
    private String url;
    private String title;
    private String key = "";
    private long lastTime = -1;
    private WebView webView;
    private RelativeLayout no_tip;
    private ProgressBar progress_Bar;
    private RequestSender http;
    
    private TextView textTitle;

    private LinearLayout layoutWebClose;
    private ImageButton textWebClose;
    
    private ImageButton imageOperate;
    private LinearLayout layoutTitleBar;
    private RelativeLayout layoutTitleBackGround;
    private RelativeLayout butBack;
    private RelativeLayout butOperate;
    private RelativeLayout waitLay;
    private RelativeLayout video_fullscreencontent;
    private List<WebMenuItem> menuList = new ArrayList<WebMenuItem>();
    boolean hasShare;
    int imgSize = 200;

    
    private boolean fromQrCode;
    private JSONObject jsonQrparams;

    private TransparentProgressDialog mPopupDialogNotCancelable;
    private String certTokenForId;
    private String userAgent = null;

    
    boolean alipayH5NativeEnabled = false;
    private boolean isMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebCache();
        setContentView(R.layout.voice_web_new);
        progress_Bar = (ProgressBar) findViewById(R.id.progress_Bar);
        url = "" + getIntent().getStringExtra("url");
        title = "" + getIntent().getStringExtra("title");
        key = "" + getIntent().getStringExtra("key");
        fromQrCode = getIntent().getBooleanExtra("fromqrcode", false);
        
        http = new RequestSender(MoudleWebActivity.this, mHandler);
        isMsg = getIntent().getBooleanExtra("ismsg", false);
        if (title == null || title.equals("")) {
            title = "智能语音";
        }
        webView = (WebView) findViewById(R.id.voice_webview);
        initWebViewConfig();
        if (checkAlipayH5Native(url)) {
            alipayH5NativeEnabled = true;
        } else {
            alipayH5NativeEnabled = false;
        }
        url = addExtraParams(url);
        url = checkMynjUserAgent(url);
        if (!fromQrCode) {
            url = checkGpsStatusInfo(url);
            if(!url.contains("powerSign=1")){
                url = addTimeStemp(url);
            }
            url = addToken(url);
            url = addSteps(url);
            url = addPower(url);
        }
        webView.loadUrl(url);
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
        updateTitle(url);
        updateTitleColor(url);
        checkTitleBarVisibie(url);
        String[] permissions;
        if(29<= Build.VERSION.SDK_INT){
            permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION", };
        }else {
            permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE" };
        }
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
        IpApplication.getInstance().setWxPayHandler(mWXPayHandler);
        RecordManager.getInstance(MoudleWebActivity.this).addModuleInOrOut(true,key, "", "");
        
        initDialog();
        initQrParams();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
        
    }
    
    public void setFullScreen(boolean fullScreen) {
        View decorView = findViewById(R.id.layout);
        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= 23 && decorView != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23 && decorView != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
            }
        }
    }

    private final Handler mWXPayHandler = new Handler() {
        public void handleMessage(Message msg) {
            
            int errCode = msg.what;
            wxPayCallback(String.valueOf(errCode));
        }
    };
    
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
    private boolean webcacheEnabled = true;
    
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
                    imgSize = 20;
                    System.gc();
                    Thread.sleep(10);
                    // 先压缩尺寸，再压缩质量
                    compressImage(matrixPic(imgFullpath), AppFileUtils.jltpsbImage);

                    System.gc();
                    Thread.sleep(20);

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
    
    private void requestrzResult(String rzCode){
        Map<String, String> dataSource = new HashMap<String, String>();
        dataSource.put("cert_token",rzCode);
        http.sendRequest(2327, dataSource);
    }
    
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
    
    private void initDialog() {
        mPopupDialogNotCancelable = new TransparentProgressDialog(this);
        mPopupDialogNotCancelable.setCancelable(false);
        mPopupDialogNotCancelable.setCanceledOnTouchOutside(false);
    }
    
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

    private LocationClient mLocationClient;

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
}
