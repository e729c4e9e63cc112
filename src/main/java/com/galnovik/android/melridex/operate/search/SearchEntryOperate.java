/*
 * Checks a search request and hands it to either the file-name search operate or the full-content
 * search operate from SearchOperateFactory. executeSearch first checks that work may proceed and
 * that the network is up. It then trims the text, writes it into the shared Details and picks the
 * operate by searchMode, passing along its own canShowWait flag and the sort and order read from
 * the callback. onResponse is left empty here.
 */
package com.galnovik.android.melridex.operate.search;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.SearchOperateFactory;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

public class SearchEntryOperate extends AbstractListOperate {
    public boolean canShowWait = true;
    private Details currentDetails;
    ListParamsCallback listParamsCallback;

    /**
     * The context must implement both ListOperateCallback and ListParamsCallback, because it is
     * cast to each.
     */
    public SearchEntryOperate(Context cxt) {
        this.cxt = cxt;
        this.callback = (ListOperateCallback) cxt;
        this.listParamsCallback = (ListParamsCallback) cxt;
    }

    @Override
    public void onResponse(int flag, Bundle data, boolean isDone, String path, Object result, MelridexServerException exception) {
    }

    /**
     * Returns false, without showing any message, when hasWorking is false or when there is no
     * network.
     */
    public boolean check() {
        if (!this.hasWorking()) {
            return false;
        }

        if (Utils.hasNoNet(cxt)) {
            return false;
        }
        return true;
    }

    public void executeSearch(String msg, int searchMode) {
        if (!check()) {
            return;
        }
        // Text made only of whitespace trims to the empty string and is dropped.
        msg = StringUtils.trim(msg);
        if ("".equalsIgnoreCase(msg)) {
            return;
        }
        listParamsCallback.setAction(24);
        // setCurrentDetails must have been called first, because setMsg is called on that object
        // directly; the chosen operate then receives the message through the same reference.
        this.getCurrentDetails().setMsg(msg);
        // A searchMode that matches neither constant does nothing more, but by then the action and
        // the message have already been set.
        if (searchMode == MelridexConst.SEARCH_FILENAME) {
            SearchOperateFactory.getInstance().getLoadDataOperate().setCanShowWait(this.isCanShowWait());
            SearchOperateFactory.getInstance().getLoadDataOperate().setCurrentDetails(this.getCurrentDetails()).startSearch(listParamsCallback.getSort(), listParamsCallback.getOrder());
        } else if (searchMode == MelridexConst.SEARCH_FULL_CONTENT) {
            SearchOperateFactory.getInstance().getFullSearchOperate().setCanShowWait(this.isCanShowWait());
            SearchOperateFactory.getInstance().getFullSearchOperate().setCurrentDetails(this.getCurrentDetails()).startSearch(listParamsCallback.getSort(), listParamsCallback.getOrder());
        }
    }

    public boolean isCanShowWait() {
        return canShowWait;
    }

    public void setCanShowWait(boolean canShowWait) {
        this.canShowWait = canShowWait;
    }

    public Details getCurrentDetails() {
        return currentDetails;
    }

    public SearchEntryOperate setCurrentDetails(Details currentDetails) {
        this.currentDetails = currentDetails;
        return this;
    }
}
