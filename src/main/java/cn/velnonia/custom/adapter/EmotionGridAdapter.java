/*
 * Fills a grid of emotion icons whose array entries are decimal numbers, each added as an offset
 * to a base drawable id, and reuses inflated cells.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velnonia.workgroup.R;

public class EmotionGridAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected String[] infos;


    /**
     * Only the inflater is kept from the context, and the array entries must be numeric strings
     * for getView to succeed.
     */
    public EmotionGridAdapter(Context c, String[] infos, boolean isInit) {
        inflater = LayoutInflater.from(c);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.length;
    }

    @Override
    public String getItem(int position) {
        return infos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gp_emotion_grid_view,
                    null);
        }
        String emoj = getItem(position);
        ImageView iv = convertView.findViewById(R.id.appicon);
        // The id is computed as an offset, so an entry "5" selects the drawable five ids after
        // gp_f000. This assumes those drawables have consecutive ids, and a non-numeric entry
        // makes parseInt throw NumberFormatException.
        iv.setImageResource(R.drawable.gp_f000 + Integer.parseInt(emoj));
        iv.setAdjustViewBounds(true);
        // Layout params are set on every bind so each image fills its cell.
        iv.setLayoutParams(new AbsListView.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT)));

        return convertView;
    }

}
