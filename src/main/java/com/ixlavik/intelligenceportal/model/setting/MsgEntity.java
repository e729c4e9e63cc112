package com.ixlavik.intelligenceportal.model.setting;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MsgEntity implements Serializable {

    private String msgCon;
    private String id;
    private String insertTime;
    private String readflag;

    public String getMsgCon() {
        return msgCon;
    }

    public String getId() {
        return id;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getReadflag() {
        return readflag;
    }

    public void setReadflag(String readflag) {
        this.readflag = readflag;
    }
}
