/*
 * Loads a folder's file list for a CloudFileActivity either from the server or from the local
 * database, and merges server replies into the activity's CloudFileAdapter. startSearch,
 * startListFile and startLoadData each show the wait indicator and fall back or stop when there is
 * no network. Otherwise they send a Bundle through one reused runnable per request kind, and every
 * reply returns through onResponse to onFilterFileCompleted. The context passed in supplies both
 * callbacks, and the current Details is the folder every request reads. The offset, limit and
 * action fields drive the local database queries.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.runnables.SearchRunnable;
import com.galnovik.android.melridex.task.files.GetDataTask;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoadDataOperate extends AbstractListOperate {

    /**
     * Only the most recent local-load task is held, so cancel stops that one alone.
     */
    GetDataTask task;

    FilterRunnable fRunnable;
    ListFileRunnable lRunnable;
    SearchRunnable sRunnable;
    Handler handler;
    Details currentDetails;

    private int offset = 0;
    /**
     * Paging for startLoadData and loadFromLocalDb; startSearch and startListFile send a literal
     * 10000 instead of reading this field.
     */
    private int limit = 10000;

    ListParamsCallback listParamsCallback;

    /**
     * Compared with 24 in loadFromLocalDb to choose a name search over a folder listing; this
     * class never assigns it.
     */
    int action;

    /**
     * Starts true, unlike in ListPhotoOperate. A caller can set it false to skip the indicator for
     * one call, after which that call sets it back to true.
     */
    public boolean canShowWait = true;


    /**
     * The context must implement both ListOperateCallback and ListParamsCallback, or these casts
     * throw ClassCastException.
     */
    public LoadDataOperate(Context cxt) {
        this.cxt = cxt;
        this.callback = (ListOperateCallback) cxt;
        this.listParamsCallback = (ListParamsCallback) cxt;
    }

    public void startSearch(int order, int mode) {
        if (isCanShowWait()) {
            listParamsCallback.showWait();
        } else {
            canShowWait = true;
        }

        // Offline, the search falls back to the local database listing with filter index 0, hides
        // the indicator shown above and tells the user they are offline.
        if (Utils.hasNoNet(cxt)) {
            loadFromLocalDb(false, 0, order, mode);
            listParamsCallback.hideWait();
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_error_off_line));
            return;
        }

        // Unlike startLoadData, no offset or type is sent; the search runnable gets only folder,
        // limit, order and mode.
        Details detail = getCurrentDetails();
        Bundle data = new Bundle();
        data.putSerializable("detail", detail);
        data.putInt("limit", 10000);
        data.putInt("order", order);
        data.putInt("mode", mode);

        if (null == sRunnable) {
            sRunnable = new SearchRunnable(data, getOperationListener());
        } else {
            sRunnable.setData(data);
        }
        getmApplication().request(sRunnable);

    }

    public void startListFile(int order, int mode) {
        if (isCanShowWait()) {
            listParamsCallback.showWait();
        } else {
            canShowWait = true;
        }

        // Offline listing has no local fallback: the indicator is hidden, a message is shown and
        // nothing is requested.
        if (Utils.hasNoNet(cxt)) {
            listParamsCallback.hideWait();
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_error_off_line));
            return;
        }

        Details detail = getCurrentDetails();
        Bundle data = new Bundle();
        data.putSerializable("detail", detail);
        data.putInt("limit", 10000);
        data.putInt("order", order);
        data.putInt("mode", mode);

        if (null == lRunnable) {
            lRunnable = new ListFileRunnable(data, getOperationListener());
        } else {
            lRunnable.setData(data);
        }
        getmApplication().request(lRunnable);
    }

    /**
     * Start loading the data
     *
     * @param type  the type
     * @param order the order
     * @param mode  the mode
     */
    public void startLoadData(int type, int order, int mode) {
        if (isCanShowWait()) {
            listParamsCallback.showWait();
        } else {
            canShowWait = true;
        }

        Bundle data = new Bundle();
        data.putSerializable("detail", getCurrentDetails());

        // Type 0 is served by a GetDataTask before any network check, so it runs offline too; the
        // wait indicator shown above is not hidden here.
        if (type == 0) {
            loadFromLocal(data);
            return;
        }

        // For any other type, the offline path reads the database with that type as the FILTERS
        // index, then hides the indicator and warns the user.
        if (Utils.hasNoNet(cxt)) {
            loadFromLocalDb(false, type, order, mode);
            listParamsCallback.hideWait();
            Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_error_off_line));

            return;
        }
        // Only this request carries offset and type, taken from the field and from the caller.
        data.putInt("limit", limit);
        data.putInt("offset", offset);
        data.putInt("type", type);
        data.putInt("order", order);
        data.putInt("mode", mode);

        if (null == fRunnable) {
            fRunnable = new FilterRunnable(data, getOperationListener());
        } else {
            fRunnable.setData(data);
        }
        getmApplication().request(fRunnable);
    }


    /**
     * Load the data from the local database
     *
     * @param data the data
     */
    public void loadFromLocal(Bundle data) {
        // Each call makes a new task and overwrites the field, so an earlier task keeps running
        // unless it was cancelled first.
        task = new GetDataTask(
                cxt, data);
        // From Honeycomb on, execute would queue the task on AsyncTask's single serial thread, so
        // the thread pool is chosen to run it in parallel.
        if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    false);
        } else {
            task.execute(false);
        }
    }

    /**
     * Stop to load data
     */
    public void cancel() {
        if (task != null) {
            // Passing true lets the running task's thread be interrupted; whether the work stops
            // depends on the task checking for cancellation.
            task.cancel(true);
        }
    }

    /**
     * Load the file from the local database
     *
     * @param forceRefresh passed on to the activity's notifyView
     * @param type         the type
     * @param order        the order
     * @param mode         the mode
     */
    public void loadFromLocalDb(boolean forceRefresh, int type, int order,
                                int mode) {
        // Needs a non-null current folder. type must index MelridexConst.FILTERS and order and mode
        // must index MelridexConst.SORTS, or an ArrayIndexOutOfBoundsException follows.
        Details detail = getCurrentDetails();
        // The folder ID is used only when listing by parent; the name search uses the folder's msg
        // text instead.
        int parentID = detail.getID();

        String filter = MelridexConst.FILTERS[type];
        String sorts = MelridexConst.SORTS[order][mode];

        // action 24 searches by name, otherwise list by parent folder
        ArrayList<Details> details = action == 24 ? ActionDB
                .queryFileListByByName(cxt, detail.getMsg(),
                        detail.isSpecial(), offset, limit, false, sorts) : ActionDB
                .getFileListByParentID(cxt, parentID, detail.isSpecial(),
                        offset, limit, false, sorts, filter);
        ((CloudFileAdapter) getAdapter()).clear();
        // After the adapter is emptied above, it is refilled in query order, and the activity then
        // redraws with the forceRefresh flag it was given.
        for (Details dl : details) {
            ((CloudFileAdapter) getAdapter()).add(dl);
        }
        ((CloudFileActivity) getActivity()).notifyView(forceRefresh);
    }

    @Override
    public void onResponse(int requestId, Bundle requestBundle, boolean isSucess, String responseMessage, Object obj, MelridexServerException e) {
        // Search, listing and filter replies all go to one handler, and requestId is ignored.
        onFilterFileCompleted(isSucess, requestBundle, obj, e);

    }

    /**
     * On filter file completed
     *
     * @param result the result
     * @param bundle the bundle
     * @param obj    the obj
     * @param e      the e
     */
    public void onFilterFileCompleted(boolean result, Bundle bundle,
                                      Object obj, MelridexServerException e) {
        // The indicator is hidden before the result is looked at, so it also goes away on failure
        // and on a null success.
        listParamsCallback.hideWait();
        if (result) {
            // A success with a null body returns without notifyView; failures fall through to
            // notifyView.
            if (obj == null) {
                return;
            }

            // The cast is unchecked, so a list holding other types fails only when an element is
            // read as an entry.
            @SuppressWarnings("unchecked")
            List<MelridexAPI.Entry> list = (List<MelridexAPI.Entry>) obj;
            HashMap<String, Integer> existedFiles = new HashMap<String, Integer>();
            CloudFileAdapter madapter = (CloudFileAdapter) getAdapter();

            // compare the received files with the files in the adapter,
            // then add the new ones
            madapter.clear();
            int count = madapter.getCount();
            for (int i = 0; i < count; i++) {
                existedFiles.put(madapter.getItem(i).getPath().toLowerCase(), i);
            }
            for (MelridexAPI.Entry entry : list) {
                Details detail = new Details(entry);

                // Paths are matched in lower case, so "A.jpg" and "a.jpg" count as the same file.
                if (existedFiles.containsKey(detail.getPath().toLowerCase())) {
                    continue;
                }
                // Each entry taken from the reply gets status 1 and parent ID -1, and ActionDB
                // looks up its thumbnail before it is added.
                detail.setStatus(1);
                detail.setParentID(-1);
                ActionDB.getThumbnail(cxt, detail);
                madapter.add(detail);
                // sort
                DetailsComparator comparator = new DetailsComparator();
                // The comparator's mode comes from the callback's getOrder and its sort from
                // getSort, so the adapter follows the screen's current sort settings. Sorting
                // after each add keeps the list ordered after every insertion.
                comparator.setMode(listParamsCallback.getOrder());
                comparator.setSort(listParamsCallback.getSort());
                madapter.sort(comparator);

            }
            existedFiles.clear();
        }
        // Redraws after a failure and after a non-null success.
        notifyView();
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

    public LoadDataOperate setCurrentDetails(Details currentDetails) {
        this.currentDetails = currentDetails;
        return this;
    }
}
