/*
 * Lists recommended users with their name, a reformatted creation time and an activation status
 * whose colour depends on its state. For a new row, getView inflates recommhistory_item, caches
 * its text views in a tagged holder and remembers the status view's original text colours;
 * recycled rows reuse that holder. Dates are parsed with inputFormat and written back out with
 * outputFormat. The status branch chooses both the label and its colour.
 */
package com.ixlavik.intelligenceportal.setting.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.setting.UserTuijianEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public final class RecommendHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserTuijianEntity> entities;
    /**
     * Parses timestamps that include seconds. outputFormat renders the same instant without them,
     * so a value in the "yyyy-MM-dd HH:mm:ss" form loses its final ":ss" part.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    final class RecommendViewHolder {
        TextView date;
        TextView name;
        TextView status;
        /**
         * The text colours the status view had right after inflation, used to undo the orange that
         * is set for unactivated entries.
         */
        ColorStateList statusColors;

        RecommendViewHolder() {
        }
    }

    public RecommendHistoryAdapter(Context context, List<UserTuijianEntity> list) {
        this.context = context;
        this.entities = list;
    }

    public final int getCount() {
        return this.entities.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RecommendViewHolder recommendViewHolder;
        if (convertView == null) {
            recommendViewHolder = new RecommendViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.recommhistory_item, null);
            recommendViewHolder.name = (TextView) view.findViewById(R.id.history_name);
            recommendViewHolder.date = (TextView) view.findViewById(R.id.history_date);
            recommendViewHolder.status = (TextView) view.findViewById(R.id.history_status);
            // Captured here, before any bind changes the colour, so that it holds the layout's own
            // colours.
            recommendViewHolder.statusColors = recommendViewHolder.status.getTextColors();
            view.setTag(recommendViewHolder);
        } else {
            recommendViewHolder = (RecommendViewHolder) convertView.getTag();
            view = convertView;
        }
        UserTuijianEntity userTuijianEntity = this.entities.get(position);
        recommendViewHolder.name.setText(userTuijianEntity.getUsername());
        try {
            // A createtime that doesn't match the input pattern throws ParseException, which is
            // printed, and the date view keeps its previous text.
            recommendViewHolder.date.setText(this.outputFormat.format(this.inputFormat.parse(userTuijianEntity.getCreatetime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "0" shows the activated label in the saved default colours, and any other value shows
        // the unactivated label in bind_orange. Restoring the saved colours matters because a
        // recycled row may still be orange from an earlier entry.
        if ("0".equals(userTuijianEntity.getIsactivation())) {
            recommendViewHolder.status.setText("认证");
            recommendViewHolder.status.setTextColor(recommendViewHolder.statusColors);
        } else {
            recommendViewHolder.status.setText("未认证");
            recommendViewHolder.status.setTextColor(this.context.getResources().getColor(R.color.bind_orange));
        }
        return view;
    }
}
