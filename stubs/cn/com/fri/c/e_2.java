// Stand-in (identity part) for the BLE ID-card reader SDK (cn.com.fri, obfuscated names kept as the
// code calls them), a vendor SDK no registry serves.
package cn.com.fri.c;

/** Connection events of the reader. */
public class e_2 {
    /** Connected (true) or connection failed (false). */
    public void a(boolean connected) {
    }

    /** Disconnected. */
    public void b(boolean connected) {
    }

    /** Raw data from the reader. */
    public void a(byte[] data) {
    }
}
