/*
 * Merges several child adapters into one list in which each category's rows are preceded by a
 * single title row. Positions are flattened: each category takes its child's count plus 1 slots.
 * For example, A with 2 items and B with 3 give 7 rows, and position 4 maps to B's item 0. View
 * type 0 is reserved for titles, and each child's own types are shifted past the types of earlier
 * children. Subclasses supply the title row through getTitleView.
 */
package com.galnovik.android.melridex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.galnovik.android.melridex.model.Category;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryAdapter extends BaseAdapter {

    private List<Category> categories = new ArrayList<Category>();

    public void addCategory(String title, Adapter adapter) {
        categories.add(new Category(title, adapter));
    }

    public int getCount() {
        int total = 0;
        for (Category category : categories) {
            total += category.getAdapter().getCount() + 1;
        }
        return total;
    }

    /**
     * Position 0 of a category's range returns the Category object itself, not a child item. A
     * position past the end gives null.
     */
    public Object getItem(int position) {
        for (Category category : categories) {
            if (position == 0) {
                return category;
            }

            int size = category.getAdapter().getCount() + 1;
            if (position < size) {
                return category.getAdapter().getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    public int getViewTypeCount() {
        // The 1 is the shared title type. For example, A with 1 type and B with 2 types give 4.
        int total = 1;
        for (Category category : categories) {
            total += category.getAdapter().getViewTypeCount();
        }
        return total;
    }

    public int getItemViewType(int position) {
        int type = 1;
        for (Category category : categories) {
            if (position == 0) {
                return 0;
            }

            int size = category.getAdapter().getCount() + 1;
            if (position < size) {
                // With A having 1 type, B's items start at type 2 (1 + 1 + B's own type).
                return type + category.getAdapter().getItemViewType(position - 1);
            }

            position -= size;
            type += category.getAdapter().getViewTypeCount();
        }
        // -1 is returned only for a position beyond every category.
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int item = 0;
        for (Category category : categories) {
            if (position == 0) {
                // item is the zero-based index of the category whose title is being drawn.
                return getTitleView(category.getTitle(), item, convertView, parent);
            }

            int size = category.getAdapter().getCount() + 1;
            if (position < size) {
                return category.getAdapter().getView(position - 1, convertView, parent);
            }

            position -= size;
            item++;
        }
        return null;
    }

    protected abstract View getTitleView(String caption, int index, View convertView,
                                         ViewGroup parent);

    public long getItemId(int position) {
        // Ids are the flattened positions, so they change when a category grows or shrinks.
        return position;
    }

}
