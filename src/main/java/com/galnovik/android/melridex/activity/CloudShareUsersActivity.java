/*
 * Manages the users a path is shared with. The "details" and "type" extras pick the path: "modify"
 * loads the current user list, while "create" only ends the progress state. Submitting a name
 * shares the path with that one user, a row's cancel control removes one user, and the disband
 * button dissolves the share unless the details' file type is 1, in which case the screen just
 * closes. Operates come from the ShareOperateFactory singleton, which is bound to this activity
 * again before each request. Results come back through onResponse and the ShareUserOperateCallback
 * methods, which edit the CloudUserAdapter.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudUserAdapter;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;

/**
 * 共享界面
 *
 *
 */
public class CloudShareUsersActivity extends BaseHttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShareUserOperateCallback {

    private CloudUserAdapter adapter;
    /**
     * The shared entry read from the "details" extra; initDatas and every share request read its
     * path or file type.
     */
    private Details shareDetails;// 当前路径名；
    /**
     * Read from the "type" extra; initDatas compares it, ignoring case, with "create" and
     * "modify".
     */
    private String type;
    /**
     * A single empty view is used as the list's empty view, and hideProgress and showProgress
     * switch its no_file child.
     */
    View emptyView;
    protected ListView listView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MelridexContext.application;
        setContentView(R.layout.ls_activity_share);
        ShareOperateFactory.getInstance().destory();
        ShareOperateFactory.getInstance().setParams(this);
        // initView must come first: it reads the extras that initDatas uses and sets listView and
        // emptyView, which initListView needs.
        initView();
        initListView();
        initDatas();

    }

    @Override
    public void onDestroy() {
        // The factory is reset before super.onDestroy so its operates drop their references to
        // this activity.
        ShareOperateFactory.getInstance().destory();
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.lw_btn_head_left).setOnClickListener(this);
        findViewById(R.id.shareSubmit).setOnClickListener(this);
        findViewById(R.id.disShare).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.userList);
        emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
        listView.setEmptyView(emptyView);
        ((TextView) emptyView.findViewById(R.id.nofile_tv)).setText("没有共享用户");
        // initDatas calls getPath on this value at once, so the caller must supply the "details"
        // extra.
        shareDetails = (Details) this.getIntent().getSerializableExtra("details");
        type = this.getIntent().getStringExtra("type");
    }

    private void gotoShareList() {
        finish();
    }

    /**
     * 返回相应请求
     */
    @Override
    public void onResponse(int aActionId, Bundle aRequestBundle, boolean aIsSuccess, String aResponsestr, Object aObjact, MelridexServerException aException) {

        // Id 49 goes to the user-list operate, 46 to create, 47 to cancel and 48 to disband; any
        // other id is dropped, and the base class is not called.
        switch (aActionId) {
            case 49:
                ShareOperateFactory.getInstance().getShareUserListOperate().onResponse(aActionId, aRequestBundle, aIsSuccess, aResponsestr, aObjact, aException);
                break;
            case 46:
                ShareOperateFactory.getInstance().getShareCreateOperate().onResponse(aActionId, aRequestBundle, aIsSuccess, aResponsestr, aObjact, aException);
                break;
            case 47:
                ShareOperateFactory.getInstance().getShareCancelOperate().onResponse(aActionId, aRequestBundle, aIsSuccess, aResponsestr, aObjact, aException);
                break;
            case 48:
                ShareOperateFactory.getInstance().getShareDisbandOperate().onResponse(aActionId, aRequestBundle, aIsSuccess, aResponsestr, aObjact, aException);
                break;
        }
    }

    private void initListView() {
        adapter = new CloudUserAdapter(this, new ArrayList<Users>());
        adapter.setHiddenBack(true);
        adapter.setItemClick(this);
        listView.setAdapter(adapter);
        View emptyView = getLayoutInflater().inflate(R.layout.ls_empty, null);
        // The field emptyView, with its "no shared users" text, becomes the list's empty view.
        listView.setEmptyView(this.emptyView);
    }

    private void initDatas() {
        ((TextView) findViewById(R.id.sharePath)).setText(shareDetails.getPath());
        // With "create" there is nothing to load, so only the progress bar is hidden; because the
        // adapter is still empty, the no_file note then shows. Any other type sends no request and
        // leaves the progress bar as it is.
        if ("create".equalsIgnoreCase(type)) {
            hideProgress();
        } else if ("modify".equalsIgnoreCase(type)) {
            ShareOperateFactory.getInstance().getShareUserListOperate().listUser(shareDetails);
        }

    }

    public boolean check() {
        // Returns false when Utils.hasNoNet reports no network, true otherwise.
        if (Utils.hasNoNet(this)) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.lw_btn_head_left) {
            gotoShareList();
        } else if (id == R.id.btCancel) {// 关闭;
            gotoShareList();
        } else if (id == R.id.shareSubmit) {// 共享提交;
            submitShare();
        } else if (id == R.id.cancelShare) {// 取消共享;
            // The row's tag must hold its adapter index as an Integer; it picks the user whose
            // share is cancelled.
            int index = (Integer) v.getTag();
            Users user = adapter.getItem(index);
            // The factory is bound to this activity again before each request, so responses reach
            // this screen.
            ShareOperateFactory.getInstance().setParams(this);
            ShareOperateFactory.getInstance().getShareCancelOperate().cancelShare(shareDetails, user);
        } else if (id == R.id.disShare) {// 解散共享;
            // A file type of 1 closes the screen without any request; otherwise the disband
            // operate is marked as owner before it runs.
            if (shareDetails.getFileType() == 1) {
                this.finish();
            } else {
                ShareOperateFactory.getInstance().setParams(this);
                ShareOperateFactory.getInstance().getShareDisbandOperate().setOwner(true);
                ShareOperateFactory.getInstance().getShareDisbandOperate().diasband(shareDetails);
            }
        }
    }

    // 提交共享用户;
    public void submitShare() {
        String user = ((EditText) findViewById(R.id.userInputText)).getText().toString();
        // Only an exactly empty name is rejected; a name made only of spaces is sent as it is.
        if ("".equalsIgnoreCase(user)) {
            Utils.MessageBox(this, "共享用户名不能为空");
            return;
        }
        hideKeyboard();
        // createShare takes an array, but each submit sends just the one name typed in.
        String[] userStrings = new String[1];
        userStrings[0] = user;
        ShareOperateFactory.getInstance().setParams(this);
        ShareOperateFactory.getInstance().getShareCreateOperate().createShare(shareDetails.getPath(), userStrings);
    }

    public void hideKeyboard() {
        // getActivity returns this activity; the keyboard is hidden using the window token of the
        // view that has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void initMHandler() {
    }

    @Override
    public void insert(Users user, Integer index) {
        // A user whose name exactly matches a listed name is dropped; otherwise the user goes to
        // the top and the index argument is ignored.
        for (Users temp : adapter.getShareList()) {
            if (temp.getUserName().equals(user.getUserName())) {
                return;
            }
        }
        adapter.insert(user, 0);
    }

    @Override
    public void remove(Users user) {
        adapter.remove(user);

    }

    public CloudUserAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void add(Users users) {
        // add refreshes the list at once through notifyView.
        adapter.add(users);
        notifyView();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoShareList();
            return true;
        }
        // Back closes the screen; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clear() {
        adapter.clear();

    }

    @Override
    public void setNotifyOnChange(boolean b) {
        adapter.setNotifyOnChange(b);

    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);

    }

    @Override
    public void refresh() {

    }

    @Override
    public void hideProgress() {
        // The progress bar is hidden, and the no_file note is shown only when the adapter has no
        // users.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            emptyView.findViewById(R.id.no_file).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgress() {
        // Showing progress also hides the no_file note, so the two never show together.
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.no_file).setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {

        return this;
    }

}
