package cn.velnonia.data.infos;

import java.io.Serializable;

/**
 * A shared link handed to a chat in the "share" extra: picture, title, text and address, sent as
 * one message "pic|title|content|link".
 */
public class ShareLinked implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pic;
    private String title;
    private String content;
    private String link;

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
