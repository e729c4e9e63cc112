// Stand-in (identity part) for the repackaged BLE library cn.zaltalor.ble.fastble: a BLE failure.
package cn.zaltalor.ble.fastble.exception;

public class BleException {
    public static final int ERROR_CODE_GATT = 201;
    public static final int ERROR_CODE_OTHER = 202;
    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
