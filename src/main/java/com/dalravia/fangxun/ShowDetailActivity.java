/*
 * Shows details for one road segment. It reads the road data from the launching intent, fills the
 * header views and the status icon, and loads a server page built from the same values into a
 * WebView. initControls must run first, because it looks up the views that onCreate then fills.
 * Links in the page whose address contains "dalravia" open ShowDetail360Activity with the current
 * road name, and all other links load in the same WebView. Each touch event goes to Tracker before
 * the normal dispatch.
 */
package com.dalravia.fangxun;

import com.dalravia.utils.THGlobal;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.utils.StatusBarUtils;

public class ShowDetailActivity extends Activity {

	WebView myWebView = null;
	RelativeLayout btnBack;
	ImageButton btnPano;
	TextView tvTitle;
	ImageView imgStatus;
	TextView tvRoadName;
	TextView tvSubName;
	TextView tvDirect;
	String url2;
	protected String m_currRoadName="";
	
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalravia_fangxun_realtime_roadstatus_show_detail);
        initControls();
        
        //获取intent内容
        String roadname = getIntent().getStringExtra("roadname");
        String subname = getIntent().getStringExtra("subname");
        String direction = getIntent().getStringExtra("direction");
        String strLat = getIntent().getStringExtra("lat");
        String strlng = getIntent().getStringExtra("lng");
        String recordtime = getIntent().getStringExtra("recordtime");
        String roadstatus = getIntent().getStringExtra("roadstatus");
        String deviceid = getIntent().getStringExtra("deviceid");
        String strUserid = getIntent().getStringExtra("userid");
        String stroperLat = getIntent().getStringExtra("operlat");
        String stroperLng = getIntent().getStringExtra("operlng");
        m_currRoadName = roadname;
        // An empty status maps to 0. The roadstatus extra must be present, since isEmpty is called
        // on it, and a non-empty value must parse as an integer, or Integer.valueOf throws.
        int nStatus = roadstatus.isEmpty()?0:Integer.valueOf(roadstatus);
        
        tvTitle.setText(roadname);
        tvRoadName.setText(roadname);
        tvSubName.setText(subname);
        tvDirect.setText(direction);
        
        // Status 2 and status 3 each pick their own icon. Every other value, including 0 and 1,
        // keeps the s1 icon.
        int resId = R.drawable.dalravia_fangxun_dalravia_rr_s1;
        if(nStatus==2){
        	resId = R.drawable.dalravia_fangxun_dalravia_rr_s2;
        }
        if(nStatus==3){
        	resId = R.drawable.dalravia_fangxun_dalravia_rr_s3;
        }
        imgStatus.setImageResource(resId);
        
        String url ;
        // Each value is percent-encoded with Uri.encode before substitution, so a road name such
        // as "A & B" becomes A%20%26%20B and cannot break the query. The argument order puts lng
        // before lat to match the placeholders, and the raw status string goes in as jamflag.
        url = String.format(THGlobal.SERVER + "/SSLKTest//TrafficDetails/index?roadName=%s&subroadName=%s&directName=%s&recordtime=%s&jamflag=%s&lng=%s&lat=%s&deviceId=%s&userId=%s&operLat=%s&operLng=%s",
        			Uri.encode(roadname),Uri.encode(subname),Uri.encode(direction),Uri.encode(recordtime),Uri.encode(roadstatus),Uri.encode(strlng),Uri.encode(strLat),Uri.encode(deviceid),Uri.encode(strUserid),Uri.encode(stroperLat),Uri.encode(stroperLng));
        
        
        myWebView = (WebView) findViewById(R.id.webViewDetail);
        myWebView.getSettings().setJavaScriptEnabled(true);
        //将图片调整到适合webview的大
        myWebView.getSettings().setUseWideViewPort(true);
        // 缩放至屏幕的大小
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strURL) {
				// Every link is taken over here by returning true. m_currRoadName is passed along
				// so ShowDetail360Activity receives the road this screen was opened for.
				if (strURL.contains("dalravia")){
					Intent it = new Intent();
					it.putExtra("roadname", m_currRoadName);
	        		it.putExtra("url",strURL);
	        		it.setClass(ShowDetailActivity.this, ShowDetail360Activity.class);
	        		startActivity(it);
				}else{
					view.loadUrl(strURL);
				}
				return true;
			}
			
			//缩放网页
			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Tracker.onPageStarted(this, view, url, favicon);
				super.onPageStarted(view, url, favicon);
			}
        });
        
        myWebView.setWebChromeClient(new WebChromeClient() {
        	//这里提供onJsAlert、onJsConfirm、onJsPrompt函数给我们处理
        });
		myWebView.loadUrl(url);
		myWebView.requestFocus();
		StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);
	}

	private void initControls(){
		//返回按钮
        btnBack = (RelativeLayout)findViewById(R.id.btn_left);
        btnBack.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View arg0) {
        		Tracker.onClick(arg0);
        		// Closes the screen directly, without stepping back through WebView history.
        		ShowDetailActivity.this.finish();
        	}
        });
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvRoadName = (TextView)findViewById(R.id.tvRoadName);
        tvSubName = (TextView)findViewById(R.id.tvSubRoad);
        tvDirect = (TextView)findViewById(R.id.tvDirection);
        imgStatus = (ImageView)findViewById(R.id.ivRoadStatus);
        
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		// Tracker sees every touch first. The normal dispatch then runs, and its result is
		// returned unchanged.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev); 
	}
	
}
