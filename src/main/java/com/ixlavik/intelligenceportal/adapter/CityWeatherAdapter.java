/*
 * Binds one air-quality row per map entry: the place and number text, a trend arrow, and a level
 * label whose text picks the color of both the number and the label. Rows reuse their inflated
 * layout through a holder stored as the view's tag.
 */
package com.ixlavik.intelligenceportal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CityWeatherAdapter extends BaseAdapter{
    /**
     * The empty list is replaced by the constructor argument, which may be null; getCount then
     * reports zero rows.
     */
    private List<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
    private Context context;
    
    public CityWeatherAdapter(Context context,List<HashMap<String,String>> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        if(items == null) return 0;
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // No item object is exposed, so click handlers must index their own list with the
        // position.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        WeatherItemHolder holder = null;
        if(convertView == null){
            holder = new WeatherItemHolder();
            // Inflated with no parent, so the layout_ attributes on the item XML's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.city_weather_item, null);
            holder.placeView = (TextView) convertView.findViewById(R.id.jiance_place);
            holder.numView = (TextView) convertView.findViewById(R.id.jiance_num);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow_img);
            holder.levelView = (TextView) convertView.findViewById(R.id.wuran_chendu);
            convertView.setTag(holder);
        }else{
            holder = (WeatherItemHolder) convertView.getTag();
        }
        
        // Row values are read by the map keys "jiance_place", "jance_num", "trend" and
        // "wuran_chendu"; a missing key gives null text.
        holder.placeView.setText(items.get(position).get("jiance_place"));
        holder.numView.setText(items.get(position).get("jance_num"));
        
        // Only a trend of exactly "0" shows the up arrow; any other value, such as "1", shows the
        // down arrow.
        if(items.get(position).get("trend").equals("0")){
            holder.arrowView.setBackgroundResource(R.drawable.arrow_up);
        }else{
            holder.arrowView.setBackgroundResource(R.drawable.arrow_down);
        }
        
        String wuran = items.get(position).get("wuran_chendu");
        holder.levelView.setText(wuran);
        
        // Six fixed level texts each map to one of the colors air_color_one through air_color_six.
        // Text outside those six leaves both colors as they were.
        if(wuran.equals("优")){
            holder.numView.setTextColor(context.getResources().getColor(R.color.air_color_one));
            holder.levelView.setTextColor(context.getResources().getColor(R.color.air_color_one));
        }else if(wuran.equals("良")){
            holder.numView.setTextColor(context.getResources().getColor(R.color.air_color_two));
            holder.levelView.setTextColor(context.getResources().getColor(R.color.air_color_two));
        }else if(wuran.equals("轻度污染")){
            holder.numView.setTextColor(context.getResources().getColor(R.color.air_color_three));
            holder.levelView.setTextColor(context.getResources().getColor(R.color.air_color_three));
        }else if(wuran.equals("中度污染")){
            holder.numView.setTextColor(context.getResources().getColor(R.color.air_color_four));
            holder.levelView.setTextColor(context.getResources().getColor(R.color.air_color_four));
        }else if(wuran.equals("重度污染")){
            holder.numView.setTextColor(context.getResources().getColor(R.color.air_color_five));
            holder.levelView.setTextColor(context.getResources().getColor(R.color.air_color_five));
        }else if(wuran.equals("严重污染")){
            holder.numView.setTextColor(context.getResources().getColor(R.color.air_color_six));
            holder.levelView.setTextColor(context.getResources().getColor(R.color.air_color_six));
        }
        return convertView;
    }
    
    final class WeatherItemHolder{
        
        TextView placeView;
        TextView numView;
        TextView levelView;
        ImageView arrowView;
        
    }
    
}
