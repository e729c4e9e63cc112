/*
 * Shows a route's step list as rows, with fixed roles by position: row 0 is a header with a map
 * button, row 1 gets a start flag, the last row gets an end flag and each row in between gets a
 * grey numbered point. The map button opens WebMapActivity with the route data, start and stop
 * coordinates and type. Those values are read from the setters only when the button is tapped, so
 * they must be set before the user taps it.
 */
package com.dorvilix.traffic.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvilix.traffic.app.R;
import com.dorvilix.traffic.app.activity.WebMapActivity;
import com.dorvilix.traffic.app.vo.StepInfo;

import java.util.List;

public class BikeResultAdapter
        extends BaseAdapter
{
    Context context;
    private List<StepInfo> list;
    private LayoutInflater mInflater;
    /**
     * The flag fields are never read by this class, while the lat/lon fields go into the map
     * intent.
     */
    String startflag;
    String startlat;
    String startlon;
    String stopflag;
    String stoplat;
    String stoplon;
    private String type;

    public String getType()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getStartlon()
    {
        return this.startlon;
    }

    public void setStartlon(String startlon)
    {
        this.startlon = startlon;
    }

    public String getStartlat()
    {
        return this.startlat;
    }

    public void setStartlat(String startlat)
    {
        this.startlat = startlat;
    }

    public String getStartflag()
    {
        return this.startflag;
    }

    public void setStartflag(String startflag)
    {
        this.startflag = startflag;
    }

    public String getStoplon()
    {
        return this.stoplon;
    }

    public void setStoplon(String stoplon)
    {
        this.stoplon = stoplon;
    }

    public String getStoplat()
    {
        return this.stoplat;
    }

    public void setStoplat(String stoplat)
    {
        this.stoplat = stoplat;
    }

    public String getStopflag()
    {
        return this.stopflag;
    }

    public void setStopflag(String stopflag)
    {
        this.stopflag = stopflag;
    }

    private String data;

    public String getData()
    {
        return this.data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * The list is kept by reference, and getCount reads its size on every call, so it must not be
     * null.
     */
    public BikeResultAdapter(Context context, List<StepInfo> list)
    {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        return this.list.size();
    }

    public Object getItem(int position)
    {
        return this.list.get(position);
    }

    public long getItemId(int position)
    {
        // Row ids are simply positions, so an id does not stay tied to a step if the list changes.
        return position;
    }

    public int getItemViewType(int position)
    {
        return 0;
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    /**
     * Each row is inflated once, and its child views are cached in a ViewHolder stored as the
     * view's tag, so recycled rows skip findViewById.
     */
    public View getView(int position, View view, ViewGroup parent)
    {
        StepInfo stepInfo = this.list.get(position);
        ViewHolder holder;
        if (view == null)
        {
            // A null parent inflates without attaching, so the root's layout params from the XML
            // are not applied.
            view = this.mInflater.inflate(R.layout.st_listitem_line_detail_car_new, null);
            holder = new ViewHolder();
            holder.tvSchema = ((TextView)view.findViewById(R.id.img_flag));
            holder.tvStep = ((TextView)view.findViewById(R.id.step_name));
            holder.mapBtn = ((ImageButton)view.findViewById(R.id.map_btn));
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        holder.tvStep.setText(stepInfo.getDesc());
        if (position == 0)
        {
            // Every branch sets the flag and button visibility and text again, since a recycled
            // view still carries the last row's state.
            holder.tvSchema.setVisibility(View.GONE);
            holder.tvSchema.setText("");
            holder.mapBtn.setVisibility(View.VISIBLE);
            // The listener is attached again on each bind, and the getters run at click time, so
            // later setter calls still reach the intent.
            holder.mapBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(BikeResultAdapter.this.context, WebMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", BikeResultAdapter.this.getData());
                    bundle.putString("startlon", BikeResultAdapter.this.getStartlon());
                    bundle.putString("startlat", BikeResultAdapter.this.getStartlat());
                    bundle.putString("stoplon", BikeResultAdapter.this.getStoplon());
                    bundle.putString("stoplat", BikeResultAdapter.this.getStoplat());
                    bundle.putString("type", BikeResultAdapter.this.getType());
                    intent.putExtras(bundle);
                    BikeResultAdapter.this.context.startActivity(intent);
                }
            });
        }
        else if (position == 1)
        {
            // Position 1 is checked before the last-row case, so with a two-item list row 1 shows
            // the start flag, not the end flag.
            holder.tvSchema.setVisibility(View.VISIBLE);
            holder.tvSchema.setBackgroundResource(R.drawable.st_img_star_flag_s);
            holder.tvSchema.setText("");
            holder.mapBtn.setVisibility(View.GONE);
        }
        else if (position == this.list.size() - 1)
        {
            // This is reached only for lists of three or more rows, where the final step gets the
            // end flag.
            holder.tvSchema.setVisibility(View.VISIBLE);
            holder.tvSchema.setBackgroundResource(R.drawable.st_img_end_flag_s);
            holder.tvSchema.setText("");
            holder.mapBtn.setVisibility(View.GONE);
        }
        else
        {
            holder.tvSchema.setVisibility(View.VISIBLE);
            holder.tvSchema.setBackgroundResource(R.drawable.st_grey_point_bg);
            // The numbering skips the header and start rows, so position 2 shows "1" and position
            // 3 shows "2".
            holder.tvSchema.setText("" + (position - 1));
            holder.mapBtn.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the three child views of one inflated row, looked up once when that row is inflated.
     */
    static class ViewHolder
    {
        private ImageButton mapBtn;
        private TextView tvSchema;
        private TextView tvStep;
    }
}
