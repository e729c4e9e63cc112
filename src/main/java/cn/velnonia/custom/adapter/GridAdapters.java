/*
 * Fills an image grid with one image resource per Business entry, keeping the ImageView lookup in
 * a Holder stored in each cell's tag so recycled cells skip findViewById.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.velnonia.data.infos.Business;
import cn.velnonia.workgroup.R;

import java.util.List;

public class GridAdapters extends ArrayAdapter<Business>{
    
    LayoutInflater mInflater;
    Context mContext;
    
    public GridAdapters(Context context, List<Business> buses) {
        // Resource 0 is passed because getView is overridden, so ArrayAdapter never inflates a
        // layout of its own.
        super(context, 0, buses);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }
    static class Holder {
        ImageView img;
    }
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         Business bus = getItem(position);
          if (convertView == null) {
              convertView = mInflater.inflate(R.layout.gp_img_grid_item, null);
          }
          // A new cell has no tag yet, so its Holder is built once and stored below; a recycled
          // cell reuses its Holder.
          Holder holder = (Holder) convertView.getTag();
          if (holder == null) {
              holder = new Holder();
              holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
          }
          holder.img.setImageResource(bus.getImgId());
          // Stored after every bind; for a recycled cell it is the same Holder again.
          convertView.setTag(holder);
          return convertView;
      }
        
}
