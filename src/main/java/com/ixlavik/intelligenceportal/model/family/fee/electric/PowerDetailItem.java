package com.ixlavik.intelligenceportal.model.family.fee.electric;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class PowerDetailItem implements Serializable {

    private String dz;
    private String dfny;
    private String dl;
    private String df;
    private String jfrq;
    private String jfzt;
    private String powerFee;
    private double powerFeeDouble;

    public String getDz() {
        return dz;
    }

    public String getDfny() {
        return dfny;
    }

    public String getDl() {
        return dl;
    }

    public String getDf() {
        return df;
    }

    public String getJfrq() {
        return jfrq;
    }

    public String getJfzt() {
        return jfzt;
    }

    public String getPowerFee() {
        return powerFee;
    }

    public double getPowerFeeDouble() {
        return powerFeeDouble;
    }
}
