package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.family.homebind.FamilyZoneEntity;

import java.util.List;

/** The days of the agency screen's date popup ("date\t星期x"), one a row. */
public class CommunityDateAdapter extends BaseAdapter {

    private final Context context;
    private final List<FamilyZoneEntity> days;

    public CommunityDateAdapter(Context context, List<FamilyZoneEntity> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.community_textitem, null);
        }
        ((TextView) convertView.findViewById(R.id.community_itemtext)).setText(days.get(position).getDistrictName());
        return convertView;
    }
}
