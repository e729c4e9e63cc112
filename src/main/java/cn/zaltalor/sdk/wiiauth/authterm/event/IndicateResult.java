package cn.zaltalor.sdk.wiiauth.authterm.event;

public class IndicateResult {
    private final boolean success;

    public IndicateResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
