/*
 * Lists MediEntity records as single-line rows showing getMEDI_NAME, and reuses the inflated
 * medicine_item view through a holder stored as its tag.
 */
package com.ixlavik.intelligenceportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.citymedic.MediEntity;

import java.util.List;

public final class MedicineAdapter extends BaseAdapter {
    private List<MediEntity> medicines;
    private Context context;

    public MedicineAdapter(Context context, List<MediEntity> medicines) {
        this.context = context;
        this.medicines = medicines;
    }

    @Override
    public final int getCount() {
        // The count follows the list size directly, so the constructor needs a non-null list.
        return medicines.size();
    }

    @Override
    public final Object getItem(int position) {
        // No item object is exposed; callers use the position against their own list.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MedicineItemHolder holder = null;
        if (convertView == null) {
            holder = new MedicineItemHolder();
            // Inflated without a parent; the holder keeps the text_content view, so rebinding
            // skips the view lookup.
            convertView = LayoutInflater.from(context).inflate(R.layout.medicine_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_content);
            convertView.setTag(holder);
        } else {
            holder = (MedicineItemHolder) convertView.getTag();
        }
        holder.nameView.setText(medicines.get(position).getMEDI_NAME());

        return convertView;
    }

    final class MedicineItemHolder {
        TextView nameView;
    }

}
