package cn.velnonia.workgroup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A web page of the module (OA pages, reports, work modules) in a WebView. Extras: "webview" the
 * address, "title" the title, "showtitle" false hides the title bar.
 */
public class UrlWebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_url_webview);
        View titleBar = findViewById(R.id.gp_url_title_bar);
        TextView title = (TextView) findViewById(R.id.gp_url_title);
        findViewById(R.id.gp_url_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String name = getIntent().getStringExtra("title");
        title.setText(name == null ? "" : name);
        titleBar.setVisibility(getIntent().getBooleanExtra("showtitle", true) ? View.VISIBLE : View.GONE);
        webView = (WebView) findViewById(R.id.gp_url_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webview");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
