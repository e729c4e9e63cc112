package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * A group notice of the group API's notice list (JSON by field name); times in epoch seconds.
 */
public class NoticeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String notice_id;
    private String notice_abstract;
    private String pub_userName;
    private String pub_time;
    private String read_users;
    private String unread_users;
    private String reply_users;

    public String getNotice_id() {
        return notice_id;
    }

    public String getNotice_abstract() {
        return notice_abstract;
    }

    public String getPub_userName() {
        return pub_userName;
    }

    public String getPub_time() {
        return pub_time;
    }

    public String getRead_users() {
        return read_users;
    }

    public String getUnread_users() {
        return unread_users;
    }

    public String getReply_users() {
        return reply_users;
    }
}
