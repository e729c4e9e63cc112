/*
 * Shows a web page in a WebView, taking the address from the "url" extra and the header text from
 * "roadname". Links open inside the same WebView through TestWebViewClient. Tracker hooks record
 * page loads, clicks and touches. The back button finishes the activity without walking the page
 * history.
 */
package com.dalravia.fangxun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.dalravia.utils.StatusBarUtils;

public class ShowDetail360Activity extends Activity {

    RelativeLayout btnBack;
    TextView tvTitle;		
    String url2;
 
    WebView myWebView = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dalravia_fangxun_realtime_roadstatus_show_360);
		
		initControls();
		
		String name=getIntent().getStringExtra("roadname");
		String url=getIntent().getStringExtra("url");
		
		tvTitle.setText(name);
		
		myWebView = (WebView) findViewById(R.id.webView360);
		myWebView.getSettings().setJavaScriptEnabled(true);
        //设置自适应屏幕，两者合用  
		myWebView.getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小
		myWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		
		// Both clients are set before loadUrl, so callbacks for the first page already go through
		// TestWebViewClient.
		myWebView.setWebViewClient(new TestWebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient(){  
        }); 
		
		myWebView.loadUrl(url);
		myWebView.requestFocus();

        //状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.colorAccent);
	}
	
    private void initControls() {
    	btnBack = (RelativeLayout) this.findViewById(R.id.btn_left);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Finishes directly; pages visited inside the WebView are not stepped back
				// through.
				ShowDetail360Activity.this.finish();
			}
		});
        
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        
    }
	
    private class TestWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中  
            view.loadUrl(url);  
            return true;
        }
        
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
        	super.onScaleChanged(view, oldScale, newScale);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	// Tracker is told of each page start and finish before the default handling runs.
        	Tracker.onPageFinished(this, view, url);
        	super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Tracker.onPageStarted(this, view, url, favicon);
            super.onPageStarted(view, url, favicon);

        }
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to Tracker before normal dispatch.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
