package com.galnovik.android.melridex.operate;

import com.galnovik.android.melridex.operate.parent.OperateBase;

/**
 * A list operation that also answers the list's own requests (listing, search, filter, share,
 * open): the screen hands their answers to it.
 */
public abstract class AbstractListOperate extends OperateBase {
}
