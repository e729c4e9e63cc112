package com.ixlavik.intelligenceportal.model.newcity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ArtInfo implements Serializable {

    private String imgUrl;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }
}
