package com.melridex.client;

import com.melridex.client.bean.Services;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cluster's servers that {@link MelridexAPI#serviceCluster()} returned and hands out
 * the API server among them in turn.
 */
public class ServiceCache {

    private static final ServiceCache INSTANCE = new ServiceCache();

    private final List<Services.Service> serviceList = new ArrayList<>();
    private boolean hasSuccessCluster = true;
    private Integer errorRequestCount = 0;
    private int next;

    public static ServiceCache getInstance() {
        return INSTANCE;
    }

    public synchronized String getApiService() {
        List<Services.Service> api = new ArrayList<>();
        for (Services.Service s : serviceList) {
            if (s.url != null && (s.type == null || "api".equals(s.type))) {
                api.add(s);
            }
        }
        if (api.isEmpty()) {
            return null;
        }
        return api.get(next++ % api.size()).url;
    }

    public synchronized void setServiceList(List<Services.Service> services) {
        serviceList.clear();
        if (services != null) {
            serviceList.addAll(services);
        }
        next = 0;
    }

    public synchronized boolean isHasSuccessCluster() {
        return hasSuccessCluster;
    }

    public synchronized void setHasSuccessCluster(boolean hasSuccessCluster) {
        this.hasSuccessCluster = hasSuccessCluster;
    }

    public synchronized Integer getErrorRequestCount() {
        return errorRequestCount;
    }

    public synchronized void setErrorRequestCount(Integer errorRequestCount) {
        this.errorRequestCount = errorRequestCount;
    }
}
