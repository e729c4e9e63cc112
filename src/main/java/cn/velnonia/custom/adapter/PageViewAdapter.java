package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velnonia.data.infos.Channel;
import cn.velnonia.tools.PageView;

import java.util.List;

/** The pages of the emoji panel: one PageView per channel, for BusinessView. */
public class PageViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<Channel> channels;
    private final PageView.OnFaceItemListener listener;

    public PageViewAdapter(Context context, List<Channel> channels, PageView.OnFaceItemListener listener) {
        this.context = context;
        this.channels = channels;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return new PageView(context, getItem(position).getBusinesses(), listener);
    }
}
