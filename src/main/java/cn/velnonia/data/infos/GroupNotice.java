package cn.velnonia.data.infos;

import java.io.Serializable;

public class GroupNotice implements Serializable {
    private String unreadNum;
    private String noticeId;
    private String sendPersonName;
    private String title;
    private String textContent;
    private String contentType;
    private String othersContent;
    private String noticeTime;

    public String getUnreadNum() {
        return unreadNum;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getSendPersonName() {
        return sendPersonName;
    }

    public String getTitle() {
        return title;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getContentType() {
        return contentType;
    }

    public String getOthersContent() {
        return othersContent;
    }

    public String getNoticeTime() {
        return noticeTime;
    }
}
