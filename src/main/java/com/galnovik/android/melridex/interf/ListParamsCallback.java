package com.galnovik.android.melridex.interf;

/**
 * The paging, order and filter a list screen asks its list operations for.
 */
public interface ListParamsCallback {

    int getAction();

    void setAction(int action);

    int getFilter();

    void setFilter(int filter);

    int getLimit();

    void setLimit(int limit);

    int getOffset();

    void setOffset(int offset);

    int getOrder();

    void setOrder(int order);

    int getSort();

    void setSort(int sort);

    void showWait();

    void hideWait();

    void hideWait(boolean noFile);

    void notifyView(boolean stopRefresh);
}
