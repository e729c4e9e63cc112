package com.ixlavik.intelligenceportal.model.my;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class MyActivityInfo implements Serializable {

    private String time;
    private String startTime;
    private String endTime;
    private String taskId;
    private String content;
    private String ring;

    public String getTaskId() {
        return taskId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getRing() {
        return ring;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }
}
