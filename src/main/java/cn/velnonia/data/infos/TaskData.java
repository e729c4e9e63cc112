package cn.velnonia.data.infos;

import java.util.List;
import java.io.Serializable;

public class TaskData implements Serializable {
    private List<Task> tasklist;
    private String selfId;
    private List<TaskExecutor> task_executor_list;

    public List<Task> getTasklist() {
        return tasklist;
    }

    public String getSelfId() {
        return selfId;
    }

    public List<TaskExecutor> getTask_executor_list() {
        return task_executor_list;
    }
}
