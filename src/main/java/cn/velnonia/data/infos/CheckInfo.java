/*
 * Holds one attendance record as a serializable bean: a numeric type plus id, location and time
 * strings, each read and written through a plain getter and setter with no validation.
 */
package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * 考勤-实体对象
 */
public class CheckInfo implements Serializable {

    /**
     * 考勤类型
     */
    private int checkType;

    /**
     * 考勤ID
     */
    private String checkId = "";

    /**
     * 考勤地点
     */
    private String checkLocation = "";

    /**
     * 定位时间
     */
    private String checkTime = "";

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    /**
     * The string fields start as empty strings, so these getters return "" rather than null until
     * a setter stores null.
     */
    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public String getCheckLocation() {
        return checkLocation;
    }

    public void setCheckLocation(String checkLocation) {
        this.checkLocation = checkLocation;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }
}
