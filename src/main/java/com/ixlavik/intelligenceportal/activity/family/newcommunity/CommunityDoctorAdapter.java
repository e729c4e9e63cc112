package com.ixlavik.intelligenceportal.activity.family.newcommunity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.family.newcommunity.doctor.DoctorEntity;

import java.util.List;

/** The family doctors of the health tab (the agency screen's doctor list), one name a row. */
public class CommunityDoctorAdapter extends BaseAdapter {

    private final Context context;
    private final List<DoctorEntity> doctors;

    public CommunityDoctorAdapter(Context context, List<DoctorEntity> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return doctors.get(position);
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
        ((TextView) convertView.findViewById(R.id.community_itemtext)).setText(doctors.get(position).getNAME());
        return convertView;
    }
}
