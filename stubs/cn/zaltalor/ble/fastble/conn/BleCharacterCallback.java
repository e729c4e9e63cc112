// Stand-in (identity part) for the repackaged BLE library cn.zaltalor.ble.fastble: outcome of a write.
package cn.zaltalor.ble.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import cn.zaltalor.ble.fastble.exception.BleException;

public abstract class BleCharacterCallback {
    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);

    public abstract void onInitiatedResult(boolean result);
}
