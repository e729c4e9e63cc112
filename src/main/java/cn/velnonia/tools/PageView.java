package cn.velnonia.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.velnonia.data.infos.Business;

import java.util.List;

/**
 * One page of the emoji panel (FaceView): a grid of the page's emoji, the delete key last; a tap
 * hands the item to the OnFaceItemListener.
 */
public class PageView extends GridView {

    public interface OnFaceItemListener {
        void clickItem(Business business);
    }

    public PageView(Context context, final List<Business> businesses, final OnFaceItemListener listener) {
        super(context);
        setNumColumns(7);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return businesses.size();
            }

            @Override
            public Business getItem(int position) {
                return businesses.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                iv.setImageResource(getItem(position).getImgId());
                return iv;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.clickItem(businesses.get(position));
            }
        });
    }
}
