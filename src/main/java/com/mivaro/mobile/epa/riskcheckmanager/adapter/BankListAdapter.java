package com.mivaro.mobile.epa.riskcheckmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.epa.riskcheckmanager.model.BankItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bank list: letter headings and bank names.
 */
public class BankListAdapter extends BaseAdapter {

    private final Context context;
    private List<BankItem> data = new ArrayList<>();

    public BankListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BankItem> data) {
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
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BankItem item = data.get(position);
        view.setText(item.toString());
        view.setPadding(32, item.isLetter() ? 8 : 24, 32, item.isLastInGroup ? 24 : 8);
        return view;
    }
}
