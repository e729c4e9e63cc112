package com.galnovik.android.melridex.interf;

import android.support.v4.view.PagerAdapter;

/**
 * The app-data screen whose pages the listing fills.
 */
public interface EntryAppdataCallback {

    PagerAdapter getAdapter();

    void notifyView();
}
