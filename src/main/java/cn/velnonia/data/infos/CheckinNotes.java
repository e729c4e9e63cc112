package cn.velnonia.data.infos;

import java.io.Serializable;

public class CheckinNotes implements Serializable {
    private UserInfo checkPerson;
    private String checkTime;
    private String checkId;
    private String checkSummary;

    public UserInfo getCheckPerson() {
        return checkPerson;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCheckId() {
        return checkId;
    }

    public String getCheckSummary() {
        return checkSummary;
    }
}
