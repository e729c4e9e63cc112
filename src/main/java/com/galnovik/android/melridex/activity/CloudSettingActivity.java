/*
 * Runs the settings screen: it fills in the user name, version and notification switch from
 * MelridexContext, wires each row to onClick, and starts a CacheTack whose result reaches mHandler
 * and fills the cache-size label. Clicks either open another activity, save the notification flag,
 * or hand work to operates from the SettingOperateFactory singleton. That singleton is reset and
 * bound to this activity in onCreate and reset again in onDestroy, so its operates belong to this
 * screen while it is alive. Every network response goes to the contacts operate and the base
 * class, and id 21 also goes to the upgrade operate.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.operate.factory.SettingOperateFactory;
import com.galnovik.android.melridex.operate.setting.QuitOperate;
import com.galnovik.android.melridex.task.setting.CacheTack;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

/**
 * 设置主页面
 * 
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class CloudSettingActivity extends BaseHttpActivity implements View.OnClickListener, BaseOperate {
  
    // Kept as a field because onClick reads its checked state, and init sets that state from the
    // stored notify flag.
    CheckBox switchMessageTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting before setParams drops any operates bound to an earlier activity, so later
        // getters return operates tied to this screen.
        SettingOperateFactory.getInstance().destory();
        SettingOperateFactory.getInstance().setParams(this);
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_setting_main);
        // init must run after setContentView because every findViewById in it needs the inflated
        // layout.
        init();
    }

    @Override
    public void onDestroy() {
        // The factory is reset before super.onDestroy so its operates stop pointing at this
        // activity.
        SettingOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    /**
     * 界面元素初始化
     */
    public void init() {
        ((TextView) findViewById(R.id.lw_setting_user_name)).setText(MelridexContext.mDevice.getUserName());
        ((TextView) findViewById(R.id.lw_version)).setText("V"+getResources().getString(R.string.ls_version));
        switchMessageTip = (CheckBox) findViewById(R.id.switchMessageTip);
        switchMessageTip.setOnClickListener(this);
        findViewById(R.id.lw_setting_account).setOnClickListener(this);
        findViewById(R.id.lw_modify_password).setOnClickListener(this);
        findViewById(R.id.lw_clear_temp).setOnClickListener(this);
        findViewById(R.id.lw_update_version).setOnClickListener(this);
        findViewById(R.id.lw_feedback_manage).setOnClickListener(this);
        findViewById(R.id.lw_about_manage).setOnClickListener(this);
        findViewById(R.id.lw_exit_apk).setOnClickListener(this);
    	// The switch starts in the state held in memory by MelridexContext.mSystemInfo, which
    	// onClick keeps in step with the database.
    	if(MelridexContext.mSystemInfo.hasNotify()){
            switchMessageTip.setChecked(true);
    	}
    	else{
            switchMessageTip.setChecked(false);
    	}
        // mHandler must already exist here, because the task gets it; case 0 in initMHandler puts
        // a Long from msg.obj into the cache-size label.
        new CacheTack(this, mHandler).execute();
    }

    /**
     * 事件触发
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.switchMessageTip) {
        	// The CheckBox has already toggled when onClick runs, so isChecked gives the new
        	// state; it is saved as 1 or 0 in ActionDB and copied to mSystemInfo so both agree.
        	if(switchMessageTip.isChecked()){
        		ActionDB.updateNotifyInfoConfigs(this, 1);
        		MelridexContext.mSystemInfo.setNotify(true);
        	}
        	else{
        		ActionDB.updateNotifyInfoConfigs(this, 0);
        		MelridexContext.mSystemInfo.setNotify(false);
        	}
        } else if (id == R.id.lw_setting_account) {
            startActivity(new Intent(this, CloudAccountDetailsActivity.class));
        } else if (id == R.id.lw_modify_password) {
            startActivity(new Intent(this, CloudModifyPasswordActivity.class));
        } else if (id == R.id.lw_clear_temp) {
            // Clearing the cache and checking for upgrades are left to operates bound to this
            // activity in onCreate.
            SettingOperateFactory.getInstance().getClearCacheOperate().clearCache();
        } else if (id == R.id.lw_update_version) {
            SettingOperateFactory.getInstance().getUpgradeOperate().checkUpgrade();
        } else if (id == R.id.lw_feedback_manage) {
            startActivity(new Intent(this, CloudFeedbackActivity.class));
        } else if (id == R.id.lw_about_manage) {
            startActivity(new Intent(this, CloudAboutActivity.class));
        } else if (id == R.id.lw_exit_apk) {
            new QuitOperate(this).quit();
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * 返回值的处理
     */
    @Override
    public void onResponse(int aActionId, Bundle aBundle, boolean aSuccess, String aCancelReason, Object aResultObj, MelridexServerException aException) {
        // The contacts operate sees each response first, then the base class; only after both does
        // id 21 go on to the upgrade operate.
        ContactsOperateFactory.getInstance().getContactsOperate().onResponse(aActionId, aBundle, aSuccess, aCancelReason, aResultObj, aException);
        super.onResponse(aActionId, aBundle, aSuccess, aCancelReason, aResultObj, aException);
        if (aActionId == 21) {
            SettingOperateFactory.getInstance().getUpgradeOperate().onResponse(aActionId, aBundle, aSuccess, aCancelReason, aResultObj, aException);
        }
    }

    @Override
    public void initMHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The cast expects a Long in msg.obj; Utils.getSize turns it into the text
                        // shown in lw_temp_tv.
                        Long cacheSize = (Long) msg.obj;
                        ((TextView) findViewById(R.id.lw_temp_tv)).setText(Utils.getSize(cacheSize));
                        break;
                }

            };
        };

    }

}
