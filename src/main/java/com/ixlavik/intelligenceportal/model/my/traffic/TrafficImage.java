package com.ixlavik.intelligenceportal.model.my.traffic;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class TrafficImage implements Serializable {

    private String result;
    private String imageURL;
    private String picNum;
    private String value;

    public String getResult() {
        return result;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getValue() {
        return value;
    }

    public String getPicNum() {
        return picNum;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setPicNum(String picNum) {
        this.picNum = picNum;
    }
}
