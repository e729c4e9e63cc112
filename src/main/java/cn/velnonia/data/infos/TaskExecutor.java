package cn.velnonia.data.infos;

import java.io.Serializable;

public class TaskExecutor implements Serializable {
    private String taskId;
    private String executor_head;
    private String executor_Id;
    private String executor_name;
    private String type;
    private String status;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getExecutor_head() {
        return executor_head;
    }

    public void setExecutor_head(String executor_head) {
        this.executor_head = executor_head;
    }

    public String getExecutor_Id() {
        return executor_Id;
    }

    public void setExecutor_Id(String executor_Id) {
        this.executor_Id = executor_Id;
    }

    public String getExecutor_name() {
        return executor_name;
    }

    public void setExecutor_name(String executor_name) {
        this.executor_name = executor_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
