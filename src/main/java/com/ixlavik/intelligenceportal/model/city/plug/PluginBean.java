package com.ixlavik.intelligenceportal.model.city.plug;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PluginBean implements Serializable {

    private String versionName;
    private String label;
    private String pakageName;
    private int version;

    public String getPakageName() {
        return pakageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
