package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.view.PinnedHeaderListView;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The modules a template slot may show, grouped by their class (cityClass); as the list scrolls,
 * the pinned header shows the class of the first visible module.
 */
public final class ChooseModuleAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private final BaseActivity activity;
    private final List<LinearItem> sourceItems;
    /** The modules listed, in the order shown. */
    public final List<LinearItem> visibleItems = new ArrayList<LinearItem>();

    public ChooseModuleAdapter(BaseActivity activity, List<LinearItem> sourceItems) {
        this.activity = activity;
        this.sourceItems = sourceItems;
    }

    /**
     * Lists the modules whose type is among allowModule (separated by "," or "|"; empty allows
     * all), those of one class together.
     */
    public void updateSections(String allowModule) {
        visibleItems.clear();
        List<String> allowed = allowModule == null || allowModule.length() == 0 ? null
                : Arrays.asList(allowModule.split("[,|]"));
        List<String> sections = new ArrayList<String>();
        for (LinearItem item : sourceItems) {
            if (allowed == null || allowed.contains(item.getModuleType())) {
                if (!sections.contains(sectionOf(item))) {
                    sections.add(sectionOf(item));
                }
            }
        }
        for (String section : sections) {
            for (LinearItem item : sourceItems) {
                if ((allowed == null || allowed.contains(item.getModuleType()))
                        && section.equals(sectionOf(item))) {
                    visibleItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    private static String sectionOf(LinearItem item) {
        return item.getCityClass() == null ? "" : item.getCityClass();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.lineartemplate_choosemoduleitem, parent, false);
        }
        LinearItem item = visibleItems.get(position);
        boolean first = position == 0 || !sectionOf(visibleItems.get(position - 1)).equals(sectionOf(item));
        TextView section = (TextView) convertView.findViewById(R.id.choosemodule_section);
        section.setText(sectionOf(item));
        section.setVisibility(first ? View.VISIBLE : View.GONE);
        String name = item.getSecTitle() != null ? item.getSecTitle() : item.getTitle();
        ((TextView) convertView.findViewById(R.id.choosemodule_name)).setText(name);
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!(view instanceof PinnedHeaderListView)) {
            return;
        }
        View header = ((PinnedHeaderListView) view).getPinnedHeaderView();
        if (header != null && firstVisibleItem < visibleItems.size()) {
            TextView title = (TextView) header.findViewById(R.id.choosemodule_title);
            title.setText(sectionOf(visibleItems.get(firstVisibleItem)));
            view.invalidate();
        }
    }
}
