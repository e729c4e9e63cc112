package com.mivaro.mobile.epa.paypwdmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.model.RiskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways to prove oneself, one row each; the row's tag carries its risk code.
 */
public class RiskCheckAdapter extends BaseAdapter {

    public static class ViewHolder {
        public String riskType;
        TextView nameView;
    }

    private final Context context;
    private List<RiskItem> data = new ArrayList<>();

    public RiskCheckAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RiskItem> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ppm_item_pay_pwd_riskcheck, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.riskcheck_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RiskItem item = data.get(position);
        holder.riskType = item.getRiskType();
        holder.nameView.setText(item.getRiskName());
        return convertView;
    }
}
