/*
 * Shows a help screen with an auto-scrolling picture carousel, filled from server request 154 for
 * the module id passed in the intent, plus a button that logs the user out and reopens the login
 * screen. onCreate wires the views and sends the request behind a progress dialog. onPostHandle
 * hides the dialog and passes a successful reply to setData, which rebuilds picList and calls
 * initView again. initView only builds the carousel when picList holds at least one URL, so the
 * first call from onCreate, made while the list is still empty, does nothing.
 */
package com.ixlavik.intelligenceportal.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter2.GalleryAdapter;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.components.taptwo.CircleFlowIndicator;
import com.ixlavik.intelligenceportal.components.taptwo.ViewFlow;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity{
    
    /**
     * Full picture URLs shown by the carousel; empty until the reply to request 154 is parsed.
     */
    private List<String> picList;
    private RequestSender http;
    
    private ViewFlow viewFlow;
    private CircleFlowIndicator circleFlowIndicator;
    /**
     * Read from the "moduleid" intent extra and sent as the only parameter of request 154; null if
     * the extra is missing.
     */
    private String moduleid;
    private GalleryAdapter imageAdapter;
    private RelativeLayout butLeft;
    private TextView textTitle;
    private Button buttonLogin;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_help);
        viewFlow = (ViewFlow) findViewById(R.id.city_viewflow);
        circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.city_viewflowindic);
        moduleid = this.getIntent().getStringExtra("moduleid");
        butLeft = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        buttonLogin = (Button) findViewById(R.id.help_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Logout runs in this order: clear the flag, log the action, close this screen,
                // store loginout=1, stop the XMPP service, close other activities (passing the
                // current LoginActivity instance), then open LoginActivity.
                RegisterPrefs.flagX = false;
                logUse("login");
                finish();
                // commit() writes the preference synchronously, so loginout is stored before the
                // service is stopped and login starts.
                getApplication().getSharedPreferences("spName", 0).edit().putInt("loginout",1).commit();
                IpApplication.getInstance().stopXmppService();
                IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                startActivity(new Intent(HelpActivity.this, LoginActivity.class));
            }
        });
        butLeft.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
        butLeft.setVisibility(View.VISIBLE);
        // Without a "title" extra the title text from the layout is kept.
        String title = this.getIntent().getStringExtra("title");
        if (title != null) {
            textTitle.setText(title);
        }
        http = new RequestSender(this, mHandler);
        picList = new ArrayList<String>();
        
        initView();
        Map<String, String> params = new HashMap<String, String>();
        params.put("moduleid", moduleid);
        http.sendRequest(154, params,true);
        // The dialog shown here stays up until onPostHandle runs, which dismisses it whether or
        // not the request succeeded.
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
        this.updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
    }
    
    private void initView() {
    	
        if (picList != null && picList.size() > 0) {
            imageAdapter = new GalleryAdapter(this, picList);
            // The side buffer is set to the picture count before the adapter is attached; for
            // example, 3 URLs give a buffer of 3.
            viewFlow.setmSideBuffer(picList.size());
            viewFlow.setAdapter(imageAdapter);
            viewFlow.setFlowIndicator(circleFlowIndicator);
            viewFlow.setSelection(0);
            viewFlow.startAutoFlowTimer();
            // One picture needs no page dots, so the indicator is hidden; with two or more it
            // stays visible.
            if (picList.size() == 1) {
                circleFlowIndicator.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onPostHandle(int requestCode, Object obj, boolean sucess,int errorCode) {
        super.onPostHandle(requestCode, obj, sucess, errorCode);
        // A failed reply only dismisses the dialog below, leaving the carousel empty.
        if (sucess && requestCode == 154) {
            this.setData(obj);
            
        }
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }
    
    private void setData(Object obj) {
        JSONObject jo = (JSONObject) obj;
        JSONArray ja = jo.optJSONArray("picList");
        // A new list replaces the old one; a missing "picList" array leaves it empty, and initView
        // then changes nothing.
        picList = new ArrayList<String>();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject j = ja.optJSONObject(i);
            // Each URL is the download base path followed by the item's PICURL value.
            picList.add(AppConstants.fileDownloadPath + j.optString("PICURL"));
        }
        initView();
    }
}
