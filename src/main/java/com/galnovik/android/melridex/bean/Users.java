package com.galnovik.android.melridex.bean;

import java.io.Serializable;

/**
 * A user a folder is shared with.
 */
public class Users implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private boolean selected;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
