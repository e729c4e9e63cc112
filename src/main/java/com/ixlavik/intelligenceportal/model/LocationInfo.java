package com.ixlavik.intelligenceportal.model;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class LocationInfo implements Serializable {

    private int _id;
    private String uuid;
    private String latitude;
    private String longitude;
    private String userid;
    private String createTime;
    private String moudlekey;
    private String uploadType;

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMoudlekey(String moudlekey) {
        this.moudlekey = moudlekey;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
