package com.ixlavik.intelligenceportal.model.my.personcenter;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PersonInfo implements Serializable {

    private String dimenFlag;
    private String pictureId;
    private String userName;
    private String userType;
    private String userScore;

    public String getDimenFlag() {
        return dimenFlag;
    }

    public String getPictureId() {
        return pictureId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserScore() {
        return userScore;
    }
}
