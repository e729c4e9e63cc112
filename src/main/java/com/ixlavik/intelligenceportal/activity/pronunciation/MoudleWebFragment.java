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

import java.io.PrintStream;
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

  public static MoudleWebFragment newInstance(String paramString1, String paramString2, String paramString3, boolean paramBoolean1, boolean paramBoolean2)
  {
    MoudleWebFragment localMoudleWebFragment = new MoudleWebFragment();
    Bundle localBundle = new Bundle();
    localBundle.putString("url", paramString1);
    localBundle.putString("title", paramString2);
    localBundle.putString("key", paramString3);
    localBundle.putBoolean("fromqrcode", paramBoolean2);
    localBundle.putBoolean("ismsg", paramBoolean1);
    localMoudleWebFragment.setArguments(localBundle);
    return localMoudleWebFragment;
  }

  private String addSteps(String paramString)
  {
      String url = this.url;
    if (url.contains("steps=-1"))
      try
      {
        String str = CryptoUtil.encrypt("$|" + IpApplication.getInstance().getOsVersion() + "|" + IpApplication.getInstance().getDeviceModel() + "|" + StepUtil.getStepCount(getActivity()) + "|" + StepUtil.getRecordTime(getActivity()), IpApplication.getInstance().getUserId_2());
        url = this.url.replace("steps=-1", "steps=" + URLEncoder.encode(str, "utf-8"));
        return url;
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localUnsupportedEncodingException.printStackTrace();
      }
    return url;
  }

  private String addTimeStemp(String paramString)
  {
    Object localObject = "YOUR_DES_KEY";
    if ((this.key != null) && (!"".equals(this.key)))
    {
      CityModuleEntity localCityModuleEntity = IpApplication.getInstance().getModule(this.key);
      if ((localCityModuleEntity != null) && (localCityModuleEntity.isNeedShare()))
      {
        String str = localCityModuleEntity.getSHAREDETAIL();
        if ((str != null) && (!"".equals(str)))
          localObject = str;
      }
    }
    if (paramString.contains("?"))
      return paramString + "&timestamp=" + DesUtil.encryptTimestamp((String)localObject);
    return paramString + "?timestamp=" + DesUtil.encryptTimestamp((String)localObject);
  }

  private String addToken(String paramString)
  {
    if ((!this.fromQrCode) && (paramString.contains("isToken=0")))
      paramString = paramString.replace("isToken=0", "token=" + IpApplication.getInstance().getSPData("verifyToken"));
    return paramString;
  }

  private String checkGpsStatusInfo(String paramString)
  {
    if (paramString.contains("gpson=-1"))
    {
      Object localObject = (LocationManager)getActivity().getSystemService("location");
      boolean bool1 = ((LocationManager)localObject).isProviderEnabled("gps");
      boolean bool2 = ((LocationManager)localObject).isProviderEnabled("network");
      if ((bool1) || (bool2))
        localObject = "1";
      else
        localObject = "0";
      return paramString.replace("gpson=-1", "gpson=" + (String)localObject);
    }
    return paramString;
  }

  private void initWebViewConfig()
  {
    WebViewClient local1 = new WebViewClient()
    {
      public void doUpdateVisitedHistory(WebView paramAnonymousWebView, String paramAnonymousString, boolean paramAnonymousBoolean)
      {
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.doUpdateVisitedHistory(paramAnonymousWebView, paramAnonymousString, paramAnonymousBoolean);
      }

      public void onLoadResource(WebView paramAnonymousWebView, String paramAnonymousString)
      {
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onLoadResource(paramAnonymousWebView, paramAnonymousString);
      }

      public void onPageFinished(WebView paramAnonymousWebView, String paramAnonymousString)
      {
        Tracker.onPageFinished(this, paramAnonymousWebView, paramAnonymousString);
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onPageFinished(paramAnonymousWebView, paramAnonymousString);
      }

      public void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap)
      {
        Tracker.onPageStarted(this, paramAnonymousWebView, paramAnonymousString, paramAnonymousBitmap);
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onPageStarted(paramAnonymousWebView, paramAnonymousString, paramAnonymousBitmap);
      }

      public void onReceivedError(WebView paramAnonymousWebView, int paramAnonymousInt, String paramAnonymousString1, String paramAnonymousString2)
      {
        MoudleWebFragment.this.stack.injectJsInterfacesIfNeeded();
        super.onReceivedError(paramAnonymousWebView, paramAnonymousInt, paramAnonymousString1, paramAnonymousString2);
      }

      public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, String paramAnonymousString)
      {
          PrintStream out = System.out;
        MoudleWebFragment.this.loadUrl(paramAnonymousWebView, paramAnonymousString);
        return true;
      }
    };
    this.stack = new WebViewManager(this.webView, local1);
    this.stack.configureWebView(this.webView);
    this.webView.setWebViewClient(local1);
  }

  private void loadUrl(WebView paramWebView, String paramString)
  {
    Intent localIntent = new Intent(getActivity(), MoudleWebActivity.class);
    localIntent.putExtra("key", this.key);
    localIntent.putExtra("title", this.title);
    localIntent.putExtra("url", paramString);
    startActivity(localIntent);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mActivity = (BaseActivity)getActivity();
    mView = inflater.inflate(R.layout.voice_web_new, null);
    webView = ((WebView)mView.findViewById(R.id.voice_webview));
    btnLeft = ((RelativeLayout)mView.findViewById(R.id.btn_left));
    textTitle = ((TextView)mView.findViewById(R.id.text_title));
    btnRefresh = ((RelativeLayout)mView.findViewById(R.id.btn_refresh));
    btnLeft.setVisibility(View.GONE);
    btnRefresh.setVisibility(View.GONE);
    Bundle bundle = getArguments();
    url = bundle.getString("url");
    title = bundle.getString("title");
    key = bundle.getString("key");
    textTitle.setText(title + "");
    fromQrCode = bundle.getBoolean("fromqrcode", false);
    isMsg = bundle.getBoolean("ismsg", false);
    initWebViewConfig();
    url = checkGpsStatusInfo(url);
    url = addTimeStemp(url);
    url = addToken(url);
    url = addSteps(url);
    webView.loadUrl(url);
    return mView;
  }
}
