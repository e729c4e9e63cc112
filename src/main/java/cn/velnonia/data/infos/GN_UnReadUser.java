package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * A member who has not read a group notice yet (group API, JSON by field name).
 */
public class GN_UnReadUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String user_id;
    private String user_name;
    private String user_image;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_image() {
        return user_image;
    }
}
