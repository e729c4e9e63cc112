/*
 * Binds a list of CommonInfo entries to rows of a list shown in a dialog, one row per entry with a
 * name, a status image and a striped background. getView recycles row views through a ViewHolder
 * stored as the view tag, and setNotifyData swaps the backing list and triggers a redraw.
 */
package com.dalravia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravia.fangxun.R;
import com.dalravia.fangxun.element.CommonInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonDialogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so the adapter works on that list by
     * reference.
     */
    private List<CommonInfo> list = new ArrayList<CommonInfo>();
    private LayoutInflater inflater;

    public CommonDialogAdapter(Context context, List<CommonInfo> list) {
        this.mContext = context;
        this.list = list;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not stay with an entry when the list changes.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its three child views are looked up once. A recycled row
        // gets them back from its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.common_dialog_adapter, null);
             holder.common_name=(TextView)convertView.findViewById(R.id.tv_common_name);
             holder.common_img=(ImageView)convertView.findViewById(R.id.common_img);
            holder.common_rl = (RelativeLayout) convertView.findViewById(R.id.rl_common_adapter);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonInfo obj = (CommonInfo) getItem(position);
        holder.common_name.setText(obj.getCamera_name());
        // Only an HLS status of exactly "1" picks the selected drawable; any other value shows the
        // plain cell.
        if(obj!=null && obj.getHlsStatus().equals("1")){
            holder.common_img.setBackgroundResource(R.drawable.common_cell_select);
        }else{
            holder.common_img.setBackgroundResource(R.drawable.common_cell);
        }
        // Rows alternate backgrounds by parity: position 0 gets white_press, 1 gets white, and 2
        // gets white_press again.
        if (position % 2 == 1) {
            holder.common_rl
                    .setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.common_rl.setBackgroundColor(mContext.getResources().getColor(R.color.white_press));

        }


        return convertView;
    }

    class ViewHolder {
        RelativeLayout common_rl;
        ImageView common_img;
        TextView common_name;

    }

    /**
     * The list held until now is cleared in place, unless it is the new list itself, so a caller
     * still holding it sees it emptied. The new list is then held by reference.
     */
    public void setNotifyData(List<CommonInfo> list){
        if (this.list != list) {
            this.list.clear();
        }
        this.list = list;
        notifyDataSetChanged();
    }
}
