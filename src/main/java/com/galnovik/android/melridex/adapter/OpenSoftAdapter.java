/*
 * Lists OpenSoft entries as rows with a name, an image and a download label, and all download
 * labels share one click listener. The list is null until setDatas is called, and getCount,
 * getItem and getView read it directly, so data must be set before the adapter is attached.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.OpenSoft;

import java.util.List;

public class OpenSoftAdapter extends BaseAdapter {

    private List<OpenSoft> datas;
    private LayoutInflater inflater;
    private Context context;
    private View.OnClickListener onClickListener;

    public OpenSoftAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public OpenSoft getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    public List<OpenSoft> getDatas() {
        return datas;
    }

    public void setDatas(List<OpenSoft> datas) {
        this.datas = datas;
    }

    /**
     * Empties the current list in place, so the caller's list is emptied too; it doesn't redraw.
     */
    public void clear() {
        if (datas != null) {
            datas.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpenSoft soft = datas.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.ls_popup_download_tip_item, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.soft_name = (TextView) convertView
                    .findViewById(R.id.soft_name);
            holder.soft_img = (ImageView) convertView
                    .findViewById(R.id.soft_img);
            holder.soft_down = (TextView) convertView
                    .findViewById(R.id.soft_down);
            // Attached only on inflation, so setOnClickListener needs to run before rows are
            // built.
            holder.soft_down.setOnClickListener(onClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on every bind since recycled rows change position; the listener reads this tag
        // to find the entry.
        holder.soft_down.setTag(position);
        // As in the news list, only positions 0 and 1 are shown selected.
        holder.soft_name.setSelected(position <= 1);
        holder.soft_img.setSelected(position <= 1);
        holder.soft_name.setText(soft.getName());
        // getImage supplies a drawable resource id.
        holder.soft_img.setImageResource(soft.getImage());
        return convertView;
    }

    static class ViewHolder {
        TextView soft_name;
        ImageView soft_img;
        TextView soft_down;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
