// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves.
package cn.com.fri.e;

import cn.com.fri.BleDeviceService.BleDeviceService;

/** Connects a handle to a reader and tells its state: 0 not connected, 2 connected. */
public class a_2 {
    public int b(cn.com.fri.c.a_2 handle) {
        return handle != null && handle.address != null ? 2 : 0;
    }

    /** Connects to the reader at address; the service's e_2 callback hears the outcome. */
    public void a(cn.com.fri.c.a_2 handle, String address) {
        BleDeviceService service = BleDeviceService.running();
        boolean there = false;
        for (BleDeviceService.Reader r : BleDeviceService.inRange()) {
            there |= r.device.getAddress().equals(address);
        }
        handle.address = there ? address : null;
        if (service != null && service.b != null) {
            service.b.a(there);
        }
    }
}
