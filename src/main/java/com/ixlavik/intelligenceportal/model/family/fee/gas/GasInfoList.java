package com.ixlavik.intelligenceportal.model.family.fee.gas;

import com.ixlavik.intelligenceportal.model.CacheableEntity;
import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class GasInfoList extends CacheableEntity implements Serializable {

    private String yzfCode;
    private String yzfName;
    private String yzfCallback;
    private String arrearage;
    private List<GasInfo> gasDetails;

    public String getYzfCode() {
        return yzfCode;
    }

    public String getYzfName() {
        return yzfName;
    }

    public String getYzfCallback() {
        return yzfCallback;
    }

    public String getArrearage() {
        return arrearage;
    }

    public List<GasInfo> getGasDetails() {
        return gasDetails;
    }
}
