/*
 * An ArrayAdapter for a grid of single thumbnails, with the same two-place checking as the folder
 * grid: a flag on each ThumbnailItem plus a map keyed by position. The flag passed in decides how
 * each cell is drawn. 2001 and 2012 show the bitmap as is, and any other value draws it through
 * Utils.makeBmp with the play drawable. 2012 and 2013 hide the check mark, and every other value
 * shows it along with a checked or unchecked background.
 */
package com.galnovik.android.melridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.ThumbnailItem;
import com.galnovik.android.melridex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装了图片的每一小块。
 *
 */
public class ThumbnailMediaAdapter extends ArrayAdapter<ThumbnailItem> {
    public static final int RESOURCE = R.layout.ls_thumbnail_gridview_item;

    private LayoutInflater inflater;
    private Context context;

    private int flag;

    @SuppressLint("UseSparseArrays")
    public ThumbnailMediaAdapter(Context context, ArrayList<ThumbnailItem> nodeList, int flag) {
        super(context, RESOURCE, nodeList);
        inflater = LayoutInflater.from(context);
        checkArray = new HashMap<Integer, ThumbnailItem>();

        this.flag = flag;
        this.context = context;
    }

    public void checked(int i) {
        doCheck(i);
        notifyDataSetChanged();
    }

    /**
     * Flips each of the first count items on its own, so the checked set is inverted over that
     * range. count must not exceed getCount().
     */
    public void invertChecked(int count) {
        for (int i = 0; i < count; i++) {
            doCheck(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the item's check flag and checkArray in step: checking adds the position, and
     * unchecking removes it.
     */
    private void doCheck(int i) {
        ThumbnailItem t = getItem(i);
        if (t.isCheck()) {
            t.setCheck(false);
            checkArray.remove(i);
        } else {
            t.setCheck(true);
            checkArray.put(i, t);
        }
    }

    private Map<Integer, ThumbnailItem> checkArray;

    public Map<Integer, ThumbnailItem> getCheckList() {
        return checkArray;
    }

    public void addPhoto(ThumbnailItem photo) {
        // Goes through ArrayAdapter.add, which refreshes the grid when notifyOnChange is on, the
        // default.
        add(photo);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ThumbnailItem item = getItem(position);
        // A missing item gets a freshly inflated, empty cell with no cached holder.
        if (item == null) {
            return inflater.inflate(RESOURCE, null);
        }
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(RESOURCE, null);
            holder = new ViewHolder();
            // Kept as a plain View because only its background is ever changed.
            holder.bc = convertView.findViewById(R.id.image_background);
            holder.one = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setView(item, holder);
        return convertView;
    }

    private void setView(ThumbnailItem item, ViewHolder holder) {
        // Both branches reset the image on every bind, so a reused cell never shows the previous
        // item's picture.
        if (flag == 2001 ||
                flag == 2012) {
            holder.one.setImageBitmap(item.getBitmap());
        } else {
            holder.one.setImageDrawable(Utils.makeBmp(context,
                    item.getBitmap(), R.drawable.ls_player_play_click));
        }
        // The background is updated only when the check mark is shown. With 2012 or 2013 it is
        // left as the layout set it.
        if (flag == 2012 ||
                flag == 2013) {
            holder.check.setVisibility(View.GONE);
        } else {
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
        }
    }

    @Override
    public long getItemId(int position) {
        // An item's id is simply its position.
        return position;
    }

    class ViewHolder {
        ImageView one;
        ImageView check;
        View bc;
    }
}
