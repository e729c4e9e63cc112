/*
 * Shows a web page whose address arrives in the launching intent, checking the address on a
 * background thread before loading it into the WebView. exists runs an HTTP GET off the main
 * thread and posts a MsgData to myHandler, which loads the page on success or closes the loading
 * dialog with a network error toast. Links clicked inside the page go through the same check via
 * HelloWebViewClient, while tel: links open an external viewer instead. The back button and the
 * hardware back key both step back through WebView history before closing the screen.
 */
package com.dalravia.fangxun;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.fangxun.fragment.FangxunBaiduMapActivity;
import com.dalravia.net.MyDataService;
import com.dalravia.utils.StatusBarUtils;
import com.dalravia.utils.SystemUtils;
import com.dalravia.utils.TispToastFactory;
import com.dalravia.weight.dialog.LoadOnDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class DalraviaWebViewActivity extends BaseFragmentActivty {
	public WebView webView;
	private TextView text_title;
    private RelativeLayout btn_left;
    private ImageView img_dalravia_fangxun_top;
    private String url = "";
    private String type;
    private LoadOnDialog loadDialog;
    /**
     * Receives the check results posted by exists. A true flag loads the checked address, and a
     * false one ends the loading state with an error toast. On success the dialog stays open until
     * onPageFinished closes it.
     */
    Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MsgData obj = (MsgData)msg.obj;
			if(obj.istrue){
				if(webView!=null)
				{
					webView.loadUrl(obj.url);
				}
			}else{
				   loadDialog.dismiss();
				   Toast.makeText(DalraviaWebViewActivity.this,R.string.show_msg_error_network, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalravia_fangxun_data_monitor_fragment);
		initView();
		StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);
	}
	
	private void initView() {
		// Cannot be cancelled, so it covers the screen while the first check runs and closes only
		// when a page finishes or a failure path dismisses it.
		loadDialog = new LoadOnDialog(this, R.layout.dalravia_fangxun_view_tips_loading);
	    loadDialog.setCancelable(false);
		loadDialog.setCanceledOnTouchOutside(false);
		loadDialog.show();
		// Without extras the activity finishes, but finish does not return, so the rest of
		// initView still runs with url left as the empty string.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			url = bundle.getString("url");
			MyDataService.showURL(this, url);
			type = bundle.getString("type");
		}else{
			loadDialog.dismiss();
			Toast.makeText(this, "网站地址加载失败!", Toast.LENGTH_SHORT).show();
			finish();
			// Build.VERSION.SDK is a string, so it is parsed before comparing. The fade transition
			// applies from API level 5 up.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		}
		
		text_title = (TextView)findViewById(R.id.text_title);
		btn_left = (RelativeLayout)findViewById(R.id.btn_left);
		img_dalravia_fangxun_top = (ImageView)findViewById(R.id.img_dalravia_fangxun_top);
		img_dalravia_fangxun_top.setBackgroundResource(R.drawable.dalravia_fangxun_20);
		
		// The top map entry is shown only for the types rain, water, flood and material. A null,
		// empty or any other type hides it.
		if(!TextUtils.isEmpty(type)){
			if (type.equals("rain") || type.equals("water") || type.equals("flood") || type.equals("material")) {
				img_dalravia_fangxun_top.setVisibility(View.VISIBLE);
				}else{
				img_dalravia_fangxun_top.setVisibility(View.GONE);
			}
		}else{
			img_dalravia_fangxun_top.setVisibility(View.GONE);
		}

		RelativeLayout top5 = (RelativeLayout) findViewById(R.id.ll_dalravia_fangxun_top);
		// Opens the map screen for the same type with request code 100. Without a network, only a
		// toast appears.
		top5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				if(SystemUtils.checkNetWorkStatus(DalraviaWebViewActivity.this)){
					Intent it = new Intent(DalraviaWebViewActivity.this,FangxunBaiduMapActivity.class);
					it.putExtra("type", type);
					startActivityForResult(it,100);
					if(Integer.valueOf(android.os.Build.VERSION.SDK)>=5){
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}else{
					Toast.makeText(DalraviaWebViewActivity.this, R.string.show_msg_no_network, Toast.LENGTH_SHORT).show();
				}
			}
		});
		//返回
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Page history is used first, so the screen closes only when there is nothing left
				// to go back to.
				if(webView!=null&&webView.canGoBack()){ 
					webView.goBack(); 
			    }else{
			    	finish();
			    	if(Integer.valueOf(android.os.Build.VERSION.SDK)>=5){
				    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
			    }
			}
		});
		
		webView = (WebView)findViewById(R.id.webview);
		//是否使用JAVASCRIPT
		webView.getSettings().setJavaScriptEnabled(true);
		// The first load goes through exists rather than loadUrl, so nothing is shown until the
		// address has answered.
		if(SystemUtils.checkNetWorkStatus(this)){
			exists(url);
		}else{
			loadDialog.dismiss();
			TispToastFactory.getToast(this,getString(R.string.show_msg_no_network)).show();
		}
		// The clients are set after exists has started, but its result is handled later as a
		// queued message on the main thread, so they are in place before loadUrl runs.
		webView.setWebViewClient(new HelloWebViewClient());
		
		webView.setWebChromeClient(new WebChromeClient(){ 
			@Override 
			//开启地理位置权限回调
		    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { 
			    super.onGeolocationPermissionsShowPrompt(origin, callback); 
		    } 
	        @Override 
            public void onReceivedTitle(WebView view, String title) { 
                super.onReceivedTitle(view, title); 
                text_title.setText(title);
            }
	    }); 
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is handled the same way as the header's back button, and super.onKeyDown is skipped
        // for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
            if(webView!=null&&webView.canGoBack()){ 
                webView.goBack(); 
		    }else{
		    	finish();
		    	if(Integer.valueOf(android.os.Build.VERSION.SDK)>=5){
			    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
		    }
            return false;  
        }  
        return super.onKeyDown(keyCode, event);  
    }
	class HelloWebViewClient extends WebViewClient {
		private HelloWebViewClient() {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}else{
				if(SystemUtils.checkNetWorkStatus(DalraviaWebViewActivity.this)){
					exists(url);
				}else{
					TispToastFactory.getToast(DalraviaWebViewActivity.this,getString(R.string.show_msg_no_network)).show();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Tracker.onPageFinished(this, view, url);
			// Runs on every finished page, including later navigations when the dialog is already
			// closed.
			loadDialog.dismiss();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Tracker.onPageStarted(this, view, url, favicon);
			super.onPageStarted(view, url, favicon);
		}
	}
	
	/**
	 * Carries one check result from the worker thread to myHandler: the address that was checked
	 * and whether it answered.
	 */
	class MsgData{
		boolean istrue;
		String url;
	}
	
	// Checks in the background that the address answers 200 or a redirect and then loads it through myHandler
	public void exists(final String URLName){  
	      new Thread(){
	    	  
			@Override
			public void run() {
				boolean istrue = false;
				HttpURLConnection con = null;
				try {
					con =  (HttpURLConnection) new URL(URLName).openConnection();   
					con.setInstanceFollowRedirects(true);
					con.setRequestMethod("GET");
					int code = con.getResponseCode();  
					// A 200 or any code from 300 to 399 passes, for example 301. Any other code,
					// such as 204 or 404, fails, and so does any exception, such as a malformed
					// address or no connection, because istrue stays false.
					if (code==200 || (code>=300 && code<400)){
						istrue = true;
					}
					
				} catch (Exception e) { 
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
				
				// Sent whether or not the check passed, so each call to exists yields exactly one
				// message for the handler.
				Message msg = new Message();
				MsgData mdata = new MsgData();
		    	mdata.url = URLName;
		    	mdata.istrue = istrue;
		    	msg.obj = mdata;
		    	myHandler.sendMessage(msg);
			}	
	      }.start();
	}
	
}
