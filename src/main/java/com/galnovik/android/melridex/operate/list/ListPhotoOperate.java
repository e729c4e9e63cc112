/*
 * Starts photo and video listing requests for the folder held as the current Details, and turns
 * successful replies into a background SetDataTask that fills the backup view's adapter. Each
 * start method packs the folder and paging options into a Bundle. It reuses one runnable per media
 * kind by swapping that runnable's data, and hands it to the application's request queue with this
 * object's operation listener. Every reply, photo or video, comes back through onResponse. A reply
 * is applied only while its folder still matches the current Details.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.BackupViewActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.PhotoRunnable;
import com.galnovik.android.melridex.runnables.VideoRunnable;
import com.galnovik.android.melridex.task.files.SetDataTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class ListPhotoOperate extends AbstractListOperate {

    /**
     * Starts false, so the first load skips the wait indicator. A load that skips it sets it to
     * true, so later loads show it until a caller clears it again.
     */
    private boolean canShowWait;

    private Details currentDetails;
    private PhotoRunnable pRunnable;
    private VideoRunnable vRunnable;

    private Handler handler;

    /**
     * Takes the handler, adapter, order and sort from the context when it is a BackupViewActivity;
     * for any other context the task gets nulls and zeros.
     */
    private SetDataTask getDatasetTask() {
        Handler _handler = null;
        CloudFileAdapter adapter = null;
        int order = 0;
        int sort = 0;
        if (cxt instanceof BackupViewActivity) {
            BackupViewActivity activity = (BackupViewActivity) cxt;
            _handler = activity.getmHandler();
            adapter = activity.getAdapter();
            order = activity.getOrder();
            sort = activity.getSort();
        }
        return new SetDataTask(_handler, adapter, order, sort);
    }

    /**
     * Gets the current details
     *
     * @return the current details
     */
    public Details getCurrentDetails() {
        return currentDetails;
    }

    /**
     * Sets the current details
     *
     * @param currentDetails the current details
     * @return the list operate
     */
    public ListPhotoOperate setCurrentDetails(Details currentDetails) {
        this.currentDetails = currentDetails;
        return this;
    }

    public ListPhotoOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    public boolean isCanShowWait() {
        return canShowWait;
    }

    public void setCanShowWait(boolean canShowWait) {
        this.canShowWait = canShowWait;
    }

    /**
     * Start loading the photo
     *
     * @param action        the action
     * @param order         the order
     * @param offset        the offset
     * @param mode          the mode
     * @param includeDelete whether deleted files are included in the result
     */
    public void startLoadPhoto(int action, int order, int offset, int mode,
                               boolean includeDelete) {
        // The cast assumes the context is a BackupViewActivity whenever the wait indicator is to
        // be shown.
        if (isCanShowWait()) {
            ((BackupViewActivity) cxt).showWait();
        } else {
            canShowWait = true;
        }

        Details detail = getCurrentDetails();
        Bundle data = new Bundle();
        data.putSerializable("detail", detail);
        // The limit is fixed at 10000 rows per request, while offset, order and mode come from the
        // caller.
        data.putInt("limit", 10000);
        data.putInt("offset", offset);
        data.putInt("order", order);
        data.putInt("mode", mode);
        data.putBoolean("includeDeleted", includeDelete);
        // One PhotoRunnable is kept per object: the first call creates it with the listener, and
        // later calls only replace its Bundle through setData.
        if (null == pRunnable) {
            pRunnable = new PhotoRunnable(data, getOperationListener());
        } else {
            pRunnable.setData(data);
        }
        getmApplication().request(pRunnable);
    }

    /**
     * Sets the folder first so onListPhotoCompleted compares replies against it. Unlike
     * startLoadPhoto, it sends only the folder, never touches the wait indicator and requests
     * through MelridexContext.application. It shares pRunnable with startLoadPhoto, so it swaps
     * that runnable's Bundle.
     */
    public void startListPhoto(Details d) {
        setCurrentDetails(d);
        Bundle data = new Bundle();
        data.putSerializable("detail", getCurrentDetails());
        if (null == pRunnable) {
            pRunnable = new PhotoRunnable(data, getOperationListener());
        } else {
            pRunnable.setData(data);
        }
        MelridexContext.application.request(pRunnable);
    }

    public void startLoadVideo(int action, int order, int offset, int mode,
                               boolean includeDelete) {
        if (isCanShowWait()) {
            ((BackupViewActivity) cxt).showWait();
        } else {
            canShowWait = true;
        }

        Details detail = getCurrentDetails();
        Bundle data = new Bundle();
        data.putSerializable("detail", detail);
        data.putInt("limit", 10000);
        data.putInt("offset", offset);
        data.putInt("order", order);
        data.putInt("mode", mode);
        data.putBoolean("includeDeleted", includeDelete);
        // Video keeps its own runnable, so the photo runnable's Bundle is left alone; both reply
        // through the same listener and onResponse.
        if (null == vRunnable) {
            vRunnable = new VideoRunnable(data, getOperationListener());
        } else {
            vRunnable.setData(data);
        }
        getmApplication().request(vRunnable);
    }

    @Override
    public void onResponse(int requestId, Bundle requestBundle, boolean isSucess, String responseMessage, Object obj, MelridexServerException e) {
        // Photo and video replies take the same path, and requestId is not consulted.
        onListPhotoCompleted(isSucess, requestBundle, obj, e);

    }

    private void onListPhotoCompleted(boolean result, Bundle bundle,
                                      Object obj, MelridexServerException e) {

        // On success with a null result the method returns without refreshing anything; on failure
        // only notifyView runs.
        if (result) {
            if (obj == null) {
                return;
            }

            // A result that is not a List is passed on to the task as null.
            List list = obj instanceof List ? (List) obj : null;

            Details detail = (Details) bundle.getSerializable("detail");
            int parentID = detail.getID();

            // Example: the request was sent for folder 12, but the current Details is now folder
            // 15. The IDs differ, so the pull-to-refresh list in R.id.lv is told the refresh ended
            // and the stale list is dropped.
            if (getCurrentDetails().getID() != parentID) {
                ((PullToRefreshSwipeListView) getActivity().findViewById(R.id.lv)).onRefreshComplete();
                return;
            }

            SetDataTask task = getDatasetTask();
            // From Honeycomb on, plain execute runs AsyncTasks one at a time on a single thread,
            // so the thread pool executor is used to let this task run alongside others.
            if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list,
                        parentID);
            } else {
                task.execute(list, parentID);
            }
        } else {
            notifyView();
        }
    }
}
