// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves. The reader is a device: BleDeviceService.inRange lists the readers a test (or a setting)
// puts in range.
package cn.com.fri.c;

/** Handle of the connection to one reader. */
public class a_2 {
    /** Address of the connected reader, or null. */
    public volatile String address;
}
