/*
 * Builds pager pages, each a ListView driven by one NewsAdapter from the list, with an empty-state
 * view and a shared item click listener. The page count is the number of adapters, and the pager
 * creates and removes pages as needed.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {
    private Context context;
    private List<NewsAdapter> datas;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener listener;

    public NewsPagerAdapter(Context context, List<NewsAdapter> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 条目点击监听
     *
     * @param listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough to match a view to
        // its key.
        return view == object;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    public NewsAdapter getItem(int position) {
        return datas.get(position);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // 把ListView装到ViewPager里面
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.ls_fragment_news_list, null);
        // Each page is built fresh: the watermark is hidden, and an empty view is added inside the
        // frame so the ListView can show it when its adapter has no rows.
        view.findViewById(R.id.lw_watermark_building).setVisibility(View.GONE);
        ListView lv = (ListView) view.findViewById(R.id.lv);
        View emptyView = inflater.inflate(R.layout.ls_empty,null);
        view.addView(emptyView);
        lv.setEmptyView(emptyView);
        TextView noView = (TextView) emptyView.findViewById(R.id.nofile_tv);
        noView.setText(context.getResources().getText(R.string.ls_no_appdata_text));
        lv.setAdapter(datas.get(position));
        container.addView(view);
        //设置ListView条目的监听
        lv.setOnItemClickListener(listener);
        // The listener is read when a page is built, so setOnItemClickListener must be called
        // before pages are instantiated to reach them.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned.
        container.removeView((View) object);
    }
}
