// Stand-in for the ZBar Android binding (jar + native libzbarjni/libiconv, not served by any
// registry): one camera frame in Y800 (8-bit luminance) that ImageScanner reads.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
