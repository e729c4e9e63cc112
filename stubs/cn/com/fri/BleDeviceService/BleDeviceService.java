// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves.
package cn.com.fri.BleDeviceService;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/** The bound service of the reader SDK: its handle a, connection callback b, scan c and scan callback d. */
public class BleDeviceService extends Service {
    private static final List<Reader> readers = new ArrayList<>();
    private static BleDeviceService current;

    public final cn.com.fri.c.a_2 a = new cn.com.fri.c.a_2();
    public cn.com.fri.c.e_2 b;
    public final cn.com.fri.a.b_2 c = new cn.com.fri.a.b_2(this);
    public cn.com.fri.a.c_2 d;

    /** A reader in range: its device, signal and advertisement. */
    public static final class Reader {
        public final BluetoothDevice device;
        public final int rssi;
        public final byte[] scanRecord;

        public Reader(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }
    }

    public static synchronized void putInRange(Reader reader) {
        readers.add(reader);
    }

    public static synchronized void clearRange() {
        readers.clear();
    }

    public static synchronized List<Reader> inRange() {
        return new ArrayList<>(readers);
    }

    /** The service while it is bound and running, else null. */
    public static synchronized BleDeviceService running() {
        return current;
    }

    public class a_2 extends Binder {
        public BleDeviceService getService() {
            return BleDeviceService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (BleDeviceService.class) {
            current = this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new a_2();
    }

    @Override
    public void onDestroy() {
        synchronized (BleDeviceService.class) {
            if (current == this) {
                current = null;
            }
        }
        super.onDestroy();
    }
}
