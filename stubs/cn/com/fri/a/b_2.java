// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves.
package cn.com.fri.a;

import cn.com.fri.BleDeviceService.BleDeviceService;

/** The scan: b is true while it runs; a(true) starts it (reporting each reader in range), b() stops it. */
public class b_2 {
    public volatile boolean b;
    private final BleDeviceService service;

    public b_2(BleDeviceService service) {
        this.service = service;
    }

    public void a(boolean start) {
        b = start;
        if (start) {
            // As a radio scan does, the readers are reported a moment later, on the scan's own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    for (BleDeviceService.Reader r : BleDeviceService.inRange()) {
                        if (!b) {
                            break;
                        }
                        if (service.d != null) {
                            service.d.a(r.device, r.rssi, r.scanRecord);
                        }
                    }
                }
            }).start();
        }
    }

    public void b() {
        if (b) {
            b = false;
            if (service.d != null) {
                service.d.a();
            }
        }
    }
}
