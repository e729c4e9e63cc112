package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The addresses a link will be sent to.
 */
public class LinkEmailAdapter extends ArrayAdapter<String> {

    private final List<String> datas;

    public LinkEmailAdapter(Context context, List<String> emails) {
        super(context, android.R.layout.simple_list_item_1, emails);
        this.datas = emails;
    }

    public List<String> getDatas() {
        return datas;
    }
}
