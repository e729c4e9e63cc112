package com.ixlavik.intelligenceportal.model.city;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CityMainName implements Serializable {

    private String key;
    private String cityClassid;
    private int picId;
    private String name;
    private String moudleType;
    private String moudleUrl;
    private String moudlePicUrl;

    public CityMainName() {
    }

    public CityMainName(String key, int picId, String name) {
        this.key = key;
        this.picId = picId;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getCityClassid() {
        return cityClassid;
    }

    public int getPicId() {
        return picId;
    }

    public String getName() {
        return name;
    }

    public String getMoudleType() {
        return moudleType;
    }

    public String getMoudleUrl() {
        return moudleUrl;
    }

    public String getMoudlePicUrl() {
        return moudlePicUrl;
    }

    public void setMoudleUrl(String moudleUrl) {
        this.moudleUrl = moudleUrl;
    }

    public void setMoudlePicUrl(String moudlePicUrl) {
        this.moudlePicUrl = moudlePicUrl;
    }

    public void setMoudleType(String moudleType) {
        this.moudleType = moudleType;
    }

    public void setCityClassid(String cityClassid) {
        this.cityClassid = cityClassid;
    }
}
