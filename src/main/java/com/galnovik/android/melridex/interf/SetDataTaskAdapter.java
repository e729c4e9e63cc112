package com.galnovik.android.melridex.interf;

import com.galnovik.android.melridex.model.Details;

import java.util.Comparator;
import java.util.List;

/**
 * A list adapter the data tasks fill and sort.
 */
public interface SetDataTaskAdapter<T extends Details> {

    void add(List<T> items);

    void remove(List<T> items);

    int getCount();

    T getItem(int position);

    void setNotifyOnChange(boolean notifyOnChange);

    void sort(Comparator<? super T> comparator);
}
