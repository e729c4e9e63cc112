package com.galnovik.android.melridex.interf.list;

import com.galnovik.android.melridex.model.Details;

/**
 * Tells whether an entry is already in the shown list.
 */
public interface ListAdapterCallback {

    boolean isExist(Details details);
}
