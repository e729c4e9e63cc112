package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MeInfo implements Serializable {

    private String userName;
    private String pictureId;
    private String citizenCard;
    private String idNumber;
    private String realnamestate;

    public String getUserName() {
        return userName;
    }

    public String getPictureId() {
        return pictureId;
    }

    public String getCitizenCard() {
        return citizenCard;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getRealnamestate() {
        return realnamestate;
    }
}
