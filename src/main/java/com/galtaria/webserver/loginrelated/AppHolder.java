package com.galtaria.webserver.loginrelated;

import java.util.List;
import java.util.Map;

/**
 * H5 应用列表（appId、名称、版本）
 */
public class AppHolder {
    private List<Map<String, String>> apps;

    public List<Map<String, String>> getApps() {
        return apps;
    }

    public void setApps(List<Map<String, String>> apps) {
        this.apps = apps;
    }
}
