package cn.velnonia.data.infos;

import java.io.Serializable;
import java.util.List;

/**
 * A reply to a group notice as the group API lists it (JSON by field name), with the replies to it.
 */
public class ReplyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String reply_id;
    private String user_name;
    private String user_image;
    private String reply_content;
    private String reply_time;
    private List<ReplyInfo> reply_infos;

    public String getReply_id() {
        return reply_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getReply_content() {
        return reply_content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public List<ReplyInfo> getReply_infos() {
        return reply_infos;
    }
}
