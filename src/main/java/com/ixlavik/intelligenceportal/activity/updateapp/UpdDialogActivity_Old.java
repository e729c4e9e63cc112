/*
 * Shows the older two-layout update prompt. The title is formatted with versionName and the body
 * shows the raw remark text. upgradeFlag "1" selects a layout holding only a confirm button; any
 * other value selects the Next/Update pair. Every update button starts DownLoadNewAppSer with the
 * url, opens DownloadProgressDialog and closes this screen. Back presses never close it.
 */
package com.ixlavik.intelligenceportal.activity.updateapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.components.DownloadProgressDialog;
import com.ixlavik.intelligenceportal.services.DownLoadNewAppSer;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.InnerScrollView;

public class UpdDialogActivity_Old extends BaseActivity implements View.OnClickListener {
    public static boolean interceptFlag = false;
    // 标题
    private TextView title;
    // 信息
    private TextView messageTV;
    // 滚动框
    private InnerScrollView scrollView;
    // 取消更新按钮
    private Button leftButton;
    // 更新按钮
    private Button rightButton;
    // 进度条
    private ProgressBar mProgress;
    /** 仅更新按钮 */
    private Button confirmBtn;
    /*** 按钮布局0 */
    private LinearLayout layoutMandatory;
    /*** 按钮布局1 */
    private LinearLayout layoutNormal;
    private String url;
    private String remark;
    private String versionName;
    private String upgradeFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updatedialog_old);
        url = getIntent().getStringExtra("url");
        remark = getIntent().getStringExtra("remark");
        versionName = getIntent().getStringExtra("versionName");
        upgradeFlag = getIntent().getStringExtra("upgradeFlag");
        // getString with format arguments would insert the text "null" into the title for a null
        // version, so an empty string is used instead.
        if (versionName == null) {
            versionName = "";
        }
        initView();
    }

    /*** 初始化控件 */
    private void initView() {
        title = (TextView) findViewById(R.id.dialog_title);
        messageTV = (TextView) findViewById(R.id.dialog_message);
        leftButton = (Button) findViewById(R.id.left_btn);
        rightButton = (Button) findViewById(R.id.right_btn);
        scrollView = (InnerScrollView) findViewById(R.id.scroll);
        layoutMandatory = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        layoutNormal = (LinearLayout) findViewById(R.id.bottom_2btn_layout);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);

        // INVISIBLE keeps the hidden layout's space in the dialog, unlike GONE. The two layouts
        // overlap so the dialog height stays the same in both modes.
        if (upgradeFlag != null && upgradeFlag.equals("1")) {
            layoutNormal.setVisibility(View.INVISIBLE);
            layoutMandatory.setVisibility(View.VISIBLE);
        } else {
            layoutNormal.setVisibility(View.VISIBLE);
            layoutMandatory.setVisibility(View.INVISIBLE);
        }
        // The scroll height limit is read from a dimension resource in pixels.
        scrollView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.updatemaxheight));

        // Both button labels come from string resources, so the layout's own text on these buttons
        // is replaced.
        leftButton.setText(getResources().getString(R.string.UpdDialog_next_update));
        rightButton.setText(getResources().getString(R.string.UpdDialog_update));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // The title resource is a format string, and versionName fills its placeholder.
        title.setText(getResources().getString(R.string.UpdDialog_find, versionName));
        // The remark is shown exactly as received; "##" markers are not turned into line breaks
        // here.
        messageTV.setText(remark);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    	// Taps that ClickFilter.isFastClick flags are ignored before the switch runs.
    	if (ClickFilter.isFastClick()) {
			return;
		}
        switch (v.getId()) {
        // confirm_btn and right_btn (update) both hand the url to the download service and open the
        // progress screen. left_btn (next time) only closes the dialog.
        case R.id.confirm_btn:
            // If starting the service or the progress screen throws, the error is printed and the
            // dialog stays open.
            try {
                Intent i = new Intent(this, DownLoadNewAppSer.class);
                i.putExtra("url", url);
                startService(i);
                startActivity(new Intent(this, DownloadProgressDialog.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.right_btn:
            try {
                Intent i = new Intent(this, DownLoadNewAppSer.class);
                i.putExtra("url", url);
                startService(i);
                startActivity(new Intent(this, DownloadProgressDialog.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.left_btn:
            finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
    }
}
