package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * A member who has read a group notice (group API, JSON by field name); read_time in epoch seconds.
 */
public class GN_ReadUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String user_id;
    private String user_name;
    private String user_image;
    private String read_time;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getRead_time() {
        return read_time;
    }
}
