/* Stand-in for the ByteDance AppLog SDK's report address (vendor SDK, no registry serves it). */
package com.bytedance.applog;

public class UriConfig {

    private final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] backups) {
        return new UriConfig(domain);
    }
}
