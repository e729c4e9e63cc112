package cn.velnonia.data.infos;

import java.io.Serializable;

public class SearchResult implements Serializable {
    private String ledgeId;
    private String type;
    private String ledgeContent;

    public String getLedgeId() {
        return ledgeId;
    }

    public String getType() {
        return type;
    }

    public String getLedgeContent() {
        return ledgeContent;
    }
}
