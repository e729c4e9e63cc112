package com.galnovik.android.melridex.model;

import android.graphics.drawable.Drawable;

/**
 * The cells of a menu grid: a picture and a title each.
 */
public class MenuItemData {
    private final Drawable[] drawables;
    private final String[] titles;

    public MenuItemData(Drawable[] drawables, String[] titles) {
        this.drawables = drawables;
        this.titles = titles;
    }

    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    public Drawable getDrawable(int position) {
        return drawables[position];
    }

    public String getTitle(int position) {
        return titles[position];
    }
}
