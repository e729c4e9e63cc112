package cn.zaltalor.sdk.wiiauth.authterm.entity;

/** The card data the terminal reads: name, number and validity dates. */
public class IDCardInfo {
    private String name;
    private String idnum;
    private String id_start_date;
    private String id_end_date;

    public String getName() {
        return name;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getId_start_date() {
        return id_start_date;
    }

    public String getId_end_date() {
        return id_end_date;
    }
}
