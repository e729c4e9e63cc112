package com.ixlavik.intelligenceportal.model.my;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class CalendarInfo implements Serializable {

    private String isChoose;
    private String isCurMon;
    private String year;
    private String month;
    private String day;
    private String isPlan;
    private String isCom;
    private String isToday;
    private String lunar;

    public String getIsCurMon() {
        return isCurMon;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getIsToday() {
        return isToday;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public String getIsPlan() {
        return isPlan;
    }

    public String getIsCom() {
        return isCom;
    }

    public String getLunar() {
        return lunar;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }

    public void setIsPlan(String isPlan) {
        this.isPlan = isPlan;
    }

    public void setIsCom(String isCom) {
        this.isCom = isCom;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setIsCurMon(String isCurMon) {
        this.isCurMon = isCurMon;
    }

    public void setIsToday(String isToday) {
        this.isToday = isToday;
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }
}
