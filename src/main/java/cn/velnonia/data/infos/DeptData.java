package cn.velnonia.data.infos;

import java.util.List;
import java.io.Serializable;

public class DeptData implements Serializable {
    private int sign;
    private List<Dept> deptList;
    private String pid;
    private UserInfo self;
    private String deptTime;

    public int getSign() {
        return sign;
    }

    public List<Dept> getDeptList() {
        return deptList;
    }

    public String getPid() {
        return pid;
    }

    public UserInfo getSelf() {
        return self;
    }

    public String getDeptTime() {
        return deptTime;
    }
}
