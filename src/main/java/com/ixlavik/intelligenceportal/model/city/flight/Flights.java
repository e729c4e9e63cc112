/*
 * Plain data holder for one flight: every field is a String stored as given, with one getter and
 * one setter per field. Only getHangkonggongsi changes its value on the way out. No field is
 * checked, parsed or compared with another, so times and status reach callers exactly as they were
 * set.
 */
package com.ixlavik.intelligenceportal.model.city.flight;

/**
 * 航班对象。
 * 
 */
public class Flights {

    /** 计划起飞 */
    private String jihuaqifei;
    /** 实际起飞 */
    private String shijiqifei;
    /** 计划降落 */
    private String jihuajiangluo;
    /** 实际降落 */
    private String shijijiangluo;
    /** 始发站 */
    private String shifazhan;
    /** 目的站 */
    private String mudizhan;
    /** 航班号 */
    private String hangbanhao;
    /** 航空公司 */
    private String hangkonggongsi;
    /** 状态 */
    private String zhuangtai;
    /** 变更起飞 */
    private String biangengqifei;
    /** 变更降落 */
    private String biangenjiangluo;

    public String getBiangengqifei() {
        return biangengqifei;
    }

    public void setBiangengqifei(String biangengqifei) {
        this.biangengqifei = biangengqifei;
    }

    public String getBiangenjiangluo() {
        return biangenjiangluo;
    }

    public void setBiangenjiangluo(String biangenjiangluo) {
        this.biangenjiangluo = biangenjiangluo;
    }
    
    
    /**
     * 航空公司，去掉末尾的"航空"。
     * @return 航空公司
     */
    public String getHangkonggongsi() {
        // The null check comes first, so a null value is returned as null. The trailing two
        // characters "航空" are removed on read, e.g. "XY航空" gives "XY", and a value of just "航空"
        // gives "".
        if (this.hangkonggongsi != null && this.hangkonggongsi.endsWith("航空")) {
            return this.hangkonggongsi.substring(0, hangkonggongsi.length() - 2);
        }
        return hangkonggongsi;
    }

    /**
     * Stores the full text, suffix included; only the getter trims it, so the stored field and the
     * getter's result can differ.
     */
    public void setHangkonggongsi(String hangkonggongsi) {
        this.hangkonggongsi = hangkonggongsi;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getHangbanhao() {
        return hangbanhao;
    }

    public void setHangbanhao(String hangbanhao) {
        this.hangbanhao = hangbanhao;
    }

    public String getJihuajiangluo() {
        return jihuajiangluo;
    }

    public void setJihuajiangluo(String jihuajiangluo) {
        this.jihuajiangluo = jihuajiangluo;
    }

    public String getJihuaqifei() {
        return jihuaqifei;
    }

    public void setJihuaqifei(String jihuaqifei) {
        this.jihuaqifei = jihuaqifei;
    }

    public String getMudizhan() {
        return mudizhan;
    }

    public void setMudizhan(String mudizhan) {
        this.mudizhan = mudizhan;
    }

    public String getShifazhan() {
        return shifazhan;
    }

    public void setShifazhan(String shifazhan) {
        this.shifazhan = shifazhan;
    }

    public String getShijijiangluo() {
        return shijijiangluo;
    }

    public void setShijijiangluo(String shijijiangluo) {
        this.shijijiangluo = shijijiangluo;
    }

    public String getShijiqifei() {
        return shijiqifei;
    }

    public void setShijiqifei(String shijiqifei) {
        this.shijiqifei = shijiqifei;
    }
}
