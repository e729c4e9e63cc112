package com.galnovik.android.melridex.operate.share;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.runnables.share.CreateShareRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

/**
 * Shares a folder with users (action 46) and reports the outcome on the share users screen,
 * which must be a ShareUserOperateCallback and the request listener.
 */
public class ShareCreateOperate {

    private final Context cxt;
    private final ShareUserOperateCallback callback;
    private CreateShareRunnable runnable;

    public ShareCreateOperate(Context context) {
        cxt = context;
        callback = (ShareUserOperateCallback) context;
    }

    public void createShare(String path, String[] usernames) {
        if (Utils.hasNoNet(cxt)) {
            return;
        }
        Bundle data = new Bundle();
        data.putSerializable("path", path);
        data.putStringArray("usernames", usernames);
        callback.showProgress();
        if (runnable == null) {
            runnable = new CreateShareRunnable(data, (OperationListener) cxt);
        } else {
            runnable.setData(data);
        }
        callback.getmApplication().request(runnable);
    }

    public void onResponse(int statusCode, Bundle data, boolean success, String message, Object response,
            MelridexServerException e) {
        callback.hideProgress();
        if (success && response instanceof MelridexAPI.Result && ((MelridexAPI.Result) response).success) {
            Utils.MessageBox(cxt, "\u5171\u4eab\u6210\u529f");
            callback.getActivity().finish();
        } else if (response instanceof MelridexAPI.Result) {
            // The server's refusal: 1 the user's own name, 2 no such user.
            long code = ((MelridexAPI.Result) response).code;
            Utils.MessageBox(cxt, cxt.getString(code == 1 ? R.string.ls_share_error_1
                    : code == 2 ? R.string.ls_share_error_2 : R.string.ls_sharecreate_false));
        } else {
            Utils.MessageBox(cxt, message != null ? message : cxt.getString(R.string.ls_sharecreate_false));
        }
    }
}
