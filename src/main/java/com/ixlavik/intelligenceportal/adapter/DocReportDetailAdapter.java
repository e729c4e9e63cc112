/*
 * Shows each DocReportDetailItem as a row with its name and its getMedinum value, and reuses
 * inflated rows through a holder stored as the view's tag.
 */
package com.ixlavik.intelligenceportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.DocReportDetailItem;

import java.util.List;

public final class DocReportDetailAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list appear once the adapter is notified.
     */
    private final List<DocReportDetailItem> items;
    private final Context context;

    public DocReportDetailAdapter(Context context, List<DocReportDetailItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // The row count follows the list size directly, so the constructor needs a non-null list.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null, so listeners look up the clicked row in their own list by position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DocReportItemHolder holder = null;
        if (convertView == null) {
            holder = new DocReportItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.docreportdetailnew_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.textName);
            holder.numView = (TextView) convertView.findViewById(R.id.textNum);
            convertView.setTag(holder);
        } else {
            holder = (DocReportItemHolder) convertView.getTag();
        }

        // Fetched once per bind, and both text views read from this one item.
        DocReportDetailItem item = items.get(position);

        holder.nameView.setText(item.getName());
        holder.numView.setText(item.getMedinum());

        return convertView;
    }

    final class DocReportItemHolder {
        TextView nameView;
        TextView numView;

    }

}
