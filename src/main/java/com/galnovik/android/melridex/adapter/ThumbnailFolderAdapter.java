/*
 * An abstract ArrayAdapter for a grid of image folders. Each cell shows the folder name, its
 * picture count and up to four image slots, depending on the size of the folder's tag list. When
 * flag is 2010 or 2011 the cell also shows a check mark. Checked state is kept twice: on each
 * ThumbnailFolder, and in checkArray keyed by position. getView stores the cell's ViewHolder in
 * the shared holder field, then setView fills it and calls the subclass's setImage, which must use
 * that field before the next getView call replaces it.
 */
package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.ThumbnailFolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 文件夹缩略图网格适配器，文件夹可被勾选
 *
 */
public abstract class ThumbnailFolderAdapter extends ArrayAdapter<ThumbnailFolder> {
    public static final int RESOURCE = R.layout.ls_thumbnail_folder_gridview_item;
    protected Context context;
    /**
     * Created on the constructing thread. Any message posted to it refreshes the whole grid, and
     * it is protected so subclasses can post to it.
     */
    protected Handler handler;

    private LayoutInflater inflater;

    /**
     * Only 2010 and 2011 are tested here, and they make check marks visible.
     */
    private int flag;

    /**
     * Holds the holder of the cell most recently bound in getView, and is overwritten on each
     * call.
     */
    protected ViewHolder holder;

    @SuppressLint({"HandlerLeak", "UseSparseArrays"})
    public ThumbnailFolderAdapter(Context ct, LinkedList<ThumbnailFolder> items,
                                  int flag) {
        super(ct, RESOURCE, items);
        context = ct;
        inflater = LayoutInflater.from(ct);

        checkArray = new HashMap<Integer, ThumbnailFolder>();
        this.flag = flag;

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ThumbnailFolderAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Maps position to checked folder, kept in step with each folder's check flag by doCheck.
     */
    private Map<Integer, ThumbnailFolder> checkArray;

    public Map<Integer, ThumbnailFolder> getCheckList() {
        return checkArray;
    }

    public void checked(int position) {
        doCheck(position);
        notifyDataSetChanged();
    }

    /**
     * Flips each of the first count items on its own, so checked ones become unchecked and the
     * reverse. With count 3 and only item 1 checked, items 0 and 2 end up checked. count must not
     * exceed getCount().
     */
    public void invertChecked(int count) {
        for (int i = 0; i < count; i++) {
            doCheck(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the folder's flag and mirrors the change in checkArray, adding or removing that
     * position.
     */
    private void doCheck(int position) {
        ThumbnailFolder t = getItem(position);
        if (t.isCheck()) {
            t.setCheck(false);
            checkArray.remove(position);
        } else {
            t.setCheck(true);
            checkArray.put(position, t);
        }
    }

    /**
     * Unchecks every recorded folder, empties the map, then removes all items from the adapter.
     */
    public void reSet() {
        for (ThumbnailFolder t : checkArray.values()) {
            t.setCheck(false);
        }
        checkArray.clear();
        this.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThumbnailFolder item = getItem(position);
        // A missing item gets a freshly inflated, empty cell that is not cached with a holder.
        if (item == null) {
            return inflater.inflate(RESOURCE, null);
        }
        if (convertView == null) {
            // With a null root, the layout_* attributes on the inflated root are not applied, as
            // the LayoutInflater API specifies.
            convertView = inflater.inflate(RESOURCE, null);
            holder = new ViewHolder();
            holder.bc = (RelativeLayout) convertView
                    .findViewById(R.id.image_background);
            holder.one = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.two = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.three = (ImageView) convertView.findViewById(R.id.imageView3);
            holder.four = (ImageView) convertView.findViewById(R.id.imageView4);
            holder.tName = (TextView) convertView
                    .findViewById(R.id.folder_title);
            holder.tNum = (TextView) convertView
                    .findViewById(R.id.folder_title_num);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setView(item);

        return convertView;
    }

    private void setView(final ThumbnailFolder item) {
        holder.tName.setText(item.displayName);
        holder.tNum.setText(item.picturecount);
        // Slot one is never changed here. Slots two to four follow the size of the tag list: more
        // than 3 shows all three, 3 shows two and three, 2 shows only two, and 1 or fewer hides
        // all. INVISIBLE keeps the cell's layout size.
        if (item.tag.size() > 3) {
            holder.two.setVisibility(View.VISIBLE);
            holder.three.setVisibility(View.VISIBLE);
            holder.four.setVisibility(View.VISIBLE);
        } else if (item.tag.size() > 2) {
            holder.two.setVisibility(View.VISIBLE);
            holder.three.setVisibility(View.VISIBLE);
            holder.four.setVisibility(View.INVISIBLE);
        } else if (item.tag.size() > 1) {
            holder.two.setVisibility(View.VISIBLE);
            holder.three.setVisibility(View.INVISIBLE);
            holder.four.setVisibility(View.INVISIBLE);
        } else {
            holder.two.setVisibility(View.INVISIBLE);
            holder.three.setVisibility(View.INVISIBLE);
            holder.four.setVisibility(View.INVISIBLE);
        }
        // In these two modes the background and check image show the folder's checked state.
        // Otherwise the check mark is removed from layout.
        if (flag == 2010 ||
                flag == 2011) {
            // 设置勾选图标
            holder.check.setVisibility(View.VISIBLE);
            if (item.isCheck()) {
                holder.bc
                        .setBackgroundResource(R.drawable.ls_gridview_item_src_bg_pressed);
                holder.check
                        .setImageResource(R.drawable.ls_small_editable_mode_checked_tag);
            } else {
                holder.bc
                        .setBackgroundResource(R.drawable.ls_gridview_item_src_bg_selector);
                holder.check
                        .setImageResource(R.drawable.ls_small_editable_mode_unchecked_tag);
            }
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // Called last, after the holder field has been filled for this item.
        setImage(item);

    }

    /**
     * Subclasses load the folder's images into the image views of the current holder field.
     */
    public abstract void setImage(ThumbnailFolder item);

    @Override
    public long getItemId(int position) {
        // An item's id is simply its position.
        return position;
    }

    public class ViewHolder {
        TextView tName, tNum;
        ImageView one, two, three, four;
        ImageView check;
        RelativeLayout bc;
    }

    /**
     * 加载图片回掉
     *
     *
     */
    public interface LoadImageCallback {

        /**
         * 加载图片。
         *
         * @param bitmaps
         *            bitmap图标列表。
         */
        void imageLoaded(Bitmap[] bitmaps);
    }
}
