package cn.velnonia.data.infos;

import java.io.Serializable;

public class SharesLike implements Serializable {
    private String sid;
    private String likeid;
    private String likeHeadId;
    private String likename;
    private String likeTime;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getLikeid() {
        return likeid;
    }

    public void setLikeid(String likeid) {
        this.likeid = likeid;
    }

    public String getLikeHeadId() {
        return likeHeadId;
    }

    public void setLikeHeadId(String likeHeadId) {
        this.likeHeadId = likeHeadId;
    }

    public String getLikename() {
        return likename;
    }

    public void setLikename(String likename) {
        this.likename = likename;
    }

    public String getLikeTime() {
        return likeTime;
    }

    public void setLikeTime(String likeTime) {
        this.likeTime = likeTime;
    }
}
