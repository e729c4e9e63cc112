package com.galnovik.android.melridex.bean;

import java.io.Serializable;

/**
 * An app the user can download to open a file type: its name, download address and picture.
 */
public class OpenSoft implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String downUrl;
    private int image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

}
