/*
 * Base adapter for rows that slide sideways. getView wraps a subclass's left view and right view
 * side by side in a new horizontal LinearLayout. SwipListView relies on this shape: it reads child
 * 1 of a row as the panel to reveal. No views are recycled, so both views are built again on every
 * getView call.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Class: SwipAdapter <br/>
 * Description:  左右滑动的基类，实现了Android中ListView或GridView的item左右滑动删除的功能
 */
public abstract class SwipAdapter extends BaseAdapter {
    public Context mContext;

    public SwipAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // LinearLayout defaults to horizontal, so the right view sits after the left one and
        // starts off-screen until the row is scrolled.
        LinearLayout layout = new LinearLayout(mContext);
        layout.addView(generateLeftView(position));
        layout.addView(generateRightView(position));
        return layout;
    }

    /**
     * 产生左边视图，子类要单独重写
     *
     * @param position
     *            位置
     * @return 左边视图
     */
    protected abstract View generateLeftView(int position);

    /**
     * 产生右边视图，子类要单独重写
     *
     * @param position
     *            位置
     * @return 右边视图
     */
    protected abstract View generateRightView(int position);
}
