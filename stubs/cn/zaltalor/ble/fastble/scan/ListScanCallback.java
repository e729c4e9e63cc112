// Stand-in (identity part) for the repackaged BLE library cn.zaltalor.ble.fastble: a timed scan.
package cn.zaltalor.ble.fastble.scan;

import cn.zaltalor.ble.fastble.data.ScanResult;

public abstract class ListScanCallback {
    private final long timeoutMillis;

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public abstract void onScanning(ScanResult result);

    public abstract void onScanComplete(ScanResult[] results);
}
