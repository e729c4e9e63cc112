package com.ixlavik.intelligenceportal.model.family.fee.electric;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.ArrayList;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerDetailList extends CacheableEntity implements Serializable {

    private String status;
    private ArrayList<com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailItem> powerDetailList;
    private String busitime;
    private String zhh;
    private String busiid;
    private String yzfCode;
    private String yzfName;
    private String yzfCallback;

    public String getStatus() {
        return status;
    }

    /** False when the reply came from the cache (cache data type 1). */
    public boolean isDataFromNet() {
        return getCacheDataType() != 1;
    }

    public ArrayList<com.ixlavik.intelligenceportal.model.family.fee.electric.PowerDetailItem> getPowerDetailList() {
        return powerDetailList;
    }

    public String getBusitime() {
        return busitime;
    }

    public String getZhh() {
        return zhh;
    }

    public String getBusiid() {
        return busiid;
    }

    public String getYzfCode() {
        return yzfCode;
    }

    public String getYzfName() {
        return yzfName;
    }

    public String getYzfCallback() {
        return yzfCallback;
    }
}
