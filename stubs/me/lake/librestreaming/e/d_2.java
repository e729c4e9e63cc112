/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.e;

public class d_2 {
    /** bytes of a float in the GL buffers */
    public static final int a = 4;
}
