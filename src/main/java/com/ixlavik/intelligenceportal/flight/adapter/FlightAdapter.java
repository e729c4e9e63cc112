/*
 * Shows a list of flights, one row per entry, filling the same seven text views from different
 * getters depending on mode. The caller sets the public flights list and mode, and flights must be
 * assigned before the list asks for a count. Each row gets a freshly inflated layout, a red status
 * for either of two status words, and a background that alternates by position.
 */
package com.ixlavik.intelligenceportal.flight.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.flight.Flights;

import java.util.List;

public final class FlightAdapter extends BaseAdapter {
    /**
     * One holder is shared by every row. getView overwrites all eleven of its fields on each call,
     * so it keeps no state between rows.
     */
    ViewHolder holder;
    public List<Flights> flights;
    Activity activity;
    LayoutInflater layoutInflater;
    // 1 shows landing times, 0 shows take-off times
    public int mode;

    public FlightAdapter(Activity activity,
                         LayoutInflater layoutInflater) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
    }


    @Override
    public final int getCount() {
        return flights.size();
    }

    @Override
    public final Object getItem(int i) {
        // getItem returns the Flights entry at the position, and getItemId returns the position
        // itself.
        return this.flights.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is ignored. Each call inflates a new row, so no text or
        // colour carries over from an earlier row.
        View convertView = layoutInflater.inflate(R.layout.flight_dynamic_item, null);
        Flights flight = flights.get(i);
        if (holder == null) {
            holder = new ViewHolder();
        }
        // The holder fields are set in pairs onto the same views: item_03, 04, 05 and 06 each have
        // one field used in mode 1 and one used in mode 0, while item_01, 02 and 07 are shared by
        // both modes.
        holder.f_dynamic_hangbanhao = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_01_textview );
        holder.f_dynamic_hangkonggongsi = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_02_textview );
        holder.f_dynamic_jihuajiangluo = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_04_textview );
        holder.f_dynamic_shifazhan = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_03_textview );

        holder.f_dynamic_jihuaqifei = (TextView)convertView.findViewById(R.id.f_dynamic_item_04_textview);
        holder.f_dynamic_biangengqifei = (TextView)convertView.findViewById(R.id.f_dynamic_item_05_textview);
        holder.f_dynamic_shijiqifei = (TextView)convertView.findViewById(R.id.f_dynamic_item_06_textview);
        holder.f_dynamic_mudizhan = (TextView)convertView.findViewById(R.id.f_dynamic_item_03_textview);

        holder.f_dynamic_biangenjiangluo = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_05_textview );
        holder.f_dynamic_shijijiangluo = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_06_textview );
        holder.f_dynamic_zhuangtai = ( TextView ) convertView.findViewById( R.id.f_dynamic_item_07_textview );
        // With a mode other than 1 or 0 no text is set, and the row shows the layout's defaults.
        if( mode == 1) {
            holder.f_dynamic_hangbanhao.setText( flight.getHangbanhao() );
            holder.f_dynamic_hangkonggongsi.setText( flight.getHangkonggongsi() );
            holder.f_dynamic_shifazhan.setText( flight.getShifazhan() );
            holder.f_dynamic_jihuajiangluo.setText(flight.getJihuajiangluo() );
            holder.f_dynamic_biangenjiangluo.setText( flight.getBiangenjiangluo() );
            holder.f_dynamic_shijijiangluo.setText( flight.getShijijiangluo() );
            holder.f_dynamic_zhuangtai.setText( flight.getZhuangtai() );
        } else if (mode == 0) {
            holder.f_dynamic_hangbanhao.setText(flight.getHangbanhao());
            holder.f_dynamic_hangkonggongsi.setText(flight.getHangkonggongsi());
            holder.f_dynamic_mudizhan.setText(flight.getMudizhan());
            holder.f_dynamic_jihuaqifei.setText(flight.getJihuaqifei());
            holder.f_dynamic_biangengqifei.setText(flight.getBiangengqifei());
            holder.f_dynamic_shijiqifei.setText(flight.getShijiqifei());
            holder.f_dynamic_zhuangtai.setText( flight.getZhuangtai() );
        }
        // The status turns red when its text contains either of the two literal words.
        // A null status is left uncoloured.
        if(flight.getZhuangtai() != null && (flight.getZhuangtai().contains("取消") || flight.getZhuangtai().contains("延误"))){
            holder.f_dynamic_zhuangtai.setTextColor(activity.getResources().getColor(R.color.city_flight_item_red));
        }
        // Even positions get the flight item colour and odd ones white, so rows 0 and 2 are
        // coloured and row 1 is white, giving a striped list.
        if( i % 2 == 0) {
            convertView.setBackgroundResource( R.color.city_flight_item);
        } else {
            convertView.setBackgroundResource(R.color.white);
        }
        return convertView;
    }


    /**
     * Eleven fields over seven distinct views, paired as set up in getView.
     */
    final class ViewHolder {
        TextView f_dynamic_hangbanhao;
        TextView f_dynamic_hangkonggongsi;
        TextView f_dynamic_shifazhan;
        TextView f_dynamic_jihuajiangluo;
        TextView f_dynamic_biangenjiangluo;
        TextView f_dynamic_shijijiangluo;

        TextView f_dynamic_jihuaqifei;
        TextView f_dynamic_mudizhan;
        TextView f_dynamic_biangengqifei;
        TextView f_dynamic_shijiqifei;

        TextView f_dynamic_zhuangtai;
    }
}
