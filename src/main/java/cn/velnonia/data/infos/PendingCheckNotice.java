package cn.velnonia.data.infos;

import java.io.Serializable;

public class PendingCheckNotice implements Serializable {
    private UserInfo publisher;
    private String summary;
    private String noticeId;

    public UserInfo getPublisher() {
        return publisher;
    }

    public String getSummary() {
        return summary;
    }

    public String getNoticeId() {
        return noticeId;
    }
}
