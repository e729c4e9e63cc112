// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves.
package cn.com.fri.a;

import android.bluetooth.BluetoothDevice;

/** Scan events: a reader seen (device, signal, advertisement), and the scan's end. */
public class c_2 {
    public void a(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    public void a() {
    }
}
