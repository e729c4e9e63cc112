package cn.velnonia.data.infos;

import java.io.Serializable;

public class Task_Comment implements Serializable {
    private String id;
    private String dissId;
    private String content;
    private String add_people_head;
    private String add_people_id;
    private String add_people_name;
    private String time;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDissId() {
        return dissId;
    }

    public void setDissId(String dissId) {
        this.dissId = dissId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_people_head() {
        return add_people_head;
    }

    public void setAdd_people_head(String add_people_head) {
        this.add_people_head = add_people_head;
    }

    public String getAdd_people_id() {
        return add_people_id;
    }

    public void setAdd_people_id(String add_people_id) {
        this.add_people_id = add_people_id;
    }

    public String getAdd_people_name() {
        return add_people_name;
    }

    public void setAdd_people_name(String add_people_name) {
        this.add_people_name = add_people_name;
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
}
