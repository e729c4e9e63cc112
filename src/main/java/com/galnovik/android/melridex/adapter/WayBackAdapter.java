/*
 * Lists contact backup history as two kinds of rows. An entry with contents becomes a header row
 * showing its date. An entry with a time becomes an info row built from its JSON summary, with a
 * restore button. Tapping the button is tracked, and when the adapter's context is a
 * WayBackActivity it calls reBackData with that entry. setDate and setHistory append through
 * ArrayAdapter.add and addAll.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.WayBackActivity;
import com.melridex.client.model.LContactHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WayBackAdapter extends ArrayAdapter<LContactHistory>{
    private static final String TAG = WayBackActivity.class.getName();
    private LayoutInflater inflater;
    private Context context;
    public  WayBackAdapter(Context context,ArrayList<LContactHistory> histories){
        super(context, R.layout.ls_way_bak_time_item,histories);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * convertView is never reused, because every row is inflated fresh. An entry with neither
     * contents nor a non-blank time returns an empty view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LContactHistory history = getItem(position);
        if(history.contents != null && !history.contents.isEmpty()){
             convertView = inflater.inflate(R.layout.ls_way_bak_time_item,parent,false);
            ((TextView)convertView.findViewById(R.id.lw_way_back_time_tip)).setText(history.date);
        }else if(history.contents == null || history.contents.isEmpty()){
            if(history.time != null && !history.time.trim().isEmpty()){
                convertView = inflater.inflate(R.layout.ls_way_bak_info_item,parent,false);
                try {
                    // The summary must be JSON holding "rev", "add_count" and "count". The tip is
                    // built first, so a missing rev or add_count leaves the whole row at its
                    // layout defaults. A missing count leaves only the time filled in.
                    JSONObject json = new JSONObject(history.summary);
                    // The format string gets rev first, then add_count.
                    String tip = context.getString(R.string.ls_lw_way_bak_item_tips,json.getString("rev"),json.getString("add_count"));
                    TextView.class.cast(convertView.findViewById(R.id.lw_way_back_time_view)).setText(history.time);
                    TextView.class.cast(convertView.findViewById(R.id.lw_way_back_item_upload_count)).setText(json.getString("count"));
                    TextView.class.cast(convertView.findViewById(R.id.lw_way_back_item_tips)).setText(tip);
                    TextView.class.cast(convertView.findViewById(R.id.lw_way_back_item_device_view)).setText(history.device_name);
                    Button.class.cast(convertView.findViewById(R.id.lw_way_back_reback_btn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the click with the applog tracker before acting on it.
                            Tracker.onClick(v);
                            // In any other host context the button only records the click.
                            if(context instanceof WayBackActivity){
                                WayBackActivity.class.cast(context).reBackData(history);
                            }
                        }
                    });
                }catch (JSONException e){
                    e.getMessage();
                }
            }else{
                convertView = new View(context);
            }
        }
        return convertView;
    }
    /**
     * Appends one entry to the end of the list.
     */
    public void setDate(LContactHistory date){
        this.add(date);
    }
    public void setHistory(List<LContactHistory> history){
        this.addAll(history);
    }
}
