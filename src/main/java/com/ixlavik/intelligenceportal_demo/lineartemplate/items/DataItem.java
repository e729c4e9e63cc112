package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

/**
 * Template module F: a title over the item's bound data value (the description when it has none).
 */
public final class DataItem extends LinearItem2 {

    @Override
    public final void inflateLayout(int resID) {
        super.inflateLayout(resID);
        View itemView = getRootView();
        bindText(getSecTitle(), (TextView) itemView.findViewById(R.id.fSecTitle));
        bindText(value != null ? value : getDesc(), (TextView) itemView.findViewById(R.id.fValue));
        String moduleKey = getModuleKey();
        if (moduleKey != null && !moduleKey.equals("")) {
            itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    Tracker.onClick(view);
                    onItemClick(view.getId());
                }
            });
        }
    }
}
