/* Stand-in for the ByteDance AppLog SDK's start-up settings (vendor SDK, no registry serves it). */
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {

    /** Receives the SDK's log lines. */
    public interface ILogger {
        void log(String msg, Throwable t);
    }

    private final String appId;
    private final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int region) {
    }

    public void setUriConfig(UriConfig config) {
    }

    public void setLogger(ILogger logger) {
    }

    public void setPicker(Picker picker) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
