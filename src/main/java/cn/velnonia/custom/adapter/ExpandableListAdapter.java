/*
 * Backs an expandable list whose group rows come from a list of maps, each read for a "txt" label
 * and an "img" image address loaded through the image loader. A second table, text_array, holds
 * child labels by group and child index. A two-element selected pair marks which child is
 * highlighted: changeSelected updates it and redraws, and getChildView compares each child against
 * it. Because getChildrenCount reports zero, the list presents group rows only.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private String[][] text_array;
    private List<Map<String, Object>> list;
    /**
     * Group and child index of the highlighted child; -1 in both means nothing is highlighted,
     * since no real index is negative.
     */
    private int[] selected = {-1, -1};

    public ExpandableListAdapter(Context context, List<Map<String, Object>> list, String[][] text_array) {
        this.context = context;
        this.text_array = text_array;
        this.list = list;

    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for every group, so no child rows are requested whatever text_array holds.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Each map is expected to hold a "txt" entry; a missing key yields null here.
        return list.get(groupPosition).get("txt");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return text_array[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new row on each call instead of reusing convertView, so every group row is
        // built from scratch.
        View layout = View.inflate(context, R.layout.item_expandablelist_layout,null);
        ImageView img = layout.findViewById(R.id.img_icon);
        TextView txt = layout.findViewById(R.id.expandablelist_item_txt);
        ConstraintLayout cl_item = layout.findViewById(R.id.cl_item);

        cl_item.setBackgroundColor(Color.parseColor("#f0f0f0"));
        txt.setTextColor(Color.parseColor("#7b7c80"));

        txt.setText(list.get(groupPosition).get("txt").toString());
        // Calls toString on the "img" value, so every map needs that key or binding throws
        // NullPointerException.
        ImageLoader.getInstance().displayImage(list.get(groupPosition).get("img").toString(),img, CommonUtil.Imageoptions);
        return layout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View layout = View.inflate(context, R.layout.item_expandablelist_child_layout, null);
        TextView txt = layout.findViewById(R.id.expandablelist_child_item);
        txt.setText(text_array[groupPosition][childPosition]);
        // Both indices must match; for example selected {1, 0} highlights only the first child of
        // the second group.
        if (selected[0] == groupPosition && selected[1] == childPosition) {
            layout.setBackgroundColor(Color.parseColor("#c8c8c8"));
        } else {
            layout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void changeSelected(int group, int child) {
        // Refreshes only on an actual change, so repeating the same selection does not redraw the
        // list.
        if (group != selected[0] || child != selected[1]) {
            selected[0] = group;
            selected[1] = child;
            this.notifyDataSetChanged();
        }
    }
}
