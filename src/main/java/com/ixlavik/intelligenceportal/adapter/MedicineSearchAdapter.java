/*
 * Binds medicine search results as rows of name, pay type and self-paid percentage, and shades
 * even and odd rows in different colors.
 */
package com.ixlavik.intelligenceportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.citymedic.MedicineEntity;

import java.math.BigDecimal;
import java.util.List;

public final class MedicineSearchAdapter extends BaseAdapter {
    private List<MedicineEntity> medicines;
    private Context context;

    public MedicineSearchAdapter(Context context, List<MedicineEntity> medicines) {
        this.context = context;
        this.medicines = medicines;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any results arrive.
        if (medicines == null) {
            return 0;
        }
        return medicines.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new SearchItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.medicine_search_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.commodity_name);
            holder.categoryView = (TextView) convertView.findViewById(R.id.pay_category);
            holder.selfPayView = (TextView) convertView.findViewById(R.id.self_pay);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }


        holder.nameView.setText(medicines.get(position).getMediName());
        holder.categoryView.setText(medicines.get(position).getPayType());
        // getPayPropo must hold a decimal fraction: Double.parseDouble throws
        // NumberFormatException for non-numeric text and NullPointerException for null.
        double propor = Double.parseDouble(medicines.get(position).getPayPropo());
        // The percentage is truncated. Example: "0.257" gives 25.7, shown as "25%".
        holder.selfPayView.setText(BigDecimal.valueOf(propor).movePointRight(2).intValue() + "%");

        // Rows alternate colors by index: position 0 takes medicine_single, position 1 takes
        // medicine_double, and position 2 takes medicine_single again.
        if ( position % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.medicine_single));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.medicine_double));
        }
        return convertView;
    }

    /**
     * Reassigned at the start of every getView, so during a bind it refers to the holder of the
     * row being bound.
     */
    SearchItemHolder holder = null;
    /**
     * Stored as each row view's tag, so the three text views are looked up once per inflated row.
     */
    final class SearchItemHolder {
        // 药品名称
        TextView nameView;
        // 医保类别
        TextView categoryView;
        // 个人负担
        TextView selfPayView;

    }

}
