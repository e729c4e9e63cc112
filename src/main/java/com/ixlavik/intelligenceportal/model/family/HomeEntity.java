package com.ixlavik.intelligenceportal.model.family;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class HomeEntity implements Serializable {

    private String monitorStatus;
    private String home;
    private String _user;
    private List electricitys;
    private String graybeardWatchers;

    public String getMonitorStatus() {
        return monitorStatus;
    }

    public String getHome() {
        return home;
    }

    public List getElectricitys() {
        return electricitys;
    }

    public String getGraybeardWatchers() {
        return graybeardWatchers;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
