/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.ws;

/** Stream options: i the RTMP push URL, f the video bitrate (bit/s), g the frame rate. */
public class a_2 {
    public String i;
    public int f;
    public int g;
}
