package cn.velnonia.data.infos;

import java.io.Serializable;
import java.util.List;

public class Dept implements Serializable {
    private String id;
    private String name;
    private UserInfo deptmem;
    private String pid;
    private List<UserInfo> memberList;
    private String opttime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UserInfo getDeptmem() {
        return deptmem;
    }

    public void setDeptmem(UserInfo deptmem) {
        this.deptmem = deptmem;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public List<UserInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<UserInfo> memberList) {
        this.memberList = memberList;
    }

    public void setOpttime(String opttime) {
        this.opttime = opttime;
    }
}
