/*
 * Help screen for the site-monitor plugin that shows help images in an auto-scrolling ViewFlow
 * with a circle indicator. onCreate wires the title bar and the install button, then sends request
 * 154 with the intent's "moduleid" and shows a progress dialog. On success, onPostHandle passes
 * the JSON to setData, which rebuilds picList and calls initView to bind the images. The install
 * button closes this screen and launches the plugin through PluginManager2.
 */
package com.ixlavik.intelligenceportal.activity.city;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter2.GalleryAdapter;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.taptwo.CircleFlowIndicator;
import com.ixlavik.intelligenceportal.components.taptwo.ViewFlow;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteMonitorHelpActivity extends BaseActivity {
    private GalleryAdapter imageAdapter;
    private ViewFlow viewFlow;
    private RequestSender requestSender;
    private CircleFlowIndicator circleFlowIndicator;
    private String moduleid;
    private List<String> picList;
    private TextView textTitle;
    private RelativeLayout butLeft;
    private Button buttonInstall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sitemonitor_help);

        viewFlow = (ViewFlow) findViewById(R.id.city_viewflow);
        circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.city_viewflowindic);

        moduleid = getIntent().getStringExtra("moduleid");

        butLeft = (RelativeLayout) findViewById(R.id.btn_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setTextColor(getResources().getColor(R.color.color_first_title));
        
        buttonInstall = (Button) findViewById(R.id.help_install);
        buttonInstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The activity is finished first, but it is still used as the context for the
				// plugin launch inside this click.
				finish();
				
				PluginManager2 mPlugin = new PluginManager2(SiteMonitorHelpActivity.this);
				mPlugin.launchPlugin(mPlugin, SiteMonitorHelpActivity.this, getSupportFragmentManager(), "SiteMonitor", "sm", "com.cstor.test.MainActivity", PluginManager2.sitemonitorPackage);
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
        String title = getIntent().getStringExtra("title");
        // The layout's title is replaced only when the intent supplies one.
        if (null != title) {
            textTitle.setText(title);
        }
        requestSender = new RequestSender(this, mHandler);
        picList = new ArrayList<String>();
        // picList is empty at this point, so this call binds nothing; the images appear only after
        // setData runs.
        initView();

        Map<String, String> params = new HashMap<String, String>();
        params.put("moduleid", moduleid);
        requestSender.sendRequest(154, params, true);
        if (mPopupDialog != null && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }
    }

    /**
     * Binds only a non-empty list. The side buffer equals the image count, and with a single image
     * the indicator is hidden because there is nothing to page through.
     */
    private void initView() {

        if (null != picList && picList.size() > 0) {
            imageAdapter = new GalleryAdapter(SiteMonitorHelpActivity.this, picList);
            viewFlow.setmSideBuffer(picList.size()); // 实际图片张数
            viewFlow.setAdapter(imageAdapter);
            viewFlow.setFlowIndicator(circleFlowIndicator);
            viewFlow.setSelection(0); // 设置初始位置
            viewFlow.startAutoFlowTimer(); // 启动自动播放
            if (picList.size() == 1) {
                circleFlowIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPostHandle(int requestType, Object result, boolean isSuccess, int errorCode) {
        super.onPostHandle(requestType, result, isSuccess, errorCode);
        if (isSuccess) {
            switch (requestType) {
            case 154:
                setData(result);
                break;
            }
        }
        // The progress dialog is dismissed whether or not the request succeeded.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

    private void setData(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        JSONArray jsonArray = jsonObject.optJSONArray("picList");
        // A fresh list replaces the old one, so a repeated response does not append duplicate
        // images.
        picList = new ArrayList<String>();
        
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            // Each PICURL is prefixed with the download path, so "a.png" becomes fileDownloadPath
            // + "a.png". optString returns "" when the key is absent, which leaves the bare path.
            picList.add(AppConstants.fileDownloadPath + temp.optString("PICURL"));
        }
        initView();
    }
}
