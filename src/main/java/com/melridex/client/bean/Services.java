package com.melridex.client.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer of /services_culster: the servers of the cluster.
 */
public class Services {

    public static class Service {
        public String type;
        public String url;

        public Service(Map<String, Object> storage) {
            type = storage.get("type") == null ? null : storage.get("type").toString();
            url = storage.get("url") == null ? null : storage.get("url").toString();
        }
    }

    public List<Service> services;

    @SuppressWarnings("unchecked")
    public Services(Map<String, Object> storage) {
        services = new ArrayList<>();
        Object items = storage == null ? null : storage.get("services");
        if (items instanceof List) {
            for (Object obj : (List<Object>) items) {
                if (obj instanceof Map) {
                    services.add(new Service((Map<String, Object>) obj));
                }
            }
        }
    }
}
