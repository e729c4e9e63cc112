/*
 * Turns a list position into a view type, giving null entries a fixed type and delegating the rest
 * to subclasses.
 */
package com.garneren.lib.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

public abstract class ItemTypeResolver<T> {

    /**
     * List.get throws for a position outside 0 to size minus 1; a null entry yields -255 without
     * calling getViewType.
     */
    public final int getItemViewType(List<T> data, int position) {
        T item = data.get(position);
        if (item == null) {
            // view type used for missing items
            return -255;
        } else {
            return getViewType(item);
        }
    }

    protected abstract int getViewType(T item);

    public SparseIntArray viewTypes;

}
