package cn.velnonia.custom.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.velnonia.custom.adapter.DragGridBaseAdapter;

/**
 * The page grid of AddNoticePicActivity: the portal's drag grid (long press, drag, drop), whose
 * moves reorder the DragGridBaseAdapter's items, the dragged one hidden until the drop.
 */
public class DragGridView extends com.ixlavik.intelligenceportal.view.city.DragGridView {

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(int from, int to) {
                ((DragGridBaseAdapter) getAdapter()).reorderItems(from, to);
                ((DragGridBaseAdapter) getAdapter()).setHideItem(to);
            }
        });
        setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish(boolean changed) {
                ((DragGridBaseAdapter) getAdapter()).setHideItem(-1);
            }
        });
    }
}
