/*
 * Shows a rain or water-level chart for one station in a WebView. getIntentData opens a
 * non-cancellable loading dialog and reads the station extras. initView builds the chart address
 * from THGlobal.SERVER and the type, and exists probes that address on a worker thread. myHandler
 * receives the result on the main thread and loads the page only on a 200 or redirect answer;
 * otherwise it dismisses the dialog and shows a toast. onPageFinished closes the dialog, and back
 * navigation walks the WebView history before finishing with a fade.
 */
package com.dalravia.fangxun;

import com.dalravia.utils.THGlobal;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.net.MyDataService;
import com.dalravia.utils.StatusBarUtils;
import com.dalravia.utils.SystemUtils;
import com.dalravia.weight.dialog.LoadOnDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class RainWaterDetailActivity extends BaseFragmentActivty {
    private RelativeLayout btn_left;
    private TextView text_title;
    private LoadOnDialog loadDialog;

    public WebView webView;

    /**
     * These values go into the chart query string as given; for example, stcd=123 and stnm=A build
     * ...?stcd=123&stnm=A.
     */
    private String stcd = "";
    private String stnm = "";
    private String type = "";//当前栏目的
    private String warning = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalravia_fangxun_data_monitor_fragment);
        //加载的窗口
        getIntentData();
        initView();
        
        //状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);
    }

    private void getIntentData() {
        // The user cannot dismiss the loading dialog. onPageFinished, the missing-extras path
        // below, or a failed network or reachability check closes it.
        loadDialog=new LoadOnDialog(RainWaterDetailActivity.this,R.layout.dalravia_fangxun_view_tips_loading);
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();

        // With no extras the dialog closes and the activity finishes, but initView still runs
        // afterwards. type is still "", which matches neither branch, so no request starts.
        Bundle bundle = RainWaterDetailActivity.this.getIntent().getExtras();
        if (bundle != null) {
            stcd = bundle.getString("stcd");
            stnm = bundle.getString("stnm");
            type = bundle.getString("type");
            warning = bundle.getString("warning");
        } else {
            loadDialog.dismiss();
            Toast.makeText(RainWaterDetailActivity.this, "未获取该详情地址!", Toast.LENGTH_SHORT).show();
            finish();
            // Build.VERSION.SDK is the API level as text. overridePendingTransition exists from
            // level 5, so lower levels skip the fade.
            if (Integer.valueOf(android.os.Build.VERSION.SDK)
                    >= 5) {
                RainWaterDetailActivity.this
                        .overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out);
            }
        }
    }
    
    private  void initView(){
    	text_title=(TextView)findViewById(R.id.text_title);
    	btn_left=(RelativeLayout)findViewById(R.id.btn_left);
    	btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Mirrors the back key: go back in the page history if possible, otherwise finish
				// with the fade.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					RainWaterDetailActivity.this.finish();
					if (Integer.valueOf(android.os.Build.VERSION.SDK)
							>= 5) {
						RainWaterDetailActivity.this
								.overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
					}
				}
			}
		});
    	
    	webView=(WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        
        if(SystemUtils.checkNetWorkStatus(RainWaterDetailActivity.this)){
        	// Only "water" and "rain" start a request. "water" also sends the warning value, and
        	// any other type loads nothing.
        	if(type.equals("water")){
                String url = THGlobal.SERVER + "/NJSWAPI/shuiwu/waterlinechart?stcd="+stcd+"&stnm="+stnm+"&warning="+warning;
        		// The page opens in the WebView only after exists() confirms that the address
        		// answers 200 or a redirect.
        		exists(url);
                MyDataService.showURL(RainWaterDetailActivity.this,url);
        	}else if(type.equals("rain")){
                String url=THGlobal.SERVER + "/NJSWAPI/shuiwu/raincolumnchart?stcd="+stcd+"&stnm="+stnm;
        		exists(url);
                MyDataService.showURL(RainWaterDetailActivity.this,url);
        	}
        }else{
            loadDialog.dismiss();
            Toast.makeText(RainWaterDetailActivity.this, getString(R.string.err_msg_not_network), Toast.LENGTH_SHORT).show();
        }

        // The probe result arrives through myHandler on the main thread after initView returns, so
        // both clients are set before loadUrl runs.
        webView.setWebViewClient(new HelloWebViewClient());

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(
                    String origin,
                    GeolocationPermissions.Callback callback) {

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header shows the page title once the WebView reports it, which can come
                // after loading has started.
                text_title.setText(title);
                //很多时候网页加载有延时，且为异步，所以放到这里去处理网页的title
            }


        };

        webView.setWebChromeClient(wvcc);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(webView!=null && webView.canGoBack()){
				webView.goBack();
			}else{
			this.finish();
				if (Integer.valueOf(android.os.Build.VERSION.SDK)
						>= 5) {
					this.overridePendingTransition(
							android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
			// super is skipped for the back key, so the default back handling does not also run.
			return false;
		}
		return super.onKeyDown(keyCode, event);
    }
    
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to the system through ACTION_VIEW, and every other link loads in this
            // WebView. Returning true marks the navigation as handled.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                RainWaterDetailActivity.this.startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;

        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	Tracker.onPageFinished(this, view, url);
        	// Each finished page closes the loading dialog, including the first chart load started
        	// by myHandler.
        	loadDialog.dismiss();
        	super.onPageFinished(view, url);
        }
        
        @Override		
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Tracker.onPageStarted(this, view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }
    }
    
    public void exists(final String URLName){
			new Thread() {

			    @Override

			    public void run() {

			     boolean isTrue = false;
			     HttpURLConnection con = null;

			     try {

			      con = (HttpURLConnection) new URL(URLName)

			        .openConnection();

			      // Because redirects are followed, a same-protocol redirect usually yields the
			      // final page's code. A 3xx code shows up mainly when the connection does not
			      // follow the redirect, such as a switch between http and https.
			      con.setInstanceFollowRedirects(true);

			      con.setRequestMethod("GET");

			      int responseCode = con.getResponseCode();

			      // 200 or a redirect counts as reachable. Any exception leaves the result false.
			      isTrue = (responseCode == 200 || (responseCode >= 300 && responseCode < 400));

			     } catch (Exception e) {

			      e.printStackTrace();

			     } 

			      // The connection is closed and a result is posted in every case, so myHandler
			      // always hears back; a 404 or a timeout, for instance, posts false.
			      if (con != null) {
			       con.disconnect();
			      }
			      Message msg = new Message();
			      MsgData ms = new MsgData();
			      ms.url = URLName;
			      ms.istrue = isTrue;
			      msg.obj = ms;
			      myHandler.sendMessage(msg);

			    }

			   }.start();

	}
    
    /**
     * Carries the probed address and its outcome from the worker thread to myHandler.
     */
    class MsgData{
    	String url;
    	boolean istrue;
    }
    /**
     * Built on the main thread with the activity, so handleMessage may touch the WebView and the
     * dialog. On failure the dialog closes and a toast appears, but the activity stays open.
     */
    Handler myHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
       MsgData data = (MsgData)msg.obj;
      
       if (data.istrue) {
        if(webView!=null){//用httpURLConnection代替webView判断来访问url，成功后再访问对应webView.
            webView.loadUrl(data.url);
        }
       } else {
           loadDialog.dismiss();
           Toast.makeText(RainWaterDetailActivity.this, R.string.show_msg_error_network, Toast.LENGTH_SHORT).show();
       }
      }

     };


}
