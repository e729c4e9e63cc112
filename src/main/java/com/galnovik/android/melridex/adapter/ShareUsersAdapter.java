/*
 * An ArrayAdapter over Details rows that renders a file and folder list. In multi-select mode it
 * keeps a per-position selection in selectedArray; otherwise it keeps at most one expanded row in
 * currentExpandIndex. It keeps a running count of folders, meaning items whose getFileType() is
 * above 0. Each overridden add, remove, insert and clear replaces the selection array, so no
 * selection survives a change to the list. getView binds each row, and for plain files (type 0)
 * setValue may queue a background thumbnail load through loadDrawable. That load's result is
 * handed back through a Handler and is applied only if the row's image view still carries the same
 * position tag.
 */
package com.galnovik.android.melridex.adapter;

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
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.LoadImageCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.LoadImageThread;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 我的云相关的Adapter 栏
 *
 */
public class ShareUsersAdapter extends ArrayAdapter<Details> {

    /**
     * Lock held around the folderCount increments and decrements in the add, remove and insert
     * overrides.
     */
    private final Object mLock = new Object();
    /**
     * 那些Item被选中 Key为Item下标，Value为是否选中。也可以是Map<Integer,Item>形式。但数组拥有较好的性能。
     */
    private SparseBooleanArray selectedArray;
    /**
     * 存放详细信息
     */
    private Map<String, Boolean> detailsMap;
    /**
     * 条目按钮的点击监听器
     */
    private View.OnClickListener onClickListener;
    /**
     * 布局填充
     */
    private LayoutInflater inflater;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 是否为多选模式
     */
    private Boolean isMutilMode = false;
    /**
     * 是否隐藏返回项
     */
    private boolean hiddenBack = false;
    /**
     * 当前扩展的Item下标，只有在多选功能不启动时使用
     */
    private int currentExpandIndex = -1;
    /**
     * 文件夹的数量
     */
    private int folderCount = 0;
    /**
     * 显示处理的线程池。
     */
    private ThreadPoolExecutor threadPool = null;
    /**
     * Created lazily by the first thumbnail load in loadDrawable, then shared by every later load
     * from this adapter.
     */
    private ExecutorService executorService;
    /**
     * 同步保存每一个显示的imageView和图片地址的对应关系
     */
    private Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());

    private DisplayImageOptions options;

    /**
     * constructor of ShareUsersAdapter
     *
     * @param context
     * @param shareDetails
     */
    public ShareUsersAdapter(Context context,
                             List<Details> shareDetails) {
        // The layout passed to the superclass is the same one getView inflates itself, so the
        // superclass's own row inflation is not what renders rows here.
        super(context, R.layout.ls_cloud_file_list_item, shareDetails);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The size is only a capacity hint: the array starts with no entries, so every position
        // reads as not selected.
        selectedArray = new SparseBooleanArray(getCount());
        detailsMap = new HashMap<String, Boolean>();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.ls_img_default)
                .delayBeforeLoading(100).build();
    }

    /**
     * @param onClickListener
     *            要设置的 onClickListener
     */
    public void setItemClick(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * @param isMutilMode
     *            要设置的 isModMode
     */
    public void setMuliMode(boolean isMutilMode) {
        // Only sets the flag. Unlike toggleMutliMode, it does not reset the expanded row or the
        // selections and does not call notifyDataSetChanged, so the caller must refresh the list.
        this.isMutilMode = isMutilMode;
    }

    /**
     * @return Boolean 是否多选模式
     */
    public boolean getIsMuliMode() {
        return this.isMutilMode;
    }

    /**
     * Toggle多选模式
     */
    public void toggleMutliMode() {
        this.isMutilMode = !this.isMutilMode;
        // Entering multi-select drops any expanded row and starts with nothing selected. Leaving
        // it keeps selectedArray as it is, but getView then hides the check image.
        if (this.isMutilMode) {
            currentExpandIndex = -1;
            selectedArray = new SparseBooleanArray(this.getCount());
        }
        notifyDataSetChanged();
    }

    /**
     * 点击箭头，多选时切换选中，单选时切换扩展
     *
     * @param position
     */
    public void toggleArrawClicked(int position) {
        // In multi-select a tap flips that position's selection. Otherwise it moves or collapses
        // the expansion: with row 3 expanded, tapping 3 sets -1 (nothing expanded), and tapping 5
        // expands 5.
        if (isMutilMode) {
            Boolean isSelected = selectedArray.get(position, false);
            selectedArray.put(position, !isSelected);
        } else {
            if (this.currentExpandIndex == position) {
                this.currentExpandIndex = -1;
            } else {
                this.currentExpandIndex = position;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 是否那些Item被选中 编辑时单击也选中
     *
     * @param p
     *            选择参数
     */
    public void toggleSelected(int p) {
        // Outside multi-select the state is left unchanged, but the list is still refreshed.
        if (isMutilMode) {
            Boolean isSelected = selectedArray.get(p, false);
            selectedArray.put(p, !isSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * 全选
     *
     * @param p
     *            全选参数
     */
    public void toggleSelectedAll(boolean p) {
        // Writes p for every current position 0..getCount()-1. Passing false leaves keys stored
        // with false values, which the getters below skip.
        for (int i = 0; i < this.getCount(); i++) {
            selectedArray.put(i, p);
        }
        notifyDataSetChanged();
    }

    /**
     * @return List<Integer>返回被选中的index
     */
    public List<Integer> getSelectedIndexs() {
        // Walks the stored keys, which a SparseBooleanArray keeps in ascending order, so the
        // result is sorted by position. Keys whose value is false are left out: after put(2,true)
        // and put(5,false) the result is [2].
        List<Integer> r = new ArrayList<Integer>();
        for (int i = 0; i < selectedArray.size(); i++) {
            int k = selectedArray.keyAt(i);
            if (selectedArray.get(k, false)) {
                r.add(Integer.valueOf(k));
            }
        }
        return r;
    }

    /**
     * @return List<Details> 返回被选中的Details
     */
    public List<Details> getSelectedItems() {
        List<Details> r = new ArrayList<Details>();
        for (int i = 0; i < selectedArray.size(); i++) {
            int k = selectedArray.keyAt(i);
            if (selectedArray.get(k, false)) {
                // Keys are positions at the time of selection. Every overridden list mutation
                // resets selectedArray, which keeps those positions pointing at the items that
                // were selected.
                r.add(getItem(k));
            }
        }
        return r;
    }

    /**
     * 添加Details，清空选中项。
     *
     * @param object
     */
    @Override
    public void add(Details object) {
        super.add(object);
        // The folder count uses the same rule as elsewhere (type above 0). Selections are reset
        // after every add.
        if (object.getFileType() > 0) {
            synchronized (mLock) {
                folderCount++;
            }
        }
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    /**
     * @see android.widget.ArrayAdapter#clear()
     */
    @Override
    public void clear() {
        // The count and expanded row are reset before the superclass clears the items.
        folderCount = 0;
        selectedArray = new SparseBooleanArray(this.getCount());
        currentExpandIndex = -1;
        super.clear();
    }

    /**
     * @see android.widget.ArrayAdapter#remove(Object)
     */
    @Override
    public void remove(Details object) {
        // The count is adjusted from the type of the object passed in. The expanded row is dropped
        // because rows after the removed item move up one position.
        super.remove(object);
        if (object.getFileType() > 0) {
            synchronized (mLock) {
                folderCount--;
            }
        }
        currentExpandIndex = -1;
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    /**
     * 批量添加
     *
     * @param list
     */
    public void add(List<Details> list) {
        // Each item goes through super.add, which also refreshes the list on every call when
        // notifyOnChange is on, the ArrayAdapter default.
        for (Details k : list) {
            super.add(k);
            if (k.getFileType() > 0) {
                synchronized (mLock) {
                    folderCount++;
                }
            }
        }
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    /**
     * 批量删除
     *
     * @param list
     */
    public void remove(List<Details> list) {
        for (Details k : list) {
            super.remove(k);
            if (k.getFileType() > 0) {
                synchronized (mLock) {
                    folderCount--;
                }
            }
        }
        currentExpandIndex = -1;
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    /**
     * @param details
     * @param p
     */
    @Override
    public void insert(Details details, int p) {
        // 插入到当前扩展位置时取消扩展
        if (currentExpandIndex == p) {
            currentExpandIndex = -1;
        }
        // The item goes in at p, and rows from p onward move down one position.
        super.insert(details, p);
        if (details.getFileType() > 0) {
            synchronized (mLock) {
                folderCount++;
            }
        }
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Details details = this.getItem(position);
        // Selection is looked up by position, so a reused row view always shows the selection of
        // the position it is now bound to.
        final Boolean isSelected = selectedArray.get(position, false);
        ViewHolder holder = null;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // view's tag. A reused row takes its holder back from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ls_cloud_file_list_item,
                    parent, false);
            // 将View的各个成员存入自定义的ViewHolder内；
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cb = (ImageView) convertView.findViewById(R.id.imgListPhoto);
            holder.fileSize = (TextView) convertView
                    .findViewById(R.id.tvListFileSize);
            holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
            holder.pic = (ImageView) convertView.findViewById(R.id.imgListPic);
            holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
            holder.moreContainerInner = (ViewGroup) convertView
                    .findViewById(R.id.llListMoreInner);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind in both branches, because a reused row may still carry
        // the other state.
        if (hiddenBack) {
            convertView.findViewById(R.id.lw_list_item_cloud_back)
                    .setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.lw_list_item_cloud_back)
                    .setVisibility(View.VISIBLE);
        }
        if (parent instanceof PullToRefreshSwipeListView.InternalListView) {
            ((PullToRefreshSwipeListView.InternalListView) parent).recycle(convertView, position);
        }
        // Clears the pressed and selected state of every visible child on each bind, so a
        // highlight does not stay on a reused row.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).isPressed()) {
                new StringBuilder("pressed at p=").append(position).append("i = ").append(i);
            }
            parent.getChildAt(i).setPressed(false);
            parent.getChildAt(i).setSelected(false);
        }
        // Files (type 0) show their formatted size and time, while folders hide both.
        if (details.getFileType() == 0) {
            holder.fileSize.setVisibility(android.view.View.VISIBLE);
            holder.time.setVisibility(android.view.View.VISIBLE);
            holder.fileSize.setText(Utils.getSize(details.getSize()));
        } else {
            holder.time.setVisibility(android.view.View.GONE);
            holder.fileSize.setVisibility(android.view.View.GONE);
        }
        // The icon chosen from the type and name is set first, so a reused row never keeps the
        // previous row's thumbnail; setValue may replace it later.
        int id = Utils.getResItByFileName(context, details.getFileType(),
                details.getName());
        holder.pic.setImageResource(id);

        setCurrentStatus(details, holder);

        // The bound position is stored on the image view so the asynchronous callback in setValue
        // can tell whether this view was reused for another row.
        holder.pic.setTag(position);

        if (details.getFileType() == 0) {
            setValue(convertView, holder, details, position);
        }
        holder.name.setText(details.getName());
        holder.time.setText(Utils.toDate(details.getModifyTime()));
        // A non-empty objectPath that names an existing file marks the item as successful. Nothing
        // here ever sets it back to false.
        if (details.getObjectPath() != null
                && !"".equalsIgnoreCase(details.getObjectPath())
                && new File(details.getObjectPath()).exists()) {
            // 存在文件就为成功
            details.setSuccess(true);
        }
        // Every button in the inner container gets the row position as its tag and the single
        // shared listener, so that listener finds the row from the clicked view's tag. Folders
        // hide the download button.
        for (int i = 0; i < holder.moreContainerInner.getChildCount(); i++) {
            View v = holder.moreContainerInner.getChildAt(i);
            v.setTag(position);
            v.setOnClickListener(onClickListener);
            if (details.getFileType() > 0
                    && v.getId() == R.id.btnListDownload) {
                v.setVisibility(android.view.View.GONE);
            } else {
                v.setVisibility(android.view.View.VISIBLE);
            }
        }
        // 处理多选与选中
        if (isMutilMode) {
            // The check image's selected state shows the selection, and the image is hidden
            // outside multi-select.
            holder.cb.setSelected(isSelected);
            holder.cb.setVisibility(View.VISIBLE);
        } else {
            holder.cb.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Tries a locally available thumbnail first. If there is none, a download is queued only when
     * the device has an SD card and network, the lower-cased path is not in imageCache, the item
     * is a file, and isThumbExists() is true. The cache path appends the remote path directly: a
     * user SD path "/sdcard" and path "/a/b.jpg" give "/sdcard/.ebox/thumbnail/a/b.jpg".
     */
    private void setValue(final View view, final ViewHolder holder,
                          final Details details, final int position) {
        // 获取缩略图
        Bitmap thumbnailBitmap = null;
        thumbnailBitmap = Utils.getThumbnail(context, details.getThumbnail(),
                details.getIcon());
        if (thumbnailBitmap != null) {
            holder.pic.setImageBitmap(thumbnailBitmap);
        } else if (MelridexContext.mSystemInfo.hasSdcard()
                && MelridexContext.mSystemInfo.hasNet()
                && !MelridexContext.imageCache.containsKey(details.getPath()
                .toLowerCase()) && 0 == details.getFileType()
                && null == thumbnailBitmap && details.isThumbExists()) {
            // 设置下载
            String cacheDirectory = MelridexContext.mSystemInfo.getUserSdPath()
                    + File.separator
                    + ".ebox"
                    + File.separator
                    + "thumbnail"
                    + details.getPath();
            MLog.d(this.getClass().getSimpleName(), " get thumbnail path: "
                    + cacheDirectory);
            Utils.isExitParent(cacheDirectory);
            loadDrawable(position, details.getPath(), cacheDirectory,
                    details.getIcon(), new LoadImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageDrawable, int pos) {
                            // Ignores the pos argument and compares the captured position with the
                            // image view's current tag. If the view has since been reused for
                            // another row, the bitmap is dropped. On the first successful load
                            // with no recorded thumbnail, the path is saved as the thumbnail both
                            // in the database and on the object.
                            if (imageDrawable != null
                                    && position == Integer.valueOf(holder.pic
                                    .getTag().toString())) {
                                holder.pic.setImageBitmap(imageDrawable);
                                if (null == details.getThumbnail()) {
                                    ActionDB.updateDetailThumbnail(
                                            ShareUsersAdapter.this.context,
                                            details.getPath());
                                    details.setThumbnail(details.getPath());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The Handler binds to the calling thread's Looper (the UI thread, from getView), so the
     * callback runs there. Up to five worker threads serve all loads and end after a minute idle. A
     * rejected or failing submit drops the load and leaves the default icon.
     */
    private void loadDrawable(int folder_index, String remotePath,
                              String cachePath, String icon,
                              final LoadImageCallback callback) {
        final int folder_index_new = folder_index;
        // A new Handler for each load. Its callback gets the original index captured above, not
        // message.what.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.imageLoaded((Bitmap) message.obj, folder_index_new);
            }
        };
        try {
            // The work queue is an unbounded LinkedBlockingQueue, so once five loads are running,
            // further ones wait in the queue rather than starting more threads.
            if (executorService == null) {
                ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 60L,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                pool.allowCoreThreadTimeOut(true);
                executorService = pool;
            }
            executorService.submit(new LoadImageThread(context, remotePath,
                    cachePath, false, folder_index) {
                @Override
                public void imageLoaded(final Bitmap imageDrawable,
                                        final int position) {
                    // The position goes in the message's what field and the bitmap in obj, and
                    // handleMessage reads only obj.
                    handler.sendMessage(handler.obtainMessage(position,
                            imageDrawable));
                }
            });
        } catch (RejectedExecutionException e) {
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 按状态检查Details的运行情况
     *
     * @param details
     * @param holder
     */
    private void setCurrentStatus(Details details, ViewHolder holder) {
        if (details.getStatus() == -1) {
            if (details.isRunning()) {
                return;
            }
        } else if (details.getStatus() == -2) {
            details.isRunning();
        }
    }

    public int getFolderCount() {
        return folderCount;
    }

    /**
     * Overwrites the running count. Later adds and removes adjust it from this value.
     */
    public void setFolderCount(int folderCount) {
        this.folderCount = folderCount;
    }

    /**
     * Caches the child views of one row so they are looked up only when the row is inflated.
     */
    class ViewHolder {
        ImageView pic;
        ImageView cb;
        TextView name;
        TextView time;
        TextView fileSize;
        ViewGroup moreContainerInner;
    }

    /**
     * 清除选中项
     */
    public void clearSelected() {
        // Does not refresh the list, so the caller must call notifyDataSetChanged for the check
        // images to update.
        selectedArray = new SparseBooleanArray(this.getCount());
    }

    public boolean isHiddenBack() {
        return hiddenBack;
    }

    /**
     * Takes effect the next time getView binds rows. It does not refresh the list itself.
     */
    public void setHiddenBack(boolean hiddenBack) {
        this.hiddenBack = hiddenBack;
    }
}
