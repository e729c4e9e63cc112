/*
 * Wraps a GPUImage filter so the streaming pipeline can size it, draw it into a given framebuffer
 * and destroy it. The texture coordinates come from a rotation code passed to a(int). Its high
 * nibble picks one of four rotation tables, and its low two bits mirror the x or y coordinates.
 * The cube and texture buffers are rebuilt only when that code changes. Drawing always uses these
 * stored buffers, so a(int) has to build them before the first draw.
 */
package me.lake.librestreaming.ws.a.b.a;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import me.lake.librestreaming.e.d_2;

/**
 * Draws a GPUImage filter into the target framebuffer, with texture coordinates
 * rotated and flipped according to the direction flags in {@code c}.
 */
public final class a_2<T extends GPUImageFilter> extends me.lake.librestreaming.c.a.a_2 {
    /**
     * Each table holds four (x, y) texture coordinate pairs that match the vertex order of CUBE.
     */
    public static final float[] TEXTURE_NO_ROTATION = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f,};
    public static final float[] TEXTURE_ROTATED_90 = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,};
    public static final float[] TEXTURE_ROTATED_180 = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f,};
    public static final float[] TEXTURE_ROTATED_270 = {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f,};
    /**
     * Full-screen quad in normalized device coordinates, with vertices in triangle-strip order.
     */
    static final float CUBE[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f,};
    private T filter;
    private FloatBuffer cubeBuffer;
    private FloatBuffer textureBuffer;

    public a_2(T f) {
        filter = f;
    }

    /**
     * The filter is initialised if needed before it is told the output size, so it has a program
     * ready to resize.
     */
    @Override
    public final void a(int width, int height) {
        super.a(width, height);
        filter.ifNeedInit();
        filter.onOutputSizeChanged(width, height);
    }

    /**
     * The gLCubeBuffer and gLTextureBuffer arguments are ignored, and the buffers built in a(int)
     * are used instead.
     */
    @Override
    public final void a(int tex, int fbo, FloatBuffer gLCubeBuffer, FloatBuffer gLTextureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        filter.onDraw(tex, cubeBuffer, textureBuffer);
        // Rebinding framebuffer 0 sends later GL drawing back to the default target and keeps it
        // out of fbo.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public final void a() {
        // The superclass is released before the filter's own GL resources are destroyed.
        super.a();
        filter.destroy();
    }

    @Override
    public final void a(int rotate) {
        // If the code matches the stored one, the call is skipped, so repeated calls with the same
        // value do not reallocate buffers.
        if (c != rotate) {
            c = rotate;
            cubeBuffer = ByteBuffer.allocateDirect(d_2.a * CUBE.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
            cubeBuffer.put(CUBE).position(0);
            final float[] TEXTURE;
            // 0x20, 0x40 and 0x80 select 90, 180 and 270 degrees. Any other high nibble, such as
            // 0x10, falls back to no rotation.
            switch (c & 0xF0) {
                case 0x20:
                    // The tables are cloned because the flips below write into the array, and the
                    // shared static tables must stay unchanged.
                    TEXTURE = TEXTURE_ROTATED_90.clone();
                    break;
                case 0x40:
                    TEXTURE = TEXTURE_ROTATED_180.clone();
                    break;
                case 0x80:
                    TEXTURE = TEXTURE_ROTATED_270.clone();
                    break;
                case 0x00:
                default:
                    TEXTURE = TEXTURE_NO_ROTATION.clone();
                    break;
            }
            // Bit 0x01 flips the x values at the even indices, and bit 0x02 flips the y values at
            // the odd indices. For example, 0x21 turns the 90-degree table {0,1,0,0,1,1,1,0} into
            // {1,1,1,0,0,1,0,0}.
            if ((c & 0x01) != 0) {
                TEXTURE[0] = flipTexCoord(TEXTURE[0]);
                TEXTURE[2] = flipTexCoord(TEXTURE[2]);
                TEXTURE[4] = flipTexCoord(TEXTURE[4]);
                TEXTURE[6] = flipTexCoord(TEXTURE[6]);
            }
            if ((c & 0x02) != 0) {
                TEXTURE[1] = flipTexCoord(TEXTURE[1]);
                TEXTURE[3] = flipTexCoord(TEXTURE[3]);
                TEXTURE[5] = flipTexCoord(TEXTURE[5]);
                TEXTURE[7] = flipTexCoord(TEXTURE[7]);
            }
            textureBuffer = ByteBuffer.allocateDirect(d_2.a * TEXTURE.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(TEXTURE).position(0);
        }
    }

    /**
     * Maps 0 to 1 and any other value to 0, which inverts a coordinate only because the tables
     * hold nothing but 0 and 1.
     */
    private static float flipTexCoord(float v) {
        return (v == 0.0f ? 1.0f : 0.0f);
    }
}
