/*
 * Shows a fixed number of square image cells in a two-column grid and keeps a per-position checked
 * state that callers flip with click and read back with getCheckedIndexs. The checked state lives
 * in a SparseBooleanArray keyed by adapter position, so it survives view recycling. getView sizes
 * every cell from a width worked out once from the display width. Items carry no data objects:
 * getItem returns null and every id is 0, so callers work with positions only.
 */
package com.galnovik.android.melridex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SparseBooleanArray checkArray;
    private Context context;
    private int count;
    /**
     * -1 means the cell width has not been worked out yet. After the first getView it is cached,
     * so later changes to the display or parent padding do not reach this instance.
     */
    private int imgWidth = -1;

    public AlbumAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
        this.inflater = LayoutInflater.from(context);
        checkArray = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        RoundedImageView img;
        ImageView cb;
    }

    public void click(int position) {
        // A position that was never clicked reads as false, so its first click checks it.
        Boolean isChecked = checkArray.get(position, false);
        checkArray.put(position, !isChecked);
        notifyDataSetChanged();
    }

    public List<Integer> getCheckedIndexs() {
        List<Integer> indexs = new ArrayList<Integer>();
        for (int i = 0; i < checkArray.size(); i++) {
            int position = checkArray.keyAt(i);
            // Entries stay in the array after being unchecked, so only true values are collected.
            // Keys come out in ascending position order.
            if (checkArray.get(position, false)) {
                indexs.add(position);
            }
        }
        return indexs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (imgWidth == -1) {
            // This requires the context to be an Activity; any other context throws
            // ClassCastException here.
            imgWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

            // Example: display 1080, paddings 20 and 20, spacing 10 gives 1080 - (40 + 20) = 1020,
            // halved to 510. Outside a GridView the full display width is used and padding is not
            // subtracted.
            int imgItemMargin = parent.getPaddingLeft() + parent.getPaddingRight();
            if (parent instanceof GridView) {
                // two columns: subtract paddings and horizontal spacing, then halve
                imgWidth -= imgItemMargin
                        + (context.getResources().getDimensionPixelSize(
                                R.dimen.ls_lw_cloud_album_gridview_hor_spacing) << 1);
                imgWidth /= 2;
            }
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ls_photobackup_gridview_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.cb = (ImageView) convertView.findViewById(R.id.imgListCBPhoto);
            holder.img = (RoundedImageView) convertView.findViewById(R.id.imgListPic);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Boolean isChecked = checkArray.get(position, false);
        holder.cb.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        holder.img.setSelected(isChecked);
        holder.cb.setSelected(isChecked);
        
        // The image is a square of the computed width, and the cell is 2 px larger on each axis.
        holder.img.getLayoutParams().width = imgWidth;
        holder.img.getLayoutParams().height = imgWidth;
        convertView.getLayoutParams().width = imgWidth + 2;
        convertView.getLayoutParams().height = imgWidth + 2;

        return convertView;
    }

}
