package com.ixlavik.intelligenceportal.model.city.plug;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PlugVersion implements Serializable {

    private int curVersion;
    private String downloadpath;
    private String versionName;
    private String versionPlug;

    public int getCurVersion() {
        return curVersion;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionPlug() {
        return versionPlug;
    }
}
