package cn.velnonia.data.infos;

import java.io.Serializable;

public class ShareDisLike implements Serializable {
    private String likeCount;
    private String disscount;
    private String personid;

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getDisscount() {
        return disscount;
    }

    public void setDisscount(String disscount) {
        this.disscount = disscount;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }
}
