package com.mivaro.mobile.epa.NetworkKits.net.basic;

/**
 * Where a request came from (product, screen, page), reported with its result code to the host's
 * monitoring callback.
 */
public class UomBean {
    private final String productId;
    private final String activityName;
    private final String pageId;

    public UomBean(String productId, String activityName, String pageId) {
        this.productId = productId;
        this.activityName = activityName;
        this.pageId = pageId;
    }

    public String getProductId() {
        return productId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPageId() {
        return pageId;
    }
}
