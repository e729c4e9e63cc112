package cn.velnonia.data.infos;

import java.util.List;
import java.io.Serializable;

public class Task implements Serializable {
    private String taskId;
    private String task_status;
    private String content;
    private String executor_head;
    private String executor_Id;
    private String executor_name;
    private String promoters_Id;
    private String promoters_head;
    private String promoters_name;
    private String finish_time;
    private String time;
    private String type;
    private List<TaskExecutor> executors;
    private String completion_status;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExecutor_head(String executor_head) {
        this.executor_head = executor_head;
    }

    public void setExecutor_Id(String executor_Id) {
        this.executor_Id = executor_Id;
    }

    public void setExecutor_name(String executor_name) {
        this.executor_name = executor_name;
    }

    public String getPromoters_Id() {
        return promoters_Id;
    }

    public void setPromoters_Id(String promoters_Id) {
        this.promoters_Id = promoters_Id;
    }

    public String getPromoters_head() {
        return promoters_head;
    }

    public void setPromoters_head(String promoters_head) {
        this.promoters_head = promoters_head;
    }

    public String getPromoters_name() {
        return promoters_name;
    }

    public void setPromoters_name(String promoters_name) {
        this.promoters_name = promoters_name;
    }

    public String getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(String finish_time) {
        this.finish_time = finish_time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TaskExecutor> getExecutors() {
        return executors;
    }

    public String getCompletion_status() {
        return completion_status;
    }

    public void setCompletion_status(String completion_status) {
        this.completion_status = completion_status;
    }
}
