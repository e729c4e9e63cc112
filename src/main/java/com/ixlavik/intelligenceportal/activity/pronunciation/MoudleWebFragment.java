/*
 * Shows one web page in a WebView inside a fragment. The URL arrives in the fragment arguments,
 * and onCreateView rewrites its placeholders in a fixed order before loading: it fills gpson from
 * the device's location providers, appends an encrypted timestamp, swaps isToken=0 for a stored
 * token, then fills steps with encrypted step data. initWebViewConfig runs first, so the
 * WebViewClient and WebViewManager are in place before the load. After that, every link the page
 * follows opens a new MoudleWebActivity instead of loading in this view.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.step.StepUtil;
import com.ixlavik.intelligenceportal.utils.CryptoUtil;
import com.ixlavik.intelligenceportal.utils.DesUtil;
import com.ixlavik.intelligenceportal.utils.WebViewManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoudleWebFragment
  extends BaseFragment
{
  private RelativeLayout btnLeft;
  private RelativeLayout btnRefresh;
  private boolean fromQrCode;
  private boolean isMsg;
  private String key;
  private BaseActivity mActivity;
  private View mView;
  private WebViewManager stack;
  private TextView textTitle;
  private String title;
  private String url;
  private WebView webView;

  /**
   * The argument keys written here must match those read in onCreateView, including "fromqrcode"
   * and "ismsg".
   */
  public static MoudleWebFragment newInstance(String url, String title, String key, boolean isMsg, boolean fromQrCode)
  {
    MoudleWebFragment fragment = new MoudleWebFragment();
    Bundle args = new Bundle();
    args.putString("url", url);
    args.putString("title", title);
    args.putString("key", key);
    args.putBoolean("fromqrcode", fromQrCode);
    args.putBoolean("ismsg", isMsg);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Reads the field this.url rather than pageUrl; onCreateView stores each rewritten URL back in
   * the field before calling this, so both hold the same value.
   */
  private String addSteps(String pageUrl)
  {
      String url = this.url;
    if (url.contains("steps=-1"))
      try
      {
        // The plain text is "$|osVersion|deviceModel|stepCount|recordTime", encrypted with the
        // user id as key, and the result is then URL-encoded because cipher text may hold reserved
        // characters.
        String steps = CryptoUtil.encrypt("$|" + IpApplication.getInstance().getOsVersion() + "|" + IpApplication.getInstance().getDeviceModel() + "|" + StepUtil.getStepCount(getActivity()) + "|" + StepUtil.getRecordTime(getActivity()), IpApplication.getInstance().getUserId_2());
        url = this.url.replace("steps=-1", "steps=" + URLEncoder.encode(steps, "utf-8"));
        return url;
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
    // Reached when there is no steps placeholder or encoding fails, so the URL is returned
    // unchanged.
    return url;
  }

  private String addTimeStemp(String url)
  {
    // The default key, used unless the module named by key needs sharing and has a non-empty share
    // detail.
    String desKey = "YOUR_DES_KEY";
    if ((this.key != null) && (!"".equals(this.key)))
    {
      CityModuleEntity module = IpApplication.getInstance().getModule(this.key);
      if ((module != null) && (module.isNeedShare()))
      {
        String shareDetail = module.getSHAREDETAIL();
        if ((shareDetail != null) && (!"".equals(shareDetail)))
          desKey = shareDetail;
      }
    }
    // "page" becomes "page?timestamp=…" and "page?a=1" becomes "page?a=1&timestamp=…"; the value
    // is made fresh by DesUtil on each call.
    if (url.contains("?"))
      return url + "&timestamp=" + DesUtil.encryptTimestamp(desKey);
    return url + "?timestamp=" + DesUtil.encryptTimestamp(desKey);
  }

  private String addToken(String url)
  {
    // Pages opened from a QR code keep the isToken=0 marker and get no token.
    if ((!this.fromQrCode) && (url.contains("isToken=0")))
      url = url.replace("isToken=0", "token=" + IpApplication.getInstance().getSPData("verifyToken"));
    return url;
  }

  private String checkGpsStatusInfo(String url)
  {
    if (url.contains("gpson=-1"))
    {
      // Uses the plain service and provider names "location", "gps" and "network"; the value
      // becomes 1 if either provider is on, and 0 only if both are off.
      LocationManager locationManager = (LocationManager)getActivity().getSystemService("location");
      boolean gpsEnabled = locationManager.isProviderEnabled("gps");
      boolean networkEnabled = locationManager.isProviderEnabled("network");
      String gpsOn;
      if ((gpsEnabled) || (networkEnabled))
        gpsOn = "1";
      else
        gpsOn = "0";
      return url.replace("gpson=-1", "gpson=" + gpsOn);
    }
    return url;
  }

  private void initWebViewConfig()
  {
    WebViewClient webViewClient = new WebViewClient()
    {
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
      {
        // Every client callback below calls injectJsInterfacesIfNeeded, so the check runs at each
        // page event: history change, resource load, start, finish and error.
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.doUpdateVisitedHistory(view, url, isReload);
      }

      public void onLoadResource(WebView view, String url)
      {
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onLoadResource(view, url);
      }

      public void onPageFinished(WebView view, String url)
      {
        Tracker.onPageFinished(this, view, url);
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onPageFinished(view, url);
      }

      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        Tracker.onPageStarted(this, view, url, favicon);
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onPageStarted(view, url, favicon);
      }

      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // Returning true stops the WebView from navigating itself; the target opens in a new
        // MoudleWebActivity with this fragment's key and title.
        MoudleWebFragment.this.loadUrl(view, url);
        return true;
      }
    };
    // The manager is given the same client instance that is set on the WebView, so the callbacks
    // above reach the stack field set here.
    this.stack = new WebViewManager(this.webView, webViewClient);
    this.stack.configureWebView(this.webView);
    this.webView.setWebViewClient(webViewClient);
  }

  private void loadUrl(WebView view, String url)
  {
    Intent intent = new Intent(getActivity(), MoudleWebActivity.class);
    intent.putExtra("key", this.key);
    intent.putExtra("title", this.title);
    intent.putExtra("url", url);
    startActivity(intent);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mActivity = (BaseActivity)getActivity();
    // Inflated without a parent; the fragment framework attaches the returned view.
    mView = inflater.inflate(R.layout.voice_web_new, null);
    webView = ((WebView)mView.findViewById(R.id.voice_webview));
    btnLeft = ((RelativeLayout)mView.findViewById(R.id.btn_left));
    textTitle = ((TextView)mView.findViewById(R.id.text_title));
    btnRefresh = ((RelativeLayout)mView.findViewById(R.id.btn_refresh));
    // Both header buttons are hidden, so this fragment has no back or refresh control of its own.
    btnLeft.setVisibility(View.GONE);
    btnRefresh.setVisibility(View.GONE);
    Bundle bundle = getArguments();
    url = bundle.getString("url");
    title = bundle.getString("title");
    key = bundle.getString("key");
    // Appending "" turns a null title into the text "null" instead of passing null to setText.
    textTitle.setText(title + "");
    fromQrCode = bundle.getBoolean("fromqrcode", false);
    isMsg = bundle.getBoolean("ismsg", false);
    initWebViewConfig();
    // Each step replaces only its own placeholder, so the order matters mainly in that the
    // timestamp is appended before the token and steps replacements.
    url = checkGpsStatusInfo(url);
    url = addTimeStemp(url);
    url = addToken(url);
    url = addSteps(url);
    webView.loadUrl(url);
    return mView;
  }
}
