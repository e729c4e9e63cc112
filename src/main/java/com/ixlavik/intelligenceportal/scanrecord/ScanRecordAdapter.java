/*
 * Binds a list of ScanRecord items to list rows, showing each record's use description and its
 * creation time. For a new row, getView inflates person_scan_record_item, caches its two text
 * views in a holder and stores that holder as the view's tag. When a row is recycled, the holder
 * comes back from that tag. The adapter reads the list it was given directly, so the row count
 * follows that list's current size.
 */
package com.ixlavik.intelligenceportal.scanrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.personalcenter.ScanRecord;

import java.util.List;

public final class ScanRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<ScanRecord> records;

    /**
     * Holds the row's text views so that binding a recycled row needs no further findViewById
     * lookups.
     */
    final class ScanRecordViewHolder {
        TextView content;
        TextView time;

        ScanRecordViewHolder() {
        }
    }

    public ScanRecordAdapter(Context context, List<ScanRecord> list) {
        this.context = context;
        this.records = list;
    }

    public final int getCount() {
        return this.records.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    /**
     * The row id is simply the row's position in the list.
     */
    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ScanRecordViewHolder scanRecordViewHolder;
        if (convertView == null) {
            scanRecordViewHolder = new ScanRecordViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.person_scan_record_item, null);
            scanRecordViewHolder.content = (TextView) view.findViewById(R.id.textContent);
            scanRecordViewHolder.time = (TextView) view.findViewById(R.id.textTime);
            view.setTag(scanRecordViewHolder);
        } else {
            // Every row this adapter creates is tagged with its holder before it is returned, so a
            // recycled row yields that holder here.
            scanRecordViewHolder = (ScanRecordViewHolder) convertView.getTag();
            view = convertView;
        }
        ScanRecord scanRecord = this.records.get(position);
        scanRecordViewHolder.content.setText(scanRecord.getUseDesc());
        scanRecordViewHolder.time.setText(scanRecord.getCreateTime());
        return view;
    }
}
