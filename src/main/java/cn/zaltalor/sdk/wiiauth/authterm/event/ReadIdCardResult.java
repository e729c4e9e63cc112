package cn.zaltalor.sdk.wiiauth.authterm.event;

/** 0 when the card data arrived, else the terminal's status code (or -1 on timeout). */
public class ReadIdCardResult {
    private final byte state;

    public ReadIdCardResult(byte state) {
        this.state = state;
    }

    public byte getState() {
        return state;
    }
}
