package cn.zaltalor.sdk.wiiauth.authterm.event;

public class VersionResult {
    private final int build;
    private final String version;
    private boolean unsupported;
    private boolean timeout;

    public VersionResult(int build, String version) {
        this.build = build;
        this.version = version;
    }

    public int getBuild() {
        return build;
    }

    public String getVersion() {
        return version;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }
}
