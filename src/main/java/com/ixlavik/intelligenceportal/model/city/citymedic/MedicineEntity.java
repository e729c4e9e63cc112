package com.ixlavik.intelligenceportal.model.city.citymedic;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MedicineEntity implements Serializable {

    private String mediName;
    private String commonName;
    private String markType;
    private String payType;
    private String payPropo;
    private String isMediShow;
    private String remark;

    public String getMediName() {
        return mediName;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getMarkType() {
        return markType;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayPropo() {
        return payPropo;
    }

    public String getIsMediShow() {
        return isMediShow;
    }

    public String getRemark() {
        return remark;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setIsMediShow(String isMediShow) {
        this.isMediShow = isMediShow;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setMarkType(String markType) {
        this.markType = markType;
    }

    public void setMediName(String mediName) {
        this.mediName = mediName;
    }

    public void setPayPropo(String payPropo) {
        this.payPropo = payPropo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
