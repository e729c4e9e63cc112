/*
 * Implements ListOperateCallback on top of BaseHttpActivity with no behavior: each callback is
 * empty, getAdapter and getBottomTools return null, and activityType reports the cloud file detail
 * type. Subclasses can override the callbacks they need.
 */
package com.galnovik.android.melridex.activity;

import android.view.View;
import android.widget.Adapter;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;

public class OperateBaseActivity extends BaseHttpActivity implements ListOperateCallback {

    public MyApplication getmApplication() {
        return super.getmApplication();
    }

    @Override
    public void closeOpenedItems() {

    }

    @Override
    public void notifyView() {

    }

    @Override
    public void initMHandler() {

    }

    @Override
    public Adapter getAdapter() {
        return null;
    }

    @Override
    public void add(Details details) {

    }

    @Override
    public void insert(Details details, Integer pos) {

    }

    @Override
    public void remove(Details details) {

    }

    @Override
    public View getBottomTools() {
        return null;
    }

    @Override
    public int activityType() {
        return MelridexConst.ACTIVITY_CLOUD_FILE_DETAIL;
    }

    @Override
    public void refresh() {

    }
}
