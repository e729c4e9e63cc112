/*
 * Shows an app-update prompt built from the intent extras "url", "remark", "imageurl",
 * "versionName" and "upgradeFlag". When upgradeFlag is exactly "1" the update is forced: the Next
 * button is hidden and back presses are ignored. Tapping Update starts DownLoadNewAppSer with the
 * download url, opens DownloadProgressDialog and closes this screen.
 */
package com.ixlavik.intelligenceportal.activity.updateapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;
import com.ixlavik.intelligenceportal.services.DownLoadNewAppSer;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.InnerScrollView;

public class UpdDialogActivity extends BaseActivity implements View.OnClickListener {
    public static boolean interceptFlag = false;
    private ImageView imgTop;
    private TextView textVersionName;
    private TextView textRemark;
    
    /*** 其他按钮 */
    private RelativeLayout btnNext ,btnUpdate;
    private ProgressBar mProgress;
    
    
    private InnerScrollView scrollView;
    private String url;
    private String remark;
    private String imageUrl;
    private String versionName;
    private String upgradeFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatedialog);
        url = getIntent().getStringExtra("url");
        remark = getIntent().getStringExtra("remark");
        imageUrl = getIntent().getStringExtra("imageurl");
        versionName = getIntent().getStringExtra("versionName");
        upgradeFlag = getIntent().getStringExtra("upgradeFlag");
        // Without this default, "" + null on the version label would show the text "null"; an
        // empty string leaves the label blank instead.
        if (versionName == null) {
            versionName = "";
        }
        initView();
    }

    /*** 初始化控件 */
    private void initView() {
        imgTop = (ImageView) findViewById(R.id.appupdate_topimg);
        textVersionName = (TextView) findViewById(R.id.appupdate_versionname);
        btnNext = (RelativeLayout)findViewById(R.id.appupdate_nextlayout);
        btnUpdate = (RelativeLayout)findViewById(R.id.appupdate_updatelayout);
        textRemark = (TextView) findViewById(R.id.appupdate_remark);
        scrollView = (InnerScrollView) findViewById(R.id.appupdate_scrollview);
        // The maximum height comes from a dimension resource, converted to pixels by
        // getDimensionPixelSize.
        scrollView.setMaxHeight(getResources().getDimensionPixelSize(
                R.dimen.appupdate_contentmaxheight));
        // Only the exact string "1" hides Next; null, "0" or any other value keeps it visible.
        if (upgradeFlag != null && upgradeFlag.equals("1")) {
        	btnNext.setVisibility(View.GONE);
        } else {
        	btnNext.setVisibility(View.VISIBLE);
        }
        btnNext.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        textRemark.setOnClickListener(this);

        textVersionName.setText("" + versionName);
        // Each "##" in the remark becomes a line break, so "Fixes##Speed-ups" shows on two lines.
        textRemark.setText(remark.replaceAll("##", "\n"));
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    	// When ClickFilter.isFastClick returns true, the tap is dropped before any button action
    	// runs.
    	if (ClickFilter.isFastClick()) {
			return;
		}
        switch (v.getId()) {
        case R.id.appupdate_nextlayout:
            finish();
            break;
        case R.id.appupdate_updatelayout:
            try {
                // The service receives only the url extra; finish() comes after both starts, so
                // this prompt is not left on the back stack under the progress screen.
                Intent i = new Intent(this, DownLoadNewAppSer.class);
                i.putExtra("url", url);
                startService(i);
                startActivity(new Intent(this, DownloadProgressDialog.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (upgradeFlag != null && upgradeFlag.equals("1")) {
            // 强制更新时屏蔽返回按钮
        } else {
            // In optional mode the default back handling runs and closes the prompt.
            super.onBackPressed();
        }
    }
}
