package com.ixlavik.intelligenceportal_demo.model;

import java.io.Serializable;

/** One icon of the home screen's top grid: its position, picture and caption. */
public class IconEntry implements Serializable {
    public final int index;
    public final int iconRes;
    public final String name;

    public IconEntry(int index, int iconRes, String name) {
        this.index = index;
        this.iconRes = iconRes;
        this.name = name;
    }
}
