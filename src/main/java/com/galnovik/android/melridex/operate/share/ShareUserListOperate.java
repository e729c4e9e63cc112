package com.galnovik.android.melridex.operate.share;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.share.ShareListUserRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

/**
 * Loads the users a folder is shared with (action 49) into the share users screen.
 */
public class ShareUserListOperate {

    private final Context cxt;
    private final ShareUserOperateCallback callback;
    private ShareListUserRunnable runnable;

    public ShareUserListOperate(Context context) {
        cxt = context;
        callback = (ShareUserOperateCallback) context;
    }

    public void listUser(Details details) {
        if (Utils.hasNoNet(cxt)) {
            callback.hideProgress();
            return;
        }
        callback.showProgress();
        Bundle data = new Bundle();
        data.putSerializable("path", details.getPath());
        if (runnable == null) {
            runnable = new ShareListUserRunnable(data, (OperationListener) cxt);
        } else {
            runnable.setData(data);
        }
        callback.getmApplication().request(runnable);
    }

    /** The users are the uids of the share's members. */
    public void onResponse(int statusCode, Bundle data, boolean success, String message, Object response,
            MelridexServerException e) {
        if (success && response instanceof MelridexAPI.Shares) {
            MelridexAPI.Shares shares = (MelridexAPI.Shares) response;
            callback.setNotifyOnChange(false);
            callback.clear();
            if (shares.contents != null) {
                for (MelridexAPI.Shares member : shares.contents) {
                    Users user = new Users();
                    user.setUserName(member.uid);
                    callback.add(user);
                }
            }
            callback.notifyView();
        } else {
            Utils.MessageBox(cxt, message != null ? message : cxt.getString(R.string.ls_sharelistuser_false));
        }
        callback.hideProgress();
    }
}
