package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

/**
 * Template module E: a picture beside a title and its description.
 */
public final class ImageValueItem2 extends LinearItem2 {

    @Override
    public final void inflateLayout(int resID) {
        super.inflateLayout(resID);
        View itemView = getRootView();
        bindText(getSecTitle(), (TextView) itemView.findViewById(R.id.eSecTitle));
        bindText(getDesc(), (TextView) itemView.findViewById(R.id.eValue));
        bindImage(getImageUrl(), (ImageView) itemView.findViewById(R.id.eImage));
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
