package cn.zaltalor.sdk.wiiauth.authterm.event;

public class SendDataResult {
    private final boolean success;

    public SendDataResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
