package com.ixlavik.intelligenceportal.model.newcity;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class NewsInfo implements Serializable {

    private String imgUrl;
    private String newsId;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNewsId() {
        return newsId;
    }
}
