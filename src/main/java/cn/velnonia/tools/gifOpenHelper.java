package cn.velnonia.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (the emoticons) into its frames and their delays: read the stream, then
 * getImage() is the first frame and nextBitmap() each following one in turn.
 */
public class gifOpenHelper {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int next;

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalTable;
    private int[] canvas;

    public int read(InputStream in) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            data = buf.toByteArray();
            return decode();
        } catch (IOException | RuntimeException e) {
            return STATUS_FORMAT_ERROR;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getImage() {
        next = frames.isEmpty() ? 0 : 1;
        return frames.isEmpty() ? null : frames.get(0);
    }

    public Bitmap nextBitmap() {
        if (frames.isEmpty()) {
            return null;
        }
        Bitmap b = frames.get(next % frames.size());
        next++;
        return b;
    }

    public int getDelay(int n) {
        return n >= 0 && n < delays.size() ? delays.get(n) : 100;
    }

    private int u8() {
        return data[pos++] & 0xff;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }

    private int[] table(int size) {
        int[] t = new int[size];
        for (int i = 0; i < size; i++) {
            t[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return t;
    }

    private byte[] subBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len;
        while ((len = u8()) > 0) {
            out.write(data, pos, len);
            pos += len;
        }
        return out.toByteArray();
    }

    private int decode() {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return STATUS_FORMAT_ERROR;
        }
        pos = 6;
        width = u16();
        height = u16();
        int flags = u8();
        u8();
        u8();
        if ((flags & 0x80) != 0) {
            globalTable = table(2 << (flags & 7));
        }
        canvas = new int[width * height];
        int delay = 100;
        int transparent = -1;
        while (pos < data.length) {
            int block = u8();
            if (block == 0x21) {
                int label = u8();
                if (label == 0xf9) {
                    byte[] gce = subBlocks();
                    if (gce.length >= 4) {
                        delay = Math.max(20, ((gce[1] & 0xff) | ((gce[2] & 0xff) << 8)) * 10);
                        transparent = (gce[0] & 1) != 0 ? gce[3] & 0xff : -1;
                    }
                } else {
                    subBlocks();
                }
            } else if (block == 0x2c) {
                frame(delay, transparent);
                delay = 100;
                transparent = -1;
            } else {
                break;
            }
        }
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
    }

    private void frame(int delay, int transparent) {
        int x = u16();
        int y = u16();
        int w = u16();
        int h = u16();
        int flags = u8();
        int[] colors = (flags & 0x80) != 0 ? table(2 << (flags & 7)) : globalTable;
        boolean interlaced = (flags & 0x40) != 0;
        int minCodeSize = u8();
        byte[] pixels = lzw(subBlocks(), minCodeSize, w * h);
        for (int i = 0; i < w * h; i++) {
            int row = interlaced ? interlacedRow(i / w, h) : i / w;
            int px = x + i % w;
            int py = y + row;
            int index = pixels[i] & 0xff;
            if (index != transparent && px < width && py < height && colors != null && index < colors.length) {
                canvas[py * width + px] = colors[index];
            }
        }
        frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);
    }

    private static int interlacedRow(int n, int h) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            int count = (h - starts[pass] + steps[pass] - 1) / steps[pass];
            if (n < count) {
                return starts[pass] + n * steps[pass];
            }
            n -= count;
        }
        return 0;
    }

    private static byte[] lzw(byte[] in, int minCodeSize, int count) {
        byte[] out = new byte[count];
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int codeSize = minCodeSize + 1;
        int available = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int bitCount = 0;
        int o = 0;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int p = 0;
        while (o < count) {
            while (bitCount < codeSize) {
                if (p >= in.length) {
                    return out;
                }
                bits |= (in[p++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                out[o++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in0 = code;
            int top = 0;
            if (code >= available) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (available < 4096) {
                prefix[available] = old;
                suffix[available] = (byte) first;
                available++;
                if (available == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in0;
            while (top > 0 && o < count) {
                out[o++] = stack[--top];
            }
        }
        return out;
    }
}
