package com.ixlavik.intelligenceportal.model.city.config;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PlugConfig implements Serializable {

    private String curVersion;
    private String downloadpath;
    private String remark;
    private String versionName;
    private String versionPlug;

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionPlug(String versionPlug) {
        this.versionPlug = versionPlug;
    }
}
