/*
 * Lists cloud file and folder entries (Details) with a swipeable front and back per row. The
 * adapter has two modes: in single mode one row can be expanded, tracked by currentExpandIndex; in
 * multi mode rows are selected in a SparseBooleanArray keyed by position, with running file and
 * folder counters. Every add, remove, insert and clear override rebuilds the selection, because
 * positions shift, and keeps folderCount in step for entries whose type is above 0. getView binds
 * name, size, time, icon, a thumbnail loaded through ImageLoader from the API's thumb link, and
 * downloaded or downloading markers. Helper methods collect the image entries (type 0 with a
 * thumbnail) and map list positions to indexes in that image list.
 */
package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.LoadImageCallback;
import com.galnovik.android.melridex.interf.SetDataTaskAdapter;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.LoadImageThread;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CloudFileAdapter extends ArrayAdapter<Details> implements SetDataTaskAdapter<Details> {

    /**
     * Guards the increments and decrements of folderCount made in the add, remove and insert
     * overrides.
     */
    private final Object mLock = new Object();

    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener onClickListener;
    private Boolean isMutilMode = false;
    private SparseBooleanArray selectedArray;
    private DisplayImageOptions options;
    private boolean hiddenBack = false;
    /**
     * -1 means no row is expanded; otherwise it is the position last opened by toggleArrawClicked.
     */
    private int currentExpandIndex = -1;
    /**
     * Counts entries whose file type is above 0. It is adjusted on each add, insert and remove,
     * and set to 0 by clear.
     */
    private int folderCount = 0;

    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * These counters treat type 0 as a file and any other type as a folder. Only toggleSelected,
     * toggleSelectedAll and getSelectedItems update them; the other mutators reset them to 0.
     */
    private Integer selectFolderCountInteger = 0;
    private Integer selectFileCountInteger = 0;

    public CloudFileAdapter(Context context, List<Details> list){
        super(context, R.layout.ls_cloud_file_list_item, list);
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedArray = new SparseBooleanArray(this.getCount());
        // Thumbnails requested with these options are cached both in memory and on disk by
        // ImageLoader.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    public void setItemClick(View.OnClickListener l) {
        onClickListener = l;
    }

    public void setMuliMode(boolean b) {
        isMutilMode = b;
    }

    public boolean getIsMuliMode() {
        return isMutilMode;
    }

    public void toggleMutliMode() {
        isMutilMode = !isMutilMode;
        // Entering multi mode drops any expanded row and starts with nothing selected. Leaving it
        // keeps the old selection, which is hidden because getView shows checkboxes only in multi
        // mode.
        if (isMutilMode) {
            currentExpandIndex = -1;
            selectedArray = new SparseBooleanArray(this.getCount());
            selectFileCountInteger = 0;
            selectFolderCountInteger = 0;
        }
        notifyDataSetChanged();
    }

    public  void toggleArrawClicked(int position) {
        // In multi mode this flips the selection but leaves the counters as they are. In single
        // mode, tapping the expanded row again collapses it, and tapping another row moves the
        // expansion there.
        if (isMutilMode) {
            Boolean isSelected = selectedArray.get(position, false);
            selectedArray.put(position, !isSelected);
        } else {
            if (currentExpandIndex == position) {
                currentExpandIndex = -1;
            } else {
                currentExpandIndex = position;
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelected(int position) {
        if (isMutilMode) {
            Boolean isSelected = selectedArray.get(position, false);
            selectedArray.put(position, !isSelected);

            long type = getItem(position).getFileType();
            // The counter is adjusted from the state before the flip: an unselected file adds 1 to
            // the file count, and a selected folder takes 1 from the folder count.
            if (isSelected == false) {
                if (type == 0) {
                    selectFileCountInteger++;
                } else {
                    selectFolderCountInteger++;
                }
            } else {
                if (type == 0) {
                    selectFileCountInteger--;
                } else {
                    selectFolderCountInteger--;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void toggleSelectedAll(boolean isSelect) {
        // The counters are rebuilt from scratch, so after a call with false both are 0 and every
        // position is stored as false.
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
        for (int i = 0; i < this.getCount(); i++) {
            selectedArray.put(i, isSelect);
            Details details = this.getItem(i);
            if (isSelect) {
                if (details.getFileType() == 0) {
                    selectFileCountInteger++;
                } else {
                    selectFolderCountInteger++;
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIndexs() {
        List<Integer> indexs = new ArrayList<Integer>();
        for (int i = 0; i < selectedArray.size(); i++) {
            int position = selectedArray.keyAt(i);
            // Deselected positions remain as false entries, so they are filtered out. The result
            // is in ascending position order.
            if (selectedArray.get(position, false)) {
                indexs.add(position);
            }
        }
        return indexs;
    }

    public List<Details> getSelectedItems() {
        // As a side effect this recounts files and folders from the selection, which brings
        // getSelectedCount back in line with what is actually selected.
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
        List<Details> ds = new ArrayList<Details>();
        for (int i = 0; i < getCount(); i++) {
            if (selectedArray.get(i, false)) {
                Details d = getItem(i);
                if (d.getFileType() == 0) {
                    selectFileCountInteger++;
                } else {
                    selectFolderCountInteger++;
                }
                ds.add(d);
            }
        }
        return ds;
    }

    static class ViewHolder {
        ImageView cb;
        ImageView pic;
        TextView name;
        TextView fileSize;
        TextView time;
        ViewGroup moreContainerInner;
        ImageView imgStatesShow;
    }

    @Override
    public void add(Details dt) {
        super.add(dt);
        
        if (dt.getFileType() > 0) {
            synchronized (mLock) {
                folderCount++;
            }
        }
        // Any new item resets the whole selection and its counters, even though an append shifts
        // no positions.
        selectedArray = new SparseBooleanArray(this.getCount());
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
    }

    @Override
    public void clear() {
        // The new array is sized from the count before super.clear empties the list.
        folderCount = 0;
        selectedArray = new SparseBooleanArray(this.getCount());
        currentExpandIndex = -1;
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
        super.clear();
    }

    @Override
    public void remove(Details object) {
        super.remove(object);
        if (object.getFileType() > 0) {
            synchronized (mLock) {
                folderCount--;
            }
        }
        // Removing an item shifts later positions, so the expanded row and the selection are both
        // dropped.
        currentExpandIndex = -1;
        selectedArray = new SparseBooleanArray(this.getCount());
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
    }

    public void removeObject(Details object) {
        for (int i = 0; i < this.getCount(); i++) {
        }
    }

    @Override
    public void add(List<Details> dts) {
        for (Details dt : dts) {
            // Each entry must belong to the folder currently shown by LocalNavigation. The first
            // entry whose parent id differs ends the method at once, so the entries after it are
            // not added and the reset below does not run.
            Details detail = LocalNavigation.getInstance().getCurrentDetails();
            if (dt.getParentID() != detail.getID()) {
                return;
            }
            
            super.add(dt);
            if (dt.getFileType() > 0) {
                synchronized (mLock) {
                    folderCount++;
                }
            }
        }
        selectedArray = new SparseBooleanArray(this.getCount());
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
    }

    @Override
    public void remove(List<Details> dts) {
        for (Details dt : dts) {
            Details detail = LocalNavigation.getInstance().getCurrentDetails();
            // Unlike the list add, a mismatch here only leaves the loop, so the expansion and
            // selection resets below still run.
            if (dt.getParentID() != detail.getID()) {

                break;
            }
            super.remove(dt);
            if (dt.getFileType() > 0) {
                synchronized (mLock) {
                    folderCount--;
                }
            }
        }
        currentExpandIndex = -1;
        selectedArray = new SparseBooleanArray(this.getCount());
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
    }

    @Override
    public void insert(Details object, int index) {
        // The expansion is cleared only when it sits exactly at the insertion index. The selection
        // is rebuilt because positions at and after index shift by one.
        if (currentExpandIndex == index) {
            currentExpandIndex = -1;
        }
        super.insert(object, index);
        if (object.getFileType() > 0) {
            synchronized (mLock) {
                folderCount++;
            }
        }
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    /**
     * The chosen item always comes first, whatever its type, followed by every other image in list
     * order. For example, with [folder, imgA, imgB] and index 2 the result is [imgB, imgA].
     */
    public List<Details> getImagesList(int index) {
        List<Details> imgList = new ArrayList<Details>();
        imgList.add(getItem(index));
        for (int i = 0; i < getCount(); i++) {
            if (i == index) {
                continue;
            }
            Details item = getItem(i);
            if (item.getFileType() == 0 && item.isThumbExists()) {
                imgList.add(item);
            }
        }
        return imgList;

    }

    public List<Details> getImagesList(Details detail) {
        List<Details> imgList = new ArrayList<Details>();
        imgList.add(detail);

        // getPosition returns -1 for an item not in the list. In that case no index is skipped and
        // every image is appended after the given detail.
        int bigIndex = getPosition(detail);
        for (int i = 0; i < getCount(); i++) {
            if (i == bigIndex) {
                continue;
            }
            Details item = getItem(i);
            if (item.getFileType() == 0 && item.isThumbExists()) {
                imgList.add(item);
            }
        }
        return imgList;
    }

    public List<Details> getAllDetail() {
        List<Details> imgList = new ArrayList<Details>();
        for (int i = 0; i < getCount(); i++) {
            imgList.add(getItem(i));
        }
        return imgList;
    }

    public List<Details> getAllImages() {
        List<Details> imgList = new ArrayList<Details>();
        for (int i = 0; i < getCount(); i++) {
            Details item = getItem(i);
            if (item.getFileType() == 0 && item.isThumbExists()) {
                imgList.add(item);
            }
        }
        return imgList;
    }

    /**
     * Converts a list position into that item's index in getAllImages by subtracting each
     * non-image entry at or before it. For example, with [folder, img, folder, img], position 3
     * gives 3 - 2 = 1.
     */
    public int getImagesPostion(int position) {
        Details item;
        int i = position;
        for (int index = 0; index < getCount(); index++) {
            item = getItem(index);
            if (index > position)
                break;
            if (item.getFileType() != 0 || !item.isThumbExists()) {
                i--;
            }
        }
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Details mDetail = getItem(position);
        Boolean isSelected = selectedArray.get(position, false);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ls_cloud_file_list_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cb = (ImageView) convertView.findViewById(R.id.imgListPhoto);
            holder.fileSize = (TextView) convertView.findViewById(R.id.tvListFileSize);
            holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
            holder.pic = (ImageView) convertView.findViewById(R.id.imgListPic);
            holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
            holder.moreContainerInner = (ViewGroup) convertView
                    .findViewById(R.id.llListMoreInner);
            holder.imgStatesShow = (ImageView) convertView.findViewById(R.id.imgStatesShow);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the status icon is reset to hidden before this item's state may
        // show it again.
        holder.imgStatesShow.setImageResource(R.drawable.ls_icon_downloaded);
        holder.imgStatesShow.setVisibility(View.GONE);

        final View front = convertView.findViewById(R.id.lw_list_item_cloud_front);
        final View back = convertView.findViewById(R.id.lw_list_item_cloud_back);

        back.setVisibility(View.GONE);
        front.setVisibility(View.VISIBLE);

        // The row position is stored on both faces so that swipe and click code can tell which
        // item was touched.
        front.setTag(Integer.valueOf(position));
        back.setTag(Integer.valueOf(position));

        // The back face was hidden just above. It is shown again only when the back is not
        // disabled and the list is not in multi mode.
        if (hiddenBack || isMutilMode) {
            convertView.findViewById(R.id.lw_list_item_cloud_back).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.lw_list_item_cloud_back).setVisibility(View.VISIBLE);
        }

        if (parent instanceof PullToRefreshSwipeListView.InternalListView) {
            ((PullToRefreshSwipeListView.InternalListView) parent).recycle(convertView, position);
        }

        // Clears pressed and selected state on every visible child of the list, not just this row.
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setPressed(false);
            parent.getChildAt(i).setSelected(false);
        }

        if (mDetail.getFileType() == 0) {
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.fileSize.setText(Utils.getSize(mDetail.getSize()));
        } else {
            holder.time.setVisibility(View.GONE);
            holder.fileSize.setVisibility(View.GONE);
        }

        // The type-based icon is shown first and tagged with a drawable marker. For files with a
        // thumbnail, loadImageBackground then replaces the tag with the thumbnail URI and loads
        // the image over the icon.
        int fileIcon = Utils.getResItByFileName(context, mDetail.getFileType(), mDetail.getName());
        holder.pic.setImageResource(fileIcon);
        holder.pic.setTag("drawable://resourceId/" + fileIcon);

        if (mDetail.getFileType() == 0) {
            loadImageBackground(mDetail, holder.pic);
        }

        holder.name.setText(mDetail.getName());
        holder.time.setText(Utils.toDate(mDetail.getModifyTime()));
        // A success flag is confirmed only when the local copy exists inside the application
        // folder; the downloaded marker is then shown. Otherwise the flag is cleared. An empty or
        // null path leaves the flag as it is.
        if (mDetail.hasSuccess()) {
            if (mDetail.getObjectPath() == null || "".equalsIgnoreCase(mDetail.getObjectPath())) {

            }
            else if (new File(mDetail.getObjectPath()).exists() && PathUtils.isInApplicationFolder(mDetail.getObjectPath())) {
                mDetail.setSuccess(true);
                convertView.findViewById(R.id.imgStatesShow).setVisibility(View.VISIBLE);
            } else {
                mDetail.setSuccess(false);
            }
        }
        setCurrentStatus(mDetail, holder);

        // Each action button receives the row position as its tag and the shared click listener.
        // The download button is hidden for folders (type above 0).
        for (int i = 0; i < holder.moreContainerInner.getChildCount(); i++) {
            View v = holder.moreContainerInner.getChildAt(i);
            v.setTag(Integer.valueOf(position));
            v.setOnClickListener(onClickListener);
            if (mDetail.getFileType() > 0 && v.getId() == R.id.btnListDownload) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        }

        if (isMutilMode) {
            holder.cb.setSelected(isSelected);
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void loadImageBackground(Details mDetail, ImageView imgView) {
        // Entries without a thumbnail keep the type icon set in getView.
        if (!mDetail.isThumbExists()) {
            return;
        }
        
        try {
            if (MelridexContext.mApi == null) {
                MLog.i("impossible is nothing!!!!!");
                return;
            }
            // Requests a 128x128 JPEG thumbnail. The URI is set as the view's tag before loading,
            // and any failure only prints the stack trace, leaving the icon in place.
            String uri = MelridexContext.mApi.thumbLink(mDetail.getPath(), mDetail.getVersion(),
                    MelridexAPI.ThumbSize.ICON_128x128, MelridexAPI.ThumbFormat.JPEG);
            imgView.setTag(uri);
            ImageLoader.getInstance().displayImage(uri, imgView, options);
        } catch (MelridexException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays null until loadDrawable first runs, then holds the shared thumbnail pool.
     */
    private ExecutorService executorService = null;

    private void setValue(View myview, final ViewHolder holder, final Details detail,
            final int position) {
        // A thumbnail already stored for the entry is used first. A download starts only with an
        // SD card and network present, the path (lowercased) absent from the image cache, and a
        // file entry that has a thumbnail.
        Bitmap bm = Utils.getThumbnail(context, detail.getThumbnail(), detail.getIcon());
        if (bm != null) {
            holder.pic.setImageBitmap(bm);
        } else if (MelridexContext.mSystemInfo.hasSdcard()
                && MelridexContext.mSystemInfo.hasNet()
                && !MelridexContext.imageCache.containsKey(detail.getPath().toLowerCase())
                && 0 == detail.getFileType() && bm == null && detail.isThumbExists()) {
            // The local copy goes under the user's SD path in .ebox/thumbnail, followed by the
            // entry's cloud path.
            String imgPath = MelridexContext.mSystemInfo.getUserSdPath() + File.separator + ".ebox"
                    + File.separator + "thumbnail" + detail.getPath();
            MLog.d(getClass().getSimpleName(), " get thumbnail path: " + imgPath);
            Utils.isExitParent(imgPath);
            loadDrawable(position, detail.getPath(), imgPath, detail.getIcon(), new LoadImageCallback() {

                @Override
                public void imageLoaded(Bitmap drawable, int postion) {
                    // The bitmap is applied only if the image view's tag, read as a number, still
                    // equals this row's position. This keeps a recycled view from showing another
                    // row's image. On the first success the thumbnail path is saved to the
                    // database and to the entry.
                    if (drawable != null
                            && position == Integer.valueOf(holder.pic.getTag().toString())) {
                        holder.pic.setImageBitmap(drawable);
                        if (detail.getThumbnail() == null) {
                            ActionDB.updateDetailThumbnail(context, detail.getPath());
                            detail.setThumbnail(detail.getPath());
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private void loadDrawable(final int position, String url, String localPath, String icon,
            final LoadImageCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one. The callback then runs on that thread.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                callback.imageLoaded((Bitmap) msg.obj, position);
            }
        };

        try {
            if (executorService == null) {
                // One pool of 5 threads is created lazily and shared by all later loads; idle
                // threads end after a minute.
                ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                pool.allowCoreThreadTimeOut(true);
                executorService = pool;
            }
            executorService.submit(new LoadImageThread(context, url, localPath, false, position) {

                @Override
                public void imageLoaded(Bitmap result, int pos) {
                    // The worker sends the bitmap with the position as the message's what value.
                    // handleMessage, however, reports the position captured when loadDrawable was
                    // called.
                    handler.sendMessage(handler.obtainMessage(pos, result));
                }
            });
        }
        catch (RejectedExecutionException e) {
        }
        catch (Exception e) {
        }
    }

    private void setCurrentStatus(Details detail, ViewHolder holder) {
        if (detail.getStatus() == -1) {
            if (detail.isRunning()) {
            }
        } else if (detail.getStatus() == -2) {
            if (detail.isRunning()) {
                holder.imgStatesShow.setImageResource(R.drawable.ls_icon_downloading);
            } else {
                holder.imgStatesShow.setImageResource(R.drawable.ls_icon_downloading);
            }
            holder.imgStatesShow.setVisibility(View.VISIBLE);
        }
    }

    public int getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(int folderCount) {
        // This replaces the count that the add, insert and remove overrides maintain.
        this.folderCount = folderCount;
    }

    public void clearSelected() {
        // No notifyDataSetChanged is made here, so visible checkboxes update only on the next
        // refresh.
        selectedArray = new SparseBooleanArray(this.getCount());
        selectFileCountInteger = 0;
        selectFolderCountInteger = 0;
    }

    public boolean isHiddenBack() {
        return hiddenBack;
    }

    public void setHiddenBack(boolean hiddenBack) {
        this.hiddenBack = hiddenBack;
    }

    /**
     * Whether an item with the same path (ignoring case) is already in the list.
     */
    public boolean isExist(Details d){
        boolean flag = false;
        String path = d.getPath();
        int size = getCount();
        // The scan stops at the first match. Every scanned item must have a non-null path.
        for(int i=0; i<size; i++){
            if(getItem(i).getPath().equalsIgnoreCase(path))
            {
                flag = true;
                break;
            }
        }
        return flag;
        
    }

    public Integer getSelectFolderCountInteger() {
        return selectFolderCountInteger;
    }

    public Integer getSelectFileCountInteger() {
        return selectFileCountInteger;
    }

    public int getSelectedCount() {
        // The sum is accurate only as of the last toggleSelected, toggleSelectedAll or
        // getSelectedItems call, since other mutators reset both counters to 0.
        return selectFileCountInteger + selectFolderCountInteger;
    }

}
