/*
 * Wraps NotifyData with a string task type naming what to do with it: show, clear one, clear all,
 * or bind or unbind a service.
 */
package cn.velnonia.mars.handler;

public class NotifyTask {
    /**
     * Task types are the strings "1" to "5", compared as strings; these fields are not final.
     */
    public static String NotifyTask_ShowNotify="1";
    public static String NotifyTask_ClearNotify="2";
    public static String NotifyTask_ClearAllNotify="3";
    public static String NotifyTask_BindService="4";
    public static String NotifyTask_UnbindService="5";

    private String taskType;
    private NotifyData data;

    public NotifyTask(String taskType, NotifyData data) {
        this.taskType = taskType;
        this.data = data;
    }

    public NotifyData getData() {
        return data;
    }

    public void setData(NotifyData data) {
        this.data = data;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
}
