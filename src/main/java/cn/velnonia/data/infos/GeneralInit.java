package cn.velnonia.data.infos;

import java.io.Serializable;

public class GeneralInit implements Serializable {
    private String ledgeId;
    private String type;
    private String mustFalg;
    private String alreadyFlag;
    private String ledgeContent;
    private int commentNum;
    private String title;
    private int time;

    public String getLedgeId() {
        return ledgeId;
    }

    public void setLedgeId(String ledgeId) {
        this.ledgeId = ledgeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMustFalg() {
        return mustFalg;
    }

    public void setMustFalg(String mustFalg) {
        this.mustFalg = mustFalg;
    }

    public String getAlreadyFlag() {
        return alreadyFlag;
    }

    public void setAlreadyFlag(String alreadyFlag) {
        this.alreadyFlag = alreadyFlag;
    }

    public String getLedgeContent() {
        return ledgeContent;
    }

    public void setLedgeContent(String ledgeContent) {
        this.ledgeContent = ledgeContent;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
