// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

/** A frame the SDK took: JPEG bytes and size. */
public class ImageData {
    private final byte[] jpeg;
    private final int width;
    private final int height;

    public ImageData(byte[] jpeg, int width, int height) {
        this.jpeg = jpeg;
        this.width = width;
        this.height = height;
    }

    public byte[] getImage() {
        return jpeg;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
