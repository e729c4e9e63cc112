package com.ixlavik.intelligenceportal.model.my.calendar;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class RingTime implements Serializable {

    private String remindFlagNew;
    private String remindTime;
    private String taskContent;
    private String isDelete;
    private String taskId;
    private String createTime;

    public String getRemindFlagNew() {
        return remindFlagNew;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setRemindFlagNew(String remindFlagNew) {
        this.remindFlagNew = remindFlagNew;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
