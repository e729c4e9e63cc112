package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MyCalendarEntity implements Serializable {

    private String createTime;
    private String taskId;
    private String taskName;
    private String remindFlag;
    private String startTime;
    private String endTime;
    private String havMyTask;
    private String havComTask;
    private String address;
    private String taskContent;
    private String telphone;
    private String remindTime;

    public String getCreateTime() {
        return createTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getRemindFlag() {
        return remindFlag;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHavMyTask() {
        return havMyTask;
    }

    public String getHavComTask() {
        return havComTask;
    }

    public String getAddress() {
        return address;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getRemindTime() {
        return remindTime;
    }
}
