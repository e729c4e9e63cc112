/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.c.b;

/** A filter of the captured PCM audio: a is the size of each buffer in bytes. */
public abstract class a_2 {
    protected int a;

    public abstract boolean a(byte[] buf);
}
