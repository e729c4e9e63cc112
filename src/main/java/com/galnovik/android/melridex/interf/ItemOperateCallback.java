package com.galnovik.android.melridex.interf;

import com.melridex.client.model.LContactCount;

/**
 * The contacts screens: shows the sync state, progress and the cloud's count.
 */
public interface ItemOperateCallback extends BaseOperate {

    void changeSycnStatus(boolean isOperate);

    void loadDefaultTip(boolean refresh);

    void updateLocation(Integer[] progress);

    void updateRemote(LContactCount count);
}
