package cn.velnonia.data.infos;

import java.util.List;
import java.io.Serializable;

public class Task_Comment_Data implements Serializable {
    private List<Task_Comment> comList;
    private String selfId;

    public List<Task_Comment> getComList() {
        return comList;
    }

    public String getSelfId() {
        return selfId;
    }
}
