/*
 * Shows swipe records as list rows with a date and a negative amount in yuan. For a new row,
 * getView inflates swipedetail_item_new, caches its views in a holder stored as the view's tag and
 * reuses that holder for recycled rows. Only the date and money views are filled on each bind. The
 * date uses a single SimpleDateFormat created in the constructor and shared by all rows.
 */
package com.ixlavik.intelligenceportal.swipe.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class SwipeDetailAdapter extends BaseAdapter {
    private final Context context;
    private final SimpleDateFormat dateFormat;
    private final ArrayList<SwipeDetailData.SwipeRecord> records;

    final class SwipeViewHolder {
        ImageView icon;
        TextView data;
        TextView money;
        TextView type;

        SwipeViewHolder() {
        }
    }

    public SwipeDetailAdapter(Context context, ArrayList<SwipeDetailData.SwipeRecord> arrayList) {
        this.context = context;
        this.records = arrayList;
        // Day precision only, so the time of day is dropped.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public final int getCount() {
        return this.records.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SwipeViewHolder swipeViewHolder;
        if (convertView == null) {
            swipeViewHolder = new SwipeViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.swipedetail_item_new, null);
            swipeViewHolder.icon = (ImageView) view.findViewById(R.id.imgIcon);
            swipeViewHolder.type = (TextView) view.findViewById(R.id.textType);
            swipeViewHolder.data = (TextView) view.findViewById(R.id.textData);
            swipeViewHolder.money = (TextView) view.findViewById(R.id.textMoney);
            view.setTag(swipeViewHolder);
        } else {
            swipeViewHolder = (SwipeViewHolder) convertView.getTag();
            view = convertView;
        }
        SwipeDetailData.SwipeRecord swipeRecord = this.records.get(position);
        // Both texts are rewritten on every bind. The amount is cut to an int, divided by 100.0
        // and concatenated as a double, so 1250 shows as "-12.5元" and 100 as "-1.0元". Java's
        // double-to-string conversion does not pad to two decimals.
        swipeViewHolder.data.setText(this.dateFormat.format(swipeRecord.date));
        // amount is stored in cents
        swipeViewHolder.money.setText("-" + (((double) swipeRecord.amount.intValue()) / 100.0d) + "元");
        return view;
    }
}
