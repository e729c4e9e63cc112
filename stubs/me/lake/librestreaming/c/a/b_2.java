/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.c.a;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/** A group of GL frame filters applied in order. */
public class b_2 extends a_2 {
    private final List<a_2> filters;

    public b_2(List<a_2> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);
        for (a_2 f : filters) {
            f.a(width, height);
        }
    }

    @Override
    public void a(int tex, int fbo, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (a_2 f : filters) {
            f.a(tex, fbo, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void a() {
        for (a_2 f : filters) {
            f.a();
        }
    }

    @Override
    public void a(int direction) {
        super.a(direction);
        for (a_2 f : filters) {
            f.a(direction);
        }
    }
}
