// Stand-in (identity part) for the BLE library repackaged as cn.zaltalor.ble.fastble (no registry
// serves it). The radio is a device: a scan reports the advertisers a test (or a setting) puts in
// range with BleManager.advertise, the scan ends on cancelScan or after its timeout, and a
// connection reports connected and services discovered. GATT characteristics are addressed by
// service and characteristic UUID text; an advertiser offers the ones it was given, and indicate
// or write on any other (or on text that is no UUID) fails, as on a real link.
package cn.zaltalor.ble.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.zaltalor.ble.fastble.conn.BleCharacterCallback;
import cn.zaltalor.ble.fastble.conn.BleGattCallback;
import cn.zaltalor.ble.fastble.data.ScanResult;
import cn.zaltalor.ble.fastble.exception.BleException;
import cn.zaltalor.ble.fastble.scan.ListScanCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BleManager {
    private static final List<ScanResult> inRange = new ArrayList<>();
    private static final Set<String> characteristics = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning;
    private boolean connected;
    private Runnable scanEnd;

    public BleManager(Context context) {
    }

    /** Puts an advertiser in range, offering the given "serviceUuid/characteristicUuid" pairs. */
    public static synchronized void advertise(ScanResult device, String... serviceSlashCharacteristic) {
        inRange.add(device);
        for (String s : serviceSlashCharacteristic) {
            characteristics.add(s.toLowerCase());
        }
    }

    /** Takes every advertiser out of range. */
    public static synchronized void clear() {
        inRange.clear();
        characteristics.clear();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }

    public boolean isInScanning() {
        return scanning;
    }

    public boolean isConnectingOrConnected() {
        return connected;
    }

    public void scanDevice(final ListScanCallback callback) {
        scanning = true;
        final List<ScanResult> found = new ArrayList<>();
        scanEnd = new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    scanning = false;
                    callback.onScanComplete(found.toArray(new ScanResult[0]));
                }
            }
        };
        final List<ScanResult> seen;
        synchronized (BleManager.class) {
            seen = new ArrayList<>(inRange);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanResult r : seen) {
                    if (!scanning) {
                        break;
                    }
                    found.add(r);
                    callback.onScanning(r);
                }
            }
        });
        handler.postDelayed(scanEnd, callback.getTimeoutMillis());
    }

    public void cancelScan() {
        if (scanEnd != null) {
            handler.removeCallbacks(scanEnd);
            handler.post(scanEnd);
        }
    }

    public void connectDevice(final ScanResult device, boolean autoConnect, final BleGattCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean there;
                synchronized (BleManager.class) {
                    there = inRange.contains(device);
                }
                if (!there) {
                    callback.onConnectError(new BleException(BleException.ERROR_CODE_GATT, "device out of range"));
                    return;
                }
                connected = true;
                callback.onConnectSuccess(null, 0);
                callback.onServicesDiscovered(null, 0);
            }
        });
    }

    /** Turns on indications of a characteristic; false when the link or the characteristic is not there. */
    public boolean indicate(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        return connected && offers(serviceUuid, characteristicUuid);
    }

    /** Writes to a characteristic; false (and onFailure) when the link or the characteristic is not there. */
    public boolean writeDevice(String serviceUuid, final String characteristicUuid, final byte[] data,
                               final BleCharacterCallback callback) {
        final boolean ok = connected && offers(serviceUuid, characteristicUuid);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                                UUID.fromString(characteristicUuid), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
                        c.setValue(data);
                        callback.onSuccess(c);
                    } else {
                        callback.onFailure(new BleException(BleException.ERROR_CODE_OTHER,
                                "characteristic not found: " + characteristicUuid));
                    }
                }
            });
        }
        return ok;
    }

    public void closeBluetoothGatt() {
        connected = false;
    }

    private static synchronized boolean offers(String service, String characteristic) {
        try {
            UUID.fromString(service);
            UUID.fromString(characteristic);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return characteristics.contains((service + "/" + characteristic).toLowerCase());
    }
}
