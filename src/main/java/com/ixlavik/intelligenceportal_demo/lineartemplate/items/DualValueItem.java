package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

/**
 * Template module D: a title over two values (the description and the item's bound value).
 */
public final class DualValueItem extends LinearItem2 {

    @Override
    public final void inflateLayout(int resID) {
        super.inflateLayout(resID);
        View itemView = getRootView();
        bindText(getSecTitle(), (TextView) itemView.findViewById(R.id.dSecTitle));
        bindText(getDesc(), (TextView) itemView.findViewById(R.id.dValue));
        bindText(value, (TextView) itemView.findViewById(R.id.dValue2));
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
