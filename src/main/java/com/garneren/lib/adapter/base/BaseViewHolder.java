package com.garneren.lib.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row's holder, with a shortcut to show or hide one of its views. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        itemView.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
