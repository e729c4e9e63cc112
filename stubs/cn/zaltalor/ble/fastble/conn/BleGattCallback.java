// Stand-in (identity part) for the repackaged BLE library cn.zaltalor.ble.fastble: connection events.
package cn.zaltalor.ble.fastble.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import cn.zaltalor.ble.fastble.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onConnectError(BleException exception);

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    public abstract void onDisConnected(BluetoothGatt gatt, int status, BleException exception);

    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }
}
