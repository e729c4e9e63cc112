package cn.velnonia.custom.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.velnonia.custom.adapter.PageViewAdapter;

/** The emoji panel's pager (FaceView): one screen per page of the adapter, the first shown. */
public class BusinessView extends Workspace {

    public BusinessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PageViewAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        setCurrentScreen(0);
    }
}
