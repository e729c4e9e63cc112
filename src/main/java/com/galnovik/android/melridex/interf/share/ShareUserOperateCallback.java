package com.galnovik.android.melridex.interf.share;

import android.app.Activity;

import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.interf.BaseOperate;

/**
 * A screen listing the users a folder is shared with.
 */
public interface ShareUserOperateCallback extends BaseOperate {

    Activity getActivity();

    int getCount();

    void add(Users user);

    void insert(Users user, Integer index);

    void remove(Users user);

    void clear();

    void setNotifyOnChange(boolean notifyOnChange);

    void notifyView();

    void showProgress();

    void hideProgress();
}
