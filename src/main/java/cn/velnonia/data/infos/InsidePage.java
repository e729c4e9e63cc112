package cn.velnonia.data.infos;

import java.io.Serializable;

public class InsidePage implements Serializable {
    private String page;
    private String pagePath;

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }
}
