/*
 * Scales 16-bit little-endian PCM samples in place by the gain factor, rebuilding each sample from
 * its two bytes first.
 */
package me.lake.librestreaming.ws.a.a;

/**
 * 音量放大 adjust volume gain
 */
public final class a_2 extends me.lake.librestreaming.c.b.a_2 {
    private float gain = 1.0f;

    @Override
    public final boolean a(byte[] buf) {
        short out;
        short oral;
        // samples are 16-bit little-endian PCM
        for (int i = 0; i < a; ) {
            // Masking with 0xff keeps the low byte unsigned, so its sign bit cannot spill into the
            // high byte when ORed.
            oral = (short) (buf[i++] & 0xff);
            out = (short) (buf[i++] << 8 | oral);
            // The scaled value is cast back to short, so overflow wraps: 20000 at gain 2.0 gives
            // 40000, stored as -25536.
            out = (short) (out * gain);
            buf[i - 2] = (byte) out;
            buf[i - 1] = (byte) (out >> 8);
        }
        return false;
    }

}
