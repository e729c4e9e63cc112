/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.core.a;

/** Stream connection events. */
public interface a_2 {
    void onOpenConnectionResult(int result);

    void onWriteError(int error);

    void onCloseConnectionResult(int result);
}
