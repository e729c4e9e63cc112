/*
 * Shows a share that another user owns, with its path and owner id, and lets the current user
 * leave it. The ShareOperateFactory singleton is reset and pointed at this activity on create, and
 * reset again on destroy, so its operations call back here. Tapping cancel_share sends a disband
 * request through the factory's disband operation with owner set to false, and the reply comes
 * back through onResponse. The ShareUserOperateCallback methods pass list changes on to the user
 * adapter.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudUserAdapter;
import com.galnovik.android.melridex.bean.Share;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.melridex.client.exception.MelridexServerException;

public class CloudBeShareUserActivity extends BaseHttpActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ShareUserOperateCallback {

    private CloudUserAdapter adapter;

    private Share share;

    protected ListView listView;



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mApplication = MelridexContext.application;

        setContentView(R.layout.ls_activity_be_share);
        // Destroying first drops operations left by an earlier screen before setParams binds the
        // factory to this one.
        ShareOperateFactory.getInstance().destory();
        ShareOperateFactory.getInstance().setParams(this);

        this.initView();
    }

    @Override
    public void onDestroy() {
        ShareOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
        findViewById(R.id.cancel_share).setOnClickListener(this);

        final Intent intent = getIntent();
        // The caller must put a Share under "share"; its path and uid fill the header texts, and
        // the path is used again when leaving.
        share = (Share) intent.getSerializableExtra("share");

        TextView textViewPath = (TextView) findViewById(R.id.sharePath);
        textViewPath.setText(share.getPath());
        TextView textViewOwner = (TextView) findViewById(R.id.lw_owner);
        textViewOwner.setText(share.getUid());

    }

    private void gotoShareList() {
        // Going back to the share list just closes this screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        int resourceId = v.getId();
        if (resourceId == R.id.lw_btn_head_left) {
            gotoShareList();
        } else if(resourceId == R.id.btCancel) {
            gotoShareList();
        } else if (resourceId == R.id.cancel_share) {
            Details details = new Details();
            // Only the share path is sent, and setOwner(false) is applied before diasband so the
            // request is made as a non-owner.
            details.setPath(share.path);
            ShareOperateFactory.getInstance().getShareDisbandOperate().setOwner(false);
            ShareOperateFactory.getInstance().getShareDisbandOperate().diasband(details);
        }

    }

    @Override
    public void onResponse(int responseId, Bundle responseBundle,
            boolean requestSuccess, String requestId, Object result,
            MelridexServerException exception) {

        // Only response 48 is handled, by forwarding it to the disband operation; other responses
        // are dropped and the base class is not called.
        if (48 == responseId) {
            ShareOperateFactory.getInstance().getShareDisbandOperate().onResponse(responseId, responseBundle,
                    requestSuccess, requestId, result,
                    exception);
        }
    }


    @Override
    public void initMHandler() {
    }

    @Override
    public void insert(Users value, Integer index) {
        // The index argument is not used; each inserted user goes to the top of the list.
        adapter.insert(value, 0);

        this.notifyView();
    }

    public CloudUserAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void add(Users value) {
        adapter.add(value);
        this.notifyView();
    }

    @Override
    public void notifyView() {
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public MyApplication getmApplication() {
        return super.getmApplication();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the header back button and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoShareList();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void clear() {
        adapter.clear();
    }

    @Override
    public void remove(Users user) {

    }

    @Override
    public void setNotifyOnChange(boolean value) {
        adapter.setNotifyOnChange(value);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public void hideProgress() {
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        findViewById(R.id.progressbar).setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {
        // Lets the share operations use this screen as their Activity.
        return this;
    }
}
