/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.c.a;

import java.nio.FloatBuffer;

/** A filter of the camera's GL frames: c holds the frame direction flags. */
public class a_2 {
    protected int c;
    protected int width;
    protected int height;

    public void a(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void a(int tex, int fbo, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }

    public void a() {
    }

    public void a(int direction) {
        c = direction;
    }
}
