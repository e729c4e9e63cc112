package com.galnovik.android.melridex.interf;

import android.view.View;
import android.widget.Adapter;

import com.galnovik.android.melridex.model.Details;

/**
 * A screen that shows a list of cloud entries and lets the list operations change it.
 */
public interface ListOperateCallback extends BaseOperate {

    Adapter getAdapter();

    View getBottomTools();

    /** Which screen this is (a MelridexConst.ACTIVITY_* value). */
    int activityType();

    void add(Details details);

    void insert(Details details, Integer position);

    void remove(Details details);

    void notifyView();

    void closeOpenedItems();
}
